/*
 * Holds named int codes from 1 to 59, each prefixed hp, plus a REVISION string constant. The class
 * has only constants and no behavior.
 */
package com.hp.ifc.ui;

/**
 * Declared final so it cannot be subclassed. It has no explicit constructor, so the implicit
 * public one still allows instances, though no instance state exists.
 */
public final class AppHelpEnum {

    /**
     * Each code is unique. Value 6 is never assigned, so the sequence jumps from 5 to 7. Any code
     * that depends on these numbers must use the constants rather than assume the values are
     * contiguous.
     */
    public static final int hpAdvancedFind                   = 1;
    public static final int hpQuickFind                      = 2;
    public static final int hpControlPanel                   = 3;
    public static final int hpToolsOptions                   = 4;
    public static final int hpGeneralSettings                = 5;
    public static final int hpDefineRequiredFields           = 7;
    public static final int hpDefineCustomFields             = 8;
    public static final int hpLocalization                   = 9;
    public static final int hpAuthorization                  = 10;
    public static final int hpLicenseMaintance               = 11;

    /**
     * Blank lines split the constants into groups; the values keep climbing across groups without
     * restarting.
     */
    public static final int hpLayoutDesigner                 = 12;
    public static final int hpLayoutDesignerItemPropertySheet = 13;

    public static final int hpTimeZones                      = 14;
    public static final int hpServiceHours                   = 15;
    public static final int hpAuditPolicies                  = 16;
    public static final int hpMailDefaults                   = 17;

    public static final int hpFormDesigner                   = 18;

    public static final int hpOpenFormDialog                 = 19;
    public static final int hpChooseTemplateDialog           = 20;

    public static final int hpRuleManager                    = 21;

    public static final int hpDataExchange                   = 22;

    public static final int hpLogonDialog                    = 23;
    public static final int hpTrayManager                    = 24;
    public static final int hpTreeFieldDialog                = 25;

    public static final int hpDefineViews                    = 26;

    /**
     * These ten codes, 27 through 36, share the hpDefineViews prefix and sit together in value
     * order after hpDefineViews itself (26).
     */
    public static final int hpDefineViewsFields              = 27;
    public static final int hpDefineViewsFilter              = 28;
    public static final int hpDefineViewsOthersTreeView      = 29;
    public static final int hpDefineViewsOthersExplorerView  = 30;
    public static final int hpDefineViewsOthersTableView     = 31;
    public static final int hpDefineViewsOthersCardView      = 32;
    public static final int hpDefineViewsSortBy              = 33;
    public static final int hpDefineViewsGroupBy             = 34;
    public static final int hpDefineViewsAutoFormat          = 35;
    public static final int hpDefineViewsOthersChartView     = 36;

    public static final int hpChangePasswordDialog           = 37;

    public static final int hpDefineShortcutBar              = 38;

    public static final int hpUpdateAll                      = 39;
    public static final int hpTemplateValueOrTemplate        = 40;
    public static final int hpDefineItemIcon                 = 41;
    public static final int hpDefineItemSearchOptions        = 42;
    public static final int hpAttachmentSettings             = 43;

    public static final int hpFormDesignerProperties         = 44;

    public static final int hpAddShortCutDialog              = 45;

    public static final int hpShortCutProperties             = 46;

    public static final int hpDetailsEntityAccess            = 47;

    public static final int hpSPViewsDialog                  = 48;

    public static final int hpSPTemplatesDialog              = 49;

    public static final int hpSPViewSettingsDialog           = 50;

    public static final int hpReportingSettings              = 51;

    public static final int hpPasswordSettings               = 52;

    public static final int hpSPControlPanel                 = 53;

    public static final int hpDefineCalculatedFields         = 54;

    public static final int hpUpdateAllPrices                = 55;

    public static final int hpArchiveSettings                = 56;

    public static final int hpCopyFields                     = 57;

    public static final int hpSLAMetricPrerun                = 58;

    public static final int hpRescheduleTasks                = 59;

    /**
     * A string constant, unlike the int codes above, so it cannot be mixed up with them in a
     * switch on an int.
     */
    public static final String REVISION = "$Revision: 33 $";
}
