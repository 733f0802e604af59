/*
 * Stand-in for Actalis CAPI's Certificate (vendor library): a DER X.509 certificate read with Bouncy Castle,
 * with its subject, ETSI/RFC 3739 qualified statements and subject directory attributes.
 */
package it.actalis.ellips.capi.core;

import it.actalis.ellips.capi.core.qc.PdsLocation;
import it.actalis.ellips.capi.core.qc.PkixQCSyntaxv1;
import it.actalis.ellips.capi.core.qc.QcKnown;
import it.actalis.ellips.capi.core.qc.QcStatement;
import it.actalis.ellips.capi.core.qc.QcStatements;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.asn1.x509.qualified.SemanticsInformation;
import org.bouncycastle.cert.X509CertificateHolder;

public class Certificate {

    /** unreadable certificate or extension, missing extension */
    public static final int ERR_BAD_ENCODING = 0x1001;
    public static final int ERR_NO_EXTENSION = 0x1002;

    private static final Map<String, ASN1ObjectIdentifier> NAMES = Map.of("GIVENNAME", BCStyle.GIVENNAME,
            "SURNAME", BCStyle.SURNAME, "ORGANIZATION", BCStyle.O, "SERIALNUMBER", BCStyle.SERIALNUMBER,
            "DNQUALIFIER", BCStyle.DN_QUALIFIER, "COMMONNAME", BCStyle.CN);
    private static final Map<ASN1ObjectIdentifier, String> DIR_ATTRS = Map.of(BCStyle.DATE_OF_BIRTH, "dateOfBirth",
            BCStyle.PLACE_OF_BIRTH, "placeOfBirth", BCStyle.GENDER, "gender",
            BCStyle.COUNTRY_OF_CITIZENSHIP, "countryOfCitizenship");
    private static final Map<String, String> TYPES = Map.of("0.4.0.1862.1.6.1", "esign", "0.4.0.1862.1.6.2", "eseal",
            "0.4.0.1862.1.6.3", "web");

    private final byte[] der;
    private final X509CertificateHolder holder;

    public Certificate(byte[] der) throws CapiException {
        try {
            holder = new X509CertificateHolder(der);
        } catch (IOException | RuntimeException ex) {
            throw new CapiException(ERR_BAD_ENCODING, "Invalid X.509 certificate: " + ex.getMessage(), ex);
        }
        this.der = der.clone();
    }

    public byte[] getEncoded() {
        return der.clone();
    }

    /** Subject as "LABEL=value,..." with Bouncy Castle's BCStyle labels (CN, GIVENNAME, SURNAME, SERIALNUMBER, DN
     * (dnQualifier), O, OU, L, ST, C, DESCRIPTION (2.5.4.13), ...; dotted OID if unnamed); multi-valued RDNs joined by "+". */
    public String getSubjectDN() throws CapiException {
        return X500Name.getInstance(BCStyle.INSTANCE, holder.getSubject()).toString();
    }

