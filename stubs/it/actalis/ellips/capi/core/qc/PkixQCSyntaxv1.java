/*
 * Stand-in for Actalis CAPI's PkixQCSyntaxv1 (vendor library): id-qcs-pkixQCSyntax-v1 (RFC 3739), its
 * SemanticsInformation.
 */
package it.actalis.ellips.capi.core.qc;

import java.util.List;

public class PkixQCSyntaxv1 extends QcKnown {

    private final String semanticsIdentifier;
    private final List<String> nameRegistrationAuthorities;

    public PkixQCSyntaxv1(String semanticsIdentifier, List<String> nameRegistrationAuthorities) {
        super(QcStatements.PkixQCSyntaxv1);
        this.semanticsIdentifier = semanticsIdentifier;
        this.nameRegistrationAuthorities = nameRegistrationAuthorities;
    }

    /** @return the semantics identifier OID, or null */
    public String getSemanticsIdentifier() {
        return semanticsIdentifier;
    }

    /** @return the name registration authorities, or null */
    public List<String> getNameRegistrationAuthorities() {
        return nameRegistrationAuthorities;
    }
}
