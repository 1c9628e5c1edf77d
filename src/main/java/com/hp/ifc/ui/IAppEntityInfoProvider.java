package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.wf.IAppEntity;

/** Gives the entity type, item and view that commands such as New and Export work on. */
public interface IAppEntityInfoProvider {

    AppEntityInfo getEntityInfo();

    IAppEntity getEntity();

    IAppEntitySetControl getEntitySetControl();
}
