/*
 * Groups style definitions with their application to chart objects.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Styles {

	public Definition definition;
	public Application application;
	
}
