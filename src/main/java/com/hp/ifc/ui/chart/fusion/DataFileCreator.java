/*
 * Turns the chart generator's recordset into an XML data document, writes it to a file in the
 * chart data directory, and returns the path the Flash movie should load. createXmlDataFile picks
 * one of three builders by gallery: pie and doughnut get a flat list of labelled slices, scatter
 * gets x/y points numbered from 1, and every other gallery gets categories with one series per
 * value column. Each builder reads forward with moveNext from the recordset's current position, so
 * the caller must rewind it first. The shared caption and legend font styles and the Boolean and
 * Color formatters registered with XmlGenerator at class load decide how the model is written out.
 */
package com.hp.ifc.ui.chart.fusion;

import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.ui.chart.GridStyle;
import com.hp.ifc.ui.chart.fusion.xmlmodel.AbstractDataSet;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Application;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Apply;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Categories;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Category;
import com.hp.ifc.ui.chart.fusion.xmlmodel.CategoryDataSet;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Definition;
import com.hp.ifc.ui.chart.fusion.xmlmodel.PieDataSet;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Set;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Sets;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Style;
import com.hp.ifc.ui.chart.fusion.xmlmodel.Styles;
import com.hp.ifc.ui.chart.fusion.xmlmodel.VLine;
import com.hp.ifc.ui.chart.fusion.xmlmodel.XYCategories;
import com.hp.ifc.ui.chart.fusion.xmlmodel.XYCategory;
import com.hp.ifc.ui.chart.fusion.xmlmodel.XYDataSet;
import com.hp.ifc.ui.chart.fusion.xmlmodel.XYSet;
import com.hp.ifc.ui.chart.fusion.xmlmodel.XYSets;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.marshal.recordset.AppField;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

class DataFileCreator {

	/**
	 * The common attributes are set after the gallery-specific builder runs, so they apply to all
	 * three model kinds; the null fallback keeps serialisation going with a bare data set if a
	 * builder returns nothing.
	 */
	public static String createXmlDataFile(FusionChartGenerator chartGenerator) {
		
		Gallery gallery = chartGenerator.getGallery();

		AbstractDataSet dataSet = null;
		if (gallery == Gallery.PIE || gallery == Gallery.DOUGHNUT) {
			dataSet  = createDataSetChart(chartGenerator);
		} else if(gallery == Gallery.SCATTER) {
			dataSet = createXYDataSetChart(chartGenerator);
		} else {
			dataSet = createCategoryDataSetChart(chartGenerator);
		}
		
		if (dataSet == null) dataSet = new AbstractDataSet();
		// DEFAULT_STYLES is one static instance assigned to every data set, so any change made to
		// it through a data set shows up in every chart generated afterwards.
		dataSet.styles = DEFAULT_STYLES; //Caption and legend fonts
		dataSet.caption = chartGenerator.title;
		dataSet.showToolTip = chartGenerator.showTips;
		dataSet.showLegend = chartGenerator.isLegendBoxVisible();
		if (chartGenerator.getBackgroundColor() != null) {
			dataSet.bgColor = SWTUtils.toSWTColor(chartGenerator.getBackgroundColor());
		}
		if (chartGenerator.getPlotColor() != null) {
			dataSet.canvasBgColor = SWTUtils.toSWTColor(chartGenerator.getPlotColor());
		}

		// The root element of the generated document is named chart.
		String xmlData = XmlGenerator.toXml(dataSet, "chart");
		String filename = saveToFile(chartGenerator, xmlData);
		return FusionChartProvider.getChartDataPath(filename);
	}

	/**
	 * The name depends only on the generator's hashCode, e.g. 12345 gives chart_data_12345.xml, so
	 * each regeneration for the same generator overwrites the same file; the file is marked for
	 * deletion when the JVM exits. If writing throws an IOException, it is swallowed and the name
	 * is still returned.
	 */
	private static String saveToFile (FusionChartGenerator chartGenerator, String data) {
		String filename = new StringBuilder("chart_data_").append(chartGenerator.hashCode()).append(".xml").toString();
		File f = new File(FusionChartProvider.getChartDataDir(), filename);
		f.deleteOnExit();
		try {
			FileWriter fw = new FileWriter(f);
			fw.write(data);
			fw.close();
		}catch(IOException e) {
			//ignore
		}
		return filename;
	}

