/*
 * Plugs the JFreeChart backend into the chart layer: it returns the shared capabilities singleton
 * and builds a new JFreeChartGenerator under the given SWT parent on each call.
 */
package com.hp.ifc.ui.chart.jfree;

import com.hp.ifc.ui.chart.ChartCapabilities;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.ChartProvider;

import org.eclipse.swt.widgets.Composite;

public class JFreeChartProvider implements ChartProvider {

	@Override
	public ChartCapabilities getChartCapabilities() {
		return JFreeChartCapabilities.getInstance();
	}

	@Override
	public ChartGenerator newChartGenerator(Composite parent) {
		return new JFreeChartGenerator(parent);
	}

}
