/*
 * Sets up an attribute-flags table view of custom fields and passes its identifiers to
 * AppAttributeFlagsViewInfo. A filter keeps only the items whose attribute 1080295425 is true. Its
 * viewer opens a creation dialog for New and reloads the table after a successful create.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.swt.widgets.Composite;

/**
 * Admin console, Data > Custom fields: the custom fields (attribute items with 1080295425 set),
 * whether they are required and enabled; New creates one in UICustomFieldCreateDialog.
 */
public class UICustomFieldsTableViewInfo extends AppAttributeFlagsViewInfo {

    public UICustomFieldsTableViewInfo() {
        super(1083310084L, new long[] { 369245L, 1080295428L }, AppAudit.CustomFieldSetting, 8, "CustomField");
        // Without this condition the table would list every item the base view lists, not just
        // those with 1080295425 set.
        getFilterInfo().add(new AppConditionInfo(new AppOID[] { new AppOID(1080295425L) }, 0, Boolean.TRUE, null));
    }

    /**
     * Ties this view info to CustomFieldsTableView as its viewer class.
     */
    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        public Class getViewerClass() {
            return CustomFieldsTableView.class;
        }
    }

    public static class CustomFieldsTableView extends AttributeTableView {

        public CustomFieldsTableView(Composite parent) {
            super(parent);
        }

        public void newItem() {
            UICustomFieldCreateDialog dlg = new UICustomFieldCreateDialog(getShell(), this);
            // The table reloads only when the dialog returns 0, so a cancelled create leaves it as
            // it was.
            if (dlg.open() == 0) {
                refresh();
            }
        }

        public boolean insertAllowed() {
            return true;
        }
    }
}
