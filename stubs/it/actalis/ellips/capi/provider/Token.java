/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.provider.Token (vendor library) and for the smart
 * card it talks to: the "card" is a PKCS#12 file whose certificates read without the PIN and whose keys
 * open with it, as on a real token. A wrong PIN fails with CKR_PIN_INCORRECT, as PKCS#11 says it.
 */
package it.actalis.ellips.capi.provider;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Token implements TokenSpi {

    public static final int CKR_PIN_INCORRECT = 0xA0;
    public static final int CKR_USER_NOT_LOGGED_IN = 0x101;
    public static final int CKR_KEY_HANDLE_INVALID = 0x60;

    private final KeyStore card;
    private final Map<String, PrivateKey> keys = new HashMap<>();

    /** Registers the Bouncy Castle provider ("BC"). */
    public static void initializeSecurityProvider() throws CapiException {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Opens the token; its certificates can be read at once, its keys after {@link #login(String)}. */
    public Token(String file) throws CapiException {
        try (InputStream in = new FileInputStream(file)) {
            card = KeyStore.getInstance("PKCS12");
            card.load(in, null);
        } catch (IOException | GeneralSecurityException ex) {
            throw new CapiException(CKR_KEY_HANDLE_INVALID, "Unable to open token " + file + ": " + ex.getMessage(), ex);
        }
    }

    public List<String> getAliases() throws CapiException {
        try {
            return Collections.list(card.aliases());
        } catch (GeneralSecurityException ex) {
            throw new CapiException(CKR_KEY_HANDLE_INVALID, ex.getMessage(), ex);
        }
    }

    /** Opens the keys with the PIN. */
    public void login(String pin) throws CapiException {
        try {
            for (String alias : getAliases()) {
                if (card.isKeyEntry(alias)) {
                    keys.put(alias, (PrivateKey) card.getKey(alias, pin.toCharArray()));
                }
            }
        } catch (UnrecoverableKeyException ex) {
            keys.clear();
            throw new CapiException(CKR_PIN_INCORRECT, "CKR_PIN_INCORRECT", ex);
        } catch (GeneralSecurityException ex) {
            throw new CapiException(CKR_KEY_HANDLE_INVALID, ex.getMessage(), ex);
        }
    }

    @Override
    public X509Certificate getCertificate(String alias) throws CapiException {
        try {
            return (X509Certificate) card.getCertificate(alias);
        } catch (GeneralSecurityException ex) {
            throw new CapiException(CKR_KEY_HANDLE_INVALID, ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] sign(String alias, String algorithm, byte[] data) throws CapiException {
        PrivateKey key = keys.get(alias);
        if (key == null) {
            throw new CapiException(CKR_USER_NOT_LOGGED_IN, "CKR_USER_NOT_LOGGED_IN: no open key for " + alias);
        }
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException ex) {
            throw new CapiException(CKR_KEY_HANDLE_INVALID, ex.getMessage(), ex);
        }
    }
}