	private static AbstractDataSet createCategoryDataSetChart(FusionChartGenerator chartGenerator) {
		
		// Series names pair with value columns by position: series[j] names the column
		// valueIndex[j], so series must hold at least as many names as valueIndex has entries.
		String[] series = chartGenerator.series.toArray(new String[chartGenerator.series.size()]);		
		CategoryDataSet pds = new CategoryDataSet();
		pds.xAxisName = chartGenerator.categoryAxisLabel;
		pds.categories = new Categories();
		
		// Round edges are requested only for 2D charts.
		if (!chartGenerator.is3D()) {
			pds.useRoundEdges = Boolean.TRUE;
		}
		
		// NOGRID and VERTICAL suppress the horizontal division lines by setting numDivLines to 0;
		// VERTICAL and BOTH add a vLine element, so BOTH keeps the default division lines and also
		// gets vertical ones.
		if (chartGenerator.getGridStyle() == GridStyle.NOGRID ||
				chartGenerator.getGridStyle() == GridStyle.VERTICAL) {
			pds.numDivLines = "0";
		}
		
		if (chartGenerator.getGridStyle() == GridStyle.VERTICAL ||
				chartGenerator.getGridStyle() == GridStyle.BOTH) {
			pds.categories.vLine = new VLine();
		}

		AppField[] fields = chartGenerator.recordSet.getFields();
		int rows = chartGenerator.recordSet.getRecordCount();
		pds.categories.category = new Category[rows];
		// With zero rows, dataset stays null, so the output has no series elements and an empty
		// category list.
		if (rows > 0) {
			pds.dataset = new Sets[chartGenerator.valueIndex.length];
		}
		// Each pass reads the label and values through the same fields array and then calls
		// moveNext, so rows are consumed in recordset order and category[i] and set[i] describe
		// the same row.
		for (int i = 0; i < rows; i++) {
			String category = fields[chartGenerator.labelIndex].getString();
			if (category == null) category = "";
			Category cat = new Category();
			cat.label = category;
			pds.categories.category[i] = cat;
			for (int j = 0; j < chartGenerator.valueIndex.length; j++) {
				// Series containers are created on the first row, sized to the row count so each
				// set index lines up with its category index.
				if (pds.dataset[j] == null) {
					pds.dataset[j] = new Sets();
					pds.dataset[j].seriesName = series[j].trim();
					pds.dataset[j].set = new Set[rows];
				}
				Set set = new Set();
				set.value = fields[chartGenerator.valueIndex[j]].getDouble();
				pds.dataset[j].set[i] = set;
			}
			chartGenerator.recordSet.moveNext();
		}
		return pds;
	}

	private static AbstractDataSet createXYDataSetChart(FusionChartGenerator chartGenerator) {
		
		String[] series = chartGenerator.series.toArray(new String[chartGenerator.series.size()]);
		XYDataSet pds = new XYDataSet();
		pds.xAxisName = chartGenerator.categoryAxisLabel;
		pds.categories = new XYCategories();
		pds.dataset = new XYSets[chartGenerator.valueIndex.length];
		
		if (chartGenerator.getGridStyle() == GridStyle.NOGRID ||
				chartGenerator.getGridStyle() == GridStyle.VERTICAL) {
			pds.numDivLines = "0";
		}
		
		boolean hasVerticalLine = chartGenerator.getGridStyle() == GridStyle.VERTICAL ||
				chartGenerator.getGridStyle() == GridStyle.BOTH;

		AppField[] fields = chartGenerator.recordSet.getFields();
		int rows = chartGenerator.recordSet.getRecordCount();
		pds.categories.category = new XYCategory[rows];
		// Unlike the category builder, dataset is allocated even when there are no rows, leaving
		// an array of null entries.
		for (int i = 0; i < rows; i++) {
			String category = fields[chartGenerator.labelIndex].getString();
			if (category == null) category = "";
			XYCategory cat = new XYCategory();
			cat.label = category;
			// x is the 1-based row number, so the third row gets x = 3 both in its category and in
			// every series point for that row.
			cat.x = i + 1;
			pds.categories.category[i] = cat;
			// The same value is assigned on every row: 1 when the grid style asks for vertical
			// lines, otherwise 0.
			pds.categories.verticalLineThickness = hasVerticalLine ? 1 : 0;
			for (int j = 0; j < chartGenerator.valueIndex.length; j++) {
				if (pds.dataset[j] == null) {
					pds.dataset[j] = new XYSets();
					pds.dataset[j].seriesName = series[j].trim();
					pds.dataset[j].set = new XYSet[rows];
				}
				XYSet set = new XYSet();
				set.x = i + 1;
				set.y = fields[chartGenerator.valueIndex[j]].getDouble();
				pds.dataset[j].set[i] = set;
			}
			chartGenerator.recordSet.moveNext();
		}
		return pds;
	}

