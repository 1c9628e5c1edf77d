package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An UI form used to edit the views.
 * 
 */
public class AppViewTextForm extends com.hp.ifc.ui.local.AppApplicationTextForm {

	/** CVS revision. */
	public static final String REVISION = "$Revision: 6 $"; //$NON-NLS-1$

	/**
	 * Creates a new instance of AppViewTextForm.
	 * 
	 * @param parent The parent window this dialog belongs to.
	 */
	public AppViewTextForm(Shell parent) {
		super(parent);
	}

	/**
	 * Creates the field used to display data for the current view.
	 * 
	 * @param oSession The current session.
	 * @param oParent The parent of the field.
	 * @param iStyle The style for the field.
	 */
	protected IAppDataField getLocalizableItem(AppSession oSession, Composite oParent,
			int iStyle) {
		return new AppViewField(oSession, oParent, iStyle);
	}

	/**
	 * Creates the UI used to view sample text. Effectively does nothing.
	 * 
	 * @param page The form page to add the fields to.
	 * @param edit The text field that stores the sample.
	 */
	protected void addSample(Composite page, Text edit) {
		// Nothing to add.
	}

	/**
	 * Views the sample for the current string. This does nothing.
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
	 * The field used to display the view type information.
	 */
	protected static class AppViewField extends AppLocalizableItemField {

		/**
		 * Creates a new instance of AppViewField.
		 * 
		 * @param oSession The class that provides session services to the current window.
		 * @param parent The parent for this control.
		 * @param style The style to apply to the field.
		 */
		public AppViewField(AppSession oSession, Composite parent, int style) {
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

			// Replaces the base panel: only 281478530138208 and the view type are shown.
			AppUIManager.createDataField(main,
					281478530138208L, binder);
			// Attribute 281478530138206 holds a view id. It is bound to a custom field that shows
			// the view's type, not the raw id.
			AppOID oid = new AppOID(281478530138206L);
			IAppDataField cView = new AppViewTypeField(AppUIManager.getSession(), main, SWT.NONE);
			binder.addBinding(oid, cView);
			return main;

		}

		/**
		 * Returns the sub attribute selection for the parent.
		 * 
		 * @param attributeInfo The attribute info for this field.
		 * @return The attribute selection containing the list of fields
		 *         associated with this field.
		 */
		public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo) {
			AppAttributeSelection sel = super.getSubSelection(attributeInfo);
			// Both attributes shown in the panel are added so the binder receives their values.
			sel.putValue(281478530138208L);
			sel.putValue(281478530138206L);
			return sel;
		}

		/**
		 * The subfield used to view the AppViewTypeEnum.
		 */
		protected static class AppViewTypeField extends AppEditField {

			/**
			 * Creates a new instance of AppViewTypeField.
			 * 
			 * @param oSession
			 *            The class that provides session services to the
			 *            current window.
			 * @param parent
			 *            The parent for this control.
			 * @param style
			 *            The style to apply to the field.
			 */
			public AppViewTypeField(AppSession oSession, Composite parent, int style) {
				super(oSession, parent, style);
				// The label text is set once, when the field is built.
				setLabelText(AppUIManager.getLabelText(1000055L));
			}

			/**
			 * Shows the type of the view.
			 * 
			 * @param value
			 *            The viewid of the view to display.
			 */
			public void setValue(Object value) {
				// Values that are not an AppOID, null included, leave the displayed text
				// unchanged.
				if (value instanceof AppOID) {
					// The view is looked up by id, and its type is shown through
					// AppViewTypeEnum.toString.
					IAppViewInfo vi = AppViews.getView((AppOID) value);
					((Text) getDelegate()).setText(AppViewTypeEnum.toString(vi.getType()));
				}
			}
		} // end class AppViewTypeField

	} // end class AppViewField

} // end class AppViewTextForm
