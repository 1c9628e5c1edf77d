package com.hp.ifc.sys;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.eclipse.swt.widgets.Widget;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppCalendarEnum;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDateTime;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

/**
 * The current time as the server sees it (the client's clock corrected by the drift that
 * AppSystemTimeChecker measures) and conversions between UTC and the primary time zone of the
 * settings (a time zone item: offset in hours and daylight saving rules). AppCalendar holds
 * zone-free wall-clock fields.
 */
public class AppTimeZone {

    private static final double MILLIS_PER_DAY = 24d * 60 * 60 * 1000;

    /**
     * Days from the serial origin 1899-12-30 to 1970-01-01. Serial 25569.5 is 1970-01-01 12:00
     * UTC.
     */
    private static final double DAY_SERIAL_OF_1970 = 25569d;

    /** The primary time zone setting and the time zone entity type. */
    static final long PRIMARY_TIME_ZONE = 2735931395L;
    static final long TIME_ZONE = 2690908176L;

    /**
     * Volatile so that a drift set on another thread is seen by now() without locking.
     */
    private static volatile long systemClockDrift;

    private static AppOID zoneID;

    private static TimeZone zone = TimeZone.getDefault();

    private static final CopyOnWriteArrayList<IAppTimeZoneListener> listeners = new CopyOnWriteArrayList<IAppTimeZoneListener>();

    /** Client clock minus server clock, in milliseconds. */
    public static long getSystemClockDrift() {
        return systemClockDrift;
    }

    public static void setSystemClockDrift(long drift) {
        systemClockDrift = drift;
    }

    private static long now() {
        // The drift is client minus server. With the client 10 s ahead the drift is 10000, and
        // this gives a time 10 s earlier.
        return System.currentTimeMillis() - systemClockDrift;
    }

    /**
     * The primary time zone of the settings (before logon the system's). Read again when the
     * setting names another zone or the time zone items have changed; the listeners are told when
     * it changes after its first read (a disposed widget among them is let go instead).
     */
    public static TimeZone getTimeZone() {
        TimeZone changed;
        synchronized (AppTimeZone.class) {
            AppSession session = AppWorkflowManager.getCurrentSession();
            // Without a session the current zone is kept, which at first is the system default.
            AppOID id = session == null ? null : AppGeneralSettings.getValueAsOID(PRIMARY_TIME_ZONE);
            // && binds before ||. The cached zone is returned when no zone is set, or when the id
            // is unchanged and the items are fresh.
            if (id == null || id.equals(zoneID) && AppCacheManager.isFresh(TIME_ZONE))
                return zone;
            // Marked fresh before reading, so later calls reuse this zone until the time zone
            // items change again.
            AppCacheManager.setAsFresh(TIME_ZONE);
            IAppEntity item = session.getEntityHome(TIME_ZONE).open(id, null);
            // If the item cannot be opened, the current zone stays.
            changed = item == null ? zone : toTimeZone(id.toString(), item::getValue);
            boolean firstRead = zoneID == null;
            zoneID = id;
            // hasSameRules ignores the ID, so a zone with other ID but equal rules is not
            // announced. zoneID is still updated, so it is not read again.
            if (changed.hasSameRules(zone))
                return zone;
            zone = changed;
            // The first read only replaces the startup default and tells no one.
            if (firstRead)
                return zone;
        }
        // Listeners run outside the lock, so other threads are not held up while listener code
        // runs.
        for (IAppTimeZoneListener listener : listeners) {
            // Removing while iterating is allowed by CopyOnWriteArrayList; the loop goes on over
            // its snapshot.
            if (listener instanceof Widget && ((Widget) listener).isDisposed())
                listeners.remove(listener);
            else
                listener.timeZoneChanged();
        }
        return changed;
    }

