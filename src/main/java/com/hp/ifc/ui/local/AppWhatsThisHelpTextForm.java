package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Edits the AppWhatHelpData entity.
 * 
 */
public class AppWhatsThisHelpTextForm extends com.hp.ifc.ui.local.AppApplicationTextForm {

	/** CVS revision. */
	public static final String REVISION = "$Revision: 4 $"; //$NON-NLS-1$

	/**
	 * Creates a new instance of AppWhatsThisHelpTextForm.
	 * 
	 * @param parent
	 *            The form parent.
	 */
	public AppWhatsThisHelpTextForm(Shell parent) {
		super(parent);
	}

	/**
	 * Add the pages required to edit the text.
	 *
	 * @param tc The TabFolder control to use.
	 * @param binder The databinder used feed the field. 
	 */
	protected void addPages(TabFolder tc, AppDataBinder binder) {
		// Only one page is added here, for 2206.
		addPage(tc, binder, 2206L);

		AppAttributeSelection sel = getAttributeSelection();
		// Deletes the first entry for 281478465716323 and then looks the same id up again. The sub
		// selection comes from a later entry for that id.
		int place = sel.indexOf(new AppOID(281478465716323L));
		sel.delete(place);

		int place2 = sel.indexOf(new AppOID(281478465716323L));
		AppAttributeSelection selection = sel.getSubSelection(place2);

		AppAttributeSelection selDefaultView = AppUIManager.getDataViewManager().getDefaultView(
				AppObjectModel.getEntityInfo(new AppOID(104L)))
				.toAttributeSelection();

		// Adds the default view columns of entity type 104 under 2206 only if no entry exists yet,
		// so an existing sub selection is kept.
		selection.putValueIfNotExists(new AppOID(2206L), selDefaultView);
	}

} // end class AppWhatsThisHelpTextForm
