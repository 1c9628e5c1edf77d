package com.hp.ifc.ui.chart.fusion;

/**
 * Implemented by model objects that write their own XML instead of going through generic field
 * mapping.
 */
public interface IXmlizable {

	/**
	 * Le caratteristiche xml dell'oggetto
	 * 
	 * @return Xml
	 */
	public abstract String toXml();

}
