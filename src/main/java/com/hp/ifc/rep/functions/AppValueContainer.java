/*
 * Holds one value for a target attribute, set by one of three constructors: an attribute path, a
 * fixed object with its primitive type, or a value function. AppValueFunctionInfo reads the value
 * back through the getters when it evaluates, and toString picks the text to show.
 */
package com.hp.ifc.rep.functions;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDateTime;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/**
 * A value given to an attribute (the target): the value of another attribute, a fixed value or
 * the result of a value function.
 */
public class AppValueContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppOID target;
    private AppOID[] attribute;
    private Object objectValue;
    /**
     * -1 means the value has no primitive type. Only the fixed-value constructor sets it, and
     * toString checks it for 1, the date type (DATE in AppValueFunctionEnum).
     */
    private int primitiveType = -1;
    private AppValueFunctionInfo functionInfo;
    private boolean useRelatedItemValues;

    public AppValueContainer(AppOID[] attribute, AppOID target) {
        this.attribute = attribute;
        this.target = target;
    }

    public AppValueContainer(Object objectValue, AppOID target, int primitiveType) {
        this.objectValue = objectValue;
        this.target = target;
        this.primitiveType = primitiveType;
    }

    public AppValueContainer(AppValueFunctionInfo functionInfo, AppOID target) {
        this.functionInfo = functionInfo;
        this.target = target;
    }

    public AppOID[] getAttribute() {
        return attribute;
    }

    public Object getObjectValue() {
        return objectValue;
    }

    public AppValueFunctionInfo getFunctionInfo() {
        return functionInfo;
    }

    public boolean getUseRelatedItemValues() {
        return useRelatedItemValues;
    }

    public void setUseRelatedItemValues(boolean useRelatedItemValues) {
        this.useRelatedItemValues = useRelatedItemValues;
    }

    /** The attribute's caption, the fixed value or the function's description. */
    public String toString(AppSession session) {
        // The attribute path wins over the function, and the function wins over the fixed value. A
        // container built with a null path falls through to the later checks.
        if (attribute != null)
            return AppDictionary.getInstance().getAttributeText(attribute, false);
        if (functionInfo != null)
            return functionInfo.getDescriptionText(false, 0, session);
        // A null fixed value shows as an empty slot, not as "null".
        if (objectValue == null)
            return "";
        // A fixed date is a day-serial Double formatted through AppDateTime for the session. Other
        // fixed values use toString, so Double 2.0 gives "2.0".
        if (primitiveType == 1)
            return AppDataTypes.get(AppDateTime.class).format(session, objectValue);
        return objectValue.toString();
    }
}
