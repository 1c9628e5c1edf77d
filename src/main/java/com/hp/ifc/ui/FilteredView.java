package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;

/**
 * A view of an entity type limited to the items whose attribute holds one value, for example
 * the actions of one entity type. Equal filtered views share a cached viewer.
 */
public class FilteredView {

    private final AppOID entity;
    private final AppOID attribute;
    private final AppOID filteredValue;

    public FilteredView(long entity, long attribute, long filteredValue) {
        this.entity = new AppOID(entity);
        // An attribute id of 0 means the view is not filtered on an attribute, so getWhere()
        // returns null.
        this.attribute = attribute == 0 ? null : new AppOID(attribute);
        this.filteredValue = new AppOID(filteredValue);
    }

    /** The entity type shown. */
    public AppOID getEntityInfo() {
        return entity;
    }

    public AppOID getFilteredValue() {
        return filteredValue;
    }

    /** The attribute holding the filtered value; null when the view is not filtered on an attribute. */
    public AppOID getAttribute() {
        return attribute;
    }

    /** The items whose attribute holds the filtered value (null without attribute). */
    public AppWhere getWhere() {
        return attribute == null ? null : new AppWhere(attribute.longValue(), filteredValue);
    }

    public boolean equals(Object o) {
        if (!(o instanceof FilteredView))
            return false;
        FilteredView other = (FilteredView) o;
        // Only the attribute can be null, so only it is compared with the null-tolerant
        // Utils.equals.
        return entity.equals(other.entity) && Utils.equals(attribute, other.attribute)
                && filteredValue.equals(other.filteredValue);
    }

    public int hashCode() {
        // This uses the same fields as equals, with 0 for a missing attribute, so equal views hash
        // alike and can share a cache entry.
        return (entity.hashCode() * 31 + (attribute == null ? 0 : attribute.hashCode())) * 31 + filteredValue.hashCode();
    }
}
