/*
 * Keeps a view's filter and builds its where clause. conditions and pages are parallel lists:
 * entry i of pages holds the filter pane page of condition i. add, remove and setConditionInfo
 * change both lists together, so they stay the same length. getWhere turns each condition into a
 * criterium and then merges the compound's where when there is one.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter of a view or search: conditions (each on the page of the filter pane it was
 * entered on), an advanced condition compound and the match case flag.
 */
public class AppFilterInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * One shared token. Token equality compares names, so a deserialized copy still matches it,
     * and AppConditionInfo.toCriterium sends such conditions as Boolean.TRUE.
     */
    private static final AppConditionInfo.Token SPECIAL_VALUE = new AppConditionInfo.Token("special");

    /** An attribute offered on the filter pane's "more choices" page. */
    public static class AttributeItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private final AppOID[] attribute;
        private final String text;

        public AttributeItem(AppOID[] attribute, String text) {
            this.attribute = attribute;
            this.text = text;
        }

        public AppOID[] getAttribute() {
            return attribute;
        }

        public String toString() {
            return text;
        }
    }

    private AppOID entityID;
    private List<AppConditionInfo> conditions = new ArrayList<AppConditionInfo>();
    private List<Integer> pages = new ArrayList<Integer>();
    private AppRuleConditionCompound conditionCompound = new AppRuleConditionCompound();
    private boolean matchCase;

    public AppFilterInfo(AppOID entityID) {
        this.entityID = entityID;
    }

    /** The value of a "more choices" condition: the attribute is merely checked. */
    public static Object getSpecialConditionValue() {
        return SPECIAL_VALUE;
    }

    public AppEntityInfo getEntityInfo() {
        return AppObjectModel.getEntityInfo(entityID);
    }

    public void add(AppConditionInfo ci) {
        add(ci, 0);
    }

    public void add(AppConditionInfo ci, int pageIndex) {
        conditions.add(ci);
        pages.add(Integer.valueOf(pageIndex));
    }

    public void remove(AppConditionInfo ci) {
        // indexOf uses equals, which AppConditionInfo does not override, so only the very object
        // that was added is found; a condition that is not present leaves both lists unchanged.
        int i = conditions.indexOf(ci);
        if (i >= 0) {
            conditions.remove(i);
            pages.remove(i);
        }
    }

    public AppConditionInfo[] getConditionInfo() {
        return conditions.toArray(new AppConditionInfo[conditions.size()]);
    }

    public void setConditionInfo(AppConditionInfo[] cis) {
        conditions.clear();
        pages.clear();
        // Replaces all conditions and puts each on page 0, so earlier page indexes are lost; a
        // null array just clears the filter.
        for (int i = 0; cis != null && i < cis.length; i++)
            add(cis[i]);
    }

    /** The filter pane page a condition was entered on (0 standard, 5 more choices), or -1. */
    public int getPageIndex(AppConditionInfo ci) {
        // When the same object was added twice, the page of its first entry is returned.
        int i = conditions.indexOf(ci);
        return i < 0 ? -1 : pages.get(i).intValue();
    }

    public AppRuleConditionCompound getConditionCompound() {
        return conditionCompound;
    }

    public void setConditionCompound(AppRuleConditionCompound conditionCompound) {
        this.conditionCompound = conditionCompound;
    }

    public boolean getMatchCase() {
        return matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    /** The conditions whose attributes no longer exist. */
    public AppConditionInfo[] getInvalidConditionInfo(AppSession session) {
        List<AppConditionInfo> invalid = new ArrayList<AppConditionInfo>();
        for (AppConditionInfo ci : conditions)
            if (!ci.isValid())
                invalid.add(ci);
        return invalid.toArray(new AppConditionInfo[invalid.size()]);
    }

    /** All conditions and the compound, joined by and. */
    public AppWhere getWhere(AppSession session) {
        AppWhere where = new AppWhere();
        // Conditions are converted without a path prefix, in the order they were added.
        for (AppConditionInfo ci : conditions)
            where.putValue(1, ci.toCriterium(null, session));
        // A null compound, or one whose where is null, adds nothing.
        if (conditionCompound != null) {
            AppWhere cw = conditionCompound.getWhere(getEntityInfo(), session);
            if (cw != null)
                where.merge(cw);
        }
        return where;
    }

    public Object clone() {
        try {
            AppFilterInfo fi = (AppFilterInfo) super.clone();
            // The lists are copied, so adding or removing on the clone leaves this filter alone,
            // but the conditions and the compound stay shared objects.
            fi.conditions = new ArrayList<AppConditionInfo>(conditions);
            fi.pages = new ArrayList<Integer>(pages);
            return fi;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
