/*
 * Holds the settings for one print run: an optional style sheet path and a header and footer, each
 * with a font and left, center and right text. The constructor puts the session's current time in
 * the header's right text. Header and footer are never replaced, so callers change them in place
 * through the getters.
 */
package com.hp.ifc.ui.print;

import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Print information.
 */
public final class AppPrintInfo {

    public static class HeaderFooter {
        /**
         * Build this on the SWT user-interface thread, because the default font comes from the
         * current display.
         */
        private Font font = Display.getCurrent().getSystemFont();
        private String left = null;
        private String center = null;
        private String right = null;

        public HeaderFooter() {
        }

        public void setFont(Font f) {
            font = f;
        }

        public Font getFont() {
            return font;
        }

        public void setLeftText(String s) {
            left = s;
        }

        public String getLeftText() {
            return left;
        }

        public void setCenterText(String s) {
            center = s;
        }

        public String getCenterText() {
            return center;
        }

        public void setRightText(String s) {
            right = s;
        }

        public String getRightText() {
            return right;
        }
    }

    /**
     * When this stays null, createReport skips the XSL step and returns the XML file instead of
     * HTML.
     */
    private String styleSheet = null;
    private final HeaderFooter header = new HeaderFooter();
    private final HeaderFooter footer = new HeaderFooter();
    public static final String REVISION = "$Revision: 5 $"; //$NON-NLS-1$

    /**
     * Constructor.
     */
    public AppPrintInfo() {
        header.setRightText(AppTimeZone.getCurrentTime(AppUIManager.getSession()));
    }

    /**
     * Returns style sheet.
     * @return Style sheet.
     */
    public String getStyleSheet() {
        return styleSheet;
    }

    /**
     * Sets style sheet's file name.
     * @param stylesheet
     */
    public void setStyleSheet(String stylesheet) {
        styleSheet = stylesheet;
    }

    /**
     * Returns header information.
     * @return header information.
     */
    public HeaderFooter getHeader() {
        // Returns the shared instance, so a caller's edits persist for this print run.
        return header;
    }

    /**
     * Returns footer information.
     * @return footer information.
     */
    public HeaderFooter getFooter() {
        return footer;
    }

}
