/*
 * Stand-in for Actalis VOL's it.actalis.vol.utils.Utils (vendor library): the one call this project makes.
 */
package it.actalis.vol.utils;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
