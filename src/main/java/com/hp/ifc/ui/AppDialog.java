/*
 * A dialog form that stacks the dialog area and the button bar in a margin-free grid, with an
 * optional status bar below both. By default the button bar gets OK and Cancel; setOnlyCloseButton
 * switches it to a single OK-id button. setShowStatusBar must be called before createContents
 * runs, because the status bar is only created there. setStatusText and clearStatusText do nothing
 * while it is absent. Cancelling clears static AppAudit state before the dialog closes, while
 * okPressed leaves that state alone.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppDialog extends AppAbstractForm implements IAppWindow
{

   private boolean onlyCloseButton = false;
   private AppSimpleStatusBar statusBar;
   private boolean showStatusBar = false;
	public static final String REVISION = "$Revision: 40 $";

   public AppDialog(IShellProvider parentShell)
   {
      super(parentShell);
      setHelpAvailable(true);
   }

   public AppDialog(Shell shell)
   {
      super(shell);
      setHelpAvailable(true);
   }

   /**
    * This works before or after the buttons exist. The flag steers createButtonsForButtonBar, and
    * if the buttons are already built, Cancel is hidden and OK is relabelled. Before creation
    * getButton returns null, hence the null checks.
    */
   public void setOnlyCloseButton()
   {
      onlyCloseButton = true;
      Button oCancelButton = getButton(IDialogConstants.CANCEL_ID);
      
      if (oCancelButton != null)
      {
         oCancelButton.setVisible(false);
      }
      
      Button oOKButton = getButton(IDialogConstants.OK_ID);
      
      if (oOKButton != null)
      {
         oOKButton.setText(AppUIManager.getLabelText(222877L));
      }      
   }

   protected Control createContents(Composite parent)
   {

      // The outer composite holds the usual content composite plus the status bar, so the status
      // bar sits below the button bar rather than inside the dialog area.
      Composite top = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      layout.verticalSpacing = 0;
      top.setLayout(layout);
      top.setLayoutData(new GridData(GridData.FILL_BOTH));
      
      Composite composite = new Composite(top, SWT.NONE);
      layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      layout.verticalSpacing = 0;
      composite.setLayout(layout);
      composite.setLayoutData(new GridData(GridData.FILL_BOTH));
      
      applyDialogFont(composite);
      initializeDialogUnits(composite);

      // The inherited dialogArea and buttonBar fields are set here because the base createContents
      // is not called. getButtonBar reads buttonBar, and addButton and addSeparator depend on it.
      dialogArea = createDialogArea(composite);
      buttonBar = createButtonBar(composite);

      if(showStatusBar)
      {
         statusBar = new AppSimpleStatusBar(top);
         statusBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      }
      
      return top;
   }

   protected Control createButtonBar(Composite parent)
   {
      return super.createButtonBar(parent);
   }

   protected Control createDialogArea(Composite parent)
   {
      return super.createDialogArea(parent);
   }

   protected void createButtonsForButtonBar(Composite parent)
   {
      if( !onlyCloseButton )
      {
         // create OK and Cancel buttons by default
         createButton(parent, IDialogConstants.OK_ID, 
         		AppUIManager.getLabelText(1000058L), true);
         createButton(parent, IDialogConstants.CANCEL_ID, 
         		AppUIManager.getLabelText(1000059L), false);
      }
      else
      {
         // create only the close button
         createButton(parent, IDialogConstants.OK_ID, 
         		AppUIManager.getLabelText(222877L),
         		true);
      }
   }

   public void setStatusText(String text)
   {
      if(statusBar != null)
      {
         statusBar.setText(text);
      }
   }

   public void clearStatusText()
   {
      if(statusBar != null)
      {
         statusBar.setText("");
      }
   }

   public Button addButton(int id, long labelId)
   {
      // A negative labelId gives an empty label; for example, -1 yields "". Zero and above are
      // looked up as caption text.
      String label = labelId > -1 ? AppUIManager.getCaptionText(labelId,true) : "";
      return addButton(id, label);
   }

   public Button addButton(int id, String label)
   {
      Button button = createButton((Composite)getButtonBar(), id, label, false);
      return button;
   }

   protected final void addSeparator()
   {
      Composite parent = (Composite)getButtonBar();
      ((GridLayout)parent.getLayout()).numColumns++;
      new Separator(parent, SWT.DEFAULT);
      
   }

   /*
    * @see org.eclipse.jface.dialogs.Dialog#okPressed()
    */
   protected void okPressed()
   {
      super.okPressed();
   }

   /*
    * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
    */
   protected void cancelPressed()
   {
      // These AppAudit fields are static and shared beyond this dialog, so cancelling discards any
      // pending audit context, fields and setting. okPressed does not clear them.
      AppAudit.PROPERTYSHEET_CONTEXT = null;
      AppAudit.FIELD.clear();
      AppAudit.setting = null;
      super.cancelPressed();
   }

   /**
    * @return returns the showStatusBar
    */
   public boolean isShowStatusBar()
   {
      return showStatusBar;
   }

   /**
    * @param showStatusBar the value to set
    */
   public void setShowStatusBar(boolean showStatusBar)
   {
      this.showStatusBar = showStatusBar;
   }

   public boolean close()
   {
      if(statusBar != null)
      {
         // The status bar is disposed before the base close runs; it only exists if
         // setShowStatusBar(true) came before the contents were created.
         statusBar.dispose();
      }
      return super.close();
   }
   
   /* (non-Javadoc)
    * @see com.hp.ifc.ui.IAppWindow#getVisible()
    */
   public boolean getVisible()
   {
      Shell shell = getShell();
      // This returns true only when the shell exists, is not disposed and is shown, so a dialog
      // that is not yet opened or is already closed reports false.
      if (shell != null && !shell.isDisposed() && shell.getVisible())
         return true;
      return false;
   }
}
