/*
 * Told by AppTimeZone when the primary zone's rules have changed.
 */
package com.hp.ifc.sys;

public interface IAppTimeZoneListener {

    void timeZoneChanged();
}
