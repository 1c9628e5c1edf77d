package com.hp.ifc.ui;

/** Something that can be printed and previewed. */
public interface IAppPrintable {

    void print(boolean showPrintDialog);

    void preview();

    boolean getEnablePrintPreview();
}
