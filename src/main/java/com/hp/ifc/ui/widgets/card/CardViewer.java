/*
 * Implements the grid-control and selection-provider contracts on a scrolling canvas that paints
 * each row as a card. On every refresh the model is copied into shown and sorted by a
 * ColumnSorter. relayout then measures each card with a GC and stores its rectangle in cards,
 * index for index with shown, and paint draws only the cards that meet the scrolled view.
 * Selection is held as row objects in selected, with anchor as the shown index that shift-clicks
 * and arrow keys start from. Every selection change goes out both as an SWT Selection event and to
 * the registered ISelectionChangedListeners.
 */
package com.hp.ifc.ui.widgets.card;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IColumn.Order;
import com.hp.ifc.ui.widgets.IGridControl;
import com.hp.ifc.ui.widgets.list.IFormatProvider;
import com.hp.ifc.ui.widgets.util.ColumnSorter;
import com.hp.ifc.ui.widgets.util.WidgetUtil;

/**
 * Shows each row as a card: a caption bar on top, then one line per visible column with the
 * column's header and the row's label. Cards flow left to right and wrap; the view scrolls
 * vertically.
 */
public class CardViewer extends Canvas implements IGridControl, ISelectionProvider
{
    /**
     * GAP spaces the cards from each other and from the edges; PAD is the inner padding of a card.
     */
    private static final int GAP = 8;
    private static final int PAD = 4;

    private final List<IColumn> columns = new ArrayList<IColumn>();
    private final ColumnSorter sorter = new ColumnSorter();
    /**
     * Rows in display order; every index in this class, including those of cards, refers to this
     * list.
     */
    private final List<Object> shown = new ArrayList<Object>();
    /**
     * Searched with List.contains and indexOf, so rows that are equal count as the same row.
     */
    private final List<Object> selected = new ArrayList<Object>();
    private final List<ISelectionChangedListener> selectionChangedListeners = new ArrayList<ISelectionChangedListener>();
    private List<?> model;
    private boolean multi;
    /**
     * Index into shown where ranges and key moves start; -1 when nothing is selected.
     */
    private int anchor = -1;
    private String captionPrefix = "";
    private boolean showEmptyFields = true;
    private int cardItemWidth = 200;
    private Font cardHeaderFont;
    private Font boldFont;
    private IFormatProvider formatProvider;
    /**
     * Card rectangles in content coordinates, before the scroll offset is subtracted.
     */
    private Rectangle[] cards = new Rectangle[0];
    /**
     * Total height of all card lines plus gaps; sets the scroll bar maximum.
     */
    private int contentHeight;

    public CardViewer(Composite parent, boolean multiSelection)
    {
        super(parent, SWT.V_SCROLL | SWT.BORDER | SWT.DOUBLE_BUFFERED);
        multi = multiSelection;
        setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        Listener listener = new Listener()
        {
            public void handleEvent(Event e)
            {
                switch (e.type)
                {
                case SWT.Paint:
                    paint(e.gc);
                    break;
                case SWT.Resize:
                    relayout();
                    break;
                case SWT.MouseDown:
                    setFocus();
                    onMouseDown(e);
                    break;
                case SWT.KeyDown:
                    onKeyDown(e);
                    break;
                case SWT.Traverse:
                    // Arrow-key traversal is blocked so the arrow keys reach onKeyDown; other
                    // traversals such as Tab still move focus.
                    e.doit = e.detail != SWT.TRAVERSE_ARROW_NEXT && e.detail != SWT.TRAVERSE_ARROW_PREVIOUS;
                    break;
                case SWT.Dispose:
                    // Only the bold font this viewer created is disposed; fonts set by callers are
                    // left to them.
                    if (boldFont != null)
                        boldFont.dispose();
                    break;
                }
            }
        };
        for (int type : new int[] { SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.KeyDown, SWT.Traverse, SWT.Dispose })
            addListener(type, listener);
        // Scrolling needs only a repaint, because paint subtracts the bar position from each
        // card's y.
        getVerticalBar().addListener(SWT.Selection, e -> redraw());
    }

    public Control getControl()
    {
        return this;
    }

