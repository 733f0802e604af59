/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.core.qc;

public class QcKnown extends QcStatement {

    public QcStatements getType() {
        throw new UnsupportedOperationException("TODO");
    }
}
