/*
 * Pairs one condition with the colour and font styles that rows take when it holds, plus an
 * enabled flag. All fields are set once in the constructor and only read afterwards.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.types.AppColor;

import java.io.Serializable;

/** A conditional format of a view: rows meeting the condition show in a colour and font style. */
public class AppFormatInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private AppConditionInfo conditionInfo;
    private boolean enabled;
    private AppColor color;
    private boolean fontBold;
    private boolean fontItalic;
    private boolean fontUnderline;
    private boolean fontStrikeThru;

    public AppFormatInfo(AppConditionInfo conditionInfo, boolean enabled, AppColor color, boolean fontBold,
            boolean fontItalic, boolean fontUnderline, boolean fontStrikeThru) {
        // The condition, colour and flags are stored as given, so the condition and colour objects
        // stay shared with the caller.
        this.conditionInfo = conditionInfo;
        this.enabled = enabled;
        this.color = color;
        this.fontBold = fontBold;
        this.fontItalic = fontItalic;
        this.fontUnderline = fontUnderline;
        this.fontStrikeThru = fontStrikeThru;
    }

    public AppConditionInfo getConditionInfo() {
        return conditionInfo;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public AppColor getColor() {
        return color;
    }

    public boolean getFontBold() {
        return fontBold;
    }

    public boolean getFontItalic() {
        return fontItalic;
    }

    public boolean getFontUnderline() {
        return fontUnderline;
    }

    public boolean getFontStrikeThru() {
        return fontStrikeThru;
    }
}
