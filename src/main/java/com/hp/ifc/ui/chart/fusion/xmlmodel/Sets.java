/*
 * A named series of Set points with its own show-values flag.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Sets {

	public String seriesName;

	public boolean showValues;

	
	public Set[] set;

}
