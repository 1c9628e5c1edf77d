package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.io.Serializable;

/** A view of an entity type: its fields, sort keys, groups, filter and formats. */
public interface IAppViewInfo extends Serializable, Cloneable {

    /**
     * The key in the AppViews cache and the OID of the view's stored item.
     */
    AppOID getID();

    /** The view type (AppViewTypeEnum). */
    int getType();

    void setName(String name);

    AppEntityInfo getEntityInfo();

    /**
     * Names the viewer class that shows this view.
     */
    IAppViewTypeInfo getViewTypeInfo();

    AppFieldInfo[] getFields();

    void setFields(AppFieldInfo[] fields);

    /** The fields a role may add to the view. */
    AppFieldInfo[] getAvailableFields(AppRoleInfo role);

    AppOrderInfo[] getSortKeys();

    AppOrderInfo[] getGroups();

    void setGroups(AppOrderInfo[] groups);

    AppFilterInfo getFilterInfo();

    void setFilterInfo(AppFilterInfo filterInfo);

    AppFormatInfo[] getFmtConditions();

    /** Restricts the view to the items whose attribute holds the value. */
    void setFilter(AppOID attributeID, AppOID value);

    AppOID getFilteredAttributeID();

    AppOID getFilteredAttributeValue();

    /** Prepares the view to show search results: its own filter is dropped. */
    void setSearchView();

    boolean isCustomizable();

    boolean validate();

    /** The attributes the view loads, one per field. */
    AppAttributeSelection toAttributeSelection();

    /** The view's name with its entity type. */
    String toStringEx();

    /**
     * Declared to throw, so callers must handle CloneNotSupportedException even for classes that
     * never throw it.
     */
    Object clone() throws CloneNotSupportedException;
}
