/*
 * Stand-in for com.hexapixel.widgets.ganttchart.GanttEvent (hexapixel Gantt chart, which no
 * package registry serves), with only the members this project calls: one bar of a GanttChart,
 * from its start day to its end day.
 */
package com.hexapixel.widgets.ganttchart;

import java.util.Calendar;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

public class GanttEvent {
    private final Object data;
    private final String name;
    private final Calendar start;
    private final Calendar end;
    private final int percentComplete;
    private Color statusColor;
    private Color gradientStatusColor;
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);

    public GanttEvent(Object data, String name, Calendar start, Calendar end, int percentComplete) {
        this.data = data;
        this.name = name;
        this.start = start;
        this.end = end;
        this.percentComplete = percentComplete;
    }

    public Object getData() {
        return data;
    }

    public Calendar getStartDate() {
        return start;
    }

    public void setStatusColor(Color color) {
        statusColor = color;
    }

    public void setGradientStatusColor(Color color) {
        gradientStatusColor = color;
    }

    /** Where the bar lies in the chart's drawing area; x is negative left of the visible days. */
    public Rectangle getBounds() {
        return bounds;
    }

    String getName() {
        return name;
    }

    Calendar getEndDate() {
        return end;
    }

    int getPercentComplete() {
        return percentComplete;
    }

    Color getStatusColor() {
        return statusColor;
    }

    Color getGradientStatusColor() {
        return gradientStatusColor;
    }

    void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }
}
