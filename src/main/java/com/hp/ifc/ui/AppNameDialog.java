/*
 * Asks for one name in a required edit field, prefilled with the given name, where null becomes an
 * empty string. The OK button is enabled only while the trimmed text is non-empty. The field's
 * text is copied into name only on OK, so getName returns the initial name after a cancel.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppNameDialog extends AppDialog {

	public AppNameDialog(Shell parentShell, String name) {
		super(parentShell);
		this.name = name == null ? "" : name;
		setText(20L);
		setIcon("SD");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		composite.setLayout(layout);
		edit = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
		edit.setLabelText(20L);
		edit.setRequired(true);
		if(name != null) {
			edit.setValue(name);
		}
		final Text delegate = (Text) edit.getDelegate();
		delegate.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Whitespace-only input disables OK; for example, "  " trims to length 0.
				getButton(IDialogConstants.OK_ID).setEnabled(delegate.getText().trim().length() != 0);
			}
		});
		return composite;
	}

	@Override
	protected void afterShow() {
		super.afterShow();
		// The modify listener reacts only to edits, so the OK state for the initial name is set
		// here, once the buttons exist.
		getButton(IDialogConstants.OK_ID).setEnabled(name.trim().length() != 0);
	}

	public String getName() {
		return name;
	}

	@Override
	protected void okPressed() {
		name = edit.getValueAsString();
		super.okPressed();
	}

	private String			name;
	private AppEditField	edit;
}//class
