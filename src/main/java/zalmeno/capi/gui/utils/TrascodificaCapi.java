package zalmeno.capi.gui.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Traduzione dei messaggi della GUI: bundle capiaruba nella lingua scelta.
 */
public class TrascodificaCapi {

	private static ResourceBundle bundle = ResourceBundle.getBundle("zalmeno/capi/gui/resource/lang/capiaruba");

	public static void SetLocale(Locale locale) {
		bundle = ResourceBundle.getBundle("zalmeno/capi/gui/resource/lang/capiaruba", locale);
	}

	/** @return il testo della chiave, "" se la chiave manca */
	public static String GetString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException ex) {
			return "";
		}
	}
}
