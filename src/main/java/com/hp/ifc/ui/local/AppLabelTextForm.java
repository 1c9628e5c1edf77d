package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

/**
 * A form that sets the display captions.
 * 
 */
public class AppLabelTextForm extends com.hp.ifc.ui.local.AppApplicationTextForm {

	private Label oSampleStaticText;

	private AppEditField oSampleEdit;

	/** CVS revision. */
	public static final String REVISION = "$Revision: 8 $"; //$NON-NLS-1$

	/**
	 * Creates a new instance of AppLabelTextForm.
	 * 
	 * @param parent
	 *            The parent window this dialog belongs to.
	 */
	public AppLabelTextForm(Shell parent) {
		super(parent);
	}

	/**
	 * Creates the field to display the language specific attributes.
	 * 
	 * @param oSession
	 *            The current session.
	 * @param oParent
	 *            The parent for the field.
	 * @param iStyle
	 *            The style for the field.
	 * @return Returns the field created.
	 */
	protected IAppDataField getLocalizableItem(AppSession oSession, Composite oParent,
			int iStyle) {
		return new AppLabelField(oSession, oParent, iStyle);
	}

	/**
	 * Add the required pages.
	 * 
	 * @param tc
	 *            The TabFolder control to use.
	 * @param binder
	 *            The databinder used feed the field.
	 */
	protected void addPages(TabFolder tc, AppDataBinder binder) {
		// Pages are added in this order, so the 253165572 tab comes before the 253165569 tab.
		addPage(tc, binder, 253165572L);
		addPage(tc, binder, 253165569L);
	}

	/**
	 * Add the UI elements to display the sample.
	 * 
	 * @param page
	 *            The page where to create the field.
	 * @param edit
	 *            The field used to edit basic text value.
	 */
	protected void addSample(Composite page, Text edit) {
		// The listener fires on every change to the edited text, so the sample is refreshed as the
		// user types.
		edit.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				viewSample(e);
			}
		});

		Group gbSample = new Group(page, SWT.LEFT);
		FormLayout layout = new FormLayout();
		gbSample.setLayout(layout);
		gbSample.setLayoutData(new RowData(true));
		gbSample.setText(AppUIManager.getCaptionText(1000090L, false));

		// The style value 72 is passed to the label unchanged.
		oSampleStaticText = new Label(gbSample, 72);
		oSampleEdit = new AppEditField(AppUIManager.getSession(), gbSample, SWT.NONE);
		// The sample edit field only shows the caption and is never edited.
		oSampleEdit.setReadonly(true);

		FormData fd = new FormData();
		// The label sits 14 pixels from the top and 7 from the left, and its right edge stays 14
		// pixels inside the group.
		fd.top = new FormAttachment(0, 14);
		fd.left = new FormAttachment(0, 7);
		fd.right = new FormAttachment(100, -14);
		oSampleStaticText.setLayoutData(fd);

		fd = new FormData();
		// The edit field is attached 5 pixels below the label, so it moves down when the label
		// grows.
		fd.top = new FormAttachment(oSampleStaticText, 5);
		fd.left = new FormAttachment(0, 7);
		fd.right = new FormAttachment(100, -14);
		oSampleEdit.setLayoutData(fd);

	}

	/**
	 * Shows the sample captions.
	 * 
	 * @param e
	 *            The modify event sent from the text control.
	 */
	protected void viewSample(ModifyEvent e) {
		Object sender = e.getSource();
		// Only events from a Text control are handled; any other source leaves the sample
		// unchanged.
		if (sender instanceof Text) {
			String text = ((Text) sender).getText();
			// All three placeholders get the same label text, so "%1 / %3" becomes that text
			// twice. Each replace works on the result of the one before.
			String sText = AppUtilities.replace(text, "%1", AppUIManager
					.getLabelText(2695692290L), false);
			sText = AppUtilities.replace(sText, "%2", AppUIManager
					.getLabelText(2695692290L), false);
			sText = AppUtilities.replace(sText, "%3", AppUIManager
					.getLabelText(2695692290L), false);

			oSampleStaticText.setText(sText);
			oSampleEdit.setLabelText(sText);
			// The sample edit field is shown only when the item under 281478465716323 is an entity
			// whose 253165572 value is a non-empty entity set. A missing item, any other value
			// type, or an empty set hides it.
			Object o = getDataEntity().getEntity().getValue(
					281478465716323L);
			boolean fieldsExist = false;
			if (o instanceof IAppEntity) {
				IAppEntity eLocalizableItem = (IAppEntity) o;
				Object oFields = eLocalizableItem
						.getValue(253165572L);
				if (oFields instanceof IAppEntitySet) {
					fieldsExist = ((IAppEntitySet) oFields).getEntityCount() > 0;
				}
			}
			oSampleEdit.setVisible(fieldsExist);
			// The label is repainted first, then the group is laid out again to fit the new text
			// and visibility.
			oSampleStaticText.update();
			oSampleStaticText.getParent().layout();
		}
	}

	/**
	 * A field which displays the data of a localizable label.
	 */
	protected static class AppLabelField extends AppLocalizableItemField {

		/**
		 * Creates a new instance of AppLabelField.
		 * 
		 * @param oSession
		 *            The class that provides session services to the current
		 *            window.
		 * @param parent
		 *            The parent for this control.
		 * @param style
		 *            The style to apply to the field.
		 */
		public AppLabelField(AppSession oSession, Composite parent, int style) {
			super(oSession, parent, style);
		}

		/**
		 * Create the items related to the selected language.
		 * 
		 * @param parent
		 *            The parent for this item.
		 * @param binder
		 *            The databinder used to associate the field to the
		 *            attributes.
		 */
		protected Composite createDataPanel(Composite parent, AppDataBinder binder) {
			Composite main = new Composite(parent, SWT.BORDER);
			// Records the panel as the field container, as the base createDataPanel does.
			fieldContainer = main;

			RowLayout layout = new RowLayout(SWT.VERTICAL);
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			layout.spacing = 4;
			main.setLayout(layout);

			// Repeats the first two fields of the base panel, but uses 374298 in place of the
			// comments field.
			AppUIManager.createDataField(main, 28L, binder);
			AppUIManager.createDataField(main,
					281478465847387L, binder);
			AppUIManager.createDataField(main, 374298L,
					binder);
			return main;

		}

		/**
		 * Returns the sub attribute selection for the parent.
		 * 
		 * @param attributeInfo
		 *            The attribute info for this field.
		 * @return Returns the attribute selection associated with the current
		 *         field.
		 */
		public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo) {
			// Starts from the base selection, so the parent still loads the common attributes
			// along with those added here.
			AppAttributeSelection sel = super.getSubSelection(attributeInfo);
			sel.putValue(374298L);

			// Both nested sets are loaded with the columns of the default view of their entity
			// type, 104 and 102.
			sel.putValue(253165572L, AppUIManager
					.getDataViewManager().getDefaultView(
							AppObjectModel.getEntityInfo(new AppOID(104L)))
					.toAttributeSelection());
			sel.putValue(253165569L, AppUIManager
					.getDataViewManager().getDefaultView(
							AppObjectModel.getEntityInfo(new AppOID(102L)))
					.toAttributeSelection());

			return sel;
		}
	} // end class AppLabelField

} // end class AppLabelTextForm
