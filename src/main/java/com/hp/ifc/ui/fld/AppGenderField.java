/*
 * Shows a gender value either as a group of three radio buttons or as a read-only combo. Both
 * controls are built inside one FormLayout container, and only one is visible at a time. The
 * visible control gets the full-size FormData and the hidden one a zero-size FormData, and
 * setDisplayFormat swaps the two. A user selection triggers validation, which reads the chosen
 * option's attached AppOID (or null) into the field value. Formatting works the other way,
 * selecting the option whose attached data equals the value.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class AppGenderField extends AppAbstractDataField
{
	/**
	 * Both controls attach these OIDs as data, so reading and formatting compare OIDs rather than
	 * label text.
	 */
	private static final AppOID MALE_OID = new AppOID(0L);
	private static final AppOID FEMALE_OID = new AppOID(1L);

	private Group radioField;
	private Combo	comboField;
	private FormData fdShow, fdHide;
	private FormLayout layout;

	public AppGenderField(AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
	}
	protected void initialize()
	{
		super.initialize();

		layout = new FormLayout();
	}
	protected void postInitialize()
	{
		super.postInitialize();

		setDataType(AppDataTypes.get(AppGender.class));
		// 12001: pull-down (combo) presentation
		displayFormat = 12001;
	}
	protected Control createField(Composite parent)
	{
		// Both controls go into this new composite so that the FormLayout can place them over the
		// same area.
		parent = new Composite(parent, SWT.NONE);
		fieldContainer = parent;
		
		parent.setLayout(layout);

		final String UNSPECIFIED = AppUIManager.getLabelText(71474L);
		final String MALE	= AppUIManager.getLabelText(1000001L);
		final String FEMAIL= AppUIManager.getLabelText(1000002L);
		
		radioField = new Group(parent, SWT.LEFT);
		RowLayout flayout = new RowLayout();
		flayout.marginRight=5;
		flayout.marginLeft=5;
		flayout.spacing=3;
		radioField.setLayout(flayout);

		SelectionAdapter sa = new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{	valueChanged();
				}
			};
		// The unspecified button has no data attached, so selecting it makes onValidate store a
		// null value.
		Button unknownButton = new Button(radioField, SWT.RADIO);
		unknownButton.setText(UNSPECIFIED);
		unknownButton.addSelectionListener(sa);
		
		Button maleButton = new Button(radioField, SWT.RADIO);
		maleButton.setText(MALE);
		maleButton.setData(MALE_OID);
		maleButton.addSelectionListener(sa);
					
		Button femaleButton = new Button(radioField, SWT.RADIO);
		femaleButton.setText(FEMAIL);
		femaleButton.setData(FEMALE_OID);
		femaleButton.addSelectionListener(sa);
					
		comboField = new Combo(parent, SWT.READ_ONLY);
		comboField.add("");
		comboField.add(MALE);
		comboField.add(FEMAIL);
		// Combo data is keyed by item text, so the blank item maps to null, as the unspecified
		// radio button does.
		comboField.setData("", null);
		comboField.setData(MALE, MALE_OID);
		comboField.setData(FEMAIL, FEMALE_OID);
		comboField.addSelectionListener(sa);

		fdShow = new FormData();
		fdShow.left  = new FormAttachment(0, 0);
		fdShow.right = new FormAttachment(100,0);
		fdShow.top   = new FormAttachment(0, 0);
		fdShow.bottom= new FormAttachment(100,0);
		
		// Attaching every side at offset 0 of 0% collapses the hidden control to no size, so it
		// takes no room next to the visible one.
		fdHide = new FormData();
		fdHide.left  = new FormAttachment(0, 0);
		fdHide.right = new FormAttachment(0 , 0);
		fdHide.top   = new FormAttachment(0,  0);
		fdHide.bottom= new FormAttachment(0,  0);

		// The control returned here is the visible one.
		if (displayFormat == 12001)
		{
			radioField.setVisible(false);
			comboField.setVisible(true);
			radioField.setLayoutData(fdHide);
			comboField.setLayoutData(fdShow);
			return comboField;
		}
		else
		{	
			radioField.setVisible(true);
			comboField.setVisible(false);
			radioField.setLayoutData(fdShow);
			comboField.setLayoutData(fdHide);
			return radioField;
		}
	}
	public void setDisplayFormat(int format)
	{
		super.setDisplayFormat(format);
		if (getDisplayFormat() == 12001)
		{
			radioField.setVisible(false);
			comboField.setVisible(true);
			radioField.setLayoutData(fdHide);
			comboField.setLayoutData(fdShow);
			// The now-visible control becomes the delegate, and updateLayout applies the swapped
			// FormData.
			setDelegate(comboField);
		}
		else
		{	
			radioField.setVisible(true);
			comboField.setVisible(false);
			radioField.setLayoutData(fdShow);
			comboField.setLayoutData(fdHide);
			setDelegate(radioField);
		}
		updateLayout();
	}
	private void valueChanged()
	{
		// Selection marks the field changed and re-validates only while getValidation() is true.
		if (getValidation())
		{
			setChanged(true);
			validate();
		}
	}
	public void setRequired(boolean required)
	{
		super.setRequired(required);
		// A required field drops the blank combo item so an empty choice is not offered. An
		// optional field gets it back at index 0, and the indexOf check stops it being added
		// twice.
		if (required)
		{
			if (comboField.indexOf("")!=-1)
				comboField.remove(comboField.indexOf(""));
		}
		else
		{
			if (comboField.indexOf("")==-1)
				comboField.add("", 0);
		}
	}
	protected boolean onValidate() throws Exception
	{
		Object newValue = null;

		// The value is read from whichever control is visible. With no radio selected, or a combo
		// index of -1, the value set is null. The method returns true in every case.
		if (radioField.getVisible())
		{
			Control[] controls = radioField.getChildren();
			for (int i=0;i<controls.length;i++)
			{
				// The cast holds for the three Buttons that createField adds to radioField.
				Button b = (Button)controls[i];
				if (b.getSelection())
				{
					newValue = b.getData();
					break;
				}
			}
		}
		else
		{
			int index = comboField.getSelectionIndex();
			if (index!=-1)
				newValue = comboField.getData(comboField.getItem(index));
		}
		setValue(newValue);
		return true;		
	}
	protected void onFormat()
	{
		AppOID oGender = null;
		// If conversion fails, oGender stays null, and the matching below is then done against
		// null.
		try	{ oGender = (AppOID)getDataType().toObject(session, getValue());}  catch (Exception e) {}
		
		Control[] controls = radioField.getChildren();
		for (int i=0;i<controls.length;i++)
		{
			Button b = (Button)controls[i];
			b.setSelection(Utils.equals(oGender, b.getData()));
		}
		// Clearing the combo first leaves it with nothing selected when no item's data matches.
		// The loop stops at the first match.
		comboField.deselectAll();
		int itemCount = comboField.getItemCount();
		for (int i=0;i<itemCount;i++)
		{
			String text= comboField.getItem(i);
			if (Utils.equals(oGender, comboField.getData(text)))
			{
				comboField.select(i);
				break;
			}
		}
	}
}
