/*
 * Checks createCNSSession against a local HTTP service that is started once for the class. Each
 * test writes a settings file that points cns.url at that service, and in one case at another
 * token file. It then reads the numeric code of the returned session.
 */
package it.ralvanex.cms;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import demo.DemoPki;
import demo.StandInServices;
import it.ralvanex.ca.utils.ConfigParameter;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CNSSessionTest {

    static HttpServer cns;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which settings later reads back from the server
        // address.
        cns = StandInServices.startCns(0);
    }

    @AfterAll
    static void stop() {
        cns.stop(0);
    }

    @AfterEach
    void clear() {
        // Clears the override after each test so that ConfigParameter falls back to the classpath
        // settings.
        System.clearProperty(ConfigParameter.CONFIG_PROPERTY);
    }

    /**
     * Copies the classpath settings, so every other entry stays as it is, and points the system
     * property at the copy. This must happen before any ConfigParameter is created, because the
     * constructor reads the file.
     */
    private void settings(String tokenFile) throws Exception {
        Properties p = new Properties();
        p.load(getClass().getResourceAsStream("/arubasign.properties"));
        p.setProperty("cns.url", "http://localhost:" + cns.getAddress().getPort() + "/cns");
        if (tokenFile != null) p.setProperty("token.file", tokenFile);
        Path file = dir.resolve("settings.properties");
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            p.store(out, null);
        }
        System.setProperty(ConfigParameter.CONFIG_PROPERTY, file.toString());
    }

    @Test
    void sessionOpensWithCnsCertificateAndServiceCodeComesBack() throws Exception {
        settings(null);
        assertEquals(0, CMSUtils.createCNSSession("mario.rossi", "demo", DemoPki.PIN).getError_code());
        // An empty user name comes back as the service's own CNS_NO_USER code, not as an
        // exception.
        assertEquals(StandInServices.CNS_NO_USER, CMSUtils.createCNSSession("", "demo", DemoPki.PIN).getError_code());
    }

    @Test
    void wrongPinIsMinusOne() throws Exception {
        settings(null);
        // A PIN that does not open the token gives -1.
        assertEquals(-1, CMSUtils.createCNSSession("mario.rossi", "demo", "00000000").getError_code());
    }

    @Test
    void tokenWithoutCnsCertificateIsMinusTwo() throws Exception {
        KeyPair caKey = DemoPki.newKeyPair(), key = DemoPki.newKeyPair();
        X509Certificate ca = DemoPki.newCa(caKey, "CN=Test CA,C=IT");
        X509Certificate cert = DemoPki.issue(ca, caKey.getPrivate(), key.getPublic(), BigInteger.TWO,
                "CN=Test,C=IT", true, "Firma qualificata", DemoPki.CRL_URL);
        Path p12 = dir.resolve("token.p12");
        // The token written here has only the "firma" entry, and with it the call gives -2.
        DemoPki.writeToken(p12.toFile(), DemoPki.PIN,
                Map.of("firma", new KeyStore.PrivateKeyEntry(key.getPrivate(), new Certificate[] {cert, ca})));
        settings(p12.toString());
        assertEquals(-2, CMSUtils.createCNSSession("mario.rossi", "demo", DemoPki.PIN).getError_code());
    }
}
