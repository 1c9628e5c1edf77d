/*
 * Adds pie display options to the shared chart settings; zero-value slices are hidden by default,
 * the other flags start on, and labelSepChar starts null.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class PieDataSet extends AbstractDataSet {

	// DEFAULT VALUES
	public boolean showZeroPies = false;
	public boolean showPercentValues = true;
	public boolean showPercentInToolTip = true;
	public boolean showLabels = true;
	public boolean showValues = true;
	public String labelSepChar;
	public boolean defaultAnimation = true;
	public boolean enableRotation = true;

	public Set[] set;
		
}
