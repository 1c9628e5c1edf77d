/*
 * Plugs the Fusion backend into the chart layer and resolves the files it needs. It returns the
 * shared capabilities object and builds a new generator under the given SWT parent. At class load
 * it fixes two absolute directory paths: chart movies under the application root, and chart data
 * under the user folder's tmp directory. The getChartPath and getChartDataPath overloads then
 * append a file name to those paths, and the gallery overload first turns gallery, stacking and 3D
 * into a .swf name.
 */
package com.hp.ifc.ui.chart.fusion;

import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.ui.chart.ChartCapabilities;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.ChartProvider;
import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.ui.chart.StackStyle;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

public class FusionChartProvider implements ChartProvider {

	@Override
	public ChartCapabilities getChartCapabilities() {
		return FusionChartCapabilities.getInstance();
	}
	
	@Override
	public ChartGenerator newChartGenerator(Composite parent) {
		return new FusionChartGenerator(parent);
	}


	/**
	 * The static block below reads chartDir and chartDataDir, and Java runs static initializers in
	 * source order, so both field initializers must stay above it.
	 */
	private static final File chartDir = new File(AppSettings.getRootFolder(), "repo\\charts");

    private static final String chartPath;
    
    private static final File chartDataDir = new File(AppSettings.getUserFolder(), "tmp");

    private static final String chartDataPath;
    
    static {
    	// The separator falls back to a backslash if the property is unset. The trailing separator
    	// lets callers append a bare name: a directory D becomes D plus the separator, and
    	// getChartPath("Pie2D.swf") then yields a path inside D.
    	String pathSep = System.getProperty("file.separator", "\\");
    	
    	String path = chartDir.getAbsolutePath();
        if(!path.endsWith(pathSep)) {
        	path = path + pathSep;
        }
        
		chartPath = path;
		
    	path = chartDataDir.getAbsolutePath();
        if(!path.endsWith(pathSep)) {
        	path = path + pathSep;
        }

		chartDataPath = path;
    }

    
    static File getChartDir() {
        return chartDir;
    }

    static String getChartPath() {
        return chartPath;
    }
    
    static String getChartPath(String chartName) {
    	return chartPath + chartName;
    }
    
    static String getChartPath(Gallery gallery, StackStyle stackStyle, boolean is3d) {
        return getChartPath(__getChartPath(gallery, stackStyle, is3d));
    }
    
    
    static File getChartDataDir() {
        return chartDataDir;
    }
    
    static String getChartDataPath() {
        return chartDataPath;
    }

    static String getChartDataPath(String chartName) {
    	return chartDataPath + chartName;
    }

    
    /**
     * stackStyle matters only for BAR and GANTT, and any value other than NOSTACKED picks the
     * stacked file; is3d is ignored for AREA, LINES, SCATTER and BUBBLE. For example, GANTT,
     * stacked, 3D gives "StackedBar3D.swf", and BAR, NOSTACKED, 2D gives "MSColumn2D.swf".
     */
    private static String __getChartPath(Gallery gallery, StackStyle stackStyle, boolean is3d) {
    	if (gallery == Gallery.AREA) {
    		return "MSArea.swf";
	    }
	    else if (gallery == Gallery.BAR) {
	    	if(stackStyle == StackStyle.NOSTACKED) {
	    		return is3d ?"MSColumn3D.swf"
		    					: "MSColumn2D.swf";
	    	}
	    	else {
	    		return is3d ? "StackedColumn3D.swf"
    					: "StackedColumn2D.swf";
	    	}
	    }
	    else if (gallery == Gallery.GANTT) {
	    	if(stackStyle == StackStyle.NOSTACKED) {
	    		return is3d ? "MSBar3D.swf"
		    					:"MSBar2D.swf";
	    	}
	    	else {
	    		return is3d ? "StackedBar3D.swf"
    					: "StackedBar2D.swf";
	    	}
	    }
	    else if (gallery == Gallery.LINES) {
	    	return "MSLine.swf"; 
	    }
	    else if (gallery == Gallery.PIE) {
	    	return is3d ? "Pie3D.swf"
	    				: "Pie2D.swf";
	    }
	    else if (gallery == Gallery.SCATTER) {
	    	return "Scatter.swf";
	    }
	    else if (gallery == Gallery.DOUGHNUT) {
	    	return is3d ? "Doughnut3D.swf"
	    				: "Doughnut2D.swf";
	    }
	    else if (gallery == Gallery.SCATTER) {
	    	return "Scatter.swf";
	    }
	    else if (gallery == Gallery.BUBBLE) {
	    	return "Bubble.swf";
	    }
    	
    	// For a gallery with no mapping, including null, the result is empty, so
    	// getChartPath(gallery, ...) returns just the chart directory path.
    	return "";
    }
    
}
