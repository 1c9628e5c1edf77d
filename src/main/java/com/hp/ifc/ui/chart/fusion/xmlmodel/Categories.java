/*
 * Renders the category list as a categories XML element, delegating each Category and the optional
 * VLine to XmlGenerator.
 */
package com.hp.ifc.ui.chart.fusion.xmlmodel;

import com.hp.ifc.ui.chart.fusion.IXmlizable;
import com.hp.ifc.ui.chart.fusion.XmlGenerator;

public class Categories implements IXmlizable {

	public Category[] category;
	
	public VLine vLine;
	
	public String toXml() {
		StringBuilder build = new StringBuilder("<categories>");

		// category must be non-null; an empty array yields just the opening and closing tags.
		for (Category cat : category) {
			build.append(XmlGenerator.toXml(cat, "category"));
			if (vLine != null)
				build.append(XmlGenerator.toXml(vLine, "vLine"));			
		}
		
		build.append("</categories>");
		
		return build.toString();
	}
	
}
