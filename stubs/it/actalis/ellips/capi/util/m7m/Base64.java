/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.util.m7m;

public class Base64 {

    /** Decodes while writing (options 0). */
    public static class OutputStream extends java.io.FilterOutputStream {

        public OutputStream(java.io.OutputStream out, int options) {
            super(out);
            throw new UnsupportedOperationException("TODO");
        }
    }
}
