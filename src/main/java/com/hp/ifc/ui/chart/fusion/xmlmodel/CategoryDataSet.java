/*
 * Adds axis names, categories and multi-series data to the shared settings for category charts.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class CategoryDataSet extends AbstractDataSet {
	
	public String xAxisName;
	public String yAxisName;
	
	public Categories categories; 
	
	public Sets[] dataset;
	
	public Boolean useRoundEdges;
	public String numDivLines;

}
