/*
 * Parses a CAPI certificate into a Java X509Certificate, keeps the validator's result for it, and
 * builds the issuer path by recursion. Each constructor asks the validator for the issuer and
 * wraps it in another CertificateInfo, until the validator returns null. getChain flattens this
 * linked list into results ordered from this certificate to the root.
 */
package it.ralvanex.ca.x509;

import it.actalis.ellips.capi.core.Certificate;
import it.actalis.vol.Validator;
import it.actalis.vol.bean.CertificateBean;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Certificato con l'esito della sua verifica e il percorso di certificazione fino alla CA radice.
 */
public class CertificateInfo {

    /**
     * certificato CAPI
     */
    private final Certificate capiCert;
    /**
     * certificato java
     */
    private final X509Certificate javaCert;
    /**
     * esito della verifica
     */
    private final CertificateBean bean;
    /**
     * info dell'emittente, null se radice o sconosciuto
     */
    private final CertificateInfo issuer;

    public CertificateInfo(Validator validator, Certificate cert) {
        capiCert = cert;
        try {
            // Unreadable bytes fail here as IllegalArgumentException, before any validation runs.
            javaCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        } catch (CertificateException ex) {
            throw new IllegalArgumentException("Certificato non leggibile: " + ex.getMessage(), ex);
        }
        bean = validator.validate(cert);
        Certificate issuerCert = validator.getIssuer(cert);
        // Recursion depth equals the path length: leaf, intermediate and root give three linked
        // objects.
        issuer = issuerCert != null ? new CertificateInfo(validator, issuerCert) : null;
    }

    /**
     * @return indice 0 questo certificato, ultimo la radice
     */
    public List<CertificateBean> getChain() {
        // Each call builds a new list; for leaf, intermediate and root it returns their beans in
        // that order.
        List<CertificateBean> chain = new ArrayList<CertificateBean>();
        chain.add(bean);
        if (issuer != null) {
            chain.addAll(issuer.getChain());
        }
        return chain;
    }

    public CertificateBean getCert() {
        return bean;
    }

    public X509Certificate getJavaCert() {
        return javaCert;
    }

    public Certificate getCapiCert() {
        return capiCert;
    }

    public CertificateInfo getIssuer() {
        return issuer;
    }
}
