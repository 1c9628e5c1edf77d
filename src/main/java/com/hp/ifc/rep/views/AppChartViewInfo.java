/*
 * Holds a chart's settings and turns them into the query inputs a chart needs.
 * toAttributeSelection or toAttributeSelection2, getFunctions and getGroupBySelection must
 * describe the same columns: y (or the primary key) in 0, x in 1, and series in 2 only while no
 * second y is set. The static helpers last, isEntityRef and isOrdered inspect the final attribute
 * of a path through the object model. The other methods read and write display settings such as
 * axis scaling, title and colours.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAggregateFunctionsEnum;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart view: a y value (an aggregate function of an attribute, or the count of items)
 * per x value, optionally split by a series attribute or set beside a second y value.
 */
public class AppChartViewInfo extends AppAbstractViewInfo {

    private static final long serialVersionUID = 1L;

    /** The count of items, the function of a y axis without attribute. */
    private static final int COUNT = 1;

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        private static final long serialVersionUID = 1L;

        public Class getViewerClass() {
            // Resolves the chart viewer class by name through the inherited forName helper.
            return forName("com.hp.ifc.ui.AppChartView");
        }
    }

    /**
     * Attribute paths are arrays of OIDs walked from the view's entity; the helpers here read only
     * the last element's attribute info.
     */
    private AppOID[] xaxisAttribute;
    /**
     * Zero means no function for the x column, so getFunctions leaves column 1 out.
     */
    private int xaxisFunction;
    private AppOID[] yaxisAttribute;
    /**
     * Defaults to COUNT, which pairs with a null yaxisAttribute so that a new chart counts items
     * by their primary key.
     */
    private int yaxisFunction = COUNT;
    /**
     * While set, the series attribute is dropped from every selection, function map and grouping,
     * and toAttributeSelection2 puts this path in column 0.
     */
    private AppOID[] y2Attribute;
    private AppOID[] seriesAttribute;
    /**
     * As with xaxisFunction, zero keeps column 2 out of getFunctions.
     */
    private int seriesFunction;
    private AppOID detailsViewID;
    /**
     * The autoscale flags default to true, and the minimum and maximum beside each start at 0.0.
     */
    private boolean xaxisAutoScale = true;
    private double xaxisMinimum;
    private double xaxisMaximum;
    private boolean yaxisAutoScale = true;
    private double yaxisMinimum;
    private double yaxisMaximum;
    private boolean showEmptyValuesAsZero;
    private String title;
    private short gallery;
    private short stacked;
    private short grid;
    private boolean chart3D;
    private boolean serLegBox = true;
    private boolean showTips = true;
    /**
     * A new chart starts with its own AppColor built from components 255, 255, 255, and
     * getBackColor hands out that same object.
     */
    private AppColor backColor = new AppColor(255, 255, 255);

    public AppChartViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
        // The x axis starts on the first field of the view when it has any; otherwise it stays
        // null until setXaxisAttribute.
        AppFieldInfo[] fields = getFields();
        if (fields.length > 0)
            xaxisAttribute = fields[0].getAttribute();
    }

    public int getType() {
        return AppViewTypeEnum.CHART;
    }

    /** Column 0 the y value (the primary key when counting), 1 the x value, 2 the series. */
    public AppAttributeSelection toAttributeSelection() {
        return toSelection(yaxisAttribute);
    }

    /** As toAttributeSelection, with the second y value in column 0. */
    public AppAttributeSelection toAttributeSelection2() {
        return toSelection(y2Attribute);
    }

    /**
     * Builds the shared column layout. For example, with y null, x [A], series [S] and no y2, the
     * columns are [primary key], [A], [S]; with y2 set, the same inputs give only two columns. The
     * series test must match those in getFunctions and getGroupBySelection, or the column indexes
     * drift apart.
     */
    private AppAttributeSelection toSelection(AppOID[] y) {
        AppAttributeSelection as = new AppAttributeSelection();
        // A null y path means counting, so the entity's primary key fills column 0 as a one-step
        // path.
        as.putValue(y != null ? y : new AppOID[] { getEntityInfo().getPrimaryKeyID() });
        as.putValue(xaxisAttribute);
        if (seriesAttribute != null && y2Attribute == null)
            as.putValue(seriesAttribute);
        return as;
    }

    /**
     * The function of each column of toAttributeSelection, by column index (Integer to
     * Integer, AppAggregateFunctionsEnum): the aggregate of column 0, the date format of the x
     * value and of the series; columns without function are left out.
     */
    public AppMap getFunctions() {
        AppMap functions = new AppMap();
        // Column 0 always gets an entry, even for the COUNT default, because the selection always
        // holds a y column.
        functions.put(Integer.valueOf(0), Integer.valueOf(yaxisFunction));
        if (xaxisFunction != 0)
            functions.put(Integer.valueOf(1), Integer.valueOf(xaxisFunction));
        // Uses the same condition as toSelection, so index 2 is used only when that column exists.
        if (seriesAttribute != null && y2Attribute == null && seriesFunction != 0)
            functions.put(Integer.valueOf(2), Integer.valueOf(seriesFunction));
        return functions;
    }

    /** The x value and the series, which the y values are grouped by. */
    public AppAttributeSelection getGroupBySelection() {
        // Here x sits in column 0 and series in column 1, one index lower than in toSelection,
        // because no y column comes first.
        AppAttributeSelection as = new AppAttributeSelection();
        as.putValue(xaxisAttribute);
        if (seriesAttribute != null && y2Attribute == null)
            as.putValue(seriesAttribute);
        return as;
    }

    /** The numeric fields, those a y value can be computed of. */
    public AppFieldInfo[] getAvailableFieldsY(AppRoleInfo role) {
        // Filters the role's available fields from the superclass down to those whose last
        // attribute has primitive type 0, keeping their order; when none match, an empty array
        // comes back.
        AppFieldInfo[] all = getAvailableFields(role);
        List<AppFieldInfo> numeric = new ArrayList<AppFieldInfo>();
        for (int i = 0; i < all.length; i++)
            if (all[i].getAttributeInfo().getPrimitiveType() == 0)
                numeric.add(all[i]);
        return numeric.toArray(new AppFieldInfo[numeric.size()]);
    }

    private static AppAttributeInfo last(AppOID[] path) {
        // Returns null for a null or empty path; otherwise returns the attribute info of the last
        // OID, which callers check for null before use.
        return path == null || path.length == 0 ? null : AppObjectModel.getAttributeInfo(path[path.length - 1]);
    }

    private static boolean isEntityRef(AppOID[] path) {
        AppAttributeInfo ai = last(path);
        // Compares the last attribute's system type with a fixed code; false when the path has no
        // attribute.
        return ai != null && ai.getSystemType() == 372965377L;
    }

    private static boolean isOrdered(AppOID[] path) {
        AppAttributeInfo ai = last(path);
        // True only when the last attribute points to an entity that has an ordering attribute;
        // both links are checked for null first.
        return ai != null && ai.getEntityToInfo() != null && ai.getEntityToInfo().getOrderingAttributeID() != null;
    }

    public boolean isXaxisEntityRef() {
        return isEntityRef(xaxisAttribute);
    }

    public boolean isXaxisAttributeOrdered() {
        return isOrdered(xaxisAttribute);
    }

    public boolean isSeriesEntityRef() {
        return isEntityRef(seriesAttribute);
    }

    public boolean isSeriesAttributeOrdered() {
        return isOrdered(seriesAttribute);
    }

    public AppAttributeInfo getYAttributeInfo() {
        return last(yaxisAttribute);
    }

    public AppAttributeInfo getY2AttributeInfo() {
        return last(y2Attribute);
    }

    public String getXstring() {
        // Gives empty text when no x attribute is set, instead of passing null to the dictionary.
        return xaxisAttribute == null ? "" : AppDictionary.getInstance().getAttributeText(xaxisAttribute, false);
    }

    /** The y function and attribute, e.g. "Sum Costs"; the function alone when counting. */
    public String getYstring() {
        String f = AppAggregateFunctionsEnum.toString(yaxisFunction);
        return yaxisAttribute == null ? f : f + " " + AppDictionary.getInstance().getAttributeText(yaxisAttribute, false);
    }

    public AppOID[] getXaxisAttribute() {
        return xaxisAttribute;
    }

    public void setXaxisAttribute(AppOID[] xaxisAttribute) {
        this.xaxisAttribute = xaxisAttribute;
    }

    public int getXaxisFunction() {
        return xaxisFunction;
    }

    public void setXaxisFunction(int xaxisFunction) {
        this.xaxisFunction = xaxisFunction;
    }

    public AppOID[] getYaxisAttribute() {
        return yaxisAttribute;
    }

    public void setYaxisAttribute(AppOID[] yaxisAttribute) {
        this.yaxisAttribute = yaxisAttribute;
    }

    public int getYaxisFunction() {
        return yaxisFunction;
    }

    public void setYaxisFunction(int yaxisFunction) {
        this.yaxisFunction = yaxisFunction;
    }

    public AppOID[] getY2Attribute() {
        return y2Attribute;
    }

    public void setY2Attribute(AppOID[] y2Attribute) {
        this.y2Attribute = y2Attribute;
    }

    public AppOID[] getSeriesAttribute() {
        return seriesAttribute;
    }

    public void setSeriesAttribute(AppOID[] seriesAttribute) {
        this.seriesAttribute = seriesAttribute;
    }

    public int getSeriesFunction() {
        return seriesFunction;
    }

    public void setSeriesFunction(int seriesFunction) {
        this.seriesFunction = seriesFunction;
    }

    public AppOID getDetailsViewID() {
        return detailsViewID;
    }

    public void setDetailsView(AppOID detailsViewID) {
        this.detailsViewID = detailsViewID;
    }

    public boolean getXaxisAutoScale() {
        return xaxisAutoScale;
    }

    public void setXaxisAutoScale(boolean xaxisAutoScale) {
        this.xaxisAutoScale = xaxisAutoScale;
    }

    public double getXaxisMinimum() {
        return xaxisMinimum;
    }

    public void setXaxisMinimum(double xaxisMinimum) {
        this.xaxisMinimum = xaxisMinimum;
    }

    public double getXaxisMaximum() {
        return xaxisMaximum;
    }

    public void setXaxisMaximum(double xaxisMaximum) {
        this.xaxisMaximum = xaxisMaximum;
    }

    public boolean getYaxisAutoScale() {
        return yaxisAutoScale;
    }

    public void setYaxisAutoScale(boolean yaxisAutoScale) {
        this.yaxisAutoScale = yaxisAutoScale;
    }

    public double getYaxisMinimum() {
        return yaxisMinimum;
    }

    public void setYaxisMinimum(double yaxisMinimum) {
        this.yaxisMinimum = yaxisMinimum;
    }

    public double getYaxisMaximum() {
        return yaxisMaximum;
    }

    public void setYaxisMaximum(double yaxisMaximum) {
        this.yaxisMaximum = yaxisMaximum;
    }

    public boolean getShowEmptyValuesAsZero() {
        return showEmptyValuesAsZero;
    }

    public void setShowEmptyValuesAsZero(boolean showEmptyValuesAsZero) {
        this.showEmptyValuesAsZero = showEmptyValuesAsZero;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public short getGallery() {
        return gallery;
    }

    public void setGallery(short gallery) {
        this.gallery = gallery;
    }

    public short getStacked() {
        return stacked;
    }

    public void setStacked(short stacked) {
        this.stacked = stacked;
    }

    public short getGrid() {
        return grid;
    }

    public void setGrid(short grid) {
        this.grid = grid;
    }

    public boolean getChart3D() {
        return chart3D;
    }

    public void setChart3D(boolean chart3D) {
        this.chart3D = chart3D;
    }

    public boolean getSerLegBox() {
        return serLegBox;
    }

    public void setSerLegBox(boolean serLegBox) {
        this.serLegBox = serLegBox;
    }

    public boolean getShowTips() {
        return showTips;
    }

    public AppColor getBackColor() {
        return backColor;
    }

    public void setBackColor(AppColor backColor) {
        this.backColor = backColor;
    }
}
