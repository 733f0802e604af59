/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.pkcs7;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.dts.DTSClient;

import java.util.Date;

public class SignedEnvelope {

    /** the signer is made as a counter-signature: no content-type attribute */
    protected boolean isCounterSignedEnv = false;

    /** @param type 1 attached, 2 detached */
    public SignedEnvelope(int type) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public void setData(byte[] data) {
        throw new UnsupportedOperationException("TODO");
    }

    /** @param type 2: the bytes are the SHA-256 digest of the content */
    public void setData(byte[] data, int type) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setSignatureTimeStampParams(String digestAlgorithm, String policy, boolean certReq, DTSClient client) {
        throw new UnsupportedOperationException("TODO");
    }

    public void addSigner(TokenSpi token, String alias, Date signingTime) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    /** @return the DER envelope in Base64 */
    public String getEncoded() throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }
}
