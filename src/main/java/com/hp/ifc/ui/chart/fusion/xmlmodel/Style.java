/*
 * A named style with a type string and an integer size.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Style {
	
	public String name;
	public String type;
	public int size;

}
