package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;

/**
 * The Print Action is used to print pages within the Application.
 */
public class FilePrintAction extends AbstractFormAction {
	/**
	 * Create a new Action.
	 * @param form the form this action applies to.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FilePrintAction(AppDataForm form) {
		super(CommandBarToolsEnum.cbFilePrint, form, 1000181L,
			1000183L, "print");
		setActionDefinitionId("com.hp.sd.eclipse.file.print");
		// MOD1 is Ctrl, or Command on the Mac. The shortcut text after a tab is for display only
		// and adds no key binding.
		KeySequence keySeq = KeySequence.getInstance(KeyStroke.getInstance(SWT.MOD1, 'P'));
		setText(getText() + "\t" + keySeq.format());
	}

	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractFormAction#execute()
	 */
	protected void execute() throws Throwable {
		// False is passed to print; what it controls is set in AppDataForm.
		form.print(false);
	}

}
