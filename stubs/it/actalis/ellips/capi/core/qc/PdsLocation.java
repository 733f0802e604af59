/*
 * Stand-in for Actalis CAPI's PdsLocation (vendor library): one entry of QcPDS (ETSI EN 319 412-5).
 */
package it.actalis.ellips.capi.core.qc;

public class PdsLocation {

    private final String url;
    private final String language;

    public PdsLocation(String url, String language) {
        this.url = url;
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }
}
