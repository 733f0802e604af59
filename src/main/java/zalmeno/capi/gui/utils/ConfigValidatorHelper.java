package zalmeno.capi.gui.utils;

import it.actalis.vol.Validator;

// SKELETON, to be filled
public class ConfigValidatorHelper {

    public static Validator getValidator() {
        throw new UnsupportedOperationException("TODO");
    }
}
