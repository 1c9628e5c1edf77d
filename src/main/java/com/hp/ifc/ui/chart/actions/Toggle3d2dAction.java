/*
 * Check-box action that sets the generator's 3D mode from its checked state.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class Toggle3d2dAction extends Action {
	private ChartGenerator generator;

	public Toggle3d2dAction(ChartGenerator generator) {
	    
		super("3D/2D", IAction.AS_CHECK_BOX);
		this.generator = generator;
		setText("3D/2D");
		setToolTipText("3D/2D");
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/3d2d"));
	}

	@Override
	public void run() {
		// Triggering a check-box action toggles its checked state before run, so this passes the
		// new state.
		generator.setIs3D(isChecked());
	}
}