    /** Values of a subject attribute by name (GIVENNAME, COMMONNAME, CN, ...) or dotted OID; empty when absent. */
    public String[] getSubjectDNAttribute(String nameOrOid) throws CapiException {
        ASN1ObjectIdentifier oid = NAMES.get(nameOrOid.toUpperCase());
        try {
            if (oid == null) {
                oid = BCStyle.INSTANCE.attrNameToOID(nameOrOid);
            }
        } catch (IllegalArgumentException ex) {
            throw new CapiException(ERR_BAD_ENCODING, "Unknown DN attribute " + nameOrOid, ex);
        }
        List<String> values = new ArrayList<>();
        for (RDN rdn : holder.getSubject().getRDNs(oid)) {
            for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
                if (atv.getType().equals(oid)) {
                    values.add(text(atv.getValue()));
                }
            }
        }
        return values.toArray(new String[0]);
    }

    /** @return the qcStatements, or null when the certificate has none */
    public List<QcStatement> getQCStatements() throws CapiException {
        List<QCStatement> statements = statements();
        if (statements == null) {
            return null;
        }
        List<QcStatement> list = new ArrayList<>();
        try {
            for (QCStatement st : statements) {
                QcStatements type = QcStatements.byOid(st.getStatementId().getId());
                if (type == QcStatements.PkixQCSyntaxv1) {
                    SemanticsInformation si = SemanticsInformation.getInstance(st.getStatementInfo());
                    List<String> authorities = null;
                    if (si.getNameRegistrationAuthorities() != null) {
                        authorities = new ArrayList<>();
                        for (GeneralName gn : si.getNameRegistrationAuthorities()) {
                            authorities.add(text(gn.getName()));
                        }
                    }
                    list.add(new PkixQCSyntaxv1(si.getSemanticsIdentifier() == null ? null
                            : si.getSemanticsIdentifier().getId(), authorities));
                } else {
                    list.add(type != null ? new QcKnown(type) : new QcStatement());
                }
            }
        } catch (RuntimeException ex) {
            throw new CapiException(ERR_BAD_ENCODING, "Invalid qcStatement: " + ex.getMessage(), ex);
        }
        return list;
    }

    /** @return dateOfBirth ("dd-MM-yyyy"), placeOfBirth, gender, countryOfCitizenship (others by OID), or null */
    public Hashtable<String, String> getSubjectDirectoryAttributes() throws CapiException {
        Extension ext = holder.getExtension(Extension.subjectDirectoryAttributes);
        if (ext == null) {
            return null;
        }
        Hashtable<String, String> attrs = new Hashtable<>();
        try {
            for (Object o : SubjectDirectoryAttributes.getInstance(ext.getParsedValue()).getAttributes()) {
                Attribute attr = (Attribute) o;
                List<String> values = new ArrayList<>();
                for (ASN1Encodable v : attr.getAttributeValues()) {
                    String t = v instanceof ASN1GeneralizedTime ? ((ASN1GeneralizedTime) v).getTimeString() : null;
                    values.add(t != null ? t.substring(6, 8) + "-" + t.substring(4, 6) + "-" + t.substring(0, 4) : text(v));
                }
                attrs.put(DIR_ATTRS.getOrDefault(attr.getAttrType(), attr.getAttrType().getId()), String.join(", ", values));
            }
        } catch (RuntimeException ex) {
            throw new CapiException(ERR_BAD_ENCODING, "Invalid subjectDirectoryAttributes: " + ex.getMessage(), ex);
        }
        return attrs;
    }

    public boolean isCompliant() {
        return statement(QcStatements.QcCompliance) != null;
    }

    public boolean isSSCD() {
        return statement(QcStatements.QcSSCD) != null;
    }

    /** @return QcRetentionPeriod in years, or null */
    public String getQcStatementRetention() {
        QCStatement st = statement(QcStatements.QcRetentionPeriod);
        return st == null ? null : ASN1Integer.getInstance(st.getStatementInfo()).getValue().toString();
    }

    /** @return QcLimitValue as "amount currency" (e.g. "15000 EUR"), or null */
    public String getQcStatementLimitValue() {
        QCStatement st = statement(QcStatements.QcLimitValue);
        if (st == null) {
            return null;
        }
        MonetaryValue mv = MonetaryValue.getInstance(st.getStatementInfo());
        Iso4217CurrencyCode cur = mv.getCurrency();
        return new BigDecimal(mv.getAmount()).scaleByPowerOfTen(mv.getExponent().intValue()).toPlainString() + " "
                + (cur.isAlphabetic() ? cur.getAlphabetic() : String.valueOf(cur.getNumeric()));
    }

    /** @return QcPDS locations, or null */
    public List<PdsLocation> getQcPdsLocation() {
        QCStatement st = statement(QcStatements.QcPDS);
        if (st == null) {
            return null;
        }
        List<PdsLocation> list = new ArrayList<>();
        for (ASN1Encodable e : ASN1Sequence.getInstance(st.getStatementInfo())) {
            ASN1Sequence pds = ASN1Sequence.getInstance(e);
            list.add(new PdsLocation(text(pds.getObjectAt(0)), text(pds.getObjectAt(1))));
        }
        return list;
    }

    /** @return QcType as "esign", "eseal", "web" (other types by OID), or null */
    public List<String> getQcStatementType() {
        QCStatement st = statement(QcStatements.QcType);
        if (st == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (ASN1Encodable e : ASN1Sequence.getInstance(st.getStatementInfo())) {
            String oid = ASN1ObjectIdentifier.getInstance(e).getId();
            list.add(TYPES.getOrDefault(oid, oid));
        }
        return list;
    }

    public byte[] getSubjectKeyIdentifier() throws CapiException {
        Extension ext = holder.getExtension(Extension.subjectKeyIdentifier);
        if (ext == null) {
            throw new CapiException(ERR_NO_EXTENSION, "No subjectKeyIdentifier extension");
        }
        return SubjectKeyIdentifier.getInstance(ext.getParsedValue()).getKeyIdentifier();
    }

    /** @return the authorityInfoAccess entries as "caIssuers: url" / "ocsp: url", or null when absent */
    public String[] getAuthorityInfoAccess() throws CapiException {
        AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(holder.getExtensions());
        if (aia == null) {
            return null;
        }
        AccessDescription[] ads = aia.getAccessDescriptions();
        String[] list = new String[ads.length];
        for (int i = 0; i < ads.length; i++) {
            ASN1ObjectIdentifier m = ads[i].getAccessMethod();
            list[i] = (m.equals(AccessDescription.id_ad_caIssuers) ? "caIssuers" : m.equals(AccessDescription.id_ad_ocsp)
                    ? "ocsp" : m.getId()) + ": " + text(ads[i].getAccessLocation().getName());
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Certificate && Arrays.equals(der, ((Certificate) o).der);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(der);
    }

    /** qcStatements of Bouncy Castle, or null when absent */
    private List<QCStatement> statements() throws CapiException {
        Extension ext = holder.getExtension(Extension.qCStatements);
        if (ext == null) {
            return null;
        }
        List<QCStatement> list = new ArrayList<>();
        try {
            for (ASN1Encodable e : ASN1Sequence.getInstance(ext.getParsedValue())) {
                list.add(QCStatement.getInstance(e));
            }
        } catch (RuntimeException ex) {
            throw new CapiException(ERR_BAD_ENCODING, "Invalid qcStatements: " + ex.getMessage(), ex);
        }
        return list;
    }

    /** the statement of the given type, or null (also when the qcStatements can't be read) */
    private QCStatement statement(QcStatements type) {
        try {
            List<QCStatement> list = statements();
            if (list != null) {
                for (QCStatement st : list) {
                    if (st.getStatementId().getId().equals(type.getOid())) {
                        return st;
                    }
                }
            }
        } catch (CapiException ex) {
            // unreadable qcStatements: as if absent
        }
        return null;
    }

    private static String text(ASN1Encodable value) {
        return value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString();
    }
}
