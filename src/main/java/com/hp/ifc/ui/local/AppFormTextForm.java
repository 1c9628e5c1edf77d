package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is the form used for specifying the localized texts in the IDK.
 *
 * @version $Revision: 6 $
 */
public class AppFormTextForm extends AppApplicationTextForm
{
	/***
	 * Revision Info
	 */
	public static final String REVISION = "$Revision: 6 $";

	/**
	 * Creation constructor.
	 *
	 * @param p parent
	 */
	public AppFormTextForm(Shell p)
	{
		super(p);
	}

	/**
	 * Returns the Localizable item to use in the application.
	 * 
	 * @param session the window session
	 * @param parent the parent
	 * @param style style for the field.
	 * @return the Localizable item to use in the application.
	 */
	protected IAppDataField getLocalizableItem(AppSession session,
		Composite parent, int style)
	{
		// Supplies the form specific field that the base form shows read only on its tab page.
		return new AppFormField(session, parent, style);
	}

	/**
	 * Method addSample.
	 * @param page
	 * @param edit
	 */
	protected void addSample(Composite page, Text edit)
	{
	}

	/**
	 * Method viewSample.
	 * @param e
	 */
	protected void viewSample(ModifyEvent e)
	{
	}

	/**
	 * Implements a form field.
	 */
	protected static class AppFormField extends AppLocalizableItemField
	{
		/**
		 * Creates the field.
		 *
		 * @param session the session
		 * @param p parent
		 * @param flags style flags
		 */
		public AppFormField(AppSession session, Composite p, int flags)
		{
			super(session, p, flags);
		}

		/**
		 * Creates the id and form name fields in a panel without
		 * any additional items.
		 * 
		 * @param parent parent
		 * @param binder data binder
		 * @return Composite the panel control
		 */
		protected Composite createDataPanel(Composite parent, AppDataBinder binder)
		{
			Composite main = new Composite(parent, SWT.NONE);

			RowLayout layout = new RowLayout(SWT.VERTICAL);
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			layout.spacing = 4;
			main.setLayout(layout);

			// Attribute 28 is shown first, then the form name field that getSubSelection adds to
			// the selection, so both are loaded with the entity.
			AppUIManager.createDataField(main, 28L, binder);
			AppUIManager.createDataField(main, 2083L, binder);

			return main;
		}

		/**
		 * @see com.hp.ifc.ui.fld.AppAbstractDataField#getSubSelection(AppAttributeInfo)
		 */
		public AppAttributeSelection getSubSelection(AppAttributeInfo info)
		{
			// add the form name attribute to the inherited selection
			AppAttributeSelection sel = super.getSubSelection(info);
			// The same form name attribute created in createDataPanel is added here; without it
			// that field would have no data to show.
			sel.putValue(2083L);
			return sel;
		}
	}
}
