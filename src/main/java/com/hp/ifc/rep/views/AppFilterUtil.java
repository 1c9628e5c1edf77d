package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppEntityInfo;

/**
 * Which page of the filter pane shows a condition: the standard page (page index 0), the
 * "more choices" page (index 5, conditions holding the special value) or the advanced page.
 */
public final class AppFilterUtil {

    private AppFilterUtil() {
    }

    /**
     * When ei is non-null, exactly one of these three methods is true for any condition and page.
     */
    public static boolean getConditionIsApplicableToStandardPage(AppEntityInfo ei, AppConditionInfo ci, int pageIndex) {
        // A token condition never shows on the standard page, even if it was entered on page 0.
        return pageIndex == 0 && ei != null && !AppConditionInfo.isToken(ci.getValue(0));
    }

    public static boolean getConditionIsApplicableToMoreChoicesPage(AppEntityInfo ei, AppConditionInfo ci, int pageIndex) {
        // A token condition always goes to the more choices page, whatever page it was entered on.
        return ei != null && (pageIndex == 5 || AppConditionInfo.isToken(ci.getValue(0)));
    }

    public static boolean getConditionIsApplicableToAdvancedPage(AppConditionInfo ci, int pageIndex) {
        // No entity is required here, so a null entity leaves the condition only this page.
        return pageIndex != 0 && pageIndex != 5 && !AppConditionInfo.isToken(ci.getValue(0));
    }
}
