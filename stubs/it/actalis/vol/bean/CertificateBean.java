/*
 * Stand-in for Actalis VOL's CertificateBean (vendor library): what the Validator found out about a
 * certificate, with the details the certificate dialog shows (fingerprints, key, CRL points, policies).
 */
package it.actalis.vol.bean;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.Certificate;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

public class CertificateBean {

    private final Certificate certif;
    private final String name;
    private final boolean cert_qualified;
    private final String cert_issuer;
    private final String finger;
    private final String finger256;
    private final String cert_signatureAlgorithm;
    private final String subPublicKeyInfo;
    private final List<String> cert_crldp = new ArrayList<>();
    private final List<String> cert_polic = new ArrayList<>();
    private final List<CertificatePolicyBean> certPolicyList = new ArrayList<>();
    private boolean certValid;
    private String crlStatus = "UNKNOWN";
    private String revocationReason;
    private CrlBean crlBean = new CrlBean(null, null);

    /** Reads the certificate's details; the Validator adds its outcome with {@link #setValidation}. */
    public CertificateBean(Certificate certif, X509Certificate x) throws GeneralSecurityException {
        this.certif = certif;
        String cn;
        try {
            String[] cns = certif.getSubjectDNAttribute("CN");
            cn = cns.length > 0 ? cns[0] : certif.getSubjectDN();
        } catch (CapiException ex) {
            cn = x.getSubjectX500Principal().getName();
        }
        name = cn;
        cert_qualified = certif.isCompliant();
        cert_issuer = X500Name.getInstance(BCStyle.INSTANCE, x.getIssuerX500Principal().getEncoded()).toString();
        HexFormat hex = HexFormat.ofDelimiter(":").withUpperCase();
        finger = hex.formatHex(MessageDigest.getInstance("SHA-1").digest(certif.getEncoded()));
        finger256 = hex.formatHex(MessageDigest.getInstance("SHA-256").digest(certif.getEncoded()));
        cert_signatureAlgorithm = x.getSigAlgName();
        PublicKey key = x.getPublicKey();
        subPublicKeyInfo = key instanceof RSAPublicKey
                ? "RSA (" + ((RSAPublicKey) key).getModulus().bitLength() + " bits)" : key.getAlgorithm();

        Extensions exts = org.bouncycastle.asn1.x509.Certificate.getInstance(certif.getEncoded()).getTBSCertificate().getExtensions();
        CRLDistPoint crldp = CRLDistPoint.fromExtensions(exts);
        if (crldp != null) {
            for (DistributionPoint dp : crldp.getDistributionPoints()) {
                DistributionPointName dpn = dp.getDistributionPoint();
                if (dpn != null && dpn.getType() == DistributionPointName.FULL_NAME) {
                    for (GeneralName gn : GeneralNames.getInstance(dpn.getName()).getNames()) {
                        if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
                            cert_crldp.add(((ASN1String) gn.getName()).getString());
                        }
                    }
                }
            }
        }
        CertificatePolicies policies = CertificatePolicies.fromExtensions(exts);
        if (policies != null) {
            for (PolicyInformation pi : policies.getPolicyInformation()) {
                String text = null;
                if (pi.getPolicyQualifiers() != null) {
                    for (ASN1Encodable q : pi.getPolicyQualifiers()) {
                        PolicyQualifierInfo pqi = PolicyQualifierInfo.getInstance(q);
                        if (pqi.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_unotice)) {
                            UserNotice un = UserNotice.getInstance(pqi.getQualifier());
                            text = un.getExplicitText() != null ? un.getExplicitText().getString() : text;
                        }
                    }
                }
                cert_polic.add(pi.getPolicyIdentifier().getId());
                certPolicyList.add(new CertificatePolicyBean(pi.getPolicyIdentifier().getId(), text));
            }
        }
    }

    /** The Validator's outcome: status VALID, REVOKED, SUSPENDED or UNKNOWN; reason the CRLReason code or null. */
    public void setValidation(boolean certValid, String crlStatus, String revocationReason, CrlBean crlBean) {
        this.certValid = certValid;
        this.crlStatus = crlStatus;
        this.revocationReason = revocationReason;
        this.crlBean = crlBean;
    }

    public Certificate getCertif() { return certif; }
    /** has QcCompliance */
    public boolean isCert_qualified() { return cert_qualified; }
    /** chain to a trusted CA, in its dates, not revoked */
    public boolean getCertValid() { return certValid; }
    public List<CertificatePolicyBean> getCertPolicyList() { return certPolicyList; }
    public String getCert_issuer() { return cert_issuer; }
    public String getFinger() { return finger; }
    public String getFinger256() { return finger256; }
    public String getCert_signatureAlgorithm() { return cert_signatureAlgorithm; }
    public String getSubPublicKeyInfo() { return subPublicKeyInfo; }
    public List<String> getCert_crldp() { return cert_crldp; }
    public List<String> getCert_polic() { return cert_polic; }
    /** VALID, REVOKED, SUSPENDED (on hold) or UNKNOWN (no CRL reachable or verifiable) */
    public String getCrlStatus() { return crlStatus; }
    /** listed on the CRL (revoked or on hold) */
    public boolean getCertRevoked() { return revocationReason != null; }
    /** the CRLReason code as text ("6" = on hold), null when not listed */
    public String getRevocationReason() { return revocationReason; }
    public CrlBean getCrlBean() { return crlBean; }

    /** the subject's CN (or its DN), for the certification path */
    @Override
    public String toString() {
        return name;
    }
}
