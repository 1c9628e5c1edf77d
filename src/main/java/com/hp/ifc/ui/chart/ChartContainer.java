/*
 * Wraps one ChartGenerator in a composite, with a toolbar of chart actions above the chart
 * control. The constructor asks the generator for its ChartCapabilities. It adds save, copy,
 * print, properties and zoom actions only when these are supported, while the gallery, stack,
 * grid, 3D, legend and point label actions are always added. updateUI copies the generator's
 * current settings back into those always-present actions, so calling it after the generator's
 * settings change brings the toolbar back in line.
 */
package com.hp.ifc.ui.chart;

import com.hp.ifc.ui.AppChartView;
import com.hp.ifc.ui.chart.actions.CopyAction;
import com.hp.ifc.ui.chart.actions.GalleryAction;
import com.hp.ifc.ui.chart.actions.GridStyleAction;
import com.hp.ifc.ui.chart.actions.PrintAction;
import com.hp.ifc.ui.chart.actions.SaveAction;
import com.hp.ifc.ui.chart.actions.ShowPropertiesDialogAction;
import com.hp.ifc.ui.chart.actions.StackStyleAction;
import com.hp.ifc.ui.chart.actions.Toggle3d2dAction;
import com.hp.ifc.ui.chart.actions.ToggleLegendAction;
import com.hp.ifc.ui.chart.actions.TogglePointLabelAction;
import com.hp.ifc.ui.chart.actions.ZoomAction;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * ChartContainer is the container for all UI controls related to a ChartGenerator .
 */
public class ChartContainer extends Composite{
    /**
     * Created once when the class loads and shared by every container, so the provider chosen by
     * ChartProviderFactory applies to all charts.
     */
    private static ChartProvider chartProvider = ChartProviderFactory.createChartProvider();
    private AppChartView parent;
    private ChartGenerator chartGenerator;
    private GalleryAction galleryAction;
    private StackStyleAction stackStyleAction;
    private GridStyleAction gridStyleAction;
    private Toggle3d2dAction toggle3d2dAction;
    private ToggleLegendAction toggleLegendAction;
    private TogglePointLabelAction togglePointLabel;

    public ChartContainer(AppChartView parent){
        super(parent,SWT.NONE);

        this.parent=parent;
        // Passing this container as parent makes the generator's control a child here, which the
        // form layout below then positions.
        chartGenerator = chartProvider.newChartGenerator(this);

        setLayout(new FormLayout());
        ToolBarManager cvToolBar = new ToolBarManager(new ToolBar(this,SWT.FLAT));

        ChartCapabilities cap = chartGenerator.getChartCapabilities();

        if(cap.isSaveSupported()){
            cvToolBar.add(new SaveAction(chartGenerator));
        }
        if(cap.isCopySupported()){
            cvToolBar.add(new CopyAction(chartGenerator));
        }
        if(cap.isPrintSupported()){
            cvToolBar.add(new PrintAction(parent,chartGenerator));
        }

        cvToolBar.add(new Separator());

        // Created first because GalleryAction takes all three in its constructor.
        stackStyleAction=new StackStyleAction(chartGenerator);
        toggle3d2dAction = new Toggle3d2dAction(chartGenerator);
        gridStyleAction=new GridStyleAction(chartGenerator);

        cvToolBar.add(galleryAction=new GalleryAction(stackStyleAction,gridStyleAction,toggle3d2dAction,chartGenerator));

        cvToolBar.add(stackStyleAction);

        cvToolBar.add(gridStyleAction);

        cvToolBar.add(toggle3d2dAction);

        cvToolBar.add(new Separator());

        cvToolBar.add(toggleLegendAction = new ToggleLegendAction(chartGenerator));

        cvToolBar.add(togglePointLabel = new TogglePointLabelAction(chartGenerator));

        if(cap.customPropertiesDialogSupported()){
            cvToolBar.add(new Separator());
            cvToolBar.add(new ShowPropertiesDialogAction(chartGenerator));
        }

        // The zoom in and zoom out actions share one separator and are added together only when
        // the capabilities allow zooming.
        if(cap.isZoomSupported()){
            cvToolBar.add(new Separator());
            cvToolBar.add(new ZoomAction(chartGenerator,Zoom.IN));
            cvToolBar.add(new ZoomAction(chartGenerator,Zoom.OUT));

        }

        // Forces the toolbar to build its items now, before its control is laid out.
        cvToolBar.update(true);

        // The toolbar is attached to the top edge and stretched across the full width.
        FormData fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.left = new FormAttachment(0,0);
        fd.right = new FormAttachment(100,0);
        cvToolBar.getControl().setLayoutData(fd);

        fd = new FormData();
        // The chart control starts right under the toolbar and fills the rest of the container to
        // its right and bottom edges.
        fd.top = new FormAttachment(cvToolBar.getControl(),0);
        fd.left = new FormAttachment(0,0);
        fd.right = new FormAttachment(100,0);
        fd.bottom = new FormAttachment(100,0);
        chartGenerator.getControl().setLayoutData(fd);
    }

  public AppChartView getChartView(){
        return parent;
    }

    public ChartGenerator getChartGenerator(){
        return chartGenerator;
    }
    /**
     * Refreshes only the actions kept in fields; the optional save, copy, print, properties and
     * zoom actions carry no state here.
     */
    public void updateUI(){
        galleryAction.setGallery(chartGenerator.getGallery());
        stackStyleAction.setStackStyle(chartGenerator.getStackStyle());
        gridStyleAction.setGridStyle(chartGenerator.getGridStyle());
        toggle3d2dAction.setChecked(chartGenerator.is3D());
        toggleLegendAction.setChecked(chartGenerator.isLegendBoxVisible());
        togglePointLabel.setChecked(chartGenerator.isPointLabelVisible());

    }

}
