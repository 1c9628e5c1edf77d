package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppTimeSpan;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
* The AppDeltaDateTimeField displays the difference between two
* datetime values as months, days, hours, minutes and seconds.
* @see com.hp.ifc.ui.fld.AppAbstractDataField
* @see com.hp.ifc.types.AppTimeSpan
*/

public final class AppDeltaDateTimeField extends AppAbstractDataField
{
	/**
	 * Upper bound for any typed value
	 */
	private static final int MAX = 32767;

	/**
	 * Spinner maximum for days
	 */
	private static final int MAXDAYS = 999;
	/**
	 * Spinner maximum for minutes and seconds
	 */
	private static final int MAXMINS = 59;
	/**
	 * Spinner maximum for hours
	 */
	private static final int MAXHOURS = 23;
	/**
	 * Spinner maximum for months
	 */
	private static final int MAXMONTH = 12;
	/**
	 * Lower bound for any value
	 */
	private static final int MIN = 0;


	private int months = 0;
	private int days = 0;
	private int hours = 0;
	private int minutes = 0;
	private int seconds = 0;

	private String oldDays = "";
	private String oldHours = "";
	private String oldMinutes = "";

	private boolean inOnTextChanged = false;
	private boolean inOnValueChanged = false;
	private boolean inOnEnter = false;
	private boolean inOnLeave = false;

	private Text eHasFocus;
	private String lbSeconds;
	private String lbMonths;
	private String lbSecond;
	private String lbMonth;
	private String lbDays;
	private String lbHours;
	private String lbMinutes;
	private String lbDay;
	private String lbHour;
	private String lbMinute;

	private Composite eContainer;
	private Text eDays;
	private Text eHours;
	private Text eMinutes;
	private Label lDays;
	private Label lHours;
	private Label lMinutes;
	private Text eMonths;
	private Text eSeconds;
	private Label lMonths;
	private Label lSeconds;
	private Button spinnerUp;
	private Button spinnerDown;

	private int btnMaxValue = 0;
	private int btnCurrValue = 0;


	/**
	 * $Revision: 9 $
	 */
	public static final String REVISION = "$Revision: 9 $";

	/**
	* Constructor
	* @param session (session) This sets the session for this instance of the field.
	* @param parent (parent) The parent widget to contain this field.
	*/
	public AppDeltaDateTimeField(AppSession session, Composite parent)
	{
		this(session, parent, 0);
	}

	/**
	* Constructor
	* @param session (session) This sets the session for this instance of the field.
	* @param parent (parent) The parent widget to contain this field.
	* @param style (style) Formatting options for the control
	*/
	public AppDeltaDateTimeField(AppSession session, Composite parent,
		int style)
	{
		super(session, parent, style);
	}

	/**
	 * Creates the container with the edits, labels and spin buttons
	 * used by this wrapper
	 * @param parent (parent) The parent widget
	 * @return the newly created container
	 */
	@Override
	protected Control createField(Composite parent)
	{
		eContainer = new Composite(parent, SWT.NONE);
		// Also stored as fieldContainer for the base class.
		fieldContainer = eContainer;
		eContainer.setLayout(new FormLayout());
		eDays = new Text(eContainer, SWT.RIGHT);
		lDays = new Label(eContainer, SWT.SHADOW_OUT);
		eMonths = new Text(eContainer, SWT.RIGHT);
		lMonths = new Label(eContainer, SWT.SHADOW_OUT);

		eHours = new Text(eContainer, SWT.RIGHT);
		lHours = new Label(eContainer, SWT.SHADOW_OUT);
		eMinutes = new Text(eContainer, SWT.RIGHT);
		lMinutes = new Label(eContainer, SWT.SHADOW_OUT);
		eSeconds = new Text(eContainer, SWT.RIGHT);
		lSeconds = new Label(eContainer, SWT.SHADOW_OUT);
		spinnerUp = new Button(eContainer, SWT.ARROW | SWT.UP);
		spinnerDown = new Button(eContainer, SWT.ARROW | SWT.DOWN);

		lbDays = AppUIManager.getLabelText(171013L).toLowerCase();
		lbHours = AppUIManager.getLabelText(171014L).toLowerCase();
		lbMinutes = AppUIManager.getLabelText(281478458900777L).toLowerCase();
		lbDay = AppUIManager.getLabelText(4553900033L).toLowerCase();
		lbHour = AppUIManager.getLabelText(4553900035L).toLowerCase();
		lbMinute = AppUIManager.getLabelText(281478458900777L).toLowerCase();
		lbSeconds = AppUIManager.getLabelText(281478458900774L).toLowerCase();
		lbSecond= AppUIManager.getLabelText(281478458900774L).toLowerCase();
		lbMonths = AppUIManager.getLabelText(281479235633645L).toLowerCase();
		lbMonth= AppUIManager.getLabelText(281481074835468L).toLowerCase();

		lDays.setText(lbDays);
		lHours.setText(lbHours);
		lMinutes.setText(lbMinutes);
		lSeconds.setText(lbSeconds);
		lMonths.setText(lbMonths);

		// Ten characters keeps input within int range, apart from a few ten-digit values, which
		// then fail parsing and count as 0.
		eSeconds.setTextLimit(10);
		eMonths.setTextLimit(10);
		eDays.setTextLimit(10);
		eHours.setTextLimit(10);
		eMinutes.setTextLimit(10);

		FocusAdapter fa = new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				onGotFocus(e);
			}

