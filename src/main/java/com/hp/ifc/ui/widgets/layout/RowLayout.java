/*
 * Lays out a composite's children as a vertical stack of rows. Both computeSize and layout skip
 * excluded children and measure each child through sizeOf, which applies a RowData's fixed width
 * and height and measures filling rows at the available width, so wrapping text reports its real
 * height. layout measures every row once, adds the spacing between rows, and gives expandable rows
 * their preferred height plus an equal share of the room left over, or scales them down when the
 * room is short. It then places each row directly below the previous one.
 */
package com.hp.ifc.ui.widgets.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Stacks the children of a composite as rows, top to bottom. Each row spans the client width
 * unless its {@link RowData} gives a width or an alignment; rows marked expandable share the
 * height the others leave over, and excluded rows are skipped.
 */
public class RowLayout extends Layout
{
    /**
     * marginWidth and marginHeight are added on both sides, on top of marginLeft/marginRight and
     * marginTop/marginBottom.
     */
    public int marginWidth = 0;
    public int marginHeight = 0;
    public int marginLeft = 0;
    public int marginRight = 0;
    public int marginTop = 0;
    public int marginBottom = 0;
    /**
     * Gap between two consecutive included rows; none is counted before the first row or after the
     * last.
     */
    public int spacing = 0;

    public RowLayout()
    {
    }

    /** The rows always run top to bottom; SWT.VERTICAL is the only type asked for. */
    public RowLayout(int type)
    {
    }

    /**
     * Null when the control has no layout data or data of another class; callers then treat it as
     * a filling, non-expandable row.
     */
    private static RowData dataOf(Control c)
    {
        Object d = c.getLayoutData();
        return d instanceof RowData ? (RowData) d : null;
    }

    private static boolean excluded(Control c)
    {
        RowData d = dataOf(c);
        return d != null && d.exclude;
    }

    /**
     * A width counts as fixed only when above zero, but a height of zero is kept, so a row can be
     * collapsed to no height but not to no width. Rows that are aligned but have no fixed width
     * are measured at SWT.DEFAULT, their preferred width. The fixed values then overwrite the
     * measured point, so the result is exactly the hint whatever computeSize returns.
     */
    private static Point sizeOf(Control c, int wHint, boolean flushCache)
    {
        RowData d = dataOf(c);
        // Only a row that fills the width is measured at that width (wrapping text grows taller).
        boolean fills = d == null || (d.alignment == RowData.FILL && d.width <= 0);
        int w = d != null && d.width > 0 ? d.width : fills ? wHint : SWT.DEFAULT;
        int h = d != null && d.height >= 0 ? d.height : SWT.DEFAULT;
        Point p = c.computeSize(w, h, flushCache);
        if (d != null && d.width > 0)
            p.x = d.width;
        if (d != null && d.height >= 0)
            p.y = d.height;
        return p;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        int hMargin = marginLeft + marginRight + 2 * marginWidth;
        int vMargin = marginTop + marginBottom + 2 * marginHeight;
        // The hint covers the whole composite, so the margins are taken off before the children
        // are measured; a hint smaller than the margins gives zero, not a negative width.
        int childW = wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - hMargin);
        int width = 0, height = 0, count = 0;
        for (Control c : composite.getChildren())
        {
            if (excluded(c))
                continue;
            Point p = sizeOf(c, childW, flushCache);
            // The widest row sets the width, while the heights add up.
            width = Math.max(width, p.x);
            height += p.y;
            count++;
        }
        if (count > 1)
            height += (count - 1) * spacing;
        Point size = new Point(width + hMargin, height + vMargin);
        // An explicit hint replaces the measured value in that direction.
        if (wHint != SWT.DEFAULT)
            size.x = wHint;
        if (hHint != SWT.DEFAULT)
            size.y = hHint;
        return size;
    }

    protected void layout(Composite composite, boolean flushCache)
    {
        Rectangle area = composite.getClientArea();
        int x = area.x + marginLeft + marginWidth;
        int y = area.y + marginTop + marginHeight;
        // Clamped at zero so a client area smaller than the margins gives zero-sized rows rather
        // than negative bounds.
        int width = Math.max(0, area.width - marginLeft - marginRight - 2 * marginWidth);
        int height = Math.max(0, area.height - marginTop - marginBottom - 2 * marginHeight);

        Control[] children = composite.getChildren();
        // Excluded children keep a null entry here; the placing loop skips them on that null, so
        // setBounds is never called for them.
        Point[] sizes = new Point[children.length];
        int used = 0, count = 0, expandables = 0, expandPref = 0;
        for (int i = 0; i < children.length; i++)
        {
            if (excluded(children[i]))
                continue;
            sizes[i] = sizeOf(children[i], width, flushCache);
            RowData d = dataOf(children[i]);
            if (d != null && d.expandable)
            {
                expandables++;
                expandPref += sizes[i].y;
            }
            else
                used += sizes[i].y;
            count++;
        }
        if (count > 1)
            used += (count - 1) * spacing;
        // Expandable rows get their preferred heights plus an equal share of what is left, or,
        // when short of room, their preferred heights scaled down.
        int room = Math.max(0, height - used);
        // Example: height 200 and used 80 give room 120; with two expandable rows preferring 20
        // and 30, expandPref is 50 and surplus is 70. If room were only 40, surplus would be -10
        // and the rows would be scaled to 40*20/50=16 and 40*30/50=24.
        int surplus = room - expandPref;

        for (int i = 0; i < children.length; i++)
        {
            if (sizes[i] == null)
                continue;
            Control c = children[i];
            RowData d = dataOf(c);
            int h = sizes[i].y;
            if (d != null && d.expandable)
            {
                if (surplus >= 0)
                {
                    // surplus and expandables both shrink as rows are placed, so the last
                    // expandable row takes the remainder of the division. With surplus 70 and two
                    // rows: the first gets 35, then the second gets 70-35=35, for heights 55 and
                    // 65.
                    int share = surplus / expandables;
                    h += share;
                    surplus -= share;
                }
                else
                    h = (int) ((long) room * h / expandPref);
                expandables--;
            }
            int w = width, cx = x;
            int align = d == null ? RowData.FILL : d.alignment;
            // A fixed width cannot fill the row, so FILL is treated as LEFT.
            if (d != null && d.width > 0 && align == RowData.FILL)
                align = RowData.LEFT;
            if (align != RowData.FILL)
            {
                // Non-filling rows take their measured width, capped at the row width; CENTER and
                // RIGHT then shift x within the row.
                w = Math.min(width, sizes[i].x);
                if (align == RowData.CENTER)
                    cx = x + (width - w) / 2;
                else if (align == RowData.RIGHT)
                    cx = x + width - w;
            }
            c.setBounds(cx, y, w, h);
            // Spacing is added after every row, the last included; only the next row's y uses it.
            y += h + spacing;
        }
    }
}
