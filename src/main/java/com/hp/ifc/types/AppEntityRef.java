/*
 * Turns input into AppOID references and shows them as text. toObject passes an AppOID or null
 * through, wraps a Number's long value and parses trimmed text, while format prints the value's
 * own text.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/** A reference to one item; values are the item's AppOID. */
public class AppEntityRef implements IAppDataType, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 4 is the reference kind in IAppDataType's list of primitive types.
     */
    public int getPrimitiveType() {
        return 4;
    }

    public int getSystemType() {
        return 372965377;
    }

    /**
     * -1 because a reference is not text.
     */
    public int getMaxLength() {
        return -1;
    }

    /**
     * There is only one display format, plain text, so the session is not consulted.
     */
    public int getDisplayFormat(AppSession session) {
        return AppText.TEXT;
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        // Any index other than TEXT yields null.
        return index == AppText.TEXT ? new AppDisplayFormat(index, "Text") : null;
    }

    public AppDisplayFormat[] getDisplayFormats() {
        return new AppDisplayFormat[] {getDisplayFormat(AppText.TEXT)};
    }

    public Object toObject(AppSession session, Object value) {
        if (value instanceof AppOID || value == null) {
            return value;
        }
        // The fraction is dropped here: 12.7 becomes AppOID 12 through longValue.
        if (value instanceof Number) {
            return new AppOID(((Number) value).longValue());
        }
        String s = value.toString().trim();
        // Blank text after trimming means no reference.
        if (s.isEmpty()) {
            return null;
        }
        // AppOID(String) reads the text as a decimal, so "9.00000202E8" gives 900000202, while
        // text that is not a number is reported as an invalid OID.
        try {
            return new AppOID(s);
        } catch (NumberFormatException e) {
            throw AppMsg.create(AppAbstractNumber.MSG_INVALID, "OID");
        }
    }

    public String format(AppSession session, Object value, int displayFormat) {
        return value == null ? "" : value.toString();
    }
}
