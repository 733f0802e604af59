package it.ralvanex.ca.tsd;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.dts.DTSClient;
import it.ralvanex.ca.utils.ConfigParameter;

// SKELETON, to be filled
public class ArubaDTSClient implements DTSClient {

    public ArubaDTSClient(ConfigParameter conf) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public byte[] getTimeStampResponse(byte[] request) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }
}
