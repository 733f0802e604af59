/*
 * Stand-in for Actalis CAPI's QcStatements (vendor library): the known statements of ETSI EN 319 412-5 and RFC 3739.
 */
package it.actalis.ellips.capi.core.qc;

public enum QcStatements {
    QcCompliance("0.4.0.1862.1.1"),
    QcLimitValue("0.4.0.1862.1.2"),
    QcRetentionPeriod("0.4.0.1862.1.3"),
    QcSSCD("0.4.0.1862.1.4"),
    QcPDS("0.4.0.1862.1.5"),
    QcType("0.4.0.1862.1.6"),
    PkixQCSyntaxv1("1.3.6.1.5.5.7.11.1");

    private final String oid;

    QcStatements(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }

    /** @return the known statement with this statementId, or null */
    public static QcStatements byOid(String oid) {
        for (QcStatements s : values()) {
            if (s.oid.equals(oid)) {
                return s;
            }
        }
        return null;
    }
}
