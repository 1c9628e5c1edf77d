/*
 * Holds the OID, name and display text shared by repository infos; getText and toString fall back
 * to the name when no text is set. The nested Delta records one audited field change as a field
 * name with its old and new value.
 */
package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;

import java.io.Serializable;

/** Base of the repository infos: an OID, a name and a text. */
public abstract class AppAbstractInfo implements Serializable
{
    protected AppOID id;
    protected String name;
    protected String text;

    /**
     * Leaves all three fields null, for subclasses that set them later.
     */
    protected AppAbstractInfo()
    {
    }

    protected AppAbstractInfo(AppOID id, String name, String text)
    {
        this.id = id;
        this.name = name;
        this.text = text;
    }

    public AppOID getID()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getText()
    {
        // A null text falls back to the name, so an info with only a name still shows something;
        // with both null this returns null.
        return text != null ? text : name;
    }

    public String toString()
    {
        return getText();
    }

    /** One changed field of an info, as audited. */
    public static class Delta implements Serializable
    {
        private final String fieldName;
        private final Object fromValue;
        private final Object toValue;

        public Delta(String fieldName, Object fromValue, Object toValue)
        {
            this.fieldName = fieldName;
            this.fromValue = fromValue;
            this.toValue = toValue;
        }

        public String getFieldName()
        {
            return fieldName;
        }

        public Object getFromValue()
        {
            return fromValue;
        }

        public Object getToValue()
        {
            return toValue;
        }
    }
}
