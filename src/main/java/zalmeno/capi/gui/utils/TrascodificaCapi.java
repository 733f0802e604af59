package zalmeno.capi.gui.utils;

import java.util.Locale;

// SKELETON, to be filled
public class TrascodificaCapi {

    public static void SetLocale(Locale locale) {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the text of the key, "" where the key is missing */
    public static String GetString(String key) {
        throw new UnsupportedOperationException("TODO");
    }
}
