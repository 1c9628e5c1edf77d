/*
 * Exports the view that an entity info provider currently holds. A chart inside an explorer view
 * exports itself, any other exportable view is handed to an export wizard in its own shell, and a
 * view that cannot be exported produces a warning.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppChartView;
import com.hp.ifc.ui.AppExplorerView;
import com.hp.ifc.ui.AppExportWizard;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppWizardDialog;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.IAppExportable;

import org.eclipse.swt.widgets.Shell;

/**
 * File export action.
 */
public class FileExportAction extends AbstractAction
{
    // Attributes
    //
    private IAppEntityInfoProvider entityProvider;

    /**
     * Constructor.
     * 
     * @param entityProvider The entity info provider.
     */
    public FileExportAction(IAppEntityInfoProvider entityProvider)
    {
        super(CommandBarToolsEnum.cbFileExport, 1000328L, 1000330L, "export");
        
        this.entityProvider = entityProvider;
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.cmd.AbstractAction#execute()
     */
    @Override
    protected void execute()
    {
        // The control is fetched on each execution, so the export follows whatever view the
        // provider holds now; the provider itself must not be null.
        IAppEntitySetControl entitySetControl = entityProvider.getEntitySetControl();
        if (entitySetControl instanceof IAppExportable) {
            // The chart check comes first because the explorer view has already passed the
            // exportable test and would otherwise go to the wizard.
            if (entitySetControl instanceof AppExplorerView && ((AppExplorerView) entitySetControl).getBaseView() instanceof AppChartView) {
                ((AppChartView) ((AppExplorerView) entitySetControl).getBaseView()).export();
            } else {
	            Shell shell = entitySetControl.getControl().getShell();
	            AppExportWizard wizard = new AppExportWizard((IAppExportable)entitySetControl);
	            AppWizardDialog dlg = new AppWizardDialog(shell, wizard);
	            dlg.open();
            }
        } else {
        	AppMessageBox.showWarning("This type of view can not be exported");
        }
    }

}
