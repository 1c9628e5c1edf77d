package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/** Comparisons and selection helpers used when items are edited. */
public class AppEntityCheck {

    /** True when the two values differ; empty texts count as null, numbers by value. */
    public static boolean isChanged(Object oldValue, Object newValue) {
        // Normalizing first makes an empty text and null count as the same value, so "" against
        // null is unchanged.
        oldValue = normalize(oldValue);
        newValue = normalize(newValue);
        if (oldValue == null || newValue == null)
            return oldValue != newValue;
        // Numbers compare by value whatever their class, so Integer 1 against Long 1, or 1.0
        // against 1, is unchanged.
        if (oldValue instanceof Number && newValue instanceof Number)
            return ((Number) oldValue).doubleValue() != ((Number) newValue).doubleValue();
        return !oldValue.equals(newValue);
    }

    private static Object normalize(Object value) {
        if (value instanceof String && ((String) value).length() == 0)
            return null;
        if (value instanceof IAppEntity)
            return ((IAppEntity) value).getID();
        // An AppOID becomes a Long, so it takes the number path and equals a Long or an AppOID of
        // the same value.
        if (value instanceof AppOID)
            return Long.valueOf(((AppOID) value).longValue());
        return value;
    }

    /** Adds the attributes of the invisible selection that the selection lacks. */
    public static void mergeInvisibleSelections(AppSession session, AppAttributeSelection selection,
            AppAttributeSelection invisibleSelection) {
        if (invisibleSelection == null)
            return;
        for (int i = 0; i < invisibleSelection.getSize(); i++) {
            AppOID attribute = invisibleSelection.getAttributeId(i);
            // Only missing attributes are added, so the selection gains no duplicates and keeps
            // its own order.
            if (selection.indexOf(attribute) < 0)
                selection.putValue(attribute);
        }
    }
}
