package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppDisplayFormatEnums;
import com.hp.ifc.types.AppBoolean;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.InvalidEnumException;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Boolean fields are formatted according to displayFormat. Display formats 1001 and 1002 show the value
 * as a combo box, 1003 as a toggle button and all other formats as a checkbox.
 * 
 * Note: Set of supported display formats can be taken from {@link AppDisplayFormatEnums#Boolean AppDisplayFormatEnums.Boolean}.
 * 
 */
public class AppBooleanField extends AppAbstractDataField {
	private int style;
	private SelectionListener listener;
	private Boolean booleanValue;

	/**
	 * Field which represents checkbox
	 */
	protected Button checkboxCtrl;
	/**
	 * Field which represents button
	 */
	protected Button toggleCtrl; 
	/**
	 * Field which represents a combobox
	 */
	protected Combo comboCtrl;
	/**
	 * Labels which is optionally used to display label for this field
	 */
	protected Label comboLabel;

	/** An object which acts as a value class for combobox entries */
	protected BooleanItem biTrue;
	/** An object which acts as a value class for combobox entries */
	protected BooleanItem biFalse;


	/**
	 * Creates a boolean field.
	 */
	public AppBooleanField(AppSession session, final Composite parent, final int style) {
		// The sign bit is always added to the style passed to the superclass, and the caller's own
		// style travels separately as the cookie that initialize reads back.
		super(session, parent, style | 0x80000000, new Integer(style));
	}
	
	/**
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#initialize(Object[])
	 */
	protected void initialize(Object[] cookies) {
		super.initialize();
		// Keeps the caller's style without the added sign bit, so the label check in
		// createComboField sees whether the caller set that bit.
		style = ((Integer)cookies[0]).intValue();
		// The items are built here because their text is formatted with the display format that
		// holds while they are constructed; setDisplayFormat rebuilds them.
		biTrue = new BooleanItem(Boolean.TRUE);
		biFalse = new BooleanItem(Boolean.FALSE);
		listener = new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				valueChanged(e);
			}
		};

	}

	/**
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#postInitialize()
	 */
	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppBoolean.class));
		setRequired(true);
	}


	/**
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#setValue(Object)
	 */
	public void setValue(Object value) {
		super.setValue(value);
		// Null clears booleanValue too, so the button cycle in valueChanged goes on from the value
		// shown; other non-Boolean values leave it unchanged.
		if (value == null || value instanceof java.lang.Boolean) {
			booleanValue = (Boolean) value;
		}
	}

	protected Control createField(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		fieldContainer = container;
		return createField(container, displayFormat);
	}
	/**
	 * Creates actual field. Returned controls is child of the given <code>parent</code> container.
	 */
	protected Control createField(Composite parent, int _displayFormat) {
		Control field;
		// Formats 1001 and 1002 become a combo and 1003 a toggle button; 1004 and every other
		// format become a checkbox. onValidate reads the combo for every format except 1003 and
		// 1004.
		switch(_displayFormat) {
			case 1001:
			case 1002:
				field = createComboField(parent);
				break;
			case 1003:
				field = createToggleField(parent);
				break;
			default:
				field = createCheckboxField(parent);
				break;
		}
		return field;
	}

	/**
	 * Creates actual checkbox field which represents field content. Returned controls is child of the given <code>parent</code> container.
	 */
	protected Control createCheckboxField(Composite parent) {
		checkboxCtrl = new Button(parent, SWT.CHECK);
		checkboxCtrl.addSelectionListener(listener);
		WidgetUtil.set3State(checkboxCtrl);
		return checkboxCtrl;
	}
	
	/**
	 * Creates actual toggle button field which represents field content. Returned controls is child of the given <code>parent</code> container.
	 */
	protected Control createToggleField(Composite parent) {
		toggleCtrl = new Button(parent, SWT.TOGGLE);
		toggleCtrl.addSelectionListener(listener);
		return toggleCtrl;
	}

	/**
	 * Creates actual combo box field which represents field content. Returned controls is child of the given <code>parent</code> container.
	 */
	protected Control createComboField(Composite parent) {
		comboCtrl = new Combo(parent, SWT.READ_ONLY);
		// The combo gets its own label only when the caller's style lacks the sign bit; otherwise
		// the combo fills the container alone.
		if((style & 0x80000000)==0) {
			parent.setLayout(new FormLayout());
			comboLabel = new Label(parent, SWT.READ_ONLY);
			WidgetUtil.setEllipsisStyle(comboLabel, 49152);
			// offsets[0] and offsets[1] are the top offsets that line up the label and the combo
			// vertically.
			int[] offsets = SWTUtils.getVerticalAlignmentOffsets(comboLabel, comboCtrl);
			FormData data;
			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(0, offsets[0]);
			data.width = super.getLabelWidth();
			comboLabel.setLayoutData(data);
			data = new FormData();
			data.left = new FormAttachment(comboLabel, 0);
			data.top = new FormAttachment(0, offsets[1]);
			data.right = new FormAttachment(100, 0);
			comboCtrl.setLayoutData(data);
		}
		// Each entry is keyed by its display text, so the true and false texts must differ, or the
		// second setData overwrites the first.
		comboCtrl.add(biTrue.toString());
		comboCtrl.setData(biTrue.toString(), biTrue);
		comboCtrl.add(biFalse.toString());
		comboCtrl.setData(biFalse.toString(), biFalse);
		comboCtrl.addSelectionListener(listener);
		return comboCtrl;		
	}


	private void preSetDisplayFormat(int format) {
		// Leaves the controls alone when the format is unchanged, which also keeps an existing
		// combo from being torn down.
		if(getDisplayFormat()==format) return;
		if(checkboxCtrl!=null) {
			checkboxCtrl.dispose(); checkboxCtrl = null;
		}
		if(toggleCtrl!=null) {
			toggleCtrl.dispose(); toggleCtrl = null;
		}
		if(comboCtrl!=null) {
			comboCtrl.dispose(); comboCtrl = null;
		}
		if(comboLabel!=null) {
			comboLabel.dispose(); comboLabel = null;
		}
		// Builds the new control in the container that createField(Composite) set up, then makes
		// it the delegate before the relayout.
		Control field = createField((Composite)super.getFieldContainer(), format);
		super.setDelegate(field);
		((Composite)super.getFieldContainer()).layout(true, true);
	}


	/**
	 * @see SelectionListener#widgetSelected(SelectionEvent)
	 * This method is called when boolean value has changed. 
	 */
	protected void valueChanged(SelectionEvent e) {
		// Button formats keep their own value. With required set, each click flips true and false,
		// and null becomes true. Without it, each click steps null, false, true, null.
		if( isButtonAppearance() ) {
			if( booleanValue == null ) {
				if( isRequired() ) {
					booleanValue = new Boolean(true);
				} else {
					booleanValue = new Boolean(false);
				}
			} else if( booleanValue.booleanValue() == true ) {
				if( isRequired() ) {
					booleanValue = new Boolean(false);
				} else {
					booleanValue = null;
				}
			} else if( booleanValue.booleanValue() == false ) {
				booleanValue = new Boolean(true);
			}
		}
		if(getValidation()) {
			setChanged(true);
			validate();
		}	
	}

	public final void setDisplayFormat(final int value) {
		// Unknown formats are rejected before any control is disposed.
		if(!AppDisplayFormatEnums.Boolean.valid(value)) throw new InvalidEnumException("format", value, AppDisplayFormatEnums.Boolean.class);
		preSetDisplayFormat(value);
		super.setDisplayFormat(value);
		// The combo items were formatted with the old display format, so they are rebuilt with the
		// new one, keeping each item's Boolean value.
		if(comboCtrl==null) return;
		String[] items = comboCtrl.getItems();
		if(items==null) return;
		List<BooleanItem> newItems = new ArrayList<BooleanItem>();
		AppDataTypes.get(AppBoolean.class);
		for(int i=0; i<items.length; i++) {
			Object booleanValue = comboCtrl.getData(items[i]);
			if(booleanValue instanceof BooleanItem) {
				BooleanItem item = (BooleanItem)booleanValue;
				BooleanItem newItem = new BooleanItem(item.getValue());
				if(newItem!=null) newItems.add(newItem);
			}
		}
		// Nothing is removed unless at least one BooleanItem was found, so an empty combo stays as
		// it is.
		if(newItems.size()==0) return;
		comboCtrl.removeAll();
		// A field that is not required keeps its blank entry for null at index 0.
		if(!isRequired()) comboCtrl.add("");
		for(Object obj : newItems) {
			comboCtrl.add(((BooleanItem)obj).toString());
			comboCtrl.setData(((BooleanItem)obj).toString(), obj);
		}
	}

	public void setLabelText(final String text) {
		super.setLabelText(text);
		if(checkboxCtrl!=null) {
			checkboxCtrl.setText(text);
			checkboxCtrl.setToolTipText(text);
		}
		if(comboLabel!=null) {
			comboLabel.setText(text);
			comboLabel.setToolTipText(text);
		}
		if(toggleCtrl!=null) {
			toggleCtrl.setText(text);
			toggleCtrl.setToolTipText(text);
		}
	}

	private boolean isButtonAppearance() {
		if( displayFormat == 1003 ||
			displayFormat == 1004) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the value from the buttons or from the selected combo box item.
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#onValidate()
	 */
	protected boolean onValidate() throws Exception {
		Boolean newValue = null;

		if( isButtonAppearance() ) {
			newValue = booleanValue;
		} else {
			// When nothing is selected, getSelectionIndex is -1. For the blank entry that
			// setRequired adds, getData returns null, and the value becomes null.
			String obj = comboCtrl.getItem(comboCtrl.getSelectionIndex());
			BooleanItem objdata = (BooleanItem)comboCtrl.getData(obj);
			if(objdata!=null) {
				newValue = objdata.value;
			}
		}

		setValue(newValue);
		return true;
	}


	protected void onFormat() {
		// Get value of field
		Boolean b = null;
		try {
			b = (Boolean)getDataType().toObject(session, getValue());
		} catch(Exception ex) {}

		try {
			// Validation is switched off while the controls are updated, so the selection listener
			// does not write back into the value. The finally block switches it on again,
			// including on the early returns.
			setValidation(false);

			if(isButtonAppearance()) {
				// The state passed to WidgetUtil.setState is 1 for true and 0 for false. It is
				// also 0 for null when required is set, and 2 for null otherwise.
				int state = 0;
				if(b==null) {
					if(getRequired()==false) state = 2;
				} else
				if(b.booleanValue()==true) {
					state = 1;
				}
				if(checkboxCtrl!=null)
					WidgetUtil.setState(checkboxCtrl, state);
				if(toggleCtrl!=null)
					WidgetUtil.setState(toggleCtrl, state);
			} else {
				if(comboCtrl!=null) {
					if(b==null) {
						comboCtrl.deselectAll();
					} else {
						String[] items = comboCtrl.getItems();
						if(items==null) return;
						for(int i=0; i<items.length; i++) {
							Object booleanValue = comboCtrl.getData(items[i]);
							if(booleanValue instanceof BooleanItem) {
								if(b.booleanValue()==((BooleanItem)booleanValue).getValue().booleanValue()) {
									comboCtrl.select(i);
									return;
								}
							}
						}
					}
				}
			}
		} finally {
			setValidation(true);
		}
	}


	public void setRequired(final boolean flag) {
		if(isRequired()!=flag) {
			super.setRequired(flag);
			if(comboCtrl!=null) {
				if(flag) {
					// The blank entry stands for null and sits only at index 0, and only while the
					// field is not required.
					int removeIndex = comboCtrl.indexOf("");
					if(removeIndex!=-1)
						comboCtrl.remove("");
				} else {
					comboCtrl.add("", 0);
					comboCtrl.setData("", null);
				}
			}
			// Reformats so that a null button value shows state 2 once the field is no longer
			// required.
			if(flag==false && value==null && isButtonAppearance()) {onFormat();}
		}
	}

	
	public boolean getValueAsBoolean() {
		Object o = getValue();
		if(o instanceof Boolean) {
			return ((Boolean)o).booleanValue();
		} else {
			return false;
		}
	}
	
	
	public void setReadonly(final boolean flag) {
		super.setReadonly(flag);
		if(checkboxCtrl!=null) checkboxCtrl.setEnabled(!flag);
		if(toggleCtrl!=null) toggleCtrl.setEnabled(!flag);
		if(comboCtrl!=null) comboCtrl.setEnabled(!flag);
	}
	
	
	/**
	 * Represents one item in the combo box
	 */
	protected final class BooleanItem {
		private final Boolean value;
		private String text;

		BooleanItem(final Boolean blVal) {
			value = blVal;
			IAppDataType dt = AppDataTypes.get(AppBoolean.class);
			text = dt.format(session, blVal, getDisplayFormat());
		}

		public String toString() {
			return text;
		}

		protected void setText(final String sText) {
			text = sText;
		}

		public Boolean getValue() {
			return value;
		}

		/**
		 * hashCode and equals use only the wrapped Boolean. equals compares that Boolean with the
		 * other object, so a BooleanItem is not equal to another BooleanItem.
		 */
		public int hashCode() {
			return value.hashCode();
		}

		public boolean equals(final Object obj) {
			return value.equals(obj);
		}
	}
}
