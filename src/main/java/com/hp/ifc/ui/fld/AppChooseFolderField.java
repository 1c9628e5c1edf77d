package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;

/**
 * UI field for selecting folder names. The selection is made using a directory browser or can be edited in directly.
 *
 */
public final class AppChooseFolderField extends AppChooserField
{
    private String initialFolder = null;
    private String relativeToFolder = null;

    /**
     * returns the RCS revision
     */
    public static final String REVISION = "$Revision: 7 $";

    public AppChooseFolderField(AppSession session, Composite parent, int style)
    {
        super(session, parent, style);

        setIcon("Folder");

        Text eField = getEdit();
        eField.setEditable(true);
        // The edit field is made editable here, and every keystroke flags the field as changed so
        // that validation runs on leave.
        eField.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                fieldTextChanged();
            }
        });
    }

    /**
     * Called when the button is clicked. Subclass shall override this method
     */
    protected void onChoose()
    {
        // The caption is the dictionary text followed by this field's label, e.g. "<text> Path".
        String captionText = AppDictionary.getInstance().getLabelText(1000116L);
        captionText += " " + this.getLabelText();

        DirectoryDialog dd = new DirectoryDialog(this.getShell());
        dd.setMessage(captionText);
        dd.setFilterPath(getValueAsString());

        String folder = dd.open();
        // A cancelled dialog returns null; no value or change flag is set in that case.
        if (folder == null || folder.equals("")) return;

        // A mapped network drive is replaced by its registered remote path; any other path is kept
        // as chosen.
        String sUNCfolder = pathToUNC(folder);
        if (sUNCfolder != null)
        {
            this.setValue(sUNCfolder);
            setChanged(true);
        }
    }

    /**
     * Converts a path to UNC path if possible, using the remote path registered for the drive letter.
     */
    private String pathToUNC(String path)
    {
        if (path == null) return null;
        String result = null;
        try
        {
            // get the driver letter
            String DriverLetter = path.substring(0, path.indexOf(':'));

            // get the UNC part for it (0x80000001 is HKEY_CURRENT_USER)
            result = SWTUtils.getRegistryValue(0x80000001, "Network\\" + DriverLetter.charAt(0), "RemotePath");
            // With no remote path registered for the drive, the path is returned unchanged.
            if (result == null) result = path;
            else result += path.substring(path.indexOf(':') + 1);
        }
        catch (Exception e)
        {
            result = path;
        }
        return result;
    }

    protected IAppChooser getChooser()
    {
        return null;
    }

    /**
     * The onLeave method is called when the edit field loose focus
     */
    protected void onLeave()
    {
        /* check if selected via a chooser, in this case we don't want to leave the field */
        if (chooser != null && !chooser.isFocusControl()) super.onLeave();
    }

    /**
     * The onFormat method should get the value of the field and apply it to the physical gui field
     */
    protected void onFormat()
    {
        // get value of field
        Object o = getValue();
        if (o instanceof String)
        {
            getEdit().setText((String) o);
        }
        else
        {
            getEdit().setText("");
        }
    }

    /**
     * Set a initial folder shown in the dialog for browsing.
     */
    public void setInitialFolder(String initialFolder)
    {
        this.initialFolder = initialFolder;
    }

    /**
     * Get the initial folder.
     */
    public String getInitialFolder()
    {
        return initialFolder;
    }

    /**
     * Set a root folder that the selected folder shall be relative to
     */
    public void setRelativeToFolder(String relativeToFolder)
    {
        this.relativeToFolder = relativeToFolder;
    }

    /**
     * Get the root folder
     */
    public String getRelativeToFolder()
    {
        return relativeToFolder;
    }

    /**
     * Simply mark that the text in the edit field has been modified
     */
    private void fieldTextChanged()
    {
        setChanged(true);
    }

    /**
     * Validates the field and the value, if invalid then this method should return false or throw an error message
     * 
     * @return true if the field and value is valid
     * @throws Exception
     */
    protected boolean onValidate() throws Exception
    {
        Cursor cursor = getCursor();

        try
        {
            AppCursor.openWaitCursor(this);

            // The edit text is always a String here, so the non-String branch never runs.
            Object value = getEdit().getText();
            if (value instanceof String)
            {
                // An empty entry is an error for a required field; otherwise it clears the value
                // and skips the existence check.
                if (((String) value).length() == 0)
                {
                    if (getRequired())
                    {
                        throw AppMsg.create(281479451246593L, getLabelText());
                    }
                    else
                    {
                        setValue(null);
                        return true;
                    }
                }
                // update the internal value from the edit field
                update();

                // check that the folder exists
                File fileToCheck = getFileFromValue((String) value);
                if (!fileToCheck.exists())
                {
                    throw AppMsg.create(4515364882L, fileToCheck.toString());
                }
            }

            // validate field using data type
            if (this.getDataType() != null)
            {
                // The data type may reject the value by throwing; only a value that passes is
                // converted and stored.
                this.getDataType().validate(AppUIManager.getSession(), this.getAttributeInfo(), value);
                this.setValue(this.getDataType().toObject(AppUIManager.getSession(), value));
            }
            else
            {
                this.setValue(getEdit().getText());
            }

        }
        finally
        {
            // The cursor saved before the wait cursor is restored even when validation throws.
            setCursor(cursor);
        }

        return true;
    }

    /**
     * Create a file from the Value.
     */
    private File getFileFromValue(String value)
    {
        // A null value with a base folder yields the base itself; a null value without one yields
        // null.
        if (relativeToFolder != null)
        {
            if (value == null)
            {
                return new File(relativeToFolder);
            }

            File checkFile = new File(value);
            if (checkFile.isAbsolute()) return checkFile;

            // then combine
            return new File(relativeToFolder, value);
        }
        else
        {

            if (value != null)
            {
                return new File(value);
            }
        }

        return null;
    }

    /**
     * Get the string value for the field
     */
    public String getValueAsString()
    {
        Object o = getValue();
        if (o instanceof String)
            return (String) o;
        else
            return null;
    }
}
