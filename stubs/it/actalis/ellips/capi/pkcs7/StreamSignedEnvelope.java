/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.pkcs7;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.dts.DTSClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class StreamSignedEnvelope {

    /** @param type 1 attached, 2 detached */
    public StreamSignedEnvelope(int type) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Reads an existing envelope, writes its content to content and keeps its signers and certificates. */
    public StreamSignedEnvelope(InputStream envelope, OutputStream content) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public void setSignatureTimeStampParams(String digestAlgorithm, String policy, boolean certReq, DTSClient client) {
        throw new UnsupportedOperationException("TODO");
    }

    /** Writes the DER envelope of the content read from in, with the new signer and the kept ones, to out. */
    public void addSigner(TokenSpi token, String alias, Date signingTime, InputStream in, OutputStream out) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the i-th signer */
    public CounterSignedEnvelope getCounterSignature(int i) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    /** Replaces the i-th signer and writes the DER envelope of the content read from in to out. */
    public void setCounterSignature(int i, CounterSignedEnvelope signer, InputStream in, OutputStream out) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() {
    }
}
