/*
 * Callback receiving an item's events together with the item that raised them.
 */
package com.hp.ifc.wf;

public interface IAppEntityListener {

    void entityEvent(IAppEntity entity, AppEntityEvent e);
}
