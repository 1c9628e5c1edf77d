/*
 * Edits the settings of an AppChartViewInfo in a tabbed dialog with four tabs: details view, X
 * axis, Y axis with an optional second Y attribute, and series. A second dialog holds 3D,
 * stacking, grid lines, gallery, background and title. setViewInfo must supply the info before the
 * dialog opens, because createDialogArea builds every control and then init() copies the info into
 * them. Change handlers on the attribute pickers keep dependent controls consistent: the
 * aggregate-function combos, the axis limits, and the mutual exclusion of the second Y attribute
 * and the series attribute. On OK the values are written back into the same info object, which
 * getViewInfo then returns.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.chart.ChartCapabilities;
import com.hp.ifc.ui.chart.ChartProviderFactory;
import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.ui.chart.GridStyle;
import com.hp.ifc.ui.chart.StackStyle;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppChooseAttributeField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.DropDownButton;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.marshal.AppAggregateFunctionsEnum;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Implements the customizer contract. The caller calls setViewInfo and setSysMode, then
 * showDialog, then reads getViewInfo, which returns the same object edited in place rather than a
 * new one.
 */
public class AppChartViewDialog extends AppDialog implements
		IAppViewCustomizer {

	private AppChooseAttributeField bFieldXaxis;
	/**
	 * Manual range for the X axis. fieldXaxisChanged enables it only when the last element of the
	 * X attribute has primitive type 0.
	 */
	private Limits xLimits;
	private AppComboBoxField cbFunctionXaxis;
	private AppChooseAttributeField bFieldYaxis;
	private Limits yLimits;
	/**
	 * Second Y attribute. Setting it disables the series picker, and setting a series disables
	 * this picker, so at most one of the two can be chosen.
	 */
	private AppChooseAttributeField bFieldY2;
	private AppBooleanField bShowEmptyValuesAsZero;
	private AppComboBoxField cbFunctionYaxis;
	private AppChooseAttributeField bFieldSeries;
	private AppComboBoxField cbFunctionSeries;
	private AppChartView chartView;
	private AppViewListField oDetailsView;

	private AppChartViewInfo oViewInfo;
	/**
	 * Passed to the details-view picker in init, so it must be set before the dialog is opened.
	 */
	private boolean sysMode;

	public AppChartViewDialog(Shell shell) {
		super(shell);
		setText(AppUIManager.getCaptionText(1000077L, false));
		setHelpContextID(36);
		setResizable();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// One RowLayout instance is shared by the dialog area and all four tab panes, so changing
		// its margins or spacing changes every tab.
		RowLayout layout = new RowLayout();
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.spacing = 5;

		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(layout);

		// Tab folder
		TabFolder tabfolder = new TabFolder(composite, SWT.NONE);
		tabfolder.setLayoutData(new RowData(true));

		// 1) General
		// 2) X-axis
		// 3) Y-axis
		// 4) Series
		TabItem tiGeneral = new TabItem(tabfolder, SWT.NONE, 0);
		tiGeneral.setText(AppUIManager.getCaptionText(244514824L, false));
		TabItem tiXaxis = new TabItem(tabfolder, SWT.NONE, 1);
		tiXaxis.setText(AppUIManager.getCaptionText(
				281481702342805L, false));
		TabItem tiYaxis = new TabItem(tabfolder, SWT.NONE, 2);
		tiYaxis.setText(AppUIManager.getCaptionText(
				281481702342806L, false));
		TabItem tiSeries = new TabItem(tabfolder, SWT.NONE, 3);
		tiSeries.setText(AppUIManager.getCaptionText(
				281481702342807L, false));

		Composite detailsPane = new Composite(tabfolder, SWT.NONE);
		detailsPane.setLayout(layout);
		oDetailsView = new AppViewListField(AppUIManager.getSession(),
				detailsPane, SWT.NULL);
		oDetailsView.setLabelText(281481744678914L);
		// The details-view picker offers only these view type codes, in this order.
		AppIntList viewTypes = new AppIntList(1, 1);
		viewTypes.add(1);
		viewTypes.add(2);
		viewTypes.add(6);
		viewTypes.add(5);
		viewTypes.add(4);
		oDetailsView.setViewTypes(viewTypes);
		tiGeneral.setControl(detailsPane);

		Composite xAxisPane = new Composite(tabfolder, SWT.NONE);
		xAxisPane.setLayout(layout);
		bFieldXaxis = new AppChooseAttributeField(AppUIManager.getSession(),
				xAxisPane, SWT.NONE);
		// The X attribute is required, while the Y, Y2 and series attributes below are optional.
		bFieldXaxis.setRequired(true);
		bFieldXaxis.addChangeListener(new ChangeListener() {
			@Override
			public void valueChanged(ChangeEvent e) {
				fieldXaxisChanged();
			}
		});
		cbFunctionXaxis = new AppComboBoxField(AppUIManager.getSession(),
				xAxisPane, SWT.NULL);
		cbFunctionXaxis.setLabelText(370409485L);
		cbFunctionXaxis.setRequired(true);
		// Each function combo starts with the full list of format functions; fieldYaxisChanged
		// later replaces the Y list with its own items.
		fillDateFormat(cbFunctionXaxis);
		xLimits = new Limits(xAxisPane);
		tiXaxis.setControl(xAxisPane);

		Composite yAxisPane = new Composite(tabfolder, SWT.NONE);
		yAxisPane.setLayout(layout);
		bFieldYaxis = new AppChooseAttributeField(AppUIManager.getSession(),
				yAxisPane, SWT.NONE);
		bFieldYaxis.addChangeListener(new ChangeListener() {
			@Override
			public void valueChanged(ChangeEvent e) {
				fieldYaxisChanged();
			}
		});
		// The Y attribute may be left empty; fieldYaxisChanged then forces the Y function to code
		// 1 and locks the combo.
		bFieldYaxis.setRequired(false);
		bFieldY2 = new AppChooseAttributeField(AppUIManager.getSession(),
				yAxisPane, SWT.NONE);
		bFieldY2.setLabelText(281482073145493L);
		bFieldY2.setRequired(false);
		bFieldY2.addChangeListener(new ChangeListener() {
			@Override
			public void valueChanged(ChangeEvent e) {
				fieldY2Changed();
			}
		});
		cbFunctionYaxis = new AppComboBoxField(AppUIManager.getSession(),
				yAxisPane, SWT.NULL);
		cbFunctionYaxis.setLabelText(281484583371089L);
		cbFunctionYaxis.setRequired(true);
		fillDateFormat(cbFunctionYaxis);
		bShowEmptyValuesAsZero = new AppBooleanField(AppUIManager.getSession(),
				yAxisPane, SWT.NULL);
		bShowEmptyValuesAsZero
				.setLabelText(281485112837134L);
		bShowEmptyValuesAsZero.setRequired(true);
		yLimits = new Limits(yAxisPane);
		tiYaxis.setControl(yAxisPane);

		Composite seriesPane = new Composite(tabfolder, SWT.NONE);
		seriesPane.setLayout(layout);
		bFieldSeries = new AppChooseAttributeField(AppUIManager.getSession(),
				seriesPane, SWT.NONE);
		bFieldSeries.setRequired(false);
		cbFunctionSeries = new AppComboBoxField(AppUIManager.getSession(),
				seriesPane, SWT.NULL);
		cbFunctionSeries.setLabelText(370409485L);
		cbFunctionSeries.setRequired(true);
		// This listener is added after cbFunctionSeries exists because fieldSeriesChanged reads
		// and changes that combo.
		bFieldSeries.addChangeListener(new ChangeListener() {
			@Override
			public void valueChanged(ChangeEvent e) {
				fieldSeriesChanged();
			}
		});
		fillDateFormat(cbFunctionSeries);
		tiSeries.setControl(seriesPane);

		// init() runs last because it reads oViewInfo and calls the change handlers, which reach
		// across tabs. For example, the series handler toggles the Y2 and empty-values fields, so
		// every field must already exist.
		init();

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// An extra button with id 1025, labelled with the caption text plus an ellipsis, that
		// opens the chart options dialog.
		Button bMore = createButton(
				parent,
				1025,
				AppUIManager.getLabelText(281478356729860L)
						+ "...", false);
		bMore.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moreClicked();
			}
		});
	}

	private void moreClicked() {
		// Choices made in the options dialog are written into oViewInfo directly, so they are kept
		// whether or not OK is later pressed here.
		ChartOptionDialog cod = new ChartOptionDialog(getShell());
		cod.show();
	}

	/**
	 * Fills a combo with one item per code from getAllDataFormatFunctions. Each item is labelled
	 * by toString(code) and keyed by new AppOID(code), so getFunction later turns the selection
	 * back into the same int code.
	 */
	private static void fillDateFormat(AppComboBoxField function) {
		int[] sDateFormatFunctions = AppAggregateFunctionsEnum
				.getAllDataFormatFunctions();
		AppComboBoxField.ListItem[] listItems = new AppComboBoxField.ListItem[sDateFormatFunctions.length];
		for (int i = 0; i < sDateFormatFunctions.length; i++) {
			listItems[i] = new AppComboBoxField.ListItem(
					AppAggregateFunctionsEnum
							.toString(sDateFormatFunctions[i]), new AppOID(
							sDateFormatFunctions[i]));
		}

		function.setListItems(listItems);
		// populateList follows setListItems so the combo shows the new items.
		function.populateList();
	}

	/**
	 * Copies oViewInfo into the controls tab by tab. For each picker the entity info comes before
	 * the attribute, and the stored function is set before the matching change handler runs.
	 */
	private void init() {
		bFieldXaxis.setEntityInfo(oViewInfo.getEntityInfo());
		bFieldXaxis.setAttribute(oViewInfo.getXaxisAttribute());
		// Setting the stored function first lets fieldChanged find a value and keep it; if the
		// combo were still empty, it would default the function to code 6.
		cbFunctionXaxis.setValue(new AppOID(oViewInfo.getXaxisFunction()));
		bFieldXaxis
				.setFieldInfo(oViewInfo.getAvailableFields(AppUIManager
						.getSession().getRoleInfo()));
		fieldXaxisChanged();
		xLimits.setLowerLimit(oViewInfo.getXaxisMinimum());
		xLimits.setUpperLimit(oViewInfo.getXaxisMaximum());
		// The limits check box means manual limits, the inverse of auto scale: an info with auto
		// scale true shows an unchecked group.
		xLimits.setChecked(!oViewInfo.getXaxisAutoScale());

		bFieldYaxis.setEntityInfo(oViewInfo.getEntityInfo());
		bFieldYaxis.setAttribute(oViewInfo.getYaxisAttribute());
		bFieldY2.setEntityInfo(oViewInfo.getEntityInfo());
		bFieldY2.setAttribute(oViewInfo.getY2Attribute());
		// fieldY2Changed and fieldSeriesChanged each disable the other's picker. After both run, a
		// view with a Y2 attribute shows the series picker disabled, and a view with a series
		// shows the Y2 picker disabled.
		fieldY2Changed();
		cbFunctionYaxis.setValue(new AppOID(oViewInfo.getYaxisFunction()));
		bFieldYaxis.setFieldInfo(oViewInfo.getAvailableFieldsY(AppUIManager
				.getSession().getRoleInfo()));
		bFieldY2.setFieldInfo(oViewInfo.getAvailableFieldsY(AppUIManager
				.getSession().getRoleInfo()));
		// Runs after the stored Y function is set. With a Y attribute and a stored code of 1, it
		// rewrites the function to 2.
		fieldYaxisChanged();
		yLimits.setLowerLimit(oViewInfo.getYaxisMinimum());
		yLimits.setUpperLimit(oViewInfo.getYaxisMaximum());
		yLimits.setChecked(!oViewInfo.getYaxisAutoScale());
		bShowEmptyValuesAsZero.setValue(new Boolean(oViewInfo
				.getShowEmptyValuesAsZero()));

		bFieldSeries.setEntityInfo(oViewInfo.getEntityInfo());
		bFieldSeries.setAttribute(oViewInfo.getSeriesAttribute());
		cbFunctionSeries.setValue(new AppOID(oViewInfo.getSeriesFunction()));
		bFieldSeries.setFieldInfo(oViewInfo.getAvailableFields(AppUIManager
				.getSession().getRoleInfo()));
		fieldSeriesChanged();

		oDetailsView.setEntityInfo(oViewInfo.getEntityInfo());
		oDetailsView.setSysMode(sysMode);
		oDetailsView.setValue(oViewInfo.getDetailsViewID());
	}

	/**
	 * Re-evaluates the X function combo through fieldChanged, then enables the limits only if the
	 * last element of the chosen attribute path resolves to an attribute of primitive type 0. With
	 * no attribute, or an unknown one, the limits stay disabled.
	 */
	private void fieldXaxisChanged() {
		AppOID[] value = bFieldXaxis.getAttribute();
		AppChartViewDialog.fieldChanged(value, cbFunctionXaxis);
		boolean bEnabled = false;
		if (value != null) {
			AppAttributeInfo ai = AppObjectModel
					.getAttributeInfo(value[value.length - 1]);
			if (ai != null
					&& ai.getPrimitiveType() == 0) {
				bEnabled = true;
			}
		}
		xLimits.setEnabled(bEnabled);
	}

	/**
	 * An empty Y2 attribute re-enables the series picker; any Y2 value disables it.
	 */
	private void fieldY2Changed() {
		AppOID[] value = bFieldY2.getAttribute();
		bFieldSeries.setEnabled(value == null);
	}

	/**
	 * Rebuilds the Y function list from scratch whenever the Y attribute changes. With no
	 * attribute, only code 1 is offered and the combo is locked. Otherwise codes 3, 5, 4 and 2
	 * plus a blank entry are offered, and the combo is editable.
	 */
	private void fieldYaxisChanged() {
		AppOID[] value = bFieldYaxis.getAttribute();
		if (value == null) {
			AppComboBoxField.ListItem[] listItems = new AppComboBoxField.ListItem[1];
			listItems[0] = new AppComboBoxField.ListItem(
					AppAggregateFunctionsEnum.toString(1), new AppOID(1L));
			cbFunctionYaxis.setListItems(listItems);
			cbFunctionYaxis.setValue(new AppOID(1L));
			cbFunctionYaxis.setReadonly(true);
		} else {
			AppComboBoxField.ListItem[] listItems = new AppComboBoxField.ListItem[5];
			listItems[0] = new AppComboBoxField.ListItem(
					AppAggregateFunctionsEnum.toString(3), new AppOID(3L));
			listItems[1] = new AppComboBoxField.ListItem(
					AppAggregateFunctionsEnum.toString(5), new AppOID(5L));
			listItems[2] = new AppComboBoxField.ListItem(
					AppAggregateFunctionsEnum.toString(4), new AppOID(4L));
			listItems[3] = new AppComboBoxField.ListItem(
					AppAggregateFunctionsEnum.toString(2), new AppOID(2L));
			// A blank entry carrying a null OID.
			listItems[4] = new AppComboBoxField.ListItem("", null);
			cbFunctionYaxis.setListItems(listItems);
			int iFunction = getYaxisFunction();
			// Code 1 is not in this list, so a 1 left over from the no-attribute state is replaced
			// by 2. The new value is written to oViewInfo immediately, not only to the combo.
			if (iFunction == 1) {
				oViewInfo.setYaxisFunction(2);
				cbFunctionYaxis
						.setValue(new AppOID(oViewInfo.getYaxisFunction()));
			} else {
				// When the current value is still valid, the list is simply redisplayed with the
				// new items.
				cbFunctionYaxis.populateList();
			}
			cbFunctionYaxis.setReadonly(false);
		}
	}

	/**
	 * Re-evaluates the series function. Choosing a series disables the Y2 picker and enables the
	 * empty-values option; clearing it does the reverse.
	 */
	private void fieldSeriesChanged() {
		AppOID[] value = bFieldSeries.getAttribute();
		AppChartViewDialog.fieldChanged(value, cbFunctionSeries);
		bFieldY2.setEnabled(value == null);
		bShowEmptyValuesAsZero.setEnabled(value != null);
		// When the option becomes disabled while still true, it is cleared, so OK stores false
		// whenever no series is chosen.
		if (!bShowEmptyValuesAsZero.getEnabled()
				&& bShowEmptyValuesAsZero.getValueAsBoolean() == true) {
			bShowEmptyValuesAsZero.setValue(Boolean.FALSE);
		}
	}

	/**
	 * Shared by the X and series combos. It looks at the last element of the attribute path:
	 * primitive type 1 enables the function combo, defaulting to code 6 only when no value is set
	 * yet. Any other or unknown type clears the value and disables the combo.
	 */
	private static void fieldChanged(AppOID[] fieldValue,
			AppComboBoxField function) {
		if (fieldValue != null && fieldValue.length > 0) {
			AppAttributeInfo ai = AppObjectModel
					.getAttributeInfo(fieldValue[fieldValue.length - 1]);
			if (ai != null
					&& ai.getPrimitiveType() == 1) {
				if (function.getValue() == null) {
					function.setValue(new AppOID(6L));
				}
				function.setEnabled(true);
			} else {
				function.setValue(null);
				function.setEnabled(false);
			}
		} else {
			// With no attribute, the combo is disabled but keeps its value, so okPressed still
			// stores that value.
			function.setEnabled(false);
		}
	}

	private int getXaxisFunction() {
		return getFunction(cbFunctionXaxis.getValue());
	}

	private int getYaxisFunction() {
		return getFunction(cbFunctionYaxis.getValue());
	}

	private int getSeriesFunction() {
		return getFunction(cbFunctionSeries.getValue());
	}

	/**
	 * Converts a combo value to an int code. An AppOID gives its long value cut to int, and an
	 * Integer gives its value. Anything else, including null, gives -1.
	 */
	private static int getFunction(Object oValue) {
		if (oValue instanceof AppOID) {
			return (int) ((AppOID) oValue).longValue();
		} else if (oValue instanceof Integer) {
			return ((Integer) oValue).intValue();
		}
		return -1;
	}

	/**
	 * Accepts either a view info, whose ID is returned, or a bare AppOID; any other value,
	 * including null, gives null.
	 */
	private AppOID getDetailsView() {
		Object oValue = oDetailsView.getValue();
		if (oValue instanceof IAppViewInfo) {
			return ((IAppViewInfo) oDetailsView.getValue()).getID();
		} else if (oValue instanceof AppOID) {
			return (AppOID) oValue;
		}
		return null;
	}

	/**
	 * Copies every control back into oViewInfo before closing. Function codes come from
	 * getFunction, so an empty combo is stored as -1.
	 */
	@Override
	protected void okPressed() {
		oViewInfo.setXaxisAttribute(bFieldXaxis.getAttribute());
		oViewInfo.setXaxisFunction(getXaxisFunction());
		oViewInfo.setYaxisAttribute(bFieldYaxis.getAttribute());
		oViewInfo.setY2Attribute(bFieldY2.getAttribute());
		oViewInfo.setYaxisFunction(getYaxisFunction());
		oViewInfo.setSeriesAttribute(bFieldSeries.getAttribute());
		oViewInfo.setSeriesFunction(getSeriesFunction());
		oViewInfo.setDetailsView(getDetailsView());
		oViewInfo.setXaxisMinimum(xLimits.getLowerLimit());
		oViewInfo.setXaxisMaximum(xLimits.getUpperLimit());
		// Auto scale is stored as the inverse of the limits check box, mirroring init.
		oViewInfo.setXaxisAutoScale(!xLimits.getChecked());
		oViewInfo.setYaxisMinimum(yLimits.getLowerLimit());
		oViewInfo.setYaxisMaximum(yLimits.getUpperLimit());
		oViewInfo.setYaxisAutoScale(!yLimits.getChecked());
		oViewInfo
				.setShowEmptyValuesAsZero(bShowEmptyValuesAsZero
						.getValueAsBoolean());

		super.okPressed();
	}

	public void dispose() {
	}

	public IAppViewInfo getViewInfo() {
		return oViewInfo;
	}

	public void setSysMode(boolean flag) {
		sysMode = flag;
	}

	/**
	 * The cast means a view info that is not an AppChartViewInfo fails here with a
	 * ClassCastException.
	 */
	public void setViewInfo(IAppViewInfo vi) {
		oViewInfo = (AppChartViewInfo) vi;
	}

	/**
	 * Returns whatever AppDialog.open returns.
	 */
	public int showDialog() {
		return super.open();
	}

	/**
	 * A checkable property group holding an upper and a lower number field. The check state is
	 * read by the outer dialog as "manual limits in use".
	 */
	private static class Limits extends Composite {
		private final AppPropertyGroup pgLimits;
		private final AppNumberField oUpperLimit;
		private final AppNumberField oLowerLimit;

		public Limits(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new FillLayout());

			pgLimits = new AppPropertyGroup(this, SWT.CHECK,
					281481702342808L, null);
			oUpperLimit = new AppNumberField(AppUIManager.getSession(),
					pgLimits.getControlPanel(), SWT.NONE);
			oUpperLimit.setLabelText(AppUIManager
					.getCaptionText(
							281481702342809L, false));
			oLowerLimit = new AppNumberField(AppUIManager.getSession(),
					pgLimits.getControlPanel(), SWT.NONE);
			oLowerLimit.setLabelText(AppUIManager
					.getCaptionText(
							281481702342810L, false));
		}

		public void setLowerLimit(double limit) {
			oLowerLimit.setValue(new Double(limit));
		}

		public void setUpperLimit(double limit) {
			oUpperLimit.setValue(new Double(limit));
		}

		public void setChecked(boolean checked) {
			pgLimits.setChecked(checked);
		}

		public double getLowerLimit() {
			return getLimit(oLowerLimit.getValue());
		}

		public double getUpperLimit() {
			return getLimit(oUpperLimit.getValue());
		}

		/**
		 * Any non-number value, such as an empty field, becomes 0. For example, leaving the lower
		 * limit blank stores a minimum of 0.0.
		 */
		private static double getLimit(Object value) {
			double upperLimit = 0;
			if (value instanceof Number) {
				upperLimit = ((Number) value).doubleValue();
			}
			return upperLimit;
		}

		public boolean getChecked() {
			return pgLimits.getChecked();
		}

		/**
		 * Overrides Composite.setEnabled to enable or disable only the inner group; the Limits
		 * composite itself stays enabled.
		 */
		@Override
		public void setEnabled(boolean flag) {
			pgLimits.setEnabled(flag);
		}

	}

	/**
	 * Inner class that edits the outer oViewInfo directly. The 3D box and the three drop-down
	 * menus write on each change, while the title and background are written only in okPressed.
	 */
	public class ChartOptionDialog extends AppDialog {

		private Button b3D;
		private Text title;
		private DropDownButton stackButton;
		private DropDownButton gridlinesButton;
		private DropDownButton galleryButton;
		private AppColorCustomizer backCB;

		public ChartOptionDialog(Shell shell) {
			super(shell);
			setText("Chart Properties");
			setResizable();
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			RowLayout rlayout = new RowLayout();
			rlayout.marginHeight = 5;
			rlayout.marginWidth = 5;
			rlayout.spacing = 5;
			composite.setLayout(rlayout);

			// Tab folder
			TabFolder tabfolder = new TabFolder(composite, SWT.NONE);
			tabfolder.setLayoutData(new RowData(true));

			TabItem tiGeneral = new TabItem(tabfolder, SWT.NONE, 0);
			tiGeneral.setText(AppUIManager.getCaptionText(244514824L, false));
			Composite generalPane = new Composite(tabfolder, SWT.NONE);
			FormLayout layout = new FormLayout();
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			generalPane.setLayout(layout);

			Group effects = new Group(generalPane, SWT.NONE);
			effects.setText("Effects");
			b3D = new Button(effects, SWT.CHECK);
			b3D.setText("3D");
			b3D.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Written at once, not only on OK.
					oViewInfo.setChart3D(b3D.getSelection());
				}
			});

			Label lStack = new Label(effects, SWT.LEFT);
			lStack.setText("Stacked:");

			stackButton = new DropDownButton(effects, SWT.NONE);

			MenuManager smenuManager = new MenuManager();
			// Because the menu is emptied each time it is shown, the listener rebuilds the items
			// every time, so the checked radio item always matches the current stored value.
			smenuManager.setRemoveAllWhenShown(true);
			Menu stackMenu = smenuManager.createContextMenu(stackButton);
			smenuManager.addMenuListener(new IMenuListener() {
				@Override
				public void menuAboutToShow(IMenuManager menuMgr) {
					// Every stack style is listed whatever the gallery; updateUI disables the
					// button when the current gallery does not support stacking.
					for (StackStyle stackStyle : StackStyle.values()) {
						final StackStyle gal = stackStyle;
						Action chooseStack = new Action(stackStyle.getName(),
								Action.AS_RADIO_BUTTON) {
							@Override
							public void run() {
								// Stores the chosen style's value as a short, then refreshes the
								// button images and enabled states.
								getInfo().setStacked((short) gal.getValue());
								updateUI();
							}
						};
						chooseStack
								.setChecked(getInfo().getStacked() == gal
										.getValue());
						chooseStack.setImageDescriptor(AppUIManager
								.getImageProvider().getImageDescriptor(
										"chart/" + stackStyle.getImage()));
						menuMgr.add(chooseStack);
					}
				}
			});
			stackButton.setMenu(stackMenu);

			gridlinesButton = new DropDownButton(effects, SWT.NONE);

			Label lGridLine = new Label(effects, SWT.LEFT);
			lGridLine.setText("Grid lines:");

			MenuManager gridMenuManager = new MenuManager();
			gridMenuManager.setRemoveAllWhenShown(true);
			Menu gridMenu = gridMenuManager.createContextMenu(gridlinesButton);
			gridMenuManager.addMenuListener(new IMenuListener() {
				@Override
				public void menuAboutToShow(IMenuManager menuMgr) {
					for (GridStyle gridStyle : GridStyle.values()) {
						final GridStyle gal = gridStyle;
						Action chooseGrid = new Action(gridStyle.getName(),
								Action.AS_RADIO_BUTTON) {
							@Override
							public void run() {
								getInfo().setGrid((short) gal.getValue());
								updateUI();
							}
						};
						chooseGrid
								.setChecked(getInfo().getGrid() == gal
										.getValue());
						chooseGrid.setImageDescriptor(AppUIManager
								.getImageProvider().getImageDescriptor(
										"chart/" + gridStyle.getImage()));
						menuMgr.add(chooseGrid);
					}
				}
			});
			gridlinesButton.setMenu(gridMenu);

			// The same FormLayout instance is used by generalPane, effects and styles, so its
			// 5-pixel margins apply to all three.
			effects.setLayout(layout);

			Group styles = new Group(generalPane, SWT.NONE);
			styles.setText("Styles");
			styles.setLayout(layout);

			Label lGallery = new Label(styles, SWT.LEFT);
			lGallery.setText("Gallery:");
			galleryButton = new DropDownButton(styles, SWT.NONE);

			MenuManager gaMenuManager = new MenuManager();
			gaMenuManager.setRemoveAllWhenShown(true);
			Menu gaMenu = gaMenuManager.createContextMenu(galleryButton);
			gaMenuManager.addMenuListener(new IMenuListener() {
				@Override
				public void menuAboutToShow(IMenuManager menuMgr) {
					// Unlike stack and grid, the gallery menu lists only the galleries that a
					// freshly created chart provider reports as supported.
					ChartCapabilities cap = ChartProviderFactory
							.createChartProvider().getChartCapabilities();
					for (Gallery gallery : cap.galleriesSupported()) {
						final Gallery gal = gallery;
						Action chooseGallery = new Action(gallery.getName(),
								Action.AS_RADIO_BUTTON) {
							@Override
							public void run() {
								getInfo().setGallery((short) gal.getValue());
								updateUI();
							}
						};
						chooseGallery.setChecked(getInfo().getGallery() == gal
								.getValue());
						chooseGallery.setImageDescriptor(AppUIManager
								.getImageProvider().getImageDescriptor(
										"chart/" + gallery.getImage()));
						menuMgr.add(chooseGallery);
					}
				}
			});
			galleryButton.setMenu(gaMenu);

			backCB = new AppColorCustomizer(styles);
			backCB.setText("Background:");
			// The stored background is converted to an SWT color for the customizer; okPressed
			// converts it back.
			backCB.setColor(SWTUtils.toSWTColor(oViewInfo.getBackColor()));
			Label lTitle = new Label(generalPane, SWT.LEFT);
			lTitle.setText("Title:");
			title = new Text(generalPane, SWT.BORDER | SWT.SINGLE);
			String viewtitle = oViewInfo.getTitle();
			// A null or blank stored title falls back to oViewInfo.toStringEx().
			title.setText(viewtitle != null && !"".equals(viewtitle.trim()) ? viewtitle
					: oViewInfo.toStringEx());

			FormData fd;

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			// The effects group spans the left half of the pane, from 0% to 50%.
			fd.right = new FormAttachment(50, 0);
			effects.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			b3D.setLayoutData(fd);

			// offsets[0] shifts the label and offsets[1] the drop-down button, so the pair lines
			// up on one row.
			int[] offsets = SWTUtils.getVerticalAlignmentOffsets(lStack,
					stackButton);

			fd = new FormData();
			fd.top = new FormAttachment(b3D, 5 + offsets[0]);
			fd.left = new FormAttachment(0, 0);
			lStack.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(b3D, 5 + offsets[1]);
			fd.right = new FormAttachment(100, 0);
			fd.width = 30;
			stackButton.setLayoutData(fd);

			offsets = SWTUtils.getVerticalAlignmentOffsets(lGridLine,
					gridlinesButton);

			fd = new FormData();
			fd.top = new FormAttachment(stackButton, 5 + offsets[0]);
			fd.left = new FormAttachment(0, 0);
			lGridLine.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(stackButton, 5 + offsets[1]);
			fd.right = new FormAttachment(100, 0);
			fd.width = 30;
			gridlinesButton.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(effects, 5);
			fd.right = new FormAttachment(100, 0);
			// The styles group fills the right side and ends 10 pixels above the title field.
			fd.bottom = new FormAttachment(title, -10);
			styles.setLayoutData(fd);

			offsets = SWTUtils.getVerticalAlignmentOffsets(lGallery,
					galleryButton);

			fd = new FormData();
			fd.top = new FormAttachment(0, offsets[0]);
			fd.left = new FormAttachment(0, 0);
			lGallery.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, offsets[1]);
			fd.right = new FormAttachment(100, 0);
			fd.width = 30;
			galleryButton.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(galleryButton, 5);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			backCB.setLayoutData(fd);

			offsets = SWTUtils.getVerticalAlignmentOffsets(lTitle, title);

			fd = new FormData();
			// The title row sits 10 pixels below the effects group, with the text field stretching
			// to the right edge.
			fd.top = new FormAttachment(effects, 10 + offsets[0]);
			fd.left = new FormAttachment(0, 0);
			lTitle.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(effects, 10 + offsets[1]);
			fd.left = new FormAttachment(lTitle, 3);
			fd.right = new FormAttachment(100, 0);
			title.setLayoutData(fd);

			tiGeneral.setControl(generalPane);

			return composite;
		}

		@Override
		protected void afterShow() {
			updateUI();
		}

		/**
		 * Shows the current gallery, stack and grid styles as button images. It then enables
		 * stacking, grid lines and 3D only when the chart capabilities support them for the
		 * current gallery.
		 */
		protected void updateUI() {
			b3D.setSelection(oViewInfo.getChart3D());
			Gallery currentGallery = Gallery.valueOf(oViewInfo.getGallery());
			galleryButton.getDelegate()
					.setImage(
							AppUIManager.getImageProvider().getImage(
									"chart/" + currentGallery.getImage()));

			StackStyle currentStack = StackStyle
					.valueOf(oViewInfo.getStacked());
			stackButton.getDelegate().setImage(
					AppUIManager.getImageProvider().getImage(
							"chart/" + currentStack.getImage()));

			GridStyle currentGrid = GridStyle.valueOf(oViewInfo.getGrid());
			gridlinesButton.getDelegate().setImage(
					AppUIManager.getImageProvider().getImage(
							"chart/" + currentGrid.getImage()));

			ChartCapabilities cap = ChartProviderFactory.createChartProvider()
					.getChartCapabilities();
			stackButton.setEnabled(cap.isStackedSupported(currentGallery));
			gridlinesButton.setEnabled(cap.isGridSupported(currentGallery));
			b3D.setEnabled(cap.is3dSupported(currentGallery));
		}

		public AppChartViewInfo getInfo() {
			return oViewInfo;
		}

		/**
		 * The 3D state is rewritten from the check box, and the title and background are stored
		 * only here; cancelling keeps the earlier menu and 3D changes but not these two.
		 */
		@Override
		protected void okPressed() {
			oViewInfo.setChart3D(b3D.getSelection());
			oViewInfo.setTitle(title.getText());
			oViewInfo.setBackColor(SWTUtils.fromSWTColor(backCB.getColor()));
			super.okPressed();
		}
	}
}
