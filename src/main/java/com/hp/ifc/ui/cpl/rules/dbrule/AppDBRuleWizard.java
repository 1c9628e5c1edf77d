/*
 * Runs a three-page wizard that edits a database rule bound to one entity: an event-type page, a
 * conditions page and an actions page, each an inner class built on the shared rule wizard base.
 * All pages read and change the same AppDBRuleInfo held in _dbRuleInfo, so a choice on one page
 * reshapes the next. The event-type page decides from the selected event types whether
 * attribute-based actions are allowed, stores that in bAttributesAvailable and raises
 * bRecreateContextMenu. The actions page rebuilds its add menu from those flags when it is
 * activated. Each action editor clones the existing action info, opens a matching dialog on the
 * clone, and returns the dialog's result only on OK.
 */
package com.hp.ifc.ui.cpl.rules.dbrule;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionTypeEnum;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleEmailInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRulePrintActionInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppRuleEventTypeEnum;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.rules.AppCmdExecDialog;
import com.hp.ifc.ui.cpl.rules.AppDataUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppEmailDialog;
import com.hp.ifc.ui.cpl.rules.AppExternalUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionDialog;
import com.hp.ifc.ui.cpl.rules.rule.AbstractRuleWizard;
import com.hp.ifc.util.AppLog;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The AppDBRuleWizard is used for creating and editing Business Rules.
 */
public class AppDBRuleWizard extends AbstractRuleWizard {
    /**
     * Same object the base wizard holds as its rule info, kept here with its concrete type so the
     * pages need no casts.
     */
    private AppDBRuleInfo _dbRuleInfo;
    
    /**
     * Starts false and is set only by the event-type page's validate; it filters the add-action
     * menu and is passed to the command dialog.
     */
    private boolean bAttributesAvailable;

    /**
     * Set when the actions page has to rebuild its add-action menu.
     */
	private boolean bRecreateContextMenu = true;

	/**
     * Convenience constructor to edit a DB rule with specific
     * rule info.
     */
    AppDBRuleWizard(AppDBRuleInfo ruleInfo) {
        // Looks up the entity from the rule's own entity ID, so ruleInfo must be non-null on this
        // path.
        this(ruleInfo, AppObjectModel.getEntityInfo(ruleInfo.getEntityID()));
    }

    /**
     Convenience constructor to create a DB rule
     for an entity.
     */
    AppDBRuleWizard(AppEntityInfo oEntityInfo) {
        // A null rule makes createIfNull build a new one for this entity.
        this(null, oEntityInfo);
    }
    
    /**
     Constructor for creating a DB rule with specific rule info.
     */
    AppDBRuleWizard(AppDBRuleInfo ruleInfo, AppEntityInfo oEntityInfo) {
        // The rule must exist before the superclass constructor runs, which is why a static helper
        // is called inside the super call rather than code placed after it.
        super(4025024521L,
              createIfNull(ruleInfo, oEntityInfo),
              oEntityInfo);
              
        // Reads back the rule the base stored, which is either the given rule or the new one from
        // createIfNull.
        _dbRuleInfo = (AppDBRuleInfo)_getRuleInfo();
    }

    /**
     * Returns the given rule unchanged when present; otherwise returns a fresh rule with event
     * types 2 and 3 preselected and tied to the entity, which then must not be null.
     */
    private static AppDBRuleInfo createIfNull(AppDBRuleInfo ruleInfo, AppEntityInfo oEntityInfo) {
        if (ruleInfo == null) {
            ruleInfo = new AppDBRuleInfo();
            ruleInfo.addEventType(2);
            ruleInfo.addEventType(3);
            ruleInfo.setEntityID(oEntityInfo.getID());
        }
        
        return ruleInfo;
    }

    /**
     * Factory hooks the base wizard calls to build its pages from the inner classes below.
     */
    protected RuleEventTypePage createRuleEventTypePage() {
        return new RuleEventTypePage();
    }

    protected ConditionsPage createConditionsPage() {
        return new ConditionsPage();
    }

    protected ActionsPage createActionsPage() {
        // The names and IDs arrays are paired by index, and the add menu and its click handler
        // rely on that pairing.
        return new ActionsPage(AppRuleActionTypeEnum.getAllDBRuleActionTypeNames(),
                               AppRuleActionTypeEnum.getAllDBRuleActionTypes());
    }

