/*
 * Builds JFreeChart charts from recordset data and shows them in an SWT ChartComposite, following
 * the settings held in an AppChartViewInfo. Callers register series names with setSerLeg, load
 * settings with loadProperties, fill the shared category dataset with setDataSet, then call
 * createChart. createChart picks a builder by gallery, applies legend, grid, background and axis
 * ranges, writes the settings back to the view info and swaps the chart into the composite. The
 * gallery, stack, grid and 3D setters rebuild the chart at once. A double-click on the chart
 * canvas resolves the clicked item to a category key and passes it to the LegendDetailsProvider.
 */
package com.hp.ifc.ui.chart.jfree;

import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.ui.chart.ChartCapabilities;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.ui.chart.GridStyle;
import com.hp.ifc.ui.chart.LegendDetailsProvider;
import com.hp.ifc.ui.chart.StackStyle;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.CategoryStepRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.CategoryTableXYDataset;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.util.TableOrder;

class JFreeChartGenerator implements ChartGenerator {

	/**
	 * The {0} and {2} placeholders of StandardPieSectionLabelGenerator give the section key
	 * followed by its percentage of the pie; this is used when point labels are on.
	 */
	private static final StandardPieSectionLabelGenerator PIE_SECTION_LABEL_GENERATOR = new StandardPieSectionLabelGenerator(
			"{0} {2}");
	/**
	 * The no-argument generator labels each section with its key only; this is used when point
	 * labels are off.
	 */
	private static final StandardPieSectionLabelGenerator DEFAULT_PIE_SECTION_LABEL_GENERATOR = new StandardPieSectionLabelGenerator();
	private static final StandardCategoryItemLabelGenerator STANDARD_CATEGORY_ITEM_LABEL_GENERATOR = new StandardCategoryItemLabelGenerator();

	/**
	 * Receives the category key found by a double-click; while it is null, double-clicks do
	 * nothing.
	 */
	private LegendDetailsProvider detailsProvider;

	private ChartComposite swtFrame;
	/**
	 * Replaced on every createChart call, so anything set directly on an older chart is lost on
	 * rebuild.
	 */
	private JFreeChart chart;
	private AppChartViewInfo viewInfo;

	private Gallery gallery;
	private GridStyle grid;
	private StackStyle stacked;
	private boolean is3D;
	private boolean legend;
	private boolean showTips;
	private boolean showPointLabel;
	private AppColor backColor;
	private AppColor plotColor;
	/**
	 * Holds the legend of the current chart so setLegendBoxVisible can add it back after it has
	 * been removed.
	 */
	private LegendTitle lTitle;
	private String title;
	private String categoryAxisLabel;
	private String valueAxisLabel;

	/**
	 * One category dataset (rows are series, columns are categories) feeds every gallery; the pie,
	 * scatter and polar builders convert copies of it rather than changing it.
	 */
	private DefaultCategoryDataset dataset;  
	/**
	 * Read only by the candlestick gallery.
	 */
	private OHLCDataset ohlcDataset;
	private String xAxisLabel;
	private PlotOrientation orientation = PlotOrientation.VERTICAL;
	/**
	 * Series names in value-column order; setDataSet takes the j-th name for the j-th entry of
	 * valueIndex, so this list needs at least as many names as there are value columns.
	 */
	private List<String> series = new ArrayList<String>();
	private Font labelFont;
	private Font legendFont;	

