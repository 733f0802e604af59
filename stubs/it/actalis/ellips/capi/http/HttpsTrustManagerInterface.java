/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.http.HttpsTrustManagerInterface (vendor library):
 * the callbacks its HTTPS client makes to ask the user whether to trust a server.
 */
package it.actalis.ellips.capi.http;

public interface HttpsTrustManagerInterface {

    /** The requested host name differs from the one in the server certificate. */
    boolean continueWithInvalidHost(String reqName, String realName);

    /** The server certificate is expired or not yet valid. */
    boolean continueWithInvalidCert(byte[] cert, boolean notYetValid, boolean expired);

    /** The server certificate does not chain to a trusted authority. */
    boolean continueWithUntrustedCert(byte[] cert);

    /** Whether the connection may go on, after the callbacks above. */
    boolean canGoOn();

    void playProgressBar();

    void pauseProgressBar();

    void resetProgressBar();

    void setOperation(String operation);

    void resetOperation();

    void setErrorStatus(boolean error);
}
