/*
 * Stand-in for Actalis CAPI's QcStatement (vendor library): one statement of a certificate's qcStatements.
 */
package it.actalis.ellips.capi.core.qc;

public class QcStatement {

    private final String oid;

    public QcStatement(String oid) {
        this.oid = oid;
    }

    /** @return the statementId */
    public String getOid() {
        return oid;
    }
}
