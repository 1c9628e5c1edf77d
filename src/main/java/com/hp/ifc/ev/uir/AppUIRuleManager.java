package com.hp.ifc.ev.uir;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.ev.rules.AppExecuteCmdLine;
import com.hp.ifc.ev.rules.AppExecuteDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteExternalDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteLimitFieldValue;
import com.hp.ifc.ev.rules.AppExecuteLimitFieldValueByRelations;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cmd.ActionsUserNotificationMessage;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * evaluates the UI rules of an entity and runs their actions.
 */
final public class AppUIRuleManager
{
	/**
	 * debugging/logging
	 */
	private static final String _context = ("UIRuleManager");
      
	/**
	 * flag to enabled debugging in rules
	 */
	private static final boolean debug = AppGeneralSettings.getValueAsBoolean(281478920012239L);
      
	/**
	 * the locksID
	 */
	private static int currentEntityLockID = 0;
   
	/**
	 * ID of the entity for which the last rule was successfully executed
	 */
	private static AppOID lastRuleEntityID = null;

	private static int lastRuleEntityLockID = 0;
   
	/**
	 * ID of the last rule that was successfully executed
	 */
	private static AppOID lastRuleOID = null;
 
	/**
	 * stop flags per thread.
	 * set when the user cancels a notification message of an action,
	 * so that the subsequent actions of the rule are not executed.
	 */
	private static Hashtable stopSubsequentActionFlagHt = 
																new Hashtable();

	public static final String REVISION = "$Revision: 33 $";

	public static void setStopSubsequentActionFlag()
	{
		stopSubsequentActionFlagHt.put(Thread.currentThread(), Boolean.TRUE);
	}
	
	public static Object getStopSubsequentActionFlag()
	{
		Object actionStopFlag = stopSubsequentActionFlagHt.get(Thread.currentThread());
		return actionStopFlag;
	}
	/**
	 * Must be called once the flag has been read. Otherwise the entry stays in the table and stops
	 * the next rule run on the same thread.
	 */
	public static void removeStopSubsequentActionFlag()
	{
		stopSubsequentActionFlagHt.remove(Thread.currentThread());
	}
	/**
	 * check Rules and excecute assosiated Actions
	 *
	 * @param  entity  entity for which the check is done
	 * @param  iEventType  action event type
	 * @param  triggerAttribute  applicable trigger attribute
	 * @return  boolean  execute next action 
	 */
	public static boolean checkForRules( 
													final IAppEntity entity, 
													final int iEventType, 
													final AppOID[] triggerAttribute)
	{
		return checkForRules(entity, iEventType, triggerAttribute, null);
	}
																													
	/**
	 * check Rules and excecute assosiated Actions
	 *
	 * @param  entity  entity for which the check is done
	 * @param  iEventType  action event type
	 * @param  triggerAttribute  applicable trigger attribute
	 * @param  parentObj Parent Object
	 * @return  boolean  execute next action 
	 */
	public static boolean checkForRules( 
													final IAppEntity entity, 
													final int iEventType, 
													final AppOID[] triggerAttribute,
													final Object parentObj)
	{
		return checkForRules(entity, iEventType, triggerAttribute, parentObj, null); 	
	}
												
