package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

/**
 * A data type: turns input into its value class (toObject), checks input (validate, throws
 * AppException) and shows values as text in a display format (format).
 */
public interface IAppDataType {

    /** The kind of value: 0 number, 1 date/time, 2 text, 3 boolean, 4 reference, 5 set. */
    int getPrimitiveType();

    /** The repository's id of the data type. */
    int getSystemType();

    /** The longest input text; -1 for types that are not text. */
    int getMaxLength();

    /** The default display format index. */
    int getDisplayFormat(AppSession session);

    /** The display format of the given index, or null if the type has none such. */
    AppDisplayFormat getDisplayFormat(int index);

    /** All display formats of the type, the default first. */
    AppDisplayFormat[] getDisplayFormats();

    /** The data type class (AppText, AppGender, ...). */
    default Class getTypeClass() {
        // Defaults to the runtime class; an implementation may return another.
        return getClass();
    }

    /**
     * Converts input to the type's value class. The types here give null for null and empty text.
     */
    Object toObject(AppSession session, Object value);

    String format(AppSession session, Object value, int displayFormat);

    default String format(AppSession session, Object value) {
        // Uses the default display format for the session.
        return format(session, value, getDisplayFormat(session));
    }

    /**
     * By default a value is valid when toObject does not throw. attributeInfo is unused here.
     */
    default void validate(AppSession session, AppAttributeInfo attributeInfo, Object value) {
        toObject(session, value);
    }
}
