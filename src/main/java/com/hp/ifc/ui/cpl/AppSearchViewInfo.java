/*
 * Lists entity types with an icon and their name, sorted by name, for the search configuration
 * page. Opening a row shows SearchViewsDialog for that type, which loads the current quick find
 * and advanced find views from the data view manager into two view fields. On OK, each field that
 * holds a view is written back through the manager while the search audit context is set on
 * AppAudit.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataViewManager;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Admin console, Presentation > Search: the entity types, and for each the views that quick find
 * and advanced find show their results in.
 */
public class AppSearchViewInfo extends AppTableViewInfo {

    public AppSearchViewInfo() {
        super(new AppOID(102L), new AppOID(281479176585220L), AppUIManager.getSession().getRoleInfo());
        AppFieldInfo icon = new AppFieldInfo(new AppOID[] { new AppOID(281478647382017L) });
        AppFieldInfo name = new AppFieldInfo(new AppOID[] { new AppOID(236781569L), new AppOID(281478465519712L) });
        setFields(new AppFieldInfo[] { icon, name });
        setSortKeys(new AppOrderInfo[] { new AppOrderInfo(name, 1, 0) });
    }

    public int getType() {
        return 8;
    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        public Class getViewerClass() {
            return SearchTableView.class;
        }
    }

    public static class SearchTableView extends AppIconsViewInfo.ItemTableView {

        public SearchTableView(Composite parent) {
            super(parent);
        }

        public void openItems(int selection) {
            // A missing selection or an ID unknown to the object model gives no entity info, and
            // then nothing opens.
            AppEntityInfo ei = AppObjectModel.getEntityInfo(getSelectedID());
            if (ei != null) {
                new SearchViewsDialog(getShell(), ei).open();
            }
        }

        public String getText() {
            return AppUIManager.getLabelText(281479176585220L);
        }

        public int getHelpContextID() {
            return 42;
        }
    }

    /** Chooses the quick find and the advanced find view of an entity type. */
    static class SearchViewsDialog extends AppDialog {

        private final AppEntityInfo entityInfo;
        private AppViewListField quickFindView;
        private AppViewListField advancedFindView;

        SearchViewsDialog(Shell shell, AppEntityInfo entityInfo) {
            super(shell);
            this.entityInfo = entityInfo;
            setText(entityInfo.getText());
            setHelpContextID(42);
        }

        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            RowLayout layout = new RowLayout();
            layout.marginWidth = 10;
            layout.marginHeight = 10;
            layout.spacing = 5;
            composite.setLayout(layout);
            IAppDataViewManager manager = AppUIManager.getDataViewManager();
            // Each field starts on the view currently configured for the entity type, or empty
            // when the manager returns none.
            quickFindView = createViewField(composite, 1000670L, manager.getFindViewQuickFind(entityInfo));
            advancedFindView = createViewField(composite, 1000295L, manager.getFindViewAdvancedFind(entityInfo));
            return composite;
        }

        private AppViewListField createViewField(Composite parent, long label,
                IAppViewInfo current) {
            AppViewListField field = new AppViewListField(AppUIManager.getSession(), parent, SWT.NONE);
            field.setLabelText(label);
            field.setSysMode(true);
            field.setViewsReadonly(true);
            // Restricts the choices to system views of these view types and keeps the views
            // themselves from being edited through the field.
            field.setViewTypes(new AppIntList(new int[] { 1, 4, 6 }));
            field.setEntityInfo(entityInfo);
            if (current != null) {
                field.setValue(current.getID());
            }
            return field;
        }

        protected void okPressed() {
            IAppDataViewManager manager = AppUIManager.getDataViewManager();
            AppAudit.PROPERTYSHEET_CONTEXT = AppUIManager.getLabelText(281479176585220L);
            AppAudit.setting = AppAudit.SearchSetting;
            try {
                // Only fields that hold a view are written, so emptying a field leaves the stored
                // find view unchanged.
                if (quickFindView.getValueAsOID() != null) {
                    manager.setFindViewQuickFind(entityInfo, quickFindView.getValueAsOID());
                }
                if (advancedFindView.getValueAsOID() != null) {
                    manager.setFindViewAdvancedFind(entityInfo, advancedFindView.getValueAsOID());
                }
            } finally {
                // The audit context is cleared before super.okPressed, and if a write throws,
                // super.okPressed is not reached and the dialog stays open.
                AppAudit.PROPERTYSHEET_CONTEXT = null;
                AppAudit.setting = null;
            }
            super.okPressed();
        }
    }
}
