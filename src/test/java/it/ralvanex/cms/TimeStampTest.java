/*
 * Tests signing with a time stamp against a local TSA HTTP server. pointTsaAt writes a copy of the
 * classpath settings with tsa.url set to the server's port and points the configuration property
 * at it. sign then opens the token and makes an attached, time-stamped signature. The stamp is
 * checked against the signature value, and a bad request or a stopped server must surface as a
 * CapiException.
 */
package it.ralvanex.cms;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import demo.DemoPki;
import demo.StandInServices;
import it.actalis.ellips.capi.core.CapiException;
import it.ralvanex.ca.provider.ArubaKey;
import it.ralvanex.ca.tsd.ArubaDTSClient;
import it.ralvanex.ca.utils.ConfigParameter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Properties;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimeStampTest {

    @TempDir
    Path dir;

    @AfterEach
    void clear() {
        System.clearProperty(ConfigParameter.CONFIG_PROPERTY);
    }

    /**
     * Must run before sign or before an ArubaDTSClient is built, since ConfigParameter reads the
     * file named by the property when it is created.
     */
    private void pointTsaAt(int port) throws Exception {
        Properties p = new Properties();
        p.load(getClass().getResourceAsStream("/arubasign.properties"));
        p.setProperty("tsa.url", "http://localhost:" + port + "/tsa");
        Path file = dir.resolve("settings.properties");
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            p.store(out, null);
        }
        System.setProperty(ConfigParameter.CONFIG_PROPERTY, file.toString());
    }

    private static byte[] sign() throws Exception {
        Class.forName(CMSUtils.class.getName()); // registra "AKS"
        ConfigParameter conf = new ConfigParameter(1);
        KeyStore ks = KeyStore.getInstance("AKS");
        ks.load(conf);
        ArubaKey key = (ArubaKey) ks.getKey("firma", DemoPki.PIN.toCharArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Time stamp on, content attached, no signing time, returnder false.
        CMSUtils.createCadesSignature(new ByteArrayInputStream("dati".getBytes()), out, key, conf, true, false, null, false);
        return out.toByteArray();
    }

    @Test
    void signerGetsTimeStampOverItsSignature() throws Exception {
        HttpServer tsa = StandInServices.startTsa(0);
        try {
            pointTsaAt(tsa.getAddress().getPort());
            SignerInformation signer = new CMSSignedData(sign()).getSignerInfos().getSigners().iterator().next();
            // The stamp is stored as the signer's signatureTimeStampToken unsigned attribute, and
            // its value is itself a CMS SignedData, so it is re-encoded and parsed as a
            // TimeStampToken.
            TimeStampToken token = new TimeStampToken(new CMSSignedData(signer.getUnsignedAttributes()
                    .get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0)
                    .toASN1Primitive().getEncoded()));
            // Checks the token's signature with the TSA certificate published by StandInServices.
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(StandInServices.TSA_CERT));
            // The message imprint must be the SHA-256 of the signer's signature value, not of the
            // signed data.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getSignature()),
                    token.getTimeStampInfo().getMessageImprintDigest());
        } finally {
            tsa.stop(0);
        }
    }

    @Test
    void unreachableOrFailingTsaIsAnError() throws Exception {
        HttpServer tsa = StandInServices.startTsa(0);
        try {
            // risposta non 200: la TSA rifiuta una richiesta illeggibile
            pointTsaAt(tsa.getAddress().getPort());
            assertThrows(CapiException.class,
                    () -> new ArubaDTSClient(new ConfigParameter(1)).getTimeStampResponse(new byte[] {1, 2, 3}));
        } finally {
            // After stop the settings still name this port, so the sign call below reaches a
            // closed port.
            tsa.stop(0);
        }
        // porta chiusa
        assertThrows(CapiException.class, TimeStampTest::sign);
    }
}
