/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.core.qc;

public enum QcStatements {
    PkixQCSyntaxv1
}
