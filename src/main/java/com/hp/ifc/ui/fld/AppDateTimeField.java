/*
 * A date-time input field that wraps a CalendarCombo popup calendar and binds it to the
 * AppDateTime data type. createField builds the combo with locally defined settings and a color
 * manager, then routes focus loss, date picks, text edits and key presses to the base field's
 * handlers. Picking a date stamps it with the current local time of day and stores it as a double,
 * converted to local time for time-zone-independent attributes. Typed text is validated and parsed
 * in onValidate, and onFormat renders the stored value back as text, also rerunning whenever the
 * time zone changes.
 */
package com.hp.ifc.ui.fld;

import com.hexapixel.widgets.calendarcombo.AbstractColorManager;
import com.hexapixel.widgets.calendarcombo.AbstractSettings;
import com.hexapixel.widgets.calendarcombo.CalendarCombo;
import com.hexapixel.widgets.calendarcombo.ICalendarListener;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppAbstractDate;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDateTime;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AppDateTimeField extends AppAbstractDataField implements IAppTimeZoneListener {

	protected CalendarCombo dateTime;

	public AppDateTimeField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void postInitialize() {
		super.postInitialize();
		// Until this runs the data type is null, so the settings' getDateFormat falls back to
		// MM/dd/yyyy.
		setDataType(AppDataTypes.get(AppDateTime.class));
	}

	protected Control createLabel(Composite parent) {
		return super.createLabel(parent);
	}

	public void timeZoneChanged() {
		onFormat();
	}

	public void setReadonly(boolean flag) {
		// Read-only disables the whole combo, so both typing and the popup are blocked.
		dateTime.setEnabled(!flag);

	}
	private CalendarComboDefaultSettings ccSettings;

	protected Control createField(Composite parent) {
		// The settings must exist before the combo because its constructor takes them; they
		// measure text with this field's font.
		ccSettings = new CalendarComboDefaultSettings();
		CalendarColorManager dcm = new CalendarColorManager(1);
		dateTime = new CalendarCombo(parent, 4, ccSettings, dcm);
		// Focus loss is watched on both the combo and its inner text combo, so leaving either one
		// triggers onLeave.
		dateTime.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				onLeave();
			}
		});
		dateTime.addCalendarListener(new ICalendarListener() {
			public void dateChanged(Calendar cal) {
				dateSelected(cal);
			}

			public void popupClosed() {
			}
		});

		dateTime.getCombo().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				onLeave();
			}
		});
		// Any text change marks the field changed; the text itself is only checked later in
		// onValidate.
		dateTime.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setChanged(true);
			}
		});
		dateTime.getCombo().addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				onKeyPress(e);
			}
		});

		return dateTime;
	}
	class CalendarComboDefaultSettings extends AbstractSettings {

		private int maxWidth;


		public CalendarComboDefaultSettings() {
			// The widest weekday name in the default locale sets the date box width, so every
			// column header fits.
			final DateFormatSymbols mDFS = new DateFormatSymbols(Locale.getDefault());
			final String[] weekdays = mDFS.getWeekdays();
			for (final String weekday : weekdays) {
				int w = SWTUtils.getTextSize(AppDateTimeField.this, weekday).x;
				if (maxWidth < w) {
					maxWidth = w;
				}
			}
		}
		public String getDateFormat() {
			if (getDataType() == null) {
				return "MM/dd/yyyy";
			}
			// The popup's pattern follows the field's display format, so typed and picked dates
			// share one layout.
			SimpleDateFormat sdf = getSimpleDateFormat(session, getDisplayFormat());
			if (sdf == null) {
				return "MM/dd/yyyy";
			}
			return sdf.toPattern();

		}

		public String getNoDateSetText() {
			return "Invalid date format";
		}

		public int getCalendarHeight() {
			// 6 rows for date, 1 row for header, 1 row for title, 3 pixels for
			// margin between title and header, 3 pixels for margin between
			// header and date boxes
			int h = (SWTUtils.getTextSize(AppDateTimeField.this, "8").y + 1) * 6;

			h += this.getHeaderHeight() + getHeaderTopMargin() + 2;

			h += (this.getHeaderHeight() + 2);
			h += 3;
			h += 3;

			h += this.getButtonHeight();


			h += 4;

			return h;
		}

		public int getCalendarWidth() {
			// With a widest weekday of 40 pixels each box is 41, and seven of them plus spacers
			// and both margins make the width.
			return ((this.getOneDateBoxSize() + this.getBoxSpacer()) * 7) + this.getDatesLeftMargin() +
					this.getDatesRightMargin();

		}
		public int getOneDateBoxSize() {
			return maxWidth + 1;

		}

		/**
		 * Height of the header boxes
		 *
		 */
		public int getHeaderHeight() {
			return SWTUtils.getTextSize(AppDateTimeField.this, "HHH").y + getHeaderTopMargin();
		}

		public String getTodayText() {
		        return AppUIManager.getLabelProvider().getLabelText(829816853L);
		}

		public String getNoneText() {
		    return AppUIManager.getLabelProvider().getLabelText(2806120538L);
		}

		public int getButtonHeight() {
			return SWTUtils.getTextSize(AppDateTimeField.this, "HHH").y + 6;
		}
	}
	class CalendarColorManager extends AbstractColorManager {

	    public CalendarColorManager(){
	        this (3);
	    }

	    public CalendarColorManager (int theme) {
	        super(theme);

	    }
	}
	/**
	 * The popup gives only a date, so its time of day is replaced with the current local clock; a
	 * null calendar clears the value.
	 */
	private void dateSelected(Calendar cal) {
	    if (cal != null) {
            AppCalendar ac = AppTimeZone.getCurrentLocal();
            cal.set(Calendar.HOUR_OF_DAY, ac.getHour());
            cal.set(Calendar.MINUTE, ac.getMinute());
            cal.set(Calendar.SECOND, ac.getSecond());
            double calDouble = AppUtilities.dateToDouble(cal.getTime());
            AppAttributeInfo attInfo = getAttributeInfo();
            //if time zone independent, convert to local time using the calendar's time zone;
            //otherwise set the calendar value as is
            if (attInfo != null &&  attInfo.isTimeZoneIndependent()) {
                setValue(AppTimeZone.toLocalTime(cal.getTimeZone().getID(), calDouble));
            } else  {
				setValue(calDouble);
			}
    	} else {
    		setValue(null);
    	}
		setChanged(true);
		// After a valid pick, focus moves past the combo to the next control.
		if (validate()) {
			focusNext(dateTime);
		} else {
			setChanged(true);
		}
    }

	protected boolean onValidate() throws Exception {
		// The raw combo text is used; validate throws on bad input, so setValue is skipped and the
		// exception goes to the caller.
		Object value = ((CalendarCombo)getDelegate()).getCombo().getText();
		if (getDataType() != null) {
			getDataType().validate(session, getAttributeInfo(), value);
			setValue(getDataType().toObject(session, value));
		} else {
			setValue(((CalendarCombo)getDelegate()).getCombo().getText());
		}
		return true;
	}
	protected SimpleDateFormat getSimpleDateFormat(AppSession session, int dispFormat) {
		// Returns null when the session has no format string for this display format, and
		// getDateFormat then falls back.
		String fmt = AppAbstractDate.getFormatString(session, dispFormat);
		if (fmt != null) {
			return new SimpleDateFormat(fmt);
		} else {
			return null;
		}
	}

	protected void onFormat() {
		Object value = getValue();
		IAppDataType dt = getDataType();
		// A typed value is formatted by its data type, any other value uses toString, and null
		// shows an empty box.
		if (dt != null && value != null) {
			String text = dt.format(session, value, getDisplayFormat());
			((CalendarCombo)getDelegate()).setText(text);
		} else if (value != null){
			((CalendarCombo)getDelegate()).setText(value.toString());
		} else {
			((CalendarCombo)getDelegate()).setText("");
		}
	}



	public void clean() {
		super.clean();
	}
	public double getValueAsDouble() {
		Object o = getValue();
		// A Number is returned as is, a Date as epoch milliseconds, and anything else, null
		// included, as 0.
		if (o instanceof Number) {
			return ((Number)o).doubleValue();
		} else if (o instanceof Date) {
			return ((Date)o).getTime();
		} else {
			return 0;
		}
	}

}
