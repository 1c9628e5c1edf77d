package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Condition editor made of a field picker, an operator combo and a value field; changes are
 * reported as event type 105.
 */
public class AppConditionPane extends Composite {

	private final Combo cbOperator;
	private final AppCriteriumField cfValue;
	private final AppFieldArrowButton bFields;
	private final Label lOperator;
	private final Label lValue;

	private ModifyListener ehFieldChanged;
	private boolean firstTime = true;
	private AppOID[] attribute;
	private final boolean simpleMode;

	public AppConditionPane(Composite parent) {
		this(parent, false);
	}

	public AppConditionPane(Composite parent, boolean mode) {
		super(parent, SWT.NONE);

		simpleMode = mode;

		setLayout(new FormLayout());

		// field button

		bFields = new AppFieldArrowButton(this, SWT.DOWN,
				AppUIManager.getLabelText(2464153907L));
		bFields.setRequired(true);
		bFields.setMenuDepth(2);

		// Kept in a field so setConditionInfo can detach it while setting the selection
		// programmatically.
		ehFieldChanged = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fieldTextChanged();
			}
		};

		bFields.addModifyListener(ehFieldChanged);

		// operator

		lOperator = new Label(this, SWT.LEFT);
		lOperator.setText(AppUIManager.getLabelText(474546204L) + ":");

		cbOperator = new Combo(this, SWT.READ_ONLY);
		cbOperator.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				operatorSelectedIndexChanged();
			}
		});

		// value

		lValue = new Label(this, SWT.LEFT);
		lValue.setText(AppUIManager.getLabelText(474546207L) + ":");

		cfValue = new AppCriteriumField(this, SWT.NONE, false);
		cfValue.createControl();
		cfValue.setRequired(true);
		cfValue.addOnValueChanged(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				Event event = new Event();
				event.data = e.getSource();
				onConditionChanged(event);
			}
		});
		cfValue.addOnTextChanged(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Event event = new Event();
				event.data = e.getSource();
				onConditionChanged(event);
			}
		});

		// Zero-size control placed just below the field button; the operator combo and value field
		// attach their bottoms to it so they line up with the button's bottom edge.
		Composite alignCtrl = new Composite(this, SWT.NONE);

		// layout the controls

		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		bFields.setLayoutData(fd);

		// dummy to align controls vertically

		fd = new FormData();
		fd.top = new FormAttachment(bFields, 0);
		fd.left = new FormAttachment(0, 0);
		fd.width = 0;
		fd.height = 0;
		alignCtrl.setLayoutData(fd);

		fd = new FormData();
		fd.bottom = new FormAttachment(cbOperator, -3);
		fd.left = new FormAttachment(bFields, 5);
		lOperator.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(bFields, 5);
		fd.bottom = new FormAttachment(alignCtrl, 0);
		cbOperator.setLayoutData(fd);

		fd = new FormData();
		fd.bottom = new FormAttachment(cbOperator, -3);
		fd.left = new FormAttachment(cbOperator, 5);
		lValue.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(cbOperator, 5);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(alignCtrl, 0);
		cfValue.setLayoutData(fd);
	}

	/**
	 * Runs when the picked field changes: a non-empty path rebuilds the operators from its last
	 * attribute and clears the value; an empty one disables operator and value.
	 */
	private void fieldTextChanged() {
		AppOID[] attribs = bFields.getAttribute();

		if (attribs != null && attribs.length > 0) {
			attribute = attribs;

			// The value is cleared both before and after refilling the operators.
			setValue(null);
			fillOperatorList(AppObjectModel
					.getAttributeInfo(attribs[attribs.length - 1]));
			setValue(null);

		} else {
			setOperatorEnabled(false);
			setValueEnabled(false);
			attribute = null;
		}

		updateValueControl();
	}

	/**
	 * Returns the valid operators for the specified primitive type.
	 * 
	 * @param primitiveType
	 *            Primitive type
	 * @return An array of valid operators
	 */
	public AppCriteriumOperator[] getOperators(int primitiveType) {
		return AppCriteriumOperatorEnum.getOperators(primitiveType);
	}

	/**
	 * Enables/disables computed fields inclusion in the search.
	 * 
	 * @param flag
	 *            true, if computed fields can be included.
	 */
	public void setComputedFieldsAllowed(boolean flag) {
		bFields.setComputedFieldsAllowed(flag);
	}

	/**
	 * Operators come from the attribute's primitive type; tree-only operators are kept only when
	 * the related entity's parent attribute has the system type checked in bTreeItem.
	 */
	private void fillOperatorList(AppAttributeInfo attribInfo) {
		int iType = attribInfo.getPrimitiveType();

		boolean bTreeItem = ((attribInfo.getEntityToInfo() != null && attribInfo
				.getEntityToInfo().getParentAttributeID() != null) && (AppObjectModel
				.getAttributeInfo(
						attribInfo.getEntityToInfo().getParentAttributeID())
				.getSystemType() == 372965377L));

		AppCriteriumOperator[] ops = getOperators(iType);

		cbOperator.removeAll();

		// Simple mode also drops operators that AppCriteriumOperatorEnum.isCompatible rejects;
		// otherwise the filters are the same.
		if (simpleMode) {

			for (int i = 0; i < ops.length; i++) {
				if (AppCriteriumOperatorEnum.isCompatible(ops[i].value)
						&& (!ops[i].onlyForTree || bTreeItem)
						&& ((ops[i].value != 10)
								|| (attribInfo.getEntityToInfo() != null && ((attribInfo
										.getEntityToInfo().getID().longValue() == 201L) || (attribInfo
										.getEntityToInfo().getID().longValue() == 555155484L))))
						&& (!attribInfo.isText64KType() || (ops[i].labelOID != 281481134931972L))) {
					// Display only in combobox supported operators
					cbOperator.add(ops[i].toString());
					// The display string is the data key, so operators with equal toString values
					// overwrite each other's data.
					cbOperator.setData(ops[i].toString(), ops[i]);
				}
			}
		} else {

			for (int i = 0; i < ops.length; i++) {
				if ((!ops[i].onlyForTree || bTreeItem)
						&& ((ops[i].value != 10)
								|| (attribInfo.getEntityToInfo() != null && ((attribInfo
										.getEntityToInfo().getID().longValue() == 201L) || (attribInfo
										.getEntityToInfo().getID().longValue() == 555155484L))))
						&& (!attribInfo.isText64KType() || (ops[i].labelOID != 281481134931972L))) {
					cbOperator.add(ops[i].toString());
					cbOperator.setData(ops[i].toString(), ops[i]);
				}
			}
		}

		// The first remaining operator is selected by default, and both controls are re-enabled.
		cbOperator.select(0);
		setOperatorEnabled(true);
		setValueEnabled(true);
	}

	private void setOperatorEnabled(boolean flag) {
		lOperator.setEnabled(flag);
		cbOperator.setEnabled(flag);

		// Clearing the selection makes getOperator return null.
		if (!flag)
			cbOperator.deselectAll();
	}

	/**
	 * Gets the selected fields.
	 * 
	 * @return Selected fields (array of AppOID).
	 */
	protected final AppOID[] getAttribute() {
		return bFields.getAttribute();
	}

	/**
	 * Returns information about the condition configured through the control
	 * tree pane.
	 * 
	 * @return Condition information as instance of class AppConditionInfo.
	 */
	public final AppConditionInfo getConditionInfo() {

		// Errors are printed and null is returned instead of being thrown.
		AppConditionInfo ci = null;

		try {
			ci = cfValue.getConditionInfo();

		} catch (Exception e) {
			AppDebug.printStackTrace(e);
		}

		return ci;
	}

	protected void getFieldContextMenu() {
	}

	/**
	 * Indicates whether selectable fields are present.
	 * 
	 * @return true, if there are selectable fields.
	 */
	public boolean hasFields() {
		return bFields.hasSelectableFields();
	}

	/**
	 * Gets the condition value.
	 * 
	 * @return Array of values
	 */
	protected final Object[] getValues() throws Exception {
		return cfValue.getValues();
	}

	/**
	 * Gets the entity of the relation that is being used in the condition.
	 * 
	 * @return Relation AppEntityInfo object.
	 */
	public final AppEntityInfo getEntityInfo() {
		return bFields.getEntityInfo();
	}

	/**
	 * Gets the current criterium operator.
	 * 
	 * @return Operator, or null if none is selected
	 */
	protected final AppCriteriumOperator getOperator() {
		int iSelectedIndex = cbOperator.getSelectionIndex();

		if (iSelectedIndex >= 0) {
			String selItem = cbOperator.getItem(iSelectedIndex);
			return (AppCriteriumOperator) cbOperator.getData(selItem);
		} else
			return null;
	}

	/**
	 * Returns a boolean indicating whether the control panel is ready for
	 * instantiating the condition.
	 * 
	 * @return true, if condition parameters have been provided.
	 */
	public final boolean getCompleted() {

		// Complete when an operator is chosen and either needs no value or the first value is
		// non-null; an exception from getValues counts as incomplete.
		AppCriteriumOperator op = getOperator();

		boolean flag = false;

		if (op != null) {
			if (op.required) {
				try {
					Object[] values = getValues();
					flag = (values != null) && (values.length > 0)
							&& (values[0] != null);
				} catch (Exception e) {
				}
			} else
				flag = true;
		}

		return flag;
	}

	private void operatorSelectedIndexChanged() {
		updateValueControl();
		setValueEnabled(true);
		onConditionChanged(new Event());
	}

	/**
	 * The value field is enabled only if flag is set and the selected operator needs a value.
	 */
	private void setValueEnabled(boolean flag) {

		boolean flag2 = true;

		try {
			// With no selected operator this throws; the return is then overridden by finally,
			// which applies flag2 still true, so the result depends on flag alone.
			flag2 = getOperator().required;
		} catch (Exception e) {
			return;
		} finally {
			flag2 &= flag;
			lValue.setEnabled(flag2);
			cfValue.setEnabled(flag2);
		}
	}

	/**
	 * Initializes the control pane from a condition object
	 * 
	 * @param conditionInfo
	 *            Condition info
	 */
	public final void setConditionInfo(AppConditionInfo conditionInfo) {
		// A null condition is ignored. Otherwise the attribute path must be non-empty, because its
		// last element is read.
		if (conditionInfo != null) {
			StringBuffer sb = new StringBuffer();

			AppOID[] attribs = conditionInfo.getAttribute();

			// Builds the field caption as attribute texts joined by ";", with ampersands removed.
			for (int i = 0; i < attribs.length; i++) {
				sb.append(AppUtilities
						.toCaptionWithoutAmpersand(AppObjectModel
								.getAttributeInfo(attribs[i]).getText()));
				if (i + 1 < attribs.length)
					sb.append(";");
			}

			// Detached so setting the selection does not trigger fieldTextChanged and reset the
			// operator and value.
			bFields.removeModifyListener(ehFieldChanged);
			bFields.setSelection(sb.toString());
			bFields.addModifyListener(ehFieldChanged);

			attribute = conditionInfo.getAttribute();

			fillOperatorList(AppObjectModel.getAttributeInfo(attribs[attribs.length - 1]));

			setOperator(conditionInfo.getCriteriumOperator());
			updateValueControl();
			setValue(conditionInfo.getValue());

			onConditionChanged(new Event());
		}
	}

	/**
	 * Sets condition value.
	 * 
	 * @param value
	 *            Value to set
	 */
	public void setValue(Object value) {

		// The value control is created again on the first call after the constructor's own
		// createControl.
		if (this.firstTime == true) {
			cfValue.createControl();
			this.firstTime = false;
		}

		cfValue.setValue(value);
	}

	/**
	 * Sets the entity being used in the condition, i.e. the entity that will be
	 * used to fill the attribute fields selection tree.
	 * 
	 * @param value
	 *            entity to use for fields.
	 */
	public final void setEntityInfo(AppEntityInfo value) {
		bFields.setEntityInfo(value);
	}

	/**
	 * Selects the given criterium operator, adding it to the list if missing.
	 * 
	 * @param operator
	 *            Operator
	 */
	public final void setOperator(AppCriteriumOperator operator) {
		if (operator != null) {
			// Invalid operator values throw; a null operator is ignored.
			if (AppCriteriumOperatorEnum.valid(operator.value)) {

				boolean found = false;
				String[] objString = cbOperator.getItems();

				for (int i = 0; i < objString.length; i++) {
					AppCriteriumOperator op = (AppCriteriumOperator) cbOperator
							.getData(objString[i]);

					if (operator.equals(op)) {
						cbOperator.select(i);
						found = true;
						break;
					}
				}

				// An operator missing from the list is appended and selected, and the value is
				// then disabled.
				if (!found) {
					cbOperator.add(operator.toString());
					cbOperator.setData(operator.toString(), operator);
					cbOperator.select(cbOperator.getItemCount() - 1);
				}

				setValueEnabled(found);

			} else
				throw new RuntimeException("invalid operator");
		}
	}

	/**
	 * Existing values are cleared before the attribute changes so old values do not go with the
	 * new field.
	 */
	private void updateValueControl() {
		cfValue.setValues(null);

		cfValue.setAttribute(attribute);

		AppOID[] attr = cfValue.getAttribute();
		AppOID relAttrInfo = null;
		AppEntityInfo entInfo = null;

		if (attr != null && attr.length > 0) {
			AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attr[0]);
			relAttrInfo = attrInfo.getParentOfRelation();
		}

		// For a field reached through a relation, the entity comes from the relation's parent
		// attribute; otherwise the picker's entity is used.
		if (relAttrInfo != null)
			entInfo = AppObjectModel.getAttributeInfo(relAttrInfo)
					.getEntityInfo();
		else
			entInfo = bFields.getEntityInfo();

		cfValue.setEntityInfo(entInfo);

		// update values

		cfValue.setOperator(getOperator());
	}

	/**
	 * Adds a procedure that is invoked whenever the condition has been
	 * modified.
	 */
	public final void addOnConditionChanged(Listener listener) {
		// 105 is the event type used for condition changes
		this.addListener(105, listener);
	}

	/**
	 * Removes a procedure that is invoked whenever the condition has been
	 * modified.
	 */
	public final void removeOnConditionChanged(Listener listener) {
		this.removeListener(105, listener);
	}

	protected void onConditionChanged(Event ea) {
		notifyListeners(105, ea);
	}
}
