/*
 * Mutable rectangle compared by value on all four fields.
 */
package com.hp.ifc.types;

import java.io.Serializable;

/** A rectangle: position and size. */
public class AppRectangle implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    public int width;
    public int height;

    public AppRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AppRectangle)) {
            return false;
        }
        AppRectangle r = (AppRectangle) obj;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    public int hashCode() {
        // For example, (1,2,3,4) hashes to ((31+2)*31+3)*31+4 = 31810; changing a public field
        // changes it.
        return ((31 * x + y) * 31 + width) * 31 + height;
    }
}
