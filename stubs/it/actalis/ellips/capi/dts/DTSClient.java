/*
 * Stand-in for Actalis CAPI's it.actalis.ellips.capi.dts.DTSClient (vendor library): the transport an
 * envelope uses to obtain an RFC 3161 time-stamp over its signature value.
 */
package it.actalis.ellips.capi.dts;

import it.actalis.ellips.capi.core.CapiException;

public interface DTSClient {

    /** Sends a DER TimeStampReq to the time-stamp authority and returns its DER TimeStampResp. */
    byte[] getTimeStampResponse(byte[] request) throws CapiException;
}
