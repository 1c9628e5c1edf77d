/*
 * Holds one parsed object: its class name, a map of property name/value pairs, and at most one
 * reference made of a name, a referenced class name, a key binding name and a key value.
 * XmlDocumentHandler reuses a single instance for every object and calls clear() at each new one,
 * so what a consumer reads is only valid until the next object starts.
 */
package com.hp.ifc.ui.cpl.viewer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Instance {
	private static final String emptyString = new String("");
	private String className = emptyString;
	/**
	 * Starts and resets to null rather than empty, because XmlViewerDoc treats a null reference
	 * name as "no reference" and skips the reference rows.
	 */
	private String propertyReferenceName = null;
	private String propertyReferenceClassName = emptyString;
	private String propertyReferenceKeyName = emptyString;
	private String propertyReferenceKeyValue = emptyString;
	/**
	 * A repeated property name overwrites the earlier value. The HashMap keeps no insertion order,
	 * so iteration order differs from document order.
	 */
	private Map<String, String> properties = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * Restores exactly the field initial values, including null for the reference name.
	 */
	public void clear() {
		className = emptyString;
		propertyReferenceName = null;
		propertyReferenceClassName = emptyString;
		propertyReferenceKeyName = emptyString;
		propertyReferenceKeyValue = emptyString;        
		properties.clear();
	}
    
    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public void setClassName(String name) {
        className = name;
    }
    
    public String getClassName() {
    	return className;
    }

    /**
     * Returns the field itself, so a later clear() empties the map the caller is holding.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setPropertyReferenceName(String n) {
    	propertyReferenceName = n;
    }
    public void setPropertyReferenceClassName(String n) {
    	propertyReferenceClassName = n;
    }
    /**
     * The key binding name is kept in propertyReferenceKeyName.
     */
    public void setPropertyReferenceKeyBinding(String n) {
    	propertyReferenceKeyName = n;
    }
    public void setPropertyReferenceKeyValue(String v) {
    	propertyReferenceKeyValue = v;
    }
    
    public String getPropertyReferenceName() {
    	return propertyReferenceName;
    }
    public String getPropertyReferenceClassName() {
    	return propertyReferenceClassName;
    }
    public String getPropertyReferenceKeyBinding() {
    	return propertyReferenceKeyName;
    }
    public String getPropertyReferenceKeyValue() {
    	return propertyReferenceKeyValue;
    }
}