	/**
	 * check Rules and excecute assosiated Actions
	 *
	 * @param  entity  entity for which the check is done
	 * @param  iEventType  action event type
	 * @param  triggerAttribute  applicable trigger attribute
	 * @param  parentObj Parent Object
	 * @param  currentActiveForm Current Active Form
	 * @return  boolean  execute next action 
	 */
	public static boolean checkForRules( 
													final IAppEntity entity, 
													final int iEventType, 
													final AppOID[] triggerAttribute,
													final Object parentObj,
													final Object currentActiveForm)
	{
		// With no entity or a non-master entity there is nothing to evaluate. True lets the caller
		// carry on with its next action.
		if(entity == null)
		{
			return true;
		}
		
		if (entity.getEntityInfo().isMaster() == false)
		{		
			return true;
		}
		
		try
		{
         AppUIRuleInfo uiRule;
			// Get rules for evaluation
			final AppUIRuleInfo[] vApplicableRules = 
                         AppUIRules.getInfosForEntityAndAction(
                                                         entity.getEntityInfo().getID(),
                                                         iEventType,
                                                         triggerAttribute,
                                                         parentObj);
	      if (vApplicableRules != null)
				{
				//Undo (only used for Actiontype LIMIT FIELD VALUE)
				for (int i = 0; i < vApplicableRules.length; i++) 
				{
					uiRule = vApplicableRules[i];
					if (uiRule == null || uiRule.getBlocked() == true)
					{
						continue;
					}
					final IAppActionInfo[] oActions = uiRule.getActions();
					final AppRuleActionRefInfo[] oActionRefs = uiRule.getActionRefs();
					// Only rules with at least one action or action reference are undone; the undo
					// pass runs over every applicable rule before any condition is evaluated, so
					// limits set by an earlier firing are cleared even when the rule is now false.
					if (oActions.length > 0 || oActionRefs.length >0)
					{
						if (AppCompilerDirectives.DEBUG)
						{
				         AppDebug.println("UIRuleManagerUndo Rule: " 
		      								+ "\"" + uiRule.getName() + "\" "
		      								+ uiRule.getConditionsString(entity.getSession()));
						}
						undoRunActions(oActions, oActionRefs, entity, uiRule);
					}
				}
				// Second pass: evaluates each rule and runs its actions. This must come after the
				// undo pass so a rule that is still true can reapply its limits.
				for (int i = 0; i < vApplicableRules.length; i++) {
					uiRule = vApplicableRules[i];
					if (uiRule == null || uiRule.getBlocked() == true)
					{
						continue;
					}
					IAppActionInfo[] oActions = uiRule.getActions();
					AppRuleActionRefInfo[] oActionRefs = uiRule.getActionRefs();
					if(oActions.length > 0 || oActionRefs.length >0)
					{
						if (AppCompilerDirectives.DEBUG)
						{
				         AppDebug.println("UIRuleManager Evaluate Rule: " 
		      								+ "\"" + uiRule.getName() + "\" "
		      								+ uiRule.getConditionsString(entity.getSession()));
				      }
			      	// Evaluate the rule and if true, do the actions
			      	if (AppEvaluateCondition.evaluate( 
							      	                uiRule.getExpression(),    	
			                                      entity,
		   			                               uiRule.getName(),
		   			                               true,
		   			                               debug))
	   			    {
							if (AppCompilerDirectives.DEBUG)
							{
				         	AppDebug.println("UIRuleManager Rule " 
			      	            		           + "\"" + uiRule.getName() + "\" "
		   			                              + "was valid");
							}
			   
							//set current lockID
	      				if (entity instanceof AppEntity)
	   	   			{
	   	   	   			currentEntityLockID = ((AppEntity) entity).getLockID();
	   	      			}
			                      			
							// Records the rule and the entity state it last fired for.
							// emptyLastFiredUIRule resets this record.
							lastRuleEntityID = entity.getID();
			            lastRuleEntityLockID = currentEntityLockID;
			            lastRuleOID = uiRule.getID();
	
	   				// A false result means a notification was declined. Returning false here also
	   				// skips the remaining rules, not just the remaining actions of this rule.
	   				if (runActions(oActions, oActionRefs, entity, uiRule, currentActiveForm) == false)
	   	 				{
						   	return false;
		 					}
	      	 		}
		      		else if( AppCompilerDirectives.DEBUG)
						{
							if (AppCompilerDirectives.DEBUG)
							{
				         	AppDebug.println("UIRuleManager Rule " 
		      	           		  			  + "\"" + uiRule.getName() + "\" "
		   		                          + "was false");
							}
				       }
					 }
				}
				return true;
			}
         return true;
      }
      catch (final Throwable t) 
      {
			AppLog.log(_context, t);
         AppMessageBox.showError(t);
         return true;
      }
	}

