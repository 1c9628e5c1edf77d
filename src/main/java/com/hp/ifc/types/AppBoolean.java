/*
 * Boolean data type. toObject accepts Booleans, numbers (any nonzero value is true), and the words
 * yes/no, true/false or 1/0 in any letter case. format renders Yes/No, or True/False when that
 * display format is requested. Check box is the default and comes first in the display format
 * list.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/**
 * Yes or no; values are Booleans. Formats: 1001 Yes/No list, 1002 True/False list,
 * 1003 toggle button, 1004 check box (the default).
 */
public class AppBoolean implements IAppDataType, Serializable {

    private static final long serialVersionUID = 1L;

    static final int YES_NO = 1001;
    static final int TRUE_FALSE = 1002;
    static final int TOGGLE = 1003;
    static final int CHECK_BOX = 1004;

    public int getPrimitiveType() {
        return 3;
    }

    public int getSystemType() {
        return 372965392;
    }

    public int getMaxLength() {
        return -1;
    }

    public int getDisplayFormat(AppSession session) {
        // Check box is the default for every session.
        return CHECK_BOX;
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        switch (index) {
            case YES_NO:
                return new AppDisplayFormat(index, "Yes/No");
            case TRUE_FALSE:
                return new AppDisplayFormat(index, "True/False");
            case TOGGLE:
                return new AppDisplayFormat(index, "Toggle button");
            case CHECK_BOX:
                return new AppDisplayFormat(index, "Check box");
            default:
                return null;
        }
    }

    public AppDisplayFormat[] getDisplayFormats() {
        // The default comes first, followed by the other three formats.
        return new AppDisplayFormat[] {getDisplayFormat(CHECK_BOX), getDisplayFormat(YES_NO), getDisplayFormat(TRUE_FALSE), getDisplayFormat(TOGGLE)};
    }

    public Object toObject(AppSession session, Object value) {
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // Example: 0.0 gives false, while 0.5 and -1 give true.
            return Boolean.valueOf(((Number) value).doubleValue() != 0);
        }
        String s = value == null ? "" : value.toString().trim();
        if (s.isEmpty()) {
            // Blank or null input means no value.
            return null;
        }
        if (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true") || s.equals("1")) {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("no") || s.equalsIgnoreCase("false") || s.equals("0")) {
            return Boolean.FALSE;
        }
        // Any other text fails with the invalid-input message naming Yes/No.
        throw AppMsg.create(AppAbstractNumber.MSG_INVALID, "Yes/No");
    }

    public String format(AppSession session, Object value, int displayFormat) {
        // Goes through toObject, so strings and numbers are formatted as well; text that is not a
        // yes/no word throws here instead of being shown.
        Boolean b = (Boolean) toObject(session, value);
        if (b == null) {
            return "";
        }
        if (displayFormat == TRUE_FALSE) {
            return b.booleanValue() ? "True" : "False";
        }
        // Every format except TRUE_FALSE, including toggle and check box, shows Yes or No.
        return b.booleanValue() ? "Yes" : "No";
    }
}
