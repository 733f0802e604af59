/*
 * Stand-in for Actalis CAPI's CAdES internals (vendor library): what SignedEnvelope, StreamSignedEnvelope and
 * CounterSignedEnvelope share, on Bouncy Castle (CAdES-BES signer, signature time-stamp).
 */
package it.actalis.ellips.capi.pkcs7;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.dts.DTSClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

final class CadesSupport {

    static final int ERR_ENVELOPE = 1000;
    static final int ERR_TIMESTAMP = 1001;
    private static final String SIG_ALG = "SHA256withRSA";

    private String tsDigest;
    private String tsPolicy;
    private boolean tsCertReq;
    private DTSClient tsClient;

    void setTimeStamp(String digestAlgorithm, String policy, boolean certReq, DTSClient client) {
        tsDigest = digestAlgorithm;
        tsPolicy = policy;
        tsCertReq = certReq;
        tsClient = client;
    }

    /**
     * A CAdES-BES signer made by the token: content-type (if contentType and the content has one), message-digest,
     * signing-time, signing-certificate-v2; a signature time-stamp if asked. hash: the precomputed SHA-256 digest of
     * the content, or null.
     */
    SignerInfoGenerator signer(TokenSpi token, String alias, Date time, boolean contentType, byte[] hash)
            throws CapiException {
        X509Certificate cert = token.getCertificate(alias);
        if (cert == null) throw new CapiException(ERR_ENVELOPE, "No certificate for alias " + alias);
        try {
            X509CertificateHolder holder = new JcaX509CertificateHolder(cert);
            SigningCertificateV2 signingCert = new SigningCertificateV2(new ESSCertIDv2(
                    MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()),
                    new IssuerSerial(new GeneralNames(new GeneralName(holder.getIssuer())), holder.getSerialNumber())));
            CMSAttributeTableGenerator signedAttrs = params -> {
                ASN1EncodableVector v = new ASN1EncodableVector();
                Object type = params.get(CMSAttributeTableGenerator.CONTENT_TYPE);
                if (contentType && type != null) {
                    v.add(new Attribute(CMSAttributes.contentType, new DERSet((ASN1ObjectIdentifier) type)));
                }
                v.add(new Attribute(CMSAttributes.messageDigest,
                        new DERSet(new DEROctetString((byte[]) params.get(CMSAttributeTableGenerator.DIGEST)))));
                v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time))));
                v.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(signingCert)));
                return new AttributeTable(v);
            };
            DigestCalculatorProvider digests = hash == null ? new JcaDigestCalculatorProviderBuilder().build()
                    : alg -> fixedDigest(alg, hash);
            SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(digests)
                    .setSignedAttributeGenerator(signedAttrs);
            if (tsClient != null) {
                builder.setUnsignedAttributeGenerator(params -> {
                    try {
                        return new AttributeTable(timeStamp((byte[]) params.get(CMSAttributeTableGenerator.SIGNATURE)));
                    } catch (CapiException e) {
                        throw new CMSAttributeTableGenerationException(e.getMessage(), e);
                    }
                });
            }
            return builder.build(tokenSigner(token, alias), holder);
        } catch (Exception e) {
            throw fail(e);
        }
    }

    /** The RFC 3161 token over the signature value, as the signature-time-stamp attribute. */
    private Attribute timeStamp(byte[] signature) throws CapiException {
        try {
            TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
            gen.setCertReq(tsCertReq);
            if (tsPolicy != null) gen.setReqPolicy(new ASN1ObjectIdentifier(tsPolicy));
            TimeStampRequest request = gen.generate(new DefaultDigestAlgorithmIdentifierFinder().find(tsDigest),
                    MessageDigest.getInstance(tsDigest).digest(signature), new BigInteger(64, new SecureRandom()));
            TimeStampResponse response = new TimeStampResponse(tsClient.getTimeStampResponse(request.getEncoded()));
            response.validate(request);
            TimeStampToken token = response.getTimeStampToken();
            if (token == null) {
                throw new CapiException(ERR_TIMESTAMP, "Time-stamp refused (status " + response.getStatus() + "): "
                        + response.getStatusString());
            }
            return new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                    new DERSet(token.toCMSSignedData().toASN1Structure()));
        } catch (CapiException e) {
            throw e;
        } catch (Exception e) {
            throw new CapiException(ERR_TIMESTAMP, "Time-stamp failed: " + e.getMessage(), e);
        }
    }

    /** Buffers what BC signs and has the token sign it. */
    private static ContentSigner tokenSigner(TokenSpi token, String alias) {
        AlgorithmIdentifier algorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(SIG_ALG);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        return new ContentSigner() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            public OutputStream getOutputStream() {
                return buffer;
            }

            public byte[] getSignature() {
                try {
                    return token.sign(alias, SIG_ALG, buffer.toByteArray());
                } catch (CapiException e) {
                    throw new RuntimeOperatorException(e.getMessage(), e);
                }
            }
        };
    }

    /** A digest calculator that gives the digest computed elsewhere. */
    private static DigestCalculator fixedDigest(AlgorithmIdentifier algorithm, byte[] digest) {
        return new DigestCalculator() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            public OutputStream getOutputStream() {
                return OutputStream.nullOutputStream();
            }

            public byte[] getDigest() {
                return digest.clone();
            }
        };
    }

    static void addCertificates(List<X509CertificateHolder> to, Collection<X509CertificateHolder> from) {
        for (X509CertificateHolder cert : from) {
            if (!to.contains(cert)) to.add(cert);
        }
    }

    static <T> T at(List<T> list, int i) throws CapiException {
        if (i < 0 || i >= list.size()) throw new CapiException(ERR_ENVELOPE, "No signer at index " + i);
        return list.get(i);
    }

    /** The CapiException behind a failure (token, time-stamp), or a new one. */
    static CapiException fail(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof CapiException) return (CapiException) t;
        }
        return new CapiException(ERR_ENVELOPE, "CAdES envelope error: " + e.getMessage(), e);
    }
}
