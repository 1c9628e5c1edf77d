/*
 * Implements ChartGenerator by keeping chart settings and a recordset binding and rendering them
 * into a FlashContainer. Settings come from an AppChartViewInfo through loadProperties or from the
 * setters; several setters, and every resize of the container, call createChart, which rewinds the
 * recordset, writes a fresh XML data file through DataFileCreator, loads the movies into the
 * container and writes the settings back to the view info. DataFileCreator reads the
 * package-private fields directly. createChart does nothing until setDataSet supplies a recordset,
 * and after that it needs a view info from loadProperties.
 */
package com.hp.ifc.ui.chart.fusion;

import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.ui.chart.ChartCapabilities;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.ui.chart.GridStyle;
import com.hp.ifc.ui.chart.LegendDetailsProvider;
import com.hp.ifc.ui.chart.StackStyle;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class FusionChartGenerator implements ChartGenerator {

	private LegendDetailsProvider detailsProvider;
	private FlashContainer flashContainer;
	private AppChartViewInfo viewInfo;

	private Gallery gallery = Gallery.AREA;
	private GridStyle grid = GridStyle.NOGRID;
	private StackStyle stacked = StackStyle.NOSTACKED;
	private boolean is3D;
	private boolean legend;
	private AppColor backColor;
	private AppColor plotColor;

	/**
	 * Read directly by DataFileCreator: labelIndex and each valueIndex entry are positions in the
	 * recordset's field array.
	 */
	boolean showTips;
	String title;
	String categoryAxisLabel;
	String valueAxisLabel;
	AppRecordset recordSet;
	int[] valueIndex;
	int labelIndex;
	/**
	 * Names gathered by setSerLeg until clearSerLeg; their order must match valueIndex, since the
	 * builders pair them by position.
	 */
	List<String> series = new ArrayList<String>();

	public FusionChartGenerator(Composite parent) {
		
		flashContainer = new FlashContainer(parent);
		// Every resize rebuilds the whole chart, including a new data file.
		flashContainer.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				createChart();
			}
		});
	}

	public void setLegendDetailsProvider(LegendDetailsProvider detailsProvider) {
		this.detailsProvider = detailsProvider;
	}
	
	public void createChart() {
		if (recordSet == null) {
			return;
		}
		// Rewinding is required because each DataFileCreator builder reads forward from the
		// current record with moveNext.
		recordSet.moveFirst();
		
		String dataUrl = DataFileCreator.createXmlDataFile(this);

		// The cube movie is loaded first, then the movie of the selected gallery
		flashContainer.load(FusionChartProvider.getChartPath(Gallery.CUBE, stacked, is3D), dataUrl);
		flashContainer.load(FusionChartProvider.getChartPath(gallery, stacked, is3D), dataUrl);
		// Writes the current settings back on every render, so viewInfo must already be set by
		// loadProperties.
		saveProperties(viewInfo);
	}

	public ChartCapabilities getChartCapabilities() {
		return FusionChartCapabilities.getInstance();
	}

	public Control getControl() {
		return flashContainer;
	}

	public FlashContainer getFlashContainer() {
		return flashContainer;
	}

	public AppChartViewInfo getViewInfo() {
		return viewInfo;
	}

	public void loadProperties(AppChartViewInfo viewInfo) {
		this.viewInfo = viewInfo;
		String title = viewInfo.getTitle();
		// A null, empty or whitespace-only title falls back to the view info's toStringEx text.
		if (title == null || "".equals(title.trim())) {
			title = viewInfo.toStringEx();
		}
		this.title = title;
	    // Plot colour is not taken from the view info, and showTips is read here but not written
	    // back by saveProperties.
	    this.gallery = Gallery.valueOf(viewInfo.getGallery());
	    this.is3D = viewInfo.getChart3D();
	    this.stacked = StackStyle.valueOf(viewInfo.getStacked());
	    this.legend = viewInfo.getSerLegBox();
	    this.showTips = viewInfo.getShowTips();
		this.grid = GridStyle.valueOf(viewInfo.getGrid());
		this.backColor = viewInfo.getBackColor();
	}

	public void saveProperties(AppChartViewInfo viewInfo) {
		viewInfo.setGallery((short)gallery.getValue());
		viewInfo.setStacked((short)stacked.getValue());
		viewInfo.setGrid((short)grid.getValue());
		viewInfo.setTitle(title);
		viewInfo.setChart3D(is3D);
		viewInfo.setSerLegBox(legend);
		viewInfo.setBackColor(backColor);
	}

	public void setCategoryAxisLabel(String label) {
		this.categoryAxisLabel = label;
		createChart();
	}

	public String getCategoryAxisLabel() {
		return this.categoryAxisLabel;
	}

	/**
	 * Only stores the binding and does not redraw; the chart reflects it on the next createChart.
	 */
	public void setDataSet(AppRecordset rs, int[] valueIndex, int labelIndex) {
		this.recordSet = rs;
		this.valueIndex = valueIndex;
		this.labelIndex = labelIndex;
	}

	public void setDecimals(int decimal) {
	}

	public void setSerLeg(String serialName) {
		series.add(serialName);
	}

	public void clearSerLeg() {
		series.clear();
	}

	public AppColor getBackgroundColor() {
		return backColor;
	}

	public void setBackgroundColor(AppColor color) {
		this.backColor = color;
		createChart();
	}
	
	public AppColor getPlotColor() {
		return plotColor;
	}

	/**
	 * Unlike the background colour setter, this does not redraw, so the plot colour appears on the
	 * next createChart.
	 */
	public void setPlotColor(AppColor color) {
		this.plotColor = color;
	}

	public GridStyle getGridStyle() {
		return grid;
	}

	public StackStyle getStackStyle() {
		return stacked;
	}

	public void setStackStyle(StackStyle stack) {
		this.stacked = stack;
		createChart();
	}

	public Gallery getGallery() {
		return gallery;
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
		createChart();
	}

	public void setGridStyle(GridStyle grid) {
		this.grid = grid;
		createChart();
	}

	public void setIs3D(boolean is3D) {
		this.is3D = is3D;
		createChart();
	}

	public boolean is3D() {
		return is3D;
	}

	public boolean isLegendBoxVisible() {
		return legend;
	}

	public void setLegendBoxVisible(boolean visible) {
		this.legend = visible;
		createChart();
	}

	public boolean isPointLabelVisible() {
		return false;
	}

	public void setShowPointLabel(boolean show) {
	}
}
