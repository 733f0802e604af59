/*
 * Stand-in for Actalis VOL (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.vol.bean;

import it.actalis.ellips.capi.core.Certificate;

import java.util.List;

public class CertificateBean {

    public Certificate getCertif() { throw new UnsupportedOperationException("TODO"); }
    public boolean isCert_qualified() { throw new UnsupportedOperationException("TODO"); }
    public boolean getCertValid() { throw new UnsupportedOperationException("TODO"); }
    public List<CertificatePolicyBean> getCertPolicyList() { throw new UnsupportedOperationException("TODO"); }
    public String getCert_issuer() { throw new UnsupportedOperationException("TODO"); }
    public String getFinger() { throw new UnsupportedOperationException("TODO"); }
    public String getFinger256() { throw new UnsupportedOperationException("TODO"); }
    public String getCert_signatureAlgorithm() { throw new UnsupportedOperationException("TODO"); }
    public String getSubPublicKeyInfo() { throw new UnsupportedOperationException("TODO"); }
    public List<String> getCert_crldp() { throw new UnsupportedOperationException("TODO"); }
    public List<String> getCert_polic() { throw new UnsupportedOperationException("TODO"); }
    public String getCrlStatus() { throw new UnsupportedOperationException("TODO"); }
    public boolean getCertRevoked() { throw new UnsupportedOperationException("TODO"); }
    public String getRevocationReason() { throw new UnsupportedOperationException("TODO"); }
    public CrlBean getCrlBean() { throw new UnsupportedOperationException("TODO"); }
}