	private static AbstractDataSet createDataSetChart(FusionChartGenerator chartGenerator) {
		String[] series = chartGenerator.series.toArray(new String[chartGenerator.series.size()]);
		PieDataSet pds = new PieDataSet();
		List<Set> sets = new ArrayList<Set>();

		AppField[] fields = chartGenerator.recordSet.getFields();
		int rows = chartGenerator.recordSet.getRecordCount();
		if (rows > 0) {
			for (int i = 0; i < rows; i++) {
				String category = fields[chartGenerator.labelIndex].getString();
				if (category == null) category = "";
				for (int j = 0; j < chartGenerator.valueIndex.length; j++) {
					Set set = new Set();
					// Each row and value column becomes one slice labelled "series - category",
					// e.g. series "Sales " and category "East" give "Sales - East"; 3 rows and 2
					// value columns give 6 slices, ordered row by row.
					set.label = new StringBuilder(series[j].trim()).append(" - ").append(category).toString();
					set.value = fields[chartGenerator.valueIndex[j]].getDouble();
					sets.add(set);
				}
				chartGenerator.recordSet.moveNext();
			}
		}
		pds.set = sets.<Set>toArray(new Set[sets.size()]);
		
		return pds;
	}

	/**
	 * The names in the Apply entries must match the Definition style names, e.g. CAPTION is drawn
	 * with the size-16 CaptionFont and LEGEND with the size-12 LegendFont.
	 */
	private static final Styles DEFAULT_STYLES = new Styles();
	static {
		DEFAULT_STYLES.definition = new Definition();
		DEFAULT_STYLES.definition.style = new Style[2];
		DEFAULT_STYLES.definition.style[0] = new Style();
		DEFAULT_STYLES.definition.style[0].name = "CaptionFont";
		DEFAULT_STYLES.definition.style[0].type = "font";
		DEFAULT_STYLES.definition.style[0].size = 16;
		DEFAULT_STYLES.definition.style[1] = new Style();
		DEFAULT_STYLES.definition.style[1].name = "LegendFont";
		DEFAULT_STYLES.definition.style[1].type = "font";
		DEFAULT_STYLES.definition.style[1].size = 12;

		DEFAULT_STYLES.application = new Application(); 
		DEFAULT_STYLES.application.apply = new Apply[2];
		DEFAULT_STYLES.application.apply[0] = new Apply();
		DEFAULT_STYLES.application.apply[0].toObject = "CAPTION";
		DEFAULT_STYLES.application.apply[0].styles = "CaptionFont";
		DEFAULT_STYLES.application.apply[1] = new Apply();
		DEFAULT_STYLES.application.apply[1].toObject = "LEGEND";
		DEFAULT_STYLES.application.apply[1].styles = "LegendFont";
	}

	/**
	 * Booleans are written as "1" or "0"; it is registered for both the wrapper and the primitive
	 * type so fields of either kind are covered.
	 */
	private static class BooleanFormatter implements XmlGenerator.Formatter {
		public String toString(Object value) {
			Boolean b = (Boolean)value;
			return b.booleanValue() ? "1" : "0";
		}
	}

	/**
	 * Each component is written as two lowercase hex digits, e.g. red 255, green 128, blue 0 gives
	 * ff8000.
	 */
	private static class ColorFormatter implements XmlGenerator.Formatter {
		public String toString(Object value) {
			Color color = (Color)value;
			StringBuilder buf = new StringBuilder();
			// two hex digits per component (RRGGBB)
			buf.append(String.format("%02x", color.getRed()));
			buf.append(String.format("%02x", color.getGreen()));
			buf.append(String.format("%02x", color.getBlue()));
			return buf.toString();
		}
	}

	static {
		// Runs when the class is initialised, so the formatters are in place before
		// createXmlDataFile first calls toXml.
		XmlGenerator.registerFormatter(Boolean.class, new BooleanFormatter());
		XmlGenerator.registerFormatter(Boolean.TYPE, new BooleanFormatter());
		XmlGenerator.registerFormatter(Color.class, new ColorFormatter());
	}
}
