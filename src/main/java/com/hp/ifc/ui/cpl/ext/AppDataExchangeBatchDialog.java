/*
 * Adds a start button to a data dialog that runs, as one batch, the data-exchange tasks held in a
 * set attribute of the dialog's entity. startBatch works in two passes over the sorted task set,
 * and both passes open each task with the same selection from getAllTaskAttributes. The first pass
 * asks, through PasswordDialog, for each distinct account's password once and caches it. It also
 * checks every task with AppDataExchangeTaskDialog.isValid, and a cancelled prompt or an invalid
 * task stops the batch before anything is queued. After an OK/Cancel confirmation, the second pass
 * enqueues each task into one shared enqueue directory, with its account's cached password or an
 * empty string.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppPassword;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.AppDataExchangeTaskDialog;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AppDataExchangeBatchDialog extends AppDataDialog
{
	/**
	 * The dialog's form is the current role's default form for a fixed entity type, looked up each
	 * time the dialog is built.
	 */
	public AppDataExchangeBatchDialog(Shell parent)
	{
	    super(parent, 
	            AppUIManager.getSession().getRoleInfo().
                getDefaultForm(AppObjectModel.getEntityInfo(new AppOID(281484122915549L))));
	}
    
    /**
     * The start button is created before the base buttons, so it comes first in the button bar.
     */
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Create the button that starts the batch
        Button buttonStart = createButton(parent, 
                1025,
                AppUIManager.getCaptionText(281484241534978L, true)
                + "...", false);
        
        
        // The click calls startBatch directly and does not close the dialog, so the batch can be
        // started again.
        buttonStart.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                startBatch();
            }
        });
        
        // Create base buttons
        super.createButtonsForButtonBar(parent);
    }
    
    
    /**
     * The password cache is local to one call, so every start prompts again. Returns silently when
     * the task set is empty.
     */
    private void startBatch()
    {
        // Get ids of all transfer tasks and verify that the tasks are valid.
        // Then enqueue each task with the password of its account.
        boolean bContinue = true;
        IAppEntitySet taskSet = getEntity().getValueAsSet(281484122915562L);   // transfer tasks
        // The sort is set before the id list is read, so that the validation and enqueue passes
        // can follow the seq order.
        taskSet.setSort(taskSet.getAttributeSelection().getPlace(new AppOID(281484122915561L)));   // seq
        AppOID[] ids = taskSet.getIdList();
        if(ids != null && ids.length > 0)
        {
            // Map of account ids associated with a task cached to pw string
            Map<AppOID, String> accountPwMap = new HashMap<AppOID, String>();    

            // One selection is shared by both passes, so a task opened for validation and again
            // for enqueueing loads the same attributes.
            AppAttributeSelection attrSelection = new AppAttributeSelection(
                    281484122915559L, getAllTaskAttributes());  // task

            // Cache account passwords, validate task fields
            for(int id=0; id < ids.length; id++)
            {
                // open yields the row in the task set; the task entity itself is reached through
                // the same attribute id used to build the selection.
                IAppEntity tasksAlias = taskSet.open(ids[id], attrSelection);
                IAppEntity taskEntry = tasksAlias.getValueAsEntity(281484122915559L);

                // Cache all account passwords in map
                AppOID accountId = null;
                // An account id is taken only for tasks flagged as needing a password. Other tasks
                // keep accountId null and are validated with a null password.
                if (taskEntry.getValueAsBoolean(281478739984470L)) // password required
                {
                    // Must be an account
                    accountId = taskEntry.getSubOID(281478739984473L);
                    if (null != accountId)
                    {
                        // Don't prompt if account id already in map
                        if (!accountPwMap.containsKey(accountId))
                        {
                            // A null return means the prompt was not confirmed. An empty string
                            // means it was confirmed with no value.
                            String pw = getPassword(accountId);
                            if (null == pw)
                            {
                                // Canceled password prompt, cancel batch
                                bContinue = false;
                                // Leaving the loop skips validation of the remaining tasks, and
                                // bContinue false also skips the enqueue pass.
                                break;
                            }

                            // Set password for valid account id
                            accountPwMap.put(accountId, pw);
                        }
                    }
                }
                
                // Use the cached password, if any, for validation
                String dummyPassword = null;
                if (null != accountId)
                {
                    // For a repeated account the first prompt's password is reused, so three tasks
                    // on one account give a single prompt.
                    dummyPassword = accountPwMap.get(accountId);
                }
                
                // Validate task
                if(!AppDataExchangeTaskDialog.isValid(taskEntry, dummyPassword, true))
                {
                    // The name is read only for the error message. A null name falls back to fixed
                    // text so the message is never "(null)".
                    String taskName = taskEntry.getValueAsString(
                            new AppOID(281478739984467L));
                    if (null == taskName)
                    {
                        taskName = "No name available";
                    }
                    // Only the first invalid task is reported. The loop then stops, so later
                    // invalid tasks are not listed.
                    AppMessageBox.showError(AppUIManager.getLabelText(281484122915554L), 
                            new AppException(
                                    "Data exchange task (" + taskName + ") is not valid."));
                    bContinue = false;
                    break;
                }
            }
            
            // If everything is OK, enqueue tasks without executing.
            if(bContinue)
            {
                int iRet = 
                    AppMessageBox.showConfirm(
                        this.getText(), 
                        4490985503L,
                        new Object[]{AppMessageBox.Type.OKCANCEL});
                // Only a return of 1 goes ahead with enqueueing; any other answer leaves the tasks
                // unqueued.
                if(iRet == 1)
                {
                    // The directory is computed once, so every task of this batch goes to the same
                    // place.
                    String enqDir = AppDataExchangeTaskDialog.getEnqueueDir("de_batch");
                    for(int id=0; id < ids.length; id++)
                    {
                        IAppEntity tasksAlias = taskSet.open(ids[id], attrSelection);
                        // Get transfer properties object
                        IAppEntity tProps = tasksAlias.getValueAsEntity(281484122915559L);  // task
                        // The account is read again without checking the password-required flag.
                        // An account whose tasks did not require a password has no map entry, so
                        // the get below returns null for it.
                        AppOID acctId = tProps.getSubOID(281478739984473L);   // account
                        if (null != acctId)
                        {
                            String pw = accountPwMap.get(acctId);
                            AppDataExchangeTaskDialog.enqueueTask(tProps, enqDir, pw, true);      
                        }
                        else
                        {
                            /*Do not need a password, use empty string instead. */
                            AppDataExchangeTaskDialog.enqueueTask(
                                    tProps, enqDir, "", true);
                        }
                    }   
                }
            }
        }
    }
    
    // Full attribute selection needed by task 
    private AppAttributeSelection getAllTaskAttributes()
    {
        // This must cover every attribute the batch reads from a task: the account and
        // password-required ids are read in the first pass, and the id put last is the one read as
        // the task name.
        AppAttributeSelection attrSelection = new AppAttributeSelection();
        attrSelection.putValue(281478739984473L);    // account
        attrSelection.putValue(281478739984471L);
        attrSelection.putValue(281481817096688L);
        attrSelection.putValue(281478739984469L);
        attrSelection.putValue(281481817096690L);
        attrSelection.putValue(281478777274369L);
        attrSelection.putValue(281478739984468L);
        attrSelection.putValue(281478739984470L);    // password required
        attrSelection.putValue(281478739984475L);
        attrSelection.putValue(281478739984467L);
    
        return attrSelection;
    }
    
    /**
     * Returns null only when the dialog is not confirmed. A confirmed dialog with a null field
     * value gives "", so callers can treat null alone as a cancel.
     */
    private String getPassword(AppOID id)
    {
        // Show password dialog for account entity passed in
        String pw = null;
        String accountName = "";
        
        AppEntityHome acctHome = AppUIManager.getEntityHome(201L);
        // Only the name attribute is loaded, since it is the only value the prompt shows.
        IAppEntity acct = acctHome.open(id, new AppAttributeSelection(71343L)); // name

        // Get name of account
        accountName = acct.getValueAsString(new AppOID(71343L));    // name
        
        PasswordDialog pwDialog = new PasswordDialog(getShell(), accountName);
        // Show returning 0 is taken as confirmation; any other result leaves pw null.
        if (pwDialog.show() == 0)
        {
            pw = pwDialog.getPassword();
            if (null == pw)
            {
                // Send back empty string instead.
                pw = "";
            }
        }
        return pw;        
    }

    /**
     * password stays null until okPressed runs, so a cancelled or closed dialog gives null from
     * getPassword.
     */
    private class PasswordDialog extends AppDialog
    {
        private AppEditField passwordField;
        private String password;
        private String accountName;
        
        public PasswordDialog(Shell shell, String accountName)
        {
            super(shell);
            
            this.setText(AppUIManager.getCaptionText(1010L, false));    // password
            
            this.accountName = accountName;
    
            this.setResizable();
        }
        
        public String getPassword()
        {
            return password;
        }
        
        /**
         * The form layout stacks the message label at the top and the password field 8 pixels
         * below it, both stretched to the full width inside a 10-pixel margin.
         */
        protected Control createDialogArea(Composite parent)
        {
            Composite dialogArea = (Composite) super.createDialogArea(parent);
            
            final FormLayout fl = new FormLayout();
            dialogArea.setLayout(fl);
    
            fl.marginLeft = 10;
            fl.marginRight = 10;
            fl.marginTop = 10;
            fl.marginBottom = 10;
            
            //------------------------------------------------------------------
            // Message naming the account
            Label st = new Label(dialogArea, SWT.LEFT | SWT.WRAP);
            String msg = AppUIManager.getDictionary().getMessageText(281484363367138L);
            // The %1 placeholder in the message text becomes the account label followed by the
            // account name in single quotes.
            msg = AppUtilities.replace(msg, "%1", AppUIManager.getLabelText(201L) + " '" + accountName + "'", true);
            st.setText(msg);
        
            
            // Password
            passwordField = 
                new AppEditField(AppUIManager.getSession(), dialogArea, SWT.NULL);
            // The field uses the password data type and is marked required.
            passwordField.setDataType(AppDataTypes.get(AppPassword.class));
            passwordField.setLabelText(1010L);
            passwordField.setRequired(true);
            passwordField.setEnabled(true);
            
            
            // Layout
            FormData fd = new FormData();
            fd.top = new FormAttachment(0, 0);
            fd.left = new FormAttachment(0, 0);
            fd.right = new FormAttachment(100, 0);
            st.setLayoutData(fd);
            
            fd = new FormData();
            fd.top = new FormAttachment(st, 8);
            fd.left = new FormAttachment(0, 0);
            fd.right = new FormAttachment(100, 0);
            passwordField.setLayoutData(fd);
            
            return dialogArea;
        }
        
        protected void okPressed()
        {
            // The value is copied before the base okPressed runs, so getPassword has it once
            // show() returns.
            this.password = passwordField.getValueAsString();
            super.okPressed();
        }
    }
}