	public JFreeChartGenerator(Composite parent) {

		// The composite starts without a chart; update() attaches one after createChart. The size
		// arguments give the preferred drawing size and the minimum and maximum sizes within which
		// the chart is drawn before it is scaled.
		swtFrame = new ChartComposite(parent, SWT.BORDER, null, 680, 420, 300,
				200, 800, 600, true, false, false, false, false, true);

		labelFont = SWTUtils.toAWTFont(parent.getDisplay().getSystemFont());
		// Legend items use a bold font 4 points larger than the system font, e.g. a 9-point system
		// font gives 13-point bold.
		legendFont = new Font(labelFont.getFontName(), Font.BOLD, labelFont
				.getSize() + 4);

		Control[] controls = swtFrame.getChildren();

		// The chart is drawn on a Canvas child of the composite, so the mouse handling is attached
		// to that child rather than to the composite.
		for (Control child : controls) {
			if (child instanceof Canvas) {

				Canvas chartCanvas = (Canvas) child;
				hackMouseDownListener(chartCanvas);

				chartCanvas.addListener(SWT.MouseDoubleClick, new Listener() {
					public void handleEvent(Event event) {

						try {
							String legend = null;

							ChartComposite chartComposite = getChartComposite();

							// The rendering info from the last paint sits in a private field of
							// ChartComposite, so it is read by reflection; its entity collection
							// maps chart coordinates to the items drawn there.
							Field field = chartComposite.getClass()
									.getDeclaredField("info");
							field.setAccessible(true);
							Object info = field.get(chartComposite);

							if (info != null) {
								Method method = info.getClass().getMethod(
										"getEntityCollection");
								method.setAccessible(true);
								Object entities = method.invoke(info);

								if (entities != null) {
									Rectangle insets = chartComposite
											.getClientArea();
									// Click coordinates are moved into chart space by removing the
									// client-area offset and dividing by the current scale, e.g.
									// event.x 110, insets.x 10 and scaleX 2.0 give x 50.
									ChartEntity entity = ((EntityCollection) entities)
											.getEntity(
													(int) ((event.x - insets.x) / chartComposite
															.getScaleX()),
													(int) ((event.y - insets.y) / chartComposite
															.getScaleY()));

									if (entity != null) {
										if (entity instanceof CategoryItemEntity) {
											legend = (String) ((CategoryItemEntity) entity)
													.getColumnKey();
										} else if (entity instanceof PieSectionEntity) {
											legend = (String) ((PieSectionEntity) entity)
													.getSectionKey();
										} else if (entity instanceof XYItemEntity) {
											// XY charts plot category j at x = j (see
											// convertToXYDataset), so the item index is mapped
											// back to the category name through the dataset's
											// column keys; out-of-range indexes give no key.
											int index = ((XYItemEntity) entity)
													.getItem();
											List columnKeys = dataset
													.getColumnKeys();
											if (index >= 0
													&& index < columnKeys
															.size()) {
												legend = (String) columnKeys
														.get(index);
											}
										}
									}
								}
							}

							if (legend != null) {
								showDetails(legend);
							}
						} catch (Exception e) {
							// Reflection or cast failures are only logged, so a failed lookup
							// never reaches SWT's event loop.
							AppLog.log(e);
						}
					}
				});
			}
		}
	}

	private void showDetails(String legend) {
		if (detailsProvider != null) {
			detailsProvider.showDetails(legend);
		}
	}

	public void setLegendDetailsProvider(LegendDetailsProvider detailsProvider) {
		this.detailsProvider = detailsProvider;
	}

	public AppChartViewInfo getViewInfo() {
		return viewInfo;
	}

	/**
	 * Initialize object based on the viewInfo parameter.
	 * 
	 * @param viewInfo
	 */
	public void loadProperties(AppChartViewInfo viewInfo) {

		this.viewInfo = viewInfo;

		// A blank or whitespace-only title falls back to the view info's toStringEx text.
		String title = viewInfo.getTitle();
		if (title == null || "".equals(title.trim())) {
			title = viewInfo.toStringEx();
		}

		this.title = title;
		this.gallery = Gallery.valueOf(viewInfo.getGallery());
		this.is3D = viewInfo.getChart3D();
		this.stacked = StackStyle.valueOf(viewInfo.getStacked());
		this.legend = viewInfo.getSerLegBox();
		this.showTips = viewInfo.getShowTips();
		this.grid = GridStyle.valueOf(viewInfo.getGrid());
		this.backColor = viewInfo.getBackColor();
	}

	/**
	 * Update viewInfo parameter with data from this object.
	 * 
	 * @param viewInfo
	 */
	public void saveProperties(AppChartViewInfo viewInfo) {
		// Enums are stored back as their numeric values, the counterpart of the valueOf calls in
		// loadProperties.
		viewInfo.setGallery((short) gallery.getValue());
		viewInfo.setStacked((short) stacked.getValue());
		viewInfo.setGrid((short) grid.getValue());
		viewInfo.setTitle(title);
		viewInfo.setChart3D(is3D);
		viewInfo.setSerLegBox(legend);
		viewInfo.setBackColor(backColor);
	}

