/*
 * Adds axis names, y-axis bounds, display flags and single-series points; the bounds are Integer
 * so they can be left null.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class LineDataSet extends AbstractDataSet {
	
	public String xAxisName;
	public String yAxisName;
	
	public Integer yAxisMaxValue;
	public Integer yAxisMinValue;

	public boolean showValues;
	public boolean showLabels;
	public boolean connectNullData;
	
	public Set[] set;
	
}
