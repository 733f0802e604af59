/*
 * Stand-in for Actalis CAPI's QcStatement (vendor library): one statement of a certificate's qcStatements.
 */
package it.actalis.ellips.capi.core.qc;

public class QcStatement {
}
