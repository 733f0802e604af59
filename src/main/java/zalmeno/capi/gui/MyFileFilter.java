/*
 * Swing file chooser filter that always shows folders and shows files only if the text after their
 * last dot equals one extension, ignoring case.
 */
package zalmeno.capi.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class MyFileFilter extends FileFilter {

	String _descr;
	String _ext;

	public MyFileFilter(String description, String extensions) {
		_descr = description;
		_ext = extensions;
	}

	public boolean accept(File file) {

		if (file.isDirectory())
			return true;

		String thisExt = "";
		int whereDot = file.getName().lastIndexOf('.');
		// A leading dot (".p7m") or a trailing dot leaves the extension empty.
		if (0 < whereDot && whereDot <= file.getName().length() - 2)
			thisExt = file.getName().substring(whereDot + 1);

		return thisExt.equalsIgnoreCase(_ext);
	}

	public String getDescription() {
		return _descr;
	}
}
