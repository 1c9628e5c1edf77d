/*
 * Shows a single-selection tree filled by ExportViewAdminTreeBuilder and lets the user confirm
 * only a leaf. Each selection change turns the OK button on or off. okPressed copies the chosen
 * leaf's data, an AppOID array, into selectedItem, which getSelectedItem returns once the dialog
 * closes; it stays null if OK was never pressed.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppDebug;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AppChooseExportViewItemDialog extends AppDialog {
	private Tree exportViewAdminTree;
	private AppOID[] selectedItem;

	public AppChooseExportViewItemDialog(Shell shell) {
		// The one-argument constructor takes its title from a fixed label id.
		this(shell, 281479642480772L);
	}

	public AppChooseExportViewItemDialog(Shell shell, long chooseLabelID) {
		super(shell);

		this.setText(AppUIManager.getLabelText(chooseLabelID));

		this.setResizable();
		this.setIcon("ConsoleConfiguration");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new FillLayout());

		exportViewAdminTree = new Tree(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		ExportViewAdminTreeBuilder.buildTree(exportViewAdminTree);

		exportViewAdminTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onActivateItem();
			}
		});

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK starts disabled and is turned on only by onActivateItem.
		super.createButtonsForButtonBar(parent);

		//Default when dialog is first invoked
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	public AppOID[] getSelectedItem() {
		return selectedItem;
	}

	protected void onActivateItem() {
		// The tree allows a single selection, so the first element is the one selected item.
		TreeItem node = exportViewAdminTree.getSelection()[0];
		AppDebug.println("Activated: " + node);

		//Allow choose only for deepest items
		if (node != null && node.getItemCount() == 0)
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		else
			getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	protected void okPressed() {
		// OK is enabled only for a leaf, so this reads a leaf's data, which the tree builder must
		// have set to an AppOID array.
		selectedItem = (AppOID[]) exportViewAdminTree.getSelection()[0].getData();
		super.okPressed();
	}

	protected Point getPreferedSize() {
		return new Point(400, 320);
	}
}
