/*
 * Stand-in for com.hexapixel.widgets.ganttchart.GanttComposite (hexapixel Gantt chart, which no
 * package registry serves; it is what GanttChart.getGanttComposite() returns), with only the
 * members this project calls. It draws a row per event, its bar over its days under a header of
 * months and days, and the arrows between connected events; it scrolls, selects the bars a user
 * clicks (Ctrl adds), and, where the settings allow, moves the selected bars the user drags by
 * whole days, telling the listeners of each.
 */
package com.hexapixel.widgets.ganttchart;

import java.text.DateFormatSymbols;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class GanttComposite extends Canvas {
    private static final int SCROLL_MARGIN_DAYS = 60;

    private final AbstractSettings settings;
    private final List<GanttEvent> events = new ArrayList<GanttEvent>();
    private final List<GanttEvent[]> connections = new ArrayList<GanttEvent[]>();
    private final List<GanttEvent> selection = new ArrayList<GanttEvent>();
    private final List<GanttEventListenerAdapter> listeners = new ArrayList<GanttEventListenerAdapter>();
    private final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
    private final String[] months = new DateFormatSymbols().getMonths();
    private final int view;
    private final int textHeight;
    private final int dayWidth;

    /** Epoch day at the left edge, and the one scroll bar position 0 stands for. */
    private long firstDay;
    private long rangeStart;
    private int topRow;

    private int dragStartX = -1;
    private int dragDays;
    private GanttEvent pressedLocked;

    public GanttComposite(Composite parent, AbstractSettings settings) {
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
        this.settings = settings;
        view = settings.getInitialView();
        GC gc = new GC(this);
        textHeight = gc.getFontMetrics().getHeight();
        int[] widths = {gc.textExtent("Wed 28").x + 8, gc.textExtent("28").x + 8, 8};
        gc.dispose();
        dayWidth = widths[Math.max(0, Math.min(2, view))];
        firstDay = LocalDate.now().toEpochDay() + settings.getCalendarStartupDateOffset();

        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.Resize, e -> updateScrollBars());
        getHorizontalBar().addListener(SWT.Selection, e -> {
            firstDay = rangeStart + getHorizontalBar().getSelection();
            redrawAll();
        });
        getVerticalBar().addListener(SWT.Selection, e -> {
            topRow = getVerticalBar().getSelection();
            redrawAll();
        });
        addListener(SWT.MouseDown, this::mouseDown);
        addListener(SWT.MouseMove, this::mouseMove);
        addListener(SWT.MouseUp, this::mouseUp);
        addListener(SWT.MouseDoubleClick, e -> {
            GanttEvent event = eventAt(e.x, e.y);
            if (event != null && e.button == 1) {
                for (GanttEventListenerAdapter l : new ArrayList<GanttEventListenerAdapter>(listeners)) {
                    l.eventDoubleClicked(event, new MouseEvent(e));
                }
            }
        });
        updateScrollBars();
    }

    void addGanttEventListener(GanttEventListenerAdapter listener) {
        listeners.add(listener);
    }

    void addEvent(GanttEvent event) {
        events.add(event);
        updateScrollBars();
        redraw();
    }

    void addConnection(GanttEvent from, GanttEvent to) {
        connections.add(new GanttEvent[] {from, to});
        redraw();
    }

    public void clearEvents() {
        events.clear();
        connections.clear();
        selection.clear();
        topRow = 0;
        updateScrollBars();
        redraw();
    }

    /** Scrolls so that the given day is the first one shown. */
    public void setDate(Calendar date) {
        firstDay = epochDay(date);
        updateScrollBars();
        redraw();
    }

    private static long epochDay(Calendar cal) {
        return LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).toEpochDay();
    }

    private int headerHeight() {
        return 2 * (textHeight + 4);
    }

    private int rowHeight() {
        return textHeight + 10;
    }

    private void redrawAll() {
        layoutEvents();
        redraw();
    }

    private void updateScrollBars() {
        Rectangle area = getClientArea();
        int visibleDays = Math.max(1, area.width / dayWidth);
        long min = firstDay;
        long max = firstDay + visibleDays;
        for (GanttEvent event : events) {
            min = Math.min(min, epochDay(event.getStartDate()));
            max = Math.max(max, epochDay(event.getEndDate()) + 1);
        }
        rangeStart = min - SCROLL_MARGIN_DAYS;
        ScrollBar h = getHorizontalBar();
        h.setValues((int) (firstDay - rangeStart), 0, (int) (max + SCROLL_MARGIN_DAYS - rangeStart), visibleDays, 1, Math.max(1, visibleDays - 1));

        int visibleRows = Math.max(1, (area.height - headerHeight()) / rowHeight());
        topRow = Math.max(0, Math.min(topRow, events.size() - visibleRows));
        getVerticalBar().setValues(topRow, 0, Math.max(events.size(), 1), visibleRows, 1, visibleRows);
        layoutEvents();
    }

    /** Sets every event's bounds for the days and rows now shown. */
    private void layoutEvents() {
        int rh = rowHeight();
        for (int row = 0; row < events.size(); row++) {
            GanttEvent event = events.get(row);
            int x = (int) (epochDay(event.getStartDate()) - firstDay) * dayWidth;
            int days = (int) (epochDay(event.getEndDate()) - epochDay(event.getStartDate())) + 1;
            event.setBounds(new Rectangle(x, headerHeight() + (row - topRow) * rh + 4, days * dayWidth, rh - 8));
        }
    }

    private Rectangle drawnBounds(GanttEvent event) {
        Rectangle b = event.getBounds();
        int shift = selection.contains(event) ? dragDays * dayWidth : 0;
        return new Rectangle(b.x + shift, b.y, b.width, b.height);
    }

    private void paint(GC gc) {
        layoutEvents();
        Rectangle area = getClientArea();
        Color black = getDisplay().getSystemColor(SWT.COLOR_BLACK);
        Color gray = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        Color lineGray = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(area);

        int top = textHeight + 4;
        int header = headerHeight();
        int visibleDays = area.width / dayWidth + 1;
        for (int i = 0; i < visibleDays; i++) {
            LocalDate day = LocalDate.ofEpochDay(firstDay + i);
            int x = i * dayWidth;
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
                gc.fillRectangle(x, header, dayWidth, area.height - header);
            }
            gc.setForeground(lineGray);
            if (view < 2 || day.getDayOfWeek() == DayOfWeek.MONDAY) {
                gc.drawLine(x, top, x, area.height);
            }
            gc.setForeground(black);
            if (day.getDayOfMonth() == 1 || i == 0) {
                gc.drawLine(x, 0, x, top);
                gc.drawText(months[day.getMonthValue() - 1] + " " + day.getYear(), x + 3, 2, true);
            }
            String label = null;
            if (view == 0) {
                label = weekdays[day.getDayOfWeek().getValue() % 7 + 1] + " " + day.getDayOfMonth();
            } else if (view == 1 || day.getDayOfWeek() == DayOfWeek.MONDAY) {
                label = String.valueOf(day.getDayOfMonth());
            }
            if (label != null) {
                gc.drawText(label, x + 3, top + 2, true);
            }
        }
        gc.setForeground(gray);
        gc.drawLine(0, top, area.width, top);
        gc.drawLine(0, header - 1, area.width, header - 1);

        gc.setClipping(0, header, area.width, area.height - header);
        for (GanttEvent event : events) {
            drawBar(gc, event);
        }
        gc.setForeground(black);
        gc.setBackground(black);
        for (GanttEvent[] c : connections) {
            drawConnection(gc, drawnBounds(c[0]), drawnBounds(c[1]));
        }
    }

    private void drawBar(GC gc, GanttEvent event) {
        Rectangle b = drawnBounds(event);
        Color status = event.getStatusColor() != null ? event.getStatusColor() : settings.getDefaultEventColor();
        Color gradient = event.getGradientStatusColor() != null ? event.getGradientStatusColor() : settings.getDefaultGradientEventColor();
        gc.setForeground(gradient);
        gc.setBackground(status);
        gc.fillGradientRectangle(b.x, b.y, b.width, b.height, true);
        boolean selected = selection.contains(event);
        gc.setForeground(getDisplay().getSystemColor(selected ? SWT.COLOR_BLACK : SWT.COLOR_DARK_GRAY));
        gc.setLineWidth(selected ? 2 : 1);
        gc.drawRectangle(b.x, b.y, b.width - 1, b.height - 1);
        gc.setLineWidth(1);
        int done = (b.width - 2) * Math.max(0, Math.min(100, event.getPercentComplete())) / 100;
        gc.drawLine(b.x + 1, b.y + b.height - 3, b.x + 1 + done, b.y + b.height - 3);

        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        if (settings.showNumberOfDaysOnBars()) {
            String days = String.valueOf(b.width / dayWidth);
            int w = gc.textExtent(days).x;
            if (w + 4 <= b.width) {
                gc.drawText(days, b.x + (b.width - w) / 2, b.y + (b.height - textHeight) / 2, true);
            }
        }
        String text = settings.getTextDisplayFormat().replace("#n#", event.getName() == null ? "" : event.getName());
        gc.drawText(text, b.x + b.width + 5, b.y + (b.height - textHeight) / 2, true);

        Image lock = settings.getLockImage();
        if (event == pressedLocked && lock != null) {
            gc.drawImage(lock, b.x + 2, b.y + (b.height - lock.getBounds().height) / 2);
        }
    }

    private static void drawConnection(GC gc, Rectangle from, Rectangle to) {
        int fx = from.x + from.width;
        int fy = from.y + from.height / 2;
        int tx = to.x;
        int ty = to.y + to.height / 2;
        int[] line;
        if (tx >= fx + 12) {
            line = new int[] {fx, fy, fx + 6, fy, fx + 6, ty, tx, ty};
        } else {
            int between = ty > fy ? to.y - 4 : from.y - 4;
            line = new int[] {fx, fy, fx + 6, fy, fx + 6, between, tx - 8, between, tx - 8, ty, tx, ty};
        }
        gc.drawPolyline(line);
        gc.fillPolygon(new int[] {tx, ty, tx - 5, ty - 4, tx - 5, ty + 4});
    }

    private GanttEvent eventAt(int x, int y) {
        if (y < headerHeight()) {
            return null;
        }
        for (GanttEvent event : events) {
            if (event.getBounds().contains(x, y)) {
                return event;
            }
        }
        return null;
    }

    private void mouseDown(Event e) {
        if (e.button != 1) {
            return;
        }
        GanttEvent event = eventAt(e.x, e.y);
        if (event == null) {
            return;
        }
        if ((e.stateMask & SWT.MOD1) == 0) {
            selection.clear();
        }
        if (!selection.contains(event)) {
            selection.add(event);
        }
        if (settings.enableDragAndDrop()) {
            dragStartX = e.x;
            dragDays = 0;
        } else {
            pressedLocked = event;
        }
        redraw();
        for (GanttEventListenerAdapter l : new ArrayList<GanttEventListenerAdapter>(listeners)) {
            l.eventSelected(event, new ArrayList<GanttEvent>(selection), new MouseEvent(e));
        }
    }

    private void mouseMove(Event e) {
        if (dragStartX >= 0) {
            int days = Math.round((e.x - dragStartX) / (float) dayWidth);
            if (days != dragDays) {
                dragDays = days;
                redraw();
            }
        }
    }

    private void mouseUp(Event e) {
        if (pressedLocked != null) {
            pressedLocked = null;
            redraw();
        }
        if (dragStartX < 0) {
            return;
        }
        int days = dragDays;
        dragStartX = -1;
        dragDays = 0;
        if (days != 0) {
            for (GanttEvent event : selection) {
                event.getStartDate().add(Calendar.DATE, days);
                event.getEndDate().add(Calendar.DATE, days);
            }
            updateScrollBars();
            redraw();
            for (GanttEventListenerAdapter l : new ArrayList<GanttEventListenerAdapter>(listeners)) {
                l.eventsMoved(new ArrayList<GanttEvent>(selection), new MouseEvent(e));
            }
        }
    }
}
