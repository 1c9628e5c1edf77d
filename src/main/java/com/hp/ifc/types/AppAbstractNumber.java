/*
 * Base of the number data types. The subclass supplies parallel arrays of display format codes and
 * DecimalFormat patterns, with the first pair as the default, and convert turns any parsed Number
 * into the type's own value class. toObject tries the patterns in order and accepts the first that
 * consumes the whole text. format uses the pattern of the requested code, or the default one.
 * Symbols come from the JVM default locale.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Arrays;

/** A number type: parses and formats in the user's locale by DecimalFormat patterns. */
public abstract class AppAbstractNumber implements IAppDataType, Serializable {

    private static final long serialVersionUID = 1L;

    /** Message: the input is not valid, %1 = the expected pattern. */
    static final long MSG_INVALID = 281479373717506L;
    /** Message: %1 must lie between %2 and %3. */
    static final long MSG_RANGE = 23L;

    /** Display format indexes and their patterns. */
    private final int[] formats;
    /**
     * patterns[i] belongs to formats[i]; pattern looks one up by the other's index, so both arrays
     * need the same length.
     */
    private final String[] patterns;

    AppAbstractNumber(int[] formats, String[] patterns) {
        this.formats = formats;
        this.patterns = patterns;
    }

    /** The number in this type's value class. */
    abstract Number convert(Number n);

    public int getPrimitiveType() {
        return 0;
    }

    public int getMaxLength() {
        return -1;
    }

    public int getDisplayFormat(AppSession session) {
        return formats[0];
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        String p = pattern(index);
        return p == null ? null : new AppDisplayFormat(index, p);
    }

    public AppDisplayFormat[] getDisplayFormats() {
        return Arrays.stream(formats).mapToObj(this::getDisplayFormat).toArray(AppDisplayFormat[]::new);
    }

    public Object toObject(AppSession session, Object value) {
        if (value instanceof Number) {
            // Numbers are not parsed, only converted to the type's class.
            return convert((Number) value);
        }
        String s = value == null ? "" : value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        // Example for AppDouble: 1,234.5 matches #,##0.########## where the comma groups digits
        // and the dot marks decimals. 12abc stops at index 2, so the end check rejects it for
        // every pattern.
        for (String p : patterns) {
            ParsePosition pos = new ParsePosition(0);
            Number n = decimalFormat(p).parse(s, pos);
            if (n != null && pos.getIndex() == s.length()) {
                return convert(n);
            }
        }
        // The message shows the default pattern.
        throw AppMsg.create(MSG_INVALID, patterns[0]);
    }

    public String format(AppSession session, Object value, int displayFormat) {
        if (value == null) {
            return "";
        }
        if (!(value instanceof Number)) {
            return value.toString();
        }
        String p = pattern(displayFormat);
        return decimalFormat(p == null ? patterns[0] : p).format(value);
    }

    /** Throws when value lies outside min..max; text names the field in the message. */
    public void rangeCheck(String text, Object value, Integer max, Integer min) {
        // Casts value to Number and unboxes both bounds, so none of them may be null. The bounds
        // are inclusive, and note that max comes before min in the argument list.
        double d = ((Number) value).doubleValue();
        if (d < min.doubleValue() || d > max.doubleValue()) {
            throw AppMsg.create(MSG_RANGE, text, min, max);
        }
    }

    /**
     * Linear search; an unknown code gives null, and the callers then use the default.
     */
    private String pattern(int index) {
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == index) {
                return patterns[i];
            }
        }
        return null;
    }

    private static DecimalFormat decimalFormat(String pattern) {
        // A new formatter is built for each call, because DecimalFormat instances are not
        // thread-safe.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance());
    }
}
