/*
 * Check-box action that turns the chart's point labels on or off from its checked state.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class TogglePointLabelAction extends Action {
	private ChartGenerator generator;

	public TogglePointLabelAction(final ChartGenerator generator) {
		super("Point Label", IAction.AS_CHECK_BOX);
		this.generator = generator;
		setText("Point Label");
		setToolTipText("Point Label");
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/pointlabel"));
	}

	public void run() {
		// Triggering a check-box action flips its checked state before run, so this forwards the
		// new setting.
		generator.setShowPointLabel(isChecked());
	}
}
