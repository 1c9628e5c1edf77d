/*
 * Tests JFreeChartGenerator on a fresh SWT shell that is created before and disposed after each
 * test. loadTwoSeries fills a two-row recordset with a text x label and two numeric series, then
 * feeds the generator in a fixed order: view properties, one legend name per series, then the
 * dataset. One test switches the gallery to pie and back to bar and reads a zero value from the
 * bar plot. The other sets a candlestick gallery with a fixed x range on the view before loading,
 * then builds the chart and checks that it has an XY plot.
 */
package com.hp.ifc.ui.chart.jfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.plot.CategoryPlot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The chart of a view keeps its data when the gallery changes, and a candlestick chart builds with a fixed x range.
 */
public class JFreeChartGeneratorTest {

    private Shell shell;
    private JFreeChartGenerator generator;

    @Before
    public void setUp() {
        shell = new Shell(Display.getDefault());
        generator = new JFreeChartGenerator(shell);
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    /** Two series as AppChartView.setSeriesRecordset hands them over: the x label, then one value field each. */
    private void loadTwoSeries(AppChartViewInfo vi) {
        AppFieldFactory f = AppFieldFactory.getInstance();
        AppRecordset rs = new AppRecordset();
        rs.setFields(new AppField[] { f.createField(AppField.STRING, "Xas", 255), f.createField(AppField.DOUBLE, "Serie0", 16),
            f.createField(AppField.DOUBLE, "Serie1", 16) });
        rs.open();
        // Rows are x labels and columns are series, so Admin gets Active 3 and Locked 0, and User
        // gets Active 1 and Locked 2.
        double[][] values = { { 3, 0 }, { 1, 2 } };
        String[] xs = { "Admin", "User" };
        for (int r = 0; r < xs.length; r++) {
            rs.addNew();
            rs.getField(0).setString(xs[r]);
            rs.getField(1).setDouble(values[r][0]);
            rs.getField(2).setDouble(values[r][1]);
        }
        // Puts the recordset back on its first record after the inserts, before the generator is
        // given it.
        rs.moveFirst();
        vi.setTitle("Accounts per role");
        generator.loadProperties(vi);
        // Legend names follow the order of the value fields passed below, so field 1 is Active and
        // field 2 is Locked.
        generator.setSerLeg("Active");
        generator.setSerLeg("Locked");
        // Passes the value field indices 1 and 2, and index 0 as the label column.
        generator.setDataSet(rs, new int[] { 1, 2 }, 0);
    }

    @Test
    public void barChartAfterMultiplePieKeepsZeroValues() {
        loadTwoSeries(new AppChartViewInfo(new AppOID(201L), new AppOID(1L), null));
        // Passing through the pie gallery first means the bar chart is built after the
        // multiple-pie form of the same data.
        generator.setGallery(Gallery.PIE);
        generator.setGallery(Gallery.BAR);
        CategoryPlot plot = generator.getChart().getCategoryPlot();
        // The Locked/Admin cell holds the 0 from values[0][1], and it must come back as exactly 0
        // rather than be lost.
        assertEquals(0d, plot.getDataset().getValue("Locked", "Admin").doubleValue(), 0d);
    }

    @Test
    public void candlestickChartBuildsWithFixedXRange() {
        AppChartViewInfo vi = new AppChartViewInfo(new AppOID(201L), new AppOID(1L), null);
        // The gallery and axis settings go on the view info before loadTwoSeries, because
        // loadProperties reads them from there.
        vi.setGallery((short) Gallery.CANDLESTICK.getValue());
        vi.setXaxisAutoScale(false);
        vi.setXaxisMinimum(0);
        vi.setXaxisMaximum(10);
        loadTwoSeries(vi);
        generator.createChart();
        assertNotNull(generator.getChart().getXYPlot());
    }
}
