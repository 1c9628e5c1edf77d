/*
 * Declares the contract of a form's data field. It pairs an entry control with its label and
 * exposes the value with a changed flag. It also covers the enabled, read-only and required flags,
 * the data type and display format, validation, and change listeners.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;

/** A data field: a label and an entry control for one value. */
public interface IAppDataField {

    Control getControl();

    /**
     * The delegate is returned separately from getControl. focusToDelegate moves the keyboard
     * focus to it.
     */
    Control getDelegate();

    Control getLabel();

    Window getForm();

    String getLabelText();

    void setLabelText(String text);

    IAppDataType getDataType();

    void setDataType(IAppDataType dt);

    void setDisplayFormat(int format);

    AppAttributeInfo getAttributeInfo();

    AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo);

    void addToSelection(AppAttributeSelection sel, AppAttributeInfo ai);

    /**
     * The value is typed as Object. What it holds depends on the field's data type.
     */
    Object getValue();

    void setValue(Object value);

    boolean isChanged();

    /**
     * setChanged lets callers set or clear the changed flag directly.
     */
    void setChanged(boolean flag);

    boolean isActive();

    boolean isEnabled();

    void setEnabled(boolean flag);

    boolean isReadonly();

    void setReadonly(boolean flag);

    boolean isRequired();

    void setRequired(boolean required);

    void setWhatsThisHelpID(long id);

    boolean validate();

    void focusToDelegate();

    void clean();

    /**
     * Listeners added here are removed with removeChangeListener.
     */
    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
