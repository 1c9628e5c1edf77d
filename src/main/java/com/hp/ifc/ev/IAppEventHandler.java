/*
 * Callback through which a source delivers its AppEvents to a receiver.
 */
package com.hp.ifc.ev;

/** Receives AppEvents. */
public interface IAppEventHandler
{
	void handleEvent(AppEvent ev);
}
