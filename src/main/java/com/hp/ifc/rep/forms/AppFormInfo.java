package com.hp.ifc.rep.forms;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A form of an entity type: its pages of fields. A subform is only put into other forms, at an
 * insertion marker.
 */
public class AppFormInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private AppOID id;
    private final AppOID entityID;
    private final String name;
    private final boolean subForm;
    private final AppPageInfo[] pages;
    /** The subforms put in, by insertion marker. */
    private final Map<String, AppFormInfo> subforms = new LinkedHashMap<String, AppFormInfo>();

    public AppFormInfo(AppOID id, AppOID entityID, String name, boolean subForm, AppPageInfo[] pages) {
        this.id = id;
        this.entityID = entityID;
        this.name = name;
        this.subForm = subForm;
        this.pages = pages;
    }

    public AppOID getID() {
        return id;
    }

    void setID(AppOID id) {
        this.id = id;
    }

    public AppOID getEntityInfoID() {
        return entityID;
    }

    public AppEntityInfo getEntityInfo() {
        return AppObjectModel.getEntityInfo(entityID);
    }

    public boolean isSubForm() {
        return subForm;
    }

    public String toString() {
        return name;
    }

    /** The pages; an insertion marker holding a subform is replaced by the subform's fields. */
    public AppPageInfo[] getPages() {
        // Without subforms, the stored array itself is returned, not a copy.
        if (subforms.isEmpty())
            return pages;
        AppPageInfo[] r = new AppPageInfo[pages.length];
        for (int i = 0; i < pages.length; i++) {
            List<AppPageAttributeInfo> l = new ArrayList<AppPageAttributeInfo>();
            AppPageAttributeInfo[] all = pages[i].getAll();
            for (int j = 0; j < all.length; j++) {
                // A marker without a subform stays as it is. A subform's own markers are filled by
                // the recursive getPages, so nesting must not lead back to this form.
                AppFormInfo sub = all[j].getInsertionMarker() == null ? null : subforms.get(all[j].getInsertionMarker());
                if (sub == null) {
                    l.add(all[j]);
                    continue;
                }
                AppPageInfo[] subPages = sub.getPages();
                for (int k = 0; k < subPages.length; k++)
                    for (AppPageAttributeInfo pa : subPages[k].getAll())
                        l.add(pa);
            }
            // Page count and titles stay; only the field lists change.
            r[i] = new AppPageInfo(pages[i].toString(), l.toArray(new AppPageAttributeInfo[l.size()]));
        }
        return r;
    }

    /** The attributes of all fields of the form (subforms put in included), each once. */
    public AppOID[] getAttributeIds() {
        Set<AppOID> ids = new LinkedHashSet<AppOID>();
        // Uses the expanded pages, so subform fields count; markers have no attribute and are
        // skipped.
        AppPageInfo[] ps = getPages();
        for (int i = 0; i < ps.length; i++)
            for (AppPageAttributeInfo pa : ps[i].getAll())
                if (pa.getAttribute() != null)
                    ids.add(pa.getAttribute());
        return ids.toArray(new AppOID[ids.size()]);
    }

    /** The titles of the form's insertion markers, each once. */
    public String[] getUniqueInsertionMarkers() {
        Set<String> markers = new LinkedHashSet<String>();
        // Reads the stored pages, so filled markers are still listed and a subform's markers are
        // not.
        for (int i = 0; i < pages.length; i++)
            for (AppPageAttributeInfo pa : pages[i].getAll())
                if (pa.getInsertionMarker() != null)
                    markers.add(pa.getInsertionMarker());
        return markers.toArray(new String[markers.size()]);
    }

    /** Puts the subform in at the insertion marker (null takes out what is there). */
    public void setSubform(String markerTitle, AppFormInfo subform) {
        if (subform == null)
            subforms.remove(markerTitle);
        else
            subforms.put(markerTitle, subform);
    }

    public void resetInsertionMarkers() {
        subforms.clear();
    }

    /** Tells the form with its subforms put in apart from the same form with others. */
    public int getHashID() {
        // id must be set. Putting the same subforms in a different order gives a different value.
        int h = id.hashCode();
        for (Map.Entry<String, AppFormInfo> e : subforms.entrySet())
            h = 31 * h + e.getKey().hashCode() * 17 + e.getValue().getID().hashCode();
        return h;
    }
}
