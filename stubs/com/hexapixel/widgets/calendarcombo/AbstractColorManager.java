/*
 * Stand-in for com.hexapixel.widgets.calendarcombo.AbstractColorManager (hexapixel calendar
 * combo, which no package registry serves): the colours of a CalendarCombo's popup by theme.
 * This project only constructs it with a theme number (1, 2 or 3); the colours are used by
 * CalendarCombo.
 */
package com.hexapixel.widgets.calendarcombo;

import com.hexapixel.widgets.generic.ColorCache;

import org.eclipse.swt.graphics.Color;

public abstract class AbstractColorManager {
    /** Per theme: title background, selected day, today's frame. */
    private static final int[][][] THEMES = {
        {{196, 215, 243}, {251, 200, 79}, {187, 85, 3}},
        {{214, 216, 222}, {251, 200, 79}, {187, 85, 3}},
        {{212, 222, 190}, {251, 200, 79}, {187, 85, 3}},
    };

    private final int[][] colors;

    public AbstractColorManager(int theme) {
        colors = THEMES[theme >= 1 && theme <= THEMES.length ? theme - 1 : 0];
    }

    Color getTitleBackground() {
        return color(0);
    }

    Color getSelectedDayBackground() {
        return color(1);
    }

    Color getTodayFrame() {
        return color(2);
    }

    private Color color(int i) {
        return ColorCache.getInstance().getColor(colors[i][0], colors[i][1], colors[i][2]);
    }
}
