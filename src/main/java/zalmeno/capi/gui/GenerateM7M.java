/*
 * Packs a signed p7m file and a timestamp reply (tsr) into one multipart/mixed MIME file with a
 * fixed boundary, putting the p7m part first and the tsr part second, each copied byte for byte as
 * binary. The result is written next to the p7m file, with its extension replaced by ".m7m". main
 * asks for the two files in turn with file choosers, calls generate, then shows the output path or
 * the error in a dialog and ends the process.
 */
package zalmeno.capi.gui;

import it.actalis.ellips.capi.core.Trace;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;

public class GenerateM7M {

	private final static Logger logger = Trace.getLogger("General");

	/**
	 * @param p7mFile the p7m file
	 * @param tsrFile the tsr file
	 * @return the file object pointing to resulting M7M file
	 * @throws Exception 
	 * 
	 */
	public static File generate(File p7mFile, File tsrFile) throws Exception {

		if (p7mFile == null) {
			throw new Exception("Missing p7m component");

		}
		if (tsrFile == null) {
			throw new Exception("Missing tsr component");
		}

		String outFileName = p7mFile.getAbsolutePath();
		int dotPos = outFileName.lastIndexOf('.');
		// Only the text after the last dot is replaced, e.g. "/docs/contract.pdf.p7m" becomes
		// "/docs/contract.pdf.m7m".
		outFileName = outFileName.substring(0, dotPos) + ".m7m";

		// Any existing file with that name is overwritten, and the stream is closed even if a copy
		// throws.
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(
				outFileName))) {

			String boundary = "EllipsBoundary";
		
			//file header
			dos.writeBytes("Mime-Version: 1.0" + "\n");
			dos.writeBytes("Content-Type: multipart/mixed; boundary=\""
					+ boundary + "\"" + "\n");
			// The empty line ends the top-level headers; the first boundary line follows.
			dos.writeBytes("" + "\n");

			//p7m component
			dos.writeBytes("--" + boundary + "\n");
			dos.writeBytes("Content-Type: application/octet-stream" + "\n");
			dos.writeBytes("Content-Transfer-Encoding: binary" + "\n");
			dos.writeBytes("Content-Disposition: attachment; filename=\""
					+ p7mFile.getName() + "\"" + "\n");
			dos.writeBytes("" + "\n");

			try (FileInputStream finstream = new FileInputStream(p7mFile)) {
				copyStream(finstream, dos);
			}
			// The newline after the binary data keeps the next boundary line on its own line.
			dos.writeBytes("" + "\n");

			//tsr component
			dos.writeBytes("--" + boundary + "\n");
			dos.writeBytes("Content-Type: application/timestamp-reply" + "\n");
			dos.writeBytes("Content-Transfer-Encoding: binary" + "\n");
			dos.writeBytes("Content-Disposition: attachment; filename=\""
					+ tsrFile.getName() + "\"" + "\n");
			dos.writeBytes("" + "\n");
		
			try (FileInputStream finstream = new FileInputStream(tsrFile)) {
				copyStream(finstream, dos);
			}
			dos.writeBytes("" + "\n");
			// A boundary with a trailing "--" closes the multipart body, and no newline follows
			// it.
			dos.writeBytes("--" + boundary + "--");

		}

		return new File(outFileName);
	}

	/**
	 * Reads one byte at a time until read returns -1 and closes neither stream, so the caller
	 * keeps ownership of both.
	 */
	private static void copyStream(InputStream from, OutputStream to)
			throws IOException {

		int b = 0;
		while ((b = from.read()) != -1)
			to.write(b);
	}

	public static void main(String[] args) throws IOException {

		try {
			// Use the system Look and Feel
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Seleziona il documento firmato");
		MyFileFilter filter = new MyFileFilter("Documenti firmati (*.p7m)",
				"p7m");
		chooser.setFileFilter(filter);

		int returnVal = chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			System.exit(0);

		File docFile = chooser.getSelectedFile();

		// The same chooser is reused, so the second dialog opens in the folder last browsed.
		chooser.setDialogTitle("Seleziona la marca temporale");
		filter = new MyFileFilter("Marche temporali (*.tsr)", "tsr");
		chooser.setFileFilter(filter);

		returnVal = chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			System.exit(0);

		File tsrFile = chooser.getSelectedFile();
		
		File m7mFile = null;
		// If generate throws, m7mFile stays null, so only the error dialog is shown.
		try {
			m7mFile = generate(docFile, tsrFile);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(null, "Generate M7M error: "
					+ e.getMessage(), "Attenzione", JOptionPane.ERROR_MESSAGE);
		}

		if (m7mFile != null)
			JOptionPane.showMessageDialog(null, "Busta M7M salvata nel file "
					+ m7mFile.getAbsolutePath(), "Risultato",
					JOptionPane.INFORMATION_MESSAGE);
		// Ends the process explicitly once the dialogs are done.
		System.exit(0);
	}
}
