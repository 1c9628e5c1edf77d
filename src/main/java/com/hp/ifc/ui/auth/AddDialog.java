/*
 * Shows a resizable dialog that lists items with check boxes and returns the ones the user
 * checked. Call create() before open(items), because the list widget is built in createDialogArea
 * and open(items) fills it straight away. open(items) sorts the items by text, adds them unchecked
 * and runs the dialog. Each selection event rebuilds selectedItems from the checked rows and
 * re-evaluates the OK button. The items are returned only if the dialog closes with OK.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/** 
 * A class <code>AddDialog</code> represent the dialog window {@link AppDialog}
 * with a field of checked elements {@link CheckableList}.
 * 
 */
class AddDialog extends AppDialog {

    
	/**
	 * Checked items
	 */
	private CheckableList clBox;

	/**
	 * Selected items
	 */
	private List<AppComboBoxField.ListItem> selectedItems = new ArrayList<AppComboBoxField.ListItem>();

	
	/**
	 * The constructor.
	 * 
     * @param parentShell the shell
	 */
	public AddDialog(Shell parentShell) {
		super(parentShell);
		setResizable();
	}

	/** ( non-Javadoc )
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		setHelpAvailable(false);
		clBox = new CheckableList(parent, SWT.BORDER);
		clBox.setLayoutData(new GridData(GridData.FILL_BOTH));
		clBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				checkSelected(event);
			}
		});
		clBox.setCheckOnClick(false);
		return parent;
	}
	
	/** ( non-Javadoc )
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite parent)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled, so the user cannot confirm an empty choice before checking anything.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

	}

	/**
	 * Collects the checked items and updates the OK button.
	 * @param event
	 */
	private void checkSelected(SelectionEvent event) {
		// The list is rebuilt from the current checked indices on every event, so unchecking a row
		// drops it from the result.
		selectedItems.clear();
		int[] iChecked = clBox.getCheckedIndices();
		for (int i = 0; i < iChecked.length; i++)
			selectedItems.add(new AppComboBoxField.ListItem(clBox.getItem(iChecked[i]),
                    (AppOID) clBox.getItemData(iChecked[i])));
		// OK is enabled when at least one row is checked, or whenever the list itself is disabled.
		getButton(IDialogConstants.OK_ID).setEnabled(!clBox.getEnabled() || (clBox.getCheckedIndices().length > 0));
	}

	/**
	 * Open dialog
	 * @param items
	 * @return selected items, or null if the dialog was not confirmed
	 */
	public  AppComboBoxField.ListItem[] open(AppComboBoxField.ListItem[] items) {
		// Empty or single-item arrays need no sorting.
		if (items != null && items.length > 1) {
			IAppComparator itemComparator = new IAppComparator() {
				public int compare(Object object1, Object object2) {
					if (object1 instanceof AppComboBoxField.ListItem
							&& object2 instanceof AppComboBoxField.ListItem) {
						String s1 = ((AppComboBoxField.ListItem) object1).getText();
						// Null text sorts as "" and both sides are upper-cased, so the order
						// ignores case: "beta" and "Alpha" compare as "BETA" and "ALPHA", and
						// Alpha comes first.
						s1 = s1 == null ? "" : s1.toUpperCase();
						String s2 = ((AppComboBoxField.ListItem) object2).getText();
						s2 = s2 == null ? "" : s2.toUpperCase();
						return s1.compareTo(s2);
					}
					// Objects that are not ListItems compare as equal and keep their relative
					// place.
					return 0;
				}
			};
			AppArrays.sort(items, itemComparator);
		}
		// Clearing first stops rows from piling up if the dialog is filled more than once.
		clBox.removeAll();
		for (int i = 0; i < items.length; i++)
			clBox.add(items[i].getText(), items[i].getValue(), false);
		int result = open();
		// A return code of 0 is the JFace OK code; any other close gives null.
		if (result == 0) {
			AppComboBoxField.ListItem[] o = new AppComboBoxField.ListItem[selectedItems.size()];
			selectedItems.toArray(o);
			return o;
		}
		return null;
	}
	
	
    /** (non-javadoc)
     * @see com.hp.ifc.ui.AppDialog#getPreferedSize()
     */
    protected Point getPreferedSize() {	
    	return new Point(300, 200);
    }
    
}
