/*
 * Checks parsing and formatting of the integer, double, currency, date, date-time, time and
 * duration types. A fixed US locale and Berlin time zone keep separators, date order and the
 * local-time shift predictable. setUp saves the JVM defaults and tearDown restores them, because
 * both are process-wide and later tests would otherwise inherit them. assertInvalid treats
 * rejection as an AppException thrown by toObject.
 */
package com.hp.ifc.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.ifc.rep.AppException;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AppDataTypesTest {

    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void numbersParseAndFormat() {
        AppInteger integer = AppDataTypes.get(AppInteger.class);
        assertEquals(Integer.valueOf(12345), integer.toObject(null, "12,345"));
        assertEquals("12,345", integer.format(null, 12345));
        // With the extra code 4009, the same value formats without the grouping comma.
        assertEquals("12345", integer.format(null, 12345, 4009));
        // Blank text parses to null instead of being rejected.
        assertNull(integer.toObject(null, " "));
        assertInvalid(integer, "1.5");
        // Trailing letters are rejected rather than ignored after the digits.
        assertInvalid(integer, "12abc");

        AppDouble dbl = AppDataTypes.get(AppDouble.class);
        assertEquals(Double.valueOf(1234.5), dbl.toObject(null, "1,234.5"));
        assertEquals("1,234.5", dbl.format(null, 1234.5));
        // Currency formats the integer 2 with two decimals.
        assertEquals("2.00", AppDataTypes.get(AppCurrency.class).format(null, 2));
    }

    @Test
    public void datesAndTimesParseAndFormat() {
        AppDate date = AppDataTypes.get(AppDate.class);
        Double serial = (Double) date.toObject(null, "3/15/2024");
        // The date parses to the Double serial of that day's midnight. The 1e-9 tolerance absorbs
        // floating-point error.
        assertEquals(new AppCalendar(2024, 3, 15, 0, 0, 0).toDouble(), serial, 1e-9);
        assertEquals("3/15/2024", date.format(null, serial));
        // February 30 is rejected rather than rolled over into March.
        assertInvalid(date, "2/30/2024");

        // date-times are stored in UTC and shown in local time (Berlin: UTC+1 in January)
        AppDateTime dateTime = AppDataTypes.get(AppDateTime.class);
        Double dt = (Double) dateTime.toObject(null, "1/2/2024 10:30 AM");
        // 10:30 in Berlin in January is 9:30 UTC, which is the value the serial must match.
        assertEquals(new AppCalendar(2024, 1, 2, 9, 30, 0).toDouble(), dt, 1e-9);
        assertEquals("1/2/2024 10:30 AM", dateTime.format(null, dt));
        // format also accepts an AppCalendar and applies the same shift to local time.
        assertEquals("1/2/2024 10:30 AM", dateTime.format(null, new AppCalendar(2024, 1, 2, 9, 30, 0)));

        AppTime time = AppDataTypes.get(AppTime.class);
        // Round-trips through toObject with format code 7002, keeping the seconds.
        assertEquals("10:30:15 AM", time.format(null, time.toObject(null, "10:30:15 AM"), 7002));
        assertInvalid(time, "25:00");
    }

    @Test
    public void durationsParseAndFormat() {
        AppDuration duration = AppDataTypes.get(AppDuration.class);
        // 36 hours parses to 1.5, so durations are held in days.
        assertEquals(1.5, (Double) duration.toObject(null, "36:00"), 1e-9);
        assertEquals("36:00", duration.format(null, 1.5));
        // A negative duration under an hour keeps its sign and a zero hour.
        assertEquals("-0:45", duration.format(null, duration.toObject(null, "-0:45")));
        // 75 is out of range for the minutes part.
        assertInvalid(duration, "1:75");
    }

    /**
     * Any other exception propagates and fails the test as an error.
     */
    private static void assertInvalid(IAppDataType type, String text) {
        try {
            type.toObject(null, text);
            fail("accepted " + text);
        } catch (AppException expected) {
        }
    }
}
