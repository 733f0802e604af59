/*
 * Stand-in for Actalis CAPI's QcKnown (vendor library): a statement of a type listed in QcStatements.
 */
package it.actalis.ellips.capi.core.qc;

public class QcKnown extends QcStatement {

    private final QcStatements type;

    public QcKnown(QcStatements type) {
        this.type = type;
    }

    public QcStatements getType() {
        return type;
    }
}
