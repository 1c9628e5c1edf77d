package com.hp.ifc.ui;

/** A field holding a number. */
public interface IAppNumberField extends IAppDataField {
}
