/*
 * Stand-in for Actalis CAPI's CounterSignedEnvelope (vendor library): one signer of an envelope, whose
 * counter-signatures (CAdES-BES, made with Bouncy Castle) can be read, added and replaced.
 */
package it.actalis.ellips.capi.pkcs7;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.dts.DTSClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public class CounterSignedEnvelope {

    private final CadesSupport cades = new CadesSupport();
    private SignerInformation signer;
    /** certificates of the counter-signers added below this signer, for the envelope */
    final List<X509CertificateHolder> certificates = new ArrayList<>();

    CounterSignedEnvelope(SignerInformation signer) {
        this.signer = signer;
    }

    SignerInformation getSigner() {
        return signer;
    }

    /** @return this signer's i-th counter-signer */
    public CounterSignedEnvelope getCounterSignature(int i) throws CapiException {
        return new CounterSignedEnvelope(CadesSupport.at(counterSigners(), i));
    }

    /** Adds a counter-signature over this signer's signature. */
    public void addSigner(TokenSpi token, String alias, Date signingTime) throws CapiException {
        SignerInfoGenerator counterSigner = cades.signer(token, alias, signingTime, false, null);
        try {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(counterSigner);
            List<SignerInformation> all = counterSigners();
            all.addAll(gen.generateCounterSigners(signer).getSigners());
            setCounterSigners(all);
        } catch (Exception e) {
            throw CadesSupport.fail(e);
        }
        CadesSupport.addCertificates(certificates, List.of(counterSigner.getAssociatedCertificate()));
    }

    /** Replaces this signer's i-th counter-signer. */
    public void setCounterSignature(int i, CounterSignedEnvelope counterSigner) throws CapiException {
        List<SignerInformation> all = counterSigners();
        CadesSupport.at(all, i);
        all.set(i, counterSigner.signer);
        setCounterSigners(all);
        CadesSupport.addCertificates(certificates, counterSigner.certificates);
    }

    public void setSignatureTimeStampParams(String digestAlgorithm, String policy, boolean certReq, DTSClient client) {
        cades.setTimeStamp(digestAlgorithm, policy, certReq, client);
    }

    private List<SignerInformation> counterSigners() {
        return new ArrayList<>(signer.getCounterSignatures().getSigners());
    }

    /** Rebuilds the counterSignature attribute with the given counter-signers. */
    private void setCounterSigners(List<SignerInformation> all) {
        AttributeTable unsigned = signer.getUnsignedAttributes();
        signer = SignerInformation.replaceUnsignedAttributes(signer,
                unsigned == null ? null : unsigned.remove(CMSAttributes.counterSignature));
        signer = SignerInformation.addCounterSigners(signer, new SignerInformationStore(all));
    }
}
