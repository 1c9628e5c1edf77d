/*
 * Reports what the JFreeChart backend can do and carries out the properties dialog, zoom, print,
 * save and copy on a chart generator. A single shared instance serves every caller. Each action
 * casts the generator to JFreeChartGenerator and works on its chart or ChartComposite, so only
 * generators built by this package's provider may be passed; any other generator throws
 * ClassCastException.
 */
package com.hp.ifc.ui.chart.jfree;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.chart.ChartCapabilities;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.Gallery;
import com.hp.ifc.ui.chart.Zoom;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.experimental.chart.swt.editor.SWTChartEditor;

class JFreeChartCapabilities implements ChartCapabilities {

	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static JFreeChartCapabilities CAPABILITIES_INSTANCE = new JFreeChartCapabilities();
	
	public static ChartCapabilities getInstance() {
		return CAPABILITIES_INSTANCE;
	}

	private JFreeChartCapabilities() {}
	
	@Override
	public boolean customPropertiesDialogSupported() {
		return true;
	}
	@Override
	public void showCustomPropertiesDialog(ChartGenerator chartGenerator) {
		// The editor opens on the generator control's display and edits that generator's chart.
		new SWTChartEditor(chartGenerator.getControl().getDisplay(), ((JFreeChartGenerator)chartGenerator).getChart()).open();
	}


	
	@Override
	public Gallery[] galleriesSupported() {
		return new Gallery[] { 
				Gallery.AREA,
				Gallery.BAR,
				Gallery.GANTT,
				Gallery.LINES,
				Gallery.PIE,
				Gallery.POLAR,
				Gallery.SCATTER,
				Gallery.STEP
		};
	}
	
	@Override
	public boolean isStackedSupported(Gallery gallery) {
        // Only BAR and GANTT can be stacked; every other gallery, including null, returns false.
        if(Gallery.BAR == gallery || Gallery.GANTT == gallery) {
            return true;
        }
        
        return false;
	}

	@Override
	public boolean isGridSupported(Gallery gallery) {
        // Grid is off only for PIE and POLAR, so galleries not listed in galleriesSupported still
        // return true.
        if(Gallery.PIE == gallery || Gallery.POLAR == gallery) {
            return false;
        }
        
        return true;
	}

	@Override
	public boolean is3dSupported(Gallery gallery) {
        if(Gallery.LINES == gallery || Gallery.BAR == gallery
        		|| Gallery.GANTT == gallery || Gallery.PIE == gallery) {
            return true;
        }
        
        return false;
	}
	
    
	
	@Override
	public boolean isZoomSupported() {
		return true;
	}
	@Override
	public void zoom(ChartGenerator chartGenerator, Zoom type) {
		ChartComposite chartComp = ((JFreeChartGenerator)chartGenerator).getChartComposite();
		
		Rectangle rect = chartComp.getClientArea();
		
		// Zoom is anchored at the client area's origin (rect.x, rect.y). Any type other than IN or
		// OUT, including null, restores the automatic axis bounds.
		if (type == Zoom.IN) {
			chartComp.zoomInBoth(rect.x, rect.y);
		}
		else if (type == Zoom.OUT) {
			chartComp.zoomOutBoth(rect.x, rect.y);
		}
		else {		
			chartComp.restoreAutoBounds();
		}
	}


	
	@Override
	public boolean isPrintSupported() {
		return true;
	}
	@Override
	public void print(ChartGenerator chartGenerator) {
		ChartComposite chartComp = ((JFreeChartGenerator)chartGenerator).getChartComposite();
		
		chartComp.createChartPrintJob();
	}

	

	@Override
	public boolean isSaveSupported() {
		return true;
	}
	@Override
	public void save(ChartGenerator chartGenerator, String fileName) {
		ChartComposite chartComp = ((JFreeChartGenerator)chartGenerator).getChartComposite();
		
		// With a name, the format follows the extension, case-insensitively: ".png" gives PNG,
		// ".jpg" or ".jpeg" gives JPEG, and anything else raises an IOException. That error, like
		// a write failure, goes to the message box and nothing is thrown to the caller. The image
		// takes the composite's current width and height.
		if (fileName != null) {
			File file = new File(fileName);
			
			JFreeChart chart = chartComp.getChart();
			
			int width = chartComp.getBounds().width;
			int height = chartComp.getBounds().height;
			
			try {
				if (fileName.toLowerCase().endsWith(".png")) {
					ChartUtilities.saveChartAsPNG(file, chart, width, height);
				}
				else if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")) {
					ChartUtilities.saveChartAsJPEG(file, chart, width, height);				
				}
				else {
					throw new IOException("Unsupported file type: " + fileName);
				}
			} catch (IOException e) {
				AppMessageBox.showError(e);
			}
		}
		else {
			// A null file name hands the choice of file to ChartComposite's own save-as dialog.
			try {
				chartComp.doSaveAs();
			} catch (IOException e) {
				AppMessageBox.showError(e);
			}
		}
	}

	
	
	@Override
	public boolean isCopySupported() {
		return true;
	}
	@Override
	public Image getImage(ChartGenerator chartGenerator) {
		ChartComposite chartComp = ((JFreeChartGenerator)chartGenerator).getChartComposite();
		
		Control[] ctrls = chartComp.getChildren();
		Image chartImage = null;

		// Takes the first Canvas child and returns the image stored under its
		// "double-buffer-image" data key. The result is null when there is no Canvas child or that
		// key holds nothing.
		for (Control ctrl : ctrls) {
			if (ctrl instanceof Canvas) {
				chartImage = (Image) ((Canvas)ctrl).getData("double-buffer-image"); 
				break;
			}
		}
		
		return chartImage;
	}

}
