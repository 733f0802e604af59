/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.core;

import it.actalis.ellips.capi.core.qc.PdsLocation;
import it.actalis.ellips.capi.core.qc.QcStatement;

import java.util.Hashtable;
import java.util.List;

public class Certificate {

    public Certificate(byte[] der) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public byte[] getEncoded() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getSubjectDN() throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public String[] getSubjectDNAttribute(String nameOrOid) throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public List<QcStatement> getQCStatements() throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public Hashtable<String, String> getSubjectDirectoryAttributes() throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isCompliant() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isSSCD() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getQcStatementRetention() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getQcStatementLimitValue() {
        throw new UnsupportedOperationException("TODO");
    }

    public List<PdsLocation> getQcPdsLocation() {
        throw new UnsupportedOperationException("TODO");
    }

    public List<String> getQcStatementType() {
        throw new UnsupportedOperationException("TODO");
    }

    public byte[] getSubjectKeyIdentifier() throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }

    public String[] getAuthorityInfoAccess() throws CapiException {
        throw new UnsupportedOperationException("TODO");
    }
}