    /** A time zone item's values (offset in hours, daylight saving from its start to its end rule) as a java.util.TimeZone. */
    public static TimeZone toTimeZone(String id, Function<AppOID, Object> values) {
        Number offset = (Number) values.apply(new AppOID(2690908184L));
        // Hours to milliseconds: 5.5 gives 19800000. A missing offset means UTC+0.
        int rawOffset = offset == null ? 0 : (int) Math.round(offset.doubleValue() * 3600000d);
        // Only an explicit TRUE turns on daylight saving. Null or false gives a fixed offset.
        if (!Boolean.TRUE.equals(values.apply(new AppOID(281476946395249L))))
            return new SimpleTimeZone(rawOffset, id);
        // Day-of-week-in-month rules, where a negative week counts from the month's end (-1 is the
        // last). Times are wall-clock milliseconds.
        return new SimpleTimeZone(rawOffset, id,
                month(values.apply(new AppOID(281476946395250L))), week(values, 281476946395251L, 281476946395252L),
                weekDay(values.apply(new AppOID(281476946395253L))), time(values, 281476946395254L, 281476946395255L),
                month(values.apply(new AppOID(281476946395256L))), week(values, 281476946395257L, 281476946395258L),
                weekDay(values.apply(new AppOID(281476946395259L))), time(values, 281476946395260L, 281476946395261L));
    }

    private static int month(Object oid) {
        // A missing month falls back to January.
        return oid instanceof AppOID ? AppCalendarEnum.MonthEnum.getMonth(((AppOID) oid).longValue()) : Calendar.JANUARY;
    }

    private static int weekDay(Object oid) {
        return oid instanceof AppOID ? AppCalendarEnum.WeekDayEnum.getWeekDay(((AppOID) oid).longValue()) : Calendar.SUNDAY;
    }

    /** The week of the month, counted from the month's end when reverse is set. */
    private static int week(Function<AppOID, Object> values, long week, long reverse) {
        Number n = (Number) values.apply(new AppOID(week));
        // A missing week, or week 0, counts as the first week.
        int w = n == null || n.intValue() == 0 ? 1 : n.intValue();
        // Week 1 with reverse set gives -1, the last such weekday of the month.
        return Boolean.TRUE.equals(values.apply(new AppOID(reverse))) ? -w : w;
    }

    private static int time(Function<AppOID, Object> values, long hour, long minute) {
        Number h = (Number) values.apply(new AppOID(hour));
        Number m = (Number) values.apply(new AppOID(minute));
        // 2 hours 30 minutes gives 9000000 ms.
        return (h == null ? 0 : h.intValue()) * 3600000 + (m == null ? 0 : m.intValue()) * 60000;
    }

    public static AppCalendar getCurrentUTC() {
        return new AppCalendar(new Date(now()));
    }

    public static AppCalendar getCurrentLocal() {
        long utc = now();
        // The offset applies at this instant, so it includes daylight saving. The result holds
        // wall-clock fields.
        return new AppCalendar(new Date(utc + getTimeZone().getOffset(utc)));
    }

    /** The current local date and time, formatted for display in the session. */
    public static String getCurrentTime(AppSession session) {
        // The UTC time is passed as is; AppDateTime formats in the primary zone.
        return AppDataTypes.get(AppDateTime.class).format(session, getCurrentUTC());
    }

    /** Local wall-clock time to UTC. */
    public static AppCalendar toUTC(AppCalendar local) {
        long t = local.getTime().getTime();
        TimeZone tz = getTimeZone();
        // The offset is taken at t minus the raw offset, an estimate of the UTC instant. For +1
        // with summer +2, local 12:00 is looked up at 11:00 and gives 10:00 UTC.
        return new AppCalendar(new Date(t - tz.getOffset(t - tz.getRawOffset())));
    }

    /** A UTC day serial as wall-clock time of the given zone. */
    public static Double toLocalTime(String timeZoneID, double utc) {
        // Serial 25569.5 gives 43200000 ms since 1970.
        long epochMillis = Math.round((utc - DAY_SERIAL_OF_1970) * MILLIS_PER_DAY);
        // An ID that TimeZone does not know gives GMT. An offset of +2 h adds 0.0833 days.
        return Double.valueOf(utc + TimeZone.getTimeZone(timeZoneID).getOffset(epochMillis) / MILLIS_PER_DAY);
    }

    public static void addListener(IAppTimeZoneListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(IAppTimeZoneListener listener) {
        listeners.remove(listener);
    }
}
