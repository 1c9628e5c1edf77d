/*
 * Opens the chart capabilities' custom properties dialog for the generator when run. Like the
 * other chart actions, it takes its text and icon from the application's providers and uses one
 * label for both text and tooltip.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;

import org.eclipse.jface.action.Action;

public class ShowPropertiesDialogAction extends Action {
	private ChartGenerator generator;

	public ShowPropertiesDialogAction(final ChartGenerator generator) {
		super();
		this.generator = generator;
		setText(AppUIManager.getLabelProvider().getLabelText(1000085L));
		setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000085L));
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/chart_properties"));
	}

	public void run() {
		generator.getChartCapabilities().showCustomPropertiesDialog(generator);
	}
}
