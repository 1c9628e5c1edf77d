package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppCurrency;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.chart.ChartContainer;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.LegendDetailsProvider;
import com.hp.ifc.ui.chart.actions.CopyAction;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.LinkedHashMap;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Chart class.
 * <P>
 * <table border="1" width="95%"><tr><td nowrap>
 * <b>IFC Classes Used:</b> {@link AppChartViewInfo}, {@link AppRecordset},
 *      {@link AppChartViewDialog}, {@link AppViewerDialog}, {@link AppUIManager}.<br>
 * </td></tr></table><b>IFC Classes Extended:</b> {@link AppAbstractView}<br>
 * </P>
 */
public class AppChartView extends AppAbstractView 
	implements IAppDataViewer, IAppEntitySetListener, IAppPrintable, LegendDetailsProvider, IAppEntitySetControl {
	private static final int lengthTextXas = 255;
	private static final int lengthValue = 10;

	/**
	 * The number of actual record represented in the chart.
	 * It is initialized by the {@link #load()} method.
	 */
	private int recordCount;
	/** View configuration information */
	private AppChartViewInfo oViewInfo;
	/** Chart object: it contains the plotting credentials */
	private ChartContainer oChart;

	/**
	 * Constructor.
	 * @param parent the parent SWT Composite
	 */
	public AppChartView(Composite parent)  {
		super(parent, SWT.NONE);
		oChart = new ChartContainer(this);
		oChart.getChartGenerator().setLegendDetailsProvider(this);
	}
	
	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#clearAll()
	 */
	@Override
	public void clearAll() {
	}
	
	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#dispose()
	 */
	@Override
	public void dispose() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getViewInfo()
	 */
	@Override
	public IAppViewInfo getViewInfo() {
		return oViewInfo;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#load()
	 */
	@Override
	public void load() {
		AppRecordset recordSet;
		AppAttributeSelection as, asGroupBy;
		AppMap functions;
		AppWhere w;
		
		// Nothing is loaded until a view info has been set.
		if (oViewInfo == null) return;
		AppCursor.openWaitCursor(this);
		try {
			w = new AppWhere();
			
			// Initialise filter
			if (oViewInfo.getFilterInfo() != null)
				w.merge(oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
			if (getWhere() != null)
				w.merge(getWhere());

			// Get attribute list
			as = oViewInfo.toAttributeSelection();
			functions = oViewInfo.getFunctions();
			asGroupBy = oViewInfo.getGroupBySelection();

			// Get recordset
			AppEntityHome home = AppUIManager.getEntityHome(oViewInfo.getEntityInfo().getID());
			// The last argument differs between the two loads: true for the first y series and
			// false for the second one.
			recordSet = home.load(as, w, asGroupBy, functions, true);
			// A second y attribute takes precedence over a series attribute. Only one of the three
			// data set builders runs on each load.
			if(oViewInfo.getY2Attribute()!=null){
				AppAttributeSelection as2 = oViewInfo.toAttributeSelection2();
				AppRecordset rs2 = home.load (as2, w, asGroupBy, functions, false);
				setTwoSeriesRecordset(recordSet, rs2);
			} else {
				if(oViewInfo.getSeriesAttribute()!=null)
					setSeriesRecordset(recordSet);
				else
					setRecordset(recordSet);				
			} 
			AppAttributeInfo aiY = oViewInfo.getYAttributeInfo();
			// Currency values are shown with 2 decimals and every other type with 0.
			int decimals = (aiY!=null && aiY.getTypeClass().equals(AppCurrency.class))
			? 2
			: 0;
			oChart.getChartGenerator().setCategoryAxisLabel(oViewInfo.getXstring());
			// The chart is created only after the data set and the axis label have been set, and
			// setDecimals is called after createChart.
			oChart.getChartGenerator().createChart();
			oChart.getChartGenerator().setDecimals(decimals);
			oChart.updateUI();
			
			// Tell the manager that the chart is loaded: add this view as most recently used
			AppUIManager.getDataViewManager().registerUserView(oViewInfo);
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
		}
		finally {
			// The status is updated even when the load fails, and it then shows the last
			// recordCount.
			updateStatus();
			AppCursor.closeWaitCursor(this);
		}
	}

	/**
	 * Create serie data set for the single serie.
	 */
	private void setRecordset(AppRecordset rsin) {
		AppFieldFactory fFact = AppFieldFactory.getInstance();

		// Legend Entry for value serie
		int[] valueDataType = new int[1];
		oChart.getChartGenerator().setSerLeg(oViewInfo.getYstring()+"  ");

		// Both branches set recordCount from the data set handed to the chart.
		if (oViewInfo.isXaxisEntityRef() && rsin.getRecordCount() > 0) {
			// If x axis is an entity reference, it is useful to sort the x values.

			// Xvalue fields in output record set (dynamically updated)
			AppRecordset rsout = new AppRecordset();
			// Field 0 holds the y value and field 1 holds the x label text, the same layout as the
			// input recordset, so the same setDataSet arguments work for both branches.
			AppField[] fields = new AppField[2];
			fields[0] = fFact.createField(4, "Yas", lengthValue);
			fields[0].setNullable(true);
			fields[1] = fFact.createField(7, "Xas", lengthTextXas);
			fields[1].setNullable(true);
			rsout.setFields(fields);
			rsout.open();
			
			// Sort and fields for input record set:
			rsin.setSort(new int[]{ 1 });
			AppField fValue = rsin.getField(0);
			AppField fXas   = rsin.getField(1);
			
			// Move throw records
			for (rsin.moveFirst(); !rsin.getEOF(); rsin.moveNext()) {
				// Copy data
				rsout.addNew();
 				rsout.getField(0).setDouble(fValue.getDouble());
 				// Convert to an entity attribute text (if it's an entity reference)
 				rsout.getField(1).setString(
 					getString(
 						oViewInfo.getXaxisAttribute(), fXas.getString(), 
 						oViewInfo.isXaxisAttributeOrdered(), oViewInfo.isXaxisEntityRef()
 					)
 				);
			}
			
			// For string (i.e. identifier only) reset sort: it must be
			// by value now and not by OID.
			if (rsout.getRecordCount() > 0) {
				// When the x attribute is not ordered, the rows are sorted again by the converted
				// text label. An ordered attribute keeps the order of the input sort on the raw x
				// value.
				if (!oViewInfo.isXaxisAttributeOrdered()) rsout.setSort(new int[]{ 1 });
				rsout.moveFirst();
			}

			oChart.getChartGenerator().setDataSet(rsout, valueDataType, 1);
			recordCount = rsout.getRecordCount();
		}
		else {
			// Move to first record (x axis is not an entity reference)
			if (rsin.getRecordCount() > 0) { rsin.setSort(new int[]{ 1 }); rsin.moveFirst(); }
		
			oChart.getChartGenerator().setDataSet(rsin, valueDataType, 1);
			recordCount = rsin.getRecordCount();
		}
	}

	/**
	 * Create serie data set for the multiple series.
	 */
	private void setSeriesRecordset (AppRecordset rsin) {
		short i;

		if (rsin == null || rsin.getRecordCount() <= 0) return;

		// Create string array containing the series legend:
		// each record is a member of some series
		List<String> vSeries = new ArrayList<String>();
		// Note: this field must be specified only in case of entity reference
		AppField fValue = rsin.getField(0);
		AppField fXas   = rsin.getField(1);
		AppField fSerie = rsin.getField(2);
		
		// This first pass collects the distinct converted series labels in sort order. The
		// position of a label in vSeries fixes its output column and its legend entry.
		rsin.setSort(new int[]{ 2 });
		for (rsin.moveFirst(); !rsin.getEOF(); rsin.moveNext()) {
			String sSerie = fSerie.getString();
			if (sSerie == null) sSerie = "";
			// Convert the value to the serie legend string
			sSerie = getString(
				oViewInfo.getSeriesAttribute(), sSerie, 
				oViewInfo.isSeriesAttributeOrdered(), oViewInfo.isSeriesEntityRef()
			);
			if (!vSeries.contains(sSerie)) vSeries.add(sSerie);
		}
		
		String[] sSeries = (String[]) vSeries.toArray(new String[vSeries.size()]);
		
		// For this chart type the status line shows the number of series, not the number of
		// records. For example, 3 distinct series give a count of 3.
		recordCount = vSeries.size();

		// Series Data Set: build new recordset with different fields for each serie:
		AppRecordset rsout = new AppRecordset();
		// There is one text column for x plus one numeric column per series. For example, 3 series
		// give 4 fields: Xas, Serie0, Serie1 and Serie2.
		AppField[] fields = new AppField[sSeries.length+1];
		AppFieldFactory fFact = AppFieldFactory.getInstance();

		// The first field is the X VALUES
		fields[0] = fFact.createField(7, "Xas", lengthTextXas);
		// Create the empty "dynamic" field (new fields are set as null)
		for (i = 0; i < sSeries.length; i++) {
			fields[i+1] = fFact.createField(4, "Serie"+i, 16);
			fields[i+1].setPrecision(AppChartView.lengthValue);
			fields[i+1].setNullable(true);
		}
		rsout.setFields(fields);
		rsout.open();

		// Set the sort to the new record set: sorting is needed by the following iteration				
		rsin.setSort(new int[]{ 1, 2 });
		
		// This sentinel only has to differ from the first converted x label, so that the first
		// input record always opens a new output row.
		String sXaxisOld = "&@&*";
		int iSeriesLength = sSeries.length;
		
		// Move through the input records:
		for (rsin.moveFirst(); !rsin.getEOF(); rsin.moveNext()) {
			String sXas = fXas.getString();
			if (sXas == null) sXas = "";
			String sSerie = fSerie.getString(); // Serie
			if (sSerie == null) sSerie = "";
			double nValue = fValue.getDouble(); // Value
			sXas = getString(
				oViewInfo.getXaxisAttribute(), sXas, 
				oViewInfo.isXaxisAttributeOrdered(), oViewInfo.isXaxisEntityRef()
			);
			if (!sXaxisOld.equals(sXas)) {
				// Add a new record and set the X-values
				rsout.addNew();
				rsout.getField(0).setString(sXas);
				// Set the Null status of each Serie fields field 
				for (i = 1; i < iSeriesLength+1; i++) {
					rsout.getField(i).setNull();
				}
				// show empty values as zero
				if (oViewInfo != null && oViewInfo.getShowEmptyValuesAsZero()) {
					for (i = 0; i < sSeries.length; i++) {
						AppField f = rsout.getField(i+1);
						f.setDouble(0);
					}
				}
			}
			sXaxisOld = sXas;
			sSerie = getString(
				oViewInfo.getSeriesAttribute(), sSerie, 
				oViewInfo.isSeriesAttributeOrdered(), oViewInfo.isSeriesEntityRef()
			);
			// The series label is converted the same way as in the first pass, so it is always
			// found in vSeries. The index plus one is the matching output column, because column 0
			// holds the x label.
			int index = vSeries.indexOf(sSerie);
			// If two input rows share both x and series, the later value overwrites the earlier
			// one; nothing is summed here.
			AppField f = rsout.getField(index+1); // Look for the S index
			f.setDouble(nValue);
		}
		
		int[] valueDataTypes = new int[sSeries.length];
		for (i = 0; i < sSeries.length; i++) {
			valueDataTypes[i] = i+1;
		}
		
		// Move to the first record
		if (rsout.getRecordCount() > 0) rsout.moveFirst();
				
		// Set the serie legend
		oChart.getChartGenerator().clearSerLeg();

		for (i = 0; i < sSeries.length; i++) {
			oChart.getChartGenerator().setSerLeg(sSeries[i]);
		}
		
		oChart.getChartGenerator().setDataSet(rsout, valueDataTypes, CtDataType.CDT_DEFAULT);
	}

	/**
	 * Create serie data set for the two series.
	 */
	private void setTwoSeriesRecordset (AppRecordset rsin, AppRecordset rsin2) {
		if (rsin == null || rsin2 == null) return;

		// The two recordsets are joined on the raw x string. An x value found in only one of them
		// keeps 0.0 for the other series, the default of a double field.
		Map<String,TwiceValue> htValues = new LinkedHashMap<String,TwiceValue>();
		
		if (rsin.getRecordCount() > 0) {
			AppField fValue = rsin.getField(0);
			AppField fXas   = rsin.getField(1);
			
			rsin.setSort(new int[]{ 1 });
			for (rsin.moveFirst(); !rsin.getEOF(); rsin.moveNext()) {
				String sX = fXas.getString();
				if (sX == null) sX = "";
				TwiceValue tv = new TwiceValue();
				tv.value1 = fValue.getDouble();
				htValues.put(sX, tv);
			}
		}
		
		if (rsin2.getRecordCount() > 0) {
			AppField fValue = rsin2.getField(0);
			AppField fXas   = rsin2.getField(1);
			
			rsin2.setSort(new int[]{ 1 });
			for (rsin2.moveFirst(); !rsin2.getEOF(); rsin2.moveNext()) {
				String sX = fXas.getString();
				if (sX == null) sX = "";
				TwiceValue tv = (htValues.containsKey(sX)) 
					? (TwiceValue)htValues.get(sX)
					: new TwiceValue();
				tv.value2 = fValue.getDouble();
				htValues.put(sX, tv);
			}
		}

		AppFieldFactory fFact = AppFieldFactory.getInstance();
		AppRecordset rsout = new AppRecordset();
		AppField[] fields = new AppField[3];
		fields[0] = fFact.createField(7, "Xas", lengthTextXas);
		fields[0].setNullable(true);
		fields[1] = fFact.createField(4, "Serie1", lengthValue);
		fields[1].setNullable(true);
		fields[2] = fFact.createField(4, "Serie2", lengthValue);
		fields[2].setNullable(true);
		rsout.setFields(fields);
		rsout.open();
		
		// Rows are added in the order of the input sorted by x. An entity reference x whose
		// attribute is not ordered is sorted again by the converted text label below.
		Set<Map.Entry<String,TwiceValue>> entry = htValues.entrySet();
		for (Map.Entry<String,TwiceValue> me : entry) {
			String sX = (String)me.getKey();
			TwiceValue tv = (TwiceValue)me.getValue();
			rsout.addNew();
			// Conversion to a label happens after the join, so two different raw keys that give
			// the same label become two rows.
			sX = getString(
				oViewInfo.getXaxisAttribute(), sX, 
				oViewInfo.isXaxisAttributeOrdered(), oViewInfo.isXaxisEntityRef()
			);
			rsout.getField(0).setString(sX);
			rsout.getField(1).setDouble(tv.value1);
			rsout.getField(2).setDouble(tv.value2);
		}
		
		// Output column 1 is the first y series and column 2 is the second. The legend entries
		// below must be added in the same order.
		int[] valueDataTypes = new int[] { 1, 2 };
		
		if (rsout.getRecordCount() > 0) {
			if (oViewInfo.isXaxisEntityRef() && !oViewInfo.isXaxisAttributeOrdered()) rsout.setSort(new int[]{ 0 });
			rsout.moveFirst();
		}
		recordCount = rsout.getRecordCount();
		if (oViewInfo.getYAttributeInfo() != null)
			oChart.getChartGenerator().setSerLeg(oViewInfo.getYAttributeInfo().getText());
		if (oViewInfo.getY2AttributeInfo() != null)
			oChart.getChartGenerator().setSerLeg(oViewInfo.getY2AttributeInfo().getText());
		oChart.getChartGenerator().setDataSet(rsout, valueDataTypes, CtDataType.CDT_DEFAULT);
		return;
	}
	private static class TwiceValue {
		public double value1;
		public double value2;
	}

	/**
	 * Get entity text from OID list.
	 */
	private String getString(AppOID[] attribute, String value, boolean ordered, boolean entityRef) {
		//value should be entity id
		if (value == null || value.length() <= 0 || !ordered && !entityRef) return value;
		Object oValue;
		try {
			// Only numeric text is looked up. Any other text is logged and returned as it stands.
			oValue = new Double(value);
		}
		catch (Throwable t) {
			AppLog.log(t);
			// String representation of the value is not double:
			// maybe it has been committed as identifier string.
			return value;
		}
		
		// The last element of the attribute path is the attribute that gets resolved.
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute[attribute.length-1]);
		if (ai.getSystemType() == 372965377L) oValue = new AppOID(value);
		
		AppEntityInfo ei = AppObjectModel.getAttributeInfo(attribute[attribute.length-1]).getEntityToInfo();
		if ((attribute[attribute.length-1].equals(281482637017153L) || attribute[attribute.length-1].equals(281482637017159L)) && ei.getID().equals(670760961L)) {
			try {
				//find status attribute and get the entity
				AppEntityInfo statusEi = oViewInfo.getEntityInfo();
				AppAttributeInfo ownAttribute = statusEi.getOwnAttributes()[0];
				AppEntityHome home = AppUIManager.getSession().getEntityHome(ownAttribute.getEntityToInfo().getID());
				AppOID statusOID = home.getStatusAttributeID();
				ei = AppObjectModel.getAttributeInfo(statusOID).getEntityToInfo();
			} catch (Throwable e) {
				// error is ok - status attribute does not exist on entity
			}

		}
		
		//if entity info null should not occur - use attribute to get entity
		if (ei == null && attribute.length > 1) {
			ei = AppObjectModel.getAttributeInfo(
				attribute[attribute.length-2]).getEntityToInfo();
		}
			
		// An ordered attribute is matched on the ordering attribute of the entity. Otherwise it is
		// matched on attribute 21.
		long attributeID = ordered 
			? ei.getOrderingAttributeID().longValue()
			: 21L;
			
		AppRecordset rs = AppUIManager.getEntityHome(ei.getID()).load(
			new AppAttributeSelection(ei.getDefaultShowAttributeID()),
			new AppWhere(attributeID, oValue));
			
		// When no entity matches, an empty label is returned, and it is not the input value.
		if (rs.getRecordCount() > 0){
			rs.moveFirst();
			return rs.getField(0).getString();
		}
		return "";
	}
	
	/**
	 * Show details of the selected ViewInfo.
	 */
	public void showDetails(String tooltips) {
		try {
			AppCursor.openWaitCursor(this);
			// A null label returns here, and the finally block still closes the wait cursor.
			if (tooltips == null)  return;
			String selectedLabel = tooltips;

			// Entity info
			IAppViewInfo tv = null;

			// Try to load the default details view
			if (oViewInfo.getDetailsViewID() != null) {
				tv = AppUIManager.getDataViewManager().getView(oViewInfo.getDetailsViewID());
			}

			// If no details view is found, load the default view
			if (tv == null) {
				tv = AppUIManager.getDataViewManager().getDefaultView(oViewInfo.getEntityInfo());
			}
			
			if (tv != null) {
				// The details view is cloned, so clearing its filter does not change the shared
				// view definition.
				tv = (IAppViewInfo) tv.clone();
				tv.setFilterInfo(null);
				AppWhere where = new AppWhere();
				
				// Initialise filter
				if (oViewInfo.getFilterInfo() != null) {
					where.merge(oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
				}
				if (getWhere() != null) {
					where.merge(getWhere());
				}
				
				buildWhere(
					oViewInfo.getXaxisAttribute(), where, 
					selectedLabel, oViewInfo.getXaxisFunction()
				);
				AppViewerDialog dlg = new AppViewerDialog(null, false);
				dlg.setViewInfo(tv, where);
				dlg.setReadOnly(getReadOnly());
				String sTitle = tv.toStringEx();
				// An empty label is shown with a fixed label text in place of the value.
				sTitle += " - " + oViewInfo.getXstring() + ": " + 
					(selectedLabel.length()==0 
					? AppUIManager.getLabelText(829816887L)
					: selectedLabel
					);
				dlg.setText(sTitle);
					
				//To make the managed view refresh properly
				if (dlg.getEntitySet() != null) {
					// This chart registers itself as a listener, so changes made in the details
					// dialog reload the chart.
					dlg.getEntitySet().addEntitySetListener(this);
				}
				dlg.show();
			}
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
		}
		finally {
			AppCursor.closeWaitCursor(this);
		}
	}
	
	/**
	 * Add condition to query string, specifically built for showing details.
	 * Consider the entity id or the own text attribute.
	 */
	private static void buildWhere(
		AppOID[] attr, AppWhere where, String selectedLabel, int function) {
		
		if (attr != null) {
			AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attr[attr.length-1]);
			if (ai != null) {
				AppCriterium criterium;
				// An empty label selects records whose attribute has no value. When the last path
				// element is the default show attribute of the previous entity, the condition is
				// applied to the reference itself.
				if (selectedLabel == null || selectedLabel.length() == 0) {
					if (attr.length>1 && AppObjectModel.getAttributeInfo(attr[attr.length-2]).getEntityToInfo().getDefaultShowAttributeID().equals(attr[attr.length-1]))
						//Modify criterium to entity.attr
						criterium = new AppCriterium(removeLastAttribute(attr), null);
					else criterium = new AppCriterium(attr, null);
				} else {
					if (ai.getEntityToInfo() != null) {
						AppEntityInfo ei = ai.getEntityToInfo();
						// For an entity reference, the label is resolved back to entity ids
						// through the default show attribute. Every entity that shows this label
						// matches.
						IAppEntitySet es = AppUIManager.getEntityHome(ei.getID()).find(
							new AppAttributeSelection(), 
							new AppWhere(ai.getEntityToInfo().getDefaultShowAttributeID().longValue(), selectedLabel));
						criterium = new AppCriterium(attr, es.getIdList());
						if (function > 0) criterium.setFunction(function);
					} else {
						criterium = new AppCriterium(attr, selectedLabel);
						if (function > 0) criterium.setFunction(function);
					}
				} 
				where.putValue(1, criterium);
			}
			AppDebug.println(where);
		}
	}

	private static AppOID[] removeLastAttribute(AppOID[] attribute){
		// This returns a copy that is one element shorter. The array must hold at least one
		// element.
		AppOID[] attr1 = new AppOID[attribute.length-1];
		for(int i=0;i<attribute.length-1;i++){
			attr1[i]=attribute[i];
		}
		return attr1;
	}
	
	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#reload()
	 */
	@Override
	public void reload() {
		load();
	}
	
	/**
	 * Set the view info configuration.
	 */
	@Override
	public void setViewInfo(IAppViewInfo vi) {
		// Setting the same view info again does nothing, so the filter and the chart properties
		// are not applied twice.
		if (!Utils.equals(oViewInfo, vi)) {
			if (vi instanceof AppChartViewInfo) {
				oViewInfo = (AppChartViewInfo)vi;
				if (oViewInfo.getFilteredAttributeID() != null) {
					setFilter(oViewInfo.getFilteredAttributeID(), oViewInfo.getFilteredAttributeValue());
				}
					
				//set the backcolor for system views
				try {
					if (AppUIManager.getDataViewManager().isSystemView(vi)) {
						AppColor backColor = oViewInfo.getBackColor();
						// In a system view, a back color with this RGB value is replaced by light
						// grey.
						if(backColor.getRGB() == 983040) {
							backColor=new AppColor(225, 225, 225);
							oViewInfo.setBackColor(backColor);
						}	
					}
					oChart.getChartGenerator().loadProperties(oViewInfo);
					}
				catch (Throwable t) {}				
			} else {
				// Only AppChartViewInfo is accepted. Null clears the view, and any other type
				// throws.
				if (vi != null) throw new RuntimeException("ViewInfo type not supported by this viewer");
				oViewInfo = null;
			}
		}
	}

	/**
	 * Reload the chart data.
	 */
	private void refreshData() {
		load();
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#customize()
	 */
	@Override
	public final void customize() {
		if(AppUIManager.getDataViewManager().customizeViewAllowed(getViewInfo())) {
			AppDataViewCustomizer dlg = new AppDataViewCustomizer(getShell());
			dlg.setViewInfo(oViewInfo);
			int n = dlg.show();
			if (n == 0) {
				// As annoying as it sounds, the view must be unloaded and reloaded
				setViewInfo(null);
				IAppViewInfo vi = (IAppViewInfo)dlg.getViewInfo();
				setViewInfo(vi);
				load();
				viewChanged();
			}
		}
	}

		/**
	 * This method is invoke when the view is changed. The default implementation fires
	 * the view info changed event and store the view configuration information into
	 * the view database (if the view is a saved one)
	 */
	private void viewChanged() {
		fireViewInfoChangedEvent();
		
		if (oViewInfo != null) {
			// Update View Info
			oChart.getChartGenerator().saveProperties(oViewInfo);
			
			// Tell the dataViewManager to save the view in the database
			AppUIManager.getDataViewManager().registerUserView(oViewInfo);
		}
	}
	
	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#refresh()
	 */
	@Override
	public void refresh() {
		super.refresh();
		load();
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.wf.IAppEntitySetListener#entitySetEvent(com.hp.ifc.wf.IAppEntitySet, int, java.lang.Object)
	 */
	public void entitySetEvent(IAppEntitySet source, int reason, Object arg) {
		try {
			// Only these event reasons reload the chart. Every other reason only updates the
			// status line.
			switch (reason) {
				case 1:
				case 2:
				case 4:
				case 64:
					refreshData();
			}
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
		}
		updateStatus();
	}
	
	/**
	 * Refresh the status line: the entity name and the record count are displayed.
	 */
	@Override
	protected void updateStatus() {
		if (oChart != null) {
			int n = recordCount;
			AppEntityInfo ei = getEntityInfo();
			int qs = (ei == null) ? -1 : ei.getQueryRestriction();
			String s = n + " " + AppUIManager.getLabelText(350522L);
			// A count that reaches the query restriction of the entity gets an extra note. A
			// restriction of -1, or no entity, never adds it.
			if (n >= qs && qs > -1) s += " (" + AppUIManager.getLabelText(350521L) + ")";
			onStatusTextChanged(s);		
		}
	}

	/**
	 * Add printing ability to the view.
	 */
	public boolean getEnablePrintPreview() {
		return true;
	}

	/**
	 * Preview print.
	 */
	public void preview() {
		AppPrintUtilities.preview(this);
	}

	/**
	 * Print view.
	 * @param showPrintDialog flag to display the print dialog.
	 */
	public void print(boolean showPrintDialog) {
		AppPrintUtilities.print(this, showPrintDialog);
	}

	public void export() {
		oChart.getChartGenerator().getChartCapabilities().save(oChart.getChartGenerator(),null);
	}
	
	public void doSaveAsFile(String filename) throws IOException{
		oChart.getChartGenerator().getChartCapabilities().save(oChart.getChartGenerator(),filename);
	}

	public static class CustomizerInfo extends IAppViewCustomizer.CustomizerInfo {
		/**
		 * Get customizer class based on category
		 * @param category the category
		 * @return customizer
		 */
		@Override
		public Class getCustomizer(int category) {
			// Categories 1, 2 and 5 have no customizer, category 6 uses the chart dialog, and all
			// others fall back to the base class.
			switch(category) {
				case 1:
				case 2:
				case 5:
				return null;
				//chart is the generic customizer for the charts
				case 6:
					return AppChartViewDialog.class;
			}		
			return super.getCustomizer(category);
		}
	}

	// --- DataType ---
	public static class CtDataType {
		public static final short CDT_DEFAULT	= 0; // Default implemented in the chart component
		public static final short CDT_LABEL		= 1;
		public static final short CDT_VALUE		= 2;
		public static final short CDT_XVALUE	= 3;
		public static final short CDT_KEYLEGEND	= 4;
		public static final short CDT_INIVALUE	= 5;
		public static final short CDT_NOTUSED	= (short) -2;
	}		
	
	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getDataWindow(com.hp.ifc.types.AppOID, boolean)
	 */
	public IAppDataWindow getDataWindow(AppOID id, boolean useToCreateEntity) {
		return null;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getEntityInfo(com.hp.ifc.types.AppOID)
	 */
	public AppEntityInfo getEntityInfo(AppOID oid) {
		return getEntityInfo();
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getFirstID()
	 */
	public AppOID getFirstID() {
		return null;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getItems(int)
	 */
	public AppOID[] getItems(int selStyle) {
		return new AppOID[0];
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getLastID()
	 */
	public AppOID getLastID() {
		return null;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getNextID()
	 */
	public AppOID getNextID() {
		return null;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getOnlyTransferChangesWhenSave()
	 */
	public boolean getOnlyTransferChangesWhenSave() {
		return false;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getPreviousID()
	 */
	public AppOID getPreviousID() {
		return null;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppSelectionProvider#getSelectedDataObject()
	 */
	public DataObject getSelectedDataObject() {
		return null;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppSelectionProvider#getSelectedID()
	 */
	public AppOID getSelectedID() {
		return null;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppSelectionProvider#getSelectedItems()
	 */
	public AppOID[] getSelectedItems() {
		return new AppOID[0];
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#getShowContextMenu()
	 */
	public boolean getShowContextMenu() {
		return false;
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#moveDown()
	 */
	public void moveDown() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#moveFirst()
	 */
	public void moveFirst() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#moveLast()
	 */
	public void moveLast() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#moveNext()
	 */
	public void moveNext() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#movePrevious()
	 */
	public void movePrevious() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#moveTo(java.lang.String)
	 */
	public void moveTo(String searchValue) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#moveToID(com.hp.ifc.types.AppOID)
	 */
	public void moveToID(AppOID oid) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#moveUp()
	 */
	public void moveUp() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#newItem()
	 */
	public void newItem() {
		IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), getEntityInfo());
		dw.openNew(this);
		dw.show();
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#openItems(int)
	 */
	public void openItems(int selStyle) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#openMultipleUpdate(int)
	 */
	public void openMultipleUpdate(int selStyle) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#removeItems(int)
	 */
	public void removeItems(int selStyle) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#setEntitySet(com.hp.ifc.wf.IAppEntitySet)
	 */
	public void setEntitySet(IAppEntitySet entitySet) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#setOnlyTransferChangesWhenSave(boolean)
	 */
	public void setOnlyTransferChangesWhenSave(boolean flag) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#setShowContextMenu(boolean)
	 */
	public void setShowContextMenu(boolean flag) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppSelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppSelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#selectAll()
	 */
	public void selectAll() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#setSelectedItems(com.hp.ifc.types.AppOID[])
	 */
	public void setSelectedItems(AppOID[] ids) {
	}
	public void copyItem() {
	}

	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#editPaste()
	 */
	public void editPaste() {
	}
	/* (non Javadoc)
	 * @see com.hp.ifc.ui.IAppDataViewer#editCopy()
	 */
	public void editCopy() {
		ChartGenerator generator = oChart.getChartGenerator();
		CopyAction action = new CopyAction(generator);
		action.run();
		action = null;
	}
}
