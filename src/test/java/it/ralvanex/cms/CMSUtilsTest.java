/*
 * Exercises the CMS operations with the key of the configured token: attached and detached CAdES
 * signatures from files or streams, signatures over a precomputed hash, parallel signatures,
 * counter signatures at a signer path, multi-recipient enveloping and the CNS login token. Each
 * result is parsed with Bouncy Castle, and verified checks every signer against the certificate
 * carried in the CMS. The token is opened once in openToken, so all tests share the same key,
 * certificate and settings.
 */
package it.ralvanex.cms;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import it.actalis.ellips.capi.core.CapiException;
import it.ralvanex.ca.provider.ArubaKey;
import it.ralvanex.ca.utils.ConfigParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import demo.DemoPki;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CMSUtilsTest {

    static final byte[] DATA = "Contratto di fornitura n. 42".getBytes(UTF_8);
    static ConfigParameter conf;
    static ArubaKey key;
    static X509Certificate cert;
    @TempDir
    Path dir;

    @BeforeAll
    static void openToken() throws Exception {
        Class.forName(CMSUtils.class.getName()); // its static block registers BC and AKS
        conf = new ConfigParameter(1);
        KeyStore ks = KeyStore.getInstance("AKS");
        ks.load(conf);
        // Alias "firma" is read both as the key and as the certificate; the certificate is what
        // the signing-certificate and counter signature checks compare against.
        key = (ArubaKey) ks.getKey("firma", DemoPki.PIN.toCharArray());
        cert = (X509Certificate) ks.getCertificate("firma");
    }

    @Test
    void signsFileAttachedWithCadesAttributes() throws Exception {
        File in = write("doc.txt", DATA), out = dir.resolve("doc.txt.p7m").toFile();
        // Second precision matches the format the signing time is passed in, so formatting the
        // decoded signingTime back must give the same string.
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

        // The two booleans mean no time stamp and attached content, so the data is embedded and no
        // TSA is contacted.
        CMSUtils.createCadesSignature(in.getPath(), out.getPath(), key, conf, false, false, time);

        // No <out>.parted file may remain next to the output once the call returns.
        assertFalse(new File(out + ".parted").exists());
        CMSSignedData sd = verified(new CMSSignedData(Files.readAllBytes(out.toPath())));
        assertArrayEquals(DATA, (byte[]) sd.getSignedContent().getContent());
        AttributeTable attrs = signer(sd).getSignedAttributes();
        assertNotNull(attrs.get(CMSAttributes.contentType));
        assertEquals(time, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(
                Time.getInstance(attrs.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate()));
        // The signing-certificate-v2 attribute must hold the SHA-256 hash of the signer's encoded
        // certificate.
        SigningCertificateV2 sc = SigningCertificateV2.getInstance(
                attrs.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2).getAttrValues().getObjectAt(0));
        assertArrayEquals(sha256(cert.getEncoded()), sc.getCerts()[0].getCertHash());
    }

    @Test
    void signsStreamsAttachedOrDetachedStreamedOrDer() throws Exception {
        // Runs all four combinations: detach decides whether the content is embedded, and both
        // values of returnder must yield output that CMSSignedData can parse and verify.
        for (boolean detach : new boolean[]{false, true}) {
            for (boolean returnder : new boolean[]{false, true}) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                CMSUtils.createCadesSignature(new ByteArrayInputStream(DATA), out, key, conf, false, detach, null, returnder);
                CMSSignedData sd = new CMSSignedData(out.toByteArray());
                assertEquals(detach, sd.getSignedContent() == null);
                // A detached signature carries no content, so the data is supplied again to let
                // verified recompute the digest.
                if (detach) {
                    sd = new CMSSignedData(new CMSProcessableByteArray(DATA), out.toByteArray());
                } else {
                    assertArrayEquals(DATA, (byte[]) sd.getSignedContent().getContent());
                }
                verified(sd);
            }
        }
    }

    @Test
    void signsPrecomputedHashAlsoAsCounterSignature() throws Exception {
        // The input is the SHA-256 digest rather than the data, yet the output verifies as a
        // detached signature over DATA, and its content digest equals the given hash.
        byte[] digest = sha256(DATA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CMSUtils.createCadesSignatureHash(new ByteArrayInputStream(digest), out, key, conf, false, false, null);
        SignerInformation s = signer(verified(new CMSSignedData(new CMSProcessableByteArray(DATA), out.toByteArray())));
        assertArrayEquals(digest, s.getContentDigest());

        out.reset();
        // With the sixth argument true, the signer info takes the counter signature shape: there
        // is no contentType attribute, the messageDigest is the given hash, and the signature is
        // checked by hand over the DER of the signed attributes, since there is no content to
        // verify against.
        CMSUtils.createCadesSignatureHash(new ByteArrayInputStream(digest), out, key, conf, false, true, null);
        s = signer(new CMSSignedData(out.toByteArray()));
        AttributeTable attrs = s.getSignedAttributes();
        assertNull(attrs.get(CMSAttributes.contentType));
        assertArrayEquals(digest, ASN1OctetString.getInstance(
                attrs.get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0)).getOctets());
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(cert.getPublicKey());
        sig.update(s.getEncodedSignedAttributes());
        assertTrue(sig.verify(s.getSignature()));
    }

    @Test
    void addsParallelSignatureToSignedFile() throws Exception {
        File in = write("doc.txt", DATA), p7m = dir.resolve("doc.p7m").toFile(), out = dir.resolve("doc2.p7m").toFile();
        // This attached first signature is what addCadesSignature extends with a second, parallel
        // signer over the same embedded content.
        CMSUtils.createCadesSignature(in.getPath(), p7m.getPath(), key, conf, false, false, null);

        CMSUtils.addCadesSignature(p7m.getPath(), out.getPath(), key, conf, false, null);

        CMSSignedData sd = verified(new CMSSignedData(Files.readAllBytes(out.toPath())));
        assertEquals(2, sd.getSignerInfos().size());
        assertArrayEquals(DATA, (byte[]) sd.getSignedContent().getContent());

        // Rewritten as detached, the file has no content to sign again, so the call must throw and
        // must not create the output; the output is deleted first so that the final check means
        // something.
        CMSUtils.createCadesSignature(in.getPath(), p7m.getPath(), key, conf, false, true, null);
        out.delete();
        assertThrows(CapiException.class, () -> CMSUtils.addCadesSignature(p7m.getPath(), out.getPath(), key, conf, false, null));
        assertFalse(out.exists());
    }

    @Test
    void counterSignsAtSignerPath() throws Exception {
        ByteArrayOutputStream p7m = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        CMSUtils.createCadesSignature(new ByteArrayInputStream(DATA), p7m, key, conf, false, false, null);

        // Path "0" counter-signs the first top-level signer.
        CMSUtils.createCadesCounterSignature(new ByteArrayInputStream(p7m.toByteArray()), out, key, "0", conf, false, null);
        SignerInformation counter = signer(verified(new CMSSignedData(out.toByteArray()))).getCounterSignatures().iterator().next();
        assertTrue(counter.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

        byte[] once = out.toByteArray();
        out.reset();
        // Path "0:0" goes one level deeper, to the first counter signature of signer 0, so the new
        // signature nests under it while the content stays unchanged.
        CMSUtils.createCadesCounterSignature(new ByteArrayInputStream(once), out, key, "0:0", conf, false, null);
        CMSSignedData sd = verified(new CMSSignedData(out.toByteArray()));
        assertArrayEquals(DATA, (byte[]) sd.getSignedContent().getContent());
        counter = signer(sd).getCounterSignatures().iterator().next();
        assertTrue(counter.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        SignerInformation nested = counter.getCounterSignatures().iterator().next();
        assertTrue(nested.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

        // A null path is rejected with an IOException, while "0:3" gives a CapiException, since
        // signer 0 has only one counter signature.
        IOException noPath = assertThrows(IOException.class, () -> CMSUtils.createCadesCounterSignature(
                new ByteArrayInputStream(once), new ByteArrayOutputStream(), key, null, conf, false, null));
        assertEquals("Invalid signer path", noPath.getMessage());
        assertThrows(CapiException.class, () -> CMSUtils.createCadesCounterSignature(
                new ByteArrayInputStream(once), new ByteArrayOutputStream(), key, "0:3", conf, false, null));
    }

    @Test
    void encryptsForEachRecipient() throws Exception {
        // Each recipient gets its own key pair and a certificate issued under a one-off CA built
        // from that same key.
        KeyPair[] kps = {DemoPki.newKeyPair(), DemoPki.newKeyPair()};
        X509Certificate[] certs = new X509Certificate[2];
        for (int i = 0; i < 2; i++) {
            certs[i] = DemoPki.issue(DemoPki.newCa(kps[i], "CN=CA " + i), kps[i].getPrivate(), kps[i].getPublic(),
                    BigInteger.valueOf(i + 1), "CN=Destinatario " + i, false, "demo", DemoPki.CRL_URL);
        }
        File in = write("doc.txt", DATA);
        // A null algorithm leaves the cipher choice to createSafeEnvelop, whose default OID is
        // asserted below; the second pass asks for AES256_CBC by its OID.
        for (String algo : new String[]{null, CMSAlgorithm.AES256_CBC.getId()}) {
            File out = dir.resolve("doc.env").toFile();
            CMSUtils.createSafeEnvelop(in.getPath(), out.getPath(), certs, "BC", algo);

            CMSEnvelopedData env = new CMSEnvelopedData(Files.readAllBytes(out.toPath()));
            assertEquals(algo == null ? "1.2.840.113549.3.7" : algo, env.getEncryptionAlgOID());
            for (int i = 0; i < 2; i++) {
                // Each recipient is found by the recipient id built from its certificate and must
                // decrypt the whole of DATA with its own private key.
                RecipientInformation r = env.getRecipientInfos().get(new JceKeyTransRecipientId(certs[i]));
                assertArrayEquals(DATA, r.getContent(new JceKeyTransEnvelopedRecipient(kps[i].getPrivate()).setProvider("BC")));
            }
        }
    }

    @Test
    void cnsTokenSignsCurrentTime() throws Exception {
        // The token's content is the signing time in milliseconds as decimal text, so it must fall
        // between the times read before and after the call.
        long before = System.currentTimeMillis();
        CMSSignedData sd = verified(new CMSSignedData(CMSUtils.createCNSToken(key, conf)));
        long signed = Long.parseLong(new String((byte[]) sd.getSignedContent().getContent(), UTF_8));
        assertTrue(signed >= before && signed <= System.currentTimeMillis());
    }

    private File write(String name, byte[] data) throws IOException {
        return Files.write(dir.resolve(name), data).toFile();
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * Takes the first signer; each test that calls this produces a single top-level signer.
     */
    private static SignerInformation signer(CMSSignedData sd) {
        return sd.getSignerInfos().iterator().next();
    }

    /** Every signer verifies with its certificate from the envelope. */
    private static CMSSignedData verified(CMSSignedData sd) throws Exception {
        for (SignerInformation s : sd.getSignerInfos()) {
            // The certificate is looked up by signer id among those stored in the CMS, so a
            // signature whose certificate is not embedded fails here with NoSuchElementException.
            X509CertificateHolder c = (X509CertificateHolder) sd.getCertificates().getMatches(s.getSID()).iterator().next();
            assertTrue(s.verify(new JcaSimpleSignerInfoVerifierBuilder().build(c)));
        }
        return sd;
    }
}
