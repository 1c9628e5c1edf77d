package com.hp.ifc.types;

import com.hp.ifc.util.AppUtilities;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A date and time of day, held as a wall-clock time without a zone (AppTimeZone converts
 * between UTC and local). Months count from 1. toDouble gives the day serial the data uses
 * (days since 1899-12-30, the time as the fraction).
 */
public class AppCalendar implements Serializable, Comparable<AppCalendar> {

    private static final long serialVersionUID = 1L;

    /**
     * Fields are read in UTC, so the stored millis act as zone-free wall-clock fields whatever the
     * JVM zone.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private long millis;

    /** The current time (UTC). */
    public AppCalendar() {
        // Takes the client clock unchanged; AppTimeZone.getCurrentUTC applies the drift.
        millis = System.currentTimeMillis();
    }

    public AppCalendar(Date date) {
        millis = date.getTime();
    }

    public AppCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = calendar();
        // Clearing also zeroes the milliseconds that calendar() set.
        c.clear();
        // Calendar months count from 0. Fields out of range roll over, so month 13 is January of
        // the next year.
        c.set(year, month - 1, day, hour, minute, second);
        millis = c.getTimeInMillis();
    }

    public Date getTime() {
        // A new Date each call, so changing it leaves this calendar untouched.
        return new Date(millis);
    }

    public void setTime(Date date) {
        millis = date.getTime();
    }

    /** Milliseconds since 1970 (UTC wall clock). */
    public long toLong() {
        return millis;
    }

    public double toDouble() {
        return AppUtilities.dateToDouble(getTime());
    }

    public int getYear() {
        return field(Calendar.YEAR);
    }

    public int getMonth() {
        return field(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return field(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return field(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return field(Calendar.MINUTE);
    }

    public int getSecond() {
        return field(Calendar.SECOND);
    }

    public void addHours(int hours) {
        // Multiplied as long: 1000 hours is 3.6e9 ms, beyond int.
        millis += hours * 3600000L;
    }

    public void addMillis(long ms) {
        millis += ms;
    }

    /** Sets the time of day to that of the given calendar, or to midnight if null. */
    public void setTimeOfDay(AppCalendar time) {
        Calendar c = calendar();
        // Keeps the date and replaces only the time of day; milliseconds become 0.
        c.set(Calendar.HOUR_OF_DAY, time == null ? 0 : time.getHour());
        c.set(Calendar.MINUTE, time == null ? 0 : time.getMinute());
        c.set(Calendar.SECOND, time == null ? 0 : time.getSecond());
        c.set(Calendar.MILLISECOND, 0);
        millis = c.getTimeInMillis();
    }

    public int compareTo(AppCalendar other) {
        // Compares by millis, like equals and hashCode.
        return Long.compare(millis, other.millis);
    }

    public boolean equals(Object obj) {
        return obj instanceof AppCalendar && ((AppCalendar) obj).millis == millis;
    }

    public int hashCode() {
        return Long.hashCode(millis);
    }

    public String toString() {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", getYear(), getMonth(), getDay(), getHour(),
                getMinute(), getSecond());
    }

    private Calendar calendar() {
        Calendar c = new GregorianCalendar(UTC);
        c.setTimeInMillis(millis);
        return c;
    }

    private int field(int field) {
        return calendar().get(field);
    }
}
