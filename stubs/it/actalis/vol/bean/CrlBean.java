/*
 * Stand-in for Actalis VOL (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.vol.bean;

public class CrlBean {

    public String getThisUpdate() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getCrlStatusExplained() {
        throw new UnsupportedOperationException("TODO");
    }
}
