/*
 * Opens frmShowCert for a certificate from the HTTPS trust dialog, as a modal window centred over
 * that dialog.
 */
package zalmeno.capi.gui;

import zalmeno.capi.gui.utils.ConfigValidatorHelper;

import it.actalis.ellips.capi.core.Certificate;
import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.x509.CertificateInfo;

import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * frmShowCert aperto dal dialogo di fiducia HTTPS: modale, sopra il dialogo chiamante.
 */
public class ShowCert extends frmShowCert {

	public ShowCert(JDialog parent, String title, Certificate cert) {
		// Validation and issuer lookup run here, before the window is shown, using the trusted CAs
		// from the settings.
		super(new CertificateInfo(ConfigValidatorHelper.getValidator(), cert), true, new ConfigParameter(1),
				ResourceBundle.getBundle("zalmeno/capi/gui/resource/lang/capiaruba"));
		setTitle(title);
		setModal(true);
		pack();
		setLocationRelativeTo(parent);
	}
}
