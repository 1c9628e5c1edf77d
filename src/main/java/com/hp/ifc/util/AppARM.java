/*
 * Times one named transaction in milliseconds: startTransaction stamps the clock, stopTransaction
 * adds the span to a run count and running total and traces them through AppDebug, and
 * initTransaction resets all three.
 */
package com.hp.ifc.util;

/** Response time measurement of one named transaction; each stop reports the elapsed time. */
public class AppARM {

    private final String name;
    /**
     * A value of -1 means no transaction is running, and stopTransaction then does nothing.
     */
    private long started = -1;
    private long count;
    private long total;

    public AppARM(String name) {
        this.name = name;
    }

    public void initTransaction() {
        started = -1;
        count = 0;
        total = 0;
    }

    public void startTransaction() {
        started = System.currentTimeMillis();
    }

    public void stopTransaction() {
        if (started < 0) {
            return;
        }
        long elapsed = System.currentTimeMillis() - started;
        // Clearing the stamp makes a second stop without a new start return early instead of
        // counting the same run twice.
        started = -1;
        count++;
        total += elapsed;
        AppDebug.println("ARM " + name + ": " + elapsed + " ms (" + count + " runs, " + total + " ms)");
    }
}
