/*
 * Drives the HTTPS trust prompt as a user would and checks its texts against the TrustDictionary
 * bundle. The tests that expect a dialog call canGoOn on a pool thread through
 * CompletableFuture.supplyAsync and read its result only after Yes or No is pressed. Buttons are
 * clicked through invokeLater, and await, edt, text and button come from FrmShowCertTest.
 */
package zalmeno.capi.gui;

import static org.junit.jupiter.api.Assertions.*;
import static zalmeno.capi.gui.FrmShowCertTest.*;

import demo.DemoPki;

import java.security.KeyPair;
import java.time.Duration;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HttpsTrustManagerAdapterTest {

    /**
     * Expected texts are read from the bundle rather than written as literals, so the tests follow
     * whichever locale getBundle resolves.
     */
    static final ResourceBundle D = ResourceBundle.getBundle("TrustDictionary");

    static void press(JButton b) {
        // invokeLater queues the click and returns at once. This matters when the click opens a
        // modal dialog, because doClick then does not return until that dialog closes.
        SwingUtilities.invokeLater(b::doClick);
    }

    @Test
    void noProblemGoesOnWithoutDialog() throws Exception {
        HttpsTrustManagerAdapter a = edt(() -> new HttpsTrustManagerAdapter(new JDialog()));
        // With no problem reported, canGoOn must give true without any press, and the preemptive
        // 10-second timeout turns a hang into a failure.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), a::canGoOn));
    }

    @Test
    void untrustedCertAsksUserWhoSeesCertAndSaysYes() throws Exception {
        KeyPair kp = DemoPki.newKeyPair();
        byte[] der = DemoPki.newCa(kp, "CN=server.example,O=Server,C=IT").getEncoded();
        HttpsTrustManagerAdapter a = edt(() -> new HttpsTrustManagerAdapter(new JDialog()));
        // Reporting both an untrusted certificate and a host mismatch switches both the trusted
        // and the host texts to their Invalid variants.
        a.continueWithUntrustedCert(der);
        a.continueWithInvalidHost("localhost", "server.example");
        CompletableFuture<Boolean> go = CompletableFuture.supplyAsync(a::canGoOn);
        await(HttpsTrustManagerAdapter.class);
        assertEquals(D.getString("HttpsTrustManagerAdapter.jLabelTrusted.InvalidText"), a.jTextAreaTrusted.getText());
        assertEquals(D.getString("HttpsTrustManagerAdapter.jLabelHost.InvalidText"), a.jTextAreaHost.getText());
        press(a.jButtonShowCert);
        ShowCert s = await(ShowCert.class);
        assertTrue(s.isModal());
        assertEquals(D.getString("ShowCertDialog.TabPanel.Detail.label"), s.getTitle());
        assertTrue(text(s).contains("CN=server.example"), text(s));
        press(button(s, "frmShowCert.jButton1.text"));
        assertSame(a, await(HttpsTrustManagerAdapter.class));
        press(a.jButtonYes);
        assertTrue(go.get(10, TimeUnit.SECONDS));
        // This call runs on the test thread with no button pressed, so it must answer from the
        // earlier Yes.
        assertTrue(a.canGoOn());
    }

    @Test
    void notACertificateEndsInCapiErrorThenNo() throws Exception {
        HttpsTrustManagerAdapter a = edt(() -> new HttpsTrustManagerAdapter(new JDialog()));
        // The three bytes are not a certificate. With the flags false and true, the validity text
        // becomes the Expired one.
        a.continueWithInvalidCert(new byte[]{1, 2, 3}, false, true);
        assertEquals(D.getString("HttpsTrustManagerAdapter.jLabelValid.ExpiredText"), a.jTextAreaValid.getText());
        CompletableFuture<Boolean> go = CompletableFuture.supplyAsync(a::canGoOn);
        await(HttpsTrustManagerAdapter.class);
        press(a.jButtonShowCert);
        JOptionPane p = await(JOptionPane.class);
        assertTrue(p.getMessage().toString().startsWith("CAPI error "), p.getMessage().toString());
        edt(() -> {
            // Disposing the error pane's window on the event thread brings the adapter dialog
            // back.
            SwingUtilities.getWindowAncestor(p).dispose();
            return null;
        });
        await(HttpsTrustManagerAdapter.class);
        press(a.jButtonNo);
        assertFalse(go.get(10, TimeUnit.SECONDS));
    }
}
