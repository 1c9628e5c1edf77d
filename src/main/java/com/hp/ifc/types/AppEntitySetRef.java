/*
 * Turns input into AppOID arrays and shows them as text. toObject maps each element of an Object
 * array through the shared AppEntityRef type; it first splits other text on semicolons and
 * recurses. format joins the elements with "; ", the separator toObject splits on.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.Collectors;

/** A set of related items; values are AppOID arrays. */
public class AppEntitySetRef implements IAppDataType, Serializable {

    private static final long serialVersionUID = 1L;

    public int getPrimitiveType() {
        return 5;
    }

    public int getSystemType() {
        return 372965378;
    }

    public int getMaxLength() {
        return -1;
    }

    public int getDisplayFormat(AppSession session) {
        return AppText.TEXT;
    }

    public AppDisplayFormat getDisplayFormat(int index) {
        return index == AppText.TEXT ? new AppDisplayFormat(index, "Text") : null;
    }

    public AppDisplayFormat[] getDisplayFormats() {
        return new AppDisplayFormat[] {getDisplayFormat(AppText.TEXT)};
    }

    public Object toObject(AppSession session, Object value) {
        // An empty array stays an empty AppOID array; a null or blank element becomes a null entry
        // instead of being dropped.
        if (value instanceof Object[]) {
            AppEntityRef ref = AppDataTypes.get(AppEntityRef.class);
            return Arrays.stream((Object[]) value).map(v -> ref.toObject(session, v)).toArray(AppOID[]::new);
        }
        // Null and blank text both mean no set.
        String s = value == null ? "" : value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        // Spaces around each separator go: " 7 ; 8;9 " trims to "7 ; 8;9", splits into "7", "8"
        // and "9", and the String array then takes the array branch.
        return toObject(session, s.split("\\s*;\\s*"));
    }

    public String format(AppSession session, Object value, int displayFormat) {
        // Each element prints by String.valueOf, so a null entry shows as "null".
        if (value instanceof Object[]) {
            return Arrays.stream((Object[]) value).map(String::valueOf).collect(Collectors.joining("; "));
        }
        return value == null ? "" : value.toString();
    }
}
