/*
 * Joins a list, giving an empty string for null, and escapes HTML, replacing & first so the later
 * entities are not escaped again.
 */
package zalmeno.capi.gui.utils;

import java.util.List;

public class StringUtils {

	public static String join(String separator, List<String> items) {
		return items == null ? "" : String.join(separator, items);
	}

	/** il testo con &, <, > e " scritti come entità HTML */
	public static String escapeHtml(String text) {
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
