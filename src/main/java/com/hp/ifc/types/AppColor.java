package com.hp.ifc.types;

import java.io.Serializable;

/** An RGB colour. */
public class AppColor implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The system's control (dialog background) colour; shown as a light grey. */
    public static final AppColor CONTROL = new AppColor(225, 225, 225);

    private final int red;
    private final int green;
    private final int blue;

    public AppColor(int red, int green, int blue) {
        // Each component keeps its low 8 bits: 256 becomes 0, -1 becomes 255.
        this.red = red & 0xff;
        this.green = green & 0xff;
        this.blue = blue & 0xff;
    }

    /** Packed as 0xRRGGBB. */
    public int getRGB() {
        return (red << 16) | (green << 8) | blue;
    }

    /** Packed with red in the low byte (0xBBGGRR), the form the preferences store. */
    public int getValue() {
        // Red (255,0,0) gives 0x0000FF here and 0xFF0000 from getRGB.
        return (blue << 16) | (green << 8) | red;
    }

    public boolean equals(Object obj) {
        return obj instanceof AppColor && ((AppColor) obj).getRGB() == getRGB();
    }

    public int hashCode() {
        return getRGB();
    }

    public String toString() {
        return "AppColor(" + red + "," + green + "," + blue + ")";
    }
}
