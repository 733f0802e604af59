/*
 * Stand-ins for the servers the product talks to, on com.sun.net.httpserver (localhost only): the time-stamp
 * authority (RFC 3161 on Bouncy Castle's TSP, with a key and certificate of its own made at start-up), the
 * remote-signing service that opens CNS sessions, and the demo CA's CRL. Each answers on any path of its port.
 * Run: java -cp "target/classes:target/lib/*" demo.StandInServices
 */
package demo;

import com.sun.net.httpserver.HttpServer;
import it.ralvanex.ca.utils.ConfigParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class StandInServices {

    /** Codes of the remote-signing service besides 0 (session open). */
    public static final int CNS_NO_USER = 1, CNS_BAD_TOKEN = 2;

    private static final KeyPair TSA_KEY;
    /** The TSA's certificate (self-signed, critical extendedKeyUsage timeStamping). */
    public static final X509Certificate TSA_CERT;

    static {
        try {
            TSA_KEY = DemoPki.newKeyPair();
            X500Name dn = new X500Name("CN=Demo TSA,O=Demo S.p.A.,C=IT");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(now), new Date(now - 60000),
                    new Date(now + 3650L * 86400000), dn, TSA_KEY.getPublic());
            b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            TSA_CERT = new JcaX509CertificateConverter().getCertificate(
                    b.build(new JcaContentSignerBuilder("SHA256withRSA").build(TSA_KEY.getPrivate())));
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    private interface Answer {
        byte[] answer(byte[] request) throws Exception;
    }

    private static HttpServer start(int port, String contentType, Answer answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            byte[] reply;
            int status = 200;
            try {
                reply = answer.answer(ex.getRequestBody().readAllBytes());
            } catch (Exception e) {
                status = 500;
                reply = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", status == 200 ? contentType : "text/plain");
            ex.sendResponseHeaders(status, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        return server;
    }

    /** RFC 3161 TSA with the settings' policy (tsa.policy). */
    public static HttpServer startTsa(int port) throws Exception {
        ASN1ObjectIdentifier policy = new ASN1ObjectIdentifier(new ConfigParameter(1).getTSAPolicy());
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", TSA_KEY.getPrivate(), TSA_CERT),
                new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
                policy);
        tokens.addCertificates(new JcaCertStore(List.of(TSA_CERT)));
        TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED, Set.of(policy));
        AtomicLong serial = new AtomicLong(System.currentTimeMillis());
        return start(port, "application/timestamp-reply", req -> responses.generate(
                new TimeStampRequest(req), BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded());
    }

    /** Remote-signing service: form user, domain, token (base64 CMS SignedData); replies with its code. */
    public static HttpServer startCns(int port) throws IOException {
        return start(port, "text/plain", req -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(req, StandardCharsets.US_ASCII).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            int code = form.getOrDefault("user", "").isEmpty() ? CNS_NO_USER : tokenVerifies(form.get("token")) ? 0 : CNS_BAD_TOKEN;
            return String.valueOf(code).getBytes(StandardCharsets.US_ASCII);
        });
    }

    private static boolean tokenVerifies(String token) {
        try {
            CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(token));
            boolean ok = !signed.getSignerInfos().getSigners().isEmpty();
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
                ok &= signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
            }
            return ok;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Serves the demo CA's CRL, stubs/demo/democa.crl. */
    public static HttpServer startCrl(int port) throws IOException {
        return start(port, "application/pkix-crl", req -> Files.readAllBytes(Path.of("stubs/demo/democa.crl")));
    }

    public static void main(String[] args) throws Exception {
        ConfigParameter conf = new ConfigParameter(1);
        startTsa(URI.create(conf.getTSAUrl()).getPort());
        startCns(URI.create(conf.getCNSServiceUrl()).getPort());
        startCrl(URI.create(DemoPki.CRL_URL).getPort());
        System.out.println("TSA: " + conf.getTSAUrl() + "\nCNS: " + conf.getCNSServiceUrl() + "\nCRL: " + DemoPki.CRL_URL);
    }
}
