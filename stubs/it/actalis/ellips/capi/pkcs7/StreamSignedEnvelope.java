/*
 * Stand-in for Actalis CAPI's StreamSignedEnvelope (vendor library): a CAdES-BES envelope streamed with
 * Bouncy Castle; it can read an existing envelope and write it again with a new signer or counter-signature.
 */
package it.actalis.ellips.capi.pkcs7;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.dts.DTSClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;

public class StreamSignedEnvelope {

    private final CadesSupport cades = new CadesSupport();
    private boolean attached;
    private boolean contentMissing;
    private ASN1ObjectIdentifier contentType = CMSObjectIdentifiers.data;
    private final List<SignerInformation> signers = new ArrayList<>();
    private final List<X509CertificateHolder> certificates = new ArrayList<>();

    /** @param type 1 attached, 2 detached */
    public StreamSignedEnvelope(int type) {
        attached = type == 1;
    }

    /** Reads an existing envelope, writes its content to content and keeps its signers and certificates. */
    public StreamSignedEnvelope(InputStream envelope, OutputStream content) throws CapiException {
        try {
            CMSSignedDataParser parser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().build(), envelope);
            CMSTypedStream signed = parser.getSignedContent();
            attached = signed != null;
            contentMissing = !attached;
            if (attached) {
                contentType = signed.getContentType();
                signed.getContentStream().transferTo(content);
            }
            signers.addAll(parser.getSignerInfos().getSigners());
            certificates.addAll(parser.getCertificates().getMatches(null));
        } catch (Exception e) {
            throw CadesSupport.fail(e);
        }
    }

    public void setSignatureTimeStampParams(String digestAlgorithm, String policy, boolean certReq, DTSClient client) {
        cades.setTimeStamp(digestAlgorithm, policy, certReq, client);
    }

    /** Writes the BER envelope (indefinite lengths) of the content read from in, with the new signer and the kept ones, to out. */
    public void addSigner(TokenSpi token, String alias, Date signingTime, InputStream in, OutputStream out) throws CapiException {
        if (contentMissing) throw new CapiException(CadesSupport.ERR_ENVELOPE, "The envelope is detached");
        write(cades.signer(token, alias, signingTime, true, null), in, out);
    }

    /** @return the i-th signer */
    public CounterSignedEnvelope getCounterSignature(int i) throws CapiException {
        return new CounterSignedEnvelope(CadesSupport.at(signers, i));
    }

    /** Replaces the i-th signer and writes the BER envelope of the content read from in to out. */
    public void setCounterSignature(int i, CounterSignedEnvelope signer, InputStream in, OutputStream out) throws CapiException {
        CadesSupport.at(signers, i);
        signers.set(i, signer.getSigner());
        CadesSupport.addCertificates(certificates, signer.certificates);
        write(null, in, out);
    }

    private void write(SignerInfoGenerator newSigner, InputStream in, OutputStream out) throws CapiException {
        try {
            CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator();
            List<X509CertificateHolder> certs = new ArrayList<>(certificates);
            if (newSigner != null) {
                gen.addSignerInfoGenerator(newSigner);
                CadesSupport.addCertificates(certs, List.of(newSigner.getAssociatedCertificate()));
            }
            gen.addCertificates(new CollectionStore<>(certs));
            gen.addSigners(new SignerInformationStore(signers));
            try (OutputStream content = gen.open(contentType, out, attached)) {
                in.transferTo(content);
            }
        } catch (Exception e) {
            throw CadesSupport.fail(e);
        }
    }

    /** Nothing to release: the kept signers and certificates are in memory. */
    public void close() {
    }
}
