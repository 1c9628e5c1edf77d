package com.hp.ifc.ev;

import java.util.EventObject;

/** An event handed to an IAppEventHandler by the object it came from. */
public class AppEvent extends EventObject
{
	/**
	 * Fixed, since the class adds no fields to EventObject.
	 */
	private static final long serialVersionUID = 1L;

	public AppEvent(Object source)
	{
		super(source);
	}
}
