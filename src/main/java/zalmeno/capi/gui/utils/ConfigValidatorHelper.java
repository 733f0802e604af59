/*
 * Builds a Validator over the trusted CA certificate files listed in the settings, reading every
 * file again on each call.
 */
package zalmeno.capi.gui.utils;

import it.actalis.vol.Validator;
import it.ralvanex.ca.utils.ConfigParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class ConfigValidatorHelper {

	/**
	 * @return un Validator sulle CA fidate indicate nelle impostazioni
	 */
	public static Validator getValidator() {
		List<X509Certificate> cas = new ArrayList<X509Certificate>();
		for (String file : new ConfigParameter(1).getTrustedCAFiles()) {
			// Empty entries in the list are skipped rather than opened.
			if (file.isEmpty()) {
				continue;
			}
			try (InputStream in = new FileInputStream(file)) {
				cas.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
			} catch (IOException | GeneralSecurityException ex) {
				// One unreadable file aborts the whole build, naming that file; no partial
				// Validator is returned.
				throw new IllegalStateException("CA fidata non leggibile: " + file, ex);
			}
		}
		return new Validator(cas);
	}
}
