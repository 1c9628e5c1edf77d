/*
 * Edits a time interval in three Text boxes: days (0–999), hours (0–23) and minutes (0–59). Each
 * box is followed by a unit label that switches between singular and plural, and up and down arrow
 * buttons sit on the right. Typing goes through onTextChanged, which parses and clamps the edited
 * box into the days, hours and minutes fields and passes the total in milliseconds to setValue.
 * Focus handlers record which box the arrows act on and reformat a box when it is left; step moves
 * that unit by one without wrapping. The in* flags keep the handlers from re-entering each other
 * while they call setText.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import java.util.Date;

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

/** A delta-time data field.
 *  Displays a time interval as days, hours and minutes,
 *  each in its own edit, with up/down arrow buttons.
 */
public final class AppDeltaTimeField
        extends AppAbstractDataField {

    public AppDeltaTimeField(AppSession oSession, Composite parent) {
        // create a field with a zero interval
        this(0, 0, 0, oSession, parent, Integer.MIN_VALUE);
    }

    public AppDeltaTimeField(Date initialTime, AppSession oSession, Composite parent) {
        // The Date's millisecond value from getTime is taken as the interval itself and split into
        // days, hours and minutes like any other long.
        this(initialTime.getTime(), oSession, parent, Integer.MIN_VALUE);
    }

    public AppDeltaTimeField(long initialInterval, AppSession oSession, Composite parent, int style) {
        // Splits the interval with integer division and keeps the remainder at each step; 90061000
        // ms gives 1 day (86400000), then 3661000 ms left gives 1 hour, then 61000 ms left gives 1
        // minute. The leftover seconds are dropped.
        this((int) (initialInterval / (1000 * 60 * 60 * 24)),
                (int) ((initialInterval - (initialInterval / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)) /
                        (1000 * 60 * 60)),
                (int) ((initialInterval - (initialInterval / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24) -
                        (initialInterval - (initialInterval / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)) /
                                (1000 * 60 * 60) * (1000 * 60 * 60)) / (1000 * 60)),
                oSession, parent, style);
    }

    public AppDeltaTimeField(int initialDays, int initialHours, int initialMinutes, AppSession oSession,
                             Composite parent, int style) {
        super(oSession, parent, style | Integer.MIN_VALUE);

        // The raw arguments are stored before the clamping below, and the boxes show these stored
        // values.
        days = initialDays;
        hours = initialHours;
        minutes = initialMinutes;

        if (initialDays < 0)
            initialDays = 0;
        if (initialDays > MAXDAYS)
            initialDays = MAXDAYS;
        if (initialHours < 0)
            initialHours = 0;
        if (initialHours > MAXHOURS)
            initialHours = MAXHOURS;
        if (initialMinutes < 0)
            initialMinutes = 0;
        if (initialMinutes > MAXMINS)
            initialMinutes = MAXMINS;

        // The edits must already exist when super(...) returns. Each setText fires the modify
        // listener, so onTextChanged parses the text again and clamps days, hours and minutes to
        // their ranges.
        oldDays = String.valueOf(days);
        eDays.setText(oldDays);
        oldHours = String.valueOf(hours);
        eHours.setText(oldHours);
        oldMinutes = String.valueOf(minutes);
        eMinutes.setText(oldMinutes);

        // Pads hours and minutes to two digits and picks singular or plural labels for the values
        // now shown.
        formatEdits();

        // The arrow state starts on hours because eHasFocus starts as eHours; the clamped hour
        // value is used here.
        btnCurrValue = initialHours;
        btnMaxValue = MAXHOURS;
        bInitDone = true;
    }

    /** Creates the datafield.
     */
    protected Control createField(Composite parent) {
        // The bordered composite holds all eight child widgets and is both the returned control
        // and fieldContainer.
        eContainer = new Composite(parent, SWT.BORDER);
        fieldContainer = eContainer;

        eContainer.setLayout(new FormLayout());

        eDays = new Text(eContainer, SWT.RIGHT);
        lDays = new Label(eContainer, SWT.READ_ONLY);

        eHours = new Text(eContainer, SWT.RIGHT);
        lHours = new Label(eContainer, SWT.READ_ONLY);

        eMinutes = new Text(eContainer, SWT.RIGHT);
        lMinutes = new Label(eContainer, SWT.READ_ONLY);

        spinnerUp = new Button(eContainer, SWT.ARROW | SWT.UP);
        spinnerDown = new Button(eContainer, SWT.ARROW | SWT.DOWN);

        // The three plural unit texts set on the labels now; format switches to the singular texts
        // below when a value is exactly 1.
        lbDays = AppUIManager.getLabelText(171013L).toLowerCase();
        lbHours = AppUIManager.getLabelText(171014L).toLowerCase();
        lbMinutes = AppUIManager.getLabelText(171015L).toLowerCase();

        lbDay = AppUIManager.getLabelText(4553900033L).toLowerCase();
        lbHour = AppUIManager.getLabelText(4553900035L).toLowerCase();
        lbMinute = AppUIManager.getLabelText(4553900037L).toLowerCase();

        lDays.setText(lbDays);
        lDays.setToolTipText(lbDays);
        lHours.setText(lbHours);
        lHours.setToolTipText(lbHours);
        lMinutes.setText(lbMinutes);
        lMinutes.setToolTipText(lbMinutes);

        // set edit's TextLimit
        eDays.setTextLimit(3);
        // Days allow three digits to reach MAXDAYS (999), while hours and minutes take two digits.
        eHours.setTextLimit(2);
        eMinutes.setTextLimit(2);

        // handle focus events
        FocusAdapter fa = new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                // One FocusAdapter serves all three edits; the handlers tell them apart by the
                // event source.
                onGotFocus(e);
            }

            public void focusLost(FocusEvent e) {
                onLostFocus(e);
            }
        };
        eHours.addFocusListener(fa);
        eMinutes.addFocusListener(fa);
        eDays.addFocusListener(fa);

        // handle text modify events
        ModifyListener md = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Fires on every text change, including the programmatic setText calls made by
                // format, step and setMillis.
                onTextChanged(e);
            }
        };
        eDays.addModifyListener(md);
        eHours.addModifyListener(md);
        eMinutes.addModifyListener(md);

        // handle button selected events
        spinnerUp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The arrows change whichever edit last gained focus, not the one under the mouse.
                step(+1);
            }
        });
        spinnerDown.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                step(-1);
            }
        });

        // Until another edit gains focus, the arrows act on hours, which matches btnMaxValue =
        // MAXHOURS set in the constructor.
        eHasFocus = eHours;

        // now do layout
        eContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point upSize = spinnerUp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point lDaysSize = lDays.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point lHoursSize = lHours.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point lMinutesSize = lMinutes.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point eDaysSize = eDays.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        FormData fd;
        fd = new FormData();
        // Edits are placed by percentage of the container width: days from 0 to 25%, hours from 30
        // to 55%, minutes from 60 to 80%. Each unit label is attached 1 pixel to the right of its
        // edit.
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(25, 0);
        fd.height = eDaysSize.y;
        eDays.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(eDays, 1);
        fd.width = lDaysSize.x;
        fd.height = lDaysSize.y;
        lDays.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(30, 0);
        fd.right = new FormAttachment(55, 0);
        fd.height = eDaysSize.y;
        eHours.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(eHours, 1);
        fd.width = lHoursSize.x;
        fd.height = lHoursSize.y;
        lHours.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(60, 0);
        fd.right = new FormAttachment(80, 0);
        fd.height = eDaysSize.y;
        eMinutes.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(eMinutes, 1);
        fd.width = lMinutesSize.x;
        fd.height = lMinutesSize.y;
        lMinutes.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        // Both arrow buttons are right-aligned and as wide as the up arrow's preferred height.
        // Each is half that height, and the down button starts at half the container height.
        fd.width = upSize.y;
        fd.right = new FormAttachment(100, 0);
        fd.height = upSize.y / 2; // half of the height
        spinnerUp.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(50, 0);
        fd.width = upSize.y;
        fd.right = new FormAttachment(100, 0);
        fd.height = upSize.y / 2; // half of the height
        spinnerDown.setLayoutData(fd);

        // The container and labels take the edit's default background so the field reads as one
        // box; setEnabled later copies this colour back onto the edits.
        eContainer.setBackground(eHours.getBackground());
        lDays.setBackground(eHours.getBackground());
        lHours.setBackground(eHours.getBackground());
        lMinutes.setBackground(eHours.getBackground());

        return eContainer;
    }

    /** Enables or disables all controls of this field.
     */
    public void setEnabled(boolean makeEnabled) {
        spinnerDown.setEnabled(makeEnabled);
        spinnerUp.setEnabled(makeEnabled);
        lDays.setEnabled(makeEnabled);
        lHours.setEnabled(makeEnabled);
        lMinutes.setEnabled(makeEnabled);
        eDays.setEnabled(makeEnabled);
        eHours.setEnabled(makeEnabled);
        eMinutes.setEnabled(makeEnabled);

        // Re-applies the container background to the edits after enabling or disabling them.
        eDays.setBackground(eContainer.getBackground());
        eHours.setBackground(eContainer.getBackground());
        eMinutes.setBackground(eContainer.getBackground());
    }

    /** Sets the value of the field controlled by this Field
     * @param	ms	the new value in milliseconds
     */
    public void setMillis(long ms) {
        // Same decomposition as the long constructor. Multiplying by 1000L keeps the subtraction
        // in long range; for example, 999 days is about 8.6e10 ms. Negative input truncates toward
        // zero, so -60000 ms gives minutes = -1, which is clamped to 0.
        days = (int) (ms / (1000 * 60 * 60 * 24));
        ms = ms - days * (1000L * 60 * 60 * 24);
        hours = (int) (ms / (1000 * 60 * 60));
        ms = ms - hours * (1000L * 60 * 60);
        minutes = (int) (ms / (1000 * 60));

        if (days < 0)
            days = 0;
        if (days > MAXDAYS)
            days = MAXDAYS;
        if (hours < 0)
            hours = 0;
        if (hours > MAXHOURS)
            hours = MAXHOURS;
        if (minutes < 0)
            minutes = 0;
        if (minutes > MAXMINS)
            minutes = MAXMINS;

        // Each setText also runs onTextChanged, which re-reads the value and calls setValue with
        // the total.
        eDays.setText(String.valueOf(days));
        eHours.setText(String.valueOf(hours));
        eMinutes.setText(String.valueOf(minutes));

        format(eDays);
        format(eHours);
        format(eMinutes);
    }

    /** Returns the time in milliseconds. It is calculated as days, * 24 * 60 *
     * 60 * 1000, hours * 60 * 60 * 1000 and minutes * 60 * 1000.
     *
     * @return a long.
     *
     */
    public long getMillis() {
        // Seconds are never kept, so 1 day, 1 hour and 1 minute gives 86400000 + 3600000 + 60000 =
        // 90060000 ms.
        return (long) (minutes * 1000L * 60L + hours * 1000L * 60 * 60 + days * 1000L * 60 * 60 * 24);
    }

    /** Returns the time as a Date item. This is calculated by invoking the
     * getMillis method and using the Date(long) constructor
     *
     * @return a Date.
     *
     */
    public Date getDate() {
        return new Date(getMillis());
    }

    /** Returns the number of hours.
     * @return An int value is returned representing the hours value.
     */
    public int getHours() {
        return hours;
    }

    /** Returns the number of minutes.
     * @return An int value is returned representing the minutes value.
     */
    public int getMinutes() {
        return minutes;
    }

    /** Returns the contents of the fields in a single string with spaces between
     * values.
     *
     * @return a String.
     *
     */
    public String toString() {
        // Gives the days text, its label, the hours text, its label, then the minutes text and its
        // label, all joined by single spaces; the label texts are whatever format last set.
        return eDays.getText() + " " + lDays.getText() + " " + eHours.getText() + " " + lHours.getText() + " " +
                eMinutes.getText() + " " + lMinutes.getText();
    }

    /** Event handler of onValueChanged.
     * Shows the spinner value in the focused edit
     * and notifies the listeners.
     */
    private void onValueChanged() {
        // Skipped while a focus handler or another value change is running, so step's writes
        // happen only outside those handlers.
        if (inOnValueChanged || inOnEnter || inOnLeave)
            return;

        inOnValueChanged = true;
        // add +step to focused edit
        eHasFocus.setText(String.valueOf(btnCurrValue));
        // The setText above and the padding setText in format each run onTextChanged. That method
        // updates the matching unit field before listeners are notified.
        format(eHasFocus);
        inOnValueChanged = false;

        // this signals that something happened
        // to the contents of the field
        fireValueChanged();
    }

    private void step(int step) {
        // Reads the unit of the focused edit and clamps instead of wrapping. With minutes at 59
        // and btnMaxValue 59, +1 stays 59; with hours at 0, -1 stays 0.
        btnCurrValue = (eHasFocus == eDays) ? days : (eHasFocus == eMinutes) ? minutes : hours;
        // not allowed to be out of range !
        if (btnCurrValue + step < MIN)
            btnCurrValue = MIN;
        else if (btnCurrValue + step > btnMaxValue)
            btnCurrValue = btnMaxValue;
        else
            btnCurrValue += step;
        onValueChanged();
    }

    private void selectAll(Text edit) {
        edit.selectAll();
    }

    private void formatEdits() {
        format(eHours);
        format(eMinutes);
        format(eDays);
    }

    /**
     * Normalises one edit and its unit label from the edit's current text.
     */
    private void format(Text edit) {
        String s;
        int i = 0;
        try {
            // Empty or non-numeric text throws here, so the text and label stay unchanged.
            i = Integer.parseInt(edit.getText());
            s = String.valueOf(i);

            // add the leading zero(es)
            if (edit != eDays)
                for (; s.length() < 2; s = "0" + s)
                    ;

            // Pads to two digits for hours and minutes only, so 7 minutes shows as 07 and 7 days
            // as 7.
            edit.setText(s);

            // choose the singular or plural label
            if (edit == eHours)
                lHours.setText((i == 1) ? lbHour : lbHours);
            else if (edit == eMinutes)
                lMinutes.setText((i == 1) ? lbMinute : lbMinutes);
            else
                lDays.setText((i == 1) ? lbDay : lbDays);
        } catch (NumberFormatException e) {
        }

        // Runs even when parsing failed, so the next keystroke replaces the whole content.
        selectAll(edit);
    }

    /* ==========    FOCUS AND NOTIFICATION    ========= */

    private void onGotFocus(FocusEvent e) {
        // Guards against nested focus events while this handler runs.
        if (inOnEnter)
            return;

        // The focus listener is added only to the three Text edits, so this cast holds.
        Text sender = (Text) (e.getSource());

        inOnEnter = true;

        // Sets the arrow range and starting value to the unit that just gained focus, so step
        // clamps against the right maximum.
        if (sender == eDays) {
            btnMaxValue = MAXDAYS;
            btnCurrValue = days;
        } else if (sender == eMinutes) {
            btnMaxValue = MAXMINS;
            btnCurrValue = minutes;
        } else {
            btnMaxValue = MAXHOURS;
            btnCurrValue = hours;
        }

        // show focus
        eHasFocus = sender;
        selectAll(sender);
        inOnEnter = false;
    }

    private void onLostFocus(FocusEvent e) {
        if (inOnLeave)
            return;

        Text sender = (Text) (e.getSource());

        inOnLeave = true;
        // Padding and relabelling on exit; the setText inside format also runs onTextChanged.
        format(sender);
        inOnLeave = false;
    }

    private void onTextChanged(ModifyEvent e) {
        Text sender = (Text) (e.getSource());

        // setText calls in this method fire this listener again; the flag makes those nested calls
        // return at once.
        if (inOnTextChanged)
            return;

        inOnTextChanged = true;
        int old = 0;

        if (sender == eDays) {
            old = days;
            try {
                // An empty edit counts as zero for every unit.
                if (this.eDays.getText().length() == 0)
                    days = 0;
                else
                    days = Integer.parseInt(eDays.getText());
                if (days < 0) {
                    days = 0;
                    // Out-of-range values are clamped and the edit is rewritten; typing 75 into
                    // minutes gives 59 and shows 59.
                    eDays.setText("0");
                } else if (days > MAXDAYS) {
                    days = MAXDAYS;
                    eDays.setText(String.valueOf(MAXDAYS));
                }
                // Records the accepted value as text so a later parse failure can restore it.
                oldDays = String.valueOf(days);
            } catch (NumberFormatException e1) {
                // restore the edit
                eDays.setText(oldDays);
                // Text that does not parse, such as a lone minus sign, restores the last accepted
                // text and value.
                days = old;
            }
        } else if (sender == eMinutes) {
            old = minutes;
            try {
                if (eMinutes.getText().length() == 0)
                    minutes = MIN;
                else
                    minutes = Integer.parseInt(eMinutes.getText());
                if (minutes < 0) {
                    minutes = 0;
                    eMinutes.setText("00");
                } else if (minutes > MAXMINS) {
                    minutes = MAXMINS;
                    eMinutes.setText("59");
                }
                oldMinutes = String.valueOf(minutes);
            } catch (NumberFormatException e1) {
                // restore the edit
                eMinutes.setText(oldMinutes);
                minutes = old;
            }
        } else {
            old = hours;
            try {
                if (eHours.getText().length() == 0)
                    hours = MIN;
                else
                    hours = Integer.parseInt(eHours.getText());
                if (hours < 0) {
                    hours = 0;
                    eHours.setText("00");
                } else if (hours > MAXHOURS) {
                    hours = MAXHOURS;
                    eHours.setText("23");
                }
                oldHours = String.valueOf(hours);
            } catch (NumberFormatException e1) {
                // restore the edit
                eHours.setText(oldHours);
                hours = old;
            }
        }

        // this signals that something happened
        // to the contents of the field
        setValue(new Long(getMillis()));
        inOnTextChanged = false;
    }

    /*                 INSTANCE ATTRIBUTES            */

    private static final int MAXDAYS = 999;
    /**
     * Upper bounds used both for clamping typed text and for the arrow range; MIN is the shared
     * lower bound.
     */
    private static final int MAXMINS = 59;
    private static final int MAXHOURS = 23;
    private static final int MIN = 0;
    /**
     * Fields with initializers here get those values only after super(...) returns, replacing
     * anything set during super; the widget fields have no initializer and keep what createField
     * assigns.
     */
    private int days = 0;
    private int hours = 0;
    private int minutes = 0;
    /**
     * Last accepted text of each edit, without leading zeros, restored when new text fails to
     * parse.
     */
    private String oldDays = "";
    private String oldHours = "";
    private String oldMinutes = "";
    private boolean bInitDone = false;
    /**
     * The four in* flags stop the matching handler from re-entering itself; onValueChanged also
     * checks inOnEnter and inOnLeave.
     */
    private boolean inOnTextChanged = false;
    private boolean inOnValueChanged = false;
    private boolean inOnEnter = false;
    private boolean inOnLeave = false;

    /**
     * The edit that last gained focus; step and onValueChanged act on it.
     */
    private Text eHasFocus;

    /**
     * Plural unit texts (set in createField) and singular ones, chosen by format.
     */
    private String lbDays, lbHours, lbMinutes;
    private String lbDay, lbHour, lbMinute;

    private Text eDays;
    private Text eHours;
    private Text eMinutes;
    private Label lDays;
    private Label lHours;
    private Label lMinutes;

    private Button spinnerUp;
    private Button spinnerDown;
    /**
     * Arrow range maximum and current value for the focused unit, set by onGotFocus and updated by
     * step.
     */
    private int btnMaxValue = 0;
    private int btnCurrValue = 0;

    private Composite eContainer;

    public static final String REVISION = "$Revision: 9 $";
}
