/*
 * Builds and runs a dialog that creates a new custom field entity together with a companion label
 * entity. createDialogArea lays out the form and binds most inputs to attribute IDs through an
 * AppDataBinder, while the key and text edit fields stay unbound. afterShow adds a prefilled
 * entity to the entity set passed to the constructor, opens the label entity, and only then
 * attaches the binder. okPressed writes the key and text into the label, links it to the field
 * entity and saves it, and getCustomField then reports the saved attribute. close disposes the
 * binder.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UICustomFieldCreateDialog
	extends AppDialog
{
////////////////////////////////////////////////////////////////////
// *** Private data fields
	
	private AppDataBinder binder;
	/**
	 * Bound to attribute 1043, the same ID whose referenced attribute 21 is requested in
	 * getCustomFieldAttributeSelection.
	 */
	private IAppDataField fItem;

	// Custom field label fields
	private AppEditField cFieldKey;
	/**
	 * The key and text fields are not bound; setLabel reads their values when OK is pressed and
	 * copies them into customFieldLabel.
	 */
	private AppEditField cFieldText;

	private IAppDataField fValidationType;
	private IAppDataField fEntityTo;
	private IAppDataField fDisplayformat;
	private IAppDataField fMinValue;
	private IAppDataField fMaxValue;

	/**
	 * Hidden checkbox bound to attribute 1080295425, which openNewCustomField presets to TRUE, so
	 * the user never changes it.
	 */
	private IAppDataField fCustomField;  // checkbox
	private Control cCustomField;  // checkbox control
	
	private IAppDataField fActivate;
	private IAppDataField fAllCategatories;
	
	/**
	 * Both entities stay null until afterShow runs; saveCustomField, setLabel and getCustomField
	 * dereference them without checks, so they need afterShow to have run first.
	 */
	private IAppEntity customFieldEntity = null;
	private IAppEntity customFieldLabel = null;
	/**
	 * Supplies the entity set that openNewCustomField adds the new entity to.
	 */
	private IAppEntitySetControl entitySetControl;

	
////////////////////////////////////////////////////////////////
///*** CONSTRUCTOR
	public UICustomFieldCreateDialog(Shell shell,
		IAppEntitySetControl entitySetControl)
	{
		super(shell);
		this.entitySetControl = entitySetControl;
		// Set dialog icon
		setIcon("CustomField");
		// Set dialog as resizable
		setResizable();
		// Set help context ID
		setHelpContextID(8);
		// Set dialog title
		setText(AppUIManager.getLabelText(633318800294007L));
		// Create the data binder
		binder = new AppDataBinder();
	}
	
