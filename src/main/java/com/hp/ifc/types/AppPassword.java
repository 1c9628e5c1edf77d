package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

/**
 * A password. Format 3001 gives the text as it is (for an input control that masks it itself);
 * the default format 3002 masks it with stars.
 */
public class AppPassword extends AppText {

    private static final long serialVersionUID = 1L;

    static final int CLEAR = 3001;
    static final int MASKED = 3002;

    public AppPassword() {
        super(372965380, 255);
    }

    public int getDisplayFormat(AppSession session) {
        return MASKED;
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        if (index == CLEAR) {
            return new AppDisplayFormat(CLEAR, "Text");
        }
        return index == MASKED ? new AppDisplayFormat(MASKED, "***") : null;
    }

    public AppDisplayFormat[] getDisplayFormats() {
        // Masked comes first, since the list gives the default first.
        return new AppDisplayFormat[] {getDisplayFormat(MASKED), getDisplayFormat(CLEAR)};
    }

    public String format(AppSession session, Object value, int displayFormat) {
        String s = super.format(session, value, displayFormat);
        // Every format other than 3001 masks, one star per character: "abc" gives "***" and null
        // gives "".
        return displayFormat == CLEAR ? s : "*".repeat(s.length());
    }
}
