/*
 * Short codes for horizontal alignment: left, center and right.
 */
package com.hp.ifc.ui;

public interface AlignmentConstants
{

    public static final short AlignLeft = 0;
    public static final short AlignCenter = 1;
    public static final short AlignRight = 2;
}