	/**
	 * Clears the last-fired record only if it belongs to the given entity; records for other
	 * entities are kept.
	 */
	public static void emptyLastFiredUIRule(AppOID entityID)
   {
		if (AppOID.equals(entityID, lastRuleEntityID))
		{
			lastRuleEntityID = null;
			lastRuleOID = null;
			lastRuleEntityLockID = 0;
		}
	}
	
	/**
	 * Get all if activated Rules and Actions relevant for UIRules for a given Entity ID
	 * @param entityID
	 * @return AppAttributeSelection
	 */
	public static AppAttributeSelection getAttributesUIRules(AppOID entityID)
	{
		AppUIRuleInfo uiRuleInfo = null; 
		
		AppAttributeSelection applicableAttributes = new AppAttributeSelection();
		
	 	AppUIRuleInfo[] uiRules = AppUIRules.getRules();
	 	if (uiRules != null)
	 	{
	 		// Sorting a copy leaves the array held by AppUIRules in its original order.
	 		uiRules = (AppUIRuleInfo[])uiRules.clone();
			AppArrays.sort((IAppComparable[])(Object)uiRules);
			for (int i = 0; i < uiRules.length; ++i)
			{
				uiRuleInfo = uiRules[i];
				if (uiRuleInfo == null || uiRuleInfo.getBlocked() == true)
				{
					continue;
				}
					
				// Only rules defined for the requested entity contribute attributes.
				if (uiRuleInfo.getEntityID().equals(entityID) == false)
				{
					continue;
				}

				IAppActionInfo oRuleActions[] = (IAppActionInfo[])uiRuleInfo.getActions();
				
	 			if(oRuleActions == null || oRuleActions.length <= 0)
    			{
    				continue;
    			}
	 			
	 			for (int j = 0; j < oRuleActions.length; j++)
	 			{
	 				// only data update actions
	 				if (oRuleActions[j].getType() != 7)
	 				{
	 					continue;
	 				}
	 				AppRuleDataUpdatesInfo updateRuleInfo = (AppRuleDataUpdatesInfo)oRuleActions[j];
	 				AppRuleUpdateDataInfo oUpdateDataInfos[] = updateRuleInfo.getUpdateDataInfos();

	 				for (int k = 0; k < oUpdateDataInfos.length; k++)
	 				{
	 					AppRuleUpdateDataInfo oUpdateDataInfo = (AppRuleUpdateDataInfo)oUpdateDataInfos[k];
	 					// Update entries without a value-from-field function are skipped rather
	 					// than failing on null.
	 					if(oUpdateDataInfo.getValueFromField() == null 
	 							|| oUpdateDataInfo.getValueFromField().getFunctionInfo() == null
	 							|| oUpdateDataInfo.getValueFromField().getFunctionInfo().getFunction() == null)
	 					{
	 						continue;	
	 					}
	 					AppOID attributes[];
		 				int iOperator = oUpdateDataInfo.getValueFromField().getFunctionInfo().getFunction().iValue;
		 				// Only update entries whose function value is 21 add their attributes.
		 				if (iOperator != 21)
		 				{
		 					continue;
		 				}

		 				attributes = oUpdateDataInfo.getAttribute();
			 				for (int m = 0; m < attributes.length; m++)
			 				{
			 					//keep collected attributes 
			 					applicableAttributes.putValueIfNotExists(attributes);
			 				}
	 				}
	 			}
			}
			return applicableAttributes;
		}
 		return applicableAttributes;
 	}
	
