package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One condition of a filter or format: an attribute path, an operator (the criterium
 * operator codes: 0 equal, 1 not equal, 2 greater, 3 less, 4 from, 5 to, 6 between, ...)
 * and its values.
 */
public class AppConditionInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** A value that stands for no real value (the filter's special condition value). */
    static final class Token implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;

        Token(String name) {
            this.name = name;
        }

        /**
         * Tokens compare by name, so a deserialized copy still equals the shared instance,
         * although deserialization creates a new object.
         */
        public boolean equals(Object o) {
            return o instanceof Token && ((Token) o).name.equals(name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name;
        }
    }

    private AppOID[] attribute;
    private int operator;
    private Object[] values;
    /** Whether the values are a list (any one matches) rather than a single value or range. */
    private boolean list;

    /**
     * The single-value or range form always holds exactly two slots, and either slot may be null.
     */
    public AppConditionInfo(AppOID[] attribute, int operator, Object value1, Object value2) {
        this.attribute = attribute;
        this.operator = operator;
        this.values = new Object[] { value1, value2 };
    }

    public AppConditionInfo(AppOID[] attribute, int operator, Object[] values) {
        this.attribute = attribute;
        this.operator = operator;
        // A null list becomes an empty array, so getValue and the loops over values need no null
        // check.
        this.values = values == null ? new Object[0] : values;
        this.list = true;
    }

    /** A copy of other (attribute, operator, values). */
    protected AppConditionInfo(AppConditionInfo other) {
        // The attribute array is shared with other. The values array is copied, but its elements
        // are shared.
        this.attribute = other.attribute;
        this.operator = other.operator;
        this.values = other.values.clone();
        this.list = other.list;
    }

    public static boolean isToken(Object value) {
        return value instanceof Token;
    }

    public AppOID[] getAttribute() {
        return attribute;
    }

    public int getOperator() {
        return operator;
    }

    public AppCriteriumOperator getCriteriumOperator() {
        // Fails on an empty path. The primitive type of the last attribute selects which operator
        // the code means.
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute[attribute.length - 1]);
        return AppCriteriumOperatorEnum.getOperator(ai.getPrimitiveType(), operator);
    }

    /** The values: the list, or the first and second of a single value or range. */
    public Object[] getValues() {
        return values;
    }

    public Object getValue(int index) {
        // An index past the end yields null. For example, getValue(1) on a one-element list
        // returns null.
        return index < values.length ? values[index] : null;
    }

    /** The value a criterium field shows: the list, or the first value. */
    public Object getValue() {
        return list ? values : getValue(0);
    }

    /** Operators 34 and 35 count days back and forth from today, so their where changes daily. */
    public boolean isDateOperator() {
        return operator == 34 || operator == 35;
    }

    /** The criterium this condition stands for; the path is prefixed by prefix when given. */
    public AppCriterium toCriterium(AppOID[] prefix, AppSession session) {
        AppOID[] path = attribute;
        // The prefix goes in front of the attribute path: prefix [a, b] and attribute [c] give [a,
        // b, c]. Without a prefix, the attribute array itself is passed on.
        if (prefix != null && prefix.length > 0) {
            path = new AppOID[prefix.length + attribute.length];
            System.arraycopy(prefix, 0, path, 0, prefix.length);
            System.arraycopy(attribute, 0, path, prefix.length, attribute.length);
        }
        // A list goes whole into the first value and leaves no second value.
        Object v1 = list ? values : getValue(0);
        Object v2 = list ? null : getValue(1);
        // A token as the first value overrides both values: the criterium gets TRUE and null,
        // whether or not this is a list.
        if (isToken(getValue(0))) {
            v1 = Boolean.TRUE;
            v2 = null;
        }
        AppCriterium c = new AppCriterium(path, v1, v2);
        c.setCriteriumOperator(operator);
        return c;
    }

    /** Whether every attribute of the path still exists. */
    boolean isValid() {
        for (int i = 0; i < attribute.length; i++)
            if (AppObjectModel.getAttributeInfo(attribute[i]) == null)
                return false;
        return true;
    }

    /** "attribute operator values"; the values only when withValues. */
    public String toString(AppSession session, boolean withValues) {
        StringBuilder sb = new StringBuilder();
        // For attributes that no longer exist, the raw OIDs and operator code are shown, so the
        // text is still built.
        sb.append(isValid() ? AppDictionary.getInstance().getAttributeText(attribute, false) : Arrays.toString(attribute));
        sb.append(' ');
        sb.append(isValid() ? getCriteriumOperator().toString() : String.valueOf(operator));
        if (withValues) {
            String sep = " ";
            // Values of a date operator and tokens are not formatted through the attribute. They
            // print as they are.
            AppAttributeInfo ai = isValid() && !isDateOperator()
                ? AppObjectModel.getAttributeInfo(attribute[attribute.length - 1]) : null;
            for (int i = 0; i < values.length; i++) {
                // Null values are skipped, so a range with one open end prints a single value.
                if (values[i] == null)
                    continue;
                sb.append(sep).append(values[i] instanceof Object[] ? Arrays.toString((Object[]) values[i])
                    : ai != null && !isToken(values[i]) ? ai.valueToString(session, values[i]) : values[i]);
                sep = ", ";
            }
        }
        return sb.toString();
    }

    public String toString() {
        return Arrays.toString(attribute) + " " + operator + " " + Arrays.deepToString(values);
    }

    public Object clone() {
        try {
            AppConditionInfo ci = (AppConditionInfo) super.clone();
            // Without this copy, the clone and the original would share one values array. The
            // attribute array is still shared.
            ci.values = values.clone();
            return ci;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
