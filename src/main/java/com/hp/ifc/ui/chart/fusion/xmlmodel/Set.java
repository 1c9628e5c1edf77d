/*
 * One data point: an untyped value, label, hover text, slice flag and link.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Set {
	
	public Object value;

	// hover
	public String toolText;
	public String label;

	public int isSliced;
	
	public String link;

}
