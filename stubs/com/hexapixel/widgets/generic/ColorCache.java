/*
 * Stand-in for com.hexapixel.widgets.generic.ColorCache (from the hexapixel SWT widgets, which
 * no package registry serves), with only the members this project calls: one shared Color per
 * RGB value.
 */
package com.hexapixel.widgets.generic;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorCache {
    private static final ColorCache INSTANCE = new ColorCache();

    private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

    public static ColorCache getInstance() {
        return INSTANCE;
    }

    public synchronized Color getColor(int red, int green, int blue) {
        return colors.computeIfAbsent(new RGB(red, green, blue), Color::new);
    }
}
