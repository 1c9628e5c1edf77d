/*
 * Lists the attribute items of entity type 104 with one column per setting attribute a subclass
 * passes in, and lets an administrator edit those settings for one attribute at a time. The
 * constructor builds the field list: entity text, attribute label, then the settings, and it sorts
 * and filters the rows. AttributeTableView opens an AttributeForm on the selected row and
 * refreshes after a save. The form reads the same settings array to build its pane. While it
 * saves, it sets the page's audit context on AppAudit and clears it afterwards.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Admin console list of the attributes (items of entity type 104) with the settings a page of
 * the console edits: entity type, attribute and the settings' columns, sorted by entity type and
 * attribute. Opening an attribute edits its settings in a small dialog.
 */
abstract class AppAttributeFlagsViewInfo extends AppTableViewInfo {

    static final AppOID ATTRIBUTE = new AppOID(104L);
    /**
     * Each array is one field's attribute path, passed whole to an AppFieldInfo; ENTITY_TEXT takes
     * three steps to reach the entity's text and LABEL_TEXT two.
     */
    static final AppOID[] ENTITY_TEXT = { new AppOID(1043L), new AppOID(236781569L), new AppOID(281478465519712L) };
    static final AppOID[] LABEL_TEXT = { new AppOID(236781571L), new AppOID(281478465519712L) };
    static final AppOID SYSTEM = new AppOID(1047L);

    /**
     * Serves as the view id, as the table's title text and as the audit context text while a form
     * saves.
     */
    private final long labelID;
    private final long[] settings;
    /**
     * May be null, as the audit-policies page passes; it is copied into AppAudit.setting only for
     * the duration of a save.
     */
    private final AppOID auditSetting;
    private final int helpContextID;
    private final String image;

    /**
     * @param labelID the page's label, also its view id
     * @param settings the attributes of 104 shown and edited
     */
    AppAttributeFlagsViewInfo(long labelID, long[] settings, AppOID auditSetting, int helpContextID, String image) {
        super(ATTRIBUTE, new AppOID(labelID), AppUIManager.getSession().getRoleInfo());
        this.labelID = labelID;
        this.settings = settings;
        this.auditSetting = auditSetting;
        this.helpContextID = helpContextID;
        this.image = image;

        AppFieldInfo entity = new AppFieldInfo(ENTITY_TEXT);
        AppFieldInfo label = new AppFieldInfo(LABEL_TEXT);
        // The two leading columns take indexes 0 and 1, so setting i lands at i + 2; with one
        // setting the array has three fields, and with an empty settings array only entity and
        // label are shown.
        AppFieldInfo[] fields = new AppFieldInfo[settings.length + 2];
        fields[0] = entity;
        fields[1] = label;
        for (int i = 0; i < settings.length; i++) {
            fields[i + 2] = new AppFieldInfo(new AppOID[] { new AppOID(settings[i]) });
        }
        setFields(fields);
        // Rows sort by entity text first and by attribute label within each entity, so the
        // attributes of one entity type stay together.
        setSortKeys(new AppOrderInfo[] { new AppOrderInfo(entity, 1, 0), new AppOrderInfo(label, 1, 1) });
        // system attributes are not the administrator's to set
        getFilterInfo().add(new AppConditionInfo(new AppOID[] { SYSTEM }, 1, Boolean.TRUE, null));
    }

    public int getType() {
        return 8;
    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        public Class getViewerClass() {
            return AttributeTableView.class;
        }
    }

    public static class AttributeTableView extends AppTableView implements IEntityInfoView {

        public AttributeTableView(Composite parent) {
            super(parent);
        }

        /**
         * Valid only while this viewer is showing an AppAttributeFlagsViewInfo; the cast fails for
         * any other view info.
         */
        private AppAttributeFlagsViewInfo info() {
            return (AppAttributeFlagsViewInfo) getViewInfo();
        }

        public int getHelpContextID() {
            return info().helpContextID;
        }

        /**
         * Does nothing without a selection; the selection argument is not consulted, only the
         * single selected ID.
         */
        public void openItems(int selection) {
            AppOID id = getSelectedID();
            if (id == null) {
                return;
            }
            try {
                AppCursor.openWaitCursor(getShell());
                AttributeForm dlg = new AttributeForm(getShell(), info(), id);
                dlg.setOnlyTransferChangesWhenSave(false);
                // Binds the dialog to the selected attribute before it is shown by the
                // parameterless open below.
                dlg.open(id, false);
                // Refreshes and reselects the row only when the dialog returns 0 and reports a
                // save; a cancelled dialog leaves the table as it was. The finally block closes
                // the wait cursor even if building or opening the dialog throws.
                if (dlg.open() == 0 && dlg.isSaved()) {
                    refresh();
                    moveToID(id);
                }
            } finally {
                AppCursor.closeWaitCursor(getShell());
            }
        }

        public String getText() {
            return AppUIManager.getLabelText(info().labelID);
        }

        public String getImage() {
            return info().image;
        }

        public boolean insertAllowed() {
            return false;
        }
    }

    /** Edits the page's settings of one attribute. */
    static class AttributeForm extends AppDataDialog {

        private final AppAttributeFlagsViewInfo info;

        /** The page whose form is being built: the form builds its pane inside the super constructor. */
        private static AppAttributeFlagsViewInfo building;

        AttributeForm(Shell shell, AppAttributeFlagsViewInfo info, AppOID attribute) {
            // The title call assigns building before the super constructor runs, so createDataPane
            // can read the page while the info field is still unassigned.
            super(shell, AppObjectModel.getEntityInfo(ATTRIBUTE), new AppAttributeSelection(), title(building = info, attribute));
            this.info = info;
            setHelpContextID(info.helpContextID);
        }

        private static String title(AppAttributeFlagsViewInfo info, AppOID attribute) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
            // Shows entity text and attribute text separated by a dash, or the raw OID when the
            // object model has no such attribute.
            return ai != null ? ai.getEntityInfo().getText() + " - " + ai.getText() : String.valueOf(attribute);
        }

        protected Control createDataPane(Composite parent, AppDataBinder binder) {
            RowLayout layout = new RowLayout();
            layout.marginHeight = 10;
            layout.marginWidth = 10;
            layout.spacing = 5;
            AppDataPane pane = new AppDataPane(parent);
            pane.setLayout(layout);
            createBaseSelection(getAttributeSelection(), getEntityInfo());
            // Uses building rather than info because info is only assigned after the super
            // constructor returns; each setting becomes one bound row, in the order the page
            // passed them.
            for (long setting : building.settings) {
                addToPane(pane, setting, binder);
            }
            return pane;
        }

        protected void okPressed() {
            // The audit context and setting are static on AppAudit, so they are set just around
            // the save and cleared in finally; a failing save therefore leaves no stale context
            // for later audits.
            AppAudit.PROPERTYSHEET_CONTEXT = AppUIManager.getLabelText(info.labelID);
            AppAudit.setting = info.auditSetting;
            try {
                super.okPressed();
            } finally {
                AppAudit.PROPERTYSHEET_CONTEXT = null;
                AppAudit.setting = null;
            }
        }
    }
}
