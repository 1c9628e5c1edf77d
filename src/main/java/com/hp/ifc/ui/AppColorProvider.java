/*
 * Caches one SWT Color per RGB value for a display, creating each colour on its first request.
 * Both the AppColor overload and the component overload end in the synchronized RGB lookup. The
 * provider owns every colour it hands out and disposes all of them when the display is disposed,
 * so callers must not dispose them.
 */
package com.hp.ifc.ui;

import com.hp.ifc.types.AppColor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Shared SWT colours, one per RGB value, disposed with the display. */
public class AppColorProvider implements IColorProvider {

    private final Display display;
    private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

    public AppColorProvider(Display display) {
        this.display = display;
        display.disposeExec(new Runnable() {
            public void run() {
                for (Color c : colors.values())
                    c.dispose();
            }
        });
    }

    public Color getColor(AppColor color) {
        int rgb = color.getRGB();
        // Splits a packed 0xRRGGBB int into its components: 0x336699 gives red 0x33 (51), green
        // 0x66 (102) and blue 0x99 (153).
        return getColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
    }

    public Color getColor(int red, int green, int blue) {
        return getColor(new RGB(red, green, blue));
    }

    /** Null for no RGB (GTK's font dialog gives none). */
    public synchronized Color getColor(RGB rgb) {
        if (rgb == null)
            return null;
        // RGB compares by value, so equal triples share one Color.
        Color c = colors.get(rgb);
        if (c == null) {
            c = new Color(display, rgb);
            colors.put(rgb, c);
        }
        return c;
    }
}