    protected Image getShellImage() {
        return AppUIManager.getImageProvider().getImage("DatabaseRule", 16);
    }
    
    protected Image getWizardImage() {
        return AppUIManager.getImageProvider().getImage("wizard/WizardBusinessRule");
    }

    /**
     Gets the DB rule info edited by this wizard.
     */
    public AppDBRuleInfo getRuleInfo() {
        return _dbRuleInfo;
    }
    
    final class RuleEventTypePage extends com.hp.ifc.ui.cpl.rules.rule.RuleEventTypePage {

        /**
         * Loads the event type names and IDs for this entity after the base setup, then fills the
         * list from them.
         */
        public void initialize() {
            super.initialize();
            
            actionEventTypeNames = AppRuleEventTypeEnum.getAllRuleActionNames(_entityInfo.getID());
            actionEventTypeIDs = AppRuleEventTypeEnum.getAllRuleActions();

            fillRuleEventTypes();
        }

        /**
         * Recomputes attribute availability from the chosen event types. Example: only type 4
         * checked gives no attributes; types 2 and 3 without 4 give attributes; 4 together with 2
         * or 3 shows a warning and leaves the flag as it was. The method returns true in every
         * case, so the warning does not stop the user from moving on.
         */
        public boolean validate() throws Throwable {
            super.validate();
            
            if (_dbRuleInfo.hasEventType(4)) {
                if (!(_dbRuleInfo.hasEventType(2) 
                   || _dbRuleInfo.hasEventType(3))) {
                
                    // The flags change only on a real switch, so the actions menu is rebuilt only
                    // when its content would differ.
                    if (bAttributesAvailable) {
                        bAttributesAvailable = false;
                        bRecreateContextMenu = true;
                    }
                    
                } else {
                    AppMessageBox.showWarning(281479655129090L,
                                              633318803243538L,
                                              new String[] {});
                }
            } else {
                if (!bAttributesAvailable) {
                    bAttributesAvailable = true;
                    bRecreateContextMenu = true;
                }
            }
            return true;
        }

        public IWizardPage getNextPage() {
            // Applies when type 4 is the sole selected event type, as in the set {4}; with {2, 4}
            // the normal page order follows.
            if (_dbRuleInfo.hasEventType(4)
                    && _dbRuleInfo.getEventTypes().size() == 1) {
                return pActions; // jump to Actions page when no conditions necessary
            }
            return super.getNextPage();
        }

        /**
         * Checking a box adds its type and unchecking removes it. A confirmation appears only when
         * the rule holds just type 4, already has conditions or actions, and a different type is
         * being checked.
         */
        protected void ruleEventTypeChanged(CBEventTypeItem selectedItem,
                                            boolean checked) {
            if (checked) {
                if (selectedItem.eventType != 4
                        && !_dbRuleInfo.getEventTypes().isEmpty()
                        && _dbRuleInfo.hasEventType(4)
                        && _dbRuleInfo.getEventTypes().size() == 1
                        && (_dbRuleInfo.getExpression().getExpressions() != null
                                && _dbRuleInfo.getExpression().getExpressions().length != 0
                                || _dbRuleInfo.getActions() != null
                                && _dbRuleInfo.getActions().length != 0)) {
                    // Result 3 adds the type and clears conditions and actions, result 4 is
                    // handled below, and any other result leaves the rule unchanged.
                    int iResult = AppMessageBox.showConfirm(4025024520L,
                                                            4490985497L,
                                                            new Object[] {});
                    switch (iResult) {
                    case 3:
                        // continue and drop existing conditions and actions
                        setValidated(false);
                        _dbRuleInfo.addEventType(selectedItem.eventType);
                        // Both conditions and actions are dropped, since they were built while
                        // type 4 was the only event type.
                        _dbRuleInfo.getExpression().setExpressions(null);
                        _dbRuleInfo.setActions(null);
                        break;
                    // On this result the new type is not added; the list is refilled so its box shows
                    // unchecked again, and the page is reactivated.
                    case 4:
                        fillRuleEventTypes();
                        activate();
                        break;
                    default:
                        break;
                    }
                } else {
                    _dbRuleInfo.addEventType(selectedItem.eventType);
                }
            } else {
                _dbRuleInfo.removeEventType(selectedItem.eventType);
            }
        }
    }

