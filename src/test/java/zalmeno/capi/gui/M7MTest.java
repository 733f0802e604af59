/*
 * Checks the m7m envelope code end to end. GenerateM7M writes a p7m and a tsr into one file, and
 * ParseM7M reads them back byte for byte, timestamp first. Hand-built MIME envelopes test base64
 * decoding, renaming of the parts and the rejection of envelopes with a missing or inline
 * timestamp. One more test checks that a generate call failing on a missing tsr leaves the process
 * with the same number of open file descriptors.
 */
package zalmeno.capi.gui;

import static org.junit.jupiter.api.Assertions.*;

import it.actalis.ellips.capi.util.m7m.M7MComponent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class M7MTest {

	@TempDir
	Path dir;

	/**
	 * Holds every byte value 0 to 255 exactly once, ascending or, when reversed, descending (i = 0
	 * gives 255). Any byte lost, altered or reordered fails the comparison, and the two orders
	 * tell the p7m and tsr contents apart if parts get swapped.
	 */
	private static byte[] allBytes(boolean reversed) {
		byte[] b = new byte[256];
		for (int i = 0; i < 256; i++)
			b[i] = (byte) (reversed ? 255 - i : i);
		return b;
	}

	/**
	 * Builds a multipart/mixed message with boundary B, puts "--B" before each part and closes it
	 * with "--B--". ISO-8859-1 keeps one byte per character.
	 */
	private static InputStream m7m(String... parts) {
		String s = "Mime-Version: 1.0\nContent-Type: multipart/mixed; boundary=\"B\"\n\n";
		for (String p : parts)
			s += "--B\n" + p + "\n";
		return new ByteArrayInputStream((s + "--B--").getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String part(String headers, String disposition, String body) {
		return headers + "\nContent-Disposition: " + disposition + "\n\n" + body;
	}

	@Test
	void binaryRoundTrip() throws Exception {
		File p7m = dir.resolve("doc.p7m").toFile(), tsr = dir.resolve("doc.tsr").toFile();
		Files.write(p7m.toPath(), allBytes(false));
		Files.write(tsr.toPath(), allBytes(true));
		File m7m = GenerateM7M.generate(p7m, tsr);
		// The envelope takes the p7m's base name, so doc.p7m gives doc.m7m.
		assertEquals("doc.m7m", m7m.getName());
		// The filter accepts the extension in upper case too.
		assertTrue(new MyFileFilter("", "m7m").accept(new File("DOC.M7M")));

		File out = Files.createDirectory(dir.resolve("out")).toFile();
		M7MComponent[] c;
		try (InputStream in = new FileInputStream(m7m)) {
			// The parts come back timestamp first, then the p7m, each written into out under its
			// own name.
			c = ParseM7M.parse(in, out);
		}
		assertEquals(new File(out, "doc.tsr"), c[0]);
		assertEquals(new File(out, "doc.p7m"), c[1]);
		assertEquals("doc.p7m", c[1].getEnvName());
		assertArrayEquals(allBytes(true), Files.readAllBytes(c[0].toPath()));
		assertArrayEquals(allBytes(false), Files.readAllBytes(c[1].toPath()));
	}

	@Test
	void failedGenerateClosesItsFiles() throws Exception {
		File p7m = dir.resolve("doc.p7m").toFile();
		Files.write(p7m.toPath(), allBytes(false));
		// The cast works only on JVMs whose bean is Unix-specific; elsewhere it throws
		// ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		assertThrows(FileNotFoundException.class, () -> GenerateM7M.generate(p7m, dir.resolve("none.tsr").toFile()));
		// An unchanged count shows that any stream generate opened before the missing tsr failed
		// it was closed.
		assertEquals(open, os.getOpenFileDescriptorCount());
	}

	@Test
	void base64PartsAreDecoded() throws Exception {
		// The MIME encoder breaks lines every 76 characters with CRLF, so the parser must decode
		// bodies that span lines. The second part writes its encoding header in lower case with an
		// upper-case value, so header matching must ignore case.
		Base64.Encoder enc = Base64.getMimeEncoder();
		// 256 bytes: the last group is padded; the timestamp is found by its description
		M7MComponent[] c = ParseM7M.parse(m7m(
				part("Content-Type: application/octet-stream\nContent-Transfer-Encoding: base64",
						"attachment; filename=\"a.p7m\"", enc.encodeToString(allBytes(false))),
				part("Content-Type: application/octet-stream\nContent-Description: Time-Stamp Response\n"
						+ "content-transfer-encoding: BASE64", "attachment; filename=a.tsr",
						enc.encodeToString(allBytes(true)))), dir.toFile(), "x");
		// With the name argument "x", each part is renamed to x plus its own extension, so a.tsr
		// becomes x.tsr.
		assertEquals("x.tsr", c[0].getEnvName());
		assertArrayEquals(allBytes(true), Files.readAllBytes(c[0].toPath()));
		assertArrayEquals(allBytes(false), Files.readAllBytes(c[1].toPath()));
	}

	@Test
	void corruptEnvelopesFail() {
		String p7m = part("Content-Type: application/octet-stream\nContent-Transfer-Encoding: binary",
				"attachment; filename=\"a.p7m\"", "data");
		String tsrInline = part("Content-Type: application/timestamp-reply\nContent-Transfer-Encoding: binary",
				"inline; filename=\"a.tsr\"", "data");
		// The first envelope has no timestamp part, and the second has one marked inline rather
		// than attachment. Both must be rejected with the same message.
		for (InputStream in : new InputStream[] { m7m(p7m), m7m(p7m, tsrInline) }) {
			Exception e = assertThrows(Exception.class, () -> ParseM7M.parse(in, dir.toFile()));
			assertTrue(e.getMessage().startsWith("Busta corrotta o formato inatteso"), e.getMessage());
		}
	}
}
