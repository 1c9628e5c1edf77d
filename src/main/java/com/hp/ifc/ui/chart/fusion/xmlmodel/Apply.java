/*
 * Pairs a target object name with the styles string applied to it.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Apply {
	
	public String toObject;
	public String styles;

}
