package com.hp.ifc.ui;

/** Thrown when a value is not one of the constants of its enumeration class. */
public class InvalidEnumException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public InvalidEnumException(String name, int value, Class enumClass) {
        // For example, ("orientation", 2, Orientation.class) gives "Invalid value 2 of orientation
        // for com.hp.ifc.ui.Orientation". The exception is unchecked.
        super("Invalid value " + value + " of " + name + " for " + enumClass.getName());
    }
}
