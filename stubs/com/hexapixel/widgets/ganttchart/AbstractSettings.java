/*
 * Stand-in for com.hexapixel.widgets.ganttchart.AbstractSettings (hexapixel Gantt chart, which
 * no package registry serves): how a GanttChart looks and what a user may do with it, with only
 * the members this project overrides or calls.
 */
package com.hexapixel.widgets.ganttchart;

import com.hexapixel.widgets.generic.ColorCache;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractSettings {

    /** Shown on a bar the user presses while dragging is off; null shows nothing. */
    public Image getLockImage() {
        return null;
    }

    /** Text drawn after each bar; #n# stands for the event's name. */
    public String getTextDisplayFormat() {
        return "#n#";
    }

    /** 0 days with weekday names, 1 days, 2 narrow days with weeks marked. */
    public int getInitialView() {
        return 1;
    }

    public boolean showNumberOfDaysOnBars() {
        return false;
    }

    /** Whether a user may drag bars to other dates. */
    public boolean enableDragAndDrop() {
        return true;
    }

    /** This stand-in offers no zooming. */
    public boolean enableZooming() {
        return false;
    }

    /** This stand-in offers no resizing of bars. */
    public boolean enableResizing() {
        return false;
    }

    /** This stand-in has no right-click menu. */
    public boolean showMenuItemsOnRightClick() {
        return false;
    }

    public Color getDefaultEventColor() {
        return ColorCache.getInstance().getColor(120, 160, 220);
    }

    public Color getDefaultGradientEventColor() {
        return ColorCache.getInstance().getColor(214, 228, 248);
    }

    /** Days the chart's first visible day lies before a date it is scrolled to. */
    public int getCalendarStartupDateOffset() {
        return -2;
    }
}
