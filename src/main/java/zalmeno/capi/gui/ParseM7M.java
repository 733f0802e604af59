package zalmeno.capi.gui;

import it.actalis.ellips.capi.core.Trace;
import it.actalis.ellips.capi.util.m7m.Base64;
import it.actalis.ellips.capi.util.m7m.M7MComponent;
import it.actalis.ellips.capi.util.m7m.SimpleMimeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;

public class ParseM7M {

	private final static Logger logger = Trace.getLogger("General");

	/**
	 * @param m7mInput input stream pointing to the m7m file
	 * @param targetFolder target folder (note: target files will be named after the
	 *          filenames in the Content-Disposition headers)
	 * @return an array of M7MComponent elements
	 * 
	 * Note: index 0 holds the timestamp component, index 1 the signed envelope.
	 * 
	 * 
	 * @throws Exception 
	 */
	public static M7MComponent[] parse(InputStream m7mInput, File targetFolder)
	throws Exception {

		return parse(m7mInput, targetFolder, null);
	}

	/**
	 * @param m7mInput 
	 * @param targetFolder 
	 * @param baseFileName 
	 * @return an array of M7MComponent elements
	 * 
	 * Note: if the baseFileName parameter is null, then the parsed resulting m7m components 
	 * will be named by the respectives filenames provided in the Content disposition headers.
	 * 
	 * Note: index 0 holds the timestamp component, index 1 the signed envelope.
	 * 
	 * 
	 * @throws Exception 
	 */
	public static M7MComponent[] parse(InputStream m7mInput, File targetFolder,
			String baseFileName) throws Exception {

		M7MComponent componentsArray[] = new M7MComponent[2];

		SimpleMimeReader mimeReader = new SimpleMimeReader(m7mInput);

		while (mimeReader.nextPart()) {
			logger.info("Content-Type: " + mimeReader.getPartType());

			M7MComponent m7mComponent = null;

			//try parsing a timestamp component
			if ((mimeReader.getPartType() != null)
					&& mimeReader.getPartType().toLowerCase().startsWith("application/timestamp")) {
						m7mComponent = parseComponent(0,
								".tsr", mimeReader, baseFileName, targetFolder);
						componentsArray[0] = m7mComponent;
			} else
				//timestamp not found by type, try detecting it by description
				if ((mimeReader.getDescription() != null)
						&& mimeReader.getDescription().toLowerCase().contains(
						"time-stamp response")) {
							m7mComponent = parseComponent(0,
									".tsr", mimeReader, baseFileName, targetFolder);
									componentsArray[0] = m7mComponent;
				} else {
					//else consider it a p7m component
					m7mComponent = parseComponent(1,
							".p7m", mimeReader, baseFileName, targetFolder);
							componentsArray[1] = m7mComponent;
				}

		//break loop if both components are found
		if ((componentsArray[0] != null)
				&& (componentsArray[1] != null))
					break;

		}

		//exit with error if something is missing
		if ((componentsArray[0] == null)
				|| (componentsArray[1] == null))
			throw new Exception("Busta corrotta o formato inatteso; impossibile continuare.");

		return componentsArray;
	}

	private static M7MComponent parseComponent(int type,
			String ext, SimpleMimeReader mimeReader, String baseFileName,
			File targetFolder) throws Exception {
		FileOutputStream fos = null;
		OutputStream b64 = null;
		String format = null;
		String disposition = SimpleMimeReader.getHeaderValue(mimeReader
				.getPartHeader(), "Content-Disposition");
		Pattern pattern = Pattern.compile(
				"attachment;\\s*filename=\"?([^\"]*)\"?",
				Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(disposition);
		if (!matcher.matches())
			throw new Exception("Busta corrotta o formato inatteso; impossibile continuare.");

		format = SimpleMimeReader.getHeaderValue(mimeReader.getPartHeader(),
				"Content-Transfer-Encoding");

		String dispositionName = matcher.group(1);

		File file = new File(dispositionName);

		String filename = null;
		if (baseFileName == null)
			filename = file.getName();
		else
			filename = baseFileName;

		if (!filename.toLowerCase().endsWith(ext))
			filename += ext;

		File componentFile = new File(targetFolder, filename);

		M7MComponent m7mComponent = new M7MComponent(componentFile);
		m7mComponent.setEnvType(type);
		m7mComponent.setEnvName(filename);
		m7mComponent.setTargetFile(componentFile);

		logger.debug("Going to save component" + ext + " to file: " + m7mComponent.getAbsolutePath());
		try {
			fos = new FileOutputStream(m7mComponent);

			if (format.toLowerCase().compareTo("base64") == 0) {
				logger.debug("current part in base64 format");
				// decode while writing
				b64 = new Base64.OutputStream(fos, 0);
				mimeReader.getPartData(b64);
			} else {
				logger.debug("current part not in base64 format");
				mimeReader.getPartData(fos);
			}

			logger.debug(m7mComponent.getAbsolutePath() + " successfully saved.");

			return m7mComponent;

		} catch (Exception e) {

			throw e;

		} finally {
			try {
				fos.close();
				b64.close();
			} catch (Exception e) {
			}
		}
	}

	public static void main (String[] args) throws IOException {
		try {
			// Use the system Look and Feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Seleziona la busta M7M");
		MyFileFilter filter = new MyFileFilter("Buste marcate M7M (*.m7m)", "m7m");
		chooser.setFileFilter(filter);

		int returnVal = chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION) System.exit(0);

		File m7mFile = chooser.getSelectedFile();

		M7MComponent[] m7mParts = null;

		InputStream fis = new FileInputStream(m7mFile);

		try {
			m7mParts = parse(fis, new File(System.getProperty("user.home")));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(null, "Parsing error: " + e.getMessage(), "Attenzione", JOptionPane.ERROR_MESSAGE);

		}

		for (int i = 0; m7mParts != null && i < m7mParts.length; i++) {
			if (i == 0) {
				JOptionPane.showMessageDialog(null, "Marca temporale salvata in " + m7mParts[i].getEnvName(), "Risultato", JOptionPane.INFORMATION_MESSAGE);
			}
			if (i == 1) {
				JOptionPane.showMessageDialog(null, "Busta firmata salvata in " + m7mParts[i].getEnvName(), "Risultato", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		System.exit(0);
	}
}
