package com.hp.ifc.ui.chart;

import org.eclipse.swt.graphics.Image;

/**
 * Describes which optional features a chart implementation offers, so callers can show only the
 * controls that are supported.
 */
public interface ChartCapabilities {
    /**
     * Returns true if a custom properties dialog is supported.
     */
    boolean customPropertiesDialogSupported();

    /**
     * Show the properties dialog.
     * @param chartGenerator The chart we wish to view the properties of.
     */
    void showCustomPropertiesDialog(ChartGenerator chartGenerator);

    /**
     * Returns the gallery styles supported.
     */
    Gallery[] galleriesSupported();

    /**
     * Returns true if stacked style is supported.
     */
    boolean isStackedSupported(Gallery gallery);

    /**
     * Returns true if grid style is supported.
     */
    boolean isGridSupported(Gallery gallery);

    /**
     * Returns true if 3d on/off supported.
     */
    boolean is3dSupported(Gallery gallery);

    /**
     * Zoom is only offered when this returns true.
     */
    boolean isZoomSupported();

    /**
     * Zooms the chart in the given direction.
     */
    void zoom(ChartGenerator chartGenerator,Zoom zoom);

    boolean isPrintSupported();

    void print(ChartGenerator chartGenerator);

    boolean isSaveSupported();

    void save(ChartGenerator chartGenerator,String fileName);

    boolean isCopySupported();

    /**
     * Returns the chart as an image, used for copying.
     */
    Image getImage(ChartGenerator chartGenerator);
}
