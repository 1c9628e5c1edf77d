package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Field which contains a checkbox to enable the field behind.
 * 
 * @see AppCustomLabelDataField
 */
public class AppCheckboxLabelField extends AppCustomLabelDataField implements IAppDataField {
	/**
	 * The label is created as a SWT.CHECK Button by the superclass constructor, so this cast
	 * holds.
	 */
	private Button enabler = (Button)getLabel();

	/**
	 * Creates the field with a checkbox as its label.
	 */
	public AppCheckboxLabelField(AppSession session, Composite parent, Class<?> fieldUIClass) {
		super(session, parent, Button.class, SWT.CHECK, fieldUIClass);
		enabler.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A click enables or disables the embedded field so that it follows the new
				// checkbox state.
				setSelection(enabler.getSelection());	
			}
		});
	}

	/**
	 * Sets the checkbox and enables or disables the embedded field accordingly.
	 */
	public void setSelection(boolean selection) {
		// The checkbox is set as well, so that calling this from code keeps the checkbox and the
		// field's enabled state matching.
		enabler.setSelection(selection); // For recalling it from any location
		super.getEmbededField().getControl().setEnabled(selection);
	}

	/**
	 * Returns true when the field is enabled.
	 */
	public boolean getSelection() {
		return enabler.getSelection();
	}

}
