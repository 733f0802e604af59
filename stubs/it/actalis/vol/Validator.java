/*
 * Stand-in for Actalis VOL's Validator (vendor library): checks a certificate against trusted CA certificates
 * (issuer's name and signature, dates) and against the CRL read from its CRL distribution point (http or file URL).
 */
package it.actalis.vol;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.Certificate;
import it.actalis.ellips.capi.core.Trace;
import it.actalis.vol.bean.CertificateBean;
import it.actalis.vol.bean.CrlBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class Validator {

    private static final Logger LOG = Trace.getLogger(Validator.class.getName());
    private static final Map<String, String> EXPLAINED = Map.of("VALID", "Certificato non revocato",
            "REVOKED", "Certificato revocato", "SUSPENDED", "Certificato sospeso",
            "UNKNOWN", "Stato di revoca non verificabile: CRL non disponibile");

    private final List<X509Certificate> trustedCAs;

    public Validator(List<X509Certificate> trustedCAs) {
        this.trustedCAs = new ArrayList<>(trustedCAs);
    }

    /** Validates the certificate: chain to a trusted CA, dates, CRL from its distribution point. */
    public CertificateBean validate(Certificate cert) {
        try {
            X509Certificate x = toX509(cert);
            CertificateBean bean = new CertificateBean(cert, x);
            boolean trusted = trustedCAs.contains(x);
            X509Certificate issuer = issuerOf(x);
            boolean inDates = true;
            try {
                x.checkValidity();
            } catch (CertificateException ex) {
                inDates = false;
            }
            String status = trusted ? "VALID" : "UNKNOWN";
            String reason = null;
            String thisUpdate = null;
            if (!trusted && issuer != null) {
                for (String url : bean.getCert_crldp()) {
                    X509CRL crl = readCrl(url, issuer);
                    if (crl != null) {
                        thisUpdate = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(crl.getThisUpdate());
                        X509CRLEntry entry = crl.getRevokedCertificate(x);
                        status = "VALID";
                        if (entry != null) {
                            reason = String.valueOf(entry.getRevocationReason() == null ? 0 : entry.getRevocationReason().ordinal());
                            status = reason.equals("6") ? "SUSPENDED" : "REVOKED";
                        }
                        break;
                    }
                }
            }
            bean.setValidation(inDates && status.equals("VALID"), status, reason,
                    new CrlBean(thisUpdate, EXPLAINED.get(status)));
            return bean;
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("Unreadable certificate: " + ex.getMessage(), ex);
        }
    }

    /** @return the certificate's issuer among the trusted CAs, or null (self-signed or unknown) */
    public Certificate getIssuer(Certificate cert) {
        try {
            X509Certificate issuer = issuerOf(toX509(cert));
            return issuer == null ? null : new Certificate(issuer.getEncoded());
        } catch (GeneralSecurityException | CapiException ex) {
            throw new IllegalArgumentException("Unreadable certificate: " + ex.getMessage(), ex);
        }
    }

    private X509Certificate issuerOf(X509Certificate x) {
        for (X509Certificate ca : trustedCAs) {
            if (!ca.equals(x) && ca.getSubjectX500Principal().equals(x.getIssuerX500Principal())) {
                try {
                    x.verify(ca.getPublicKey());
                    return ca;
                } catch (GeneralSecurityException ex) {
                    LOG.debug("Signature not made by " + ca.getSubjectX500Principal() + ": " + ex.getMessage());
                }
            }
        }
        return null;
    }

    /** @return the CRL at url, signed by the issuer, or null when it can't be read or verified */
    private X509CRL readCrl(String url, X509Certificate issuer) {
        try (InputStream in = new URL(url).openStream()) {
            X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
            if (!crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
                throw new CRLException("issued by " + crl.getIssuerX500Principal());
            }
            crl.verify(issuer.getPublicKey());
            return crl;
        } catch (IOException | GeneralSecurityException ex) {
            LOG.info("CRL " + url + " not usable: " + ex);
            return null;
        }
    }

    private static X509Certificate toX509(Certificate cert) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
    }
}
