/*
 * Builds a resizable dialog for editing a recurrence rule, with three groups: the range, the
 * pattern and a summary. Every data field is created through the binder passed to createDataPane.
 * Four pattern-type radio buttons choose which of four panels sits on top of a StackLayout.
 * typeValueChanged shows that panel, enables only the fields of the chosen sub-option, and mirrors
 * the monthly and yearly sub-option radios into each other. Change listeners on the "every" number
 * fields switch singular and plural suffix or label texts. A form event of type 7 re-runs all of
 * these refreshes after data arrives, so createDataPane must have filled the fields before such an
 * event is handled.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.AppRadioButtonField;
import com.hp.ifc.ui.fld.AppYearlyDateField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AppRecurrenceDialog extends AppDataDialog {
	/**
	 * Base spacing unit shared by the layouts and attachments. With GAP = 5, the pane margins are
	 * 10, the group left margin is 10 and the group right margin is 3.
	 */
	static final int GAP = 5;

	// Recurrence Pattern
	private AppRadioButtonField rbDaily;
	private AppRadioButtonField rbWeekly;
	private AppRadioButtonField rbMonthly;
	private AppRadioButtonField rbYearly;

	// Daily Pattern
	private AppNumberField cDailyEvery;

	// Weekly Pattern
	private AppNumberField cWeeklyEvery;
	private AppComboBoxField cbWeeklyDay;

	// Monthly Pattern
	private AppRadioButtonField rbMonthlyDay;
	private AppRadioButtonField rbMonthlyThe;
	private AppNumberField cMonthlyOccurrence1;
	private AppNumberField cMonthlyEvery1;
	private AppComboBoxField cbMonthlyOccurrence2;
	private AppComboBoxField cbMonthlyWeekday;
	private AppNumberField cMonthlyEvery2;
	// Yearly Pattern
	private AppRadioButtonField rbYearlyEvery;
	private AppRadioButtonField rbYearlyThe;
	private AppYearlyDateField cYearlyDate;
	private AppComboBoxField cbYearlyOccurrence;
	private AppComboBoxField cbYearlyWeekday;
	private AppComboBoxField cbYearlyMonth;

	/**
	 * FormLayout composite holding the four type radios in a left column, a separator label and
	 * recurrenceContainer to their right.
	 */
	private Composite recurrenceParent;
	private Composite recurrenceContainer; // Stack layout with the controls
	/**
	 * The four pattern panels are children of recurrenceContainer; only the one that
	 * typeValueChanged assigns as topControl is visible.
	 */
	private Composite recurrenceDaily;
	private Composite recurrenceWeekly;
	private Composite recurrenceMonthly;
	private Composite recurrenceYearly;
	public static final String REVISION = "$Revision: 19 $";

	public AppRecurrenceDialog(Shell shell) {
		super(shell, AppObjectModel
				.getEntityInfo(new AppOID(281478980108753L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(281478980108753L).getText());
		setResizable(); // The dialog can be resized
		// The cast below assumes each event delivered through addOnFormEvent is a FormEvent;
		// formEvent then filters on its type.
		addOnFormEvent(new Listener() {
			public void handleEvent(Event event) {
				formEvent((FormEvent) event); // Dispatch notification
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hp.ifc.ui.AppDataDialog#createDataPane(org.eclipse.swt.widgets.Composite,
	 *      com.hp.ifc.ui.AppDataBinder)
	 */
	@Override
	protected Control createDataPane(Composite parent, AppDataBinder binder) {
		// Runs once while the dialog builds its contents and assigns every widget field used later
		// by layout, the listeners and typeValueChanged.
		AppDataPane dPane = new AppDataPane(parent); // Create data pane

		// We change the standard layout to leave some margins
		RowLayout layout = new RowLayout();
		layout.marginWidth = 2 * GAP;
		layout.marginHeight = 2 * GAP;
		layout.spacing = GAP;
		dPane.setLayout(layout);

		// This single RowLayout instance is given to all three groups, so changing its margins
		// affects the range, pattern and summary groups alike.
		RowLayout groupLayout = new RowLayout();
		groupLayout.marginTop = GAP;
		groupLayout.marginBottom = GAP;
		groupLayout.marginRight = GAP - 2; // Compensate checkbox margin in option fields
		groupLayout.marginLeft = 2 * GAP;
		groupLayout.spacing = GAP;
		// Range of recurrence group
		Group gbRangeOfRecurrence = new Group(dPane, 16384);
		gbRangeOfRecurrence.setText(AppUIManager.getCaptionText(281484129468427L, false));
		gbRangeOfRecurrence.setLayout(groupLayout);

		// Range start and end
		Control cStart = AppUIManager.createDataField(gbRangeOfRecurrence, 281478983975424L, binder);
		addToPane(cStart, 281478983975424L); // Add formatting control to the pane
		Control cEnd = AppUIManager.createDataField(gbRangeOfRecurrence, 281478983975427L, binder);
		addToPane(cEnd, 281478983975427L); // Add formatting control to the pane

		// Recurrence Pattern group
		Group gbRecurrencePattern = new Group(dPane, 16384);
		gbRecurrencePattern.setText(AppUIManager.getCaptionText(281484129468429L, false));
		gbRecurrencePattern.setLayout(groupLayout);

		// The pattern group is registered together with the binder, unlike the fields around it,
		// which are added without it.
		addToPane(gbRecurrencePattern, 281479232487907L, binder);
		recurrenceParent = new Composite(gbRecurrencePattern, 0);
		recurrenceParent.setLayout(new FormLayout());

		// Pattern type radio buttons
		rbDaily = (AppRadioButtonField) AppUIManager.createDataField(recurrenceParent, 281478980108757L, binder);
		addToPane(rbDaily, 281478980108757L);
		rbWeekly = (AppRadioButtonField) AppUIManager.createDataField(recurrenceParent, 281478983975408L, binder);
		addToPane(rbWeekly, 281478983975408L);
		rbMonthly = (AppRadioButtonField) AppUIManager.createDataField(recurrenceParent, 281478983975411L, binder);
		addToPane(rbMonthly, 281478983975411L);
		rbYearly = (AppRadioButtonField) AppUIManager.createDataField(recurrenceParent, 281478983975414L, binder);
		addToPane(rbYearly, 281478983975414L);

		// Create container for patterns (which is shown on top of the stack)
		recurrenceContainer = new Composite(recurrenceParent, 0);
		recurrenceContainer.setLayout(new StackLayout()); // enable the stacking

		// Create pattern panels on current stack from bottom up
		// Daily Pattern (Every <> days)
		recurrenceDaily = new Composite(recurrenceContainer, 0);
		// cDailyEvery, cWeeklyEvery, cMonthlyEvery1 and cMonthlyEvery2 are all created for the
		// same attribute id, so the four panels edit one bound "every" value.
		cDailyEvery = (AppNumberField) AppUIManager.createDataField(recurrenceDaily, 281479232487912L, binder,
				536870912);
		cDailyEvery.setSuffixText(4553900033L);
		addToPane(cDailyEvery, 281479232487912L);
		cDailyEvery.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				dailyEveryValueChanged();
			}
		});
		setWhatsThisHelpID(cDailyEvery, 281479347307057L);
		// Weekly pattern (Every <> week(s) on <day>)
		recurrenceWeekly = new Composite(recurrenceContainer, 0);
		cWeeklyEvery = (AppNumberField) AppUIManager.createDataField(recurrenceWeekly, 281479232487912L, binder,
				536870912);
		addToPane(cWeeklyEvery, 281479232487912L);
		cWeeklyEvery.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				weeklyEveryValueChanged();
			}
		});
		setWhatsThisHelpID(cWeeklyEvery, 281479347307060L);
		// The weekly, monthly and yearly weekday combos share this attribute id, so a weekday
		// picked in one panel is the same bound value in the others.
		cbWeeklyDay = (AppComboBoxField) AppUIManager.createDataField(recurrenceWeekly, 281479232487938L, binder, 536870912);
		addToPane(cbWeeklyDay, 281479232487938L);
		setWhatsThisHelpID(cbWeeklyDay, 281479347307060L);

		// Monthly Pattern
		recurrenceMonthly = new Composite(recurrenceContainer, 0);
		rbMonthlyDay = (AppRadioButtonField) AppUIManager.createDataField(recurrenceMonthly, 281479232487917L,
				binder);
		addToPane(rbMonthlyDay, 281479232487917L);
		rbMonthlyDay.setLabelText(AppUIManager.getCaptionText(4553900033L, true));
		setWhatsThisHelpID(rbMonthlyDay, 281479347307063L);
		cMonthlyOccurrence1 = (AppNumberField) AppUIManager.createDataField(recurrenceMonthly, 281479232487922L, binder,
				Integer.MIN_VALUE);
		addToPane(cMonthlyOccurrence1, 281479232487922L);
		// The day of the month is limited to the range 1 to 31.
		cMonthlyOccurrence1.setMinValue(1);
		cMonthlyOccurrence1.setMaxValue(31);
		setWhatsThisHelpID(cMonthlyOccurrence1, 281479347307063L);
		cMonthlyEvery1 = (AppNumberField) AppUIManager.createDataField(recurrenceMonthly, 281479232487912L, binder,
				536870912);
		addToPane(cMonthlyEvery1, 281479232487912L);
		cMonthlyEvery1.setLabelText(281479235633643L);
		cMonthlyEvery1.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				monthlyEveryValueChanged(e);
			}
		});
		setWhatsThisHelpID(cMonthlyEvery1, 281479347307063L);
		cMonthlyEvery1.setSuffixText(281481074835468L);
		// With no bound attribute, this radio's state exists only in the widget. typeValueChanged
		// and formEvent set it to the opposite of rbMonthlyDay or rbYearlyEvery.
		rbMonthlyThe = new AppRadioButtonField(AppUIManager.getSession(), recurrenceMonthly, 0); // Radio created
																	// directly, not through the binder
		rbMonthlyThe.setLabelText(281479235633639L);
		// Starts checked. formEvent unchecks it when the loaded rbMonthlyDay is checked, otherwise
		// it stays the active sub-option.
		rbMonthlyThe.setValue(Boolean.TRUE);
		setWhatsThisHelpID(rbMonthlyThe, 281479347307066L);
		cbMonthlyOccurrence2 = (AppComboBoxField) AppUIManager.createDataField(recurrenceMonthly,
				281479240876399L, binder, Integer.MIN_VALUE);
		addToPane(cbMonthlyOccurrence2, 281479240876399L);
		setWhatsThisHelpID(cbMonthlyOccurrence2, 281479347307066L);
		cbMonthlyWeekday = (AppComboBoxField) AppUIManager.createDataField(recurrenceMonthly, 281479232487938L,
				binder, Integer.MIN_VALUE);
		addToPane(cbMonthlyWeekday, 281479232487938L);
		setWhatsThisHelpID(cbMonthlyWeekday, 281479347307066L);
		cMonthlyEvery2 = (AppNumberField) AppUIManager.createDataField(recurrenceMonthly, 281479232487912L, binder,
				536870912);
		cMonthlyEvery2.setSuffixText(281481074835468L);
		addToPane(cMonthlyEvery2, 281479232487912L);
		cMonthlyEvery2.setLabelText(281479235633643L);
		cMonthlyEvery2.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				monthlyEveryValueChanged(e);
			}
		});
		setWhatsThisHelpID(cMonthlyEvery2, 281479347307066L);
		// Yearly Pattern
		recurrenceYearly = new Composite(recurrenceContainer, 0);
		rbYearlyEvery = (AppRadioButtonField) AppUIManager.createDataField(recurrenceYearly, 281479232487917L, // Same
																				// as
																				// monthly
				binder);
		addToPane(rbYearlyEvery, 281479232487917L);
		rbYearlyEvery.setLabelText(281479232487913L);
		cYearlyDate = (AppYearlyDateField) AppUIManager.createDataField(recurrenceYearly, 281479232487927L, binder,
				Integer.MIN_VALUE);
		// The yearly date is marked as required input.
		cYearlyDate.setRequired(true);
		addToPane(cYearlyDate, 281479232487927L);

		// Like rbMonthlyThe, this radio starts checked and is cleared by formEvent when the bound
		// rbYearlyEvery is checked.
		rbYearlyThe = new AppRadioButtonField(AppUIManager.getSession(), recurrenceYearly, 0); // Radio created directly, not through the binder
		rbYearlyThe.setLabelText(281479235633639L);
		rbYearlyThe.setValue(Boolean.TRUE);
		setWhatsThisHelpID(rbYearlyThe, 281479347307069L);
		cbYearlyOccurrence = (AppComboBoxField) AppUIManager.createDataField(recurrenceYearly, 281479240876399L,
				binder, Integer.MIN_VALUE);
		addToPane(cbYearlyOccurrence, 281479240876399L);
		setWhatsThisHelpID(cbYearlyOccurrence, 281479347307069L);
		cbYearlyWeekday = (AppComboBoxField) AppUIManager.createDataField(recurrenceYearly, 281479232487938L,
				binder, Integer.MIN_VALUE);
		addToPane(cbYearlyWeekday, 281479232487938L);
		setWhatsThisHelpID(cbYearlyWeekday, 281479347307069L);
		cbYearlyMonth = (AppComboBoxField) AppUIManager.createDataField(recurrenceYearly, 281479232487939L,
				binder, 536870912);
		addToPane(cbYearlyMonth, 281479232487939L);
		cbYearlyMonth.setLabelText(281479235633641L);
		setWhatsThisHelpID(cbYearlyMonth, 281479347307069L);
		// Attach listener to pattern-type radiobuttons
		ChangeListener cl = new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				typeValueChanged();
			}
		};
		rbMonthlyDay.addChangeListener(cl);
		rbMonthlyThe.addChangeListener(cl);
		rbYearlyEvery.addChangeListener(cl);
		rbYearlyThe.addChangeListener(cl);
		rbYearly.addChangeListener(cl);
		rbMonthly.addChangeListener(cl);
		rbWeekly.addChangeListener(cl);
		rbDaily.addChangeListener(cl);

		// Summary group

		Group gbSummary = new Group(dPane, 16384);
		gbSummary.setText(AppUIManager.getCaptionText(281479013204436L, false));
		gbSummary.setLayout(groupLayout);
		Control cDescription = AppUIManager.createDataField(gbSummary, 281479013204435L, binder);
		addToPane(cDescription, 281479013204435L); // Add formatting control to the pane
		Control cPrevious = AppUIManager.createDataField(gbSummary, 281479241138297L, binder);
		addToPane(cPrevious, 281479241138297L); // Add formatting control to the pane
		Control cNext = AppUIManager.createDataField(gbSummary, 281479241138294L, binder);
		addToPane(cNext, 281479241138294L); // Add formatting control to the pane

		createBaseSelection(getAttributeSelection(), getEntityInfo());
		// Must run after every control above exists, because it assigns FormData to each of them.
		layout(); // Apply the layouts of all panels
		return dPane; // Return the base control
	}

	/**
	 * Apply the layouts
	 */
	private void layout() {
		// The type radios form a column at the left edge, each attached GAP below the previous one
		// and given the default label width.
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbDaily.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(rbDaily, GAP);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbWeekly.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(rbWeekly, GAP);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbMonthly.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(rbMonthly, GAP);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbYearly.setLayoutData(fd);

		// A label attached to the right of the radio column and stretched from 0% to 100% of the
		// height separates the radios from the pattern panels.
		Label sep = new Label(recurrenceParent, 66);
		fd = new FormData();
		fd.left = new FormAttachment(rbDaily, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		sep.setLayoutData(fd);

		// The container fills everything right of the separator down to the bottom and right
		// edges, so the stacked panels get the remaining space.
		fd = new FormData();
		fd.left = new FormAttachment(sep, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		recurrenceContainer.setLayoutData(fd);

		// Each panel has its own FormLayout, so its controls are attached only to siblings inside
		// that panel.
		layoutDailyPart();
		layoutWeeklyPart();
		layoutMonthlyPart();
		layoutYearlyPart();
	}

	/**
	 * Layout the recurrenceDaily pane
	 */
	private void layoutDailyPart() {
		recurrenceDaily.setLayout(new FormLayout());
		FormData fd = new FormData(); // Daily second pane
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		// The every field gets half the default field width.
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2;
		cDailyEvery.setLayoutData(fd);
	}

	/**
	 * Layout the weekly pane
	 */
	private void layoutWeeklyPart() {
		recurrenceWeekly.setLayout(new FormLayout());

		FormData fd = new FormData(); // Weekly second pane Every <> weeks on
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2;
		cWeeklyEvery.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(cWeeklyEvery, GAP);
		fd.top = new FormAttachment(0, 0);
		cbWeeklyDay.setLayoutData(fd);
	}

	/**
	 * Layout the monthly pane
	 */
	private void layoutMonthlyPart() {
		recurrenceMonthly.setLayout(new FormLayout());

		// Used here as one top offset per control, in argument order, so the radio and the fields
		// of a row line up vertically.
		int[] offsets = SWTUtils.getVerticalAlignmentOffsets(rbMonthlyDay, cMonthlyOccurrence1, cMonthlyEvery1);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 3); // Slight bump for radio buttons only
		fd.top = new FormAttachment(0, offsets[0]);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbMonthlyDay.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(rbMonthlyDay, GAP);
		fd.top = new FormAttachment(0, offsets[1]);
		cMonthlyOccurrence1.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(cMonthlyOccurrence1, GAP);
		fd.top = new FormAttachment(0, offsets[2]);
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2;
		cMonthlyEvery1.setLayoutData(fd);

		offsets = SWTUtils.getVerticalAlignmentOffsets(rbMonthlyThe, cbMonthlyOccurrence2, cbMonthlyWeekday, cMonthlyEvery2);
		fd = new FormData();
		fd.left = new FormAttachment(0, 3); // Slight bump for radio buttons only
		// The second row hangs below cMonthlyOccurrence1 with its own alignment offset plus GAP,
		// so its position follows the height of the first row.
		fd.top = new FormAttachment(cMonthlyOccurrence1, offsets[0] + GAP);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbMonthlyThe.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(rbMonthlyThe, GAP);
		fd.top = new FormAttachment(cMonthlyOccurrence1, offsets[1] + GAP);
		// The occurrence combo is 2 narrower than half a field and the weekday combo sits 2 to its
		// right. For example, with a field width of 200 the pair takes 98 + 2 + 100, aligned with
		// two half-width fields.
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2 - 2;
		cbMonthlyOccurrence2.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(cbMonthlyOccurrence2, 2);
		fd.top = new FormAttachment(cMonthlyOccurrence1, offsets[2] + GAP);
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2;
		cbMonthlyWeekday.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(cbMonthlyWeekday, GAP);
		fd.top = new FormAttachment(cMonthlyOccurrence1, offsets[3] + GAP);
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2;
		cMonthlyEvery2.setLayoutData(fd);
	}

	/**
	 * Layout the yearly pane
	 */
	private void layoutYearlyPart() {
		recurrenceYearly.setLayout(new FormLayout());
		// Same two-row scheme as the monthly panel: a date row, then an occurrence, weekday and
		// month row attached below cYearlyDate.
		int[] offsets = SWTUtils.getVerticalAlignmentOffsets(rbYearlyEvery, cYearlyDate);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 3); // Slight bump for radio buttons only
		fd.top = new FormAttachment(0, offsets[0]);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbYearlyEvery.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(rbYearlyEvery, GAP);
		fd.top = new FormAttachment(0, offsets[1]);
		cYearlyDate.setLayoutData(fd);
		offsets = SWTUtils.getVerticalAlignmentOffsets(rbYearlyThe, cbYearlyOccurrence, cbYearlyWeekday, cbYearlyMonth);
		fd = new FormData();
		fd.left = new FormAttachment(0, 3); // Slight bump for radio buttons only
		fd.top = new FormAttachment(cYearlyDate, offsets[0] + GAP);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		rbYearlyThe.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(rbYearlyThe, GAP);
		fd.top = new FormAttachment(cYearlyDate, offsets[1] + GAP);
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2 - 2;
		cbYearlyOccurrence.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(cbYearlyOccurrence, 2);
		fd.top = new FormAttachment(cYearlyDate, offsets[2] + GAP);
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2;
		cbYearlyWeekday.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(cbYearlyWeekday, GAP);
		fd.top = new FormAttachment(cYearlyDate, offsets[3] + GAP);
		fd.width = AppUIManager.DEFAULT_FIELD_SIZE.x / 2;
		cbYearlyMonth.setLayoutData(fd);
	}

	/**
	 * Pattern selection has changed - enable/disable fields in the selected panel, show the selection
	 */
	private void typeValueChanged() {
		// The checks run in order and each can overwrite the last. If more than one type radio
		// were checked, the yearly panel would win; if none is, topControl keeps its previous
		// value.
		StackLayout layout = (StackLayout) recurrenceContainer.getLayout(); // Alter the top of the stack
		if (rbDaily.getValueAsBoolean()) layout.topControl = recurrenceDaily;
		if (rbWeekly.getValueAsBoolean()) layout.topControl = recurrenceWeekly;
		if (rbMonthly.getValueAsBoolean()) layout.topControl = recurrenceMonthly;
		if (rbYearly.getValueAsBoolean()) layout.topControl = recurrenceYearly;
		recurrenceContainer.layout(); // Switch to control
		// In read-only mode every sub-option field is disabled whatever radio is checked.
		boolean readonly = getReadonly();
		// Enable/Disable controls
		cMonthlyOccurrence1.setEnabled(rbMonthlyDay.getValueAsBoolean() && !readonly);
		cMonthlyEvery1.setEnabled(rbMonthlyDay.getValueAsBoolean() && !readonly);
		cbMonthlyOccurrence2.setEnabled(rbMonthlyThe.getValueAsBoolean() && !readonly);
		cbMonthlyWeekday.setEnabled(rbMonthlyThe.getValueAsBoolean() && !readonly);
		cMonthlyEvery2.setEnabled(rbMonthlyThe.getValueAsBoolean() && !readonly);
		// Yearly
		cYearlyDate.setEnabled(rbYearlyEvery.getValueAsBoolean() && !readonly);
		cbYearlyOccurrence.setEnabled(rbYearlyThe.getValueAsBoolean() && !readonly);
		cbYearlyWeekday.setEnabled(rbYearlyThe.getValueAsBoolean() && !readonly);
		cbYearlyMonth.setEnabled(rbYearlyThe.getValueAsBoolean() && !readonly);
		// The two directly created radios get the read-only state here because the binder does not
		// manage them.
		rbMonthlyThe.setReadonly(readonly);
		rbYearlyThe.setReadonly(readonly);
		// Mirroring keeps the monthly and yearly sub-choice in step. For example, with Monthly
		// shown and rbMonthlyDay checked, rbYearlyEvery becomes true and rbYearlyThe false. Daily
		// and weekly leave both pairs untouched.
		if (rbMonthly.getValueAsBoolean()) {
			rbYearlyEvery.setValue(rbMonthlyDay.getValueAsBoolean());
			rbYearlyThe.setValue(!rbMonthlyDay.getValueAsBoolean());
		} else if (rbYearly.getValueAsBoolean()) {
			rbMonthlyDay.setValue(rbYearlyEvery.getValueAsBoolean());
			rbMonthlyThe.setValue(!rbYearlyEvery.getValueAsBoolean());
		}
		// The parent of recurrenceYearly is recurrenceContainer; it is laid out again after the
		// enable changes and radio updates above.
		recurrenceYearly.getParent().layout(); // Relayout the container of the pattern panels
	}

	/**
	 * Monthly every value changed - show the singular/plural month suffix, lowercased
	 */
	private void monthlyEveryValueChanged(ChangeEvent event) {
		// The source must be an AppNumberField. The listeners and formEvent only pass
		// cMonthlyEvery1 or cMonthlyEvery2.
		Object sender = event.getSource(); // Get the sender of the event.
		AppNumberField f = (AppNumberField) sender;
		// Any value other than 1, including 0 or a negative number, selects the plural text. Only
		// exactly 1 keeps the singular id first set on these fields. The text is lowercased in
		// both cases.
		f.setSuffixText((AppUIManager.getLabelText(f.getValueAsInt() != 1 ? 281479235633645L : 281481074835468L))
				.toLowerCase());
	}

	/**
	 * Show the correct day/days suffix after the Every field has changed
	 */
	private void dailyEveryValueChanged() {
		// Singular text only for exactly 1, the other text for every other value, lowercased like
		// the monthly suffix.
		cDailyEvery.setSuffixText((AppUIManager.getLabelText(cDailyEvery.getValueAsInt() == 1 ? 4553900033L
				: 171013L)).toLowerCase());
	}

	/**
	 * Similar processing after weekly every
	 */
	private void weeklyEveryValueChanged() {
		// Unlike the daily and monthly handlers, this changes the label of the weekday combo, not
		// a suffix on the number field.
		cbWeeklyDay.setLabelText(AppUIManager.getLabelText(cWeeklyEvery.getValueAsInt() == 1 ? 281479235633635L
				: 281479235633637L).toLowerCase());
	}

	/**
	 * Refreshes the labels and the pattern panels when the form event of type 7 arrives
	 */
	private void formEvent(FormEvent e) {
		// Only events of type 7 are handled; all other form event types are ignored.
		if (e.type == 7) {

			// Order matters here: the texts are refreshed from the current values first, then the
			// unbound "the" radios are reconciled, and typeValueChanged runs last so the panel
			// switch, enabling and mirroring see the final radio states.
			dailyEveryValueChanged();
			weeklyEveryValueChanged();
			// A ChangeEvent is built with each monthly field as its source, so the handler can
			// cast the source back to that field.
			monthlyEveryValueChanged(new ChangeEvent(cMonthlyEvery1));
			monthlyEveryValueChanged(new ChangeEvent(cMonthlyEvery2));
			// rbMonthlyThe starts checked. It is cleared only when the loaded data checks
			// rbMonthlyDay, so exactly one of the pair ends up checked.
			if (rbMonthlyDay.getValueAsBoolean()) {
				rbMonthlyThe.setValue(false);
			}
			if (rbYearlyEvery.getValueAsBoolean()) {
				rbYearlyThe.setValue(false);
			}
			typeValueChanged();
		}
	}

}
