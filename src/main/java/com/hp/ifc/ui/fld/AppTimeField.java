/*
 * Shows a time of day in an editable SWT combo prefilled with 24 hourly entries, and keeps the
 * field's value in step with what is typed or picked. Selection and text edits mark the field
 * changed, and a selection or loss of focus runs validate, which parses the combo text through the
 * data type into the value. onFormat goes the other way and writes the value back as text. It runs
 * again whenever the shared time zone changes, because createField registers the field as a
 * listener, and clean must be called to unregister it.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppTime;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * <p>Класс-контрол времени</p>
 * <p>Отображает данные в ComboBox поле</p>
 * <p>Содержит фиксированный набор значений на каждый час в сутках</p>
 * <p>Поддерживает временные зоны</p>
 * @see IAppTimeZoneListener
 * @see  AppTimeZone
 */

public class AppTimeField extends AppAbstractDataField implements IAppTimeZoneListener {

	private Combo oField;
	private String sOldValue;

	/**
	 * Builds the combo and wires its events; it also registers with AppTimeZone, so each created
	 * field stays a listener until clean runs.
	 */
	protected Control createField(Composite parent){

		oField = new Combo(parent, SWT.DROP_DOWN);

		fillListBox();

		oField.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {fieldKeyPress(e);}
		});

		oField.addSelectionListener(new SelectionAdapter(){
			// Picking a list entry marks the field changed and validates at once, so the value
			// follows the pick without waiting for focus loss.
			public void widgetSelected(SelectionEvent e) {fieldTextChanged();validate();}
		});

		oField.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {validate();}
		});

		oField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {fieldTextChanged();}
		});
		AppTimeZone.addListener(this);
		return oField;
	}
  
	public AppTimeField(AppSession session, Composite parent, int style){
		super(session, parent,  style);
	}
	protected void postInitialize() {
		setDataType(AppDataTypes.get(AppTime.class));
	}

	private void fieldKeyPress(KeyEvent e) {
		onKeyPress(e);
	}

	/**
	 * Adds 24 entries one hour apart, each formatted from the calendar after AppTimeZone.toUTC,
	 * and uses AppTime when no data type is set yet. Each text is also its own data key and value,
	 * which onValidate reads back.
	 */
	private void fillListBox() {
		IAppDataType  dt = getDataType();
		if ( dt == null )
			dt = AppDataTypes.get(AppTime.class);

		AppCalendar c = new AppCalendar();
		c.setTimeOfDay(null);
		for(int i=0;i<24;i++) {
			String value = dt.format(AppUIManager.getSession(),AppTimeZone.toUTC(c));
			oField.add(value);
			oField.setData(value,value);
			c.addHours(1);
		}		
	}

	public String getShowValue() {
		return oField.getText();
	}
  
	public void setReadonly(boolean flag) {
		if ( getReadonly() != flag) {
			super.setReadonly(flag);
			oField.setEnabled(!flag);
		}
	}

	private void fieldTextChanged() {
		setChanged(true);
	}

	protected boolean onValidate() throws Exception {

		Object value = null;
		// Index -1 means the text was typed rather than picked, so the raw text is used; a picked
		// entry yields its stored data, which is the same string.
		if (oField.getSelectionIndex() == -1)
			value = oField.getText();
		else
			value=oField.getData(oField.getItem(oField.getSelectionIndex()));

		// If validate throws, setValue is never reached and the previous value stays; without a
		// data type the text is stored unconverted.
		if (getDataType() != null) {
			getDataType().validate(AppUIManager.getSession(), getAttributeInfo(), value);
			setValue(getDataType().toObject(AppUIManager.getSession(), value));
		} else
			setValue(oField.getText());
		return true;
	}

	protected void onFormat() {
		Object value = getValue();
        IAppDataType  dt = getDataType();
        if ( dt != null && value != null){
			oField.setText(dt.format(AppUIManager.getSession(),value,getDisplayFormat()));
        } else if ( value != null){
			oField.setText(value.toString());
        }else{
			oField.setText("");
        }
	}

	protected void onEnter(){
		super.onEnter();
		// Entering an empty field selects the first hourly entry when the list is not empty.
		if ( oField.getItemCount() > 0 && oField.getText().length() == 0)
			oField.select(0);
	}
  
	/**
	 * Reformats only the current value; the hourly entries built at creation are not rebuilt.
	 */
	public void timeZoneChanged(){
  		onFormat();
	}

	/**
	 * A Date yields its milliseconds, a Number its double value, and anything else, null included,
	 * yields 0.
	 */
	public double getValueAsDouble() {
		Object o = getValue();
        if ( o instanceof Number)
        	return ((Number)o).doubleValue();
        else if(  o instanceof Date )
        	return ((Date)o).getTime();
        else
        	return 0;
	}

	public void clean() {
		AppTimeZone.removeListener(this);
	}
  
	public static final String REVISION = "$Revision: 10 $";

}
