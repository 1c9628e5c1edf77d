package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/**
 * Object identifier of a repository or data item: its identity is its long value. As a data
 * type (that of the items' key attribute) it reads and shows ids like a reference.
 */
public final class AppOID implements Serializable, Comparable<AppOID>, IAppDataType {

    private static final long serialVersionUID = 1L;

    private final long value;

    public AppOID(long value) {
        this.value = value;
    }

    /** From the id's digits, also as a recordset's number column gives them ("9.00000202E8"). */
    public AppOID(String value) {
        // BigDecimal reads exponent notation, so "9.00000202E8" gives 900000202. longValueExact
        // throws ArithmeticException for a fraction or a value beyond the long range.
        this(new java.math.BigDecimal(value.trim()).longValueExact());
    }

    public long longValue() {
        return value;
    }

    public Long toLong() {
        return value;
    }

    /** Equal to an AppOID, or a Long, of the same value. */
    public boolean equals(Object obj) {
        if (obj instanceof AppOID) {
            return ((AppOID) obj).value == value;
        }
        // A Long matches from this side only, since Long.equals(AppOID) is false.
        return obj instanceof Long && ((Long) obj).longValue() == value;
    }

    /** Null-safe comparison of two OIDs. */
    public static boolean equals(AppOID a, AppOID b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Same hash as a Long of the value, in keeping with the Long case of equals.
        return Long.hashCode(value);
    }

    public int compareTo(AppOID other) {
        // A null other throws NullPointerException.
        return Long.compare(value, other.value);
    }

    /** Converts a stored id (a number or its text) into an AppOID; AppDataTypes.get(AppOID.class) does this. */
    public Object toObject(AppSession session, AppAttributeInfo attributeInfo, Object value) {
        return toObject(session, value);
    }

    /**
     * Delegates to AppEntityRef, so null, AppOID, Number and id text are read alike.
     */
    public Object toObject(AppSession session, Object value) {
        return AppDataTypes.get(AppEntityRef.class).toObject(session, value);
    }

    public int getPrimitiveType() {
        // Reference kind (4), the same as AppEntityRef.
        return 4;
    }

    public int getSystemType() {
        return 372965381;
    }

    public int getMaxLength() {
        return -1;
    }

    public int getDisplayFormat(AppSession session) {
        return AppDataTypes.get(AppEntityRef.class).getDisplayFormat(session);
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        return AppDataTypes.get(AppEntityRef.class).getDisplayFormat(index);
    }

    public AppDisplayFormat[] getDisplayFormats() {
        return AppDataTypes.get(AppEntityRef.class).getDisplayFormats();
    }

    public String format(AppSession session, Object value, int displayFormat) {
        // A Number prints as its long value: the Double 9.00000202E8 prints as 900000202.
        return value == null ? "" : value instanceof Number ? Long.toString(((Number) value).longValue()) : value.toString();
    }

    public String toString() {
        return Long.toString(value);
    }
}
