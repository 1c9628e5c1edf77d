package com.hp.ifc.ui.cpl.rules.uirule;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizardDialog;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppAudit;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;

/**
 * Responsible for invoking the wizard to add, copy and modify rules,
 * and for saving and removing them
 * 
 */

public class AppUIRuleManagerDialog
{

	/*
	 * Current revision of this class
	 */
	public static final String REVISION = "$Revision: 8 $";

	/**
	 * This static method is responsible for starting the wizard to create a new rule
	 *
	 * @param oEntityInfo  the entity info
	 * @param iLastRow  the last row number
	 * @param sortorders  the sort order list that must match, if a new sortorder is generated
	 * @return the rule that is created
	 */
	public static AppUIRuleInfo addRule(AppEntityInfo oEntityInfo, int iLastRow, int[] sortorders)
	{

		AppUIRuleWizard ruleWizard = new AppUIRuleWizard(oEntityInfo);
		AppUIRuleInfo newRule = null;
		AppUIRuleInfo editRuleInfo = null;

		// copy the initial rule info and clear out its event types
		String serializedInfo = AppUtilities.objectToSerializedString(ruleWizard.getRuleInfo());
		// The round trip through a serialized string gives a deep copy, which is the baseline the
		// audit deltas are measured against; with event types emptied, every selected type shows
		// up as a change.
		editRuleInfo = (AppUIRuleInfo) AppUtilities.serializedStringToObject(serializedInfo);
		editRuleInfo.setEventTypes(new Vector<Integer>());

		AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(), ruleWizard);
		int dialogResult = dlg.open();

		// Only a dialog result other than 1 is treated as finishing the wizard; a result of 1
		// returns null.
		if (dialogResult != 1)
		{
			//new rule returned so save it
			newRule = ruleWizard.getRuleInfo();

			// build the sort order from the entity oid and the next row
			newRule.setSortOrder( getNewSortOrder(oEntityInfo.getID(), iLastRow + 1, sortorders));

			//save the new rule to the db
			if (!trySaveRule(newRule))
				return null;

			// audit the new rule
			//
			Vector deltas = newRule.getDeltas(editRuleInfo, AppUIManager.getSession());

			for (int i = 0; i < deltas.size(); i++) {
				AppAbstractInfo.Delta d = (AppAbstractInfo.Delta) deltas.elementAt(i);
				AppAudit.audit(
					AppUIManager.getSession(),
					new AppOID(281481206431748l),
					newRule.getID(),
					633318752190539l,
					"Field '"
						+ d.getFieldName()
						+ "' of '"
						+ AppDictionary.getInstance().getLabelText(281481308405948L)
						+ "' with name '"
						+ newRule.getName()
						+ "' set to '"
						+ d.getFromValue()
						+ "'.");
			} // for

			return newRule;
		} // created a new rule

