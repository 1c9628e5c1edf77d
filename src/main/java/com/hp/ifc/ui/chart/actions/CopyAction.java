/*
 * Copies the chart shown by the generator to the system clipboard as SWT image data, using the
 * image-data transfer type so other programs can paste it.
 */
package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.pentaho.di.core.clipboard.ImageDataTransfer;

public class CopyAction extends Action {
	private ChartGenerator generator;

	public CopyAction(final ChartGenerator generator) {
		super();
		this.generator = generator;
		setText(AppUIManager.getLabelProvider().getLabelText(1000172L));
		setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000174L));
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/copy"));
	}

	public void run() {
		final Image chartImage = generator.getChartCapabilities().getImage(generator);
		// The clipboard is tied to the display of the generator's control. If the capabilities
		// return no image, nothing is written and the clipboard keeps its earlier contents.
		final Clipboard cb = new Clipboard(generator.getControl().getDisplay());
		if(chartImage != null) {
			cb.setContents(new Object[] {chartImage.getImageData()}, new Transfer[] {ImageDataTransfer.getInstance()});
		}
	}
}
