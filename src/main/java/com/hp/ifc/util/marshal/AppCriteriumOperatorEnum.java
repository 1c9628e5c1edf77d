package com.hp.ifc.util.marshal;

import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

/**
 * The criterium operators and the ones offered per primitive type (0 number, 1 date, 2 text,
 * 3 boolean, others references). Labels are dictionary ids LABEL_BASE + operator.
 */
public class AppCriteriumOperatorEnum {
    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int LESS = 3;
    public static final int GREATER_EQUAL = 4;
    public static final int LESS_EQUAL = 5;
    public static final int BETWEEN = 6;
    public static final int NOT_BETWEEN = 7;
    public static final int CONTAINS = 8;
    public static final int NOT_CONTAINS = 9;
    /** The reference is the logged-on user (or the user's person). */
    public static final int CURRENT_USER = 10;
    public static final int EMPTY = 11;
    public static final int NOT_EMPTY = 12;
    /** The referenced item is one of the values or below one of them in its tree. */
    public static final int UNDER = 13;
    public static final int NOT_UNDER = 14;
    /** Pattern match: * any text, ? one character. */
    public static final int LIKE = 15;
    public static final int NOT_LIKE = 16;
    /** Rules only: the attribute's value changed. */
    public static final int CHANGED = 29;
    /** Dates within the last / next n days (the value is a day count). */
    public static final int LAST_DAYS = 34;
    public static final int NEXT_DAYS = 35;

    /**
     * Each operator's label id is this base plus the operator number, e.g. LESS (3) has LABEL_BASE
     * + 3.
     */
    private static final long LABEL_BASE = 281481134931966L;

    /**
     * The order of each list is the order in which getOperators returns the operators.
     */
    private static final int[] NUMBER_OPS = { EQUAL, NOT_EQUAL, GREATER, LESS, GREATER_EQUAL, LESS_EQUAL,
        BETWEEN, NOT_BETWEEN, EMPTY, NOT_EMPTY };
    private static final int[] DATE_OPS = { EQUAL, NOT_EQUAL, GREATER, LESS, GREATER_EQUAL, LESS_EQUAL,
        BETWEEN, NOT_BETWEEN, LAST_DAYS, NEXT_DAYS, EMPTY, NOT_EMPTY };
    private static final int[] TEXT_OPS = { EQUAL, NOT_EQUAL, CONTAINS, NOT_CONTAINS, LIKE, NOT_LIKE,
        GREATER, LESS, GREATER_EQUAL, LESS_EQUAL, BETWEEN, NOT_BETWEEN, EMPTY, NOT_EMPTY };
    private static final int[] BOOLEAN_OPS = { EQUAL, NOT_EQUAL };
    private static final int[] REFERENCE_OPS = { EQUAL, NOT_EQUAL, UNDER, NOT_UNDER, CURRENT_USER, EMPTY, NOT_EMPTY };

    /**
     * The index is the operator value: "=" at 0 is EQUAL and "<=" at 5 is LESS_EQUAL.
     * toCriteriumOperatorEnum returns the index, so the order must stay.
     */
    private static final String[] SYMBOLS = { "=", "!=", ">", "<", ">=", "<=" };

    /**
     * Accepts 0..16, 29, 34 and 35. The gaps 17..28 and 30..33 are rejected.
     */
    public static boolean valid(int operator) {
        return (operator >= EQUAL && operator <= NOT_LIKE) || operator == CHANGED
            || operator == LAST_DAYS || operator == NEXT_DAYS;
    }

    /**
     * Any other number, an invalid one included, counts as needing a value.
     */
    public static boolean isRequired(int operator) {
        return operator != CURRENT_USER && operator != EMPTY && operator != NOT_EMPTY && operator != CHANGED;
    }

    /** Plain comparisons, offered in the simple condition pane. */
    public static boolean isCompatible(int operator) {
        // Accepts 0..7, 11 and 12.
        return (operator >= EQUAL && operator <= NOT_BETWEEN) || operator == EMPTY || operator == NOT_EMPTY;
    }

