/*
 * A named XY series of points whose anchors default to 4 sides, radius 4 and fixed hex colors.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class XYSets {

	public String seriesName;
	
    public boolean showValues;
    
    public int anchorSides = 4;
    public int anchorRadius = 4;
    public String anchorBgColor = "D5FFD5";
    public String anchorBorderColor = "009900";
	
	public XYSet[] set;

}
