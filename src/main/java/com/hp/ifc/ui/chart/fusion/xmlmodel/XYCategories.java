package com.hp.ifc.ui.chart.fusion.xmlmodel;

/**
 * E' diverso da Categories perche' gestisce delle vline sopra l'xy
 */
public class XYCategories {

	/**
	 * Colors are hex values without '#'.
	 */
	public String verticalLineColor = "B0B0B0";
	public int verticalLineThickness = 1;
	
	public XYCategory[] category;

}
