package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A form used to edit the page attribute type fields.
 * 
 */
public class AppPageAttributeTextForm extends com.hp.ifc.ui.local.AppApplicationTextForm {

	/** CVS revision. */
	public static final String REVISION = "$Revision: 6 $"; //$NON-NLS-1$

	/**
	 * Creates a new instance of AppPageAttributeTextForm.
	 * 
	 * @param parent The parent window this dialog belongs to.
	 */
	public AppPageAttributeTextForm(Shell parent) {
		super(parent);
	}

	/**
	 * Creates the field that displays all the localizable data.
	 * 
	 * @param oSession The current session.
	 * @param oParent The parent to use to create the field.
	 * @param iStyle The style of the control.
	 */
	protected IAppDataField getLocalizableItem(AppSession oSession, Composite oParent,
			int iStyle) {
		return new AppPageField(oSession, oParent, iStyle);
	}

	/**
	 * Creates the UI to display the sample when editing a text.
	 * 
	 * @param page The form page used to create the field.
	 * @param edit The field that stores the field.
	 */
	protected void addSample(Composite page, Text edit) {
		// Nothing to add here
	}

	/**
	 * Displays the sample of a given string. Effectively does nothing.
	 * 
	 * @param sender The event's sender.
	 * @param e The event to process.
	 */
	protected void viewSample(Object sender, Event e) {
		/**
		 * Does nothing.
		 */
	}

	/**
	 * The field that allows one to edit the data associated with the page attribute.
	 */
	protected static class AppPageField extends AppLocalizableItemField {

		/**
		 * Creates a new instance of AppPageField.
		 * 
		 * @param oSession The class that provides session services to the current window.
		 * @param parent The parent for this control.
		 * @param style The style to apply to the field.
		 */
		public AppPageField(AppSession oSession, Composite parent, int style) {
			super(oSession, parent, style);
		}

		/**
		 * Create the items related to the selected language.
		 * 
		 * @param parent The parent for this item.
		 * @param binder The databinder used to associate the field to the attributes.
		 */
		protected Composite createDataPanel(Composite parent, AppDataBinder binder) {
			Composite main = new Composite(parent, SWT.NONE);

			RowLayout layout = new RowLayout(SWT.VERTICAL);
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			layout.spacing = 4;
			main.setLayout(layout);

			// Only the name field of the common set is shown here. The base panel's
			// 281478465847387 and comments fields are left out.
			AppUIManager.createDataField(main, 28L, binder);

			// This field is built from the entity info of 212 and the attribute info of 2122, with
			// null as the last argument, instead of from a plain attribute id.
			AppUIManager.createDataField(main, AppObjectModel
					.getEntityInfo(new AppOID(212L)), AppObjectModel
					.getAttributeInfo(new AppOID(2122L)),
					binder, null);

			return main;

		}

		/**
		 * Returns the sub attribute selection for the parent.
		 * 
		 * @param attributeInfo The attribute info for this field.
		 * @return Returns the attribute selection associated with the current field.
		 */
		public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo) {
			AppAttributeSelection sel = super.getSubSelection(attributeInfo);
			// Attribute 2122 is added so the field created above has data to show.
			sel.putValue(2122L);
			return sel;
		}

	} // end class AppPageField

} // end class AppPageAttributeTextForm
