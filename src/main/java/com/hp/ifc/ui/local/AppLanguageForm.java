package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple dialog to edit a language.
 *
 */
public class AppLanguageForm extends AppDataDialog {

	/** CVS revision. */
	public static final String REVISION = "$Revision: 7 $"; //$NON-NLS-1$

	/**
	 * Creates a new instance of AppLanguageForm.
	 *
	 * @param shell The parent for this dialog.
	 */
	public AppLanguageForm(Shell shell) {
		// The dialog edits entities of type 204. It starts with an empty attribute selection, and
		// the dialog title is that entity's text.
		super(shell	, AppObjectModel.getEntityInfo(new AppOID(204L))
				, new AppAttributeSelection()
				, AppObjectModel.getEntityInfo(new AppOID(204L)).getText());
		
	}
	

	/**
	 * Creates the data pane, which is the subclassers chance to create a form
	 * which is then shown within a tabfolder in the dialog.
	 *
	 * @param parent The parent of the pane.
	 * @param binder The data binder used to wire the fields to the current entity.
	 * @return Returns the created data pane.
	 */
	protected Control createDataPane(Composite parent, AppDataBinder binder) {
		// Fills the selection that the constructor passed in empty, before the fields that read
		// from it are added.
		createBaseSelection(getAttributeSelection(), getEntityInfo());
		AppDataPane dPane = new AppDataPane(parent);
		RowLayout layout = new RowLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		dPane.setLayout(layout);
		// The pane holds a single field, bound to attribute 2044.
		addToPane(dPane, 2044L, binder);
		return dPane;

	}

} // end class AppLanguageForm
