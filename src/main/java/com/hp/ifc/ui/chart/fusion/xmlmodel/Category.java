/*
 * One axis category: a label, hover text, and a show-label flag that defaults to on.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Category {
	
	// hover
	public String toolText;
	public String label;
	
	// DEFAULT VALUES
	public boolean showLabel = true;

	
}
