/*
 * Checks AppWhere and AppCriterium through the patterns their callers use. Several criteria are
 * added with the same key and all kept in order. A merge brackets an existing where into a
 * sub-where before adding outside criteria. A two-value criterium becomes BETWEEN, survives clone
 * and Java serialization, and long OID lists are cut into chunks of 1000.
 */
package com.hp.ifc.util.marshal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import com.hp.ifc.types.AppOID;

public class AppWhereTest {

    /**
     * Single-step attribute path.
     */
    private static final AppOID[] NAME = { new AppOID(100L) };
    /**
     * Two-step attribute path; the CLI test expects it back unchanged on every criterium.
     */
    private static final AppOID[] OWNER_NAME = { new AppOID(200L), new AppOID(201L) };

    /** As AppCmdLineCriteria.getWhere: one criterium per "name op value", all put under key 1. */
    @Test
    public void cliCriteriaAreAllKeptInOrder() {
        String[][] cli = { { "=", "abc*" }, { ">=", "5" }, { "!=", "x" }, { "#", "part" } };
        AppWhere where = new AppWhere();
        for (String[] c : cli) {
            AppCriterium crit = new AppCriterium(OWNER_NAME, c[1]);
            crit.setCriteriumOperator(AppCriteriumOperatorEnum.toCriteriumOperatorEnum(c[0]));
            where.putValue(1, crit);
        }
        // Adding four criteria with the same key keeps all four instead of replacing earlier ones.
        assertEquals(4, where.getSize());
        // Expected codes for "=", ">=", "!=" and "#", in the order of cli.
        int[] ops = { 0, 4, 1, AppCriteriumOperatorEnum.CONTAINS };
        for (int i = 0; i < ops.length; i++) {
            assertArrayEquals(OWNER_NAME, where.getValue(i).getAttribute());
            assertEquals(ops[i], where.getValue(i).getCriteriumOperator());
            assertEquals(cli[i][1], where.getValue(i).getValue());
        }
        // The last criterium is joined to the earlier ones with AND.
        assertEquals(AppWhere.AND, where.getLogicalOperator(3));
    }

    /** As AppAdvancedFind: the filter pane's where narrowed by an outside where. */
    @Test
    public void mergeNarrowsAndBracketsOrs() {
        AppWhere pane = new AppWhere();
        pane.putValue(AppWhere.AND, new AppCriterium(NAME, "a*"));
        pane.putValue(AppWhere.OR, new AppCriterium(NAME, "b*"));
        AppWhere outside = new AppWhere(21L, new AppOID[] { new AppOID(7L), new AppOID(8L) });
        // Taken before the merge so the test can show that merge changes the where in place.
        int hash = pane.hashCode();

        pane.merge(outside);

        assertNotEquals(hash, pane.hashCode());
        // The two pane criteria collapse into one bracketed entry, and the outside criterium is
        // added after it.
        assertEquals(2, pane.getSize());
        AppWhere group = pane.getValue(0).getSubWhere();
        // A bracket entry has a sub-where and no attribute of its own.
        assertNull(pane.getValue(0).getAttribute());
        // The OR between a* and b* is kept inside the bracket, so the outside condition narrows
        // both.
        assertEquals(AppWhere.OR, group.getLogicalOperator(1));
        assertEquals("b*", group.getValue(1).getValue());
        assertEquals(AppWhere.AND, pane.getLogicalOperator(1));
        // The outside criterium keeps only attribute 21 as its path; the two OIDs go in its value.
        assertArrayEquals(new AppOID[] { new AppOID(21L) }, pane.getValue(1).getAttribute());
    }

    @Test
    public void rangeCloneAndTransfer() throws Exception {
        AppWhere where = new AppWhere();
        AppCriterium range = new AppCriterium(NAME, Integer.valueOf(-1), Integer.valueOf(9));
        range.setNegator(true);
        where.putValue(1, range);
        // Giving a from-value and a to-value makes the operator BETWEEN.
        assertEquals(AppCriteriumOperatorEnum.BETWEEN, range.getCriteriumOperator());

        AppWhere copy = where.clone();
        assertEquals(where, copy);
        copy.getValue(0).setNegator(false);
        // The clone copies the criteria, so changing the copy leaves the original negated.
        assertTrue(where.getValue(0).isNegator());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(where);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(where, back);
        // Java serialization keeps the to-value as well as equality.
        assertEquals(Integer.valueOf(9), ((AppWhere) back).getValue(0).getToValue());
    }

    @Test
    public void chunksSplitLongOidLists() {
        AppOID[] oids = new AppOID[2500];
        for (int i = 0; i < oids.length; i++)
            oids[i] = new AppOID(i);
        // Chunks hold 1000 OIDs: chunk 0 covers indexes 0 to 999.
        assertEquals(1000, AppCriterium.getChunk(oids, 0).length);
        assertEquals(oids[2000], AppCriterium.getChunk(oids, 2)[0]);
        // Chunk 2 starts at index 2000 and holds the remaining 500 of the 2500.
        assertEquals(500, AppCriterium.getChunk(oids, 2).length);
        // A chunk index past the end gives null, which lets a caller loop until null.
        assertNull(AppCriterium.getChunk(oids, 3));
    }
}
