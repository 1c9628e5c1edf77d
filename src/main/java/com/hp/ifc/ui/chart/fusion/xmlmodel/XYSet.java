/*
 * One XY point with untyped x and y, a link, hover text and a show-value flag.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class XYSet {

	public boolean showValue;
	
	public Object x;
	public Object y;
	
	public String link;
	
	// hover
	public String toolText;
	
}
