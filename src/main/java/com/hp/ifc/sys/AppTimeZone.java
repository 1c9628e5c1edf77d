package com.hp.ifc.sys;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.wf.AppSession;

/**
 * The current time as the server sees it (the client's clock corrected by the drift that
 * AppSystemTimeChecker measures) and conversions between UTC and the user's time zone.
 * AppCalendar holds zone-free wall-clock fields.
 */
public class AppTimeZone {

    private static final double MILLIS_PER_DAY = 24d * 60 * 60 * 1000;

    private static final double DAY_SERIAL_OF_1970 = 25569d;

    private static volatile long systemClockDrift;

    private static final CopyOnWriteArrayList<IAppTimeZoneListener> listeners = new CopyOnWriteArrayList<IAppTimeZoneListener>();

    /** Client clock minus server clock, in milliseconds. */
    public static long getSystemClockDrift() {
        return systemClockDrift;
    }

    public static void setSystemClockDrift(long drift) {
        systemClockDrift = drift;
    }

    private static long now() {
        return System.currentTimeMillis() - systemClockDrift;
    }

    public static AppCalendar getCurrentUTC() {
        return new AppCalendar(new Date(now()));
    }

    public static AppCalendar getCurrentLocal() {
        long utc = now();
        return new AppCalendar(new Date(utc + TimeZone.getDefault().getOffset(utc)));
    }

    /** The current local date and time, formatted for display. */
    public static String getCurrentTime(AppSession session) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(now()));
    }

    /** Local wall-clock time to UTC. */
    public static AppCalendar toUTC(AppCalendar local) {
        long t = local.getTime().getTime();
        return new AppCalendar(new Date(t - TimeZone.getDefault().getOffset(t)));
    }

    /** A UTC day serial as wall-clock time of the given zone. */
    public static Double toLocalTime(String timeZoneID, double utc) {
        long epochMillis = Math.round((utc - DAY_SERIAL_OF_1970) * MILLIS_PER_DAY);
        return Double.valueOf(utc + TimeZone.getTimeZone(timeZoneID).getOffset(epochMillis) / MILLIS_PER_DAY);
    }

    public static void addListener(IAppTimeZoneListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(IAppTimeZoneListener listener) {
        listeners.remove(listener);
    }
}
