/*
 * Saves the current chart by handing the generator to its chart capabilities' save method with a
 * null second argument. The text and tooltip use the same label.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;

import org.eclipse.jface.action.Action;

public class SaveAction extends Action {
	private ChartGenerator generator;

	public SaveAction(final ChartGenerator generator) {
		super();
		this.generator = generator;
		setText(AppUIManager.getLabelProvider().getLabelText(1000166L));
		setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000166L));
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/save"));
	}

	public void run() {
		generator.getChartCapabilities().save(generator, null);
	}
}
