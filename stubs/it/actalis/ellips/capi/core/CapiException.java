/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.core.CapiException (vendor library, not served
 * by any registry): written from this project's callers.
 */
package it.actalis.ellips.capi.core;

public class CapiException extends Exception {

    private final int errorCode;

    public CapiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CapiException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
