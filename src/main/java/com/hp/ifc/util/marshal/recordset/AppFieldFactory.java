package com.hp.ifc.util.marshal.recordset;

/** Makes recordset fields. */
public class AppFieldFactory {
    private static final AppFieldFactory INSTANCE = new AppFieldFactory();

    public static AppFieldFactory getInstance() {
        return INSTANCE;
    }

    /** A field of a type of AppField (BOOLEAN ... WSTRING) with its name and length. */
    public AppField createField(int type, String name, int length) {
        // The field is unbound until it is passed to AppRecordset.setFields.
        return new AppField(type, name, length);
    }
}
