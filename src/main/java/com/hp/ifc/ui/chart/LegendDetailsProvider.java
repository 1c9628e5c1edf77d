package com.hp.ifc.ui.chart;

/**
 * By implementing this interface with your own implementation of the showDetails method,
 * you can modify the behaviour invoked on a particular item on the legend.
 */
public interface LegendDetailsProvider {
    /**
     * Called with the name of the legend item that was selected.
     */
    void showDetails(String itemName);
}
