package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;

/** A field that lists items which an IAppDataProvider finds for it. */
public interface IAppDataConsumer {

    /**
     * The entity type whose items the field lists.
     */
    void setEntityInfo(AppEntityInfo entityInfo);

    void setDataProvider(IAppDataProvider provider);
}
