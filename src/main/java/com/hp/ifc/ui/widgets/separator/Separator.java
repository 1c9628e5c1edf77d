/*
 * Paints a caption followed by an etched rule of two lines running to the right edge, redrawing on
 * each resize and text change. Its preferred size is the text's extent plus a gap on each side,
 * and two pixels more than the text height.
 */
package com.hp.ifc.ui.widgets.separator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/** A caption line: the text in the foreground colour, then an etched line to the right edge. */
public class Separator extends Canvas
{
    private static final int GAP = 5;

    private String text = "";

    public Separator(Composite parent, int style)
    {
        // The caption is always drawn from the left edge, whatever alignment bit the caller gives.
        super(parent, style & ~(SWT.LEFT | SWT.SHADOW_IN | SWT.SHADOW_OUT));
        addListener(SWT.Paint, this::paint);
        // The whole canvas is redrawn on resize because the rule runs to the new right edge.
        addListener(SWT.Resize, e -> redraw());
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text == null ? "" : text;
        redraw();
    }

    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        GC gc = new GC(this);
        // An empty caption is measured as a space, so the preferred height still fits one line of
        // text.
        Point extent = gc.textExtent(text.length() == 0 ? " " : text);
        gc.dispose();
        return new Point(wHint != SWT.DEFAULT ? wHint : extent.x + 2 * GAP, hHint != SWT.DEFAULT ? hHint : extent.y + 2);
    }

    private void paint(Event e)
    {
        GC gc = e.gc;
        Point size = getSize();
        int x = 0;
        if (text.length() > 0)
        {
            Point extent = gc.textExtent(text);
            gc.setForeground(getForeground());
            gc.drawText(text, 0, (size.y - extent.y) / 2, true);
            // The rule starts one GAP after the text, or at x 0 when there is no text.
            x = extent.x + GAP;
        }
        // The shadow line sits at the vertical middle and the highlight line just below it, which
        // gives the etched look.
        int y = size.y / 2;
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawLine(x, y, size.x, y);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        gc.drawLine(x, y + 1, size.x, y + 1);
    }
}
