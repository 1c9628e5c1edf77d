package com.hp.ifc.ui.chart.fusion.xmlmodel;

/**
 * A category at a numeric x position on an XY chart.
 */
public class XYCategory {

	// hover
	public String toolText;
	public String label;
	
	// asse x dell'xy
	public Object x;
	
	// DEFAULT VALUES
	public boolean showlabel = true;
	public boolean showVerticalLine = true;
	
}
