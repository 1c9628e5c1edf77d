/*
 * Single shared ChartCapabilities instance describing what the Flash-based charts offer: which
 * galleries exist, and which of stacking, grids and 3D each gallery allows. Of the optional
 * features, only copy is reported as supported; custom dialog, zoom, print and save report false
 * and their action methods do nothing, except zoom. zoom and getImage act on the FlashContainer of
 * the generator passed in, so both expect a FusionChartGenerator.
 */
package com.hp.ifc.ui.chart.fusion;

import com.hp.ifc.ui.chart.ChartCapabilities;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.ui.chart.Zoom;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

class FusionChartCapabilities implements ChartCapabilities {

	private static FusionChartCapabilities CAPABILITIES_INSTANCE = new FusionChartCapabilities();
	
	public static ChartCapabilities getInstance() {
		return CAPABILITIES_INSTANCE;
	}
	
	private FusionChartCapabilities(){}

	public boolean customPropertiesDialogSupported() {
		return false;
	}

	public void showCustomPropertiesDialog(ChartGenerator generator) {
		//NO-OP
	}

	public Gallery[] galleriesSupported() {
		return new Gallery[] {
				Gallery.AREA,
				Gallery.BAR,
				Gallery.DOUGHNUT,
				Gallery.GANTT,
				Gallery.LINES,
				Gallery.PIE,
				Gallery.SCATTER
		};
	}

	/**
	 * Stacking is offered only for BAR and GANTT.
	 */
	public boolean isStackedSupported(Gallery gallery) {
		if(gallery == Gallery.BAR ||
				gallery == Gallery.GANTT) {
			return true;
		}
		return false;
	}

	/**
	 * Grids are offered for every gallery except PIE and DOUGHNUT, matching DataFileCreator, where
	 * only the category and scatter builders read the grid style.
	 */
	public boolean isGridSupported(Gallery gallery) {
		if(gallery == Gallery.PIE ||
				gallery == Gallery.DOUGHNUT) {
			return false;
		}
		return true;
	}

	public boolean is3dSupported(Gallery gallery) {
		if(gallery == Gallery.DOUGHNUT ||
				gallery == Gallery.BAR ||
				gallery == Gallery.GANTT ||
				gallery == Gallery.PIE) {
			return true;
		}
		return false;
	}

	public boolean isZoomSupported() {
		return false;
	}

	/**
	 * IN maps to 50, OUT to 200 and any other value to 0; the generator is cast to
	 * FusionChartGenerator, so another implementation throws ClassCastException.
	 */
	public void zoom(ChartGenerator generator, Zoom type) {
		int factor = 0;
		if(type == Zoom.IN) {
			factor = 50;
		} else if(type == Zoom.OUT) {
			factor = 200;
		}
        FusionChartGenerator fcGenerator = (FusionChartGenerator) generator;
        FlashContainer flashContainer = fcGenerator.getFlashContainer();
        flashContainer.zoom(factor);
	}

	public boolean isPrintSupported() {
		return false;
	}

	public void print(ChartGenerator generator) {
		//NO-OP
	}

	public boolean isSaveSupported() {
		return false;
	}

	public void save(ChartGenerator generator, String filename) {
		//NO-OP
	}
	
	public boolean isCopySupported() {
		return true;
	}

	/**
	 * Copies by screen capture: the container's top-left corner in display coordinates and its
	 * size define the area copied from a display-wide GC into a new Image of that size, which the
	 * caller owns and must dispose.
	 */
	public Image getImage(ChartGenerator generator) {
		FusionChartGenerator fcGenerator = (FusionChartGenerator) generator;
		FlashContainer flashContainer = fcGenerator.getFlashContainer();
		Point flashLocation = flashContainer.getLocation();
		flashLocation = flashContainer.toDisplay(new Point(0, 0));
		Point flashSize = flashContainer.getSize();
		GC gc = new GC(flashContainer.getDisplay());
		Image image = new Image(flashContainer.getDisplay(), flashSize.x, flashSize.y);
		gc.copyArea(image, flashLocation.x, flashLocation.y);
		gc.dispose();
		return image;
	}
}
