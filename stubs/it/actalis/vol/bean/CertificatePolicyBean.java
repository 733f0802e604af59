/*
 * Stand-in for Actalis VOL (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.vol.bean;

public class CertificatePolicyBean {

    public String getOid() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getDisplayText() {
        throw new UnsupportedOperationException("TODO");
    }
}
