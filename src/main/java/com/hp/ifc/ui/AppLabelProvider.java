package com.hp.ifc.ui;

/** Label and message texts from the dictionary of the session (or the default one before logon). */
public class AppLabelProvider implements ILabelProvider {

    public String getLabelText(long id) {
        return AppUIManager.getDictionary().getLabelText(id);
    }

    public String getLabelText(long id, String... params) {
        return AppUIManager.getDictionary().getLabelText(id, params);
    }

    public String getCaptionText(long id, boolean withAccelerator) {
        // Captions come from AppUIManager, not from the dictionary.
        return AppUIManager.getCaptionText(id, withAccelerator);
    }

    public String getMessageText(long id) {
        return AppUIManager.getDictionary().getMessageText(id);
    }

    public String getMessageText(long id, String... params) {
        // The cast passes params as the varargs array itself rather than as a single element of a
        // new array.
        return AppUIManager.getDictionary().getMessageText(id, (Object[]) params);
    }
}
