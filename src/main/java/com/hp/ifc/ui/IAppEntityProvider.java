package com.hp.ifc.ui;

import com.hp.ifc.wf.IAppEntity;

/** Gives the item that actions work on. */
public interface IAppEntityProvider {

    IAppEntity getEntity();

    Object getParamParentControl();
}