	/**
	 * Reads rows from the recordset's current position, advancing with moveNext; each field's
	 * getString or getDouble reflects the current record, so the label and value columns are read
	 * row by row.
	 */
	public void setDataSet(AppRecordset rs, int[] valueIndex, int labelIndex) {

		// A fresh dataset replaces the old one, so an existing chart keeps showing old data until
		// createChart runs again.
		dataset = new DefaultCategoryDataset();
		AppField[] fields = rs.getFields();
		int rows = rs.getRecordCount();
		String[] ser = (String[]) series.toArray(new String[series.size()]);
		if (rows > 0) {
			for (int i = 0; i < rows; i++) {
				String category = fields[labelIndex].getString();
				if (category == null || category.length() == 0) {
					// Empty or null labels become a single space so each row still has a non-empty
					// category key.
					category = " ";
				}
				for (int j = 0; j < valueIndex.length; j++) {
					// DefaultCategoryDataset keeps one value per series and category pair, so rows
					// with a repeated label overwrite earlier ones: labels A=3 then A=5 leave 5 in
					// that cell.
					dataset.addValue(fields[valueIndex[j]].getDouble(), ser[j],
							category);
				}
				rs.moveNext();
			}
		}
	}

	/**
	 * Works on a copy, so the shared dataset keeps its values for the other galleries. Zero
	 * values become NaN so they do not form pie sections.
	 */
	private DefaultCategoryDataset convertToMultiplePieDataset(DefaultCategoryDataset ds) {

		int rowCount = ds.getRowCount();
		int colCount = ds.getColumnCount();
		DefaultCategoryDataset pieDataset = new DefaultCategoryDataset();

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				// Double.compare matches only positive zero; -0.0 compares as less than 0.0 and is
				// copied unchanged.
				if (Double.compare(ds.getValue(i, j).doubleValue(), 0d) == 0) {
					pieDataset.setValue(Double.NaN, ds.getRowKey(i), ds.getColumnKey(j));
				} else {
					pieDataset.setValue(ds.getValue(i, j), ds.getRowKey(i), ds.getColumnKey(j));
				}
			}
		}

		return pieDataset;
	}

	/**
	 * Produces a single pie keyed by category; every row writes into the same keys, so with
	 * several series the last row's values remain, which is why createPieChart uses this only for
	 * at most one series.
	 */
	private PieDataset convertToPieDataset(DefaultCategoryDataset ds) {

		DefaultPieDataset pDataset = new DefaultPieDataset();
		int rowCount = ds.getRowCount();
		int colCount = ds.getColumnCount();

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				pDataset.setValue((Comparable) ds.getColumnKey(j), ds.getValue(
						i, j));
			}
		}

		return pDataset;
	}

	/**
	 * Each series becomes an XY series whose x values are the column indexes 0, 1, 2 and so on,
	 * e.g. columns Jan and Feb give points at x 0 and x 1; a SymbolAxis later shows those indexes
	 * as category names.
	 */
	private XYDataset convertToXYDataset(DefaultCategoryDataset ds) {

		CategoryTableXYDataset xyDataset = new CategoryTableXYDataset();
		List<String> series = ds.getRowKeys();
		int colCount = ds.getColumnCount();

		// With no series the empty dataset is returned, so the chart shows its no-data message.
		if (series == null || series.size() <= 0) {
			return xyDataset;
		}

		for (int i = 0; i < series.size(); i++) {
			for (int j = 0; j < colCount; j++) {
				xyDataset.add(j, ds.getValue(i, j), series.get(i), true);
			}
		}

		return xyDataset;
	}

	private void formatXYDomainAxis(JFreeChart chart) {
		String[] symbols = new String[dataset.getColumnKeys().size()];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = (String) dataset.getColumnKeys().get(i);
		}
		// Uses xAxisLabel rather than categoryAxisLabel as the axis title.
		chart.getXYPlot().setDomainAxis(new SymbolAxis(xAxisLabel, symbols));
	}

	public void setCategoryAxisLabel(String lbl) {
		categoryAxisLabel = lbl;
	}

	public JFreeChart getChart() {
		return chart;
	}

	public ChartComposite getChartComposite() {
		return swtFrame;
	}

	private void createLineChart() {
		if (is3D) {
			chart = ChartFactory.createLineChart3D(title, categoryAxisLabel,
					valueAxisLabel, dataset, orientation, true, showTips, false);
		} else {
			chart = ChartFactory.createLineChart(title, categoryAxisLabel,
					valueAxisLabel, dataset, orientation, true, showTips, false);

		}

		setCategoryPointLabel();
	}

	/**
	 * Needs a built chart; plots of other kinds, such as pie, keep their gridline settings.
	 */
	public void setPlotGridLine() {
		if (chart.getPlot() instanceof CategoryPlot) {
			setCategoryPlotGridLine();
		} else if (chart.getPlot() instanceof XYPlot) {
			setXYPlotGridLine();
		}
	}

	private void setCategoryPlotGridLine() {

		// Domain gridlines run across the category or x axis and range gridlines across the value
		// axis; HORIZONTAL therefore turns on only the range gridlines.
		if (grid == GridStyle.NOGRID) {
			chart.getCategoryPlot().setDomainGridlinesVisible(false);
			chart.getCategoryPlot().setRangeGridlinesVisible(false);
		} else if (grid == GridStyle.HORIZONTAL) {
			chart.getCategoryPlot().setDomainGridlinesVisible(false);
			chart.getCategoryPlot().setRangeGridlinesVisible(true);
		} else if (grid == GridStyle.VERTICAL) {
			chart.getCategoryPlot().setDomainGridlinesVisible(true);
			chart.getCategoryPlot().setRangeGridlinesVisible(false);
		} else if (grid == GridStyle.BOTH) {
			chart.getCategoryPlot().setDomainGridlinesVisible(true);
			chart.getCategoryPlot().setRangeGridlinesVisible(true);
		}
	}

	private void setXYPlotGridLine() {

		if (grid == GridStyle.NOGRID) {
			chart.getXYPlot().setDomainGridlinesVisible(false);
			chart.getXYPlot().setRangeGridlinesVisible(false);
		} else if (grid == GridStyle.HORIZONTAL) {
			chart.getXYPlot().setDomainGridlinesVisible(false);
			chart.getXYPlot().setRangeGridlinesVisible(true);
		} else if (grid == GridStyle.VERTICAL) {
			chart.getXYPlot().setDomainGridlinesVisible(true);
			chart.getXYPlot().setRangeGridlinesVisible(false);
		} else if (grid == GridStyle.BOTH) {
			chart.getXYPlot().setDomainGridlinesVisible(true);
			chart.getXYPlot().setRangeGridlinesVisible(true);
		}
	}

	private void setNoDataMessage(JFreeChart chart, String msg) {
		chart.getPlot().setNoDataMessage(msg);
	}

	/**
	 * The orientation argument lets the same builder serve vertical bars and the horizontal GANTT
	 * gallery.
	 */
	private void createBarChart(PlotOrientation orientation) {
		if (stacked == StackStyle.NOSTACKED) {
			if (is3D) {
				chart = ChartFactory.createBarChart3D(title, categoryAxisLabel,
						valueAxisLabel, dataset, orientation, true, showTips,
						false);
			} else {
				chart = ChartFactory.createBarChart(title, categoryAxisLabel,
						valueAxisLabel, dataset, orientation, true, showTips,
						false);
			}
		} else if (stacked == StackStyle.STACKED) {
			if (is3D) {
				chart = ChartFactory.createStackedBarChart3D(title,
						categoryAxisLabel, valueAxisLabel, dataset,
						orientation, true, showTips, false);
			} else {
				chart = ChartFactory.createStackedBarChart(title,
						categoryAxisLabel, valueAxisLabel, dataset,
						orientation, true, showTips, false);
			}
		} else if (stacked == StackStyle.STACKED100) {
			// STACKED100 draws each stack as shares of its total and fixes the value axis at 0 to
			// 1 with percent ticks, e.g. values 30 and 10 in one category are drawn as 75% and
			// 25%.
			if (is3D) {
				chart = ChartFactory.createStackedBarChart3D(title,
						categoryAxisLabel, valueAxisLabel, dataset,
						orientation, true, showTips, false);
				StackedBarRenderer3D stackedbarrenderer = (StackedBarRenderer3D) ((CategoryPlot) chart
						.getCategoryPlot()).getRenderer();
				stackedbarrenderer.setRenderAsPercentages(true);
			} else {
				chart = ChartFactory.createStackedBarChart(title,
						categoryAxisLabel, valueAxisLabel, dataset,
						orientation, true, showTips, false);

				StackedBarRenderer stackedbarrenderer = (StackedBarRenderer) ((CategoryPlot) chart
						.getCategoryPlot()).getRenderer();
				stackedbarrenderer.setRenderAsPercentages(true);
			}
			NumberAxis numberaxis = (NumberAxis) chart.getCategoryPlot()
					.getRangeAxis();
			numberaxis
					.setNumberFormatOverride(NumberFormat.getPercentInstance());
			numberaxis.setRange(0, 1);
		}

		setCategoryPointLabel();
	}

	private void createScatterChart() {

		// The factory gives a numeric domain axis, which is then replaced so the category index
		// positions read as names.
		chart = ChartFactory.createScatterPlot(title, categoryAxisLabel,
				valueAxisLabel, convertToXYDataset(dataset), orientation, true,
				showTips, false);

		XYPlot xyplot = (XYPlot) chart.getPlot();
		NumberAxis numberaxis = (NumberAxis) xyplot.getDomainAxis();
		String[] symbols = new String[dataset.getColumnKeys().size()];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = (String) dataset.getColumnKeys().get(i);
		}
		xyplot.setDomainAxis(new SymbolAxis(categoryAxisLabel, symbols));
	}

	private void createPieChart() {

		// With more than one series, each row becomes its own pie (TableOrder.BY_ROW); otherwise
		// one pie shows the categories of the only series.
		if (is3D) {
			if (dataset.getRowKeys().size() > 1) {
				chart = ChartFactory.createMultiplePieChart3D(title,
						convertToMultiplePieDataset(dataset),
						TableOrder.BY_ROW, true, showTips, false);
			} else {
				chart = ChartFactory.createPieChart3D(title,
						convertToPieDataset(dataset), true, showTips, false);
			}
		} else {
			if (dataset.getRowKeys().size() > 1) {
				chart = ChartFactory.createMultiplePieChart(title,
						convertToMultiplePieDataset(dataset), TableOrder.BY_ROW,
						true, showTips, false);
			} else {
				chart = ChartFactory.createPieChart(title,
						convertToPieDataset(dataset), true, showTips, false);
			}
		}

		setPiePointLabel();
	}

	private void setPiePointLabel() {
		Plot plot = chart.getPlot();
		PiePlot pieplot = null;

		// A multiple-pie plot draws every pie from one template chart, so labels and the per-pie
		// title font are set on that template's plot.
		if (plot instanceof MultiplePiePlot) {
			JFreeChart chart = ((MultiplePiePlot) plot).getPieChart();
			pieplot = (PiePlot) chart.getPlot();
			chart.getTitle().setFont(legendFont);

		} else {
			pieplot = (PiePlot) chart.getPlot();
		}

		if (pieplot != null) {

			if (showPointLabel) {
				pieplot.setLabelGenerator(PIE_SECTION_LABEL_GENERATOR);

			} else {
				pieplot.setLabelGenerator(DEFAULT_PIE_SECTION_LABEL_GENERATOR);
			}
			pieplot.setLabelFont(labelFont);
		}

	}

	/**
	 * Casts without checking, so it must only be called once the chart has a category plot; the
	 * line, bar, area and step builders are the only callers that rely on this.
	 */
	private void setCategoryPointLabel() {

		CategoryPlot cPlot = (CategoryPlot) chart.getPlot();
		if (cPlot != null) {

			cPlot.getRenderer().setBaseItemLabelsVisible(showPointLabel);
			cPlot.getRenderer().setBaseItemLabelGenerator(
					STANDARD_CATEGORY_ITEM_LABEL_GENERATOR);
		}
	}

	private void createStepChart() {
		// Built by hand around a CategoryStepRenderer with the stagger flag set; the JFreeChart
		// constructor adds a legend as the factory builders do.
		CategoryItemRenderer renderer = new CategoryStepRenderer(true);
		renderer
				.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		CategoryAxis domainAxis = new CategoryAxis(categoryAxisLabel);
		ValueAxis rangeAxis = new NumberAxis(valueAxisLabel);
		CategoryPlot plot = new CategoryPlot(dataset, domainAxis, rangeAxis,
				renderer);

		chart = new JFreeChart(title, plot);

		setCategoryPointLabel();
	}

	public Composite getControl() {
		return swtFrame;
	}

	public ChartCapabilities getChartCapabilities() {
		return JFreeChartCapabilities.getInstance();
	}

	/**
	 * Needs a built chart. A multiple-pie plot is neither a PiePlot nor a CategoryPlot, so for it
	 * only the flag changes until the next rebuild.
	 */
	public void setShowPointLabel(boolean enabled) {

		this.showPointLabel = enabled;
		Plot plot = chart.getPlot();

		if (plot instanceof PiePlot) {
			setPiePointLabel();

		} else if (plot instanceof CategoryPlot) {
			setCategoryPointLabel();
		}
	}

	public boolean isPointLabelVisible() {
		return showPointLabel;
	}

	/**
	 * Needs loadProperties (for gallery, viewInfo and colours) and setDataSet first. Galleries not
	 * matched below, and CURVEAREA, share a builder with another gallery.
	 */
	public void createChart() {

		if (gallery == Gallery.LINES) {
			createLineChart();
		} else if (gallery == Gallery.BAR) {
			createBarChart(PlotOrientation.VERTICAL);
		} else if (gallery == Gallery.SCATTER) {
			createScatterChart();
		} else if (gallery == Gallery.PIE) {
			createPieChart();
		} else if (gallery == Gallery.AREA) {
			createAreaChart();
		} else if (gallery == Gallery.CURVEAREA) {
			createAreaChart();
		} else if (gallery == Gallery.CANDLESTICK) {
			chart = ChartFactory.createCandlestickChart(title, xAxisLabel,
					valueAxisLabel, ohlcDataset, true);
		} else if (gallery == Gallery.GANTT) {
			createBarChart(PlotOrientation.HORIZONTAL);
		} else if (gallery == Gallery.POLAR || gallery == Gallery.RADAR) {
			chart = ChartFactory.createPolarChart(title, convertToXYDataset(dataset),
					true, showTips, false);
		} else if (gallery == Gallery.STEP) {
			createStepChart();
		} else {
			createBarChart(PlotOrientation.VERTICAL);
		}
		
		setNoDataMessage(chart, "No Data Available");
		// Every branch above builds its chart with a legend, so lTitle is non-null before
		// setItemFont uses it.
		lTitle = chart.getLegend();
		// Turns the legend on after every rebuild, so the legend flag that saveProperties stores
		// just below is always true.
		setLegendBoxVisible(true);
		lTitle.setItemFont(legendFont);
		setPlotGridLine();
		// For category and XY plots a zoom of zero restores the automatic axis ranges, clearing
		// any zoom carried over from before.
		chart.getPlot().zoom(0.0d);
		chart.setBackgroundPaint(SWTUtils.toAWTColor(backColor));
		saveProperties(viewInfo);
		
		// Fixed ranges are applied after the auto-range reset so they are not undone; setXRange
		// only acts on XY plots with a numeric domain axis.
		if (!viewInfo.getXaxisAutoScale()) {
			setXRange();
		}
		
		if (!viewInfo.getYaxisAutoScale()) {
			setYRange();
		}
		
		update();
	}

	private void createAreaChart() {
		chart = ChartFactory.createAreaChart(title, categoryAxisLabel,
				valueAxisLabel, dataset, orientation, true, showTips, false);
		setCategoryPointLabel();
	}

	/**
	 * Names are appended in call order and matched by position in setDataSet; clearSerLeg should
	 * come first when columns change.
	 */
	public void setSerLeg(String serialName) {
		series.add(serialName);
	}

	public void clearSerLeg() {
		series.clear();
	}

	/**
	 * Only a value of 0 changes anything: the value axis then uses whole-number tick units; other
	 * values leave the axis as it is.
	 */
	public void setDecimals(int decimal) {
		NumberAxis numberAxis = null;

		if (chart.getPlot() instanceof CategoryPlot) {
			numberAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
		} else if (chart.getPlot() instanceof XYPlot) {
			numberAxis = (NumberAxis) chart.getXYPlot().getRangeAxis();
		}

		if (numberAxis != null) {
			if (decimal == 0) {
				numberAxis.setStandardTickUnits(NumberAxis
						.createIntegerTickUnits());
			}
		}
	}

	/**
	 * Casts the range axis to NumberAxis, so the minimum and maximum are applied as plain numbers;
	 * plots of other kinds are left alone.
	 */
	private void setYRange() {

		NumberAxis numberAxis = null;

		if (chart.getPlot() instanceof CategoryPlot) {
			numberAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
		} else if (chart.getPlot() instanceof XYPlot) {
			numberAxis = (NumberAxis) chart.getXYPlot().getRangeAxis();
		}

		if (numberAxis != null) {
			numberAxis.setRange(viewInfo.getYaxisMinimum(), viewInfo
					.getYaxisMaximum());
		}
	}

	/**
	 * Only XY plots can have a numeric domain axis; category charts and the candlestick's date
	 * axis keep their range.
	 */
	private void setXRange() {
		NumberAxis numberAxis = null;

		if (chart.getPlot() instanceof XYPlot && chart.getXYPlot().getDomainAxis() instanceof NumberAxis) {
			numberAxis = (NumberAxis) chart.getXYPlot().getDomainAxis();
		}

		if (numberAxis != null) {
			numberAxis.setRange(viewInfo.getXaxisMinimum(), viewInfo
					.getXaxisMaximum());
		}
	}	
	
	public AppColor getBackgroundColor() {
		return backColor;
	}

	/**
	 * Only stored here; the chart picks the colour up on the next createChart.
	 */
	public void setBackgroundColor(AppColor color) {
		backColor = color;
	}

	public AppColor getPlotColor() {
		return plotColor;
	}

	public void setPlotColor(AppColor color) {
		plotColor = color;
	}

	public GridStyle getGridStyle() {
		return grid;
	}

	public StackStyle getStackStyle() {
		return stacked;
	}

	/**
	 * Rebuilds straight away, so a chart must already be buildable when this is called.
	 */
	public void setStackStyle(StackStyle stack) {
		stacked = stack;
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

	/**
	 * Needs a built chart; a removed legend is added back from lTitle, and the check avoids adding
	 * a second legend.
	 */
	public void setLegendBoxVisible(boolean visible) {

		if (visible) {
			if (chart.getLegend() == null) {
				chart.addLegend(lTitle);
			}
		} else {
			chart.removeLegend();
		}

		legend = visible;
		update();
	}

	private void update() {
		// The composite is hidden while the chart is swapped and then shown again.
		swtFrame.setVisible(false); 
		swtFrame.setChart(chart);
		swtFrame.setVisible(true);
	}

	// Removes the chart canvas's own mouse-down listener through reflection on the SWT event table.
	private void hackMouseDownListener(Composite chartCanvas) {

		try {
			// Reads SWT's private event table, which keeps listener objects and their event types
			// in matching array positions.
			Field field = Widget.class.getDeclaredField("eventTable");
			field.setAccessible(true);
			Object eventTable = field.get(chartCanvas);

			Field listener = eventTable.getClass().getDeclaredField("listeners");
			listener.setAccessible(true);
			Listener[] listeners = (Listener[]) listener.get(eventTable);

			Field type = eventTable.getClass().getDeclaredField("types");
			type.setAccessible(true);
			int[] types = (int[]) type.get(eventTable);

			int idx = -1;
			// Finds the first slot whose type entry equals 3 and unhooks that listener for
			// SWT.MouseDown; if no slot matches, indexing with -1 throws and the catch below
			// leaves the listeners as they were.
			for (int i = 0; i < types.length; i++) {
				if (types[i] == 3) {
					idx = i;
					break;
				}
			}

			Method method = eventTable.getClass().getMethod("unhook", int.class,
					Listener.class);
			method.setAccessible(true);
			method.invoke(eventTable, new Object[] { Integer.valueOf(SWT.MouseDown), listeners[idx]});

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
