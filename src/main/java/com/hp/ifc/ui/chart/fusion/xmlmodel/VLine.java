/*
 * Vertical line settings, defaulting to color B0B0B0, thickness 1 and not dashed.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class VLine {

	// DEFAULT VALUES
	public String color = "B0B0B0";
	public int thickness = 1;
	public boolean dashed = false;
	
}
