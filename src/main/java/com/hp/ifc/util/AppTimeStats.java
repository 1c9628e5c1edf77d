package com.hp.ifc.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Sums of measured times by name, reported through AppDebug. */
public final class AppTimeStats {

    private static final Map<String, long[]> stats = new LinkedHashMap<String, long[]>();

    private AppTimeStats() {
    }

    public static synchronized void clear() {
        stats.clear();
    }

    /** Adds the time from start to end (ms) under name: total and count. */
    public static synchronized void addTime(String name, long start, long end) {
        // The array per name holds the total in [0] and the count in [1]. For example, 40 ms then
        // 60 ms give a total of 100 in 2.
        long[] s = stats.computeIfAbsent(name, k -> new long[2]);
        s[0] += end - start;
        s[1]++;
        AppDebug.println("time " + name + ": " + (end - start) + " ms (total " + s[0] + " ms in " + s[1] + ")");
    }
}