    static boolean isOnlyForTree(int operator) {
        return operator == UNDER || operator == NOT_UNDER;
    }

    public static long getDefaultLabel(int operator) {
        return LABEL_BASE + operator;
    }

    /**
     * Neither validity nor whether the type offers the operator is checked.
     */
    public static AppCriteriumOperator getOperator(int primitiveType, int operator) {
        return new AppCriteriumOperator(primitiveType, operator, getDefaultLabel(operator), isRequired(operator));
    }

    /**
     * A new array each call, so callers never reach the shared int arrays.
     */
    public static AppCriteriumOperator[] getOperators(int primitiveType) {
        int[] ops = operatorsOf(primitiveType);
        AppCriteriumOperator[] result = new AppCriteriumOperator[ops.length];
        for (int i = 0; i < ops.length; i++)
            result[i] = getOperator(primitiveType, ops[i]);
        return result;
    }

    /**
     * The operators of rule conditions: those of the type, "changed" if the condition may trigger
     * on the attribute, the user operator only for users and persons (201, 555155484), the tree
     * operators only for references to tree items.
     */
    public static AppCriteriumOperator[] getRuleOperators(int primitiveType, boolean trigger, AppOID entityTo) {
        // A null entityTo gives neither the tree operators nor the user operator.
        AppEntityInfo ei = entityTo == null ? null : AppObjectModel.getEntityInfo(entityTo);
        boolean tree = ei != null && ei.getParentAttributeID() != null;
        // Compares the OID's number with the two ids named above.
        boolean user = entityTo != null && (entityTo.longValue() == 201L || entityTo.longValue() == 555155484L);
        List<AppCriteriumOperator> result = new ArrayList<AppCriteriumOperator>();
        for (AppCriteriumOperator op : getOperators(primitiveType))
            if ((!op.onlyForTree || tree) && (op.value != CURRENT_USER || user))
                result.add(op);
        // CHANGED comes last, after the type's own operators.
        if (trigger)
            result.add(getOperator(primitiveType, CHANGED));
        return result.toArray(new AppCriteriumOperator[result.size()]);
    }

    /** The operators of a filter field without operator choice: ranges for numbers, dates and ordered codes. */
    public static int[] getStandardOperators(int primitiveType, boolean orderedCode) {
        // Ordered codes get the range operators whatever their primitive type.
        if (orderedCode || primitiveType == 0 || primitiveType == 1)
            return new int[] { GREATER_EQUAL, LESS_EQUAL, BETWEEN };
        return new int[] { EQUAL };
    }

    /** The operator of a command-line criterium: =, !=, &gt;, &lt;, &gt;=, &lt;=, # (contains), !#, % (like), !%, or [n] / [in]. */
    public static int toCriteriumOperatorEnum(String operator) {
        // Both the empty text and "in" mean EQUAL. A null operator throws NullPointerException
        // here.
        if (operator.length() == 0 || operator.equals("in"))
            return EQUAL;
        for (int i = 0; i < SYMBOLS.length; i++)
            if (SYMBOLS[i].equals(operator))
                return i;
        switch (operator) {
        case "#":
            return CONTAINS;
        case "!#":
            return NOT_CONTAINS;
        case "%":
            return LIKE;
        case "!%":
            return NOT_LIKE;
        default:
            // Any other text must be an operator number, e.g. "13" gives UNDER. Text that is not a
            // number throws NumberFormatException, and a number such as "20" throws
            // IllegalArgumentException.
            int op = Integer.parseInt(operator);
            if (!valid(op))
                throw new IllegalArgumentException(operator);
            return op;
        }
    }

    /**
     * Every type other than 0..3, negative ones included, gets the reference operators.
     */
    private static int[] operatorsOf(int primitiveType) {
        switch (primitiveType) {
        case 0:
            return NUMBER_OPS;
        case 1:
            return DATE_OPS;
        case 2:
            return TEXT_OPS;
        case 3:
            return BOOLEAN_OPS;
        default:
            return REFERENCE_OPS;
        }
    }
}
