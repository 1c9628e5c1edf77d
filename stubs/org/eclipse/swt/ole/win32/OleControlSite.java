/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleControlSite, which hosts an
 * ActiveX control found by its ProgID in the Windows registry. This machine has no OLE host and
 * no registry, so no ProgID is ever found and creation fails as it does for an unregistered
 * control: SWTException with OLE.ERROR_INVALID_CLASSID.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;

public class OleControlSite extends Composite {
    public OleControlSite(Composite parent, int style, String progId) {
        super(parent, style);
        dispose();
        throw new SWTException(OLE.ERROR_INVALID_CLASSID, "Class ID not found in registry: " + progId);
    }

    public int doVerb(int verb) {
        return OLE.ERROR_INVALID_CLASSID;
    }

    public void deactivateInPlaceClient() {
    }
}
