package com.hp.ifc.ui;

import com.hp.ifc.rep.views.IAppViewInfo;

/** A dialog editing one category of a view's settings. */
public interface IAppViewCustomizer {

    IAppViewInfo getViewInfo();

    void setViewInfo(IAppViewInfo vi);

    void setSysMode(boolean flag);

    int showDialog();

    void dispose();

    /**
     * Names the customizer of each settings category of a viewer class; a viewer class holds
     * its own as a nested class CustomizerInfo.
     */
    class CustomizerInfo {

        /** Fields and format have the common customizers; other categories have none. */
        public Class getCustomizer(int category) {
            // Only categories 1 and 5 map to a customizer. Any other category gives null, which
            // callers must handle.
            switch (category) {
            case 1:
                return AppFieldsCustomizer.class;
            case 5:
                return AppFieldFormatCustomizer.class;
            default:
                return null;
            }
        }
    }
}
