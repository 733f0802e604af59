package zalmeno.capi.gui.utils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Utilita' comuni della GUI.
 */
public class GUIUtils {

	/** @return il file scelto per salvare un certificato, o null */
	public static File saveCert(Component parent) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Certificato (*.cer)", "cer"));
		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}
}
