package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Cursor helpers using system cursors, which are owned by the display and are not disposed here.
 */
public final class AppCursor {

	/**
	 * Returns the default (arrow) system cursor.
	 * 
	 * @deprecated use getCursor(cursorId).
	 */
	@Deprecated
	public static Cursor getCurrent() {
		return getCursor(SWT.CURSOR_ARROW);
	}

	/**
	 * Sets the wait cursor on the given control.
	 */
	public static void openWaitCursor(Control control) {

		// check parameter
		if ((control == null) || control.isDisposed())
			return;

		Cursor wait = Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT);

		control.setCursor(wait);
	}

	/**
	 * Resets the cursor of the given control to its default.
	 */
	public static void closeWaitCursor(Control control) {
		// check parameter
		if ((control == null) || control.isDisposed())
			return;

		// A null cursor restores the control's default cursor.
		control.setCursor(null);
	}

	public static Cursor getCursor(int id) {
		return Display.getCurrent().getSystemCursor(id);
	}

	/**
	 * Does nothing.
	 */
	@Deprecated
	public static void setCurrent(Cursor cursor) {
	}
}
