/*
 * Contract through which a list field gets its items, their count and the where clause that limits
 * them.
 */
package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

public interface IAppDataProvider {

    IAppEntitySet find(IAppDataConsumer consumer, AppAttributeSelection as, AppWhere w);

    AppWhere getListWhere(IAppDataConsumer consumer, AppWhere w);

    int count(IAppDataConsumer consumer, AppWhere w);

    AppEntityInfo getEntityInfo();
}
