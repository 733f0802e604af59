package zalmeno.capi.gui.utils;

import java.util.List;

public class StringUtils {

	public static String join(String separator, List<String> items) {
		return items == null ? "" : String.join(separator, items);
	}
}
