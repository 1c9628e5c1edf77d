/*
 * Mutable interval kept as separate month, day, hour, minute and second fields, with nothing
 * normalised or range-checked. equals compares the fields one by one, so 1 day and 24 hours are
 * different values.
 */
package com.hp.ifc.types;

import java.io.Serializable;

/** A calendar interval in months, days, hours, minutes and seconds. */
public class AppTimeSpan implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field starts at 0, and negative values are kept as given.
     */
    private int months;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AppTimeSpan)) {
            return false;
        }
        AppTimeSpan t = (AppTimeSpan) obj;
        return t.months == months && t.days == days && t.hours == hours && t.minutes == minutes
                && t.seconds == seconds;
    }

    /**
     * The hash weighs the fields roughly like a seconds count: days=1 gives 24*60*60 = 86400, and
     * hours=24 also gives 86400 though the two are not equal.
     */
    public int hashCode() {
        return (((months * 31 + days) * 24 + hours) * 60 + minutes) * 60 + seconds;
    }
}
