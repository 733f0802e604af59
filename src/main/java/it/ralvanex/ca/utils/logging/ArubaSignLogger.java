package it.ralvanex.ca.utils.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger comune delle librerie di firma.
 */
public class ArubaSignLogger {

    private static final Logger logger = LoggerFactory.getLogger("ArubaSign");

    public static Logger get() {
        return logger;
    }
}
