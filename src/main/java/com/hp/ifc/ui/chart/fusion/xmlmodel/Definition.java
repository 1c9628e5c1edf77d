/*
 * Holds the array of Style entries defined inside a Styles block.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Definition {
	
	public Style[] style;
	
}
