package it.ralvanex.ca.provider;

import it.actalis.ellips.capi.core.TokenSpi;

import java.security.PrivateKey;

/**
 * Chiave privata che resta sul token: ne porta solo il riferimento (token e alias).
 */
public class ArubaKey implements PrivateKey {

    private final transient TokenSpi token;
    private final String alias;
    private final String algorithm;

    public ArubaKey(TokenSpi token, String alias, String algorithm) {
        this.token = token;
        this.alias = alias;
        this.algorithm = algorithm;
    }

    public TokenSpi getToken() {
        return token;
    }

    public String getActalisAlias() {
        return alias;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    /** La chiave non lascia il token. */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
