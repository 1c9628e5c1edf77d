package com.hp.ifc.ui;

/** A field holding text. */
public interface IAppTextField extends IAppDataField {
}
