/*
 * Demo PKI for the stand-ins: a demo CA, its certificates and CRL, and the demo token (the smart card's
 * stand-in, a PKCS#12 file). `main` made the files shipped in stubs/demo/ (see stubs/README.md); the tests
 * use the same calls to make certificates of their own.
 */
package demo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.asn1.x509.qualified.RFC3739QCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.SemanticsInformation;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class DemoPki {

    public static final String PIN = "12345678";
    public static final String CRL_URL = "http://localhost:8790/democa.crl";
    public static final String POLICY = "1.3.6.1.4.1.99999.2.1";
    static final long YEAR = 365L * 24 * 3600 * 1000;

    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }

    public static X509Certificate newCa(KeyPair kp, String dn) throws Exception {
        X500Name name = new X500Name(BCStyle.INSTANCE, dn);
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 24 * 3600 * 1000), new Date(System.currentTimeMillis() + 10 * YEAR),
                name, kp.getPublic());
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(kp.getPublic()));
        return sign(b, kp.getPrivate());
    }

    /** An end-entity certificate issued by the CA, qualified (signature) or not (authentication). */
    public static X509Certificate issue(X509Certificate ca, PrivateKey caKey, PublicKey key, BigInteger serial,
            String subjectDN, boolean qualified, String userNotice, String crlUrl) throws Exception {
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca, serial,
                new Date(System.currentTimeMillis() - 24 * 3600 * 1000), new Date(System.currentTimeMillis() + 10 * YEAR),
                new X500Name(BCStyle.INSTANCE, subjectDN), key);
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(key));
        b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(qualified ? KeyUsage.nonRepudiation
                : KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[]{
            new DistributionPoint(new DistributionPointName(new GeneralNames(
                new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl))), null, null)}));
        b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier,
                        crlUrl.replaceAll("\\.crl$", ".cer"))));
        b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
                new ASN1ObjectIdentifier(POLICY), new DERSequence(new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
                        new UserNotice(null, new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, userNotice)))))));
        if (qualified) {
            ASN1EncodableVector pds = new ASN1EncodableVector();
            for (String lang : new String[]{"en", "it"}) {
                pds.add(new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{
                    new DERIA5String("https://localhost/pds/pds_" + lang + ".pdf"), new DERPrintableString(lang)}));
            }
            b.addExtension(Extension.qCStatements, false, new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{
                new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance),
                new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcSSCD),
                new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue,
                        new MonetaryValue(new Iso4217CurrencyCode("EUR"), 15000, 0)),
                new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_RetentionPeriod, new ASN1Integer(20)),
                new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.5"), new DERSequence(pds)),
                new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.6"),
                        new DERSequence(new ASN1ObjectIdentifier("0.4.0.1862.1.6.1"))),
                new QCStatement(RFC3739QCObjectIdentifiers.id_qcs_pkixQCSyntax_v1, new SemanticsInformation(
                        new ASN1ObjectIdentifier("0.4.0.194121.1.1"), new GeneralName[]{
                            new GeneralName(GeneralName.uniformResourceIdentifier, "https://localhost/registry")}))}));
            Vector<Attribute> attrs = new Vector<>();
            attrs.add(new Attribute(BCStyle.DATE_OF_BIRTH, new DERSet(new ASN1GeneralizedTime("19800101120000Z"))));
            attrs.add(new Attribute(BCStyle.PLACE_OF_BIRTH, new DERSet(new DERUTF8String("Roma"))));
            attrs.add(new Attribute(BCStyle.GENDER, new DERSet(new DERPrintableString("M"))));
            attrs.add(new Attribute(BCStyle.COUNTRY_OF_CITIZENSHIP, new DERSet(new DERPrintableString("IT"))));
            b.addExtension(Extension.subjectDirectoryAttributes, false, new SubjectDirectoryAttributes(attrs));
        }
        return sign(b, caKey);
    }

    /** A CRL of the CA listing the given serials with their CRLReason (6 = certificateHold). */
    public static X509CRL newCrl(X509Certificate ca, PrivateKey caKey, Map<BigInteger, Integer> revoked) throws Exception {
        Date now = new Date();
        X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()), now);
        b.setNextUpdate(new Date(now.getTime() + 10 * YEAR));
        for (Map.Entry<BigInteger, Integer> e : revoked.entrySet()) {
            b.addCRLEntry(e.getKey(), now, e.getValue());
        }
        b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca));
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKey);
        return new JcaX509CRLConverter().getCRL(b.build(signer));
    }

    /** Writes a token: certificates in clear (readable without the PIN), keys encrypted under the PIN. */
    public static void writeToken(File p12, String pin, Map<String, KeyStore.PrivateKeyEntry> entries) throws Exception {
        String[] props = {"keystore.pkcs12.certProtectionAlgorithm", "keystore.pkcs12.macAlgorithm"};
        for (String p : props) {
            System.setProperty(p, "NONE");
        }
        try (OutputStream out = new FileOutputStream(p12)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            for (Map.Entry<String, KeyStore.PrivateKeyEntry> e : entries.entrySet()) {
                ks.setEntry(e.getKey(), e.getValue(), new KeyStore.PasswordProtection(pin.toCharArray()));
            }
            ks.store(out, pin.toCharArray());
        } finally {
            for (String p : props) {
                System.clearProperty(p);
            }
        }
    }

    private static X509Certificate sign(X509v3CertificateBuilder b, PrivateKey key) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
    }

    /** Writes democa.cer, democa.crl and token.p12 (aliases "firma" and "cns", PIN {@link #PIN}) into the folder given. */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/demo");
        KeyPair caKp = newKeyPair();
        X509Certificate ca = newCa(caKp, "CN=Demo CA Firma Qualificata,OU=Demo,O=Demo Trust Service Provider,C=IT");
        Map<String, KeyStore.PrivateKeyEntry> entries = new LinkedHashMap<>();
        KeyPair kp = newKeyPair();
        entries.put("firma", new KeyStore.PrivateKeyEntry(kp.getPrivate(), new X509Certificate[]{issue(ca, caKp.getPrivate(),
                kp.getPublic(), BigInteger.valueOf(1001), "CN=Mario Rossi,GIVENNAME=Mario,SURNAME=Rossi,"
                + "SERIALNUMBER=TINIT-RSSMRA80A01H501U,DN=20260001,O=Demo S.p.A.,C=IT,2.5.4.13=Firma qualificata demo",
                true, "Certificato qualificato di firma (demo)", CRL_URL), ca}));
        kp = newKeyPair();
        entries.put("cns", new KeyStore.PrivateKeyEntry(kp.getPrivate(), new X509Certificate[]{issue(ca, caKp.getPrivate(),
                kp.getPublic(), BigInteger.valueOf(1002), "CN=RSSMRA80A01H501U/1002,GIVENNAME=Mario,SURNAME=Rossi,"
                + "SERIALNUMBER=TINIT-RSSMRA80A01H501U,C=IT", false, "Certificato di autenticazione (CNS) demo", CRL_URL), ca}));
        writeToken(new File(dir, "token.p12"), PIN, entries);
        try (OutputStream out = new FileOutputStream(new File(dir, "democa.cer"))) {
            out.write(ca.getEncoded());
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "democa.crl"))) {
            out.write(newCrl(ca, caKp.getPrivate(), new LinkedHashMap<>()).getEncoded());
        }
        System.out.println("Demo PKI written to " + dir.getAbsolutePath());
    }
}
