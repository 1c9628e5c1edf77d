/*
 * Holds chart-level settings shared by the pie, line, category and XY data sets; palette 1 and the
 * on flags are defaults.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

import org.eclipse.swt.graphics.Color;

public class AbstractDataSet {
	public String caption;
	
	// DEFAULT VALUE
	public int palette = 1;
	
	// DEFAULT VALUES
	public boolean animation = true;
	public boolean showToolTip = true;
	public boolean showLegend = true;
	
	public String clickURL;
	public Color bgColor;
	public Color canvasBgColor;
	
	public Styles styles;

}
