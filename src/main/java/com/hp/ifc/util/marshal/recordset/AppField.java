/*
 * Holds one typed column of an AppRecordset. bind ties the field to a recordset and a column
 * index, and from then on every getter and setter reads or writes that column of the recordset's
 * current row. Each typed setter passes through setValue and convert, which brings the incoming
 * object to the field's type, while the getters turn the stored object back into the type asked
 * for. defaultValue supplies the starting value of a non-nullable column when addNew creates a
 * row.
 */
package com.hp.ifc.util.marshal.recordset;

import java.io.Serializable;
import java.util.Date;

import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;

/**
 * A typed column of a recordset, reading and writing the recordset's current row. Values are
 * kept as Boolean, Integer, Long, Double, Float, Date or String by type; the getters convert.
 * setValue takes the project's values: AppOID as its number, Boolean as 1/0 in numbers, a date
 * as Date, AppCalendar or day serial.
 */
public class AppField implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int BOOLEAN = 1;
    public static final int INTEGER = 2;
    public static final int LONG = 3;
    public static final int DOUBLE = 4;
    public static final int FLOAT = 5;
    public static final int DATE = 6;
    public static final int STRING = 7;
    public static final int MEMO = 8;
    public static final int WSTRING = 10;

    private final int type;
    private final String name;
    private final int length;
    private int precision;
    private boolean nullable;
    /**
     * Set only by bind, along with index. Every getter and setter dereferences it, so bind must
     * run before any of them.
     */
    private AppRecordset recordset;
    private int index;

    AppField(int type, String name, int length) {
        this.type = type;
        this.name = name;
        this.length = length;
    }

    void bind(AppRecordset recordset, int index) {
        this.recordset = recordset;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    boolean getNullable() {
        return nullable;
    }

    private boolean isText() {
        return type == STRING || type == MEMO || type == WSTRING;
    }

    /**
     * DATE and unknown types fall to the default branch and give null, so a new row holds null
     * there even when the field is not nullable.
     */
    Object defaultValue() {
        switch (type) {
        case BOOLEAN:
            return Boolean.FALSE;
        case INTEGER:
            return Integer.valueOf(0);
        case LONG:
            return Long.valueOf(0L);
        case DOUBLE:
            return Double.valueOf(0d);
        case FLOAT:
            return Float.valueOf(0f);
        case STRING:
        case MEMO:
        case WSTRING:
            return "";
        default:
            return null;
        }
    }

    /** The value of the current row, as kept for the type. */
    public Object getValue() {
        return recordset.currentRow()[index];
    }

    public boolean isNull() {
        return getValue() == null;
    }

    public boolean getBoolean() {
        Object v = getValue();
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        // Numbers count as true when nonzero. For example, 0.5 gives true. A null value gives
        // false.
        return v != null && ((Number) v).doubleValue() != 0d;
    }

    public int getInt() {
        // Narrows by cast, so a long outside the int range keeps only its low 32 bits.
        return (int) getLong();
    }

    public long getLong() {
        Object v = getValue();
        // Null reads as 0, and a fractional number is truncated: a stored Double 2.9 gives 2.
        return v == null ? 0L : ((Number) v).longValue();
    }

    public float getFloat() {
        return (float) getDouble();
    }

    public double getDouble() {
        Object v = getValue();
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? 1d : 0d;
        return v == null ? 0d : ((Number) v).doubleValue();
    }

    public Date getDate() {
        return (Date) getValue();
    }

    public String getString() {
        Object v = getValue();
        // Unlike the numeric getters, which read null as zero, a null value stays null here.
        return v == null ? null : v.toString();
    }

    public String getMemo() {
        return getString();
    }

    public void setNull() {
        recordset.currentRow()[index] = null;
    }

    public void setBoolean(boolean value) {
        setValue(Boolean.valueOf(value));
    }

    public void setLong(long value) {
        setValue(Long.valueOf(value));
    }

    public void setDouble(double value) {
        setValue(Double.valueOf(value));
    }

    public void setString(String value) {
        setValue(value);
    }

    public void setDate(Date value) {
        setValue(value);
    }

    /** Sets the current row's value, converted to the field's type (null stays null). */
    public void setValue(Object value) {
        recordset.currentRow()[index] = convert(value);
    }

    private Object convert(Object v) {
        if (v == null)
            return null;
        // The OID is reduced to its number first, so it follows the numeric branches below.
        if (v instanceof AppOID)
            v = Long.valueOf(((AppOID) v).longValue());
        // Only numeric targets turn a Boolean into 1 or 0. A BOOLEAN field keeps it, and text
        // fields store its text. Example: true into a DOUBLE field becomes Integer 1 and is then
        // stored as 1.0.
        if (v instanceof Boolean && type != BOOLEAN && type != DATE && !isText())
            v = Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
        switch (type) {
        case BOOLEAN:
            // A number converts to true when it is nonzero.
            return v instanceof Boolean ? v : Boolean.valueOf(((Number) v).doubleValue() != 0d);
        case INTEGER:
            return Integer.valueOf(((Number) v).intValue());
        case LONG:
            return Long.valueOf(((Number) v).longValue());
        case DOUBLE:
            return Double.valueOf(((Number) v).doubleValue());
        case FLOAT:
            return Float.valueOf(((Number) v).floatValue());
        case DATE:
            if (v instanceof AppCalendar)
                return ((AppCalendar) v).getTime();
            // A number is taken as a day serial and converted by AppUtilities.doubleToDate. Any
            // other object, such as a Date, is stored as it is.
            return v instanceof Number ? AppUtilities.doubleToDate(((Number) v).doubleValue()) : v;
        default:
            // Text types, and any type without its own branch, store the value's toString.
            return v.toString();
        }
    }
}
