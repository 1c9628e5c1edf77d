package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A form that displays the message fields.
 * 
 */
public class AppMessageTextForm extends com.hp.ifc.ui.local.AppApplicationTextForm {

	/** CVS revision. */
	public static final String REVISION = "$Revision: 8 $"; //$NON-NLS-1$

	/**
	 * Creates a new instance of AppMessageTextForm.
	 * @param parent The parent form. 
	 */
	public AppMessageTextForm(Shell parent) {
		super(parent);
	}

	/**
	 * Add the UI elements to display the sample.
	 * 
	 * @param page The page where to create the field.
	 * @param edit The field used to edit basic text value.
	 */
	protected void addSample(Composite page, Text edit) {

		// The button has the caption 1000090 and the text "...", and it shows the sample in a
		// message box on demand.
		Button b = AppUIManager.createAppButton(page, 1000090L, "...", SWT.NONE);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showSample();
			}
		});
		// The button width matches the default label width, so it lines up with the labelled
		// fields.
		b.setLayoutData(new RowData(AppUIManager.DEFAULT_LABEL_SIZE.x, -1, 1));

	}

	/**
	 * Shows the sample captions.
	 * 
	 * @param sender The event's sender.
	 * @param e The event to process.
	 */
	protected void viewSample(Object sender, Event e) {
	}
	
	/**
	 * Pops the message with the sample captions. 
	 */
	protected void showSample() {
		// The edited text is read as a String, and the cast fails if the value has any other type.
		String text = (String)getDataEntity().getEntity().getValue(281478465716320L);
		// The message id is the sub-OID of 281478465716323. It is used both to look up and to
		// overwrite the dictionary entry.
		AppOID msgID = getDataEntity().getEntity().getSubOID(281478465716323L);
		
		// Temporarily replace the dictionary text to build the sample, then restore it
		String sOrgMsg = AppDictionary.getInstance().getMessageText(msgID);
		// The dictionary is shared, so until it is restored, every lookup of this message id gets
		// the edited text.
		AppDictionary.getInstance().putMessageText(msgID, text);
		// Builds the message with two fixed parameter strings, so its placeholders show up filled
		// in the sample.
		Throwable t = AppMsg.create(msgID.longValue(), new AppOID(201L),
				new AppOID[] {new AppOID(71343L)},
				"parameter1", "parameter2");
		AppMessageBox.showWarning(1000090L, t.getMessage());

		// Puts back the text read before the swap, once the warning has been shown.
		AppDictionary.getInstance().putMessageText(msgID, sOrgMsg);
		
		
	}

	/**
	 * Creates the field to display the language specific attributes.
	 * 
	 * @param oSession The current session.
	 * @param oParent The parent for the field.
	 * @param iStyle The style for the field.
	 * @return Returns the field created.
	 */
	protected IAppDataField getLocalizableItem(AppSession oSession, Composite oParent, int iStyle) {
		return new AppMessageField(oSession, oParent, iStyle);
	}

	/**
	 * A field which displays the data of a localizable message.
	 */
	protected static class AppMessageField extends AppLocalizableItemField {

		/**
		 * Creates a new instance of AppMessageField.
		 * 
		 * @param oSession The class that provides session services to the current window.
		 * @param parent The parent for this control.
		 * @param style The style to apply to the field.
		 */
		public AppMessageField(AppSession oSession, Composite parent, int style) {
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

			// Separators split the common fields from the message-specific fields 372716 and 2066.
			AppUIManager.createDataField(main, 28L, binder);
			AppUIManager.createDataField(main, 281478465847387L, binder);
			AppUIManager.createSeparator(main);

			AppUIManager.createDataField(main, 372716L, binder);
			AppUIManager.createDataField(main, 2066L, binder);
			AppUIManager.createSeparator(main);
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
			// Adds the two message attributes shown in the panel, so they are loaded along with
			// the base set.
			sel.putValue(372716L);
			sel.putValue(2066L);
			return sel;
		}

	} // end class AppMessageField

} // end class AppMessageTextForm
