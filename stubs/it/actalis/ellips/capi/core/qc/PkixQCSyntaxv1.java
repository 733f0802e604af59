/*
 * Stand-in for Actalis CAPI (vendor library, not served by any registry): SKELETON, to be filled.
 */
package it.actalis.ellips.capi.core.qc;

import java.util.List;

public class PkixQCSyntaxv1 extends QcKnown {

    public String getSemanticsIdentifier() {
        throw new UnsupportedOperationException("TODO");
    }

    public List<String> getNameRegistrationAuthorities() {
        throw new UnsupportedOperationException("TODO");
    }
}
