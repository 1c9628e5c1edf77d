package com.hp.ifc.ui;

import com.hp.ifc.wf.IAppDataConsumer;
import com.hp.ifc.wf.IAppEntitySetListener;

/** A field holding a set of related items. */
public interface IAppEntitySetRefField extends IAppDataField, IAppDataConsumer, IAppEntitySetListener {
}
