/*
 * Stand-in for Actalis VOL's CertificatePolicyBean (vendor library): one certificate policy and its user notice.
 */
package it.actalis.vol.bean;

public class CertificatePolicyBean {

    private final String oid;
    private final String displayText;

    public CertificatePolicyBean(String oid, String displayText) {
        this.oid = oid;
        this.displayText = displayText;
    }

    public String getOid() {
        return oid;
    }

    /** @return the user notice's explicit text, or null */
    public String getDisplayText() {
        return displayText;
    }
}
