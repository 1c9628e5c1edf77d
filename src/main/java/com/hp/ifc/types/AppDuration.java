/*
 * Duration data type: values are Doubles counting days, and text is hours and minutes with an
 * optional sign and seconds. toObject checks the text against a regular expression and converts it
 * to a fraction of a day. format rounds to whole minutes and prints the hours with no upper bound.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A length of time; values are Doubles in days, text is hours and minutes: [-]H:mm[:ss]. */
public class AppDuration implements IAppDataType, Serializable {

    private static final long serialVersionUID = 1L;

    static final int HOURS_MINUTES = 8001;
    private static final String PATTERN = "H:mm";
    /**
     * Accepts 5, 5:30 or -5:30:15; hours may have any number of digits, minutes and seconds one or
     * two.
     */
    private static final Pattern INPUT = Pattern.compile("(-)?(\\d+)(?::(\\d{1,2})(?::(\\d{1,2}))?)?");

    public int getPrimitiveType() {
        return 0;
    }

    public int getSystemType() {
        return 372965391;
    }

    public int getMaxLength() {
        return -1;
    }

    public int getDisplayFormat(AppSession session) {
        return HOURS_MINUTES;
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        return index == HOURS_MINUTES ? new AppDisplayFormat(HOURS_MINUTES, PATTERN) : null;
    }

    public AppDisplayFormat[] getDisplayFormats() {
        return new AppDisplayFormat[] {getDisplayFormat(HOURS_MINUTES)};
    }

    public Object toObject(AppSession session, Object value) {
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        String s = value == null ? "" : value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        Matcher m = INPUT.matcher(s);
        // Minutes and seconds default to 0 when omitted; a value above 59 is rejected on the next
        // line.
        int minutes = m.matches() && m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
        int seconds = m.matches() && m.group(4) != null ? Integer.parseInt(m.group(4)) : 0;
        if (!m.matches() || minutes > 59 || seconds > 59) {
            throw AppMsg.create(AppAbstractNumber.MSG_INVALID, PATTERN);
        }
        // Example: -1:30 gives (3600 + 1800) / 86400 = 0.0625, then negated to -0.0625. Hours are
        // parsed as a long, so the multiplication by 3600 is done in long arithmetic.
        double days = (Long.parseLong(m.group(2)) * 3600 + minutes * 60 + seconds) / 86400.0;
        return Double.valueOf(m.group(1) != null ? -days : days);
    }

    public String format(AppSession session, Object value, int displayFormat) {
        if (!(value instanceof Number)) {
            return value == null ? "" : value.toString();
        }
        // Example: 0.0625 days times 1440 is 90 minutes, shown as 1:30.
        long totalMinutes = Math.round(Math.abs(((Number) value).doubleValue()) * 1440);
        // The sign is dropped when the value rounds to 0 minutes, so a tiny negative value shows
        // 0:00 rather than -0:00.
        String sign = ((Number) value).doubleValue() < 0 && totalMinutes > 0 ? "-" : "";
        return String.format("%s%d:%02d", sign, totalMinutes / 60, totalMinutes % 60);
    }
}
