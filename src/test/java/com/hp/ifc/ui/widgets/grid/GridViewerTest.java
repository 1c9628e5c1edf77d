/*
 * Exercises GridViewer sorting, header-click sorting, category grouping with expansion and
 * selection, and model replacement with rows whose hashCode throws. Each test gets a fresh shell
 * and grid holding three columns over the five rows. tearDown disposes the shell, which also frees
 * any extra grids built on it.
 */
package com.hp.ifc.ui.widgets.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IColumn.Order;

/** Needs a display: run under xvfb-run. */
public class GridViewerTest
{
    private Shell shell;
    private GridViewer grid;
    /**
     * Rows of name, team and cost. The mouse row holds "" instead of a number, so the sort checks
     * show where a non-number falls.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>(Arrays.asList(
        new Object[] { "printer", "B", 12.5 },
        new Object[] { "laptop", "A", 900.0 },
        new Object[] { "mouse", "B", "" },
        new Object[] { "screen", "A", 150.0 },
        new Object[] { "cable", "B", 3.0 }));

    /**
     * Column that reads position index of an Object[] row and shows the given header.
     */
    private static AbstractColumn column(String header, final int index)
    {
        AbstractColumn c = new AbstractColumn()
        {
            public Object getValue(Object row)
            {
                return ((Object[]) row)[index];
            }
        };
        c.setColumnHeaderText(header);
        return c;
    }

    @Before
    public void setUp()
    {
        shell = new Shell(Display.getDefault());
        grid = new GridViewer(shell, true);
        // Columns are added before setModel, so the rows are shown with all three columns.
        grid.addColumns(new IColumn[] { column("Name", 0), column("Team", 1), column("Cost", 2) });
        grid.setModel(rows);
    }

    @After
    public void tearDown()
    {
        shell.dispose();
    }

    /**
     * Joins the first field of each traversed row with spaces; the assertions compare against
     * these strings.
     */
    private String names(List<Object> shown)
    {
        StringBuilder sb = new StringBuilder();
        for (Object row : shown)
            sb.append(((Object[]) row)[0]).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void sortsByColumnsAndHeaderClicks()
    {
        grid.setColumnSorting(2, Order.DESC);
        // Cost descending gives 900, 150, 12.5, 3, with the "" row last.
        assertEquals("laptop screen printer cable mouse", names(grid.traverse()));

        // A header click sorts by name ascending and clears the sort on cost, as the next two
        // lines assert. A second click on the same header reverses the order.
        grid.getTree().getColumn(0).notifyListeners(SWT.Selection, new Event());
        assertEquals("cable laptop mouse printer screen", names(grid.traverse()));
        assertEquals(Order.ASC, grid.getColumnSorting(0));
        assertEquals(Order.NONE, grid.getColumnSorting(2));
        grid.getTree().getColumn(0).notifyListeners(SWT.Selection, new Event());
        assertEquals("screen printer mouse laptop cable", names(grid.traverse()));

        // Sorts by team, then by cost. Team A gives screen (150) before laptop (900). Team B gives
        // mouse ("") first, then cable (3) and printer (12.5), so "" sorts before numbers in
        // ascending order.
        grid.setSortColumns(new int[] { 1, 2 }, new Order[] { Order.ASC, Order.ASC });
        assertEquals("screen laptop mouse cable printer", names(grid.traverse()));
        assertEquals(rows.get(3), grid.getElementAtRow(0));
    }

    @Test
    public void groupsRowsByCategoryColumns()
    {
        grid.setColumnSorting(0, Order.ASC);
        // Groups by team in descending order, so team B comes first, with names ascending inside
        // each group.
        grid.setCategoryColumns(new int[] { 1 }, new Order[] { Order.DESC });
        assertEquals("cable mouse printer laptop screen", names(grid.traverse()));
        // While collapsed, only the two category rows count, and row 0 is a group node rather than
        // a data row.
        assertEquals(2, grid.getRowCount());
        assertEquals("Team: B (3)", grid.getTree().getItem(0).getText(0));
        assertFalse(grid.getElementAtRow(0) instanceof Object[]);

        grid.expandAll();
        // Two category rows plus five data rows. Row 1 is cable, the first under B, and row 7 is
        // past the end and gives null.
        assertEquals(7, grid.getRowCount());
        assertEquals(rows.get(4), grid.getElementAtRow(1));
        assertNull(grid.getElementAtRow(7));

        grid.setSelected(new Object[] { rows.get(3) });
        // screen sits at index 6: B header 0, cable 1, mouse 2, printer 3, A header 4, laptop 5,
        // screen 6.
        assertArrayEquals(new int[] { 6 }, grid.getSelectedIndex());
        assertArrayEquals(new Object[] { rows.get(3) }, grid.getSelected());
    }

    /** Rows without a key yet (a merge's, a new one's) throw from hashCode, as GridRecordSet does. */
    private static final class KeylessRow
    {
        /**
         * The only state; the column below reads it.
         */
        final String name;

        KeylessRow(String name)
        {
            this.name = name;
        }

        public boolean equals(Object o)
        {
            // Never equal, not even to itself, so no lookup can match an old row.
            return false;
        }

        public int hashCode()
        {
            // Makes any hash-based lookup of the row fail at once.
            throw new NullPointerException("no key");
        }
    }

    @Test
    public void showsAndRefreshesKeylessRowsWithOrWithoutColumns()
    {
        GridViewer merge = new GridViewer(shell);
        // Hash lookup is on, so replacing the model must not hash the old or the new rows.
        merge.setUseHashlookup(true);
        merge.addColumns(new IColumn[] { new AbstractColumn()
        {
            public Object getValue(Object row)
            {
                return ((KeylessRow) row).name;
            }
        } });
        merge.setModel(Arrays.asList(new KeylessRow("a"), new KeylessRow("b")));
        merge.setModel(Arrays.asList(new KeylessRow("c")));
        // After replacing the model, the one remaining item shows the new row.
        assertEquals("c", merge.getTree().getItem(0).getText(0));

        GridViewer bare = new GridViewer(shell);
        bare.setModel(Arrays.asList(new KeylessRow("x")));
        bare.setModel(Arrays.asList(new KeylessRow("y")));
        // Without columns, the replaced model still leaves exactly one item.
        assertEquals(1, bare.getTree().getItemCount());
    }
}
