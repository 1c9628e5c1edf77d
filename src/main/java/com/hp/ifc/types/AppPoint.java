/*
 * Mutable x/y pair compared by value.
 */
package com.hp.ifc.types;

import java.io.Serializable;

/** A point or size: x and y. */
public class AppPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;

    public AppPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(Object obj) {
        return obj instanceof AppPoint && ((AppPoint) obj).x == x && ((AppPoint) obj).y == y;
    }

    /**
     * For example, (1,2) hashes to 31*1+2 = 33; changing x or y changes the hash.
     */
    public int hashCode() {
        return 31 * x + y;
    }
}
