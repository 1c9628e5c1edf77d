/*
 * Stand-in for com.hexapixel.widgets.calendarcombo.CalendarCombo (hexapixel calendar combo,
 * which no package registry serves), with only the members this project calls: a text field in
 * which a date is typed, and an arrow that opens a month calendar to pick one. A picked date, a
 * typed one confirmed with Enter, Today and None are told to the calendar listeners.
 */
package com.hexapixel.widgets.calendarcombo;

import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CalendarCombo extends Composite {
    private final AbstractSettings settings;
    private final AbstractColorManager colorManager;
    private final Text text;
    private final Canvas arrow;
    private final List<ICalendarListener> listeners = new ArrayList<ICalendarListener>();
    private final Listener closer = this::closeOnOutsideEvent;

    private Shell popup;
    /** First day of the month the popup shows. */
    private Calendar shownMonth;
    private Calendar selected;

    public CalendarCombo(Composite parent, int style, AbstractSettings settings, AbstractColorManager colorManager) {
        super(parent, style);
        this.settings = settings;
        this.colorManager = colorManager;
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
        setLayout(layout);
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The arrow takes no focus, so opening the popup leaves the typing in the text field.
        arrow = new Canvas(this, SWT.NO_FOCUS);
        int arrowSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        arrow.setLayoutData(new GridData(arrowSize, arrowSize));
        arrow.addListener(SWT.Paint, e -> paintArrow(e.gc));
        setTabList(new Control[] {text});

        arrow.addListener(SWT.MouseDown, e -> {
            if (e.button != 1 || !isEnabled()) {
                return;
            }
            if (popup == null) {
                openPopup();
            } else {
                closePopup();
            }
        });
        text.addListener(SWT.DefaultSelection, e -> {
            Calendar typed = parse(text.getText());
            if (typed != null) {
                closePopup();
                setDate(typed);
            }
        });
        text.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ESC) {
                closePopup();
            } else if (e.keyCode == SWT.F4 || (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.ALT) != 0)) {
                openPopup();
            }
        });
        addListener(SWT.Dispose, e -> closePopup());
    }

    public void addCalendarListener(ICalendarListener listener) {
        listeners.add(listener);
    }

    /** The text field the date is typed in. */
    public Text getCombo() {
        return text;
    }

    public void setText(String string) {
        text.setText(string);
    }

    private void paintArrow(GC gc) {
        Rectangle r = arrow.getClientArea();
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawRectangle(0, 0, r.width - 1, r.height - 1);
        gc.setBackground(getDisplay().getSystemColor(isEnabled() ? SWT.COLOR_WIDGET_FOREGROUND : SWT.COLOR_WIDGET_NORMAL_SHADOW));
        int cx = r.width / 2;
        int cy = r.height / 2;
        gc.fillPolygon(new int[] {cx - 4, cy - 2, cx + 4, cy - 2, cx, cy + 3});
    }

    private Calendar parse(String string) {
        SimpleDateFormat format = new SimpleDateFormat(settings.getDateFormat());
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(string.trim(), pos);
        if (date == null || pos.getIndex() != string.trim().length()) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /** Shows the date (or, for null, no date) and tells the listeners. */
    private void setDate(Calendar date) {
        selected = date;
        text.setText(date == null ? settings.getNoDateSetText() : new SimpleDateFormat(settings.getDateFormat()).format(date.getTime()));
        for (ICalendarListener l : new ArrayList<ICalendarListener>(listeners)) {
            l.dateChanged(date == null ? null : (Calendar) date.clone());
        }
    }

    private void openPopup() {
        if (popup != null) {
            return;
        }
        Calendar typed = parse(text.getText());
        if (typed != null) {
            selected = typed;
        }
        shownMonth = selected != null ? (Calendar) selected.clone() : today();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);

        popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_FOCUS);
        popup.setLayout(null);
        Canvas canvas = new Canvas(popup, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
        int width = settings.getCalendarWidth();
        int height = settings.getCalendarHeight();
        canvas.setBounds(0, 0, width, height);
        canvas.addListener(SWT.Paint, e -> paint(e.gc, width, height));
        canvas.addListener(SWT.MouseDown, e -> {
            if (e.button == 1) {
                click(canvas, e.x, e.y, width, height);
            }
        });
        popup.setSize(width, height);
        Point below = toDisplay(0, getSize().y);
        Rectangle screen = getMonitor().getClientArea();
        int y = below.y + height > screen.y + screen.height ? toDisplay(0, 0).y - height : below.y;
        int x = Math.max(screen.x, Math.min(below.x, screen.x + screen.width - width));
        popup.setLocation(x, y);
        popup.setVisible(true);
        getDisplay().addFilter(SWT.MouseDown, closer);
        getShell().addListener(SWT.Deactivate, closer);
        popup.addListener(SWT.Deactivate, closer);
        getShell().addListener(SWT.Move, closer);
    }

    private void closeOnOutsideEvent(Event e) {
        if (e.type == SWT.Deactivate) {
            // Activation may pass between this shell and the popup; only another shell closes it.
            getDisplay().asyncExec(() -> {
                Shell active = getDisplay().getActiveShell();
                if (!isDisposed() && active != popup && active != getShell()) {
                    closePopup();
                }
            });
        } else if (e.type == SWT.Move || ((Control) e.widget).getShell() != popup && e.widget != arrow) {
            closePopup();
        }
    }

    private void closePopup() {
        if (popup == null) {
            return;
        }
        getDisplay().removeFilter(SWT.MouseDown, closer);
        if (!getShell().isDisposed()) {
            getShell().removeListener(SWT.Deactivate, closer);
            getShell().removeListener(SWT.Move, closer);
        }
        popup.dispose();
        popup = null;
        for (ICalendarListener l : new ArrayList<ICalendarListener>(listeners)) {
            l.popupClosed();
        }
    }

    // Popup rows, top down: title (arrows, month and year), weekday names, six weeks of dates,
    // then the Today and None buttons.

    private int weekdaysTop() {
        return settings.getHeaderTopMargin() + settings.getHeaderHeight() + 2 + 3;
    }

    private int datesTop() {
        return weekdaysTop() + settings.getHeaderHeight() + 2 + 3;
    }

    private int buttonsTop(int height) {
        return height - settings.getButtonHeight() - 4;
    }

    private int rowHeight(int height) {
        return (buttonsTop(height) - 3 - datesTop()) / 6;
    }

    private Rectangle dateBox(int index, int height) {
        int box = settings.getOneDateBoxSize();
        int x = settings.getDatesLeftMargin() + (index % 7) * (box + settings.getBoxSpacer());
        return new Rectangle(x, datesTop() + (index / 7) * rowHeight(height), box, rowHeight(height));
    }

    private Rectangle button(int which, int width, int height) {
        int left = settings.getDatesLeftMargin();
        int half = (width - left - settings.getDatesRightMargin() - 4) / 2;
        return new Rectangle(left + which * (half + 4), buttonsTop(height), half, settings.getButtonHeight());
    }

    /** The first day drawn in the grid: the start of the week holding the month's first day. */
    private Calendar gridStart() {
        Calendar day = (Calendar) shownMonth.clone();
        int back = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DATE, -back);
        return day;
    }

    private static Calendar today() {
        Calendar today = Calendar.getInstance();
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            today.set(field, 0);
        }
        return today;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void paint(GC gc, int width, int height) {
        Color black = getDisplay().getSystemColor(SWT.COLOR_BLACK);
        Color gray = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(0, 0, width, height);
        gc.setForeground(gray);
        gc.drawRectangle(0, 0, width - 1, height - 1);

        int titleTop = settings.getHeaderTopMargin();
        int headerHeight = settings.getHeaderHeight();
        gc.setBackground(colorManager.getTitleBackground());
        gc.fillRectangle(1, titleTop, width - 2, headerHeight);
        gc.setForeground(black);
        String title = new SimpleDateFormat("MMMM yyyy").format(shownMonth.getTime());
        Point extent = gc.textExtent(title);
        int textY = titleTop + (headerHeight - extent.y) / 2;
        gc.drawText(title, (width - extent.x) / 2, textY, true);
        gc.drawText("<", settings.getDatesLeftMargin(), textY, true);
        gc.drawText(">", width - settings.getDatesRightMargin() - gc.textExtent(">").x, textY, true);

        String[] names = new DateFormatSymbols().getShortWeekdays();
        int firstDay = shownMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            String name = names[(firstDay - 1 + i) % 7 + 1];
            Rectangle box = dateBox(i, height);
            while (name.length() > 1 && gc.textExtent(name).x > box.width) {
                name = name.substring(0, name.length() - 1);
            }
            gc.drawText(name, box.x + (box.width - gc.textExtent(name).x) / 2, weekdaysTop(), true);
        }
        int line = weekdaysTop() + headerHeight + 2;
        gc.setForeground(gray);
        gc.drawLine(settings.getDatesLeftMargin(), line, width - settings.getDatesRightMargin(), line);

        Calendar today = Calendar.getInstance();
        Calendar day = gridStart();
        for (int i = 0; i < 42; i++, day.add(Calendar.DATE, 1)) {
            Rectangle box = dateBox(i, height);
            if (sameDay(day, selected)) {
                gc.setBackground(colorManager.getSelectedDayBackground());
                gc.fillRectangle(box);
            }
            if (sameDay(day, today)) {
                gc.setForeground(colorManager.getTodayFrame());
                gc.drawRectangle(box.x, box.y, box.width - 1, box.height - 1);
            }
            gc.setForeground(day.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH) ? black : gray);
            String number = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
            extent = gc.textExtent(number);
            gc.drawText(number, box.x + (box.width - extent.x) / 2, box.y + (box.height - extent.y) / 2, true);
        }

        String[] labels = {settings.getTodayText(), settings.getNoneText()};
        for (int i = 0; i < 2; i++) {
            Rectangle b = button(i, width, height);
            gc.setBackground(colorManager.getTitleBackground());
            gc.fillRectangle(b);
            gc.setForeground(gray);
            gc.drawRectangle(b.x, b.y, b.width - 1, b.height - 1);
            gc.setForeground(black);
            extent = gc.textExtent(labels[i]);
            gc.drawText(labels[i], b.x + (b.width - extent.x) / 2, b.y + (b.height - extent.y) / 2, true);
        }
    }

    private void click(Canvas canvas, int x, int y, int width, int height) {
        int titleTop = settings.getHeaderTopMargin();
        if (y >= titleTop && y < titleTop + settings.getHeaderHeight()) {
            if (x < width / 4) {
                shownMonth.add(Calendar.MONTH, -1);
            } else if (x > width * 3 / 4) {
                shownMonth.add(Calendar.MONTH, 1);
            }
            canvas.redraw();
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (button(i, width, height).contains(x, y)) {
                closePopup();
                setDate(i == 0 ? today() : null);
                return;
            }
        }
        Calendar day = gridStart();
        for (int i = 0; i < 42; i++, day.add(Calendar.DATE, 1)) {
            if (dateBox(i, height).contains(x, y)) {
                closePopup();
                setDate(day);
                return;
            }
        }
    }
}
