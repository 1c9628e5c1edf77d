package com.hp.ifc.ui;

/** Label and message texts by id. The start registers the implementation with AppUIManager. */
public interface ILabelProvider {

    String getLabelText(long id);

    /**
     * AppWizard.getLabel relies on this form replacing %1, %2 and so on with the parameters.
     */
    String getLabelText(long id, String... params);

    String getCaptionText(long id, boolean withAccelerator);

    String getMessageText(long id);

    String getMessageText(long id, String... params);
}
