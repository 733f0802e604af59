/*
 * Drives the certificate dialog frmShowCert through Swing. A one-level test CA issues certificates
 * whose CRL distribution point is a CRL file in a shared temp dir, and the settings trust that CA.
 * Dialogs are built on the event dispatch thread through edt and invokeLater. They are read back
 * by walking the component tree with all and text and compared with strings from the same resource
 * bundle.
 */
package zalmeno.capi.gui;

import static org.junit.jupiter.api.Assertions.*;

import demo.DemoPki;
import it.actalis.ellips.capi.core.Certificate;
import it.actalis.vol.Validator;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.x509.CertificateInfo;
import zalmeno.capi.gui.utils.ConfigValidatorHelper;
import zalmeno.capi.gui.utils.EventOnImportCert;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrmShowCertTest {

    /**
     * Bundle for the default locale, used both to build the dialogs and to look up the expected
     * strings, so the checks follow whatever texts it holds.
     */
    static final ResourceBundle B = ResourceBundle.getBundle("zalmeno/capi/gui/resource/lang/capiaruba");
    @TempDir
    static Path dir;
    static KeyPair caKp;
    static X509Certificate ca;
    static ConfigParameter conf;

    @BeforeAll
    static void pki() throws Exception {
        caKp = DemoPki.newKeyPair();
        ca = DemoPki.newCa(caKp, "CN=Test CA,O=Test,C=IT");
        Files.write(dir.resolve("ca.cer"), ca.getEncoded());
        // Serial 2 is listed with reason code 1 and serial 3 with reason code 6;
        // pathShowsRevokedAndSuspended expects these to show as revoked and suspended.
        Files.write(dir.resolve("ca.crl"), DemoPki.newCrl(ca, caKp.getPrivate(),
                Map.of(BigInteger.TWO, 1, BigInteger.valueOf(3), 6)).getEncoded());
        // Must be set before ConfigParameter is built, since its constructor reads the file named
        // here.
        System.setProperty("arubasign.config", settings("IT"));
        conf = new ConfigParameter(1);
    }

    @AfterAll
    static void clear() {
        System.clearProperty("arubasign.config");
    }

    /**
     * Copies src/main/resources/arubasign.properties, a path relative to the working directory,
     * replacing the trusted.ca line with the test CA and the lang line with lang. (?m) makes ^ and
     * $ match at each line, so only lines already present change. The copy is named after lang,
     * for example IT.properties, which the last test reuses.
     */
    static String settings(String lang) throws Exception {
        Path p = dir.resolve(lang + ".properties");
        Files.writeString(p, Files.readString(Path.of("src/main/resources/arubasign.properties"))
                .replaceAll("(?m)^trusted\\.ca=.*$", "trusted.ca=" + dir.resolve("ca.cer"))
                .replaceAll("(?m)^lang=.*$", "lang=" + lang));
        return p.toString();
    }

    static X509Certificate cert(long serial) throws Exception {
        return cert(serial, "CN=Mario Rossi,GIVENNAME=Mario,SURNAME=Rossi,SERIALNUMBER=TINIT-RSSMRA80A01H501U,O=Demo S.p.A.,C=IT");
    }

    /**
     * The subject key is the CA's own public key, and the CRL distribution point is the file URI
     * of ca.crl.
     */
    static X509Certificate cert(long serial, String subjectDN) throws Exception {
        return DemoPki.issue(ca, caKp.getPrivate(), caKp.getPublic(), BigInteger.valueOf(serial), subjectDN,
                true, "Firma di prova", dir.resolve("ca.crl").toUri().toString());
    }

    /**
     * CertificateInfo is built on the test thread and the dialog on the event thread; the dialog
     * is not made visible here.
     */
    static frmShowCert open(X509Certificate x, ConfigParameter c, EventOnImportCert h) throws Exception {
        CertificateInfo info = new CertificateInfo(ConfigValidatorHelper.getValidator(), new Certificate(x.getEncoded()));
        return edt(() -> new frmShowCert(info, false, c, B, h));
    }

    /**
     * Queues c on the event thread and blocks until it ends, rethrowing failures as
     * ExecutionException. Because events run in order, edt(() -> null) also waits for everything
     * queued before it.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> f = new FutureTask<>(c);
        SwingUtilities.invokeLater(f);
        return f.get();
    }

    /**
     * Depth-first: a component is listed before its children, and a matching container is searched
     * inside as well, so nested matches are included.
     */
    static <T> List<T> all(Container c, Class<T> t) {
        List<T> l = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (t.isInstance(k)) {
                l.add(t.cast(k));
            }
            if (k instanceof Container) {
                l.addAll(all((Container) k, t));
            }
        }
        return l;
    }

    /** the first showing window of type t, or the first component of type t in a showing window */
    static <T> T await(Class<T> t) throws Exception {
        // Up to 100 checks, each followed by a 100 ms sleep, so about 10 seconds pass before the
        // AssertionError.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (t.isInstance(w) || !all(w, t).isEmpty())) {
                    return t.isInstance(w) ? t.cast(w) : all(w, t).get(0);
                }
            }
        }
        throw new AssertionError("no " + t.getSimpleName() + " shown");
    }

    /**
     * Matches the button text against the bundle text for key; get throws NoSuchElementException
     * if no such button exists.
     */
    static JButton button(Container c, String key) {
        return all(c, JButton.class).stream().filter(b -> b.getText().equals(B.getString(key))).findFirst().get();
    }

    /** labels, text areas, table rows ("name = value") and list items of the dialog */
    static String text(Container c) {
        StringBuilder s = new StringBuilder();
        all(c, JLabel.class).forEach(l -> s.append(l.getText()).append('\n'));
        all(c, JTextArea.class).forEach(a -> s.append(a.getText()).append('\n'));
        for (JTable t : all(c, JTable.class)) {
            for (int r = 0; r < t.getRowCount(); r++) {
                // Only the first two columns are read, so each row becomes a single "name = value"
                // line.
                s.append(t.getValueAt(r, 0)).append(" = ").append(t.getValueAt(r, 1)).append('\n');
            }
        }
        for (JList<?> l : all(c, JList.class)) {
            for (int i = 0; i < l.getModel().getSize(); i++) {
                s.append(l.getModel().getElementAt(i)).append('\n');
            }
        }
        return s.toString();
    }

    static String m(String key) {
        return B.getString("frmShowCert.messaggio." + key);
    }

    @Test
    void showsQualifiedCertificate() throws Exception {
        frmShowCert d = open(cert(1001), conf, null);
        String t = text(d);
        // Each fragment may appear anywhere in the text; 3e9 is serial 1001 in hexadecimal.
        for (String s : new String[]{m("okcr"), "<b>" + m("nm") + "</b>: Mario", "<b>" + m("cgn") + "</b>: Rossi",
                "<b>" + m("cdfiva") + "</b>: TINIT-RSSMRA80A01H501U", "<p>" + DemoPki.POLICY + "</p>", "User Notice:Firma di prova",
                m("cnfd"), m("crlimitvalue") + " 15000 EUR", m("cnsca") + " 20 " + m("cnsca2"), m("chmemo"),
                m("qctype.esign"), "pds_it.pdf",
                m("nmser") + " = 3e9\n", m("key_usage") + " = nonRepudiation\n", m("crl_dp") + " = file:",
                m("cert_policy") + " = " + DemoPki.POLICY + "\n", m("rla") + " = <html>CN=Mario Rossi,GIVENNAME=Mario",
                m("subj_key_id") + " = ", m("qcStatements") + " = <html>",
                B.getString("frmShowCert.Subject.SURNAME") + ": Rossi", B.getString("frmShowCert.dirAttr.gender") + ": "
                + B.getString("frmShowCert.dirAttr.male"), B.getString("frmShowCert.dirAttr.dateOfBirth") + ": 01/01/1980",
                m("crrival"), B.getString("frmShowCert.CRLStatus.VALID")}) {
            assertTrue(t.contains(s), s + " not in\n" + t);
        }
        // (?s) lets .* cross lines, while [^\n]* keeps the match inside the issuer row, so CN=Test
        // CA must appear on that row.
        assertTrue(t.matches("(?s).*\n" + m("rlda") + " = <html>[^\n]*CN=Test CA.*"), t);

        // A multi-valued RDN joined with + must show as separate subject lines, and the
        // organization's &, < and > must come out HTML-escaped.
        String multi = text(open(cert(1002, "CN=Anna Bianchi+SERIALNUMBER=TINIT-BNCNNA,O=Bianchi & <Figli>"), conf, null));
        assertTrue(multi.contains(B.getString("frmShowCert.Subject.CN") + ": Anna Bianchi\n")
                && multi.contains(B.getString("frmShowCert.Subject.SERIALNUMBER") + ": TINIT-BNCNNA\n"), multi);
        // The Java literal \\\\&lt; is the regex \\&lt;, a literal backslash followed by &lt;, so
        // the subject row backslash-escapes < in the DN and then HTML-escapes the result.
        assertTrue(multi.contains("<b>" + m("org") + "</b>: Bianchi &amp; &lt;Figli&gt;</p>")
                && multi.matches("(?s).*\n" + m("rla") + " = <html>[^\n]*Bianchi &amp; \\\\&lt;Figli.*"), multi);

        // setVisible on a modal dialog blocks inside a nested event loop, so the later invokeLater
        // calls still run while the dialog shows.
        SwingUtilities.invokeLater(() -> {
            d.setModal(true);
            d.setVisible(true);
        });
        SwingUtilities.invokeLater(() -> all(d, JTree.class).get(0).setSelectionRow(0));
        SwingUtilities.invokeLater(button(d, "frmShowCert.jButton3.text")::doClick);
        // Any other showing frmShowCert is taken to be the one opened by the path button, and it
        // must be modal too.
        Window issuer = edt(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof frmShowCert && w != d && w.isShowing()).findFirst().get());
        assertTrue(((frmShowCert) issuer).isModal());
        edt(() -> {
            issuer.dispose();
            d.dispose();
            return null;
        });
    }

    @Test
    void pathButtonOpensRootOfLongerChainAndCloseDisposes() throws Exception {
        // The chain runs Test CA, then Mid CA, then Leaf, and the validator trusts both CAs, yet
        // the path button on row 0 must open the root, not the direct issuer.
        KeyPair midKp = DemoPki.newKeyPair();
        X509Certificate mid = DemoPki.issue(ca, caKp.getPrivate(), midKp.getPublic(), BigInteger.valueOf(50),
                "CN=Mid CA,O=Test,C=IT", false, "mid", dir.resolve("ca.crl").toUri().toString());
        X509Certificate leaf = DemoPki.issue(mid, midKp.getPrivate(), caKp.getPublic(), BigInteger.valueOf(51),
                "CN=Leaf,C=IT", false, "leaf", dir.resolve("ca.crl").toUri().toString());
        CertificateInfo info = new CertificateInfo(new Validator(List.of(ca, mid)), new Certificate(leaf.getEncoded()));
        frmShowCert d = edt(() -> new frmShowCert(info, true, conf, B, null));
        SwingUtilities.invokeLater(() -> d.setVisible(true));
        SwingUtilities.invokeLater(() -> all(d, JTree.class).get(0).setSelectionRow(0));
        SwingUtilities.invokeLater(button(d, "frmShowCert.jButton3.text")::doClick);
        frmShowCert root = edt(() -> (frmShowCert) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof frmShowCert && w != d && w.isShowing()).findFirst().get());
        assertTrue(text(root).contains(m("rla") + " = <html>CN=Test CA"), text(root));
        // jButton1 must close and dispose each dialog, root first, which isDisplayable turning
        // false confirms.
        for (frmShowCert w : new frmShowCert[]{root, d}) {
            edt(() -> {
                button(w, "frmShowCert.jButton1.text").doClick();
                return null;
            });
            assertFalse(edt(w::isDisplayable));
        }
    }

    @Test
    void directoryAttributesWithoutQcStatementsOrKeyIdentifier() throws Exception {
        // Built without DemoPki, so it carries no qcStatements and no subject key identifier; it
        // is valid for one day (86400000 ms).
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca, BigInteger.valueOf(60), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=Luca Verdi,C=IT"), caKp.getPublic());
        Vector<Attribute> attrs = new Vector<>();
        attrs.add(new Attribute(BCStyle.GENDER, new DERSet(new DERPrintableString("M"))));
        attrs.add(new Attribute(BCStyle.PSEUDONYM, new DERSet(new DERUTF8String("Zorro"))));
        b.addExtension(Extension.subjectDirectoryAttributes, false, new SubjectDirectoryAttributes(attrs));
        String t = text(open(new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKp.getPrivate()))), conf, null));
        // Gender M shows with the bundle's male label, the pseudonym shows as its OID followed by
        // "-> " and the value, and the key identifier row stays empty.
        assertTrue(t.contains(B.getString("frmShowCert.dirAttr.gender") + ": " + B.getString("frmShowCert.dirAttr.male") + "\n")
                && t.contains(BCStyle.PSEUDONYM.getId() + "-> Zorro\n") && t.contains(m("subj_key_id") + " = \n"), t);
    }

    @Test
    void pathShowsRevokedAndSuspended() throws Exception {
        String revoked = text(open(cert(2), conf, null));
        assertTrue(revoked.contains(m("crrev")) && revoked.contains(B.getString("frmShowCert.CRLStatus.REVOKED")), revoked);
        String held = text(open(cert(3), conf, null));
        assertTrue(held.contains(m("crsosp")) && held.contains(B.getString("frmShowCert.CRLStatus.SUSPENDED")), held);
    }

    @Test
    void exportsAndImports() throws Exception {
        X509Certificate x = cert(1001);
        List<Certificate> imported = new ArrayList<>();
        frmShowCert d = open(x, conf, imported::add);
        // Queued rather than run through edt, so the test thread stays free to find the chooser
        // with await.
        SwingUtilities.invokeLater(button(d, "frmShowCert.jButton2.text")::doClick);
        JFileChooser fc = await(JFileChooser.class);
        edt(() -> {
            fc.setSelectedFile(dir.resolve("out").toFile());
            fc.approveSelection();
            return null;
        });
        // Waits for the events queued by approveSelection, so the file is written before it is
        // read.
        edt(() -> null);
        // The file was named out but is read as out.cer, so saving adds the .cer extension.
        assertArrayEquals(x.getEncoded(), Files.readAllBytes(dir.resolve("out.cer")));
        edt(() -> {
            // jButton4 must pass the shown certificate to the import handler, which collects it in
            // imported.
            button(d, "frmShowCert.jButton4.text").doClick();
            return null;
        });
        assertEquals(List.of(new Certificate(x.getEncoded())), imported);
    }

    @Test
    void unsupportedLanguageLeavesDialogEmpty() throws Exception {
        // The property is pointed back at IT.properties at once, so only the ConfigParameter
        // passed to open reads lang=FR; with it the dialog adds nothing to its content pane.
        System.setProperty("arubasign.config", settings("FR"));
        ConfigParameter fr = new ConfigParameter(1);
        System.setProperty("arubasign.config", dir.resolve("IT.properties").toString());
        assertEquals(0, open(cert(1001), fr, null).getContentPane().getComponentCount());
    }
}
