package example;

import it.actalis.ellips.capi.core.Certificate;
import it.ralvanex.ca.provider.ArubaKey;
import it.ralvanex.ca.provider.ArubaProvider;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.x509.CertificateInfo;
import it.ralvanex.cms.CMSUtils;

import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import zalmeno.capi.gui.HttpsTrustManagerAdapter;
import zalmeno.capi.gui.frmShowCert;
import zalmeno.capi.gui.utils.ConfigValidatorHelper;

/**
 * A caller of the library parts: signs a file with the token's "firma" key (attached, time-stamped), shows the
 * signer's certificate, then plays the HTTPS client that reports that certificate as untrusted.
 * Usage: LibraryExample <file> <pin>   (writes <file>.p7m)
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        Security.addProvider(new ArubaProvider());
        ConfigParameter conf = new ConfigParameter(1);
        KeyStore ks = KeyStore.getInstance("AKS");
        ks.load(conf);
        ArubaKey key = (ArubaKey) ks.getKey("firma", args[1].toCharArray());
        CMSUtils.createCadesSignature(args[0], args[0] + ".p7m", key, conf, true, false, null);
        System.out.println("Signed: " + args[0] + ".p7m");

        X509Certificate cert = (X509Certificate) ks.getCertificate("firma");
        CertificateInfo info = new CertificateInfo(ConfigValidatorHelper.getValidator(), new Certificate(cert.getEncoded()));
        frmShowCert dialog = new frmShowCert(info, false, conf,
                ResourceBundle.getBundle("zalmeno/capi/gui/resource/lang/capiaruba"),
                c -> System.out.println("Import requested for a certificate of " + c.getEncoded().length + " bytes, "
                        + (c.equals(info.getCapiCert()) ? "the signer's" : "another one")));
        dialog.setModal(true);
        dialog.pack();
        dialog.setVisible(true);

        // the HTTPS client's part: report the problem, then ask on the event thread
        HttpsTrustManagerAdapter trust = new HttpsTrustManagerAdapter(new JDialog());
        trust.continueWithUntrustedCert(cert.getEncoded());
        SwingUtilities.invokeAndWait(() -> System.out.println("canGoOn: " + trust.canGoOn()));
        System.exit(0);
    }
}
