/*
 * Stand-in for com.hexapixel.widgets.calendarcombo.ICalendarListener (hexapixel calendar combo,
 * which no package registry serves), with only the members this project implements.
 */
package com.hexapixel.widgets.calendarcombo;

import java.util.Calendar;

public interface ICalendarListener {
    /** A date was picked or typed; null when the date was cleared. */
    void dateChanged(Calendar date);

    void popupClosed();
}
