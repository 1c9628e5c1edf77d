package com.hp.ifc.util.marshal;

import java.io.Serializable;

import com.hp.ifc.rep.AppDictionary;

/** An operator of AppCriteriumOperatorEnum as offered for attributes of one primitive type. */
public class AppCriteriumOperator implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int primitiveType;
    public final int value;
    public final long labelOID;
    /** The operator needs a value. */
    public final boolean required;
    /** The operator applies only to references to items of a tree (an entity with a parent attribute). */
    public final boolean onlyForTree;

    public AppCriteriumOperator(int primitiveType, int value, long labelOID, boolean required) {
        this.primitiveType = primitiveType;
        this.value = value;
        this.labelOID = labelOID;
        this.required = required;
        // Derived from the value rather than passed in, so it always agrees with
        // AppCriteriumOperatorEnum.isOnlyForTree.
        this.onlyForTree = AppCriteriumOperatorEnum.isOnlyForTree(value);
    }

    /**
     * Only the value and the primitive type count. Two operators that differ only in label or in
     * required are equal, which matches hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof AppCriteriumOperator && ((AppCriteriumOperator) obj).value == value
            && ((AppCriteriumOperator) obj).primitiveType == primitiveType;
    }

    @Override
    public int hashCode() {
        return 31 * value + primitiveType;
    }

    /** The operator's label text. */
    @Override
    public String toString() {
        // Looked up on each call, so the text follows the dictionary's current contents.
        return AppDictionary.getInstance().getLabelText(labelOID);
    }
}