	/**
	 * run an action belonging to an UIRule
	 *
	 * @param  actionInfo  information about the action
	 * @param  entity  source entity 
	 * @param  oRule UIRule info
	 * @param  currentActiveForm  application form
	 */
	private static boolean runAction( 	
												final IAppActionInfo actionInfo,
					         				final IAppEntity entity, 
												AppUIRuleInfo oRule,
												Object currentActiveForm)
	{
		// Disabled actions count as done, so they never stop the following actions.
		if (((AppAbstractRuleActionInfo)actionInfo).isEnabled() == false)
		{
			return true;
		}
		
   	// The entity must be set before dispatch, since the executors below read it from the action
   	// info.
   	actionInfo.setParamEntity(entity);
   	
	   String rulename = oRule.getName();
   	// Types with no case here, including 1, 2 and 5 (run via action references), are ignored and
   	// return true.
   	switch (actionInfo.getType())
      {
      case 7:
		   AppExecuteDataUpdate.execute( debug, 
											            (AppRuleDataUpdatesInfo)actionInfo,
                                       oRule.getID().longValue(),
                                       rulename,
                                       false);
         break;
      case 12:
		   AppExecuteDynamicFormByRelations.execute( debug,
		                                             (AppDynamicFormsByRelationsInfo)actionInfo,
   		                                          rulename,
   		                                          currentActiveForm);
	      break;        
      case 8:
		   AppExecuteLimitFieldValue.execute(  debug,
											                  (AppRuleLimitedRangesInfo)actionInfo,
                                               rulename);
         break;
      case 11:
		   AppExecuteLimitFieldValueByRelations.execute( debug,
		                                                 (AppRuleLimitRangeByRelationsInfo)actionInfo,
   		                                              rulename);
	      break;        
      case 6:
		   AppExecuteCmdLine.execute( debug,
                                   (AppRuleCmdExecInfo)actionInfo,
                                   rulename);
         break;

      case 3: 
		   AppExecuteExternalDataUpdate.execute( debug, 
												                 (AppRuleExternalUpdateInfo)actionInfo,
	                                              oRule.getID().longValue(),
	                                              rulename, 
	                                              AppUIManager.getSession(),
	                                              entity,
	                                              false);
      	break;
     	 
      case 10:
		   boolean notificationOK = ActionsUserNotificationMessage.execute( 
		                                             		debug,
                                                      (AppRuleNotificationActionInfo)actionInfo,
                                                      rulename);
		   // A declined notification sets the thread's stop flag, which runActions checks after
		   // every action. The false return value itself is not read there.
		   if (notificationOK == false)
		   {
		   	setStopSubsequentActionFlag();
		   	return false;
		   }
      	break;

      default:
         break;      
      }

		return true;
   }
   
	/**
	 * run an action belonging to an UIRule
	 *
	 * @param  actionRef  information about the action
	 * @param  entity  source entity 
	 * @param  oRule UIRule info
	 * @param  currentActiveForm  application form
	 */
	private static boolean runAction( 	
												final AppRuleActionRefInfo actionRef,
												final IAppEntity entity, 
												AppUIRuleInfo oRule,
												Object currentActiveForm)
	{
		// Missing or blocked references are treated as completed, so later actions still run.
		if(actionRef == null || actionRef.getBlocked() == true) 
		{
			return true;
		}
		IAppActionInfo actionInfo = actionRef.getActionInfo();
		// only action types 1, 2 and 5 are run through their command
		if (actionInfo == null ||
			(actionInfo.getType() != 1 &&
			 actionInfo.getType() != 2 &&
			 actionInfo.getType() != 5) )
		{
			return true;
		}
		actionInfo.setParamEntity(entity);
		
		// Without a form from the caller, the form stored under "sd.form.current" on the active
		// shell becomes the parent control.
		if(currentActiveForm == null)
		{
			Shell shell = Display.getCurrent().getActiveShell();
	   	currentActiveForm = shell.getData("sd.form.current");
	   }
	   //if the currentForm is not the same as the action is expecting (reference is changed)
	   if(actionInfo.getIconName().equals("Workorder") &&
		  currentActiveForm instanceof AppDataForm)
	   {
	    	AppDataForm activeForm = (AppDataForm)currentActiveForm;
		    
	    	//check the entity and its parents
	    	IAppEntity currentEntity = activeForm.getEntity();
	    	
	    	currentActiveForm = checkCurrentForm(activeForm, currentEntity, entity);
	    	
	   }	   
		actionInfo.setParamParentControl(currentActiveForm);
		boolean result = true;
		// When the reference asks for a warning, the command runs only if the user confirms.
		// Declining skips this action but does not stop later ones.
		if(actionRef.showWarning())
		{
			result = MessageDialog.openQuestion(
						Display.getCurrent().getActiveShell(),
						AppUIManager.getLabelText(281481141747904l),
						AppMsg.translate(281484172853549l, null, null, actionInfo.toStringEx())
						);
		}
		if(result)
		{
			actionInfo.getCommand().execute( actionInfo );
		}
		// Always true, so an action reference never stops the rule.
		return true;
	}
	
