/*
 * Wraps one data field, chosen by a numeric data type code, in a composite with a fill layout so
 * that it takes the whole area. Known codes get a fixed field class, and other codes build a field
 * from the attribute info; a null attribute info leaves no field at all. Change events of the
 * inner field are re-raised to this composite's change listeners. Text edits are re-raised to its
 * modify listeners when the inner control is a Text. Value, enabled state and required flag are
 * passed through to the inner field.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDateTime;
import com.hp.ifc.types.AppDouble;
import com.hp.ifc.types.AppDuration;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppLongText;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppEntityRefField;
import com.hp.ifc.ui.cpl.ald.AppChooseTemplateField;
import com.hp.ifc.wf.AppCodes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class AppUpdateValueField extends Composite {

	/**
	 * Fixed at construction; init reads it once to choose the inner field.
	 */
	private final int iDataType;
	private IAppDataField dataField;
	private boolean required = false;
	private List<ChangeListener> changeListeners;
	private List<ModifyListener> modifyListeners;

	/**
	 * The listener lists are created before init because init attaches forwarders that call into
	 * them.
	 */
	public AppUpdateValueField(Composite parent, int iDataType, AppAttributeInfo ai) {
		super(parent, SWT.NONE);
		changeListeners = new ArrayList<ChangeListener>();
		modifyListeners = new ArrayList<ModifyListener>();
		this.setLayout(new FillLayout());
		this.iDataType = iDataType;
		init(ai);
	}
	public void setLabelText(String text) {
		// Fields without a label ignore the text.
		if (dataField.getLabel() != null) {
			dataField.setLabelText(text);
		}
	}
	
	/**
	 * @param	labelId - код надписи ифка
	 */
	public void setLabelText(long labelId) {
		// Resolves the label code through the label provider and applies it like plain text.
		setLabelText(AppUIManager.getLabelProvider().getLabelText(labelId));
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}
	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	protected void fireValueChanged() {
		ChangeEvent ce = new ChangeEvent(this);
		// Listeners run in registration order; one added twice is called twice, and remove drops
		// one occurrence.
		for (int i = 0; i < changeListeners.size(); i++) {
			ChangeListener listener = (ChangeListener)changeListeners.get(i);
			listener.valueChanged(ce);
		}
	}

	public void addModifyListener(ModifyListener listener) {
		modifyListeners.add(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		modifyListeners.remove(listener);
	}

	protected void fireTextModified(ModifyEvent me) {
		for (int i = 0; i < modifyListeners.size(); i++) {
			ModifyListener listener = (ModifyListener)modifyListeners.get(i);
			listener.modifyText(me);
		}
	}

	protected void init(AppAttributeInfo ai) {
		// Codes 2 and 10 share a long-text edit, and 8 uses a plain edit typed as double; codes
		// not listed fall through to createField.
		switch (this.iDataType) {
			case 0:
				dataField = new AppNumberField(AppUIManager.getSession(), this, SWT.NONE);
				break;
			case 1:
				dataField = new AppDateTimeField(AppUIManager.getSession(), this, SWT.NONE);
				dataField.setDataType(AppDataTypes.get(AppDateTime.class));
				break;
			case 2:
			case 10:
				AppEditField otherField = new AppEditField(AppUIManager.getSession(), this, SWT.NONE);
				otherField.setDataType(AppDataTypes.get(AppLongText.class));
				dataField = otherField;
				break;
			case 3:
				dataField = new AppBooleanField(AppUIManager.getSession(), this, SWT.NONE);
				dataField.setDisplayFormat(1001);
				break;
			case 6:
				dataField = new AppDurationField(AppUIManager.getSession(), this, SWT.NONE);
				dataField.setDataType(AppDataTypes.get(AppDuration.class));
				break;
			case 7:
				dataField = new AppDeltaDateTimeField(AppUIManager.getSession(), this);
				break;
			case 8:
				{
					AppEditField edit = new AppEditField(AppUIManager.getSession(), this, SWT.NONE);
					edit.setDataType(AppDataTypes.get(AppDouble.class));
					dataField = edit;
				} break;
			default:
				dataField = createField(ai);
		}
		// Forwarding is attached only to a field that was made, and modify forwarding only when
		// the delegate is a Text, so other controls raise no modify events here.
		if (dataField != null) {
			dataField.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent ce) {
					fireValueChanged();
				}
			});
			if (dataField.getDelegate() instanceof Text) {
				((Text)dataField.getDelegate()).addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						fireTextModified(e);
					}
				});
			}
		}
	}

	public Control getDelegate() {
		return dataField.getDelegate();
	}

	private IAppDataField createField(AppAttributeInfo ai) {
		IAppDataField otherField = null;

		if(ai != null) {
			// The first matching rule wins. Tree fields are made single-select, and radio groups
			// become a combo over the attribute's target entity. Ordered codes and the remaining
			// attributes come from the UI manager, while attribute 25 and the gender type get
			// dedicated fields.
			if(ai.getUIClass().equals(AppTreeField.class)) {
				otherField = (IAppDataField) AppUIManager.createDataField(this, ai, null);
				if(otherField instanceof AppTreeField) {
					((AppTreeField)otherField).setMultiSelect(false);
				}
			}
			else if(ai.getUIClass().equals(AppRadioGroupField.class)) {
				otherField = new AppComboBoxField(AppUIManager.getSession(), this, SWT.NONE);
				otherField.setDataType(ai);
				((IAppEntityRefField)otherField).setEntityInfo(ai.getEntityToInfo());
			}
			else if (AppCodes.isOrderedCode( ai ))
				otherField = (IAppDataField) AppUIManager.createDataField(this, ai, null);		
			else if (ai.getID().longValue() == 25	){
				AppChooseTemplateField templateField = new AppChooseTemplateField(AppUIManager.getSession(), this, SWT.NONE);
			    templateField.setDataType(ai);
			    templateField.setEntityInfo(ai.getEntityInfo());
				templateField.setFilledTemplateRequired(false);
			    otherField = templateField;			  	
			} else if( ai.getTypeClass() != null && ai.getTypeClass().equals(AppGender.class)){
					otherField = new AppGenderField(AppUIManager.getSession(), this, SWT.NONE);
					otherField.setDisplayFormat(12001);
			} else
				otherField = (IAppDataField) AppUIManager.createDataField(this, ai, null);
		}
		return otherField;
	}
	
	public IAppDataField getDataField() {
		return dataField;
	}

	/**
	 * Selects text only in a Text delegate; other controls ignore the call.
	 */
	public final void select(final int start, final int end) {
		if (dataField.getDelegate() instanceof Text) {
			Text e = (Text)dataField.getDelegate();
			e.setSelection(start, end);
		}
	}

	public final void select(final String s) {
		if (dataField.getDelegate() instanceof Text) {
			Text e = (Text)dataField.getDelegate();
			String text = e.getText();
			int n = text.indexOf(s);
			e.setSelection(n, n + s.length());
		}
	}

	public Object getValue() {
		if (dataField != null) {
			return dataField.getValue();
		}
		return null;
	}

	public void setValue(Object value) {
		dataField.setValue(value);
	}

	/**
	 * Disables or enables the composite and its inner field together.
	 */
	public final void setEnabled(boolean flag) {
		super.setEnabled(flag);
		if (dataField != null) {
			dataField.setEnabled(flag);
		}
	}

	/**
	 * The flag is kept here even when no field exists, and it is passed on only when it changes.
	 */
	public final void setRequired(boolean flag) {
		if (required != flag) {
			required = flag;
			if (dataField != null) {
				dataField.setRequired(flag);
			}
		}
	}

	public boolean getRequired() {
		return required;
	}
}
