/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.core.TokenSpi (vendor library): what an envelope
 * needs from a token for an alias, written from this project's callers.
 */
package it.actalis.ellips.capi.core;

import java.security.cert.X509Certificate;

public interface TokenSpi {

    /** The certificate stored under the alias. */
    X509Certificate getCertificate(String alias) throws CapiException;

    /** Signs the data inside the token with the alias' key (algorithm such as "SHA256withRSA"). */
    byte[] sign(String alias, String algorithm, byte[] data) throws CapiException;
}
