package com.hp.ifc.rep.functions;

import com.hp.ifc.util.AppUtilities;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Date;

/**
 * A value function: computes a value from its function value (the value it works on, when it
 * needs one) and its parameters. Dates are day serials (Double), as the date types hold them.
 */
public class AppValueFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The primitive type of the function value (the value the function works on). */
    public final int iOriginatingDateType;

    /** The function's number (AppValueFunctionEnum). */
    public final int iValue;
    private final String name;
    private final int resultType;
    private final boolean valueNeeded;
    private final AppValueFunctionParameter[] parameters;

    AppValueFunction(int id, String name, int resultType, boolean valueNeeded, int originatingType,
            AppValueFunctionParameter[] parameters) {
        this.iValue = id;
        this.name = name;
        this.resultType = resultType;
        this.valueNeeded = valueNeeded;
        this.iOriginatingDateType = originatingType;
        this.parameters = parameters;
    }

    /** The primitive type of the result. */
    int getResultType() {
        return resultType;
    }

    public boolean valueNeeded() {
        return valueNeeded;
    }

    public AppValueFunctionParameter[] getParameters() {
        return parameters;
    }

    public String toString() {
        return name;
    }

    /**
     * The function's result for the function value and parameters (null when one is missing);
     * current is the target's value now.
     */
    Object compute(Object value, Object p1, Object p2, Object userID, Object current) {
        // These three are handled before the missing-input check. NOW and CURRENT_USER take no
        // inputs. ADD_TO_CURRENT treats a missing current value as 0, so current null with p1 5
        // gives 5.0.
        switch (iValue) {
        case AppValueFunctionEnum.NOW:
            return Double.valueOf(AppUtilities.dateToDouble(new Date()));
        case AppValueFunctionEnum.CURRENT_USER:
            return userID;
        case AppValueFunctionEnum.ADD_TO_CURRENT:
            return p1 == null ? null : Double.valueOf((current == null ? 0 : num(current)) + num(p1));
        }
        // A missing input the function uses gives null instead of an exception. parameters.length
        // says whether p1, p2 or both are needed.
        if ((valueNeeded && value == null) || (parameters.length > 0 && p1 == null)
                || (parameters.length > 1 && p2 == null))
            return null;
        switch (iValue) {
        case AppValueFunctionEnum.ADD_DAYS:
            return Double.valueOf(num(value) + num(p1));
        case AppValueFunctionEnum.ADD_HOURS:
            // Hours become a fraction of a day: 6 hours adds 0.25 to the day serial.
            return Double.valueOf(num(value) + num(p1) / 24d);
        case AppValueFunctionEnum.DAYS_BETWEEN:
            // Only the two parameters are used. From 10.0 and To 13.5 give 3.5; a To before From
            // gives a negative result.
            return Double.valueOf(num(p2) - num(p1));
        case AppValueFunctionEnum.ADD:
            return Double.valueOf(num(value) + num(p1));
        case AppValueFunctionEnum.SUBTRACT:
            return Double.valueOf(num(value) - num(p1));
        case AppValueFunctionEnum.MULTIPLY:
            return Double.valueOf(num(value) * num(p1));
        case AppValueFunctionEnum.DIVIDE:
            // Division by zero gives null, not Infinity.
            return num(p1) == 0 ? null : Double.valueOf(num(value) / num(p1));
        case AppValueFunctionEnum.CONCATENATE:
            return value.toString() + p1.toString();
        case AppValueFunctionEnum.UPPER_CASE:
            return value.toString().toUpperCase();
        case AppValueFunctionEnum.LOWER_CASE:
            return value.toString().toLowerCase();
        default:
            // Reached only for an id that has no case here.
            throw new IllegalStateException(name);
        }
    }

    private static double num(Object o) {
        if (o instanceof Date)
            return AppUtilities.dateToDouble((Date) o);
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue() ? 1 : 0;
        // Anything else is parsed from its text: "2.5" gives 2.5. Text that is not a number throws
        // NumberFormatException.
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
    }

    public boolean equals(Object o) {
        // Equality and hashCode go by the function number only, so a copy read from a stream still
        // matches the table entry.
        return o instanceof AppValueFunction && ((AppValueFunction) o).iValue == iValue;
    }

    public int hashCode() {
        return iValue;
    }

    /** A function read back from a stream is the shared one. */
    private Object readResolve() throws ObjectStreamException {
        // Returns null for an id that is not in the table.
        return AppValueFunctionEnum.get(iValue);
    }
}
