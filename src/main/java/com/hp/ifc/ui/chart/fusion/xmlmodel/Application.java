/*
 * Holds an array of Apply entries that pair target objects with styles.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

public class Application {

	public Apply[] apply;
	
}
