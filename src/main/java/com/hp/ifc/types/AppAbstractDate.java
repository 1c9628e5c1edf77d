/*
 * Base of the date and time data types: values are Double day serials, and text is parsed and
 * formatted with SimpleDateFormat patterns taken from the JVM default locale's DateFormat styles.
 * The subclass chooses the list of display format codes, whose first entry is the default. It also
 * chooses whether text is in AppTimeZone's primary zone or in UTC. toObject tries each format in
 * order and takes the first that consumes the whole input. format falls back to the default when
 * the requested code is unknown.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date or time type. Values are day serials (Double, UTC); text is in the user's locale
 * and, for types with a time of day, in the primary time zone (AppTimeZone).
 */
public abstract class AppAbstractDate implements IAppDataType, Serializable {

    private static final long serialVersionUID = 1L;

    static final int DATE_SHORT = 5001;
    static final int DATE_LONG = 5002;
    static final int DATETIME_SHORT = 6001;
    static final int DATETIME_LONG = 6002;
    static final int TIME_SHORT = 7001;
    static final int TIME_LONG = 7002;

    /** The display formats, the default first, then further input forms. */
    private final int[] formats;
    /**
     * True reads and writes text in the primary zone; false uses UTC, so the text shows the
     * serial's own date and time without a shift.
     */
    private final boolean localTime;

    AppAbstractDate(int[] formats, boolean localTime) {
        this.formats = formats;
        this.localTime = localTime;
    }

    /** The SimpleDateFormat pattern of a display format, or null if it is no date format. */
    public static String getFormatString(AppSession session, int dispFormat) {
        // The session argument is not read; every pattern comes from the JVM default locale.
        switch (dispFormat) {
            case DATE_SHORT:
                return shortDate();
            case DATE_LONG:
                return pattern(DateFormat.getDateInstance(DateFormat.LONG));
            case DATETIME_SHORT:
                // Date-time formats join the four-digit short date and the locale's time pattern
                // with a space.
                return shortDate() + " " + pattern(DateFormat.getTimeInstance(DateFormat.SHORT));
            case DATETIME_LONG:
                return shortDate() + " " + pattern(DateFormat.getTimeInstance(DateFormat.MEDIUM));
            case TIME_SHORT:
                return pattern(DateFormat.getTimeInstance(DateFormat.SHORT));
            case TIME_LONG:
                return pattern(DateFormat.getTimeInstance(DateFormat.MEDIUM));
            default:
                return null;
        }
    }

    public int getPrimitiveType() {
        return 1;
    }

    public int getMaxLength() {
        return -1;
    }

    public int getDisplayFormat(AppSession session) {
        return formats[0];
    }

    /**
     * Returns null for a code this type does not list, even when getFormatString knows that code.
     */
    public AppDisplayFormat getDisplayFormat(int index) {
        for (int f : formats) {
            if (f == index) {
                return new AppDisplayFormat(index, getFormatString(null, index));
            }
        }
        return null;
    }

    public AppDisplayFormat[] getDisplayFormats() {
        return Arrays.stream(formats).mapToObj(this::getDisplayFormat).toArray(AppDisplayFormat[]::new);
    }

    public Object toObject(AppSession session, Object value) {
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Date) {
            return AppUtilities.dateToDouble((Date) value);
        }
        if (value instanceof AppCalendar) {
            return ((AppCalendar) value).toDouble();
        }
        // Null and blank text give null, meaning no value, rather than an error.
        String s = value == null ? "" : value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (int f : formats) {
            // A new ParsePosition for each format; requiring the index to reach the end rejects
            // trailing text that parse would otherwise ignore. Example: for AppDateTime in a
            // locale whose short date is M/d/yy, 3/4/2024 fails both date-time patterns and is
            // then read by DATE_SHORT as that day's local midnight.
            ParsePosition pos = new ParsePosition(0);
            Date d = dateFormat(getFormatString(session, f)).parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return AppUtilities.dateToDouble(d);
            }
        }
        // No format matched; the message names the default format's pattern.
        throw AppMsg.create(AppAbstractNumber.MSG_INVALID, getFormatString(session, formats[0]));
    }

    public String format(AppSession session, Object value, int displayFormat) {
        Date d;
        if (value instanceof Number) {
            d = AppUtilities.doubleToDate(((Number) value).doubleValue());
        } else if (value instanceof Date) {
            d = (Date) value;
        } else if (value instanceof AppCalendar) {
            d = ((AppCalendar) value).getTime();
        } else {
            // Values of any other type are shown through toString instead of being rejected.
            return value == null ? "" : value.toString();
        }
        String p = getFormatString(session, displayFormat);
        // An unknown display format falls back to the type's default.
        return dateFormat(p != null ? p : getFormatString(session, formats[0])).format(d);
    }

    private SimpleDateFormat dateFormat(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over into the next year.
        f.setLenient(false);
        // A new formatter is built for each call, so no SimpleDateFormat is shared between
        // threads, and the primary zone is looked up again each time.
        f.setTimeZone(localTime ? AppTimeZone.getTimeZone() : TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** The locale's short date, with the year in four digits. */
    private static String shortDate() {
        String p = pattern(DateFormat.getDateInstance(DateFormat.SHORT));
        // Example: d/M/yy becomes d/M/yyyy; a pattern that already contains yyyy is kept
        // unchanged.
        return p.contains("yyyy") ? p : p.replace("yy", "yyyy");
    }

    private static String pattern(DateFormat f) {
        return ((SimpleDateFormat) f).toPattern();
    }
}
