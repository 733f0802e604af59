/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.core.qc;

public class PdsLocation {

    public String getUrl() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getLanguage() {
        throw new UnsupportedOperationException("TODO");
    }
}
