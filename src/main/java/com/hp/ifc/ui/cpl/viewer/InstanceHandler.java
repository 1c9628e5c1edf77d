package com.hp.ifc.ui.cpl.viewer;

import org.xml.sax.SAXException;

/**
 * InstanceHandler interface
 *
 */
public interface InstanceHandler {
	/**
	 * handler of SAX parsing to handle instance data coming in. 
	 * @param instance
	 * @throws SAXException
	 */
    public void handleInstance(Instance instance) throws SAXException;
}