    // ----- appearance -----

    /** Text put before each card's caption. */
    public void setCardCaptionPrefix(String prefix)
    {
        captionPrefix = prefix == null ? "" : prefix;
        // Only a repaint is needed: the caption sits on the header strip, whose height does not
        // depend on it.
        redraw();
    }

    /** Whether lines whose value is empty are shown. */
    public void setShowEmptyFields(boolean show)
    {
        showEmptyFields = show;
        // Hiding empty lines changes card heights, hence a full relayout.
        relayout();
    }

    public void setCardItemWidth(int width)
    {
        // Widths below 40 are raised to 40.
        cardItemWidth = Math.max(40, width);
        relayout();
    }

    public void setCardHeaderFont(Font font)
    {
        cardHeaderFont = font;
        relayout();
    }

    public void setFormatProvider(IFormatProvider formatProvider)
    {
        this.formatProvider = formatProvider;
        relayout();
    }

    // ----- columns and model -----

    public void addColumns(IColumn[] cols)
    {
        for (IColumn c : cols)
            columns.add(c);
        relayout();
    }

    public IColumn[] getColumns()
    {
        return columns.toArray(new IColumn[columns.size()]);
    }

    public IColumn getColumnAt(int index)
    {
        // Out-of-range indices give null instead of an exception.
        return index >= 0 && index < columns.size() ? columns.get(index) : null;
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public void clearColumns()
    {
        columns.clear();
        // Sort columns are given as indices, so they are cleared together with the columns.
        sorter.clear();
        refresh();
    }

    public void setModel(List<?> rows)
    {
        model = rows;
        refresh();
    }

    public void clearModel()
    {
        setModel(null);
    }

    public void setSortColumns(int[] cols, Order[] orders)
    {
        sorter.setSortColumns(cols, orders);
        refresh();
    }

    /** Shows the model's rows anew, sorted; selected rows no longer there are dropped. */
    public void refresh()
    {
        shown.clear();
        if (model != null)
            shown.addAll(model);
        sorter.sort(shown, columns);
        // retainAll answers whether any selected row disappeared; only then are listeners told.
        boolean changed = selected.retainAll(shown);
        // Keeps anchor inside the new row count: anchor 5 with 3 rows becomes 2, and with no rows
        // it becomes -1.
        anchor = Math.min(anchor, shown.size() - 1);
        relayout();
        if (changed)
            fireSelection();
    }

    public List<Object> traverse()
    {
        // A copy, so callers cannot change shown.
        return new ArrayList<Object>(shown);
    }

    public Object getElementAtRow(int row)
    {
        return row >= 0 && row < shown.size() ? shown.get(row) : null;
    }

    public int getRowCount()
    {
        return shown.size();
    }

    // ----- selection -----

    public void setMultiSelect(boolean multi)
    {
        this.multi = multi;
        // Leaving multi-select keeps only the first row in selected's own order, which is the
        // order rows were added, not necessarily the order shown.
        if (!multi && selected.size() > 1)
            select(new Object[] { selected.get(0) });
    }

    public int[] getSelectedIndex()
    {
        List<Integer> lines = new ArrayList<Integer>();
        // Results follow the shown order, not the order rows were selected in.
        for (int i = 0; i < shown.size(); i++)
            if (selected.contains(shown.get(i)))
                lines.add(i);
        int[] result = new int[lines.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = lines.get(i);
        return result;
    }

    public Object[] getSelected()
    {
        List<Object> rows = new ArrayList<Object>();
        for (Object row : shown)
            if (selected.contains(row))
                rows.add(row);
        return rows.toArray();
    }

    public String[] getSelectedAsString(String delimiter)
    {
        Object[] rows = getSelected();
        String[] lines = new String[rows.length];
        for (int r = 0; r < rows.length; r++)
        {
            StringBuilder sb = new StringBuilder();
            for (IColumn c : columns)
                if (c.isVisible())
                    sb.append(label(c, rows[r])).append(delimiter);
            lines[r] = sb.toString();
        }
        return lines;
    }

    /** Selects the rows, scrolls the first into view, and tells the listeners. */
    public void setSelected(Object[] rows)
    {
        select(rows);
        // select ignores rows that are not shown, so the reveal uses the first row that was kept.
        if (!selected.isEmpty())
            reveal(shown.indexOf(selected.get(0)));
    }

    public void selectAll()
    {
        select(shown.toArray());
    }

    private void select(Object[] rows)
    {
        selected.clear();
        for (Object row : rows)
            if (shown.contains(row) && !selected.contains(row) && (multi || selected.isEmpty()))
                selected.add(row);
        // anchor becomes the index of the first selected row in the order given.
        anchor = selected.isEmpty() ? -1 : shown.indexOf(selected.get(0));
        redraw();
        // Listeners are told on every call, even when the selection did not change.
        fireSelection();
    }

    /** SWT selection listeners, told whenever the selected cards change. */
    public void addSelectionListener(SelectionListener listener)
    {
        // The SWT Event is wrapped in a SelectionEvent; fireSelection sends it with no item or
        // detail.
        addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionChangedListeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionChangedListeners.remove(listener);
    }

    public ISelection getSelection()
    {
        return new StructuredSelection(getSelected());
    }

    public void setSelection(ISelection selection)
    {
        // Expects an IStructuredSelection; the cast fails on any other kind.
        setSelected(((IStructuredSelection) selection).toArray());
    }

    private void fireSelection()
    {
        Event e = new Event();
        notifyListeners(SWT.Selection, e);
        SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
        // Iterates over a copy so a listener may add or remove listeners while being told.
        for (ISelectionChangedListener l : new ArrayList<ISelectionChangedListener>(selectionChangedListeners))
            l.selectionChanged(event);
    }

    private void onMouseDown(Event e)
    {
        if (e.button != 1 && e.button != 3)
            return;
        // Adds the scroll position to turn the click into content coordinates.
        int y = e.y + getVerticalBar().getSelection();
        int hit = -1;
        for (int i = 0; i < cards.length; i++)
            if (cards[i].contains(e.x, y))
                hit = i;
        // A right click on an already selected card leaves the whole selection as it is.
        if (e.button == 3 && hit >= 0 && selected.contains(shown.get(hit)))
            return;
        // A click on empty space clears the selection.
        if (hit < 0)
            select(new Object[0]);
        else if (multi && (e.stateMask & SWT.MOD1) != 0)
        {
            Object row = shown.get(hit);
            // MOD1 (Ctrl, or Command on macOS) toggles one row and moves the anchor to it without
            // touching the other selected rows.
            if (!selected.remove(row))
                selected.add(row);
            anchor = hit;
            redraw();
            fireSelection();
        }
        else if (multi && (e.stateMask & SWT.SHIFT) != 0 && anchor >= 0)
            selectRange(anchor, hit);
        else
            select(new Object[] { shown.get(hit) });
    }

    private void selectRange(int from, int to)
    {
        // select resets anchor to the first row of the range, so anchor is saved and restored to
        // keep later ranges growing from the same start. Example: anchor 5 and a shift-click on 2
        // select indices 2 to 5, and anchor stays 5.
        int keep = anchor;
        select(shown.subList(Math.min(from, to), Math.max(from, to) + 1).toArray());
        anchor = keep;
    }

    private void onKeyDown(Event e)
    {
        if (shown.isEmpty())
            return;
        // Cards per line, by the same arithmetic relayout uses to wrap. Example: client width 640
        // and card width 200 give (640 - 8) / 208 = 3.
        int perRow = Math.max(1, (getClientArea().width - GAP) / (cardItemWidth + GAP));
        // With nothing selected, navigation starts at the first card.
        int current = anchor < 0 ? 0 : anchor;
        int next;
        switch (e.keyCode)
        {
        case SWT.ARROW_LEFT: next = current - 1; break;
        case SWT.ARROW_RIGHT: next = current + 1; break;
        case SWT.ARROW_UP: next = current - perRow; break;
        case SWT.ARROW_DOWN: next = current + perRow; break;
        case SWT.HOME: next = 0; break;
        case SWT.END: next = shown.size() - 1; break;
        default: return;
        }
        // Clamped to the first and last card, so Up on the top line goes to index 0 instead of
        // wrapping.
        next = Math.max(0, Math.min(shown.size() - 1, next));
        select(new Object[] { shown.get(next) });
        reveal(next);
    }

    private void reveal(int index)
    {
        // Ignores indices with no card rectangle, such as -1 from indexOf.
        if (index < 0 || index >= cards.length)
            return;
        ScrollBar bar = getVerticalBar();
        Rectangle r = cards[index];
        int top = bar.getSelection();
        int height = getClientArea().height;
        // Scrolls only as far as needed: a card above the view is brought to the top with a gap,
        // one below it to the bottom.
        if (r.y < top)
            bar.setSelection(r.y - GAP);
        else if (r.y + r.height > top + height)
            bar.setSelection(r.y + r.height + GAP - height);
        redraw();
    }

    // ----- layout and painting -----

    private String label(IColumn c, Object row)
    {
        String s = c.getLabel(row);
        return s == null ? "" : s;
    }

    private String caption(Object row)
    {
        for (IColumn c : columns)
        {
            // Only the first ICardColumn supplies the caption, even if it returns null; with none,
            // the caption is the prefix alone.
            if (c instanceof ICardColumn)
            {
                String s = ((ICardColumn) c).getCardCaptionLabel(row);
                return captionPrefix + (s == null ? "" : s);
            }
        }
        return captionPrefix;
    }

    private Image captionImage(Object row)
    {
        for (IColumn c : columns)
            if (c instanceof ICardColumn)
                return ((ICardColumn) c).getCardCaptionImage(row);
        return null;
    }

    private List<IColumn> lines(Object row)
    {
        List<IColumn> lines = new ArrayList<IColumn>();
        for (IColumn c : columns)
            if (c.isVisible() && (showEmptyFields || label(c, row).length() > 0))
                lines.add(c);
        return lines;
    }

    private Font headerFont()
    {
        if (cardHeaderFont != null && !cardHeaderFont.isDisposed())
            return cardHeaderFont;
        // Created once from the viewer's font at first use and kept until the viewer is disposed.
        if (boldFont == null)
        {
            FontData fd = getFont().getFontData()[0];
            boldFont = new Font(getDisplay(), fd.getName(), fd.getHeight(), SWT.BOLD);
        }
        return boldFont;
    }

    private Font bodyFont(Object row)
    {
        Font f = formatProvider == null ? null : formatProvider.getFont(row);
        return f != null && !f.isDisposed() ? f : getFont();
    }

    private int headerHeight(GC gc)
    {
        gc.setFont(headerFont());
        // At least 16 pixels of text height, plus padding above and below.
        return Math.max(16, gc.getFontMetrics().getHeight()) + 2 * PAD;
    }

    private void relayout()
    {
        // No GC can be created on a disposed control.
        if (isDisposed())
            return;
        GC gc = new GC(this);
        try
        {
            int width = getClientArea().width;
            int header = headerHeight(gc);
            cards = new Rectangle[shown.size()];
            int x = GAP, y = GAP, rowHeight = 0;
            for (int i = 0; i < shown.size(); i++)
            {
                Object row = shown.get(i);
                gc.setFont(bodyFont(row));
                // Card height is the header plus one body-font line per shown column plus padding.
                // Example: header 24 and 5 lines of 15 pixels give 24 + 75 + 8 = 107.
                int h = header + lines(row).size() * gc.getFontMetrics().getHeight() + 2 * PAD;
                // Wraps to a new line when the card would pass the right edge, but never before
                // the first card of a line, so a view narrower than one card still shows one card
                // per line.
                if (x > GAP && x + cardItemWidth > width)
                {
                    x = GAP;
                    y += rowHeight + GAP;
                    rowHeight = 0;
                }
                cards[i] = new Rectangle(x, y, cardItemWidth, h);
                rowHeight = Math.max(rowHeight, h);
                x += cardItemWidth + GAP;
            }
            // Content ends one gap below the tallest card of the last line; with no rows this is 8
            // + 0 + 8 = 16.
            contentHeight = y + rowHeight + GAP;
        }
        finally
        {
            gc.dispose();
        }
        ScrollBar bar = getVerticalBar();
        int height = getClientArea().height;
        bar.setMaximum(Math.max(contentHeight, 1));
        // The thumb is the visible height, capped by the content height and at least 1, so content
        // shorter than the view gets a thumb covering the whole range.
        bar.setThumb(Math.max(1, Math.min(height, contentHeight)));
        bar.setPageIncrement(Math.max(1, height));
        bar.setIncrement(16);
        redraw();
    }

    private void paint(GC gc)
    {
        // Paints nothing until relayout has made one rectangle per shown row.
        if (cards.length != shown.size())
            return;
        int top = getVerticalBar().getSelection();
        int height = getClientArea().height;
        int header = headerHeight(gc);
        Color border = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        for (int i = 0; i < shown.size(); i++)
        {
            Rectangle r = cards[i];
            // Cards wholly above or below the visible band are skipped.
            if (r.y + r.height < top || r.y > top + height)
                continue;
            Object row = shown.get(i);
            int x = r.x, y = r.y - top;
            boolean sel = selected.contains(row);

            Color bg = formatProvider == null ? null : formatProvider.getBackground(row);
            gc.setBackground(bg != null ? bg : getBackground());
            gc.fillRectangle(x, y, r.width, r.height);
            // Only the header strip shows selection colours; the body keeps the format provider's
            // background.
            gc.setBackground(getDisplay().getSystemColor(sel ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND));
            gc.fillRectangle(x, y, r.width, header);
            gc.setForeground(border);
            gc.drawRectangle(x, y, r.width - 1, r.height - 1);

            int tx = x + PAD;
            Image image = captionImage(row);
            if (image != null && !image.isDisposed())
            {
                Rectangle ib = image.getBounds();
                gc.drawImage(image, tx, y + (header - ib.height) / 2);
                tx += ib.width + PAD;
            }
            gc.setFont(headerFont());
            gc.setForeground(getDisplay().getSystemColor(sel ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND));
            // Clipping keeps the caption and line text inside the card, leaving PAD pixels free on
            // the right.
            gc.setClipping(x, y, r.width - PAD, r.height);
            gc.drawText(caption(row), tx, y + (header - gc.getFontMetrics().getHeight()) / 2, true);

            gc.setFont(bodyFont(row));
            Color fg = formatProvider == null ? null : formatProvider.getForeground(row);
            gc.setForeground(fg != null ? fg : getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            int lineHeight = gc.getFontMetrics().getHeight();
            // Values start after the widest header text plus PAD, but never past the card's
            // middle. Example: a 200-wide card with headers up to 130 pixels wide puts values at x
            // + 4 + 100.
            int valueX = x + PAD + Math.min(r.width / 2, headerWidth(gc) + PAD);
            int ly = y + header + PAD;
            for (IColumn c : lines(row))
            {
                gc.drawText(c.getColumnHeaderText() + ":", x + PAD, ly, true);
                int vx = valueX;
                // A checkable column shows the shared check image for its value instead of the
                // column's own image.
                Image img = c.isCheckable() ? WidgetUtil.getCheckImage(getDisplay(), WidgetUtil.isTrue(c.getValue(row))) : c.getImage(row);
                if (img != null && !img.isDisposed())
                {
                    gc.drawImage(img, vx, ly + (lineHeight - img.getBounds().height) / 2);
                    vx += img.getBounds().width + 2;
                }
                // Icon columns draw only the image, with no label text.
                if (!c.isIconColumn())
                    gc.drawText(label(c, row), vx, ly, true);
                ly += lineHeight;
            }
            // Clipping is reset so the next card, and anything else drawn with this GC, is not cut
            // off.
            gc.setClipping((Rectangle) null);
        }
    }

    private int headerWidth(GC gc)
    {
        int w = 0;
        for (IColumn c : columns)
            if (c.isVisible())
                w = Math.max(w, gc.textExtent(c.getColumnHeaderText() + ":").x);
        return w;
    }
}
