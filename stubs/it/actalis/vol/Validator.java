/*
 * Stand-in for Actalis VOL (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.vol;

import it.actalis.ellips.capi.core.Certificate;
import it.actalis.vol.bean.CertificateBean;

import java.security.cert.X509Certificate;
import java.util.List;

public class Validator {

    public Validator(List<X509Certificate> trustedCAs) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Validates the certificate: chain to a trusted CA, dates, CRL from its distribution point. */
    public CertificateBean validate(Certificate cert) {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the certificate's issuer among the trusted CAs, or null (self-signed or unknown) */
    public Certificate getIssuer(Certificate cert) {
        throw new UnsupportedOperationException("TODO");
    }
}
