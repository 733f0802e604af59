package it.ralvanex.ca.provider;

import java.security.Provider;

/**
 * Provider che offre il keystore "AKS" sul token.
 */
public class ArubaProvider extends Provider {

    public static final String NAME = "ArubaSign";

    public ArubaProvider() {
        super(NAME, "1.0", "Keystore AKS sul token di firma");
        put("KeyStore.AKS", ArubaKeyStore.class.getName());
    }
}
