/*
 * Stand-in for com.hexapixel.widgets.calendarcombo.AbstractSettings (hexapixel calendar combo,
 * which no package registry serves): the texts and sizes of a CalendarCombo and its popup, with
 * only the members this project overrides or calls. All sizes are pixels.
 */
package com.hexapixel.widgets.calendarcombo;

public abstract class AbstractSettings {

    /** SimpleDateFormat pattern of the combo's text. */
    public String getDateFormat() {
        return "MM/dd/yyyy";
    }

    /** Shown in the combo once the date is cleared. */
    public String getNoDateSetText() {
        return "";
    }

    public String getTodayText() {
        return "Today";
    }

    public String getNoneText() {
        return "None";
    }

    public int getOneDateBoxSize() {
        return 22;
    }

    public int getBoxSpacer() {
        return 1;
    }

    public int getDatesLeftMargin() {
        return 5;
    }

    public int getDatesRightMargin() {
        return 5;
    }

    /** Height of the title row (month and year) and of the weekday row. */
    public int getHeaderHeight() {
        return 16;
    }

    public int getHeaderTopMargin() {
        return 4;
    }

    public int getButtonHeight() {
        return 20;
    }

    public int getCalendarWidth() {
        return (getOneDateBoxSize() + getBoxSpacer()) * 7 + getDatesLeftMargin() + getDatesRightMargin();
    }

    public int getCalendarHeight() {
        return getHeaderTopMargin() + getHeaderHeight() + 2 + 3 + getHeaderHeight() + 2 + 3
                + getOneDateBoxSize() * 6 + getButtonHeight() + 4;
    }
}
