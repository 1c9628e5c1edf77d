/*
 * Turns SAX events into Instance objects and passes each one to the registered InstanceHandler
 * when its VALUE.OBJECT element ends. startElement reads attributes (class name, property name,
 * reference name, class and key binding) and records whether the next text belongs to a VALUE or a
 * KEYVALUE. characters stores that text, and endElement commits property pairs and key values and
 * dispatches the object. setInstanceHandler must be called before parsing, since endElement calls
 * the handler directly.
 */
package com.hp.ifc.ui.cpl.viewer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XmlDocumentHandler used to parse XML messages
 * 
 */

public class XmlDocumentHandler extends DefaultHandler {
    private InstanceHandler instHandler = null;
    private Instance instance = new Instance();
    /**
     * Holds VALUE or KEYVALUE from the latest such start tag and is never reset, so it only
     * matters while currentAttr allows text to be captured.
     */
    private int currentElement = 0;
    private String propertyName = "";
    private String propertyValue = "";
    private String keyValue = "";
    /**
     * The tag of the latest element without attributes, cleared after one text callback, so only
     * the first text chunk after such a tag is kept.
     */
    private String currentAttr = "";

    private static final int VALUE = 2;
    private static final int KEYVALUE = 1;	

    public void setInstanceHandler(InstanceHandler handler)
    {
        instHandler = handler;
    }
    

    public XmlDocumentHandler() {
        super();
    }
    
    public void startElement(String uri, String localName, String tag, Attributes atts) {
        if (tag.equalsIgnoreCase("VALUE"))
        		currentElement = VALUE;
        else if (tag.equalsIgnoreCase("KEYVALUE")) {
    			currentElement = KEYVALUE;
    			// Reset so that a KEYVALUE with no text stores an empty key value.
    			keyValue = "";
        }

        else if (tag.equalsIgnoreCase("VALUE.OBJECT")) {
        	// Drops the previous object's data from the shared Instance before this one's data
        	// arrives.
        	instance.clear();
        }
        else if (tag.equalsIgnoreCase("INSTANCE")) {
                instance.setClassName( atts.getValue("CLASSNAME"));
		}
		else if (tag.equalsIgnoreCase("PROPERTY")) {
			propertyName = atts.getValue("NAME");
			propertyValue = "";
		}
		else if (tag.equalsIgnoreCase("PROPERTY.REFERENCE")) {
			instance.setPropertyReferenceName(atts.getValue("NAME"));
		}
		else if (tag.equalsIgnoreCase("INSTANCENAME")) {
			instance.setPropertyReferenceClassName(atts.getValue("CLASSNAME"));
		}
		else if (tag.equalsIgnoreCase("KEYBINDING")) {
			instance.setPropertyReferenceKeyBinding(atts.getValue("NAME"));
		}			
		// Example: <VALUE> has no attributes, so currentAttr becomes "VALUE" and its text is
		// captured. <PROPERTY NAME="x"> has an attribute and does not enable capture. The tag
		// comparison here is case-sensitive.
		if (atts.getLength() == 0 && !tag.equals("Document")) {
			currentAttr = tag;
		}
    }

    public void endElement(String uri, String localName, String tag) throws SAXException {
		if (tag.equalsIgnoreCase("PROPERTY")) {
			// Stores the most recent name and value pair. If a PROPERTY has no VALUE, an empty
			// value is stored.
			instance.addProperty(propertyName, propertyValue);
		}
		else if (tag.equalsIgnoreCase("KEYVALUE")) {
			instance.setPropertyReferenceKeyValue(keyValue);
		}					
        else if (tag.equalsIgnoreCase("VALUE.OBJECT")) {
            // Instance has been constructed!
            instHandler.handleInstance(instance);
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (!currentAttr.equals("")) {
            // Trimmed, so whitespace-only text stores an empty string.
            String text = (new String(ch, start, length)).trim();
            switch (currentElement) {
				case VALUE:
					propertyValue = text;
					break;
				case KEYVALUE:
					keyValue = text;
					break;					
            }
            currentAttr = "";
        }
    }
}
