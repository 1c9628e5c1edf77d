/*
 * Check-box action that shows or hides the chart's legend box according to its checked state.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class ToggleLegendAction extends Action {
	private ChartGenerator generator;

	public ToggleLegendAction(final ChartGenerator generator) {
		super("Lengend Box", IAction.AS_CHECK_BOX);
		this.generator = generator;
		setText("Lengend Box");
		setToolTipText("Legend Box");
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/chart_legend"));
	}

	@Override
	public void run() {
		// The checked state has already flipped when a check-box action runs, so it is the new
		// visibility.
		generator.setLegendBoxVisible(isChecked());
	}
}