	/**
	 * run all actions of an UIRule in their sorted order.
	 * there are 2 kinds of Actionlists in a Rule 
	 * (the actions and the action references).
	 * 
	 * @param  actionInfos  information about the existing actions
	 * @param  actionRefs  information about the existing action references
	 * @param  entity  source entity 
	 * @param  oRule UIRule info
	 * @param  currentActiveForm  application form
	 * @return  false if the subsequent actions were stopped
	 */
	private static boolean runActions(	IAppActionInfo[] actionInfos, 
										AppRuleActionRefInfo[] actionRefs,
										IAppEntity entity, 
										AppUIRuleInfo oRule,
										Object currentActiveForm)
	{
		// Actions and references are merged into one ordered list by AppUIRuleInfo.sortActions.
		// Each element is dispatched by its runtime type, and any other type is skipped.
		Object[] actions = AppUIRuleInfo.sortActions(oRule);
		for (int i = 0; i < actions.length; i++)
		{
			if (actions[i] instanceof IAppActionInfo)
			{
				runAction((IAppActionInfo) actions[i], entity, oRule, currentActiveForm);
			} else if (actions[i] instanceof AppRuleActionRefInfo)
			{
				runAction((AppRuleActionRefInfo) actions[i], entity, oRule, currentActiveForm);
			}
			// The flag is per thread and is set inside runAction by a declined notification. It is
			// cleared here, so the next rule check on this thread starts unflagged.
			Object actionStopFlag = AppUIRuleManager.getStopSubsequentActionFlag();
			if (actionStopFlag != null)
			{
				AppUIRuleManager.removeStopSubsequentActionFlag();
				return false;
			}
		}
		return true;
	}
	
	private static Object checkCurrentForm(AppDataForm activeForm, IAppEntity currentEntity, IAppEntity entity)
	{
    	AppDataForm parentForm = activeForm;
    	IAppEntity parentEntity = currentEntity;
    	
    	if(!compareEntity(parentEntity, entity))
    	{
    	}
    	return parentForm;
	}
	
	/**
	 * Entities match by ID value alone. Two null entities, or one null entity, never match.
	 */
	private static boolean compareEntity(IAppEntity currentEntity, IAppEntity entity)
	{
		if(currentEntity != null && entity != null)
		{
			long currentEntityID = currentEntity.getID().longValue();
			long entityID = entity.getID().longValue();
			if(currentEntityID == entityID)
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * undo the enabled limit field value actions of an UIRule
	 *
	 * @param  actionInfos  information about the action
	 * @param  actionRefs  information about the action references
	 * @param  entity  source entity 
	 * @param  oRule UIRule info
	 */
	private static void undoRunActions(IAppActionInfo[] actionInfos, 
												AppRuleActionRefInfo[] actionRefs, 
												IAppEntity entity,
												AppUIRuleInfo oRule)
	{
		for (int i = 0; i < actionInfos.length; i++) {
			IAppActionInfo actionInfo = actionInfos[i];

			if (((AppAbstractRuleActionInfo)actionInfo).isEnabled() == false)
			{
				continue;
			}
		
			if (actionInfo.getType() != 8)
			{
				continue;
			}
			actionInfo.setParamEntity(entity);   	
			AppExecuteLimitFieldValue.undoExecute( (AppRuleLimitedRangesInfo)actionInfo,
                                         oRule.getName());
		}
		return ;
	}
}
