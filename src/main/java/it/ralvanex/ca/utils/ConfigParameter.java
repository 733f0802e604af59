package it.ralvanex.ca.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.KeyStore;
import java.util.Properties;

/**
 * Parametri di configurazione, letti da arubasign.properties nel classpath o dal file indicato dalla
 * proprieta' di sistema "arubasign.config". Serve anche da parametro di caricamento del keystore "AKS".
 */
public class ConfigParameter implements KeyStore.LoadStoreParameter {

    /**
     * Read once, in the constructor, so an instance keeps its settings even after this property
     * changes.
     */
    public static final String CONFIG_PROPERTY = "arubasign.config";

    private final Properties settings = new Properties();

    /**
     * @param type profilo del chiamante: tutti i profili leggono lo stesso file di impostazioni
     */
    public ConfigParameter(int type) {
        // A file named by the system property takes precedence over the classpath resource.
        String file = System.getProperty(CONFIG_PROPERTY);
        try (InputStream in = file != null ? new FileInputStream(file)
                : ConfigParameter.class.getResourceAsStream("/arubasign.properties")) {
            // getResourceAsStream gives null for a missing resource, so throw here to report the
            // missing file by name.
            if (in == null) {
                throw new FileNotFoundException("arubasign.properties");
            }
            settings.load(in);
        } catch (IOException ex) {
            // Unchecked, so the constructor needs no throws clause; the message names whichever
            // source was tried.
            throw new UncheckedIOException("Unable to read settings " + (file != null ? file : "arubasign.properties"), ex);
        }
    }

    @Override
    public KeyStore.ProtectionParameter getProtectionParameter() {
        // Callers of KeyStore.load receive no protection parameter from this object.
        return null;
    }

    public String getLang() {
        return settings.getProperty("lang", "IT");
    }

    public boolean isUseTimeZoneUTC() {
        // Any value other than "true" (in any letter case) reads as false.
        return Boolean.parseBoolean(settings.getProperty("useTimeZoneUTC", "false"));
    }

    public String getTimeZone() {
        return settings.getProperty("timeZone", "Europe/Rome");
    }

    public String getTSAUrl() {
        return settings.getProperty("tsa.url");
    }

    public String getTSAPolicy() {
        return settings.getProperty("tsa.policy");
    }

    public String getCNSServiceUrl() {
        return settings.getProperty("cns.url");
    }

    /** file PKCS#12 del token (stand-in della smart card) */
    public String getTokenFile() {
        return settings.getProperty("token.file");
    }

    /** certificati delle CA fidate, file separati da virgola */
    public String[] getTrustedCAFiles() {
        // Splits on commas and the blanks around them, so "a.cer , b.cer" gives {"a.cer",
        // "b.cer"}; an unset key gives one empty string.
        return settings.getProperty("trusted.ca", "").split("\\s*,\\s*");
    }
}
