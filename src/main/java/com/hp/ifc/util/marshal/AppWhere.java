package com.hp.ifc.util.marshal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.types.AppOID;

/**
 * A where clause: criteria in order, each joined to the ones before it by AND or OR (AND binds
 * tighter, as in SQL), the whole possibly negated. An empty where matches everything. Nesting is
 * a criterium with a sub-where.
 */
public class AppWhere implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final int AND = 1;
    public static final int OR = 2;

    private ArrayList<AppCriterium> criteria;
    private ArrayList<Integer> operators;
    private boolean not;

    public AppWhere() {
        // Room for 10 criteria.
        this(10, 10);
    }

    /** An empty where sized for initialCapacity criteria (the increment is a sizing hint only). */
    public AppWhere(int initialCapacity, int capacityIncrement) {
        criteria = new ArrayList<AppCriterium>(initialCapacity);
        operators = new ArrayList<Integer>(initialCapacity);
    }

    /** A where of one criterium: the attribute equals the value (or is one of the values). */
    public AppWhere(long attribute, Object value) {
        this();
        putValue(AND, new AppCriterium(attribute, value));
    }

    /** Appends a criterium, joined to the ones before by AND (1) or OR (2). */
    public void putValue(int logicalOperator, AppCriterium criterium) {
        // Both lists always grow together, so index i of each belongs to the same criterium. The
        // first operator is stored but has no effect.
        operators.add(Integer.valueOf(logicalOperator));
        criteria.add(criterium);
    }

    /** Appends a nested where as a bracketed group criterium. */
    public void putValue(int logicalOperator, AppWhere where) {
        AppCriterium group = new AppCriterium();
        group.setSubWhere(where);
        putValue(logicalOperator, group);
    }

    /** Appends (AND) that the item the attribute leads to matches the where. */
    public void putValue(AppOID attribute, AppWhere where) {
        AppCriterium c = new AppCriterium();
        // A path of the single attribute, with no value of its own.
        c.putValue(new AppOID[] { attribute }, null);
        c.setSubWhere(where);
        putValue(AND, c);
    }

    /** Negates the whole where clause. */
    public void setNot(boolean not) {
        this.not = not;
    }

    public boolean isNot() {
        return not;
    }

    public boolean isEmpty() {
        return criteria.isEmpty();
    }

    public int getSize() {
        return criteria.size();
    }

    public AppCriterium getValue(int index) {
        return criteria.get(index);
    }

    /** AND or OR joining criterium index to the ones before it (not used for index 0). */
    public int getLogicalOperator(int index) {
        return operators.get(index).intValue();
    }

    /** Narrows this where by another: the result matches what both match. */
    public void merge(AppWhere where) {
        // A null or empty where matches everything, so this where stays as it is.
        if (where == null || where.getSize() == 0)
            return;
        // Because AND binds tighter, appending "AND x" to "a OR b" would mean "a OR (b AND x)". A
        // negated or OR-joined where is therefore first wrapped as one group: "a OR b" merged with
        // "c" becomes "(a OR b) AND c".
        if (not || hasOr()) {
            AppWhere group = clone();
            criteria.clear();
            operators.clear();
            not = false;
            putValue(AND, group);
        }
        // The same grouping applies to the incoming where.
        if (where.not || where.hasOr()) {
            putValue(AND, where.clone());
        } else {
            // Clones, so later changes to the other where do not reach this one.
            for (int i = 0; i < where.getSize(); i++)
                putValue(AND, where.getValue(i).clone());
        }
    }

    private boolean hasOr() {
        // Starts at 1 because the first criterium's operator is ignored.
        for (int i = 1; i < operators.size(); i++)
            if (getLogicalOperator(i) == OR)
                return true;
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AppWhere clone() {
        try {
            AppWhere w = (AppWhere) super.clone();
            // Integers are immutable, so a shallow copy of the operators is enough. The criteria
            // are cloned one by one.
            w.operators = (ArrayList<Integer>) operators.clone();
            w.criteria = new ArrayList<AppCriterium>(criteria.size());
            for (AppCriterium c : criteria)
                w.criteria.add(c.clone());
            return w;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class is Cloneable.
            throw new InternalError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppWhere))
            return false;
        AppWhere w = (AppWhere) obj;
        // Only the joins are compared, so wheres that differ only in the first operator are equal.
        // hashCode uses the same view.
        return not == w.not && criteria.equals(w.criteria) && joins().equals(w.joins());
    }

    @Override
    public int hashCode() {
        return 31 * criteria.hashCode() + joins().hashCode() + (not ? 1 : 0);
    }

    /** The operators that matter: the first criterium's is ignored. */
    private List<Integer> joins() {
        // A view, not a copy.
        return operators.isEmpty() ? operators : operators.subList(1, operators.size());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(not ? "NOT " : "");
        for (int i = 0; i < criteria.size(); i++) {
            if (i > 0)
                sb.append(getLogicalOperator(i) == OR ? " OR " : " AND ");
            sb.append(criteria.get(i));
        }
        return sb.toString();
    }
}
