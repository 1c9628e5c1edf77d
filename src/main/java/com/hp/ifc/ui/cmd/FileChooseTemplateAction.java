package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.util.SWTUtils;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Action for choose the template.
 */
public class FileChooseTemplateAction extends AbstractFormAction
{
    /**
     * The combo exists only after the tool bar calls createControl, so getControl can return null
     * until then.
     */
    private FileChooseTemplateControl control = new FileChooseTemplateControl();

    public FileChooseTemplateAction(AppDataForm form)
    {
        super(CommandBarToolsEnum.cbChooseTemplate, form, 222549L, "choosetemplate");
        setActionDefinitionId("com.hp.sd.eclipse.file.chooseTemplate");
    }

    /**
     * Integrate the action and its control display into the specified tool bar.
     * 
     * @param toolBar The tool bar manager.
     */
    public void attach(IToolBarManager toolBar)
    {
        // Connect the action and the control
        toolBar.add(this);
        // The action is added before its control, and the combo appears next to it in the tool
        // bar.
        toolBar.add(control);
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.cmd.AbstractFormAction#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Before the combo is created only the action's state changes. The combo is not synced
        // with it later.
        if (control != null && getControl() != null)
        {
            getControl().setEnabled(enabled);
        }
    }

    /**
     * Get the combo box control.
     * 
     * @return The combo box control.
     */
    public Combo getControl()
    {
        return control.combo;
    }

    /**
     * The control for the choose template action.
     */
    public class FileChooseTemplateControl extends ControlContribution
    {
        // Attributes
        Combo combo;

        /**
         * Constructor.
         */
        public FileChooseTemplateControl()
        {
            super(FileChooseTemplateControl.class.getName());
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.ControlContribution#computeWidth(org.eclipse.swt.widgets.Control)
         */
        protected int computeWidth(Control control)
        {
            // The width is room for 30 letters "A" in the control's font.
            return SWTUtils.getTextSize(control, "A").x * 30;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.ControlContribution#createControl(org.eclipse.swt.widgets.Composite)
         */
        protected Control createControl(Composite parent)
        {
            // Read-only, so the user can only pick from the list and cannot type a value.
            combo = new Combo(parent, SWT.READ_ONLY);
            combo.setToolTipText(AppUIManager.getLabelProvider().getLabelText(391057L));
            combo.setVisibleItemCount(12);

            return combo;
        }
    }

}
