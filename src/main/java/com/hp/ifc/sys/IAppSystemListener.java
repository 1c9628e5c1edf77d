/*
 * Callback that AppSystem.fire calls with each system event.
 */
package com.hp.ifc.sys;

public interface IAppSystemListener {

    void systemEvent(AppSystemEvent event);
}
