package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Event;

/**
 * The event a form sends on its shell (event type 100) when one of its properties changes.
 */
public class PropertyChangeEvent extends Event {

	public final int property;
	public final Object oldValue;
	public final Object newValue;

	/**
	 * Only the property and the values are set here. The event type and the widget are left to the
	 * sender.
	 */
	public PropertyChangeEvent(int property, Object oldValue, Object newValue) {
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
