/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleAutomation, the IDispatch
 * interface of an OLE control. No control site can be created on this machine (see
 * OleControlSite), so none of these is ever reached with a live control.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;

public class OleAutomation {
    public OleAutomation(OleControlSite site) {
    }

    public boolean setProperty(int dispIdMember, Variant[] rgvarg) {
        return false;
    }

    public void invokeNoReply(int dispIdMember, Variant[] rgvarg) {
        throw new SWTException(OLE.ERROR_INVALID_CLASSID);
    }

    public void dispose() {
    }
}
