package com.hp.ifc.util.marshal.recordset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rows of typed fields with a cursor. The fields are bound to the recordset: they read and write
 * the current row, so a field taken once follows moveFirst/moveNext.
 */
public class AppRecordset implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * There are no rows until open, so open must precede addNew and every row access.
     */
    private AppField[] fields = new AppField[0];
    private ArrayList<Object[]> rows;
    /**
     * -1 stands before the first row.
     */
    private int position = -1;

    public void setFields(AppField[] fields) {
        // The array is kept, not copied. Field i is bound to column i of every row.
        this.fields = fields;
        for (int i = 0; i < fields.length; i++)
            fields[i].bind(this, i);
    }

    public AppField[] getFields() {
        return fields;
    }

    public AppField getField(int index) {
        return fields[index];
    }

    /** Opens the recordset, empty, for addNew. */
    public void open() {
        rows = new ArrayList<Object[]>();
        position = -1;
    }

    /** Adds a row and makes it the current one: nullable fields null, others their type's default. */
    public void addNew() {
        Object[] row = new Object[fields.length];
        for (int i = 0; i < fields.length; i++)
            row[i] = fields[i].getNullable() ? null : fields[i].defaultValue();
        rows.add(row);
        position = rows.size() - 1;
    }

    /** Removes the current row; the cursor then stands on the row after it. */
    public void delete() {
        // ArrayList.remove shifts the later rows down, so position now addresses the next one.
        // After deleting the last row position equals the size and getEOF is true.
        rows.remove(position);
    }

    public int getRecordCount() {
        return rows.size();
    }

    public void moveFirst() {
        // On an empty recordset this leaves position 0, and getEOF is true.
        position = 0;
    }

    public void moveNext() {
        // Not bounded: a current-row access past the end throws IndexOutOfBoundsException.
        position++;
    }

    /** True before the first row or when there is none. */
    public boolean getBOF() {
        return rows.isEmpty() || position < 0;
    }

    /** True past the last row or when there is none. */
    public boolean getEOF() {
        return rows.isEmpty() || position >= rows.size();
    }

    public Object getValue(int column) {
        return fields[column].getValue();
    }

    public long getLong(int column) {
        return fields[column].getLong();
    }

    public void setSort(int column) {
        setSort(new int[] { column });
    }

    /** Sorts the rows ascending by the columns (nulls first, texts ignoring case) and moves to the first. */
    public void setSort(final int[] columns) {
        // Collections.sort is stable, so rows equal in every sort column keep their relative
        // order.
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                for (int c : columns) {
                    int r = compareValues(a[c], b[c]);
                    if (r != 0)
                        return r;
                }
                return 0;
            }
        });
        position = 0;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof String && b instanceof String)
            return ((String) a).compareToIgnoreCase((String) b);
        // Other values must be mutually Comparable: a column mixing Integer and Long throws
        // ClassCastException.
        return ((Comparable) a).compareTo(b);
    }

    Object[] currentRow() {
        // Any position outside 0..size-1 throws IndexOutOfBoundsException.
        return rows.get(position);
    }
}
