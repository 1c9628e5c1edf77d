/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleFrame: the composite that holds
 * OLE controls. It is a plain composite here; the controls it would hold can't be created.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public class OleFrame extends Composite {
    public OleFrame(Composite parent, int style) {
        super(parent, style);
    }
}