			public void focusLost(FocusEvent e)
			{
				onLostFocus(e);
			}
		};

		eDays.addFocusListener(fa);
		eHours.addFocusListener(fa);
		eMinutes.addFocusListener(fa);
		eMonths.addFocusListener(fa);
		eSeconds.addFocusListener(fa);

		ModifyListener md = new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				onTextChanged(e);
			}
		};

		eDays.addModifyListener(md);
		eHours.addModifyListener(md);
		eMinutes.addModifyListener(md);
		eMonths.addModifyListener(md);
		eSeconds.addModifyListener(md);

		// Runs once the labels have their plural text, so empty edits keep the plural labels.
		formatEdits();
		lDays.setCursor(AppCursor.getCursor(4));
		lHours.setCursor(AppCursor.getCursor(4));
		lMinutes.setCursor(AppCursor.getCursor(4));
		lSeconds.setCursor(AppCursor.getCursor(4));
		lMonths.setCursor(AppCursor.getCursor(4));

		spinnerUp.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				step(1);
			}
		});
		spinnerDown.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				step(-1);
			}
		});

			// Default target for the spin buttons until an edit gains focus; btnMaxValue stays 0
			// until then, so early clicks can only set hours to 0.
			eHasFocus = eHours;

        	eContainer.computeSize( SWT.DEFAULT, SWT.DEFAULT );
		Point upSize = spinnerUp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lMonthsSize = lMonths.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lDaysSize = lDays.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lHoursSize = lHours.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lMinutesSize = lMinutes.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point lSecondsSize = lSeconds.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		Point eDaysSize = eDays.computeSize(SWT.DEFAULT, SWT.DEFAULT);


		// Each edit and label is pinned to a fixed percentage of the container width: months edit
		// 0-10%, days 15-25%, hours 30-40%, minutes 45-55%, seconds 60-70%, with each label
		// filling the gap after its edit and the arrows taking 75-100%.
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(10, 0);
		fd.height=eDaysSize.y;
		eMonths.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(eMonths, 1);
		fd.right = new FormAttachment(15, 0);
		fd.height=lMonthsSize.y;
		lMonths.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(lMonths, 1);
		fd.right = new FormAttachment(25, 0);
		fd.height = eDaysSize.y;
		eDays.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(eDays, 1);
		fd.right = new FormAttachment(30, 0);
		fd.height = lDaysSize.y;
		lDays.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(lDays, 1);
		fd.right = new FormAttachment(40, 0);
		fd.height = eDaysSize.y;
		eHours.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(eHours, 1);
		fd.right = new FormAttachment(45, 0);
		fd.height = lHoursSize.y;
		lHours.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(lHours, 1);
		fd.right = new FormAttachment(55, 0);
		fd.height = eDaysSize.y;
		eMinutes.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(eMinutes, 1);
		fd.right = new FormAttachment(60, 0);
		fd.height = lMinutesSize.y;
		lMinutes.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left =new FormAttachment(lMinutes, 1);
		fd.right = new FormAttachment(70, 0);
		fd.height = eDaysSize.y;
		eSeconds .setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(eSeconds,1);
		fd.right = new FormAttachment(75, 0);
		fd.height = lSecondsSize.y;
		lSeconds.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(lSeconds,1);
		fd.width=upSize.y;	
		fd.right = new FormAttachment(100, 0);
		// Each arrow is half its natural height, stacked at the top and at 50%, so the pair fits
		// in one row.
		fd.height = upSize.y/2;
		spinnerUp.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(50, 0);
		fd.left = new FormAttachment(lSeconds,1);
		fd.width=upSize.y;	
		fd.right = new FormAttachment(100, 0);
		fd.height = upSize.y/2;
		spinnerDown.setLayoutData(fd);

		eContainer.setBackground(eHours.getBackground());
		lDays.setBackground(eHours.getBackground());
		lHours.setBackground(eHours.getBackground());
		lMinutes.setBackground(eHours.getBackground());
		lSeconds.setBackground(eHours.getBackground());
		lMonths.setBackground(eHours.getBackground());
		return eContainer;
	}

	/**
	 * Overrides the setEnabled method of the AppAbstractDataField class
	 * to properly enable/disable sub components
	 * @param how  (how) should this reference be enabled or disabled
	 */
	@Override
	public void setEnabled(boolean how)
	{
		eContainer.setEnabled(how);

		spinnerDown.setEnabled(how);
		spinnerUp.setEnabled(how);
		lDays.setEnabled(how);
		lHours.setEnabled(how);
		lMinutes.setEnabled(how);
		lSeconds.setEnabled(how);
		lMonths.setEnabled(how);

		eDays.setEnabled(how);
		eHours.setEnabled(how);
		eMinutes.setEnabled(how);
		eSeconds.setEnabled(how);
		eMonths.setEnabled(how);
		// Re-applied after enabling or disabling so the edits keep the container's background,
		// which was set from the hours edit when the field was created.
		eDays.setBackground(eContainer.getBackground());
		eHours.setBackground(eContainer.getBackground());
		eMinutes.setBackground(eContainer.getBackground());
		eSeconds.setBackground(eContainer.getBackground());
		eMonths.setBackground(eContainer.getBackground());

	}

	/**
	 * Gets the number of days
	 * @return the number of days
	 */
	public int getDays()
	{
		return this.days;
	}

	/**
	 * Gets the number of hours
	 * @return the number of hours
	 */
	public int getHours()
	{
		return this.hours;
	}

	/**
	 * Gets the number of minutes
	 * @return the number of minutes
	 */
	public int getMinutes()
	{
		return this.minutes;
	}

	/**
	 * Gets the number of seconds
	 * @return the number of seconds
	 */
	public int getSeconds()
	{
		return this.seconds;
	}

	/**
	 * Gets the number of months
	 * @return the number of months
	 */
	public int getMonths()
	{
		return this.months;
	}

	/**
	 * Gets an AppTimeSpan object containing the values of this time span
	 * @return value
	 */
	@Override
	public Object getValue()
	{
		// Built fresh from the fields on each call, so changes to the returned object do not reach
		// the field.
		AppTimeSpan timeSpan = new AppTimeSpan();
		timeSpan.setSeconds(seconds);
		timeSpan.setMinutes(minutes);
		timeSpan.setHours(hours);
		timeSpan.setDays(days);
		timeSpan.setMonths(months);
		return timeSpan;
	}

	/**
	 * Sets the AppTimeSpan object for this TimeSpan field
	 * @param oTimeSpan (oTimeSpan) the AppTimeSpan object for this field
	 */
	@Override
	public void setValue(Object oTimeSpan)
	{
		// The argument must be an AppTimeSpan; any other type makes the cast throw. Fields are set
		// before the edits so the values reach the edits even when onTextChanged does not change
		// them.
		AppTimeSpan timeSpan = (AppTimeSpan) oTimeSpan;
		this.seconds = timeSpan.getSeconds();
		this.minutes = timeSpan.getMinutes();
		this.hours = timeSpan.getHours();
		this.days = timeSpan.getDays();
		this.months = timeSpan.getMonths();

		// Each setText triggers onTextChanged, which clamps negative or values above 32767 and may
		// rewrite both the field and the text.
		eSeconds.setText(String.valueOf(seconds));
		eMinutes.setText(String.valueOf(minutes));
		eHours.setText(String.valueOf(hours));
		eDays.setText(String.valueOf(days));
		eMonths.setText(String.valueOf(months));

		// Updates the singular or plural labels, which setText alone leaves unchanged.
		formatEdits();
	}

	/**
	 * Writes the current spinner value into the focused edit and reformats it
	 */
	private void onValueChanged()
	{
		// Guarded against re-entry because setText in this method fires onTextChanged and format,
		// and a spin while a focus handler is running would overwrite the edit that is being
		// entered or left.
		if (inOnValueChanged == true || inOnEnter == true || inOnLeave == true)
		{
			return;
		}
		inOnValueChanged = true;
		// Writing the text, not the field, is what updates the unit value: the modify listener
		// parses it back into days, hours, minutes, seconds or months.
		eHasFocus.setText(String.valueOf(btnCurrValue));
		format(eHasFocus);
		inOnValueChanged = false;
	}

	/**
	 * This increments/decrements the value as indicated by stepping up/down
	 * the spin button controls by a specified number of steps.
	 * @param number (number) The number of steps to move (+ve is up, -ve is down).
	 */
	private void step(int number)
	{
		btnCurrValue = (eHasFocus == eDays) ? days : (eHasFocus == eMinutes) ? minutes : (eHasFocus == eMonths) ? months : (eHasFocus == eSeconds) ? seconds : hours;
		// Clamps to 0..btnMaxValue instead of wrapping, so with hours at 23 another step up leaves
		// 23, and with days at 0 a step down leaves 0.
		if (btnCurrValue + number < 0)
		{
			btnCurrValue = 0;
		}
		else if (btnCurrValue + number > btnMaxValue)
		{
			btnCurrValue = btnMaxValue;
		}
		else
		{
			btnCurrValue += number;
		}
		// The spin buttons act only on eHasFocus, which starts as the hours edit, so a click
		// before any edit has had focus changes hours.
		onValueChanged();     
	}

	private void selectAll(Text edit)
	{
		edit.selectAll();
	}

	private void formatEdits()
	{
		format(eHours);
		format(eMinutes);
		format(eDays);
		format(eSeconds);
		format(eMonths);
	}

	/**
	 * Normalizes the number in the edit and switches its unit label
	 * between singular and plural
	 */
	private void format(Text edit)
	{
		String s;
		int i = 0;
		try
		{
			// Round-tripping through int strips leading zeros and a plus sign, so "007" becomes
			// "7"; text that fails to parse, including an empty edit, keeps its old label.
			i = Integer.parseInt(edit.getText());
			s = String.valueOf(i);
			// This setText fires onTextChanged, which parses the same value again; it makes no
			// further change because the number is already normalized.
			edit.setText(s);
			if (edit == eHours)
			{
				// Only exactly 1 takes the singular label; 0 and every other count take the
				// plural.
				lHours.setText(i == 1?lbHour:lbHours);
			}
			else if (edit == eMinutes)
			{
				lMinutes.setText(i == 1?lbMinute:lbMinutes);
			}
			else if (edit == eDays)
			{
				lDays.setText(i == 1?lbDay:lbDays);
			}
			else if (edit == eSeconds)
			{
				lSeconds.setText(i == 1?lbSecond:lbSeconds);
			}
			else if (edit == eMonths)
			{
				lMonths.setText(i == 1?lbMonth:lbMonths);
			}
		}
		catch (NumberFormatException ex)
		{
			// non-numeric text is left unchanged
		}
		// Runs after normalizing so the new text is selected even when parsing failed.
		selectAll(edit);
	}

	/**
	 * Points the spin buttons at the edit that gained focus
	 */
	private void onGotFocus(FocusEvent e)
	{
		Object sender = e.getSource();
		if (inOnEnter == false)
		{
			inOnEnter = true;
			// The container itself is never given the focus listener, so this branch only guards
			// the cast; the later cast to Text would fail if the container were ever the source.
			if (sender != eContainer)
			{
				if ((Text) sender == eDays)
				{
					// The spin start value comes from the parsed field, not the edit text, so a
					// value above the spinner maximum, such as 40 hours typed in, is pulled back
					// to 23 on the first step.
					btnCurrValue = days;
					btnMaxValue = MAXDAYS;
				}
				else if ((Text) sender == eMinutes)
				{
					btnCurrValue = minutes;
					btnMaxValue = MAXMINS;
				}
				else if ((Text) sender == eHours)
				{
					btnCurrValue = hours;
					btnMaxValue = MAXHOURS;
				}
				else if ((Text) sender == eMonths)
				{
					btnCurrValue = months;
					btnMaxValue = MAXMONTH;
				}
				else if ((Text) sender == eSeconds)
				{
					btnCurrValue = seconds;
					// Seconds share the 59 limit with minutes.
					btnMaxValue = MAXMINS;
				}
			}
			// Selecting all lets typing replace the whole number instead of appending digits to
			// it.
			selectAll((Text) sender);
			eHasFocus = (Text) sender;
			inOnEnter = false;
		}
	}

	private void onLostFocus(FocusEvent e)
	{
		if (inOnLeave == false)
		{
			Object sender = e.getSource();
			inOnLeave = true;
			// Formatting on exit shows the clamped number and the right singular or plural label
			// after free typing.
			format((Text) sender);
			inOnLeave = false;
		}
	}

	/**
	 * Parses the edited text into its unit and clamps it to MIN..MAX
	 */
	private void onTextChanged(ModifyEvent e)
	{
		Object sender = e.getSource();
		if (inOnTextChanged == false)
		{
			// The clamping setText calls below fire this listener again; the flag stops that
			// nested call from parsing a second time.
			inOnTextChanged = true;
			if ((Text) sender == eDays)
			{
				try
				{
					// An empty edit counts as 0 but its text stays empty until focus leaves or
					// formatEdits runs.
					if (eDays.getText().length()==0)
						days = 0;
					else
						days = Integer.parseInt(eDays.getText());

					// Typed text may hold a sign, so "-5" is stored and shown as 0. Typed values
					// are clamped to MIN..MAX (0..32767), a wider range than the spin limits, so
					// 500 hours can be entered by hand.
					if (days < 0)
					{
						days = 0;
						eDays.setText("0");
					}
					if (days >MAX)
					{
						days = MAX;
						eDays.setText(String.valueOf(days));
					}
				}
				catch (NumberFormatException ex)
				{
					// Text that does not parse, such as letters or a number too large for int,
					// stores 0 but leaves the text as typed.
					days = 0;
				}
			}
			else if ((Text) sender == eMinutes)
			{
				try
				{
					if (eMinutes.getText().length()==0)
						minutes = 0;
					else
						minutes = Integer.parseInt(eMinutes.getText());

					if (minutes < 0)
					{
						minutes = 0;
						eMinutes.setText("0");
					}
					if (minutes > MAX)
					{
						minutes =MAX;
						eMinutes.setText(String.valueOf(MAX));
					}
				}
				catch (NumberFormatException ex)
				{
					minutes = 0;
				}
			}
			else if ((Text) sender == eHours)
			{
				try
				{

					if (eHours.getText().length()==0)
						hours = 0;
					else
						hours = Integer.parseInt(eHours.getText());

					if (hours < 0)
					{
						hours = 0;
						eHours.setText("0");
					}
					if (hours > MAX)
					{
						hours = MAX;
						eHours.setText(String.valueOf(hours));
					}
				}
				catch (NumberFormatException ex)
				{
					hours = 0;
				}
			}
			else if ((Text) sender == eSeconds)
			{
				try
				{
					if (eSeconds.getText().length()==0)
						seconds = 0;
					else
						seconds = Integer.parseInt(eSeconds.getText());

					if (seconds < MIN)
					{
						seconds = MIN;
						eSeconds.setText("0");
					}
					if (seconds > MAX)
					{
						seconds = MAX;
						eSeconds.setText(String.valueOf(MAX));
					}
				}
				catch (NumberFormatException ex)
				{
					seconds = 0;
				}
			}
			else if ((Text) sender == eMonths)
			{
				try
				{
					if (eMonths.getText().length()==0)
						months = 0;
					else
						months = Integer.parseInt(eMonths.getText());

					if (months < MIN)
					{
						months = 0;
						eMonths.setText("0");
					}
					if (months > MAX)
					{
						months = MAX;
						eMonths.setText(String.valueOf(MAX));
					}
				}
				catch (NumberFormatException ex)
				{
					months = 0;
				}
			}
			inOnTextChanged = false;
		}
	}
}