    final class ConditionsPage extends com.hp.ifc.ui.cpl.rules.rule.ConditionsPage {

        /**
         * Turns on the time field and the trigger-on-this-field option before the base opens the
         * expression dialog.
         */
        protected void preOpenExpressionDialog(AppRuleExpressionDialog expressionDialog) {
    
            expressionDialog.setShowTimeField(true);
            expressionDialog.setTriggerOnThisFieldVisible(true);            
        }
    }

    final class ActionsPage extends com.hp.ifc.ui.cpl.rules.rule.ActionsPage {

        /**
         Constructor for the Actions Page.
         */
        public ActionsPage(String[] actionTypeNames, int[] actionTypeIDs) {
            super(actionTypeNames, actionTypeIDs);
        }

        public void activate() {
            // The menu is rebuilt on activation so it reflects the latest event type choice made
            // on the earlier page.
            super.activate();
            
            // recreate the context menu if required
            if (bRecreateContextMenu) {
                bAdd.setDropDownMenu(createActionContextMenu(bAdd));
                // Cleared after the rebuild; only the event-type page's validate sets it again.
                bRecreateContextMenu = false;
            }
        }

        public boolean validate() throws Throwable {
            // Copies the page's state into the rule first, so the rule's own validate checks the
            // current edits; a failure surfaces as a thrown exception rather than a false result.
            setToRuleInfo();
            _dbRuleInfo.validate();
            return true;
        }

        /**
         * Update actions are only offered when attributes are available.
         */
        protected Menu createActionContextMenu(Control parent) {
            // When bAttributesAvailable is false, any entry whose name equals the display name of
            // type 7 or type 3 is left out and every other entry gets a push item. The match is by
            // display name, so it depends on toString returning the same strings as the names
            // array.
            Menu dropDownMenu = new Menu(parent);
            
            final String sUpd = AppRuleActionTypeEnum.toString(7);
            final String sExtUpd = AppRuleActionTypeEnum.toString(3);
            for (int i = 0; i < actionTypeNames.length; i++) {
                if (   bAttributesAvailable
                    || !(actionTypeNames[i].equals(sUpd) || actionTypeNames[i].equals(sExtUpd))) {
                        
                    // Copied into a final local so each listener keeps its own item's index
                    // instead of the loop counter.
                    final int index = i;
                    MenuItem mi = new MenuItem(dropDownMenu, SWT.PUSH);
                    mi.setText(actionTypeNames[i]);
                    mi.addSelectionListener(new SelectionAdapter() {

                        public void widgetSelected(SelectionEvent e) {
                            // Uses the stored index to map back to the ID at the same position in
                            // actionTypeIDs.
                            actionAddClick(actionTypeIDs[index]);
                        }
                    });
                }
            }
            
            return dropDownMenu;
        }

        /**
         * Dispatches by action type to the matching edit method; actionInfo must be of that type's
         * class or the cast throws. Types not listed here return null.
         */
        protected IAppActionInfo actionSwitch(int actionType,
                                              Object actionInfo) {
            IAppActionInfo resultActionInfo = null;
            switch (actionType) {
            case 3:
                resultActionInfo = externalUpdateActionEdit((AppRuleExternalUpdateInfo) actionInfo);
                break;
            case 6:
                resultActionInfo = cmdActionEdit((AppRuleCmdExecInfo) actionInfo);
                break;
            case 7:
                resultActionInfo = updateDataActionEdit((AppRuleDataUpdatesInfo) actionInfo);
                break;
            case 9:
                resultActionInfo = emailActionEdit((AppRuleEmailInfo) actionInfo);
                break;
            }

            return resultActionInfo;
        }

        /**
         * Builds a new print action with a fresh ID and a fixed name on every call, without
         * reading the argument.
         */
        public IAppActionInfo printActionEdit(AppRulePrintActionInfo actionInfo) {
            IAppActionInfo resultActionInfo = null;
            AppRulePrintActionInfo actionInfoClone = null;

            actionInfoClone = new AppRulePrintActionInfo();
            actionInfoClone.setNewID();
            actionInfoClone.setName("Print Entity Action");
            resultActionInfo = actionInfoClone;

            return resultActionInfo;
        }

