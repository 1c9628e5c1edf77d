/*
 * Shows an entity reference as radio buttons, one per record from the field's data provider, plus
 * an optional unspecified entry. setValue queries the primary key, the display attribute and any
 * ordering attribute, rebuilds the buttons through fillRadioGroup, then selects the button whose
 * stored OID matches. mValues maps each button to its OID, or to an empty string for the
 * unspecified button, and getValue reads it back from the selected button. Clicks go to cbChanged,
 * which fires a change only when the selection differs from oldValue outside setValue, and blocks
 * the rebuild that change would trigger.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Todo: allow multiple colums of radiobuttons
 * Todo: allow horizontal/vertical radiobuttons ( implement RowLayout)
 */

public class AppRadioGroupField extends AppAbstractEntityRefField {
    protected final static String UNSPECIFIED = AppUIManager.getLabelText(71474L);
    protected Group group;
    /**
     * False while setValue updates selections, so programmatic selection does not fire events.
     */
    protected boolean bEvent = true;
    /**
     * Cleared by cbChanged around fireValueChanged so a nested setValue keeps the existing buttons
     * instead of querying again.
     */
    private boolean bSetValue = true;
    /**
     * Button to value: an AppOID for each record, an empty string for the unspecified button.
     */
    protected Map<Button, Object> mValues = new HashMap<>();
    /**
     * Value last passed to setValue; isChanged compares the current selection against it.
     */
    protected Object oldValue;

    public AppRadioGroupField(AppSession session, Composite parent, int style) {
        // The passed style is not forwarded; the base always receives SWT.NONE.
        super(session, parent, SWT.NONE);
    }

    protected Control createField(Composite parent) {
        group = new Group(parent, 16384);
        RowLayout layout = new RowLayout();
        layout.marginRight = 5;
        layout.marginLeft = 5;
        layout.spacing = 3;
        group.setLayout(layout);
        return group;
    }

    public void setLabelText(String text) {
        super.setLabelText(text);
    }

    public void setValue(Object value) {
        AppOID newValue = null;
        bEvent = false;
        AppOID iOrdering = getEntityInfo().getOrderingAttributeID();
        AppAttributeSelection listSel = new AppAttributeSelection();
        listSel.putValue(getEntityInfo().getPrimaryKeyID());
        listSel.putValue(getEntityInfo().getDefaultShowAttributeID());

        if (iOrdering != null) {
            listSel.putValueIfNotExists(iOrdering);
        }

        // An entity gives its primary key, an OID is used as is, anything else counts as null.
        newValue = (value instanceof IAppEntity) ? (AppOID)((IAppEntity)value).getValue(getEntityInfo().getPrimaryKeyID())
                : (value instanceof AppOID ? (AppOID)value : null);

        if (bSetValue) {
            AppRecordset rset = getDataProvider().find(this, listSel, getWhere()).getRecordset();
            fillRadioGroup(rset);
        }

        Control[] c = group.getChildren();
        Button defaultRb = null;
        boolean hasSelected = false;
        for (int i = 0; i < c.length; i++) {
            Button oRb = (Button)c[i];
            // The empty-string entry marks the unspecified button, which maps to j = null.
            AppOID j = (mValues.get(oRb).equals("") ? null : (AppOID)mValues.get(oRb));

            // A null value makes the unspecified button the default; a non-null value selects the
            // first button with the same numeric OID and stops the search.
            if (j == null && newValue == null) {
                defaultRb = oRb;
            }

            if (j != null && newValue != null) {
                if (j.longValue() == newValue.longValue()) {
                    oRb.setSelection(true);
                    hasSelected = true;
                    break;
                }
            }
        }

        // if there wasn't anything selected and there is a default, set it.
        if (!hasSelected && defaultRb != null)
            defaultRb.setSelection(true);

        oldValue = newValue;
        bEvent = true;
    }

    public Object getValue() {
        Control[] c = group.getChildren();
        for (int i = 0; i < c.length; i++) {
            Button oRb = (Button)c[i];
            if (oRb.getSelection()) {
                // The unspecified button is recognised by its label and returns null instead of
                // its empty-string entry.
                if (oRb.getText().equals(UNSPECIFIED))
                    return null;
                else
                    return mValues.get(oRb);
            }
        }
        return null;
    }

    public void setRequired(boolean required) {
        super.setRequired(required);
        Button unspecifiedButton = null;
        Control[] c = group.getChildren();
        for (int i = 0; i < c.length; i++) {
            Button oRb = (Button)c[i];
            if (oRb.getText().equals(UNSPECIFIED)) {
                unspecifiedButton = oRb;
                break;
            }
        }
        // Required removes the unspecified button; not required adds it when missing, placed after
        // the existing buttons.
        if (required && unspecifiedButton != null) {
            unspecifiedButton.dispose();
        } else if (!required && unspecifiedButton == null) {
            // This button is stored with an empty string, like the one fillRadioGroup creates.
            unspecifiedButton = createRadioButton(group, UNSPECIFIED, "");
        }
        updateLayout();
    }

    public boolean isChanged() {
        // Both sides are cast to AppOID, so oldValue and the selected entry must be OIDs or null.
        return !Utils.equals((AppOID)oldValue, (AppOID)getValue());
    }

    public void setReadonly(boolean flag) {
        // Does nothing when the flag is unchanged; otherwise toggles the group and each of its
        // buttons.
        if (getReadonly() != flag) {
            super.setReadonly(flag);
            group.setEnabled(!flag);

            Control[] c = group.getChildren();
            if (c != null) {
                for (int i = 0; i < c.length; i++)
                    c[i].setEnabled(!flag);
            }
        }
    }

    /* @@ privates & protected*/
    protected void fillRadioGroup(AppRecordset rs) {
        // Sorts by index 1 without an ordering attribute, else by index 2; listSel holds the key,
        // the display text and then any ordering attribute, and the loop below reads the key from
        // field 0 and the text from field 1.
        rs.setSort(new int[] { (getEntityInfo().getOrderingAttributeID() == null) ? 1 : 2 });
        rs.moveFirst();

        // remove the old buttons
        Control[] c = group.getChildren();
        if (c != null) {
            for (int i = 0; i < c.length; i++) {
                c[i].dispose();
            }
        }

        // create the default button
        if (!getRequired()) {
            // The unspecified button goes first when the field is optional.
            Button oNewButton = createRadioButton(group, UNSPECIFIED, "");
            oNewButton.setSelection(false);
        }

        for (int i = 0; i < rs.getRecordCount(); i++) {
            // Each record becomes a button labelled with field 1 and keyed by the OID from field
            // 0, in sorted order.
            createRadioButton(group, rs.getFields()[1].getString(), new AppOID(rs.getFields()[0].getLong()));
            rs.moveNext();
        }

        updateLayout();
    }

    protected Button createRadioButton(Composite parent, String text, Object value, boolean addEventHandler) {
        Button b = AppUIManager.createRadioButton(parent, text);
        b.setText(text);
        if (addEventHandler) {
            b.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    cbChanged();
                }
            });
        }

        // A null value leaves the button out of mValues.
        if (value != null)
            mValues.put(b, value);

        return b;
    }

    protected Button createRadioButton(Composite parent, String text, Object value) {
        return createRadioButton(parent, text, value, true);
    }

    protected void cbChanged() {
        // bEvent is false during setValue, so only user clicks that change the selection get
        // through.
        if (isChanged() && bEvent) {
            // since the event will again cause AppRadioGroup to 
            // requery the field. make sure to disable that requery
            bSetValue = false;
            fireValueChanged();
            bSetValue = true;
        }
    }

}
