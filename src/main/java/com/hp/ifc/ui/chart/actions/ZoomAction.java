/*
 * Runs one zoom operation, fixed at construction, by handing it and the generator to the chart
 * capabilities.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.Zoom;

import org.eclipse.jface.action.Action;

public class ZoomAction extends Action {

	private ChartGenerator generator;
	private Zoom type;

	public ZoomAction(final ChartGenerator generator, final Zoom zoom) {
		super();
		this.generator = generator;
		this.type = zoom;

		// A label id of -1 falls back to the zoom's name, and the tooltip repeats whichever text
		// was chosen.
		if (type.getLabelId() != -1L) {
			setText(AppUIManager.getLabelProvider().getLabelText(type.getLabelId()));
		} else {
			setText(type.getName());
		}
		setToolTipText(this.getText());
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/" + type.getImage()));
	}

	public void run() {
		generator.getChartCapabilities().zoom(generator, type);
	}
}
