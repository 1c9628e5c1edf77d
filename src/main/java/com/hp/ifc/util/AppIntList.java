/*
 * An int list backed by an array that grows by a fixed step when full; toIntArray returns a copy
 * cut to the filled part.
 */
package com.hp.ifc.util;

import java.io.Serializable;
import java.util.Arrays;

/** A growing list of ints. */
public class AppIntList implements Serializable {

    private static final long serialVersionUID = 1L;

    private int[] values;
    private int size;
    private final int increment;

    public AppIntList(int capacity, int increment) {
        values = new int[capacity];
        this.increment = increment;
    }

    public AppIntList(int[] initial) {
        // Cloning keeps later changes to the caller's array out of the list; growth from here is
        // one slot at a time.
        values = initial.clone();
        size = initial.length;
        increment = 1;
    }

    public void add(int value) {
        if (size == values.length) {
            // Growth is linear: with capacity 2 and increment 3, the third add makes the array 5
            // long. The increment must be at least 1, or an add on a full array throws
            // ArrayIndexOutOfBoundsException.
            values = Arrays.copyOf(values, values.length + increment);
        }
        values[size++] = value;
    }

    public int[] toIntArray() {
        return Arrays.copyOf(values, size);
    }
}
