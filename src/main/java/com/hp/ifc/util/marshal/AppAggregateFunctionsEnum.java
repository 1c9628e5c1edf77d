package com.hp.ifc.util.marshal;

import com.hp.ifc.rep.AppDictionary;

/**
 * Functions of grouped queries (charts): aggregates of the values, and date formats grouping
 * dates by period. Labels are dictionary ids LABEL_BASE + function.
 */
public class AppAggregateFunctionsEnum {
    /**
     * Functions start at 1. A function of 0 in AppCriterium means none is applied.
     */
    public static final int COUNT = 1;
    public static final int SUM = 2;
    public static final int AVERAGE = 3;
    public static final int MINIMUM = 4;
    public static final int MAXIMUM = 5;
    /** Date formats; the period as text: yyyy, yyyy-Qn, yyyy-MM, yyyy-Www (ISO week), yyyy-MM-dd. */
    public static final int YEAR = 6;
    public static final int QUARTER = 7;
    public static final int MONTH = 8;
    public static final int WEEK = 9;
    public static final int DAY = 10;

    private static final long LABEL_BASE = 281481134932010L;

    public static int[] getAllDataFormatFunctions() {
        // A new array on each call, so callers may change it.
        return new int[] { YEAR, QUARTER, MONTH, WEEK, DAY };
    }

    public static String toString(int function) {
        // For example, SUM reads label LABEL_BASE + 2.
        return AppDictionary.getInstance().getLabelText(LABEL_BASE + function);
    }
}
