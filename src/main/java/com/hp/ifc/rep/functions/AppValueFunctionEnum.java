/*
 * Keeps the list of value functions. FUNCTIONS holds one shared AppValueFunction per id, each with
 * its result type, whether it needs a function value, its originating type and its parameters.
 * getValueFunctions filters that list by result type. get resolves an id and is called by
 * AppValueFunction.readResolve, so a function read back from a stream is one of these instances.
 */
package com.hp.ifc.rep.functions;

import java.util.ArrayList;
import java.util.List;

/** The value functions, by the primitive type of their result (8: all number functions). */
public final class AppValueFunctionEnum {

    /**
     * These ids are what AppValueFunction.compute switches on and what equals and hashCode
     * compare. readResolve looks a deserialized function up through get by this id, so an id with
     * no entry below resolves to null.
     */
    static final int NOW = 1;
    static final int ADD_DAYS = 2;
    static final int ADD_HOURS = 3;
    static final int DAYS_BETWEEN = 4;
    static final int ADD = 5;
    static final int SUBTRACT = 6;
    static final int MULTIPLY = 7;
    static final int DIVIDE = 8;
    static final int CONCATENATE = 9;
    static final int UPPER_CASE = 10;
    static final int LOWER_CASE = 11;
    static final int CURRENT_USER = 12;
    /** Adds to the target's own value: forms load the targets of rules using it. */
    static final int ADD_TO_CURRENT = 21;

    /**
     * Primitive type codes for the result, originating and parameter types. DATE is 1, the value
     * AppValueContainer.toString checks.
     */
    private static final int NUMBER = 0;
    private static final int DATE = 1;
    private static final int TEXT = 2;
    private static final int REFERENCE = 4;

    /**
     * A shared empty array. compute skips its p1 and p2 null checks when parameters.length is 0.
     */
    private static final AppValueFunctionParameter[] NONE = new AppValueFunctionParameter[0];

    /**
     * getValueFunctions returns functions in this order. For example, type 1 gives Now, Add days,
     * Add hours. Days between is listed under numbers because its result is NUMBER, even though
     * its parameters are dates.
     */
    private static final AppValueFunction[] FUNCTIONS = {
            new AppValueFunction(NOW, "Now", DATE, false, DATE, NONE),
            new AppValueFunction(ADD_DAYS, "Add days", DATE, true, DATE, one("Days", NUMBER)),
            new AppValueFunction(ADD_HOURS, "Add hours", DATE, true, DATE, one("Hours", NUMBER)),
            new AppValueFunction(DAYS_BETWEEN, "Days between", NUMBER, false, DATE,
                    new AppValueFunctionParameter[] { new AppValueFunctionParameter("From", DATE),
                            new AppValueFunctionParameter("To", DATE) }),
            new AppValueFunction(ADD, "Add", NUMBER, true, NUMBER, one("Number", NUMBER)),
            new AppValueFunction(SUBTRACT, "Subtract", NUMBER, true, NUMBER, one("Number", NUMBER)),
            new AppValueFunction(MULTIPLY, "Multiply", NUMBER, true, NUMBER, one("Factor", NUMBER)),
            new AppValueFunction(DIVIDE, "Divide", NUMBER, true, NUMBER, one("Divisor", NUMBER)),
            new AppValueFunction(CONCATENATE, "Concatenate", TEXT, true, TEXT, one("Text", TEXT)),
            new AppValueFunction(UPPER_CASE, "Upper case", TEXT, true, TEXT, NONE),
            new AppValueFunction(LOWER_CASE, "Lower case", TEXT, true, TEXT, NONE),
            new AppValueFunction(ADD_TO_CURRENT, "Add to current value", NUMBER, false, NUMBER, one("Number", NUMBER)),
            new AppValueFunction(CURRENT_USER, "Current user", REFERENCE, false, REFERENCE, NONE) };

    /**
     * Only static members, so no instances.
     */
    private AppValueFunctionEnum() {
    }

    private static AppValueFunctionParameter[] one(String label, int type) {
        return new AppValueFunctionParameter[] { new AppValueFunctionParameter(label, type) };
    }

    /** The functions giving a value of the primitive type (8 for numbers). */
    public static AppValueFunction[] getValueFunctions(int primitiveType) {
        // 8 and 0 both give the number functions: Days between, Add, Subtract, Multiply, Divide
        // and Add to current value. Any other code is matched as it is, and a code with no
        // function gives an empty array.
        int type = primitiveType == 8 ? NUMBER : primitiveType;
        List<AppValueFunction> l = new ArrayList<AppValueFunction>();
        for (AppValueFunction f : FUNCTIONS)
            if (f.getResultType() == type)
                l.add(f);
        return l.toArray(new AppValueFunction[l.size()]);
    }

    /**
     * Linear search over FUNCTIONS; an unknown id gives null.
     */
    static AppValueFunction get(int id) {
        for (AppValueFunction f : FUNCTIONS)
            if (f.iValue == id)
                return f;
        return null;
    }
}
