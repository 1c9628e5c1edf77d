package com.hp.ifc.util.marshal;

import java.io.Serializable;
import java.util.Arrays;

import com.hp.ifc.types.AppOID;

/**
 * One condition of a where clause: an attribute path, an operator (AppCriteriumOperatorEnum) and
 * a value, a value list (Object[]) or a from/to pair; optionally negated, with a function applied
 * to the attribute's value, or a nested where clause.
 */
public class AppCriterium implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Most OIDs one criterium takes in a value list; longer lists are split by getChunk. */
    private static final int CHUNK_SIZE = 1000;

    private AppOID[] attribute;
    /**
     * The range constructor changes this only when both bounds are given.
     */
    private int operator = AppCriteriumOperatorEnum.EQUAL;
    private Object fromValue;
    private Object toValue;
    private boolean negator;
    private int function;
    private AppWhere subWhere;

    public AppCriterium() {
    }

    public AppCriterium(long attribute, Object value) {
        putValue(attribute, value);
    }

    public AppCriterium(long[] attribute, Object value) {
        AppOID[] path = new AppOID[attribute.length];
        // Each id becomes its own AppOID, in path order.
        for (int i = 0; i < path.length; i++)
            path[i] = new AppOID(attribute[i]);
        putValue(path, value);
    }

    public AppCriterium(AppOID[] attribute, Object value) {
        putValue(attribute, value);
    }

    /** A range: both bounds given means between, else a comparison with the one given. */
    public AppCriterium(AppOID[] attribute, Object fromValue, Object toValue) {
        putValue(attribute, fromValue);
        this.toValue = toValue;
        // With only one bound the operator is left as it is: EQUAL unless set later.
        if (fromValue != null && toValue != null)
            operator = AppCriteriumOperatorEnum.BETWEEN;
    }

    public void putValue(long attribute, Object value) {
        putValue(new AppOID[] { new AppOID(attribute) }, value);
    }

    public void putValue(AppOID[] attribute, Object value) {
        this.attribute = attribute;
        this.fromValue = value;
    }

    /** Splits a list of OIDs into parts of CHUNK_SIZE; part n, or null past the last one. */
    public static AppOID[] getChunk(AppOID[] oids, int n) {
        // For example, 2500 OIDs give parts 0 to 2 of 1000, 1000 and 500, and part 3 is null.
        // Callers loop until null.
        int from = n * CHUNK_SIZE;
        if (oids == null || from >= oids.length)
            return null;
        return Arrays.copyOfRange(oids, from, Math.min(from + CHUNK_SIZE, oids.length));
    }

    public AppOID[] getAttribute() {
        return attribute;
    }

    /** The value, value list (Object[]) or lower bound. */
    public Object getValue() {
        // This reads the same field as getFromValue.
        return fromValue;
    }

    public Object getFromValue() {
        return fromValue;
    }

    public Object getToValue() {
        return toValue;
    }

    public void setCriteriumOperator(int operator) {
        this.operator = operator;
    }

    public int getCriteriumOperator() {
        return operator;
    }

    public void setNegator(boolean negator) {
        this.negator = negator;
    }

    public boolean isNegator() {
        return negator;
    }

    /** A function of AppAggregateFunctionsEnum applied to the attribute's value before comparing. */
    public void setFunction(int function) {
        this.function = function;
    }

    public int getFunction() {
        return function;
    }

    /** A nested where clause: without attribute a bracketed group, with one it applies to the items the path leads to. */
    public void setSubWhere(AppWhere subWhere) {
        this.subWhere = subWhere;
    }

    public AppWhere getSubWhere() {
        return subWhere;
    }

    @Override
    public AppCriterium clone() {
        try {
            AppCriterium c = (AppCriterium) super.clone();
            // The path and the value list are copied so the clone can change independently.
            // toValue and single values are shared.
            if (attribute != null)
                c.attribute = attribute.clone();
            if (fromValue instanceof Object[])
                c.fromValue = ((Object[]) fromValue).clone();
            if (subWhere != null)
                c.subWhere = subWhere.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppCriterium))
            return false;
        AppCriterium c = (AppCriterium) obj;
        // deepEquals compares value lists by content and subWhere through AppWhere.equals.
        return operator == c.operator && negator == c.negator && function == c.function
            && Arrays.equals(attribute, c.attribute)
            && Arrays.deepEquals(new Object[] { fromValue, toValue, subWhere },
                                 new Object[] { c.fromValue, c.toValue, c.subWhere });
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal criteria hash alike. deepHashCode hashes arrays
        // by content.
        return Arrays.deepHashCode(new Object[] { attribute, operator, negator, function, fromValue, toValue, subWhere });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (negator)
            sb.append("NOT ");
        if (attribute != null)
            sb.append(Arrays.toString(attribute));
        if (function != 0)
            sb.append(" fn").append(function);
        // A bracketed group without an attribute shows only its sub-clause.
        if (attribute != null || subWhere == null) {
            sb.append(" op").append(operator).append(' ');
            // A value list prints its contents rather than the array's identity.
            sb.append(fromValue instanceof Object[] ? Arrays.deepToString((Object[]) fromValue) : String.valueOf(fromValue));
            if (toValue != null)
                sb.append(" .. ").append(toValue);
        }
        if (subWhere != null)
            sb.append(" (").append(subWhere).append(')');
        return sb.toString();
    }
}
