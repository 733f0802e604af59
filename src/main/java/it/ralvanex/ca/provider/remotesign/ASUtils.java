package it.ralvanex.ca.provider.remotesign;

import it.ralvanex.ca.utils.ConfigParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Chiamate al servizio di firma remota (cns.url nelle impostazioni).
 */
public class ASUtils {

    /** Apre una sessione CNS sul servizio di firma remota; la sessione porta il codice del servizio (0 = aperta). */
    public static CNSSession openCNSSession(ConfigParameter conf, String user, String domain, byte[] token) throws IOException {
        String form = "user=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                + "&domain=" + URLEncoder.encode(domain, StandardCharsets.UTF_8)
                + "&token=" + URLEncoder.encode(Base64.getEncoder().encodeToString(token), StandardCharsets.UTF_8);
        HttpURLConnection con = (HttpURLConnection) new URL(conf.getCNSServiceUrl()).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = con.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.US_ASCII));
        }
        CNSSession session = new CNSSession();
        // il corpo della risposta e' il codice del servizio (0 = sessione aperta)
        try (InputStream is = con.getInputStream()) {
            session.setError_code(Integer.parseInt(new String(is.readAllBytes(), StandardCharsets.US_ASCII).trim()));
        }
        return session;
    }
}
