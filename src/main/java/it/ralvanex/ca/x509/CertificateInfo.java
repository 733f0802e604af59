package it.ralvanex.ca.x509;

import it.actalis.ellips.capi.core.Certificate;
import it.actalis.vol.Validator;
import it.actalis.vol.bean.CertificateBean;

import java.security.cert.X509Certificate;
import java.util.List;

// SKELETON, to be filled
public class CertificateInfo {

    public CertificateInfo(Validator validator, Certificate cert) {
        throw new UnsupportedOperationException("TODO");
    }

    /** index 0 this certificate, last the root */
    public List<CertificateBean> getChain() { throw new UnsupportedOperationException("TODO"); }
    public CertificateBean getCert() { throw new UnsupportedOperationException("TODO"); }
    public X509Certificate getJavaCert() { throw new UnsupportedOperationException("TODO"); }
    public Certificate getCapiCert() { throw new UnsupportedOperationException("TODO"); }
    public CertificateInfo getIssuer() { throw new UnsupportedOperationException("TODO"); }
}
