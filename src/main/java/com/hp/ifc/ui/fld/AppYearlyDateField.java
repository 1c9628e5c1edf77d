package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDate;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * <p>Класс-контрол дней и месяцев</p>
 * <p>Отображает данные в ComboBox и NumberField полях</p>
 */

public final class AppYearlyDateField extends AppAbstractDataField {

	public AppYearlyDateField(AppSession session, Composite parent, int style) {
		super(session, parent,  style);
  }

	protected void postInitialize() {
		setDataType(AppDataTypes.get(AppDate.class));
	}

	private Combo cbMonths;
	private AppNumberField nDays;
	private boolean initialized = false;
	/**
	 * Cleared while code updates the controls itself, so those updates do not mark the field
	 * changed or fire events.
	 */
	private boolean fireChangeEvent = true;

	protected Control createField(Composite parent){
	  Composite oField = new Composite(parent, SWT.NONE);
	  fieldContainer = oField;
	  oField.setLayout(new FormLayout());

	  cbMonths = new Combo(oField, SWT.READ_ONLY);
      cbMonths.setVisibleItemCount(15);
      cbMonths.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
              valueChanged();
          }
      });

      cbMonths.addListener(SWT.MouseUp, new Listener() {
          public void handleEvent(Event event) {
             fieldDropDown();
        }
      });

	  nDays = new AppNumberField(AppUIManager.getSession(), oField, Integer.MIN_VALUE);
	  // The day field accepts at most two digits.
	  nDays.setMaxLength(2);
	  nDays.addChangeListener(new ChangeListener() {
		  public void valueChanged(ChangeEvent e) {
			  AppYearlyDateField.this.valueChanged();
		  }
	  });

	  // set controls bounds
      FormData fd = new FormData();
      // The month combo fills the left 70 percent, and the day field takes the rest after a 5
      // pixel gap.
      fd.left  = new FormAttachment(0, 0);
      fd.top   = new FormAttachment(0, 0);
      fd.right = new FormAttachment(70, 0);

      cbMonths.setLayoutData(fd);

      fd = new FormData();
      fd.left = new FormAttachment(cbMonths, 5);
      fd.top  = new FormAttachment(0, 0);
      fd.right = new FormAttachment(100, 0);

      nDays.setLayoutData(fd);

	  return oField;
	}

    /**
     * While events are enabled, marks the field changed, validates it (which stores the value) and
     * notifies listeners.
     */
    private void valueChanged() {
        if ( fireChangeEvent ){
			setChanged(true);
            validate();
            super.fireValueChanged();
        }
    }

	/**
	 * The month list is filled once, on first format or first mouse-up. A blank first entry is
	 * added only when the field is not required at that time, which shifts every month index by
	 * one. Only the first 12 names from getMonths are used, in the default locale.
	 */
	protected void fillMonthsListBox(){
		try{
			fireChangeEvent = false;
			cbMonths.removeAll();
            if ( ! getRequired() ) cbMonths.add("");

			DateFormatSymbols mDFS = new DateFormatSymbols(Locale.getDefault());
			String monthes[] = mDFS.getMonths();
            for ( int i = 1; i <= 12; i++ ){
                cbMonths.add(monthes[i-1]);
                cbMonths.setData(monthes[i-1], monthes[i-1]);
            }
		} catch (Throwable t){
			AppMessageBox.showError(getLabelText(), t);
		} finally {
			fireChangeEvent = true;
		}
	}

	public void setEnabled(boolean enabled){
		cbMonths.setEnabled(enabled);
		setColorMonthComboBox(!enabled);
		nDays.setEnabled(enabled);
	}

	public void setReadonly(boolean readonly) {
		super.setReadonly(readonly);
		setColorMonthComboBox(readonly);
		nDays.setReadonly(readonly);
	}
	private void setColorMonthComboBox(boolean readonly){
	}
	
	protected void onFormat(){
		Object value = getValue();
		Date t = null;
		if ( value instanceof Date )
			t = (Date)value;
		else if (value instanceof Double )
			t = AppUtilities.doubleToDate((Double)value);

		if ( t != null ){
			AppCalendar ac = new AppCalendar( t );
			int m = ac.getMonth();
		    int d = ac.getDay();
            if ( ! initialized ){
				 fillMonthsListBox();
				 initialized = true;
            }
		    fireChangeEvent = false;
            // m is 1-based. March (3) is index 2 in a list of 12 and index 3 when a blank entry
            // comes first.
            cbMonths.select( cbMonths.getItemCount() == 12 ? m - 1 : m );
            valueChanged();
		    nDays.setValue(new Integer(d));
		} else {
			// GTK makes an empty read-only combo insensitive, so it would never get the mouse-up
			// that fills it: it is given the months here, and the mouse-up fills it again.
			if ( ! initialized ) fillMonthsListBox();
			fireChangeEvent = false;
            cbMonths.deselectAll();
		    nDays.setValue(null);			
		}
		fireChangeEvent = true;
	}

	private void fieldDropDown() {
	   if ( ! initialized ){
		   fillMonthsListBox();
		   initialized = true;
	   }
	}

	/**
	 * Stores month and day as a double date in the fixed year 2001 at midnight; only month and day
	 * matter. A day below 1 becomes 1. With no month chosen, the index is -1 or 0 after the
	 * shift, so the value becomes null. Errors are shown in a message box and validation
	 * still returns true.
	 */
	protected boolean onValidate() throws Exception {
		try {
			int month = cbMonths.getSelectionIndex();
            if ( cbMonths.getItemCount() == 12 ) month++;
			int date = nDays.getValueAsInt();
			if ( date < 1 )
           		date = 1;
			Double value = null;
			if ( month > 0 && date > 0){
				AppCalendar t = new AppCalendar(2001, month, date, 0, 0, 0);
				value =t.toDouble() ;
			}
			super.setValue(value);
		} catch (Throwable t){
			AppMessageBox.showError(t);
		}
		return true;
	}
	protected void onEnter() {
		super.onEnter();
		// Focus goes to the day field first.
		if ( nDays != null )
			nDays.setFocus();
		else if ( cbMonths != null)
			cbMonths.setFocus();
	}
}
