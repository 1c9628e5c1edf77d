package com.hp.ifc.ui.chart;

import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import org.eclipse.swt.widgets.Control;

/**
 * The interface between the different chart providers and the users of the charting library.
 */
public interface ChartGenerator {
    /**
     * Abstraction over one chart implementation; callers use only this interface and never a
     * concrete chart library.
     */
    ChartCapabilities getChartCapabilities();

    /**
     * Makes the legend box visible or not.
     *
     * @param flag If the legendBox should be visible or not.
     */
    void setLegendBoxVisible(boolean flag);

    boolean isLegendBoxVisible();

    void setShowPointLabel(boolean flag);

    boolean isPointLabelVisible();

    void setGridStyle(GridStyle gridStyle);

    GridStyle getGridStyle();

    void setStackStyle(StackStyle stackStyle);

    StackStyle getStackStyle();

    void setGallery(Gallery gallery);

    Gallery getGallery();

    void setPlotColor(AppColor color);

    AppColor getPlotColor();

    void setBackgroundColor(AppColor color);

    AppColor getBackgroundColor();

    void setIs3D(boolean flag);

    boolean is3D();

    void loadProperties(AppChartViewInfo chartViewInfo);

    void saveProperties(AppChartViewInfo chartViewInfo);

    /**
     * Sets a series legend title.
     *
     * @param serLeg The series legend
     */
    void setSerLeg(String serLeg);

    void clearSerLeg();

    void setCategoryAxisLabel(String value);

    void setDecimals(int decimals);

    /**
     * Loads chart data from the recordset, using the given column indexes and skipping the given
     * number of leading rows.
     */
    void setDataSet(AppRecordset rs, int[] serviceCol, int skipRows);

    Control getControl();

    /**
     * Builds or rebuilds the chart from the data and properties that were set.
     */
    void createChart();

    /**
     * Registers the provider that receives detailed information on items in the legend.
     *
     * @param provider The "Details Provider" to which this ChartGenerator sends its latest item selection.
     */
    void setLegendDetailsProvider(LegendDetailsProvider provider);
}
