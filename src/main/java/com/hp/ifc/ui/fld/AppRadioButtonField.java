/*
 * A boolean data field backed by a single SWT radio button. A click runs validate, which marks the
 * field changed and lets onValidate copy the button state into the value. fireValueChanged then
 * sets every other AppRadioButtonField under the same parent to false, so siblings act as one
 * exclusive group. onFormat works the other way, writing the stored value into the button with
 * validation switched off so the update does not loop back through onValidate.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppBoolean;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AppRadioButtonField extends AppAbstractDataField {
    private Button button;

    /*constructors*/
    public AppRadioButtonField(AppSession session, Composite parent, int style) {
        super(session, parent, style | 0x80000000);
    }

    protected void postInitialize() {
        super.postInitialize();
        // The value type is boolean, which onFormat relies on when it casts the converted value to
        // Boolean.
        setDataType(AppDataTypes.get(com.hp.ifc.types.AppBoolean.class));
    }

    protected Control createField(Composite parent) {
        button = new Button(parent, SWT.RADIO);
        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                validate();
            }
        };
        button.addSelectionListener(listener);
        return button;
    }

    public boolean setFocus() {
        // Returns true without moving focus to the button.
        return true;
    }

    public boolean validate() {
        // Marks the field changed first, so the base validation treats the click as an edit.
        setChanged(true);
        return super.validate();
    }

    protected void fireValueChanged() {
        super.fireValueChanged();
        // Only a selected button clears its siblings; the cleared siblings are unselected, so
        // their own fireValueChanged stops there instead of recursing.
        if (button.getSelection()) {
            Control parent = getParent();
            if (parent instanceof Composite) {
                Control[] controls = ((Composite) parent).getChildren();
                for (int i = 0; i < controls.length; i++) {
                    Control control = controls[i];
                    if (control instanceof AppRadioButtonField && control != this) {
                        AppRadioButtonField rb = (AppRadioButtonField) control;
                        rb.setValue(Boolean.FALSE);
                        rb.fireValueChanged();
                    }
                }
            }
        }
    }

    public void setLabelText(String text) {
        button.setText(text);
        button.setToolTipText(text);
    }

    public void setLabelText(long textLabel) {
        setLabelText(AppUIManager.getLabelText(textLabel));
    }

    protected boolean onValidate() throws Exception {
        Boolean newValue = null;
        // A hidden button yields a null value rather than false.
        if (button.getVisible())
            newValue = new Boolean(button.getSelection());
        setValue(newValue);
        return true;
    }

    protected void onFormat() {
        Boolean b = null;
        try {
            // Any conversion failure leaves b null, which shows as unselected.
            b = (Boolean) getDataType().toObject(session, getValue());
        }
        catch (Exception e) {
        }
        boolean selected;
        try
        {
            setValidation(false); //do not cause the validation.
            if (button.getVisible())
            {
                selected = button.getSelection();
                button.setSelection(b != null ? b.booleanValue() : false);
                // A Selection event is sent only when a non-null value actually flipped the
                // button, e.g. true while it was unselected.
                if(b!=null && selected != b.booleanValue())
                {
                    notifyListeners(SWT.Selection, null);
                }
            }
        } finally {
            setValidation(true);
        }
    }
    
    public boolean getValueAsBoolean() {
        return button.getSelection();
    }
    
}
