/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.util.m7m.Base64 (vendor library): hands on to commons-codec.
 */
package it.actalis.ellips.capi.util.m7m;

import org.apache.commons.codec.binary.Base64OutputStream;

public class Base64 {

    /** Decodes while writing (options 0); each complete group goes out at once, so padded input is whole before close(). */
    public static class OutputStream extends Base64OutputStream {

        public OutputStream(java.io.OutputStream out, int options) {
            super(out, false);
        }
    }
}
