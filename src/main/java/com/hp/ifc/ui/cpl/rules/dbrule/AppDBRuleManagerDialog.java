package com.hp.ifc.ui.cpl.rules.dbrule;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizardDialog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppAudit;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;

/**
 * Brings up the AppDBRuleWizard and stores the rule in the database. This
 * is passed off to the wizard. Also contains some static handy methods that are
 * used through the Database Rule subsystem.
 * 
 */
public class AppDBRuleManagerDialog {

	/** Current revision of this class. */
	public static final String REVISION = "$Revision: 6 $";

	public AppDBRuleManagerDialog() {

		// Nothing to do
	}

	/** Call the backing classes to save the rule off to the database
	 * @param rule
	 */
	public static void saveRule(AppDBRuleInfo rule) {
		
		// Failures are shown to the user and swallowed, so callers cannot tell whether the save
		// happened.
		try {
			AppDBRules.saveRule(AppUIManager.getSession(), rule);
		} catch (Throwable t) {
			AppMessageBox.showError(rule.toString(), t);
		}
	}

	/** Call the backing classes to save the rules in a single call off to the database
	 * @param rules
	 */
	public static void saveRules(AppDBRuleInfo[] rules) {
		
		try {
			AppDBRules.saveRules(AppUIManager.getSession(), rules);
		} catch (Throwable t) {
			AppMessageBox.showError(Arrays.toString(rules), t);
		}
	}
	
	/**
	 * Call the backing classes to delete the rule from the database.
	 * 
	 * @param rule 
	 */
	public static void removeRule(AppDBRuleInfo rule) {

		// The audit entry is written only when removal returns without throwing.
		try {
			AppDBRules.removeRule(AppUIManager.getSession(), rule);
			// Audit the rule removal
			AppAudit.audit(AppUIManager.getSession(), new AppOID(281481595191297L),
					rule.getID(), 633318752190545L,
					AppDictionary.getInstance().getLabelText(
							4025024521L)
							+ " with name '"
							+ rule.getName() + "' "
							+ AppAudit.getActionText(
									633318752190545L));
		} catch (Throwable t) {
			AppMessageBox.showError(rule.toString(), t);
		}
	}

	/** @return The text label that will be used on the menu item */
	public String getText() {
		return AppUIManager.getLabelText(244514824L);
	}

	/**
	 * Launch the Database Rule wizard dialog. This method is static so the
	 * menu items can share it.
	 * 
	 * @param oEntityInfo 
	 * @param iLastRow 
	 * 
	 * @return The new Database Rule
	 */
	public static AppDBRuleInfo addRule(AppEntityInfo oEntityInfo, int iLastRow) {

		AppDBRuleWizard ruleWizard = new AppDBRuleWizard(oEntityInfo);

		AppDBRuleInfo newRule = null;
		// make a copy of the rule before it can be modified!
		AppDBRuleInfo editRuleInfo = null;
		// The serialize round trip gives an independent snapshot of the wizard's starting rule,
		// used as the baseline for the creation deltas.
		String serializedInfo = AppUtilities
				.objectToSerializedString(ruleWizard.getRuleInfo());
		editRuleInfo = (AppDBRuleInfo) AppUtilities
				.serializedStringToObject(serializedInfo);
		// An empty event-type list in the baseline makes any selected event types show up as
		// deltas.
		editRuleInfo.setEventTypes(new Vector<>());

		// Wizard dialog that hosts the rule wizard
		AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(),
				ruleWizard);
		int dialogResult = dlg.open();

		// A dialog result of 1 means cancel; the rule is neither saved nor audited and null is
		// returned.
		if (dialogResult == 1) { // Cancel pressed
			return newRule;
		} else { // OK Pressed
			newRule = ruleWizard.getRuleInfo();
			// The new rule goes after the last row, so its row part is iLastRow + 1.
			newRule.setSortOrder(getNewSortOrder(oEntityInfo.getID(),
					iLastRow + 1));
			// Audit entries are written even if saveRule reported an error, because it does not
			// throw.
			saveRule(newRule);
			Vector deltas = newRule.getDeltas(editRuleInfo, AppUIManager.getSession());
			// Audit the rule creation
            for (int i = 0; i < deltas.size(); i++) {
                AppAbstractInfo.Delta d = (AppAbstractInfo.Delta) deltas.elementAt(i);
                AppAudit.audit(
                        AppUIManager.getSession(), 
                        new AppOID(281481595191297L),
                        newRule.getID(), 
                        633318752190539L,
                        "Field '" + d.getFieldName() +
                        "' of '"+
                        AppDictionary.getInstance().getLabelText(4025024521L) +
                        "' with name '" + newRule.getName() + "' "
                        + "set to '"
                        + d.getFromValue() 
                        + "'.");                
            }
			
		}

