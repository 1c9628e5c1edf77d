/*
 * Edits a query limit held as an Integer, where -1 means no restriction and any other number is
 * the maximum count. Two radio buttons choose between the modes and a number field holds the
 * limit; onFormat pushes the stored value into these controls, and every radio or number change
 * runs restrictionChanged, which derives the value back and validates.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A field that allows to edit query restrictions, i.e.
 * if all objects are searched, or if there is a limit for the search.
 *
 */
public final class AppQueryRestrictionField extends AppAbstractDataField {
	public static final String REVISION = "$Revision: 5 $";

	private Button rbNoRestriction;
	private Button rbRestrictedTo;
	private AppNumberField eRestrictedTo;

	/**
	 * Creates a new instance of this class.
	 * @param session a session instance
	 * @param parent the parent composite
	 * @param nAlignment the alignment to use
	 */
	public AppQueryRestrictionField(AppSession session, Composite parent, int nAlignment) {
		super(session, parent, nAlignment|0x80000000);
		setOrientation(1);
	}
	/** 
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#createField(Composite)
	 */
	protected Control createField(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		fieldContainer = c;
		c.setLayout(new FormLayout());

		// One listener serves both radio buttons, so selecting either re-derives the value from
		// the current selection.
		SelectionListener l = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				restrictionChanged();
			}
		};
		rbNoRestriction = AppUIManager.createRadioButton(c, 413320L);
		rbNoRestriction.addSelectionListener(l);
		rbRestrictedTo = AppUIManager.createRadioButton(c, 413322L);
		rbRestrictedTo.addSelectionListener(l);
		eRestrictedTo = new AppNumberField(session, c, Integer.MIN_VALUE);
		eRestrictedTo.setDataType(AppDataTypes.get(AppInteger.class));
		eRestrictedTo.addChangeListener(
			new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					restrictionChanged();
				}
			}
		);
		eRestrictedTo.setSuffixText(1000014L);
		eRestrictedTo.setMinValue(0);
		
		// The restricted radio sits 5 pixels below the other, and the number field shares its row
		// to its right, ending at 60% of the container width.
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		rbNoRestriction.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(rbNoRestriction, 5);
		fd.left = new FormAttachment(0, 0);
		rbRestrictedTo.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(rbNoRestriction, 5);
		fd.left = new FormAttachment(rbRestrictedTo, 5);
		fd.right = new FormAttachment(60, 0);
		eRestrictedTo.setLayoutData(fd);
		
		return c;
	}
	/** 
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#onFormat()
	 */
	protected void onFormat() {
		// should not be required
		setRequired(false);
		// A null value leaves the controls unchanged. An Integer other than -1, such as 50,
		// selects the restricted radio and shows 50; -1 or any non-Integer value selects no
		// restriction.
		Object value = getValue();
		if (value != null) {
			if (value instanceof Integer && ((Integer) value).intValue() != -1) {
				rbNoRestriction.setSelection(false);
				rbRestrictedTo.setSelection(true);
				eRestrictedTo.setValue(value);
			} else {
				rbRestrictedTo.setSelection(false);
				rbNoRestriction.setSelection(true);
			}
			// This enables or disables the number field to match; for 50 the derived value equals
			// the current one, so nothing is flagged as changed.
			restrictionChanged();
		}
	}

	/**
	 * Handles radio button changes and changes of the number field.
	 */
	private void restrictionChanged() {
		Integer queryRestriction = rbRestrictedTo.getSelection() ? (Integer) eRestrictedTo.getValue() : new Integer(-1);
		// An empty number field yields null, which still counts as restricted so the field stays
		// editable, but a null limit is never written and the old value stays.
		boolean bRestricted = queryRestriction == null || queryRestriction.intValue() != -1;
		eRestrictedTo.setEnabled(bRestricted);
		if (queryRestriction != null && !AppUtilities.equals(getValue(), queryRestriction)) {
			setValue(queryRestriction);
			setChanged(true);
		}
		validate();
	}
}
