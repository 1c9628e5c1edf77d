/*
 * Wizard page that edits a rule's name, category and blocked flag, writing each change straight
 * into the shared _ruleInfo. createEditArea builds the name text, category combo and blocked
 * checkbox and hooks their listeners. initialize then loads the current values into those widgets,
 * so it can only run after createEditArea has created them. The page counts as complete only while
 * the name field is not empty.
 */
package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.rules.AppRuleCategories;
import com.hp.ifc.rep.rules.AppRuleCategoryInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Rule Wizard Page - a name page
 */
public class RuleNamePage extends AbstractRulePage
{
	/** Page name identifier */
	public static final String RULENAME_PAGENAME = "ruleName";
	
	private Text nameEditField;
	private AppComboBoxField cbCategory;
	private AppBooleanField ruleBlockedField;

	/**
	 * Ctor
	 */
	public RuleNamePage()
	{
		super(RULENAME_PAGENAME, 281479176192009L);
	}

	/**
	 * Initialize
	 */
	public void initialize()
	{
		super.initialize();

		// A null name is shown as an empty field, which leaves the page incomplete until the user
		// types a name.
		nameEditField.setText(_ruleInfo.getName() != null ? _ruleInfo.getName() : "");
		// The checkbox shows the blocked state, while blockedChanged stores the opposite value as
		// the rule's enabled flag.
		ruleBlockedField.setValue(new Boolean(_ruleInfo.getBlocked()));
		
		// A rule with no category gets no selection in the combo, because selectCategory sets
		// index -1.
		selectCategory(_ruleInfo.getCategory());

		setPageComplete(isNotEmpty(nameEditField));
	}

	/**
	 * Overriden
	 */
	protected void createEditArea(Composite parent)
	{
		RowLayout layout = new RowLayout();
		layout.spacing = 10;		
		parent.setLayout(layout);

		nameEditField = new Text(parent, SWT.BORDER | SWT.LEFT);
		nameEditField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				nameChanged();
			}
		});
			
		cbCategory = new AppComboBoxField(AppUIManager.getSession(), parent, SWT.NONE);
		cbCategory.setLabelText(281484156469561L);
		// The combo is filled once, when it is created, so categories added later do not appear
		// until the page is rebuilt.
		fillCategories(cbCategory);
		cbCategory.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				selectedCategoryChanged();
			}
		});
		
		ruleBlockedField = new AppBooleanField(AppUIManager.getSession(), parent, SWT.NONE);
		ruleBlockedField.setLabelText(281479176192010L);
		ruleBlockedField.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				blockedChanged();
			}
		});
	}
	
	/**
	 * Rule name has changed
	 */
	private void nameChanged()
	{
		// Completeness is checked again on every edit, so clearing the text disables moving on
		// from the page.
		setPageComplete(isNotEmpty(nameEditField));
		_ruleInfo.setName(nameEditField.getText());

		super.updateDescription();
	}

	/**
	 * Fill categories box
	 */
	private void fillCategories(AppComboBoxField cb)
	{
		AppRuleCategoryInfo[] catInfos = AppRuleCategories.getCategories();		
		if ( catInfos != null) {
			List<AppComboBoxField.ListItem> items = new ArrayList<AppComboBoxField.ListItem>();
			for ( int i = 0; i < catInfos.length; i++) {
				AppRuleCategoryInfo cat = catInfos[i];
				// Blocked categories are left out, so they can't be picked for a new rule.
				if (!cat.getBlocked()) {
					AppComboBoxField.ListItem item = new AppComboBoxField.ListItem(cat.getText(), cat);
					items.add(item);
				}
			}
			cb.setItems(items.toArray());
		} else {
			// A null category array gives an empty combo instead of a failure.
			cb.setItems(new AppComboBoxField.ListItem[]{});			
		}
	}
	
	/**
	 * Select category
	 */
	private void selectCategory(AppOID categoryID)
	{
		if (categoryID == null) {
			cbCategory.setSelectedIndex(-1);
		} else {
			cbCategory.setSelectedItem(AppRuleCategories.getCategory(categoryID));
		}
	}
	
	/**
	 * Selected Category has changed
	 */
	private void selectedCategoryChanged()
	{
		AppRuleCategoryInfo item = (AppRuleCategoryInfo)cbCategory.getSelectedItem();
		if ( item == null)
		{
			_ruleInfo.setCategory(null);
		} else {
			// The category is written only when its ID differs from the stored one, so choosing
			// the same category again leaves _ruleInfo unchanged.
			if ( !Utils.equals(_ruleInfo.getCategory(), item.getID()))
				_ruleInfo.setCategory((AppOID)item.getID());
		}

		super.updateDescription();
	}
		

	/**
	 * Blocked has changed
	 */
	private void blockedChanged()
	{
		// Clears the validated flag, so the page is validated again after this change.
		setValidated(false);
		
		// For example, a checked box (TRUE) stores enabled = false.
		_ruleInfo.setEnabled(!((Boolean)ruleBlockedField.getValue()).booleanValue());
		
		super.updateDescription();
	}
}
