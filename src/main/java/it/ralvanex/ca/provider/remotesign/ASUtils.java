package it.ralvanex.ca.provider.remotesign;

import it.ralvanex.ca.utils.ConfigParameter;

import java.io.IOException;

// SKELETON, to be filled
public class ASUtils {

    /** Opens a CNS session on the remote-signing service; the session carries the service's code (0 = open). */
    public static CNSSession openCNSSession(ConfigParameter conf, String user, String domain, byte[] token) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
