/*
 * A growable list of values; putValue appends each value at its end.
 */
package com.hp.ifc.util.marshal;

import java.util.Vector;

/** A list of values. */
public class AppVector extends Vector<Object> {
    private static final long serialVersionUID = 1L;

    public void putValue(Object value) {
        addElement(value);
    }
}
