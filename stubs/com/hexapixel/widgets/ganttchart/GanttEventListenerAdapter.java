/*
 * Stand-in for com.hexapixel.widgets.ganttchart.GanttEventListenerAdapter (hexapixel Gantt
 * chart, which no package registry serves): what a GanttChart tells about its events, each
 * method doing nothing until overridden.
 */
package com.hexapixel.widgets.ganttchart;

import java.util.List;

import org.eclipse.swt.events.MouseEvent;

public class GanttEventListenerAdapter {

    /** A bar was clicked; allSelectedEvents holds every selected event, this one included. */
    public void eventSelected(GanttEvent event, List<GanttEvent> allSelectedEvents, MouseEvent me) {
    }

    public void eventDoubleClicked(GanttEvent event, MouseEvent me) {
    }

    /** The user dragged these events to new dates. */
    public void eventsMoved(List<GanttEvent> events, MouseEvent me) {
    }
}
