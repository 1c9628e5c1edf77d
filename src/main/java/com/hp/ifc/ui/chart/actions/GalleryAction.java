package com.hp.ifc.ui.chart.actions;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.chart.ChartGenerator;
import com.hp.ifc.ui.chart.Gallery;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * This action is a composite action that provides to the user a list of several
 * types of charts. The chart choosen by the user will then be displayed by the owner class.
 */
public class GalleryAction extends Action {
    /**
     * <code>StackStyleAction</code> variable 
     */
    private StackStyleAction stackStyleAction;
    
    /**
     * <code>GridStyleAction</code> variable.
     */
    private GridStyleAction gridStyleAction;
    
    /**
     * <code>Toggle3d2dAction</code> variable.
     */
    private Toggle3d2dAction toggle3d2dAction;
    
    /**
     * <code>ChartGenerator</code> variable
     */
    private ChartGenerator chartGenerator;

    /*
     * The <code>SetGalleryAction</code> is called when the user select a chart
     * type.
     */
    private class SetGalleryAction extends Action {
        /**
         * A <code>Gallery</code> to be choosen by the user.
         */
        private Gallery gallery;

        /**
         * @param g
         *            a <code>Gallery</code> to be choosen by the user
         */
        public SetGalleryAction(final Gallery g) {
            // Radio style makes the items in one drop-down mutually exclusive, so only the chosen
            // gallery shows as checked.
            super(g.getName(), IAction.AS_RADIO_BUTTON);
            this.gallery = g;
            ImageDescriptor image = AppUIManager.getImageProvider().getImageDescriptor("chart/" + gallery.getImage());
            // Identity comparison marks the generator's current gallery as checked and gives the
            // owning drop-down the same icon, since items are rebuilt each time the menu opens.
            if (chartGenerator.getGallery() == g) {
                setChecked(true);
                GalleryAction.this.setImageDescriptor(image);
            }

            setImageDescriptor(image);
        }

        /**
         * Applies the chosen <code>Gallery</code> to the chart generator and
         * updates the owning drop-down action.
         */
        public void run() {        
            // The generator is updated first, then the drop-down's tooltip, icon and the
            // enablement of the related actions follow the new gallery.
            chartGenerator.setGallery(gallery);
            setGallery(gallery);
        }
    }

    /**
     * @param stackStyleAction a <code>StackStyleAction</code> variable.
     * @param gridStyleAction a <code>GridStyleAction</code> variable.
     * @param toggle3d2dAction a <code>Toggle3d2dAction</code> variable.
     * @param chartGenerator a <code>ChartGenerator</code> variable.
     */
    public GalleryAction(final StackStyleAction stackStyleAction, final GridStyleAction gridStyleAction,
	    final Toggle3d2dAction toggle3d2dAction, final ChartGenerator chartGenerator) {

        // Drop-down style means clicking shows the menu from getMenuCreator; run itself does
        // nothing.
        super("Gallery", IAction.AS_DROP_DOWN_MENU);
        this.stackStyleAction = stackStyleAction;
        this.gridStyleAction = gridStyleAction;
        this.toggle3d2dAction = toggle3d2dAction;
        this.chartGenerator = chartGenerator;
        // Starts with BAR so the tooltip, icon and related actions are set before any chart
        // gallery is read; this does not change the generator.
        setGallery(Gallery.BAR);
    }

    public void run() {
    }

    /**
     * Updates the tooltip and image for the given <code>Gallery</code> and
     * enables the three related actions according to what it supports.
     * 
     * @param g
     *            a <code>Gallery</code> to be choosen by the user
     */
    public void setGallery(final Gallery g) {
        this.setToolTipText(g.getName());
        setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("chart/" + g.getImage()));

        // Any of the three related actions may be null, in which case it is simply not updated.
        if (null != stackStyleAction) {
            stackStyleAction.setEnabled(chartGenerator.getChartCapabilities().isStackedSupported(g));
        }
        if (null != gridStyleAction) {
            gridStyleAction.setEnabled(chartGenerator.getChartCapabilities().isGridSupported(g));
        }
        if (null != toggle3d2dAction) {
            toggle3d2dAction.setEnabled(chartGenerator.getChartCapabilities().is3dSupported(g));
        }

    }

    /**
     * Creates the drop-down menu listing the supported <code>Gallery</code>
     * types; its items are rebuilt each time the menu is about to be shown.
     * 
     * @return the menu creator for the drop-down menu. 
     */
    public IMenuCreator getMenuCreator() {
        // The menu is created lazily once per creator and reused; dispose releases it only if it
        // exists and is not already disposed.
        return new IMenuCreator() {
            /**
             * <code>Menu</code> variable
             */
            private Menu menu;

            public void dispose() {
                if (menu != null && !menu.isDisposed()) {
                    menu.dispose();
                }
            }

            public Menu getMenu(final Control parent) {
                if (menu == null) {
                    MenuManager menuManager = new MenuManager();
                    // All items are removed before each showing, so the listener below re-adds
                    // fresh items that reflect the generator's current gallery and supported
                    // galleries.
                    menuManager.setRemoveAllWhenShown(true);
                    menu = menuManager.createContextMenu(parent);
                    
                    menuManager.addMenuListener(new IMenuListener() {
                        public void menuAboutToShow(final IMenuManager menuMgr) {
                            /** 
                             * For each gallery, creates a new action to be
                             * shown to the user.
                             */
                            for (Gallery g : chartGenerator.getChartCapabilities().galleriesSupported()) {
                                menuMgr.add(new SetGalleryAction(g));
                            }
                        }
                    });
                }
                return menu;
            }

            // Returns the menu built for a Control parent, or null if none was built; no cascading
            // submenu is created here.
            public Menu getMenu(final Menu parent) {
                return menu;
            }
        };
    }
}
