package com.hp.ifc.ui.fld;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppFileName;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This field allows the user to choose a file
 */
public class AppChooseFileField extends AppChooserField
{

    /**
     * Holds the last chosen or formatted path; stays null until a dialog selection or onFormat
     * supplies a String value.
     */
    private String filename = null;
    private String initialFolder = AppSystem.getRootFolder();
    private String[] fileFilter = { "*.*" };
    private String[] fileFilterName = { "All files" };
    private String defaultExtension = "*.*";

    /**
     * Retrieves the RCS version
     */
    public static final String REVISION = "$Revision: 1 $";

    public AppChooseFileField(AppSession session, Composite parent, int style)
    {
        super(session, parent, style);
    }

    /**
     * @see AppField#postInitialize()
     */
    protected void postInitialize()
    {

        super.postInitialize();

        // set field data types
        setDataType(AppDataTypes.get(AppFileName.class));
    }

    protected boolean onValidate() throws Exception
    {
        // get datatype and validate input
        IAppDataType dt = getDataType();

        /* if no data type has been set just put the filename directly into the field */
        if (dt != null)
        {
            // The data type converts the raw path into the stored value; with no data type the
            // plain String is stored instead.
            setValue(dt.toObject(AppUIManager.getSession(), filename));
        }
        else
        {
            setValue(filename);
        }

        return true;
    }

    protected void setFileName(String filename)
    {
        this.filename = filename;
    }

    protected String getFileName()
    {
        return filename;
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
     * Sets the file filter (filter extensions)
     */
    public void setFileFilter(String[] fileFilter)
    {
        this.fileFilter = fileFilter;
    }

    /**
     * Gets the file filter
     */
    public String[] getFileFilter()
    {
        return fileFilter;
    }

    /**
     * Sets the file filter name (name of filter extensions)
     */
    public void setFileFilterName(String[] fileFilterName)
    {
        this.fileFilterName = fileFilterName;
    }

    /**
     * Gets the file filter name
     */
    public String[] getFileFilterName()
    {
        return fileFilterName;
    }

    /**
     * Sets the default extension
     */
    public void setDefaultExtension(String defaultExtension)
    {
        this.defaultExtension = defaultExtension;
    }

    /**
     * Gets the default extension
     */
    public String getDefaultExtension()
    {
        return defaultExtension;
    }

    /**
     * Sets the initial folder
     */
    public void setInitialFolder(String initialFolder)
    {
        this.initialFolder = initialFolder;
    }

    /**
     * Gets the value of the field as a file. If the filename is not an absolute path then the initialFolder is used to
     * create an absolute file path.
     */
    public File getValueAsFile()
    {
        // A field with no file yet yields null rather than a File for an empty path.
        if (filename == null) return null;

        File f = new File(filename);
        if (f.isAbsolute()) return f;

        // A relative name is resolved against initialFolder, so changing the initial folder
        // changes which file this returns.
        return new File(initialFolder, filename);
    }

    /**
     * Gets the initialfolder
     */
    public String getInitialFolder()
    {
        return initialFolder;
    }

    /**
     * The onFormat method should get the value of the field and apply it to a physical gui field
     */
    protected void onFormat()
    {
        // get value of field
        filename = (String) getValue();
        if (filename != null)
        {
            getEdit().setText(filename);
            // The icon is chosen by the file name itself, so it follows the current value.
            setIcon(filename);
        }
    }

    protected IAppChooser getChooser()
    {
        return null;
    }

    protected void onChoose()
    {
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
        dlg.setFilterExtensions(getFileFilter());
        dlg.setFilterNames(getFileFilterName());

        // if null or it doesn't exits, use default
        if (getInitialFolder() == null || !new File(getInitialFolder()).isDirectory())
        {
            setInitialFolder(AppSystem.getUserFolder());
        }

        // if filename is present, use the parent folder as default
        if (getFileName() != null)
        {
            String parentFolder = new File(getFileName()).getParent();
            if (parentFolder != null)
            {
                setInitialFolder(parentFolder);
            }
        }

        dlg.setFilterPath(getInitialFolder());
        String n = dlg.open();

        // A cancelled dialog returns null and leaves the field untouched; an empty result is
        // ignored too.
        if (n != null && !n.equals(""))
        {
            setChanged(true);
            setFileName(n);

            // The folder of the picked file becomes the start folder for the next dialog and the
            // base for getValueAsFile.
            setInitialFolder(new File(n).getParent());
            // The file name must be set before validate, because onValidate reads it to build the
            // value.
            validate();
        }

        dlg = null;
    }
}