        public IAppActionInfo cmdActionEdit(AppRuleCmdExecInfo actionInfo) {
            IAppActionInfo resultActionInfo = null;
            AppRuleCmdExecInfo actionInfoClone = null;
            try {
                // A null actionInfo throws here and leaves the clone null, so the dialog starts
                // empty; editing a clone keeps the original untouched if the dialog is cancelled.
                actionInfoClone = (AppRuleCmdExecInfo)actionInfo.clone();
            } catch (NullPointerException npe) {
                // ignore - no existing action info to clone
            } catch (CloneNotSupportedException cnse) {
                AppLog.log("AppDBRuleWizard", cnse);
            }

            // Attribute availability is passed so the dialog matches what the chosen event types
            // allow.
            AppCmdExecDialog dlg = new AppCmdExecDialog(getShell(),
                                                        actionInfoClone,
                                                        _entityInfo,
                                                        bAttributesAvailable,
                                                        true);

            int dlgResult = dlg.open();
            // Any result other than OK, such as cancel, makes the method return null.
            if (dlgResult == Window.OK) {
                resultActionInfo = dlg.getRuleCmdExecInfo();
            }

            return resultActionInfo;
        }

        public IAppActionInfo emailActionEdit(AppRuleEmailInfo actionInfo) {
            IAppActionInfo resultActionInfo = null;
            AppRuleEmailInfo actionInfoClone = null;
            try {
                actionInfoClone = (AppRuleEmailInfo)actionInfo.clone();
            } catch (NullPointerException npe) {
                // ignore - no existing action info to clone
            } catch (CloneNotSupportedException cnse) {
                AppLog.log("AppDBRuleWizard", cnse);
            }

            // The final flag is true only when a rule exists and does not contain event type 4.
            AppEmailDialog dlg = new AppEmailDialog(getShell(),
                                                    actionInfoClone,
                                                    _entityInfo,
                                                    (_dbRuleInfo == null || _dbRuleInfo.hasEventType(
                                                            4) ? false : true));

            int dlgResult = dlg.open();
            if (dlgResult == Window.OK) {
                resultActionInfo = dlg.getRuleEmailInfo();
            }

            return resultActionInfo;
        }

        public IAppActionInfo updateDataActionEdit(AppRuleDataUpdatesInfo actionInfo) {
            IAppActionInfo resultActionInfo = null;
            AppRuleDataUpdatesInfo actionInfoClone = null;
            try {
                actionInfoClone = (AppRuleDataUpdatesInfo)actionInfo.clone();
            } catch (NullPointerException npe) {
                // ignore - no existing action info to clone
            } catch (CloneNotSupportedException cnse) {
                AppLog.log("AppDBRuleWizard", cnse);
            }

            // Opens on the clone, or on null for a new action, and always passes true as the last
            // argument.
            AppDataUpdateDialog dlg = new AppDataUpdateDialog(getShell(),
                                                              actionInfoClone,
                                                              _entityInfo,
                                                              true);

            int dlgResult = dlg.open();
            if (dlgResult == Window.OK) {
                resultActionInfo = dlg.getDataUpdateInfo();
            }

            return resultActionInfo;
        }

        public IAppActionInfo externalUpdateActionEdit(AppRuleExternalUpdateInfo actionInfo) {
            IAppActionInfo resultActionInfo = null;
            AppRuleExternalUpdateInfo actionInfoClone = null;
            try {
                // Same clone pattern as the other editors: a null input opens the dialog with no
                // existing action.
                actionInfoClone = (AppRuleExternalUpdateInfo)actionInfo.clone();
            } catch (NullPointerException npe) {
                // ignore - no existing action info to clone
            } catch (CloneNotSupportedException cnse) {
                AppLog.log("AppUIRuleWizard", cnse);
            }

            AppExternalUpdateDialog dlg = new AppExternalUpdateDialog(getShell(),
                                                                      actionInfoClone,
                                                                      _entityInfo);

            int dlgResult = dlg.open();
            if (dlgResult == Window.OK) {
                resultActionInfo = dlg.getActionInfo();
            }

            return resultActionInfo;
        }
    }

    /**
     * Revision keyword string exposed as a public constant.
     */
    public static final String REVISION = "$Revision: 16 $";
}
