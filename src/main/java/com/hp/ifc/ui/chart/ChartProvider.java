/*
 * Creates ChartGenerator instances for a parent composite and reports chart capabilities.
 */
package com.hp.ifc.ui.chart;

import org.eclipse.swt.widgets.Composite;

public interface ChartProvider {
    ChartCapabilities getChartCapabilities();
    ChartGenerator newChartGenerator(Composite parent);
}
