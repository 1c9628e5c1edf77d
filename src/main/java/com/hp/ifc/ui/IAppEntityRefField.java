package com.hp.ifc.ui;

import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppDataConsumer;
import com.hp.ifc.wf.IAppEntityListener;

/** A field holding a reference to an item, chosen from the items of an entity type. */
public interface IAppEntityRefField extends IAppDataField, IAppDataConsumer, IAppEntityListener {

    void setWhere(AppWhere where);

    void activateList();
}
