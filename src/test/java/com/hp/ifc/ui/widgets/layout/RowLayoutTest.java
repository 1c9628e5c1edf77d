/*
 * Checks the package's RowLayout with a 5-pixel side margin, a 3-pixel top margin and 4 pixels
 * between children. Each child is one row stacked from the top. A width of -1 spans the inner
 * width, an expandable row takes the leftover height, an excluded row takes no space, and a
 * fixed-width row can be aligned right.
 */
package com.hp.ifc.ui.widgets.layout;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs a display: run under xvfb-run. */
public class RowLayoutTest
{
    private Shell shell;
    private Composite parent;

    @Before
    public void setUp()
    {
        shell = new Shell(Display.getDefault());
        parent = new Composite(shell, SWT.NONE);
        RowLayout layout = new RowLayout();
        // Inner width is the parent width minus 5 on each side, so 200 gives 190.
        layout.marginWidth = 5;
        layout.marginTop = 3;
        layout.spacing = 4;
        parent.setLayout(layout);
    }

    @After
    public void tearDown()
    {
        shell.dispose();
    }

    /**
     * Adds an empty child to parent with the given layout data; children are laid out in creation
     * order.
     */
    private Composite row(RowData data)
    {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayoutData(data);
        return c;
    }

    @Test
    public void stacksRowsAcrossTheWidth()
    {
        Composite a = row(new RowData(-1, 20));
        Composite b = row(new RowData(-1, 30));
        parent.setSize(200, 300);
        parent.layout();
        assertEquals(new Rectangle(5, 3, 190, 20), a.getBounds());
        // b starts at 3 + 20 + 4 = 27.
        assertEquals(new Rectangle(5, 27, 190, 30), b.getBounds());
        // The preferred height is 27 + 30 = 57, so no bottom margin is added.
        assertEquals(new Point(200, 57), parent.computeSize(200, SWT.DEFAULT));
    }

    @Test
    public void expandableRowTakesTheRestAndExcludedRowsNone()
    {
        Composite top = row(new RowData(-1, 20));
        RowData hidden = new RowData(-1, 50);
        // An excluded row takes neither height nor spacing, so middle starts right after top at
        // 27.
        hidden.exclude = true;
        row(hidden);
        RowData grow = new RowData(true);
        // Height 0 leaves the expandable row's size to the leftover space.
        grow.height = 0;
        Composite middle = row(grow);
        Composite bottom = row(new RowData(-1, 10));
        parent.setSize(200, 100);
        parent.layout();
        assertEquals(3, top.getBounds().y);
        // bottom sits at 100 - 10 = 90 with no bottom margin, so middle gets 90 - 4 - 27 = 59.
        assertEquals(new Rectangle(5, 27, 190, 59), middle.getBounds());
        assertEquals(new Rectangle(5, 90, 190, 10), bottom.getBounds());
    }

    @Test
    public void alignedRowKeepsItsWidth()
    {
        Composite right = row(new RowData(80, 20, RowData.RIGHT));
        Composite left = row(new RowData(60, 20));
        parent.setSize(200, 100);
        parent.layout();
        // Right alignment places the 80-pixel row at 200 - 5 - 80 = 115.
        assertEquals(new Rectangle(115, 3, 80, 20), right.getBounds());
        assertEquals(new Rectangle(5, 27, 60, 20), left.getBounds());
    }
}
