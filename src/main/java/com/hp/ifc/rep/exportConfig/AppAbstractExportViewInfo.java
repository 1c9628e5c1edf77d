package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * What an export view exports: either the items of its entity type that a filter finds, with
 * their items of the selected associated types (Filtered), or all items of the entity types
 * checked in a list (Listed).
 */
public abstract class AppAbstractExportViewInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The items of an entity type that a filter finds, with the selected associated items. */
    public static class Filtered extends AppAbstractExportViewInfo {
        private static final long serialVersionUID = 1L;

        public Filtered(AppOID entityID) {
            // Starts with a filter over the type, no fixed attribute and an empty associated list,
            // so only the filtered items are exported until associations are selected.
            super(new AppExportViewInfoFilterSelectionData(new AppFilterInfo(entityID), null, new AppList()));
        }
    }

    /** All items of the entity types checked. */
    public static class Listed extends AppAbstractExportViewInfo {
        private static final long serialVersionUID = 1L;

        public Listed(AppEntityInfo[] entities) {
            super(items(entities));
        }

        private static Vector<AppExportViewCheckboxItem> items(AppEntityInfo[] entities) {
            Vector<AppExportViewCheckboxItem> v = new Vector<AppExportViewCheckboxItem>();
            // Every type starts unchecked, so a new Listed view exports nothing until items are
            // selected.
            for (int i = 0; i < entities.length; i++)
                v.add(new AppExportViewCheckboxItem(entities[i].getID(), entities[i].getText(), entities[i].getIconName(), false));
            return v;
        }
    }

    /** AppExportViewInfoFilterSelectionData, or the Vector of AppExportViewCheckboxItem. */
    private Object selectionData;

    /**
     * Must be one of the two forms; anything that is not a Vector is later cast to the filter
     * data.
     */
    protected AppAbstractExportViewInfo(Object selectionData) {
        this.selectionData = selectionData;
    }

    /** The filter data, or an Enumeration of the check list's items. */
    public Object getSelectionData() {
        // An Enumeration cannot change the list, so items change only through setSelectionData.
        return selectionData instanceof Vector ? ((Vector<?>) selectionData).elements() : selectionData;
    }

    /** New filter data, or one check list item changed. */
    @SuppressWarnings("unchecked")
    public void setSelectionData(Object data) {
        // A check item replaces the item of the same entity type in place, and a type not in the
        // list is dropped without notice. Any other data, or a check item given to a filtered
        // view, replaces the whole selection.
        if (data instanceof AppExportViewCheckboxItem && selectionData instanceof Vector) {
            Vector<AppExportViewCheckboxItem> v = (Vector<AppExportViewCheckboxItem>) selectionData;
            AppExportViewCheckboxItem item = (AppExportViewCheckboxItem) data;
            for (int i = 0; i < v.size(); i++)
                if (v.get(i).getEntityID().equals(item.getEntityID()))
                    v.set(i, item);
        } else {
            selectionData = data;
        }
    }

    public AppAbstractExportViewInfo copy() {
        return (AppAbstractExportViewInfo) AppUtilities.clone(this);
    }

    /**
     * What to export, by entity type: the where clause of its items. Items of an associated
     * type are those whose parent (through a set of the filtered type) is exported.
     */
    Map<AppEntityInfo, AppWhere> getExportWheres(AppSession session) {
        // Insertion order is export order: the check list's order, or the filtered type first and
        // then the associated types in attribute order.
        Map<AppEntityInfo, AppWhere> m = new LinkedHashMap<AppEntityInfo, AppWhere>();
        if (selectionData instanceof Vector) {
            for (Object o : (Vector<?>) selectionData) {
                AppExportViewCheckboxItem item = (AppExportViewCheckboxItem) o;
                if (item.isSelected())
                    m.put(AppObjectModel.getEntityInfo(item.getEntityID()), new AppWhere());
            }
            return m;
        }
        AppExportViewInfoFilterSelectionData data = (AppExportViewInfoFilterSelectionData) selectionData;
        AppEntityInfo ei = data.getFilterInfo().getEntityInfo();
        AppWhere where = data.getFilterInfo().getWhere(session);
        m.put(ei, where);
        AppList selected = data.getSelectedAssociatedItems();
        // With no associations selected, the filtered items are not loaded at all.
        if (selected == null || selected.getSize() == 0)
            return m;
        // Loads only the primary keys of the filtered items, read back as field 0.
        AppRecordset rs = session.getEntityHome(ei.getID()).load(new AppAttributeSelection(ei.getPrimaryKeyID().longValue()), where);
        List<AppOID> ids = new ArrayList<AppOID>();
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
            ids.add(new AppOID(rs.getField(0).getLong()));
        AppAttributeInfo[] attribs = ei.getAttributes();
        for (int i = 0; i < attribs.length; i++) {
            AppEntityInfo to = attribs[i].getSystemType() == 372965378L ? attribs[i].getEntityToInfo() : null;
            // Skips other system types, unselected types and types already mapped, so two sets of
            // one type keep the where clause of the first.
            if (to == null || !selected.containsItem(to.getID()) || m.containsKey(to))
                continue;
            AppWhere w = new AppWhere();
            // Matches items whose relation to the parent is one of the loaded keys; if the filter
            // found nothing, the key array is empty.
            w.putValue(1, new AppCriterium(attribs[i].getRelationToParent().longValue(), ids.toArray(new AppOID[ids.size()])));
            m.put(to, w);
        }
        return m;
    }
}
