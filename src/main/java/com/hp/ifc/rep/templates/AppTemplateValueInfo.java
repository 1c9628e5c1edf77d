package com.hp.ifc.rep.templates;

import com.hp.ifc.types.AppOID;

import java.io.Serializable;

/** One value of a template: an attribute and its value as text (a reference as its OID). */
public class AppTemplateValueInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppOID attributeID;
    /**
     * The value is text, e.g. a reference kept as its OID's long value "42"; turning it back into
     * a value is left to the caller.
     */
    private final String value;

    public AppTemplateValueInfo(AppOID attributeID, String value) {
        this.attributeID = attributeID;
        this.value = value;
    }

    public AppOID getAttributeID() {
        return attributeID;
    }

    public String getValue() {
        return value;
    }
}
