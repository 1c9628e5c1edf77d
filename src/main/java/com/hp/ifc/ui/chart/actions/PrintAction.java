/*
 * Prints the chart view when run by passing it, with a true flag, to the application's print
 * utilities. Its text, tooltip and icon come from the label and image providers.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppChartView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.print.AppPrintUtilities;

import org.eclipse.jface.action.Action;

public class PrintAction extends Action {
	private AppChartView chartView;
	private ChartGenerator generator;

	public PrintAction(final AppChartView chartView, final ChartGenerator generator) {
		super();
		this.chartView = chartView;
		this.generator = generator;
		setText(AppUIManager.getLabelProvider().getLabelText(1000181L));
		setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000183L));
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/print"));
	}

	public void run() {
		AppPrintUtilities.print(chartView, true);
	}
}
