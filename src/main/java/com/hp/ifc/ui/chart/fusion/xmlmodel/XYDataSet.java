/*
 * Adds axis names, XY categories, XY series and a division-line count to the shared settings.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class XYDataSet extends AbstractDataSet {
	
	public String xAxisName;
	public String yAxisName;
	
	public XYCategories categories; 
	
	public XYSets[] dataset;
	
	public String numDivLines;
	
}
