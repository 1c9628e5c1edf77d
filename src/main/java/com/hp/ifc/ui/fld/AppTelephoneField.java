/*
 * An edit field for telephone numbers that filters keystrokes and offers a popup menu on its label
 * for picking a number type. The constructor builds the menu once when a label exists, and
 * choosing an item replaces the label text with that item's caption. The value is the text
 * control's content, with empty text read as null. onLeave compares the trimmed text with the last
 * text stored by setEditText. When they differ, it clears or stores the text and, for an
 * entity-backed field, fires a value change, showing any error whose id is not 11.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public final class AppTelephoneField extends AppEditField {
    private boolean bError = false;
    private boolean bMenuInit = false;
    private String sOldEditText;
    private IAppEntity oEntityValue;
    private AppOID iOID;
    public static final String REVISION = "$Revision: 8 $";

    public AppTelephoneField(AppSession session, Composite parent, int style) {
        super(session, parent, style);
        // Runs after super so the label already exists; without a label no menu is built.
        menuPopup();
    }

    protected void initialize() {
        // lazyMenu is set before the base initialize runs, so that code already sees false.
        lazyMenu = false;
        super.initialize();
    }

    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
    }

    private void clear() {
        ((Text)getDelegate()).setText("");
        iOID = null;
        fireValueChanged();
    }

    private void fieldTextChanged() {
        // Enables the field only when its text is non-empty.
        boolean flag = !((Text)getDelegate()).getText().equals("");
        setEnabled(flag);
    }

    /**
     * Digits, control keys and '-' always pass; '%' and '_' pass only when getMode() is 1;
     * anything else is blocked with a beep, e.g. 'a' is rejected while '5' passes.
     */
    protected void onKeyPress(KeyEvent e) {
        // Check for valid telephone chars
        if (!Character.isDigit(e.character) && !Character.isISOControl(e.character)
                && !(e.character == '%' && getMode() == 1) // allow '%'
                && !(e.character == '_' && getMode() == 1) // allow '_' 
                && e.character != '-') // allow '-'
        {
            e.doit = false;
            Display.getCurrent().beep();
        }
    }

    private void menuPopup() {
        // bMenuInit stops the items from being added twice; a null label skips building, and only
        // the constructor calls this.
        if (!bMenuInit && getLabel() != null) {
            Menu m = getLabel().getMenu();
            SelectionAdapter sa = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    menuClick(e);
                }
            };
            // Every item shares one listener, which tells them apart only by the item's caption.
            AppUIManager.createMenuItem("Business", m, 64, sa);
            AppUIManager.createMenuItem("Business", m, 64, sa);
            AppUIManager.createMenuItem("Business Fax", m, 64, sa);
            AppUIManager.createMenuItemSeparator(null, m);
            AppUIManager.createMenuItem("Callback", m, 64, sa);
            AppUIManager.createMenuItem("Car", m, 64, sa);
            AppUIManager.createMenuItem("Company", m, 64, sa);
            AppUIManager.createMenuItemSeparator(null, m);
            AppUIManager.createMenuItem("Home", m, 64, sa);
            AppUIManager.createMenuItem("Home 2", m, 64, sa);
            AppUIManager.createMenuItem("Home Fax", m, 64, sa);
            AppUIManager.createMenuItemSeparator(null, m);
            AppUIManager.createMenuItem("ISDN", m, 64, sa);
            AppUIManager.createMenuItem("Mobile", m, 64, sa);
            AppUIManager.createMenuItem("Other", m, 64, sa);
            AppUIManager.createMenuItem("Other Fax", m, 64, sa);
            AppUIManager.createMenuItemSeparator(null, m);
            AppUIManager.createMenuItem("Pager", m, 64, sa);
            AppUIManager.createMenuItem("Primary", m, 64, sa);
            AppUIManager.createMenuItem("Radio", m, 64, sa);
            AppUIManager.createMenuItem("Telex", m, 64, sa);
            AppUIManager.createMenuItem("TTY/TDD", m, 64, sa);

            bMenuInit = true;
        }
    }

    private void menuClick(SelectionEvent e) {
        MenuItem mi = (MenuItem)e.getSource();
        // The label then shows the chosen caption, e.g. Mobile.
        StringBuffer menuText = new StringBuffer(mi.getText());

        ((Label)getLabel()).setText(menuText.toString());
    }

    protected void onLeave() {
        // Unchanged text does nothing. Empty text clears both the shown and edit text. Other text
        // is stored through setValue unless the field holds an entity, in which case iOID is
        // reset.
        if (!bError) {
            String sValue = ((Text)getDelegate()).getText().trim();
            if (Utils.equals(sOldEditText, sValue));
            else {
                if (sValue.equals("")) {
                    setShowText(null);
                    setEditText(null);
                } else {
                    if (oEntityValue == null) {
                        setValue(sValue);
                    } else {
                        iOID = null;
                    }
                }

                // Only an entity-backed field fires a change here; an AppException puts focus back
                // and is shown unless its id is 11.
                try {
                    if (oEntityValue != null)
                        fireValueChanged();
                }
                catch (AppException exep1) {
                    getDelegate().forceFocus();
                    iOID = null;
                    if (exep1.getId() != 11L) {
                        AppMessageBox.showError(getLabelText(), exep1);
                        getDelegate().forceFocus();
                        bError = false;
                    }
                }
            }
        }
    }

    private void setShowText(String text) {
        if (text == null)
            text = "";
        ((Text)getDelegate()).setText(text);
    }

    private void setEditText(String text) {
        if (text == null)
            text = "";
        // Records the baseline that onLeave compares against; setShowText changes the text without
        // touching it.
        sOldEditText = text;
        ((Text)getDelegate()).setText(text);
    }

    public Object getValue() {
        // Empty text reads as null; other text is returned untrimmed.
        if (((Text)getDelegate()).getText().equals(""))
            return null;
        return ((Text)getDelegate()).getText();
    }

    public void setValue(Object value) {

        // Null clears the text; any other value is shown through toString.
        if (value == null) {
            ((Text)getDelegate()).setText("");
            return;
        }
        ((Text)getDelegate()).setText(value.toString());
        // todo: need to do foramtting of the string
    }

    public String getShowValue() {
        return ((Text)getDelegate()).getText();
    }
}
