/*
 * Combo field listing the views of its entity type that match the allowed view types, and in
 * system mode only system views; each entry's value is the view id. Each setter and setEntityInfo
 * stores its setting and calls refill, which repopulates once both an entity type and the combo
 * exist. getEntityItems builds the entries. onSelectedIndexChanged catches the sentinel entry,
 * opens the view-definition dialog, refills, and then selects the new view or clears the
 * selection.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.IAppDataViewManager;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Combo box of the views of an entity type (value: the view's id), limited to some view types;
 * in system mode only system views. Unless the views are read-only, a last entry defines a new
 * view and selects it.
 */
public class AppViewListField extends AppComboBoxField {

    /** Value of the entry that defines a new view. */
    private static final Object NEW_VIEW = new Object();

    /**
     * Null means every view type is allowed.
     */
    private int[] viewTypes;
    private boolean sysMode;
    private boolean viewsReadonly;

    public AppViewListField(AppSession session, Composite parent, int style) {
        super(session, parent, style);
    }

    public void setViewTypes(AppIntList viewTypes) {
        this.viewTypes = viewTypes != null ? viewTypes.toIntArray() : null;
        refill();
    }

    public void setSysMode(boolean sysMode) {
        this.sysMode = sysMode;
        refill();
    }

    public void setViewsReadonly(boolean viewsReadonly) {
        this.viewsReadonly = viewsReadonly;
        refill();
    }

    public void setEntityInfo(AppEntityInfo ei) {
        super.setEntityInfo(ei);
        refill();
    }

    private void refill() {
        initialized = false;
        // The list is filled only when both the entity type and the combo exist; a setter called
        // earlier only resets initialized.
        if (getEntityInfo() != null && combo != null) {
            populateList();
        }
    }

    protected ListItem[] getEntityItems() {
        List<ListItem> items = new ArrayList<ListItem>();
        IAppDataViewManager manager = AppUIManager.getDataViewManager();
        IAppViewInfo[] views = manager.getViews(getEntityInfo());
        for (int i = 0; views != null && i < views.length; i++) {
            // Outside system mode the system-view test is skipped, so any view of an allowed type
            // is listed.
            if (hasViewType(views[i].getType()) && (!sysMode || manager.isSystemView(views[i]))) {
                items.add(new ListItem(views[i].toString(), views[i].getID()));
            }
        }
        // Read-only views get no New entry, so the sentinel can never be selected then.
        if (!viewsReadonly) {
            items.add(new ListItem(AppUIManager.getLabelText(2246L) + "...", NEW_VIEW));
        }
        return items.toArray(new ListItem[items.size()]);
    }

    private boolean hasViewType(int type) {
        if (viewTypes == null) {
            return true;
        }
        for (int t : viewTypes) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    protected void onSelectedIndexChanged() {
        Object data = getSelectedDataValue();
        // The selected data may be a ListItem or a bare value; unwrapping lets the identity check
        // below find the sentinel either way.
        if (data instanceof ListItem) {
            data = ((ListItem) data).getValue();
        }
        // This is an identity comparison against a private object, so no real view id can match
        // it.
        if (data == NEW_VIEW) {
            IAppViewInfo vi = AppDefineViewsDialog.addView(getEntityInfo(), sysMode, getShell(), -1);
            // The list is refilled before selecting so the new view is in it; if no view was made,
            // the sentinel entry is deselected rather than left chosen.
            refill();
            if (vi != null) {
                select(vi.getID());
            } else {
                getCombo().deselectAll();
            }
            // Returns without the base handling, so the sentinel never becomes the field's value.
            return;
        }
        super.onSelectedIndexChanged();
    }
}
