/*
 * Registers the refresh tool command with an F5 accelerator and the standard Eclipse file refresh
 * action definition id.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.SWT;

public class ViewRefreshAction extends AbstractAction {
    public ViewRefreshAction() {
        super(CommandBarToolsEnum.cbToolsRefresh, 1000325L, 1000327L, "refresh");
        setAccelerator(SWT.F5);
        setActionDefinitionId("org.eclipse.ui.file.refresh");
    }
}
