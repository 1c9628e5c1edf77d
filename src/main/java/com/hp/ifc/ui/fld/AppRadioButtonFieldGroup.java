/*
 * Joins a fixed array of radio button fields into an exclusive group by listening to each field's
 * button. A click, or setSelectedIndex, runs selectedButton, which sets the chosen field to true
 * and every other field to false, both as value and as button state. It then notifies the
 * registered change listeners with the chosen field as the event source. getSelectedIndex reads
 * the button states and returns -1 when none is selected.
 */
package com.hp.ifc.ui.fld;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class AppRadioButtonFieldGroup extends SelectionAdapter {

    protected List<ChangeListener> listeners = new ArrayList<>();
    private AppRadioButtonField[] fields;

    /**
     * Each field's delegate must already be a Button when the group is built, since it is cast and
     * subscribed here.
     */
    public AppRadioButtonFieldGroup(AppRadioButtonField... fields) {
        this.fields = fields;
        for (AppRadioButtonField field : fields) {
            Button delegate = (Button)field.getDelegate();
            delegate.addSelectionListener(this);
        }
    }

    public void widgetSelected(SelectionEvent e) {
        selectedButton((Button)e.widget);
    }

    private AppRadioButtonField selectedButton(Button button) {
        AppRadioButtonField rt = null;
        for (AppRadioButtonField field : fields) {
            if (field.getDelegate() != button) {
                field.setValue(Boolean.FALSE);
                ((Button)field.getDelegate()).setSelection(false);
            } else {
                field.setValue(Boolean.TRUE);
                button.setSelection(true);
                // rt stays null if the button belongs to none of the fields.
                rt = field;
            }
        }

        fireValueChanged(rt);
        return rt;
    }

    public int getSelectedIndex() {
        for (int i = 0; i < fields.length; i++) {
            if (((Button)fields[i].getDelegate()).getSelection())
                return i;
        }

        return -1;
    }

    public void setSelectedIndex(int index) {
        // An index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
        selectedButton((Button)fields[index].getDelegate());
    }

    /**
     * Adds a ChangeListener to the group.
     * <p>
     * @param listener  the listener to be added
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a ChangeListener from the group.
     * <p>
     * @param listener the listener to be removed
     *
     */
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     */
    protected final void fireValueChanged(AppRadioButtonField field) {
        ChangeEvent ce = new ChangeEvent(field);

        // Listeners run in the order they were added.
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).valueChanged(ce);

    }
}