		return newRule;

	}

	/**
	 * This static method is responsible for copying a rule
	 *
	 * @param ruleInfo
	 * @param iLastRow
	 * @return the AppUIRuleInfo that is copied
	 */
	public static AppUIRuleInfo copyRule(AppUIRuleInfo ruleInfo, int iLastRow)
	{
		//create new Actions
		IAppActionInfo[] actions = ruleInfo.getActions();
		// A null action list stays null in the copy rather than becoming an empty array.
		IAppActionInfo[] copiedActions = (actions == null ? null : new IAppActionInfo[actions.length]);

		if ( actions != null) {
			for (int i = 0; i < actions.length; i++)
			{
				try {
					// If clone fails, copiedActions[i] stays null and the next line throws
					// NullPointerException.
					copiedActions[i] = (IAppActionInfo) ((AppAbstractRuleActionInfo) actions[i]).clone();
				} catch (CloneNotSupportedException e) {
					// suppose not to get here
				}
				//assign a new ID; have to have unique ID for each action no matter how similar are the actions 
				copiedActions[i].setID(AppOIDFactory.create());
	
			}
		} 
		
		// The copy shares action refs, category and the event type collection with the source;
		// only the actions are cloned. It is not saved here.
		AppUIRuleInfo ruleInfoCopy =
			new AppUIRuleInfo(
				ruleInfo.getName(),
				ruleInfo.getEntityID(),
				ruleInfo.getExpression(),
				copiedActions,
				ruleInfo.getActionRefs(),
				ruleInfo.getCategory(),
				ruleInfo.getBlocked(),
				getNewSortOrder( ruleInfo.getEntityID(), iLastRow + 1, null),
				ruleInfo.getEventTypes());

		AppUIRuleInfo editRuleInfo = null;

		// clear out the event types and name for the default rule info
		String serializedInfo = AppUtilities.objectToSerializedString(new AppUIRuleInfo());
		// A default rule with no event types and an empty name is the baseline, so the audit lists
		// every field the copy sets.
		editRuleInfo = (AppUIRuleInfo) AppUtilities.serializedStringToObject(serializedInfo);
		editRuleInfo.setEventTypes(new Vector<Integer>());
		editRuleInfo.setName("");

		// audit the new rule
		//
		Vector deltas = ruleInfoCopy.getDeltas(editRuleInfo, AppUIManager.getSession());

		for (int i = 0; i < deltas.size(); i++) {
			AppAbstractInfo.Delta d = (AppAbstractInfo.Delta) deltas.elementAt(i);
			AppAudit.audit(
				AppUIManager.getSession(),
				new AppOID(281481206431748l),
				ruleInfoCopy.getID(),
				633318752190539l,
				"Field '"
					+ d.getFieldName()
					+ "' of '"
					+ AppDictionary.getInstance().getLabelText(281481308405948L)
					+ "' with name '"
					+ AppUIManager.getLabelText(281478665404417L)
					+ " "
					+ ruleInfoCopy.getName()
					+ "' set to '"
					+ d.getFromValue()
					+ "'.");
		} // for

		return ruleInfoCopy;
	}

	/**
	 * This static method is responsible for starting the wizard to edit an existing rule
	 *
	 * @param ruleInfo
	 * @param iRowNumber
	 */
	public static AppUIRuleInfo modifyRule(AppUIRuleInfo ruleInfo, int iRowNumber)
	{
		//create a clone of the rule
		AppUIRuleInfo editRuleInfo = null;
		String serializedInfo = AppUtilities.objectToSerializedString(ruleInfo);
		editRuleInfo = (AppUIRuleInfo) AppUtilities.serializedStringToObject(serializedInfo);

		try {
			// This clone replaces the serialized copy above, so the wizard edits the clone.
			editRuleInfo = (AppUIRuleInfo) ((AppUIRuleInfo) ruleInfo).clone();
		} catch (CloneNotSupportedException e) {
			//suppose not to get here
		}

		AppUIRuleWizard ruleWizard = new AppUIRuleWizard(editRuleInfo);
		AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(), ruleWizard);
		int dialogResult = dlg.open();

		AppUIRuleInfo rule = null;

		if (dialogResult != 1)
		{
			// Deltas are taken before the wizard's rule is saved, comparing the original with the
			// edited copy.
			Vector deltas = ruleInfo.getDeltas(editRuleInfo, AppUIManager.getSession());
			rule = ruleWizard.getRuleInfo();
			// compare sort rule numbers
			int iSort = getNewSortOrder(rule.getEntityID(), iRowNumber, null);
			// The sort order is rebuilt from the row number, so moving the rule to another row
			// changes its order.
			if (rule.getSortOrder() != iSort)
				rule.setSortOrder(iSort);
			// From here on, the audit uses the edited copy's ID and name.
			ruleInfo = editRuleInfo;
			if (!trySaveRule(rule))
				return null;

			// audit the changes to the rule
			//
			for (int i = 0; i < deltas.size(); i++) {
				AppAbstractInfo.Delta d = (AppAbstractInfo.Delta) deltas.elementAt(i);
				AppAudit.audit(
					AppUIManager.getSession(),
					new AppOID(281481206431748l),
					ruleInfo.getID(),
					633318752190542l,
					"Field '"
						+ d.getFieldName()
						+ "' of '"
						+ AppDictionary.getInstance().getLabelText(281481308405948L)
						+ "' with name '"
						+ ruleInfo.getName()
						+ "' changed from '"
						+ d.getFromValue()
						+ "' to '"
						+ d.getToValue()
						+ "'.");
			} // for

		} // if the rule was modified

		return rule;
	}

	/**
	 * Static method - saves the rule
	 *
	 * @param rule
	 */
	public static void saveRule(AppUIRuleInfo rule)
	{
		trySaveRule(rule);
	}

	private static boolean trySaveRule(AppUIRuleInfo rule)
	{
		try
		{
			// Save failures are logged and shown to the user, not rethrown; the result tells
			// whether the save worked.
			AppUIRules.saveRule(AppUIManager.getSession(), rule);
			return true;
		} catch (Throwable t)
		{
			AppLog.log("AppUIRuleManagerWizard", t);
			AppMessageBox.showError(rule.toString(), t);
			return false;
		}
	}

	/**
	 * Static method - saves the rules
	 *
	 * @param ruleInfo
	 */
	public static void saveRules(AppUIRuleInfo[] ruleInfo)
	{
		try
		{
			AppUIRules.saveRules(AppUIManager.getSession(), ruleInfo);
		} catch (Throwable t)
		{
			AppLog.log("AppUIRuleManagerWizard", t);
			AppMessageBox.showError(Arrays.toString(ruleInfo), t);
		}
	}

	/** Static method to delete a Rule */
	public static void removeRule(AppUIRuleInfo rule)
	{
		try
		{
			//remove from repository
			AppUIRules.removeRule(AppUIManager.getSession(), rule);

			// audit the removal of the rule
			AppAudit.audit(
				AppUIManager.getSession(),
				new AppOID(281481206431748l),
				rule.getID(),
				633318752190545l,
				AppDictionary.getInstance().getLabelText(281481308405948L)
					+ " with name '" + rule.getName() + "' "
					+ AppAudit.getActionText(633318752190545l));

		} catch (Throwable t)
		{
			AppLog.log("AppUIRuleManagerWizard", t);
			AppMessageBox.showError(rule.toString(), t);
		}
	}

	/** Returns the text label of this IAppPanelInfo */
	public String getText()
	{
		return AppUIManager.getLabelText(244514824L);
	}

	/**
	 * Generate the sequence number based on the last segment of the entity's oid:
	 * the last 4 characters of the oid followed by the row number padded to 3 digits
	 *
	 * @param oEntityID
	 * @param iRowNumber
	 * @param sortorders  the sort order list that must match, if a new sortorder is generated
	 * @return int
	 */
	public static int getNewSortOrder(final AppOID oEntityID, final int iRowNumber, int[] sortorders)
	{
		String sSort = oEntityID.toString();
		// get the last 4 characters (all of a shorter oid)
		sSort = sSort.substring(Math.max(0, sSort.length() - 4));

		String sRowNumber = "00" + new Integer(iRowNumber).toString();
		// Keeps the last 3 digits. Row 7 gives "007", row 1234 gives "234", so rows at or above
		// 1000 wrap around and can collide.
		sRowNumber = sRowNumber.substring(sRowNumber.length() - 3);

		// The 4 characters must be decimal digits, or this throws NumberFormatException. For
		// example "5678" and row 12 give 5678012.
		int sortorder = (new Integer(sSort + sRowNumber)).intValue();

		if ( sortorders != null) {
			boolean orderExists = false;
			for (int i = 0; i < sortorders.length; i++) {
				if ( sortorder == sortorders[i]) {
					orderExists = true;
					break;
				}
			}

			// if the new sort order exists, then get the next sort order number that does
			// not exist and return it
			int attempt = 0;
			// At most 100 increments are tried. If all of them clash, the last value is returned
			// even though it is still taken, and it can run into the next row's range.
			while (orderExists == true && attempt < 100) {
				attempt++;
				sortorder = sortorder + 1;
	
				orderExists = false;
				for (int i = 0; i < sortorders.length; i++) {
					if ( sortorder == sortorders[i]) {
						orderExists = true;
						break;
					}
				}
			}
			
			return sortorder;
		} else {
			return sortorder;
		}
	}

}
