/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.core.Trace (vendor library): hands on to slf4j.
 */
package it.actalis.ellips.capi.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trace {

    public static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }
}
