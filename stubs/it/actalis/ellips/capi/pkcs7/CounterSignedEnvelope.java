/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.pkcs7;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.dts.DTSClient;

import java.util.Date;

public class CounterSignedEnvelope {

    /** @return this signer's i-th counter-signer */
    public CounterSignedEnvelope getCounterSignature(int i) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    /** Adds a counter-signature over this signer's signature. */
    public void addSigner(TokenSpi token, String alias, Date signingTime) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    /** Replaces this signer's i-th counter-signer. */
    public void setCounterSignature(int i, CounterSignedEnvelope counterSigner) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public void setSignatureTimeStampParams(String digestAlgorithm, String policy, boolean certReq, DTSClient client) {
        throw new UnsupportedOperationException("TODO");
    }
}
