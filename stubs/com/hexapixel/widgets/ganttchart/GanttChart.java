/*
 * Stand-in for com.hexapixel.widgets.ganttchart.GanttChart (hexapixel Gantt chart, which no
 * package registry serves), with only the members this project calls: a composite holding the
 * GanttComposite that draws the events and tells the listeners what the user does with them.
 */
package com.hexapixel.widgets.ganttchart;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class GanttChart extends Composite {
    private final GanttComposite ganttComposite;

    public GanttChart(Composite parent, int style, AbstractSettings settings) {
        super(parent, style);
        setLayout(new FillLayout());
        ganttComposite = new GanttComposite(this, settings);
    }

    public GanttComposite getGanttComposite() {
        return ganttComposite;
    }

    public void addGanttEventListener(GanttEventListenerAdapter listener) {
        ganttComposite.addGanttEventListener(listener);
    }

    public void addEvent(GanttEvent event) {
        ganttComposite.addEvent(event);
    }

    /** Draws an arrow from the end of one event to the start of the other. */
    public void addConnection(GanttEvent from, GanttEvent to) {
        ganttComposite.addConnection(from, to);
    }
}
