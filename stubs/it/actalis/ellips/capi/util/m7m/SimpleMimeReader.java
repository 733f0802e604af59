/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.util.m7m.SimpleMimeReader (vendor library): reads the parts
 * of a MIME multipart file, handing the parsing on to Jakarta Mail.
 */
package it.actalis.ellips.capi.util.m7m;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

public class SimpleMimeReader {

    private final MimeMultipart multipart;
    private int index = -1;
    private MimeBodyPart part;

    public SimpleMimeReader(InputStream in) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), in);
        multipart = new MimeMultipart(message.getDataHandler().getDataSource());
    }

    public boolean nextPart() throws Exception {
        if (++index >= multipart.getCount())
            return false;
        part = (MimeBodyPart) multipart.getBodyPart(index);
        return true;
    }

    public String getPartType() {
        return header("Content-Type");
    }

    public String getDescription() {
        return header("Content-Description");
    }

    public String getPartHeader() {
        try {
            return String.join("\r\n", Collections.list(part.getAllHeaderLines())) + "\r\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getHeaderValue(String header, String name) {
        try {
            InternetHeaders headers = new InternetHeaders(
                    new ByteArrayInputStream(header.getBytes(StandardCharsets.ISO_8859_1)));
            String value = headers.getHeader(name, null);
            return value == null ? null : MimeUtility.unfold(value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Writes the part's bytes as they stand in the file (no transfer decoding). */
    public void getPartData(OutputStream out) throws Exception {
        try (InputStream raw = part.getRawInputStream()) {
            raw.transferTo(out);
        }
    }

    private String header(String name) {
        try {
            return part.getHeader(name, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
