/*
 * Reads the items of the code entity that an attribute refers to into Code values holding OID,
 * display text and order, with one query per call. Each getter differs only in the where it passes
 * to load: none, show text equal to the given text, or primary key equal to the given OID. The
 * query selects the key, the show attribute and, when the code type has one, the ordering
 * attribute. The static tests use the object model to decide whether an attribute, a path or a
 * view field ends at the text of an ordered code.
 */
package com.hp.ifc.wf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/** The items of code entities (classifications, states and the like) that attributes refer to. */
public class AppCodes {

    /** One code: its item OID, text and place in the order. */
    public static class Code implements Serializable {

        private static final long serialVersionUID = 1L;

        private final AppOID id;

        private final String text;

        /**
         * The item's ordering value, or Integer.MAX_VALUE - 1 when the type has no ordering
         * attribute or the item's value is null.
         */
        private final int ordering;

        Code(AppOID id, String text, int ordering) {
            this.id = id;
            this.text = text;
            this.ordering = ordering;
        }

        public AppOID getID() {
            return id;
        }

        public String getText() {
            return text;
        }

        public int getOrdering() {
            return ordering;
        }

        /**
         * Codes are equal by item OID alone, ignoring text and order; hashCode uses the same key.
         */
        public boolean equals(Object o) {
            return o instanceof Code && ((Code) o).id.equals(id);
        }

        public int hashCode() {
            return id.hashCode();
        }

        public String toString() {
            return text;
        }
    }

    /** Every code the attribute may refer to. */
    public static Code[] getCodes(AppSession session, AppAttributeInfo attribute) {
        return load(session, attribute, null);
    }

    /** The codes whose text is the given one. */
    public static Code[] getCode(AppSession session, AppAttributeInfo attribute, String text) {
        AppEntityInfo code = attribute.getEntityToInfo();
        // Matches on the show attribute, so several codes with the same text can be returned.
        AppWhere where = new AppWhere();
        where.putValue(1, new AppCriterium(code.getDefaultShowAttributeID().longValue(), text));
        return load(session, attribute, where);
    }

    public static Code getCode(AppSession session, AppAttributeInfo attribute, AppOID id) {
        AppEntityInfo code = attribute.getEntityToInfo();
        AppWhere where = new AppWhere();
        where.putValue(1, new AppCriterium(code.getPrimaryKeyID().longValue(), id));
        Code[] codes = load(session, attribute, where);
        // Matches the primary key; returns the first code found, or null when there is none.
        return codes.length == 0 ? null : codes[0];
    }

    private static Code[] load(AppSession session, AppAttributeInfo attribute, AppWhere where) {
        AppEntityInfo code = attribute.getEntityToInfo();
        AppAttributeSelection sel = new AppAttributeSelection();
        sel.putValue(code.getPrimaryKeyID());
        // load reads column 0 as the key, 1 as the text and 2 as the ordering, in the order the
        // paths are put into the selection.
        sel.putValue(code.getDefaultShowAttributeID());
        boolean ordered = code.getOrderingAttributeID() != null;
        if (ordered)
            sel.putValue(code.getOrderingAttributeID());
        AppRecordset rs = session.getEntityHome(code.getID()).load(sel, where == null ? new AppWhere() : where);
        List<Code> codes = new ArrayList<Code>();
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            // With an ordering attribute, a row whose order is 3 gives 3; a null order, or no
            // ordering attribute, gives Integer.MAX_VALUE - 1. The key is read as a double and
            // cast to a long OID.
            int ordering = ordered && !rs.getField(2).isNull() ? (int) rs.getField(2).getLong() : Integer.MAX_VALUE - 1;
            codes.add(new Code(new AppOID((long) rs.getField(0).getDouble()), rs.getField(1).getString(), ordering));
        }
        return codes.toArray(new Code[codes.size()]);
    }

    /** A reference to a code entity that has an ordering attribute. */
    public static boolean isOrderedCode(AppAttributeInfo attribute) {
        AppEntityInfo to = attribute == null ? null : attribute.getEntityToInfo();
        // True only for a reference whose target type is a code type with an ordering attribute; a
        // null attribute or a missing target gives false.
        return to != null && attribute.getSystemType() == AppEntity.REFERENCE && to.isCode()
                && to.getOrderingAttributeID() != null;
    }

    /** A path that ends with the text of a code entity. */
    public static boolean isCodeText(AppOID[] attributes) {
        // A path needs at least a reference and one attribute after it; for example [state, text]
        // holds when state's target is a code type whose show attribute is text.
        if (attributes == null || attributes.length < 2)
            return false;
        AppAttributeInfo ref = AppObjectModel.getAttributeInfo(attributes[attributes.length - 2]);
        AppEntityInfo to = ref == null ? null : ref.getEntityToInfo();
        return to != null && to.isCode() && attributes[attributes.length - 1].equals(to.getDefaultShowAttributeID());
    }

    /** A view field that shows the text of an ordered code. */
    public static boolean isOrderedCodeText(AppFieldInfo field) {
        AppOID[] attributes = field.getAttribute();
        // The second-to-last attribute of the field's path is the reference to the code, and it
        // decides whether the code is ordered.
        return isCodeText(attributes)
                && isOrderedCode(AppObjectModel.getAttributeInfo(attributes[attributes.length - 2]));
    }
}
