package com.hp.ifc.ui.cpl;

/**
 * System panel of the service-pack settings.
 */
public class AppSPSystemPanelViewInfo extends AppSystemPanelViewInfo {
}
