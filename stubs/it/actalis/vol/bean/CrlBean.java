/*
 * Stand-in for Actalis VOL's CrlBean (vendor library): the CRL a certificate was checked against.
 */
package it.actalis.vol.bean;

public class CrlBean {

    private final String thisUpdate;
    private final String crlStatusExplained;

    public CrlBean(String thisUpdate, String crlStatusExplained) {
        this.thisUpdate = thisUpdate;
        this.crlStatusExplained = crlStatusExplained;
    }

    /** @return the CRL's thisUpdate as "dd/MM/yyyy HH:mm", or null when no CRL was read */
    public String getThisUpdate() {
        return thisUpdate;
    }

    public String getCrlStatusExplained() {
        return crlStatusExplained;
    }
}
