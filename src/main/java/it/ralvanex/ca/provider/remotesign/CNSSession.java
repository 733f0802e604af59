package it.ralvanex.ca.provider.remotesign;

/**
 * Esito dell'apertura di una sessione CNS sul servizio di firma remota (0 = aperta).
 */
public class CNSSession {

    private int error_code;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
