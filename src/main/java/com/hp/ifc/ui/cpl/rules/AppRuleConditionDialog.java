/*
 * Dialog that edits an existing rule condition or defines a new one through an
 * AppRuleConditionPane. Every change in the pane, whether from its child controls or its own
 * outgoing listeners, goes to conditionChanged. conditionChanged enables button 0 only while the
 * pane reports the condition as complete. On confirm, the built condition is checked against two
 * rules for operator 29 before it becomes the dialog's result.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppRuleConditionPane;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Rule condition dialog allows to modify existing condition or to add new one.
 */

public class AppRuleConditionDialog extends AppDialog

{
    private AppRuleConditionPane mConditionPane;

    /**
     * Condition itself
     */
    private AppRuleConditionInfo mConditionInfo = null;

    private boolean changed = false;

    /**
     * Scheduler visibility flag.
     */
    private boolean showScheduler = false;

    public static final String REVISION = "$Revision: 2 $";

    public AppRuleConditionDialog(Shell shell) {
        this(shell, false);
    }

    public AppRuleConditionDialog(Shell shell,
                                  boolean bShowScheduler) {
        super(shell);
        // Store scheduler visibility
        showScheduler = bShowScheduler;

        this.setIcon("Rule");
        this.setText(281478350831703L);
        this.setResizable();
        // Settings such as the scheduler flag are stored before create(), because createDialogArea
        // reads showScheduler.
        this.create();
    }

    protected Control createDialogArea(Composite parent) {
        Composite top = (Composite) super.createDialogArea(parent);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        top.setLayout(layout);

        // Add condition editor pane
        mConditionPane = new AppRuleConditionPane(top, showScheduler);

        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                conditionChanged();
            }
        };
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void valueChanged(ChangeEvent event) {
                conditionChanged();
            }
        };
            
        // Tracks the pane's current child controls, and the pane's out-listeners below catch
        // changes from controls that child tracking does not reach. Both kinds of event go to
        // conditionChanged.
        SWTUtils.trackControls(mConditionPane.getChildren(), listener, changeListener);

        // Add property changes listener
        mConditionPane.setOutListener(listener);
        mConditionPane.setOutChangeListener(changeListener);

        return top;
    }

    protected void afterShow() {
        super.afterShow();

        // Button 0 is the one gated by conditionChanged. It starts disabled so the dialog cannot
        // be confirmed before any edit.
        getButton(0).setEnabled(false);
    }

    protected Point getPreferedSize() {
        return new Point(650, 300);
    }

    public void setEntityInfo(AppEntityInfo ei) {
        mConditionPane.setEntityInfo(ei);
    }

    /**
     * Sets the visibility of the trigger-on-this-field option.
     */
    public final void setTriggerOnThisFieldVisible(boolean visible) {
        mConditionPane.setTriggerOnThisFieldVisible(visible);
    }

    public void setRuleConditionInfo(
            AppRuleConditionInfo conditionInfo,
            boolean bTimedAvailable) {

        // Kept as the result, so getRuleConditionInfo returns this same condition when the dialog
        // is not confirmed.
        mConditionInfo = conditionInfo;
        mConditionPane.setRuleConditionInfo(conditionInfo,
                bTimedAvailable);
    }

    private void saveChanges() {

    }

    protected void okPressed() {
        // Get new condition
        AppRuleConditionInfo ci = mConditionPane.getRuleConditionInfo();
        if (ci != null) {

            try {
                // Operator 29 is rejected when negated, and also when it does not trigger on this
                // attribute. Each case raises its own message.
                if ((ci.getOperator() == 29) &&
                        ci.isNegator()) {
                    throw AppMsg.create(281478361186386L);
                } else if ((ci.getOperator() == 29) &&
                        (!ci.getTriggerOnThisAttribute())) {
                    throw AppMsg.create(281478361186388L);
                }
            } catch (AppException t) {
                AppMessageBox.showError(t);
                // Rethrowing after the error box leaves okPressed before super.okPressed, so this
                // call does not close the dialog.
                throw t;
            }
        } else {
            // the condition could not be built: the dialog stays open
            return;
        }
        // Save new condition
        mConditionInfo = mConditionPane.getRuleConditionInfo();

        // Reached only when the condition passed both checks.
        super.okPressed();
    }

	public int getHelpContextID() {
	     return 21;
	}

    /**
     * Gets newly defined (or modified) by user condition.
     * @return AppRuleConditionInfo
     */
    public AppRuleConditionInfo getRuleConditionInfo() {
        return mConditionInfo;
    }

    /**
     * Enabling the okButton only if the condition is complete.
     */
    private void conditionChanged() {
        // Enables confirmation only while the pane reports a complete condition.
        getButton(0).setEnabled(mConditionPane.getCompleted());
        changed = true;
    }
}
