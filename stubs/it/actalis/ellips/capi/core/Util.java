/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.core.Util (vendor library): the calls this
 * project makes, handed on to the JDK.
 */
package it.actalis.ellips.capi.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

public class Util {

    public static byte[] getBytesFromInputStream(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static byte[] base64Decode(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }

    public static void base64Decode(InputStream in, OutputStream out) throws IOException {
        Base64.getMimeDecoder().wrap(in).transferTo(out);
    }
}
