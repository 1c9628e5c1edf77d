/*
 * Shows the per-item errors returned by a multiple update in a resizable dialog that has only a
 * close button. createDialogArea places a warning icon, a fixed dictionary message and an
 * AppErrorsGrid bound to the error entity set that the constructor stored.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * dialog to show errors during the execution of the multiupdate action
 * 
 */
public class AppMultiUpdateErrorBox extends AppDialog {
	public AppMultiUpdateErrorBox(Shell shell, IAppEntitySet rsErrors) {
		super(shell);
		setResizable();
		setOnlyCloseButton();
		setText(243291L);
		this.rsErrors = rsErrors;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite) super.createDialogArea(parent);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		top.setLayout(layout);
		Label pbSeverity = new Label(top, SWT.LEFT);
		pbSeverity.setImage(pbSeverity.getDisplay().getSystemImage(SWT.ICON_WARNING));
		Text eText = new Text(top, SWT.LEFT | SWT.MULTI);
		// The message goes in a non-editable multi-line Text, so long text can span several lines
		// without the user changing it.
		eText.setEditable(false);
		eText.setText(AppDictionary.getInstance().getMessageText(2794979416L));
		AppErrorsGrid grid = new AppErrorsGrid(top);
		grid.setEntitySet(rsErrors);
		FormData fd;
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		pbSeverity.setLayoutData(fd);
		fd = new FormData();
		fd.left = new org.eclipse.swt.layout.FormAttachment(pbSeverity, 10);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		eText.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// The grid is attached below the icon, not the text, and is pinned to the right and bottom
		// edges, so it takes any extra space when the dialog is resized.
		fd.top = new FormAttachment(pbSeverity, 10);
		fd.bottom = new FormAttachment(100, 0);
		grid.setLayoutData(fd);
		grid.setFocus();
		return top;
	}

	private IAppEntitySet	rsErrors;

	public static final String	REVISION	= "$Revision: 9 $";

}
