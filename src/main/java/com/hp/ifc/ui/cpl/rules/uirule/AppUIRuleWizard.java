package com.hp.ifc.ui.cpl.rules.uirule;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionTypeEnum;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleEventTypeEnum;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.rules.AppChooseActionDialog;
import com.hp.ifc.ui.cpl.rules.AppCmdExecDialog;
import com.hp.ifc.ui.cpl.rules.AppDataUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppDynamicFormsByRelationsDialog;
import com.hp.ifc.ui.cpl.rules.AppExternalUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppLimitFieldByRelationsValueDialog;
import com.hp.ifc.ui.cpl.rules.AppLimitFieldValueDialog;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionDialog;
import com.hp.ifc.ui.cpl.rules.AppUserNotificationMessageDialog;
import com.hp.ifc.ui.cpl.rules.rule.AbstractRuleWizard;
import com.hp.ifc.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class AppUIRuleWizard extends AbstractRuleWizard {

  /**
   * The rule associated to this wizard.
   */
  private AppUIRuleInfo _uiRuleInfo = (AppUIRuleInfo)super._getRuleInfo();
  
  /**
   * Constructor.
   *
   * @param uiRuleInfo rule associated with this wizard.
   */
  AppUIRuleWizard(AppUIRuleInfo uiRuleInfo) {
    // uiRuleInfo must not be null here, because its entity ID is read before delegation; use the
    // entity-only constructor to start a new rule.
    this(uiRuleInfo, AppObjectModel.getEntityInfo(uiRuleInfo.getEntityID()));
  }

  /**
  * Constructor.
  *
  * @param oEntityInfo the AppEntityInfo
  */
  AppUIRuleWizard(AppEntityInfo oEntityInfo) {
   // A null rule makes createIfNull build a fresh one bound to this entity.
   this(null, oEntityInfo);
  }

  /**
   * Constructor.
   *
   * @param uiRuleInfo rule associated with this wizard.
   */
  AppUIRuleWizard(AppUIRuleInfo uiRuleInfo, AppEntityInfo oEntityInfo) {
    // Arguments are evaluated before the superclass runs, so the superclass always receives a
    // non-null rule.
    super(281481141747904L,
      (createIfNull(uiRuleInfo, oEntityInfo)), 
      oEntityInfo); 
  }

  /**
  * Creates a AppUIRuleInfo if null and does the standard set up.
  * @param ruleInfo The rule info. Can set to NULL to create a new one.
  * @param oEntityInfo the AppEntityInfo of the rule's entity. 
  * @return the rule info (created on here if passed in null)
  */
  private static AppUIRuleInfo createIfNull(AppUIRuleInfo ruleInfo, AppEntityInfo oEntityInfo) {
   // An existing rule is returned untouched; only a new rule gets event type 0 and the entity ID.
   if (ruleInfo==null) {
      ruleInfo = new AppUIRuleInfo();
      ruleInfo.addEventType(0);
      ruleInfo.setEntityID(oEntityInfo.getID());
    }
   return ruleInfo;
  }  

  /**
   * Creates and returns rule event type page.
   *
   * @return Rule's event type page.
   */
  protected RuleEventTypePage createRuleEventTypePage() {
    return new RuleEventTypePage();
  }

  /**
   * Creates and returns condition page.
   *
   * @return Rule's condition page.
   */
  protected ConditionsPage createConditionsPage() {
    return new ConditionsPage();
  }

  /**
   * Creates and returns actions page.
   *
   * @return Rule's actions page.
   */
  protected ActionsPage createActionsPage() {
    return new ActionsPage(
    			AppRuleActionTypeEnum.getAllUIRuleActionTypeNames(),
    			AppRuleActionTypeEnum.getAllUIRuleActionTypes());
  }

  /**
   * Returns the title image.
   *
   * @return Title image.
   */
  protected Image getShellImage() {
    return AppUIManager.getImageProvider().getImage("UIRule", 16);
  }

  /**
   * Returns the large wizard image.
   *
   * @return Wizard image.
   */
  protected Image getWizardImage() {
     return AppUIManager.getImageProvider().getImage("wizard/WizardUIRule");
  }

  /**
   * Return rule associated to this wizard.
   *
   * @return Rule associated.
   */
  public AppUIRuleInfo getRuleInfo(){
    return _uiRuleInfo;
  }

  /**
   * ActionRule's EventType Page.
   */
  final class RuleEventTypePage
    extends
      com.hp.ifc.ui.cpl.rules.rule.RuleEventTypePage {

      /**
      * Constructor
      */
      public RuleEventTypePage() {
        super();
      }

      /**
       * Creates SWT objects connect their events.
       */
      public void initialize() {
        super.initialize();
        
        // Names depend on the entity while IDs do not, so both arrays must stay index-aligned for
        // fillRuleEventTypes.
        actionEventTypeNames = AppUIRuleEventTypeEnum.getEventTypeNames(_entityInfo.getID());
        actionEventTypeIDs   = AppUIRuleEventTypeEnum.getEventTypes();
        
        // Must run after both arrays are assigned, or the list fills from stale or null arrays.
        fillRuleEventTypes();
      }
    }

  /**
   * Rule Expressions's Page.
   */
  final class ConditionsPage
    extends
      com.hp.ifc.ui.cpl.rules.rule.ConditionsPage {

      /**
       * Constructor.
       */
      public ConditionsPage() {
        super();
      }

      /**
       * Validates wizard page input.
       * @return  True if page's contents valid.
       */
      public boolean validate()  throws Throwable{
        super.validate();

        // With event type 0 selected, the rule needs at least one trigger attribute; null and an
        // empty array are both rejected.
        if (_uiRuleInfo.hasEventType(0)) {
          if ( (_uiRuleInfo.getTriggerAttributes() == null) ||
               (_uiRuleInfo.getTriggerAttributes().length == 0)){
            // The thrown message stops the wizard from accepting the page; no trigger attributes
            // means no pass.
            throw AppMsg.create(281478358237303L);
          }
        }

        return true;
     }

     /**
      * Called from parent class just before the AppRuleExpressionDialog is opened. 
      * @param expressionDialog The expression dialog to show.
      */
      protected void preOpenExpressionDialog(AppRuleExpressionDialog expressionDialog) {
          expressionDialog.setShowTimeField(false);
          
          // The trigger-on-this-field option is shown only while event type 0 is on the rule,
          // matching the check in validate.
          if (_uiRuleInfo.hasEventType(0))
            expressionDialog.setTriggerOnThisFieldVisible(true);
          else
          	expressionDialog.setTriggerOnThisFieldVisible(false);				
          
      }
    }
    
    
    
    
  /**
   * ActionRule's Actions Page.
   */
  final class ActionsPage
    extends
      com.hp.ifc.ui.cpl.rules.rule.ActionsPage {
      
      /**
       * Constructor.
       * @param  actionNames  Array with the action names.
       * @param  actionTypes  Array with the action types
       */
      public ActionsPage( 
                          String actionNames[],
                          int actionTypes[]) {
        super(actionNames, actionTypes, true);
      }

      /**
       * Creates SWT objects connect their events.
       */
      public void initialize() {
        super.initialize();
      }

     /**
      * Takes all info from the superclasses listbox and puts itinto the
      * rule as actions and refs.
      */
     protected void setToRuleInfo() {
        // Validation is cleared first because the rule's actions are about to be replaced from the
        // list.
        setValidated(false);
        
        getActionsArrays();

        // The page counts as complete when there is at least one inline action or one action
        // reference; both empty leaves it incomplete.
        setPageComplete( 
        (  _ruleInfo.getActions()!=null && _ruleInfo.getActions().length!=0  )
           ||
        ( _ruleInfo.getActionRefs()!=null && _ruleInfo.getActionRefs().length!=0 )
                       );
        
        updateDescription();
       }


      /**
       * Validates wizard page input.
       * @return  True if page's contents valid.
       */
      public boolean validate() throws Throwable {
        super.validate(); 

        // The list is copied into the rule before the rule validates itself, so validation sees
        // what the user currently has; any failure propagates as a Throwable.
        setToRuleInfo();
        _uiRuleInfo.validate();

        return true;
  }


      /**
       * Fill action listbox from action info.
       */
      protected void fillActionListBox() {
        clbActionList.clear();
        actionList.clear();
    
        // Duplicate sort orders are spread out before reading the sorted list, so each action gets
        // a distinct position in the list box.
        fixActionsSortOrder(_uiRuleInfo);
    
        Object[] sortedActions  =  _uiRuleInfo.getSortedActions();

        // add sorted actions
        for (int i = 0; i < sortedActions.length; ++i) {
          addActionToList(sortedActions[i]);
        }

        // select first row if there are entries
        if (clbActionList.getItemCount() > 0){
          // Only a non-empty list gets a selection, so select(0) never runs on an empty control.
          clbActionList.select(0);
        }
        
        checkActionButtons();
      }


      /**
       * Fill the 2 actions arrays from what the user entered.
       */
      private void getActionsArrays() {
        Object action     = null;

        List    vActions    = new ArrayList();
        List    vActionRefs = new ArrayList();

        // The arrays follow the iteration order of actionList.values(); entries of any other type
        // are silently dropped.
        Iterator e = actionList.values().iterator();

        while (e.hasNext()) {
          action =  e.next();

          if (action instanceof AppAbstractRuleActionInfo) {
            vActions.add((IAppActionInfo)action);
          }
          else if (action instanceof AppRuleActionRefInfo) {
            vActionRefs.add((AppRuleActionRefInfo)action);
          }
        }

        IAppActionInfo[] _actions   = (IAppActionInfo[])vActions.toArray(
          new IAppActionInfo[vActions.size()]);

        AppRuleActionRefInfo[] _actionRefs     = (AppRuleActionRefInfo[])vActionRefs.toArray(
          new AppRuleActionRefInfo[vActionRefs.size()]);

        // Both arrays are always set, even when empty, so stale actions from an earlier pass never
        // stay on the rule.
        _uiRuleInfo.setActions(_actions);
        _uiRuleInfo.setActionRefs(_actionRefs);
      }


      /**
       * Fixes actions with duplicate sort orders by shifting the sort order
       * of every later action up by one.
       */
      private void fixActionsSortOrder(AppUIRuleInfo ruleInfo) {
  
        // The sorted array is not re-sorted after shifting, so the pass works on the original
        // order. Example: orders 1,1,2 become 1,2,3, because the second action and everything
        // after it move up by one.
        Object[] oActions = ruleInfo.getSortedActions();
  
        if ((oActions != null) && (oActions.length > 0)) {
  
          //sort only if there are more than one
          for (int i = 0;  i < oActions.length -1;  i++) {
            // sortOrderA is read once per outer pass, so later shifts do not change what each
            // later action is compared against.
            int sortOrderA = ((IAppActionSortSupport)oActions[i]).getSortOrder();
  
            //loop all the rest of the actions checking the sort order
            for (int j = i +1;  j < oActions.length;  j++) {
  
              int sortOrderB = ((IAppActionSortSupport)oActions[j]).getSortOrder();
  
              //if the two are the same, move all of the later sortOrders over one
              if (sortOrderA == sortOrderB) {
                
                //from the 2nd duplicate...
                for (int k =  j;  k < oActions.length;  k++) {
                  int origSortOrder = ((IAppActionSortSupport)oActions[k]).getSortOrder();
                  ((IAppActionSortSupport)oActions[k]).setSortOrder(origSortOrder +1);
                }
              }
            }
          }
        }
      }

      /**
       * Do the edit. 
       * Copy the action, call the edit dialog, then attach the info.
       * Returns action info edited or null if not edited.
       * @param   actionType  The action type, or -1 to take it from the action info.
       * @param   actionInfo  Action info object.
       * @return  Object with edited action or null if not edit.
       */
      protected Object actionSwitch(int actionType, Object actionInfo) {
        IAppActionInfo resultActionInfo = null;
        AppRuleActionRefInfo resultActionRefInfo = null;

        // When -1 is passed, the type is taken from the info; an info of neither known class
        // leaves -1, matches no case and returns null.
        if (actionType == -1) {

          if (actionInfo instanceof AppAbstractRuleActionInfo) {
            actionType = ((AppAbstractRuleActionInfo)actionInfo).getType();
          } else if (actionInfo instanceof AppRuleActionRefInfo) {
            actionType = ((AppRuleActionRefInfo)actionInfo).getType();
          }

        }

        switch (actionType) {
        
          case 1:
          case 2:
          // These types are references, so a non-null info must be an AppRuleActionRefInfo; a null
          // info opens the chooser with no preselected action and no warning.
          case 5:
            {
                
                com.hp.ifc.types.AppOID id = actionInfo != null ? ((AppRuleActionRefInfo)actionInfo).getActionID() : null;
                boolean showWarning = actionInfo != null ? ((AppRuleActionRefInfo)actionInfo).showWarning() : false;
            
            		resultActionRefInfo = consoleActionOpen(id, actionType, showWarning);
            }
            break;

          case 6:
            {
              resultActionInfo = cmdActionEdit( (AppRuleCmdExecInfo)actionInfo );
            }
            break;

          case 3:
            {
              resultActionInfo = externalUpdateActionEdit( (AppRuleExternalUpdateInfo)actionInfo );
            }
            break;

          case 10:
            {
              resultActionInfo = notificationMessageActionEdit( (AppRuleNotificationActionInfo)actionInfo );
            }
            break;

          case 7:
            {
              resultActionInfo = updateDataActionEdit( (AppRuleDataUpdatesInfo)actionInfo );
            }
            break;

          case 8:
            {
              resultActionInfo = limitFieldValueEdit( (AppRuleLimitedRangesInfo)actionInfo );
            }
            break;
            
          case 11:
            {
              resultActionInfo = limitByRelationsFieldValueEdit( (AppRuleLimitRangeByRelationsInfo)actionInfo );
            }
            break;

            case 12:
            	 {
                   resultActionInfo = dynamicFormsByRelationsValueEdit( (AppDynamicFormsByRelationsInfo)actionInfo );
                 }
            break;
        }

        //return either one, but only one should have a value by now..
        if (resultActionRefInfo == null) {
            return resultActionInfo;
         } else {
            return resultActionRefInfo;
        }
      }

      /**
       * Edits a command rule action.
       * @param  actionInfo The info to edit.
       * @return  The updated info, or null if the edits are cancelled.
       */
      public IAppActionInfo cmdActionEdit(AppRuleCmdExecInfo actionInfo) {

        IAppActionInfo resultActionInfo = null;

        //clone object, just in case its not a copy
        AppRuleCmdExecInfo actionInfoClone = null;
        
        // A null info throws NullPointerException on clone, which is swallowed so the dialog gets
        // null; the dialog edits the clone, so the caller's object stays unchanged unless the
        // result is accepted.
        try {
          actionInfoClone = (AppRuleCmdExecInfo)actionInfo.clone();
        }
        catch (NullPointerException npe) {
          //DO NOTHING, null will be passed into dialog
        }
        catch (CloneNotSupportedException cnse) {
          //log this errro, but continue
          AppLog.log("AppUIRuleWizard", cnse);
        }
        
        
        //create dialog
        AppCmdExecDialog dlg = new AppCmdExecDialog(getShell(), actionInfoClone, _entityInfo, true, false); 
        
        int dlgResult = dlg.open();
        
        // get the result of dialog as button pressed.
        if (dlgResult == 0) {
          resultActionInfo = dlg.getRuleCmdExecInfo();
        }

        return resultActionInfo;
      }

      /**
       * Edits an external update rule action.
       * @param  actionInfo The info to edit.
       * @return  The updated info, or null if the edits are cancelled.
       */
      public IAppActionInfo externalUpdateActionEdit(AppRuleExternalUpdateInfo actionInfo) {

        IAppActionInfo resultActionInfo = null;
      
        //clone object, just in case its not a copy
        AppRuleExternalUpdateInfo actionInfoClone = null;
      
        // Same pattern: a null info becomes a null clone, and a clone failure is logged and the
        // dialog gets null.
        try {
          actionInfoClone = (AppRuleExternalUpdateInfo) actionInfo.clone();
        }
        catch (NullPointerException npe) {
          //DO NOTHING, null will be passed into dialog
        }
        catch (CloneNotSupportedException cnse) {
          //log this error, but continue
          AppLog.log("AppUIRuleWizard", cnse);
        }
        
        //create dialog

        AppExternalUpdateDialog dlg = new AppExternalUpdateDialog(getShell(), actionInfoClone, _entityInfo);
      
        int dlgResult = dlg.open();
      
        // get the result of dialog as button pressed.
        if (dlgResult == 0) {
          resultActionInfo = dlg.getActionInfo();
        }

        return resultActionInfo;
     }


     /**
      * Edits a Notification Message rule action.
      * @param  actionInfo The info to edit.
      * @return  The updated info, or null if the edits are cancelled.
      */
     public IAppActionInfo notificationMessageActionEdit(AppRuleNotificationActionInfo actionInfo) {

        IAppActionInfo resultActionInfo = null;

        //clone object, just in case its not a copy
        AppRuleNotificationActionInfo actionInfoClone = null;
        
        // A clone failure is logged and editing continues with a null info.
        try {
          //clone it, just in case this is a pointer to original data
          actionInfoClone = (AppRuleNotificationActionInfo)actionInfo.clone();
        }
        catch (NullPointerException npe) {
          //DO NOTHING, null will be passed into dialog
        }
        catch (CloneNotSupportedException cnse) {
          //log this errro, but continue
          AppLog.log("AppUIRuleWizard", cnse);
        }
        
        //create dialog
        AppUserNotificationMessageDialog dlg = new AppUserNotificationMessageDialog(getShell(), actionInfoClone, _entityInfo);
      
        int dlgResult = dlg.open();
      
        // get the result of dialog as button pressed.
        if (dlgResult == 0) {
          resultActionInfo = dlg.getActionInfo();
        }
	
        return resultActionInfo;
     }


      /**
       * Edits an Update Data rule action.
       * @param  actionInfo The info to edit.
       * @return  The updated info, or null if the edits are cancelled.
       */
      public IAppActionInfo updateDataActionEdit(AppRuleDataUpdatesInfo actionInfo) {

        IAppActionInfo resultActionInfo = null;
        
        AppRuleDataUpdatesInfo actionInfoClone = null;
        
        // This clone failure is logged without the class tag used by the other editors.
        try {
          //clone this, just in case it is a pointer to real data
          actionInfoClone =(AppRuleDataUpdatesInfo)actionInfo.clone();
        }
        catch (NullPointerException npe) {
          //DO NOTHING, null will be passed into dialog
        }
        catch (CloneNotSupportedException cnse) {
          //log this errro, but continue
          AppLog.log(cnse);
        }
        

        //create dialog
         AppDataUpdateDialog dlg = new AppDataUpdateDialog(getShell(), actionInfoClone, _entityInfo);

        int dlgResult = dlg.open();
        
        // get the result of dialog as button pressed.
        if (dlgResult == 0) {
          resultActionInfo = dlg.getDataUpdateInfo();
        }

        return resultActionInfo;
     }


     /**
      * Limit field value edit.
      * @param  actionInfo The info to edit.
      * @return  The updated info, or null if the edits are cancelled.
      */
     public IAppActionInfo limitFieldValueEdit(AppRuleLimitedRangesInfo actionInfo) {

        IAppActionInfo resultActionInfo = null;

        //clone object, just in case its not a copy
        AppRuleLimitedRangesInfo actionInfoClone = null;


        try {
          actionInfoClone =(AppRuleLimitedRangesInfo)actionInfo.clone();
        }
        catch (NullPointerException npe) {
          //DO NOTHING, null will be passed into dialog
        }
        catch (CloneNotSupportedException cnse) {
          //log this errro, but continue
          AppLog.log("AppUIRuleWizard", cnse);
        }
			
        AppLimitFieldValueDialog dlg = new AppLimitFieldValueDialog(getShell(), actionInfoClone, _entityInfo);
        // show() is used here instead of open(); 0 is again the only result that returns the
        // edited info.
        int dlgResult = dlg.show();

        if (dlgResult == 0) {
          resultActionInfo = dlg.getLimitedRangeInfo();
        }

        return resultActionInfo;
     }


     /**
      * Limit field value edit by relations.
      * @param  actionInfo The info to edit.
      */
     public IAppActionInfo limitByRelationsFieldValueEdit(AppRuleLimitRangeByRelationsInfo actionInfo) {

        IAppActionInfo resultActionInfo = null;

        AppRuleLimitRangeByRelationsInfo actionInfoClone = null;

        try {
           // Null is checked up front instead of catching NullPointerException, so only a clone
           // failure reaches the catch block.
           if (actionInfo != null) {
              //clone it, just in case this is a pointer to original data
              actionInfoClone = (AppRuleLimitRangeByRelationsInfo)actionInfo.clone();
           }
        }  catch (CloneNotSupportedException cnse) {
           //log this error, but continue
           AppLog.log("AppUIRuleWizard", cnse);
        }

        //create dialog
        AppLimitFieldByRelationsValueDialog dialog =
           new AppLimitFieldByRelationsValueDialog(
              getShell(),
              633318789283920L,
              _entityInfo,
              actionInfoClone);
           
           // A result other than 0 leaves the method returning null.
           int dlgResult = dialog.show();
           
           // get the result of dialog as button pressed.
           if (dlgResult == 0) {
              resultActionInfo = dialog.getInfo();
           }
           return resultActionInfo;
     }

     
     /**
      * Dynamic Forms by relations - field value edit by relations.
      * @param  actionInfo The info to edit.
      */
     public IAppActionInfo dynamicFormsByRelationsValueEdit(AppDynamicFormsByRelationsInfo actionInfo) {

        IAppActionInfo resultActionInfo = null;

        AppDynamicFormsByRelationsInfo actionInfoClone = null;

        try {
           // Same null guard as the relations editor; the dialog receives null when no info was
           // passed.
           if (actionInfo != null) {
              //clone it, just in case this is a pointer to original data
              actionInfoClone = (AppDynamicFormsByRelationsInfo)actionInfo.clone();
           }
        }  catch (CloneNotSupportedException cnse) {
           //log this error, but continue
           AppLog.log("AppUIRuleWizard", cnse);
        }

        //create dialog
        AppDynamicFormsByRelationsDialog dialog =
           new AppDynamicFormsByRelationsDialog(
              getShell(),
              actionInfoClone,
              _entityInfo,
              281478295519309L);
           
           int dlgResult = dialog.show();
           
           // get the result of dialog as button pressed.
           if (dlgResult == 0) {
              resultActionInfo = dialog.getInfo();
           }
           return resultActionInfo;
     }
     
     
     /**
       * Open the console action dialog. Dialog to show info of action Ref.
       * @param   actionID    ID of the referenced action, or null.
       * @param   actionType  type of action.
       * @param   showWarning whether the dialog shows a warning.
       * @return AppRuleActionRefInfo object, or null if the dialog is cancelled.
       */
      public AppRuleActionRefInfo consoleActionOpen(AppOID actionID, int actionType, boolean showWarning) {
         AppRuleActionRefInfo resultActionInfo = null;
         // The rule's current event types are handed to the chooser, so event changes made earlier
         // in the wizard affect which actions it offers.
         List eventTypes = _uiRuleInfo.getEventTypes();

         AppChooseActionDialog dlg = new AppChooseActionDialog(getShell(), eventTypes, actionType, _entityInfo, actionID, showWarning);

         int dlgResult  = dlg.show();
         
         // Only a result of 0 yields a reference; cancelling returns null, which actionSwitch
         // passes on as not edited.
         if (dlgResult  == 0) {
            resultActionInfo = dlg.getActionRefInfo();
         }
         return resultActionInfo;
      }
  

      }

      public static final String REVISION = "$Revision: 22 $";

    }
