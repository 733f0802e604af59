/*
 * Exposes the signing token as a read-only Java KeyStore. Loading opens a Token from the token
 * file named in the settings, and every later lookup asks that token directly rather than a cached
 * copy. A key request first checks that the alias has a certificate, then logs in with the PIN and
 * returns an ArubaKey holding only the token and alias. engineLoad must run before any other
 * method, since they all use the token field. Every write method throws
 * UnsupportedOperationException.
 */
package it.ralvanex.ca.provider;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.provider.Token;
import it.ralvanex.ca.utils.ConfigParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * Keystore "AKS": elenca alias e certificati del token indicato nelle impostazioni e da' una
 * {@link ArubaKey} per alias e PIN. E' in sola lettura.
 */
public class ArubaKeyStore extends KeyStoreSpi {

    /**
     * Set by engineLoad; each ArubaKey handed out holds this same Token reference.
     */
    private Token token;

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException {
        // A parameter of another type, or the null passed by the stream overload, falls back to
        // ConfigParameter(1), the same settings the other classes use.
        ConfigParameter conf = param instanceof ConfigParameter ? (ConfigParameter) param : new ConfigParameter(1);
        try {
            token = new Token(conf.getTokenFile());
        } catch (CapiException ex) {
            // The override declares only IOException, so a failure to open the token reaches
            // KeyStore.load as an IOException with the CapiException as its cause.
            throw new IOException(ex.getMessage(), ex);
        }
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        // The stream and password are not used; the token is always opened from the default
        // settings.
        engineLoad(null);
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws UnrecoverableKeyException {
        try {
            // The certificate is looked up before any login, so an unknown alias returns null, as
            // the KeyStore contract expects, without sending the PIN.
            X509Certificate cert = token.getCertificate(alias);
            if (cert == null) {
                return null;
            }
            // The password serves as the token PIN; the key algorithm comes from the certificate's
            // public key, so an RSA certificate gives an ArubaKey reporting "RSA".
            token.login(new String(password));
            return new ArubaKey(token, alias, cert.getPublicKey().getAlgorithm());
        } catch (CapiException ex) {
            // UnrecoverableKeyException has no constructor that takes a cause, so initCause
            // attaches the CapiException.
            UnrecoverableKeyException uke = new UnrecoverableKeyException(ex.getMessage());
            uke.initCause(ex);
            throw uke;
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        try {
            return token.getCertificate(alias);
        } catch (CapiException ex) {
            // A token error is reported as a missing alias, which engineContainsAlias and
            // engineIsKeyEntry then read as false.
            return null;
        }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate cert = engineGetCertificate(alias);
        // The chain holds only the entry's own certificate; issuers are not read from the token.
        return cert == null ? null : new Certificate[]{cert};
    }

    @Override
    public Enumeration<String> engineAliases() {
        try {
            return Collections.enumeration(token.getAliases());
        } catch (CapiException ex) {
            // On a token error the enumeration is empty, so engineSize reports 0.
            return Collections.emptyEnumeration();
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return engineGetCertificate(alias) != null;
    }

    @Override
    public int engineSize() {
        // Counts by asking the token for its aliases again on each call.
        return Collections.list(engineAliases()).size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        // Every alias with a readable certificate counts as a key entry.
        return engineContainsAlias(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        // Linear scan comparing with equals against each alias's certificate; the first match
        // wins, and null is returned when none matches.
        for (String alias : Collections.list(engineAliases())) {
            if (cert.equals(engineGetCertificate(alias))) {
                return alias;
            }
        }
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException("AKS is read-only");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("AKS is read-only");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("AKS is read-only");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException("AKS is read-only");
    }

    /**
     * Nothing is ever persisted: store, like each setter and delete, throws.
     */
    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("AKS is read-only");
    }
}
