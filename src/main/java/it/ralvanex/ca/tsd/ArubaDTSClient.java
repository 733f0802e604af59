/*
 * Sends an RFC 3161 time-stamp request over HTTP POST to the TSA URL read from the settings and
 * returns the raw response bytes. Each call opens a new connection.
 */
package it.ralvanex.ca.tsd;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.dts.DTSClient;
import it.ralvanex.ca.utils.ConfigParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client RFC 3161 su HTTP verso la TSA indicata nelle impostazioni (tsa.url).
 */
public class ArubaDTSClient implements DTSClient {

    private final String tsaUrl;

    public ArubaDTSClient(ConfigParameter conf) {
        // The URL is read once, so later changes to the settings are not seen by this instance.
        this.tsaUrl = conf.getTSAUrl();
    }

    @Override
    public byte[] getTimeStampResponse(byte[] request) throws CapiException {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(tsaUrl).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/timestamp-query");
            try (OutputStream os = con.getOutputStream()) {
                os.write(request);
            }
            // The status is checked before reading the body; only 200 is accepted.
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Thrown inside the try but not caught by the IOException handler, so it carries
                // the HTTP status as its code; -1 below marks connection failures instead.
                throw new CapiException(code, "TSA " + tsaUrl + " ha risposto HTTP " + code);
            }
            try (InputStream is = con.getInputStream()) {
                return is.readAllBytes();
            }
        } catch (IOException ex) {
            throw new CapiException(-1, "TSA " + tsaUrl + " non raggiungibile: " + ex.getMessage(), ex);
        }
    }
}
