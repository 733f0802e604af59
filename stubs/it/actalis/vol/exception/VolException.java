/*
 * Stand-in for Actalis VOL's it.actalis.vol.exception.VolException (vendor library).
 */
package it.actalis.vol.exception;

public class VolException extends Exception {

    public VolException(String message) {
        super(message);
    }
}
