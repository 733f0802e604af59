/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.util.m7m;

import java.io.InputStream;
import java.io.OutputStream;

public class SimpleMimeReader {

    public SimpleMimeReader(InputStream in) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean nextPart() throws Exception {
        throw new UnsupportedOperationException("TODO");
    }

    public String getPartType() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getDescription() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getPartHeader() {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getHeaderValue(String header, String name) {
        throw new UnsupportedOperationException("TODO");
    }

    public void getPartData(OutputStream out) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }
}
