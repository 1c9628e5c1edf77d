/*
 * Plain text data type. Subclasses reuse it by passing their own system type and length limit to
 * the package-private constructor. Conversion keeps the text as it is.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/** Text up to 255 characters; values are Strings, empty input means no value. */
public class AppText implements IAppDataType, Serializable {

    private static final long serialVersionUID = 1L;

    /** Plain text display format. */
    static final int TEXT = 12001;

    private final int systemType;
    private final int maxLength;

    public AppText() {
        this(372965384, 255);
    }

    /**
     * Package-private so that only the text types of this package choose a system type and limit.
     */
    AppText(int systemType, int maxLength) {
        this.systemType = systemType;
        this.maxLength = maxLength;
    }

    public int getPrimitiveType() {
        return 2;
    }

    public int getSystemType() {
        return systemType;
    }

    /**
     * The limit is only reported here; toObject accepts longer text.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public int getDisplayFormat(AppSession session) {
        return TEXT;
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        return index == TEXT ? new AppDisplayFormat(TEXT, "Text") : null;
    }

    public AppDisplayFormat[] getDisplayFormats() {
        return new AppDisplayFormat[] {getDisplayFormat(TEXT)};
    }

    /**
     * Text is not trimmed, unlike references: " " stays a one-space string while "" becomes null.
     */
    public Object toObject(AppSession session, Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString();
        return s.isEmpty() ? null : s;
    }

    /**
     * Null shows as an empty string, matching toObject's rule that empty text means no value.
     */
    public String format(AppSession session, Object value, int displayFormat) {
        return value == null ? "" : value.toString();
    }
}
