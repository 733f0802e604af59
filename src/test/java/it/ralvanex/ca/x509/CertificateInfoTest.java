/*
 * Checks how CertificateInfo builds a certificate chain with a Validator. A one-level demo CA
 * signs end-entity certificates, and CRLs are written as files in a temporary directory and
 * referenced by file URI. The test reads back the chain, the issuer links and the validity flags.
 */
package it.ralvanex.ca.x509;

import static org.junit.jupiter.api.Assertions.*;

import demo.DemoPki;
import it.actalis.ellips.capi.core.Certificate;
import it.actalis.vol.Validator;
import it.actalis.vol.bean.CertificateBean;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateInfoTest {

    static final String CA_DN = "CN=Test CA,O=Test,C=IT";
    @TempDir
    static File dir;
    static KeyPair caKp;
    static X509Certificate ca;
    static Validator validator;

    /**
     * Runs once: the CA key and certificate are shared by every issue and crl call, and the
     * validator trusts only this CA.
     */
    @BeforeAll
    static void ca() throws Exception {
        caKp = DemoPki.newKeyPair();
        ca = DemoPki.newCa(caKp, CA_DN);
        validator = new Validator(List.of(ca));
    }

    static Certificate issue(long serial, String crlUrl) throws Exception {
        return new Certificate(DemoPki.issue(ca, caKp.getPrivate(), DemoPki.newKeyPair().getPublic(),
                BigInteger.valueOf(serial), "CN=User " + serial + ",C=IT", false, "test", crlUrl).getEncoded());
    }

    /**
     * Writes the CRL, signed with the given key, into the temp dir and returns its file: URI, the
     * form put into the certificate's CRL distribution point.
     */
    static String crl(String name, KeyPair signer, X509Certificate signerCa, Map<BigInteger, Integer> revoked) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), DemoPki.newCrl(signerCa, signer.getPrivate(), revoked).getEncoded());
        return f.toURI().toString();
    }

    @Test
    void chainRunsFromCertificateToTrustedRoot() throws Exception {
        Certificate ee = issue(10, crl("empty.crl", caKp, ca, Map.of()));
        CertificateInfo info = new CertificateInfo(validator, ee);
        List<CertificateBean> chain = info.getChain();
        assertEquals(2, chain.size());
        assertEquals(ee, chain.get(0).getCertif());
        assertSame(info.getCert(), chain.get(0));
        assertEquals(new Certificate(ca.getEncoded()), chain.get(1).getCertif());
        assertEquals(new Certificate(ca.getEncoded()), info.getIssuer().getCapiCert());
        assertNull(info.getIssuer().getIssuer());
        assertTrue(chain.get(0).getCertValid());
        assertEquals("User 10", chain.get(0).toString());
        assertTrue(chain.get(1).getCertValid());
        // Serial 11 points at a CRL file that is never written, so its status cannot be checked
        // and the certificate is reported as not valid.
        assertFalse(new CertificateInfo(validator, issue(11, new File(dir, "no.crl").toURI().toString())).getCert().getCertValid());

        // With no trusted roots the chain stops at the certificate itself and has no issuer.
        CertificateInfo untrusted = new CertificateInfo(new Validator(List.of()), ee);
        assertEquals(1, untrusted.getChain().size());
        assertNull(untrusted.getIssuer());
        assertFalse(untrusted.getCert().getCertValid());
    }
}
