/*
 * Stand-in for Actalis CAPI's SignedEnvelope (vendor library): a CAdES-BES envelope built in memory with
 * Bouncy Castle, over the content or over its precomputed SHA-256 digest.
 */
package it.actalis.ellips.capi.pkcs7;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.dts.DTSClient;

import java.util.Base64;
import java.util.Date;

import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;

public class SignedEnvelope {

    /** the signer is made as a counter-signature: no content-type attribute */
    protected boolean isCounterSignedEnv = false;

    private final CadesSupport cades = new CadesSupport();
    private final boolean attached;
    private byte[] data;
    private byte[] hash;
    private CMSSignedData envelope;

    /** @param type 1 attached, 2 detached */
    public SignedEnvelope(int type) throws CapiException {
        attached = type == 1;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** @param type 2: the bytes are the SHA-256 digest of the content */
    public void setData(byte[] data, int type) {
        if (type == 2) {
            hash = data;
        } else {
            this.data = data;
        }
    }

    public void setSignatureTimeStampParams(String digestAlgorithm, String policy, boolean certReq, DTSClient client) {
        cades.setTimeStamp(digestAlgorithm, policy, certReq, client);
    }

    public void addSigner(TokenSpi token, String alias, Date signingTime) throws CapiException {
        SignerInfoGenerator signer = cades.signer(token, alias, signingTime, !isCounterSignedEnv, hash);
        try {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(signer);
            gen.addCertificate(signer.getAssociatedCertificate());
            envelope = hash != null ? gen.generate(new CMSAbsentContent(), false)
                    : gen.generate(new CMSProcessableByteArray(data), attached);
        } catch (Exception e) {
            throw CadesSupport.fail(e);
        }
    }

    /** @return the DER envelope in Base64 */
    public String getEncoded() throws CapiException {
        try {
            return Base64.getEncoder().encodeToString(envelope.getEncoded("DER"));
        } catch (Exception e) {
            throw CadesSupport.fail(e);
        }
    }
}
