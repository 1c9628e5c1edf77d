package com.hp.ifc.rep.functions;

import java.io.Serializable;

/** A parameter of a value function: its label and primitive data type, and what may give it. */
public class AppValueFunctionParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String labelText;
    /**
     * Uses the primitive type numbers of AppValueFunctionEnum: 0 number, 1 date, 2 text, 4
     * reference.
     */
    private final int dataType;

    public AppValueFunctionParameter(String labelText, int dataType) {
        this.labelText = labelText;
        this.dataType = dataType;
    }

    public String getLabelText() {
        return labelText;
    }

    /** The primitive type of the parameter's value. */
    public int getDataType() {
        return dataType;
    }

    /** A parameter may be given by another function too. */
    public boolean functionAllowed() {
        // Always true, for every parameter, as is attributeAllowed.
        return true;
    }

    /** A parameter may be given by an attribute too. */
    public boolean attributeAllowed() {
        return true;
    }
}
