/*
 * Chooses the chart provider from the chartProvider system property, which defaults to jfree.
 */
package com.hp.ifc.ui.chart;

import com.hp.ifc.ui.chart.fusion.FusionChartProvider;
import com.hp.ifc.ui.chart.jfree.JFreeChartProvider;

import java.util.HashMap;
import java.util.Map;

public class ChartProviderFactory {

    public static ChartProvider createChartProvider() {
        String providerClassName = System.getProperty("chartProvider", "jfree");
        // Accepts either a short name or a provider's full class name; an unknown name yields null
        // here.
        Class<? extends ChartProvider> providerClass = cache.get(providerClassName);
        try {
            return providerClass.newInstance();
        } catch (Exception e) {
            // Any failure falls back to JFree, including a name missing from the cache or an
            // instantiation error.
            return new JFreeChartProvider();
        }
    }

    private static Map<String, Class<? extends ChartProvider>> cache = new HashMap<String, Class<? extends ChartProvider>>();

    static {
        cache.put("jfree", JFreeChartProvider.class);
        cache.put(JFreeChartProvider.class.getName(),JFreeChartProvider.class);
        cache.put("fusion", FusionChartProvider.class);
        cache.put(FusionChartProvider.class.getName(),FusionChartProvider.class);
    }
}