		return newRule;

	}

	/**
	 * copy an existing db rule.
	 * 
	 * @param ruleInfo 
	 * @param iLastRow 
	 * 
	 * @return Resulting rule
	 */
	public static AppDBRuleInfo copyRule(AppDBRuleInfo ruleInfo, int iLastRow) {
		AppDBRuleInfo ruleInfoCopy = null;
		// The copy is built and audited here but not saved; its sort order places it after
		// iLastRow.
		ruleInfoCopy = new AppDBRuleInfo(ruleInfo.getName(), ruleInfo
				.getEntityID(), ruleInfo.getExpression(), ruleInfo
				.getActions(), ruleInfo.getActionRefs(), ruleInfo.getCategory(),
				ruleInfo.getBlocked(), getNewSortOrder(ruleInfo.getEntityID(),
						(iLastRow + 1)), ruleInfo.getEventTypes());

		AppDBRuleInfo editRuleInfo = null; 

		// A default rule with an empty name and event list is the baseline, so every set field of
		// the copy is audited.
		String serializedInfo = AppUtilities.objectToSerializedString(new AppDBRuleInfo());
		editRuleInfo = (AppDBRuleInfo) AppUtilities.serializedStringToObject(serializedInfo);
		editRuleInfo.setEventTypes(new Vector<>());
		editRuleInfo.setName("");
		
		Vector deltas = ruleInfoCopy.getDeltas(editRuleInfo, AppUIManager.getSession());
		// Audit the rule copy
		for (int i = 0; i < deltas.size(); i++) {
			AppAbstractInfo.Delta d = (AppAbstractInfo.Delta) deltas.elementAt(i);
			AppAudit.audit(
					AppUIManager.getSession(), 
					new AppOID(281481595191297L),
					ruleInfoCopy.getID(), 
					633318752190539L,
					"Field '" + d.getFieldName() +
					"' of '"+
					AppDictionary.getInstance().getLabelText(4025024521L) +
					"' with name '" + AppUIManager.getLabelText(281478665404417L) +
					" " + ruleInfoCopy.getName() + "' "
					+ "set to '"
					+ d.getFromValue() 
					+ "'.");			
		}
		return ruleInfoCopy;
	}

	/**
	 * modify an existing db rule.
	 * 
	 * @param ruleInfo 
	 * @param iRowNumber 
	 * 
	 * @return Resulting rule
	 */
	public static AppDBRuleInfo modifyRule(AppDBRuleInfo ruleInfo, int iRowNumber) {
		AppDBRuleInfo editRuleInfo = null;
		// The wizard edits a serialized copy, so ruleInfo keeps the values it had before editing.
		String serializedInfo = AppUtilities
				.objectToSerializedString(ruleInfo);
		editRuleInfo = (AppDBRuleInfo) AppUtilities
				.serializedStringToObject(serializedInfo);
		
		AppDBRuleWizard ruleWizard = new AppDBRuleWizard(editRuleInfo);
		
		AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(), ruleWizard);
		
		int dialogResult = dlg.open();
		
		AppDBRuleInfo rule = null;
		if (dialogResult == 1) {
			return rule;
		} else {
			
			// Deltas compare the untouched original with the edited copy and must be taken before
			// ruleInfo is reassigned.
			Vector deltas = ruleInfo.getDeltas(editRuleInfo, AppUIManager.getSession());
			
			rule = ruleWizard.getRuleInfo();
			// Recomputing from the row number keeps the sort order aligned with the rule's current
			// row.
			int iSort = getNewSortOrder(rule.getEntityID(), iRowNumber);
			if (rule.getSortOrder() != iSort) {
				rule.setSortOrder(iSort);
			}
			ruleInfo = editRuleInfo;
			saveRule(rule);

			// Audit the rule change
			for (int i = 0; i < deltas.size(); i++) {
				AppAbstractInfo.Delta d = (AppAbstractInfo.Delta) deltas.elementAt(i);
				AppAudit.audit(
						AppUIManager.getSession(), 
						new AppOID(281481595191297L),
						ruleInfo.getID(), 
						633318752190542L,
						"Field '" + d.getFieldName() +
						"' of '"+
						AppDictionary.getInstance().getLabelText(4025024521L) +
						"' with name '" + ruleInfo.getName() + "' "
						+ "changed from '"
						+ d.getFromValue() 
						+ "' to '"
						+ d.getToValue()
						+ "'.");
			}
		}
		return rule;
	}

	/**
	 * Get new database value for the sort order field
	 * 
	 * @param oEntityID : entity id
	 * @param iRowNumber: index of the new rule
	 * 
	 * @return sort order 
	 */
	static public int getNewSortOrder(AppOID oEntityID, int iRowNumber) {
		
		// The sort order is the last 4 characters of the entity ID followed by the row number
		// padded to 3 digits, e.g. ID ending "1234" and row 7 give 1234007.
		String sSort = oEntityID.toString();
		// last 4 numbers of the entity id
		sSort = sSort.substring(Math.max(0, sSort.length() - 4)); 
		
		// Only row numbers from 0 to 999 fit; larger values keep only their last 3 digits, and a
		// negative row leaves a '-' that makes parsing fail.
		String sRowNumber = "00" + new Integer(iRowNumber).toString();
		// right 3 numbers of row number
		sRowNumber = sRowNumber.substring(sRowNumber.length() - 3);
		
		// return concatenate those data 
		return new Integer(sSort + sRowNumber); 
	}
	
}
