package zalmeno.capi.gui.utils;

import java.awt.Component;
import java.io.File;

// SKELETON, to be filled
public class GUIUtils {

    /** @return the file chosen to save a certificate in, or null */
    public static File saveCert(Component parent) {
        throw new UnsupportedOperationException("TODO");
    }
}
