/*
 * Dialog for a user notification action, with a required severity combo, a required message memo
 * of at most 255 characters, and a helper that inserts attribute references into the message text.
 * The constructor hands the base dialog an action, creating one with a new id when none is given,
 * and takes the same object back as its typed action. initialize copies the severity and message
 * into the fields. saveChanges writes them back after the base class saves its part.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppMemoField;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * UI for editing the user notification message action.
 */
public class AppUserNotificationMessageDialog extends AbstractRuleActionDialog {
    private AppRuleNotificationActionInfo actionInfo;
    private AppComboBoxField severityField;
    private AppMemoField messageTextField;
    private AppLabelFieldArrowButton attributeInsertionField;
    public static final String REVISION = "$Revision: 3 $";

    public AppUserNotificationMessageDialog(Shell shell, AppRuleNotificationActionInfo actionInfo, AppEntityInfo entityInfo) {
        super(shell, 281478314066123L, entityInfo, createIfNeeded(actionInfo));
        // Cast back from the base class field that received the action from the super call.
        this.actionInfo = (AppRuleNotificationActionInfo) super.ruleActionInfo;
        setIcon("Notification");
    }

    /**
     * Creates a fresh action with a new id when the dialog is opened to add a notification rather
     * than edit one.
     */
    private static AppRuleNotificationActionInfo createIfNeeded(AppRuleNotificationActionInfo actionInfo) {
        if (actionInfo == null) {
            actionInfo = new AppRuleNotificationActionInfo();
            actionInfo.setNewID();
        }
        return actionInfo;
    }

    protected void createActionPane(Composite parent) {
        severityField = new AppComboBoxField(AppUIManager.getSession(), parent, 0);
        severityField.setLabelText(372675L);
        severityField.setEntityInfo(AppObjectModel.getEntityInfo(372672L));
        severityField.setRequired(true);

        messageTextField = new AppMemoField(AppUIManager.getSession(), parent, 0);
        messageTextField.setLabelText(281478314066128L);
        messageTextField.setMaxLength(255);
        messageTextField.setRequired(true);

        attributeInsertionField = new AppLabelFieldArrowButton(parent, 0);
        attributeInsertionField.setInsertLabelText(AppUIManager.getLabelText(281479176192023L) + ":");
        // The insertion helper writes straight into the memo's underlying Text widget.
        attributeInsertionField.setTargetControl((Text) messageTextField.getDelegate());
    }

    protected void initialize() {
        super.initialize();
        attributeInsertionField.setEntityInfo(entityInfo);
        // The int severity is wrapped as an OID to select the matching combo entry. saveChanges
        // reverses this by narrowing the OID's long value back to int.
        severityField.setValue(new AppOID(actionInfo.getSeverity()));
        messageTextField.setValue(actionInfo.getMessageText());
    }

    protected void saveChanges() {
        super.saveChanges();
        actionInfo.setSeverity((int) severityField.getValueAsOID().longValue());

        // The message is read from the Text widget itself, so text inserted by the helper is
        // included.
        actionInfo.setMessageText(((Text)messageTextField.getDelegate()).getText());
    }

    public AppRuleNotificationActionInfo getActionInfo() {
        return actionInfo;
    }
}
