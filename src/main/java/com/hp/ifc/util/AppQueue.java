package com.hp.ifc.util;

import java.util.LinkedList;

/** A FIFO queue; get() on an empty queue gives null. */
public class AppQueue {

    private final LinkedList<Object> items = new LinkedList<Object>();

    public synchronized void put(Object item) {
        items.addLast(item);
    }

    public synchronized Object get() {
        // The check and the removal are atomic under the lock. A null item that was put returns
        // the same as an empty queue.
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }
}