////////////////////////////////////////////////////////////////////
// *** Overridden AppDialog Methods
	
	/*** Creates the custom dialog area ***/
	protected Control createDialogArea(Composite parent)
	{
		// The base class composite is reused, and its layout is replaced by a row layout with
		// 10-pixel margins and 5-pixel spacing.
		Composite composite = (Composite) super.createDialogArea(parent);

		//Use customized row layout for the main composite
		RowLayout layout = new RowLayout();
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.spacing = 5;
		composite.setLayout(layout);
		
		// Initial warning message
		AppPropertyGroup alertGroupBox = new AppPropertyGroup(composite, SWT.NONE,
													   281479655129090L,
													   composite.getDisplay().getSystemImage(SWT.ICON_WARNING));
		alertGroupBox.getControlPanel().setLayout(new FillLayout());
		Label alertMessage = new Label(alertGroupBox.getControlPanel(), SWT.LEFT|SWT.WRAP);
		alertMessage.setText(AppUIManager.getLabelText(633318800294010L));
		

		// Custom Field Definition groupBox
		AppSeparator sep = new AppSeparator(AppUIManager.getSession(), composite, SWT.LEFT|SWT.SHADOW_IN);
		sep.setLabelText(633318800294019L);

		// Attribute selection
		Control cItem = new AppSimpleLookupField(AppUIManager.getSession(), composite, SWT.NONE);
		fItem = (IAppDataField)cItem;
		
		// Lookup fields are created directly rather than through createDataField, so they must be
		// registered with the binder by attribute OID explicitly.
		binder.addBinding(new AppOID(1043L), fItem);		
		cItem.setLocation(10,20);		
		fItem.setRequired(true);
		
		// Key field
		cFieldKey = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
		cFieldKey.setLabelText(AppUIManager.getLabelText(633318800294022L));
		cFieldKey.setRequired(true);		
		cFieldKey.setMaxLength(26);		
		setWhatsThisHelpID(cFieldKey, 633318800293992L);

		// Text field
		cFieldText = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
		cFieldText.setLabelText(AppUIManager.getCaptionText(20L, false));
		cFieldText.setRequired(false);		
		cFieldText.setMaxLength(50);		
		setWhatsThisHelpID(cFieldKey, 633318800293992L);

		// Validation type field
		Control cValidationType = AppUIManager.createDataField(composite, 281478372131283L, binder);
		fValidationType = (IAppDataField)cValidationType;
		fValidationType.setRequired(true);

		// EntityTo field
		Control cEntityTo = new AppSimpleLookupField(AppUIManager.getSession(), composite, SWT.NONE);
		fEntityTo = (IAppDataField)cEntityTo;
		
		binder.addBinding(new AppOID(281478380519522L), fEntityTo);		
		// The EntityTo lookup is bound but starts disabled, so it shows the entity's value without
		// taking input.
		cEntityTo.setEnabled(false);
		
		// DisplayFormat field
		Control cDisplayFormat = AppUIManager.createDataField(composite, 352039L, binder);
		fDisplayformat = (IAppDataField)cDisplayFormat;

		// Min value field
		Control cMinValue = AppUIManager.createDataField(composite, 10412L, binder);
		fMinValue = (IAppDataField)cMinValue;

		// Max value field
		Control cMaxValue = AppUIManager.createDataField(composite, 10413L, binder);
		fMaxValue = (IAppDataField)cMaxValue;
		
		// Is custom field - this should always be true and hence we won't show this
		RowData rd = new RowData();
		// Setting exclude keeps the checkbox out of the row layout, so it takes no space yet stays
		// bound to the entity.
		rd.exclude = true;
		cCustomField = AppUIManager.createDataField(composite, 1080295425L, binder);
		fCustomField = (IAppDataField)cCustomField;
		cCustomField.setLayoutData(rd);

		// Activate? field
		Control cActivate = AppUIManager.createDataField(composite, 1080295428L, binder); 
		fActivate = (IAppDataField)cActivate;
		cActivate.setEnabled(true);

		// All Categories field
		Control cAllCategories = AppUIManager.createDataField(composite, 69471L, binder);
		fAllCategatories = (IAppDataField)cAllCategories;

		return composite;
	}
	
	/*** Opens a custom field for editing ***/
	protected void afterShow()
	{
		super.afterShow(); 
		// The entity is created before setEntity so the binder has something to fill; the label
		// entity is opened in between and is never bound.
		customFieldEntity = openNewCustomField();
		openCustomFieldLabel();
		binder.setEntity(customFieldEntity, false);

	}

	/**
	 * Runs on every close path, so the binder is released whether the dialog ends by OK or by
	 * cancel.
	 */
	public boolean close()
	{
		// Dispose of the data binder
		binder.dispose();

		return super.close();
	}

	protected void okPressed()
	{
		try 
		{
			// The wait cursor is closed in the finally block, so it is restored even when saving
			// throws.
			AppCursor.openWaitCursor(getShell());
			saveCustomField();
			// Reached only if saveCustomField returns normally; on any exception the dialog stays
			// open and the error is shown.
			super.okPressed();
    }
    catch (AppException ae)
    {
      // AppException is reported with a specific message ID, while any other Throwable falls
      // through to the generic error display.
      AppMessageBox.showError(1083310084L, ae);
    }
    catch (Throwable t) {
    	AppMessageBox.showError(t);
    }
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
	}

	private IAppEntity openNewCustomField()
	{
		AppAttributeSelection fieldSeletion = getCustomFieldAttributeSelection();
		IAppEntity customFieldEntity = entitySetControl.getEntitySet().addNew(fieldSeletion, false);
		// Editing must begin before the presets below are written onto the new entity.
		customFieldEntity.beginEdit(); 
		// The TRUE here matches the hidden checkbox, and the FALSE on 1080295428 becomes the
		// initial state of the visible Activate field.
		customFieldEntity.setValue(1080295425L, Boolean.TRUE);
		customFieldEntity.setValue(1047L, Boolean.FALSE);
		customFieldEntity.setValue(369245L, Boolean.FALSE);
		customFieldEntity.setValue(71495L, Boolean.TRUE);
		customFieldEntity.setValue(1080295428L, Boolean.FALSE);
		return customFieldEntity;
	}

	private AppAttributeSelection getCustomFieldAttributeSelection()
	{
		AppAttributeSelection sel = new AppAttributeSelection(12, 1);
		
		AppAttributeSelection itemSelection = new AppAttributeSelection(4, 1);
		itemSelection.putValue(21L);
		// Reference attributes get nested selections listing which attributes of the referenced
		// entity to fetch, here attribute 21 of attribute 1043.
		sel.putValue(1043L, itemSelection);
		
		AppAttributeSelection labelSelection = new AppAttributeSelection(4, 1);
		labelSelection.putValue(281478465519712L);
		labelSelection.putValue(281478465847387L);
		labelSelection.putValue(21L);
		labelSelection.putValue(281478410076297L);
		// The label sub-selection names the attributes that setLabel later writes, so the linked
		// label entity is loaded with them.
		sel.putValue(236781571L, labelSelection);

		AppAttributeSelection subSelUIItem = new AppAttributeSelection(4, 1);
		subSelUIItem.putValue(21L);
		subSelUIItem.putValue(2102L);
		sel.putValue(281478372131285L, subSelUIItem);

		sel.putValue(369245L);
		sel.putValue(71495L);
		sel.putValue(1080295428L);

		sel.putValue(10412L);
		sel.putValue(10413L);

		sel.putValue(69471L);

		AppAttributeSelection entityToSel = new AppAttributeSelection();
		entityToSel.putValue(21L);
		// Plain attributes are added without a sub-selection, while the EntityTo reference again
		// fetches attribute 21 of its target.
		sel.putValue(281478380519522L, entityToSel);

		return sel;
	}

	private void openCustomFieldLabel()
		{
			// Selects the attributes that are preset below and filled in by setLabel.
			AppAttributeSelection sel = new AppAttributeSelection(7, 1);
			sel.putValue(21L);
			sel.putValue(281478465519712L);
			sel.putValue(281478465847387L);
			sel.putValue(281478410076297L);
			sel.putValue(374298L);

		// The label entity comes from the entity home for OID 205 and is not part of the dialog's
		// entity set.
		customFieldLabel = AppUIManager.getSession().getEntityHome(new AppOID(205L)).openNew(sel, false);
		// These presets are written before beginEdit, unlike in openNewCustomField, where editing
		// begins first.
		customFieldLabel.setValue(281478410076297L, new AppOID(281478385500257L), false);
		customFieldLabel.setValue(374298L, new AppOID(4L), false);
		customFieldLabel.beginEdit();
	}
		
	private void setLabel()
	{
		String labelText = cFieldText.getValueAsString();
		String labelKey = cFieldKey.getValueAsString();

		// if no label text is given, use labelKey for this
		if (labelText == null)
				labelText = labelKey;

		customFieldLabel.setValue(281478465519712L, labelText);
		customFieldLabel.setValue(281478410076297L, new AppOID(281478385500257L));
		customFieldLabel.setValue(281478465847387L, labelKey);

		// Attaching the label to reference attribute 236781571 makes it part of the field entity,
		// which saveCustomField then saves.
		customFieldEntity.setValue(236781571L, customFieldLabel);
		}

	private void saveCustomField()
	{
		// first set values for CustomFieldLabel and then save it.
		if (customFieldEntity.isChanged())
		{
			setLabel();
			customFieldEntity.saveEdit();
		}
	}

	public AppAttributeInfo getCustomField()
	{
		// Looks up attribute metadata by the entity's ID, so it relies on afterShow having created
		// the entity and is called after the save.
		return AppObjectModel.getAttributeInfo(customFieldEntity.getID());
	}
	
	////////////////////////////////////////////////////////////////////////
	// *** Inner Classes ***
	
	// Simple lookup field class
	private final class AppSimpleLookupField extends AppLookupField
	{
	 /*** Constructor ***/
	  public AppSimpleLookupField(AppSession session, Composite parent, int style)
	  {
	  	// Differs from AppLookupField only in setting a fixed label text, which both lookup fields
	  	// in this dialog share.
	  	super(session, parent, style);
	  	setLabelText(AppUIManager.getLabelText(11140L)); 
	  }
	}
}
