/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OLE, with only the constants this
 * project and the other OLE stand-ins use.
 */
package org.eclipse.swt.ole.win32;

public class OLE {
    public static final int OLEIVERB_INPLACEACTIVATE = -5;
    public static final int ERROR_INVALID_CLASSID = 1004;
}
