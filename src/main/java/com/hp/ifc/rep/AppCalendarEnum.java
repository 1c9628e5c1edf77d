package com.hp.ifc.rep;

import java.util.Calendar;

/**
 * Months and week days are code items (the month and week day entity types of the repository
 * data); these turn their OIDs into java.util.Calendar numbers.
 */
public class AppCalendarEnum
{
    /** The month items: JANUARY_OID for January, one more for each month after it. */
    public static final class MonthEnum
    {
        static final long JANUARY_OID = 900000301L;

        private MonthEnum()
        {
        }

        /** Calendar.JANUARY.. for a month item's OID, else -1. */
        public static int getMonth(long oid)
        {
            // Subtracting in long and checking the range before the int cast means a far-off OID
            // cannot wrap into a month. For example, 900000304 gives 3, which is Calendar.APRIL.
            long m = oid - JANUARY_OID;
            return m >= 0 && m < 12 ? Calendar.JANUARY + (int) m : -1;
        }
    }

    /** The week day items: SUNDAY_OID for Sunday, one more for each day after it. */
    public static final class WeekDayEnum
    {
        static final long SUNDAY_OID = 900000321L;

        private WeekDayEnum()
        {
        }

        /** Calendar.SUNDAY.. for a week day item's OID, else -1. */
        public static int getWeekDay(long oid)
        {
            // Calendar.SUNDAY is 1, so 900000327 gives 7, which is Calendar.SATURDAY.
            long d = oid - SUNDAY_OID;
            return d >= 0 && d < 7 ? Calendar.SUNDAY + (int) d : -1;
        }
    }
}
