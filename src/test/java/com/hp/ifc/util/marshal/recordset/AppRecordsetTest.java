/*
 * Builds an in-memory AppRecordset with double, string and integer fields and reads it through
 * field objects that follow the cursor. It checks sorting on one or more columns and the state of
 * an empty recordset and of a newly added row. codes opens the recordset before adding rows and
 * leaves the cursor on the first row.
 */
package com.hp.ifc.util.marshal.recordset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.hp.ifc.types.AppOID;

public class AppRecordsetTest {

    /** Rows as the server returns them: OID (double), name, ordering. */
    private static AppRecordset codes() {
        // Fields are defined and the recordset opened before addNew; the rows are then filled
        // column by column.
        AppFieldFactory f = AppFieldFactory.getInstance();
        AppRecordset rs = new AppRecordset();
        rs.setFields(new AppField[] { f.createField(AppField.DOUBLE, "id", 16),
            f.createField(AppField.STRING, "name", 255), f.createField(AppField.INTEGER, "order", 8) });
        rs.open();
        // OIDs are stored in the DOUBLE id field, and the first row's OID is far larger than the
        // other two.
        Object[][] rows = { { new AppOID(281478465716323L), "medium", 2 }, { new AppOID(12L), "high", 3 },
            { new AppOID(11L), "low", 1 } };
        for (Object[] row : rows) {
            rs.addNew();
            for (int c = 0; c < row.length; c++)
                rs.getField(c).setValue(row[c]);
        }
        rs.moveFirst();
        return rs;
    }

    /** As AppGridView.moveToSDrs: fields taken once follow the cursor. */
    @Test
    public void readsByColumnAndOid() {
        AppRecordset rs = codes();
        AppField[] fields = rs.getFields();
        AppField fOID = rs.getField(0);
        String found = null;
        // fOID is taken once before the loop; each moveNext changes what it reads, so no lookup is
        // needed per row.
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
            if (fOID.getLong() == 281478465716323L)
                found = fields[1].getString();
        assertEquals("medium", found);
        assertEquals(3, rs.getRecordCount());
        rs.moveFirst();
        // Reading by index gives a Double holding the OID's number.
        assertEquals(Double.valueOf(281478465716323d), rs.getValue(0));
        assertEquals(2, fields[2].getInt());
    }

    @Test
    public void sortsByColumn() {
        AppRecordset rs = codes();
        AppField name = rs.getField(1);
        // Sorting leaves the cursor on the first row, which is why the loop below starts without
        // moveFirst.
        rs.setSort(2);
        StringBuilder order = new StringBuilder();
        for (; !rs.getEOF(); rs.moveNext())
            order.append(name.getString()).append(' ');
        // Ordered by the order column: low (1), medium (2), high (3).
        assertEquals("low medium high ", order.toString());
        rs.setSort(new int[] { 1 });
        // Sorting by name puts high first, whose id is 12.
        assertEquals(12L, rs.getLong(0));
    }

    @Test
    public void newRowsAndEmptySets() {
        AppFieldFactory f = AppFieldFactory.getInstance();
        AppRecordset rs = new AppRecordset();
        AppField value = f.createField(AppField.DOUBLE, "v", 16);
        // Only the nullable field starts out null on a new row; the boolean field starts FALSE.
        value.setNullable(true);
        AppField flag = f.createField(AppField.BOOLEAN, "b", 0);
        rs.setFields(new AppField[] { value, flag });
        rs.open();
        assertTrue(rs.getBOF());
        // An open recordset with no rows is at both BOF and EOF.
        assertTrue(rs.getEOF());
        rs.addNew();
        assertTrue(value.isNull());
        assertNull(value.getValue());
        assertSame(Boolean.FALSE, flag.getValue());
        value.setDouble(2.5);
        flag.setBoolean(true);
        // After addNew the cursor sits on the new row, so BOF is false.
        assertFalse(rs.getBOF());
        assertEquals(2.5, value.getDouble(), 0);
        assertTrue(flag.getBoolean());
    }
}
