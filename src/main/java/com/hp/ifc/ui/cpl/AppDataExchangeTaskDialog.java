/*
 * Edits a data-exchange task entity and launches it as external Java processes. The dialog has an
 * export section (an .ini file chosen from data_exchange/config), a required XML exchange file,
 * and an import section (account, password, mapping set, debug flag and an optional delta against
 * a previous XML file). open() copies entity values into the controls, listeners enable or disable
 * dependent controls, and saveTask() writes the controls back. Start saves, validates through
 * isValid and queues export and/or import commands on the single ASyncWorker thread, which runs
 * each one through exec. The static half reads only the task entity and a password, so it works
 * without a dialog instance, and currentProcess records the child process that is running.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDescription;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppPassword;
import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.cpl.viewer.XmlViewerModule;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Values move from the entity to the controls in open() and back in saveTask(). The static
 * validation and parameter methods read only the stored entity, so anything not yet saved is
 * invisible to them.
 */
public class AppDataExchangeTaskDialog extends AppDataDialog {
    /**
     * Each folder ends in File.separator so that a file name can be appended directly, as
     * iniFolder + configFile does in iniEditClick.
     */
    private static final String excFolder;
    private static final String iniFolder;
    private static final String xmlFolder;
    private static final String logFolder;
    /**
     * When import is checked, isXmlFileValid requires this file to exist in the same folder as an
     * XML file given with a path.
     */
    private static final String dtdFile = "cim_dtd_v20.dtd";
    /**
     * Set by exec while a child process runs and cleared after it exits. exec runs on the worker
     * thread and startTask reads this from the UI thread, so access goes through the synchronized
     * getter and setter.
     */
    private static Process currentProcess;
    
    /**
     * Computed once at class load from the root folder. For example, iniFolder is root +
     * "data_exchange" + sep + "config" + sep.
     */
    static
    {
        excFolder = AppSystem.getRootFolder() + "data_exchange" + File.separator;
        iniFolder = excFolder + "config" + File.separator;
        xmlFolder = excFolder + "xml" + File.separator;
        logFolder = excFolder + "log" + File.separator;
    }

    AppComboBoxField oIniField;
    Button oIniButton;
    Button oEcwButton;
    /**
     * The check state of this group is the task's export flag. saveTask stores it, and isActionSet
     * and getSdExportParameters read it back.
     */
    AppPropertyGroup oIniBox;
    AppEditField oXmlField;
    Group oXmlBox;
    Button oXmlBrowseButton;
    Button oXmlViewButton;

    AppLookupField oAccountField;
    AppEditField oPasswordField;
    String sPassword;
    AppComboBoxField oSetField;
    AppBooleanField oImpDebug;

    Button oSetNewButton;
    Button oSetModifyButton;
    /**
     * The check state of this group is the task's import flag. Toggling it runs
     * deltaCheckedChanged, which also refreshes the mapping list and the Modify button.
     */
    AppPropertyGroup oSetBox;    
    AppBooleanField oDoDelta;
    AppEditField oPrevXmlField;
    Button oPrevXmlBrowseButton;
    Button oPrevXmlViewButton;
    
    Button oLogButton;
    Button oStartButton;
    XmlViewerModule viewModule;
    
    /**
     * Assigned in open() after super.open, so getEntityBoolean and the other helpers can only be
     * used after open has run.
     */
    IAppEntity entity;

    /**
     * This path is relative to the root folder. doJavaEnqueue prefixes the normalized root and
     * puts the whole path in quotes.
     */
    private static final String javaCommand = "jre\\bin\\java";
    
    //------------------------------------------------------------------------------------
    //                                              Constructor
    //------------------------------------------------------------------------------------ 
    public AppDataExchangeTaskDialog(Shell shell) {
        // The same entity info gives the dialog its entity type and its initial title text.
        // setText then replaces the title, and open() replaces it again once the entity is known.
        super(shell, AppObjectModel.getEntityInfo(new AppOID(281478739984466L)),
                new AppAttributeSelection(), AppObjectModel.getEntityInfo(new AppOID(281478739984466L)).getText());
        setText(AppUIManager.getLabelText(4490985475L));
        setHelpContextID(22);
    }
    
    @Override
    protected Control createDataPane(Composite parent, AppDataBinder binder) {
        AppDataPane dPane = new AppDataPane(parent);
        RowLayout layout = new RowLayout();
        dPane.setLayout(layout);
        layout.marginLeft = 10;
        layout.marginRight = 10;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        layout.spacing = 10;

        // These ten IDs are exactly the attributes that open() reads and saveTask() writes, so
        // this list must change together with those two methods.
        AppAttributeSelection selection = getAttributeSelection();
        selection.putValue(281478739984473L);
        selection.putValue(281478739984471L);
        selection.putValue(281478739984469L);
        selection.putValue(281478777274369L);
        selection.putValue(281478739984468L);
        selection.putValue(281478739984470L);
        selection.putValue(281478739984475L);
        selection.putValue(281478739984467L);
        selection.putValue(281481817096688L);
        selection.putValue(281481817096690L);
        
        // EXPORT ---------------------------------------------------------------------
        oIniBox = new AppPropertyGroup(dPane, SWT.CHECK, 4490985476L, null);
        // Checking export refills the .ini list from disk. Unchecking leaves the list as it is.
        oIniBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                exportCheckedChanged();
            }
        });
        
        FormLayout oIniBoxLayout = new FormLayout();
        oIniBox.getControlPanel().setLayout(oIniBoxLayout);

        Label oExportLabel = new Label(oIniBox.getControlPanel(), SWT.LEFT);
        oExportLabel.setText(AppUIManager.getLabelText(4515364871L) + ":");
        oExportLabel.setEnabled(false);  
        
        oIniField = new AppComboBoxField(AppUIManager.getSession(), oIniBox.getControlPanel(), SWT.NONE);
        oIniField.setLabelText(4490985477L);
        oIniField.setRequired(false);
        oIniField.setEnabled(false);

        oIniButton = AppButton.createButton(oIniBox.getControlPanel(), 1000199L, true);
        oIniButton.setEnabled(false);

        oIniButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                iniEditClick();
            }
        });

        oXmlBox = new Group(dPane, SWT.NONE);
        oXmlBox.setText(AppUIManager.getLabelText(4515364872L));

        FormLayout oXmlBoxLayout = new FormLayout();
        oXmlBox.setLayout(oXmlBoxLayout);
        oXmlBoxLayout.marginLeft = 10;
        oXmlBoxLayout.marginRight = 10;
        oXmlBoxLayout.marginTop = 10;
        oXmlBoxLayout.marginBottom = 10;
        
        oXmlField = new AppEditField(AppUIManager.getSession(), oXmlBox, SWT.LEFT);
        oXmlField.setDataType(AppDataTypes.get(AppDescription.class));
        oXmlField.setLabelText(4490985478L);
        oXmlField.setRequired(true);
        oXmlField.setEnabled(true);
        // Fires on every value change, not only on focus loss, so the View button follows the text
        // as it is typed.
        oXmlField.addChangeListener(new ChangeListener() {
            @Override
            public void valueChanged(ChangeEvent arg0) {
                xmlLeave();
            }});
        oXmlBrowseButton = AppButton.createButton(oXmlBox, 1000007L, true);
        oXmlBrowseButton.setEnabled(true);
        oXmlBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                xmlBrowseClick();
            }
        });

        oXmlViewButton = AppButton.createButton(oXmlBox, 2244L, true);
        // The button stays disabled until checkViewButton finds the named file.
        oXmlViewButton.setEnabled(false);
        oXmlViewButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                xmlViewClick();
            }
        });

        oSetBox = new AppPropertyGroup(dPane, SWT.CHECK, 4490985479L, null);
        FormLayout oSetBoxLayout = new FormLayout();
        oSetBox.getControlPanel().setLayout(oSetBoxLayout);
        // The group toggle and the delta checkbox share one handler, because the previous-XML
        // controls need both to be on.
        oSetBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deltaCheckedChanged();
            }
        });

        Label oImportLabel = new Label(oSetBox.getControlPanel(), SWT.LEFT);
        oImportLabel.setText(AppUIManager.getLabelText(4515364873L) + ":");
        
        oAccountField = new AppLookupField(AppUIManager.getSession(), oSetBox.getControlPanel(), SWT.NONE);
        oAccountField.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(201L)));
        oAccountField.setLabelText(201L);
        oAccountField.setRequired(false);
        oAccountField.setEnabled(false);
        // Choosing or clearing an account enables or disables the password field through
        // accountValueChanged.
        oAccountField.addChangeListener(new ChangeListener() {
            @Override
            public void valueChanged(ChangeEvent arg0) {
                accountValueChanged();
            }});

        oPasswordField = new AppEditField(AppUIManager.getSession(), oSetBox.getControlPanel(), SWT.NONE);
        oPasswordField.setDataType(AppDataTypes.get(AppPassword.class));
        oPasswordField.setLabelText(1010L);
        oPasswordField.setRequired(false);
        oPasswordField.setEnabled(false);

        oSetField = new AppComboBoxField(AppUIManager.getSession(), oSetBox.getControlPanel(), SWT.NONE);
        oSetField.setLabelText(381187L);
        oSetField.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(381184L)));
        oSetField.setRequired(false);
        oSetField.setEnabled(false);
        oSetField.addChangeListener(new ChangeListener() {
            @Override
            public void valueChanged(ChangeEvent arg0) {
                setValueChanged();
            }});

        oImpDebug = new AppBooleanField(AppUIManager.getSession(), oSetBox.getControlPanel(), SWT.NONE);
        oImpDebug.setOrientation(1);
        oImpDebug.setLabelText(4515364866L);
        oImpDebug.setEnabled(false);
        // Starts at false so getValueAsBoolean has a value even before open() loads the entity.
        oImpDebug.setValue(new Boolean(false));
        
        oSetNewButton = AppButton.createButton(oSetBox.getControlPanel(), 2246L, true);
        oSetNewButton.setEnabled(false);
        oSetNewButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setNewClick();
            }
        });

        oSetModifyButton = AppButton.createButton(oSetBox.getControlPanel(), 2245L, true);
        oSetModifyButton.setEnabled(false);
        oSetModifyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setModifyClick();
            }
        });

        oDoDelta = new AppBooleanField(AppUIManager.getSession(), oSetBox.getControlPanel(), SWT.NONE);
        oDoDelta.setOrientation(1);
        oDoDelta.setLabelText(281481817096679L);
        oDoDelta.setRequired(false);
        oDoDelta.setEnabled(false);
        oDoDelta.setValue(new Boolean(false));
        oDoDelta.addChangeListener(new ChangeListener() {
            @Override
            public void valueChanged(ChangeEvent arg0) {
                deltaCheckedChanged();
            }});

        oPrevXmlField = new AppEditField(AppUIManager.getSession(), oSetBox.getControlPanel(), SWT.NONE);
        oPrevXmlField.setDataType(AppDataTypes.get(AppDescription.class));
        oPrevXmlField.setLabelText(281481817096680L);
        oPrevXmlField.setRequired(false);
        oPrevXmlField.setEnabled(false);
        oPrevXmlField.addChangeListener(new ChangeListener() {
            @Override
            public void valueChanged(ChangeEvent arg0) {
                prevXmlLeave();
            }});

        oPrevXmlBrowseButton = AppButton.createButton(oSetBox.getControlPanel(), 1000007L, true);
        oPrevXmlBrowseButton.setEnabled(false);
        oPrevXmlBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                prevXmlBrowseClick();
            }
        });

        oPrevXmlViewButton = AppButton.createButton(oSetBox.getControlPanel(), 2244L, true);
        oPrevXmlViewButton.setEnabled(false);
        oPrevXmlViewButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                prevXmlViewClick();
            }
        });

        // Layout ---------------------------------------------------------------------
        FormData fd;

        // Every control is attached by FormData: text fields stretch from the left edge (0%) to
        // the right edge (100%), each row sits 5 pixels below the one above, View buttons sit at
        // the right edge, and Browse or New buttons sit 3 pixels to their left.
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        oExportLabel.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(oExportLabel, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        oIniField.setLayoutData(fd);

        // The widest of these five buttons sets one shared width, so buttons in the same column
        // line up. The previous-XML buttons below also use this width.
        int bwidth = SWTUtils.getMaximumWidth(new Control[] { oXmlBrowseButton, oXmlViewButton,
                oSetModifyButton, oSetNewButton, oIniButton });
        
        fd = new FormData();
        fd.top = new FormAttachment(oIniField, 5);
        fd.right = new FormAttachment(100, 0);
        fd.width = bwidth;
        oIniButton.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        oXmlField.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oXmlField, 5);
        fd.right = new FormAttachment(100, 0);
        fd.width = bwidth;
        oXmlViewButton.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oXmlField, 5);
        fd.right = new FormAttachment(oXmlViewButton, -3);
        fd.width = bwidth;
        oXmlBrowseButton.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        oImportLabel.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oImportLabel, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        oAccountField.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oAccountField, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        oPasswordField.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oPasswordField, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        oSetField.setLayoutData(fd);

        // The debug checkbox shares a row with the New and Modify buttons: it is attached to the
        // left edge, they are attached to the right.
        fd = new FormData();
        fd.top = new FormAttachment(oSetField, 5);
        fd.left = new FormAttachment(0, 0);
        oImpDebug.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oSetField, 5);
        fd.right = new FormAttachment(100, 0);
        fd.width = bwidth;
        oSetModifyButton.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oSetField, 5);
        fd.right = new FormAttachment(oSetModifyButton, -3);
        fd.width = bwidth;
        oSetNewButton.setLayoutData(fd);

        // The delta checkbox is placed below the New button instead of the combo, so it starts a
        // new row under the button row.
        fd = new FormData();
        fd.top = new FormAttachment(oSetNewButton, 5);
        fd.left = new FormAttachment(0, 0);
        oDoDelta.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oDoDelta, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        oPrevXmlField.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(oPrevXmlField, 5);
        fd.right = new FormAttachment(100, 0);
        fd.width = bwidth;
        oPrevXmlViewButton.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(oPrevXmlField, 5);
        fd.right = new FormAttachment(oPrevXmlViewButton, -3);
        fd.width = bwidth;
        oPrevXmlBrowseButton.setLayoutData(fd);

        return dPane;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // These custom IDs start at CLIENT_ID, so the base dialog does not take them for OK or
        // Cancel. They are created before super is called, so they come before the standard
        // buttons in the bar.
        oStartButton = createButton(parent, IDialogConstants.CLIENT_ID + 1,
                AppUIManager.getCaptionText(281484363367134L, true) + "...", false);
        oStartButton.setEnabled(true);
        oStartButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onStartClick();
            }
        });
        oLogButton = createButton(parent, IDialogConstants.CLIENT_ID + 2, AppUIManager.getCaptionText(4490985481L, true)
                + "...", false);
        oLogButton.setEnabled(true);
        oLogButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewLogClick();
            }
        });
        super.createButtonsForButtonBar(parent);
    }

    // Standard Methods --------------------------------------------------------------
    @Override
    public boolean open(IAppEntitySetControl entitySetControl, boolean readonly, AppOID oid) {
        // super.open runs first so getEntity() returns the loaded or new entity. If filling the
        // controls throws, the error is shown and the result of super.open is still returned.
        boolean bReturn = super.open(entitySetControl, readonly, oid);
        try {
            entity = getEntity();
            // A new entity gets a "new" title. An existing one shows the name that saveTask
            // stored, so "sales.ini" saved as name "sales" gives a title ending in " - sales". A
            // null name gives the bare title.
            if (entity.isNew()) {
                setText(AppUIManager.getLabelText(2246L) + " - "
                        + AppUIManager.getLabelText(281478737821702L));
            } else {
                String sName = (String) entity.getValue(281478739984467L);
                if (sName == null) {
                    setText(AppUIManager.getLabelText(281478737821702L));
                } else {
                    setText(AppUIManager.getLabelText(281478737821702L) + " - " + sName);
                }
            }

            // The XML file is the only field that is always enabled and required.
            setField(oXmlField, true, true);
            oXmlField.setValue(entity.getValue(281478739984469L));
            checkViewButton(oXmlField, oXmlViewButton);
            
            // getEntityBoolean writes false back for an unset flag, so later getValueAsBoolean
            // calls and the null checks in isImportOK find a value.
            oIniBox.setChecked(getEntityBoolean(281478777274369L, false));
            oIniField.setValue(entity.getValue(281478739984468L));
            // Runs after the .ini value is set, so the refilled list can select the stored file
            // again.
            exportCheckedChanged();

            // The import flag is applied to oSetBox only after the account and mapping fields are
            // filled. The deltaCheckedChanged call then recomputes the dependent states from the
            // final values.
            Boolean bImport = getEntityBoolean(281478739984470L, false);
            oDoDelta.setValue(getEntityBoolean(281481817096688L, false));
            oPrevXmlField.setValue(entity.getValue(281481817096690L));

            oImpDebug.setValue(getEntityBoolean(281478739984471L, false));
            oAccountField.setValue(entity.getValue(281478739984473L));
            // Account and password become required only once an entity is loaded.
            // accountValueChanged later toggles the password field as the account changes.
            oAccountField.setRequired(true);
            oPasswordField.setRequired(true);
            AppOID iImportMapping = (AppOID) entity.getValue(281478739984475L);
            // With no stored mapping the combo stays disabled here. deltaCheckedChanged still
            // fills its list when import is checked.
            if (iImportMapping != null) {
                setField(oSetField, true, false);
                oSetField.setValue(iImportMapping);
                setValueChanged();
            }
            oSetBox.setChecked(bImport);
            deltaCheckedChanged();

        } catch (Throwable t) {
            AppMessageBox.showError(t);
        }
        return bReturn;
    }

    /**
     * Returns the stored Boolean. When the attribute is null it stores the default and returns it,
     * so an unset import flag becomes FALSE in the entity, not just in the result.
     */
    private Boolean getEntityBoolean(long id, boolean defaultValue) {
        Boolean bool = ((Boolean) entity.getValue(id));
        if (bool == null) {
            bool = new Boolean(defaultValue);
            entity.setValue(id, bool);
        }
        return bool;
    }

    /**
     * The current choice is read before the list is refilled, so fillConfigurationComboBox can
     * select it again among the new items.
     */
    private void exportCheckedChanged() {
        boolean expStatus = oIniBox.getChecked();
        String config = retrieveSelectedConfigfile();
        if (expStatus) {
            fillConfigurationComboBox(config);
        }
    }

    /**
     * The selected combo item wins. If nothing is selected, for example straight after open() set
     * a value before the list was filled, the field's own value is used. The result may be null.
     */
    private String retrieveSelectedConfigfile() {
        String config = null;
        int selectionIndex = ((Combo) (oIniField.getDelegate())).getSelectionIndex();
        if (selectionIndex > -1) {
            config = ((Combo) (oIniField.getDelegate())).getItem(selectionIndex);
        }
        if (config == null)
        {
            config = (String)oIniField.getValue();
        }
        return config;
    }

    /**
     * Opens a separate data window for a new mapping set of the same entity type as oSetField. The
     * wait cursor is closed in finally, so it is reset even if the window fails to open.
     */
    private void setNewClick() {
        try {
            AppCursor.openWaitCursor(getShell());
            IAppDataWindow dw = AppUIManager.createDataWindow(getShell(),
                    AppObjectModel.getEntityInfo(new AppOID(381184L)));
            dw.openNew();
            dw.show();
        } catch (Throwable t) {
            AppMessageBox.showError(getText(), t);
        } finally {
            AppCursor.closeWaitCursor(getShell());
        }
    }

    /**
     * Opens the mapping set currently in oSetField for editing. setValueChanged enables this
     * button only while that field has a value.
     */
    private void setModifyClick() {
        try {
            AppCursor.openWaitCursor(getShell());
            AppOID iID = (AppOID) oSetField.getValue();
            IAppDataWindow dw = AppUIManager.createDataWindow(getShell(),
                    AppObjectModel.getEntityInfo(new AppOID(381184L)));
            dw.open(iID, false);
            dw.show();
        } catch (Throwable t) {
            AppMessageBox.showError(getText(), t);
        } finally {
            AppCursor.closeWaitCursor(getShell());
        }
    }

    /**
     * Lists the files in iniFolder whose names end in ".ini" in any case, so "Sales.INI" is
     * accepted. If the folder is missing or is not a directory, a message is built and thrown,
     * shown by the catch, export is unchecked and false is returned.
     */
    private boolean fillConfigurationComboBox(String config) {
        try {
            if (!new File(iniFolder).exists() || !new File(iniFolder).isDirectory()) {
                throw AppMsg.create(4515364882L, iniFolder);
            }
            
            String[] files = new File(iniFolder).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".ini");
                }
            });
            
            // File.list gives no guaranteed order, so the items appear in the order the file
            // system returns them.
            oIniField.setItems(files);

            if (config != null)
            {
                // The earlier choice is selected again only if that name is still among the files.
                // Otherwise the combo is left with no selection.
                int index = ((Combo) (oIniField.getDelegate())).indexOf(config);
                if (index != -1)
                {
                    oIniField.setValue(((Combo) (oIniField.getDelegate())).getItem(index));
                    ((Combo) (oIniField.getDelegate())).select(index);
                }
            }
            return true;
        } catch (AppException e) {
            AppMessageBox.showError(getText(), e);
            oIniBox.setChecked(false);
            return false;
        }
    }

    /**
     * The previous-XML field and its Browse button are enabled only when both import and delta are
     * on, and a null delta value counts as off. For example, import on with delta off disables all
     * three controls, while both on enables the field and Browse and leaves View to
     * checkViewButton.
     */
    private void deltaCheckedChanged() {
        boolean impStatus = oSetBox.getChecked();
        boolean deltaStatus = false;
        if (oDoDelta.getValue() != null)
        {
            deltaStatus = ((Boolean)oDoDelta.getValue()).booleanValue();
        }
        setField(oPrevXmlField, impStatus && deltaStatus, true);

        oPrevXmlBrowseButton.setEnabled(impStatus && deltaStatus);
        if (impStatus && deltaStatus)
        {
            checkViewButton(oPrevXmlField, oPrevXmlViewButton);
        }
        else
        {
            oPrevXmlViewButton.setEnabled(false);
        }
        if (impStatus)
        {
            // GTK keeps an empty combo insensitive: it never gets the focus that fills its list
            oSetField.populateList();
            setValueChanged();
        }
    }

    /**
     * Required is forced to false whenever the field is disabled. For example, setField(f, false,
     * true) leaves f neither enabled nor required.
     */
    private void setField(AppAbstractDataField field, boolean enabled, boolean required) {
        field.setEnabled(enabled);
        field.setRequired(enabled && required);
    }
    
    /**
     * The password field is enabled and required only while an account is chosen. Clearing the
     * account makes it optional again.
     */
    private void accountValueChanged()
    {
        boolean bOK = true;
        if ((AppOID)oAccountField.getValue() == null)
            bOK = false;
        oPasswordField.setEnabled(bOK);
        oPasswordField.setRequired(bOK);
    }
    
    /**
     * Modify is usable only while a mapping set is selected. New is not touched here.
     */
    private void setValueChanged()
    {
        boolean setFilled = oSetField.getValue() != null;
        oSetModifyButton.setEnabled(setFilled);
    }

    private void xmlLeave()
    {
        checkViewButton(oXmlField, oXmlViewButton);
    }
    
    private void prevXmlLeave()
    {
        checkViewButton(oPrevXmlField, oPrevXmlViewButton);
    }
     
    /**
     * Enables the button when the value is non-empty and names an existing file, either as given
     * (absolute, or relative to the working directory) or under xmlFolder. For example,
     * "orders.xml" is checked as itself and as xmlFolder + "orders.xml".
     */
    private void checkViewButton(AppEditField field, Button button)
    {
        String name = (String)field.getValue();
        if (name == null || name.length() <= 0)
        {
            button.setEnabled(false);
        }
        else
        {
            if (new File(name).exists() || new File(xmlFolder.concat(name)).exists())
            {
                button.setEnabled(true);
            }
            else
            {
                button.setEnabled(false);
            }
        }
    }
    
    /**
     * The dialog opens in xmlFolder, and the full chosen path is stored. Cancelling leaves the
     * value unchanged, and the View button is rechecked either way.
     */
    private void xmlBrowseClick() {
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
        dlg.setFilterExtensions(new String[] { "*.xml" });
        dlg.setFilterNames(new String[]{"Xml files"});
        dlg.setFileName(oXmlField.getValueAsString());
        dlg.setFilterPath(xmlFolder);
        String name = dlg.open();
        if (name != null)
        {
            oXmlField.setValue(name);
        }
        checkViewButton(oXmlField, oXmlViewButton);
    }
 
    /**
     * Only the file name is kept, so "C:\in\old.xml" is stored as "old.xml". checkViewButton and
     * prevXmlViewClick then look for it as given or under xmlFolder.
     */
    private void prevXmlBrowseClick() {
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
        dlg.setFilterExtensions(new String[] { "*.xml" });
        dlg.setFilterNames(new String[]{"Xml files"});
        dlg.setFileName(oPrevXmlField.getValueAsString());
        dlg.setFilterPath(xmlFolder);
        String name = dlg.open();
        if (name != null)
        {
            oPrevXmlField.setValue(new File(name).getName());
        }
        checkViewButton(oPrevXmlField, oPrevXmlViewButton);
    }

    /**
     * Lets the user pick a .log file from logFolder and opens it with executeFile.
     */
    private void viewLogClick() {
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
        dlg.setFilterExtensions(new String[] { "*.log" });
        dlg.setFilterNames(new String[]{"Log files"});
        dlg.setFilterPath(logFolder);
        String file = dlg.open();
        if (file != null)
            executeFile(new File(file));
    }

    /**
     * Opens the chosen .ini from iniFolder with executeFile.
     */
    private void iniEditClick() {
        String configFile = retrieveSelectedConfigfile();
        executeFile(new File(iniFolder + configFile));
    }

    /**
     * Uses whatever program the desktop associates with ".txt", for logs and .ini files alike. If
     * none is registered, nothing happens and no message is shown.
     */
    private void executeFile(File f) {
        Program p = Program.findProgram(".txt");
        if (p != null)
            p.execute(f.getAbsolutePath());
    }
    
    /**
     * The save comes first because startTask validates the entity's stored values. View is enabled
     * after an export starts without checking the file, because the export runs in the background
     * and may not have written it yet.
     */
    private void onStartClick() {
        if (saveTask()) {
            startTask();
            if (oIniBox.getChecked())
                oXmlViewButton.setEnabled(true);
        }
    }

    /**
     * A relative name is resolved under xmlFolder and keeps its extension in the HTML name, so
     * "orders.xml" gives temp + "orders.xml.html". An absolute path is cut at the first dot, so
     * "C:\d\orders.xml" gives temp + "orders.html".
     */
    private void xmlViewClick() {
        String name = oXmlField.getValue().toString();
        String xmlFile = name;
        if (!new File(name).isAbsolute()) {
            xmlFile = xmlFolder + name;
        } else {
            name = new File(name).getName();
            name = name.substring(0, name.indexOf('.'));
        }
        String htmlFile = AppSystem.getTempFolder() + name + ".html";
        // Only one viewer is tracked. If it is still busy, a prompt names its file, and an answer
        // of 2 cancels and forgets it. Either way, no new viewer starts in that click.
        if (viewModule != null && viewModule.getBusy()) {
            AppException message = AppMsg.create(281478265177410L, viewModule.getXmlFile());
            if (AppMessageBox.showError(281478737821702L, message, AppMessageBox.Type.OKCANCEL) == 2) {
                viewModule.cancelViewer();
                viewModule = null;
            }
        } else {
            viewModule = new XmlViewerModule(getShell(), xmlFile, htmlFile);
        }
    }

    /**
     * Resolves names the same way as xmlViewClick, but the viewer is not kept in viewModule, so it
     * is never checked for busy or cancelled by okPressed.
     */
    private void prevXmlViewClick() {
        String name = oPrevXmlField.getValue().toString();
        String xmlFile = name;
        if (!new File(name).isAbsolute()) {
            xmlFile = xmlFolder + name;
        } else {
            name = new File(name).getName();
            name = name.substring(0, name.indexOf('.'));
        }
        String htmlFile = AppSystem.getTempFolder() + name + ".html";
        new XmlViewerModule(getShell(), xmlFile, htmlFile);
    }

    /**
     * The dialog closes only if saveTask succeeds. The tracked XML viewer is cancelled whether or
     * not the save worked.
     */
    @Override
    protected void okPressed() {
        
        if (saveTask())
            super.okPressed();
        if (viewModule != null) {
            viewModule.cancelViewer();
            viewModule = null;
        }
    }

    /**
     * Writes every dialog value into the entity and saves only when something changed. If neither
     * export nor import is checked, nothing is written and false is returned. A Throwable is
     * shown and false is returned.
     */
    private boolean saveTask() {
        boolean success = true;
        try {
            IAppEntity entity = getEntity();

            String xmlFile = null;
            String prevXmlFile = null;
            String iniFile = "";
            String name = "";
            int index = -1;

            // The check states are stored as Boolean so they go straight into entity.setValue.
            Boolean exportValue = oIniBox.getChecked();
            Boolean importValue = oSetBox.getChecked();
            Boolean debugValue = oImpDebug.getValueAsBoolean();
            Boolean deltaValue = oDoDelta.getValueAsBoolean();
            iniFile = oIniField.getValueAsString();
            xmlFile = oXmlField.getValueAsString();
            prevXmlFile = oPrevXmlField.getValueAsString();
            // The task name is the .ini file name up to its first dot. "sales.v2.ini" gives
            // "sales", a name without a dot is used whole, and a null file name gives a null name.
            if (iniFile != null && iniFile != "")
            {
                index = iniFile.indexOf(".");
            }
            if (index > -1) 
            {
                name = iniFile.substring(0, index);
            } 
            else 
            {
                name = iniFile;
            }

            // check if there is anything to do
            if (!exportValue && !importValue) 
            {
                showErrorBox(4515364880L, null, null);
                success = false;
            }
            else
            {
                // All ten attributes are written even when only one section is checked, so an
                // unchecked section keeps whatever its controls show.
                entity.setValue(281478777274369L, exportValue);
                entity.setValue(281478739984468L, iniFile);
                entity.setValue(281478739984467L, name);
                entity.setValue(281478739984469L, xmlFile);

                entity.setValue(281478739984470L, importValue);
                entity.setValue(281478739984471L, debugValue);
                entity.setValue(281478739984473L, oAccountField.getValueAsOID());
                entity.setValue(281478739984475L, oSetField.getValueAsOID());
                entity.setValue(281481817096688L, deltaValue);
                entity.setValue(281481817096690L, prevXmlFile);

                // saveEdit is skipped when the values written match the stored ones.
                if (entity.isChanged())
                    entity.saveEdit();
            }
        } catch (Throwable t) {
            AppMessageBox.showError(t);
            success = false;
        }
        return success;
    }

    /**
     * Validates using the password typed in the field, since the password is not stored in the
     * entity. If a child process is still registered, the prompt's answer decides what happens: 2
     * aborts the start, 3 destroys that process before going on, and any other answer leaves it
     * running and continues.
     */
    private void startTask() {
        if (isValid(getEntity(), (String) oPasswordField.getValue(), true)) {
            int res = 0;
            if (getCurrentProcess() != null) {
                res = AppMessageBox.showError(getText(), AppMsg.create(281479411990959L),
                        AppMessageBox.Type.YESNOCANCEL, AppMessageBox.Severity.QUESTION);
                if (res == 2) {
                    return;
                } else if (res == 3) {
                    Process p = getCurrentProcess();
                    if (p != null) {
                        try {
                            p.destroy();
                        } catch (Throwable t) {
                            if (AppCompilerDirectives.DEBUG)
                                AppLog.log(t);
                        }
                    }
                }
            }
            // A second confirmation: only an answer of 1 queues the task.
            res = AppMessageBox.showError(getText(), AppMsg.create(4490985503L), AppMessageBox.Type.OKCANCEL,
                    AppMessageBox.Severity.WARNING);
            if (res == 1) {
                String enqueueDir = getEnqueueDir("de_task");
                enqueueTask(getEntity(), enqueueDir, (String) oPasswordField.getValue(), false);
            }
        }
    }

    /**
     * Export is queued before import. Both run on the one worker thread, which runs one job at a
     * time, and each job blocks in exec until its process exits, so the two processes never
     * overlap. An empty parameter array skips that step.
     */
    public static void enqueueTask(IAppEntity task, String enqueueDir, String impPassword, boolean isBatch) {
        // see if export has to be done
        String[] exportParams = getSdExportParameters(task);
        if (exportParams.length > 0)
            doExportEnqueue(exportParams);  
        String[] importParams = getSdImportParameters(task, impPassword, isBatch);
        if (importParams.length > 0)
            doImportEnqueue(importParams); 
    }
    
    /**
     * Joins the parameters with a space after each. The command runs the bootstrap class with the
     * extractor class as its first argument, while the log message leaves out the class-path part.
     */
    private static void doExportEnqueue(String[] exportParams) {
        StringBuilder exportArgs = new StringBuilder();
        for (int i = 0; i < exportParams.length; i++)
            exportArgs.append(exportParams[i] + " ");
        doJavaEnqueue(javaCommand, " -cp plugins\\com.hp.classloader_1.0.0.jar com.hp.startup.Bootstrap com.hp.ifc.ext.exp.Extractor " + exportArgs.toString(),
                "com.hp.ifc.ext.exp.Extractor " + exportArgs.toString());
    }
    
    /**
     * The full arguments, including the password, go to the command line. The masked copy goes to
     * the log, so parameters [user, pw, server, …] are logged as "user ********** server …".
     */
    private static void doImportEnqueue(String[] importParams) {
        StringBuilder importArgs = new StringBuilder();
        StringBuilder importArguments = new StringBuilder();
        // importParams[1] is the password: it is masked in the log message
        for (int i = 0; i < importParams.length; i++) {
            if (i == 1)
                importArgs.append("********** ");
            else
                importArgs.append(importParams[i] + " ");
            importArguments.append(importParams[i] + " ");
        }
        doJavaEnqueue(javaCommand, " -cp plugins\\com.hp.classloader_1.0.0.jar com.hp.startup.Bootstrap com.hp.ifc.ext.imp.ImportXmlCim " + importArguments.toString(),
                "com.hp.ifc.ext.imp.ImportXmlCim " + importArgs.toString());
    }
    
    /**
     * The job runs at PR_LOWEST on ASyncWorker and logs before it starts the process. In DEBUG
     * builds the child's output is copied to System.out and System.err; otherwise it is read and
     * thrown away.
     */
    private static void doJavaEnqueue(final String command, final String arguments, final String logMsg) {
        ASyncWorker.get().invokeASync(new Runnable() {
            public void run() {
                AppLog.log("System", logMsg);
                // normalizePath makes sure a separator sits between root and command, so root
                // "C:\app" gives "\"C:\app\jre\bin\java\"" followed by the arguments.
                String fullCommand = "\"" + normalizePath(AppSystem.getRootFolder()) + command + "\" " + arguments;
                if (AppCompilerDirectives.DEBUG) 
                {
                    exec(fullCommand, System.out, System.err);
                } 
                else 
                {
                    exec(fullCommand);
                }
            }
        }, ASyncWorker.PR_LOWEST);
    }
    
    /**
     * Tries temp + type + 1, then 2, and so on. The first name that does not exist is created, and
     * the first that exists as a directory is reused, so ordinary files with those names are
     * skipped. For example, with de_task1 a file and de_task2 missing, de_task2 is created.
     * Returns the absolute path.
     */
    public static String getEnqueueDir(String type)
    {
        String tempDir = AppSystem.getTempFolder();
        int counter = 1;
        boolean found = false;
        File enqueueDir = null;
        while (!found)
        {
            enqueueDir = new File(tempDir + type + counter);
            if (!enqueueDir.exists()) 
            {
                enqueueDir.mkdirs();
                found = true;
            }
            else if (enqueueDir.isDirectory())
            {
                found = true;
            }
            counter++;
        }
        return enqueueDir.getAbsolutePath();
    }
    
    /**
     * Returns an empty array when the export flag is off, and enqueueTask tests for that. With
     * "sales.ini" and "out.xml" the result is -f "…config\sales.ini" -l "…log\sales_exp.log" -x
     * "…xml\out.xml", each path in quotes.
     */
    public static String[] getSdExportParameters(IAppEntity task)
    {
        List<String> prm = new ArrayList<String>();

        // do export
        if (task.getValueAsBoolean(281478777274369L)) {
            String name = task.getValueAsString(new AppOID(281478739984468L));
            // The log base name is cut at the last dot, while saveTask cuts the task name at the
            // first, so "a.b.ini" gives log name "a.b".
            String log = name.substring(0, name.lastIndexOf('.'));
            name = excFolder + "config" + File.separator + name;
            
            // process parameter settings
            prm.add("-f");
            prm.add("\"" + name + "\""); 
            prm.add("-l");
            prm.add("\"" + logFolder + log + "_exp.log\"");
            StringBuilder exchangeFile = new StringBuilder();
            // A relative XML name is placed under xmlFolder and an absolute path is kept as is,
            // the same rule the viewers use.
            if (!new File(task.getValueAsString(new AppOID(281478739984469L))).isAbsolute())
            {
                exchangeFile.append(xmlFolder);
            }
            exchangeFile.append(task.getValueAsString(new AppOID(281478739984469L)));
            prm.add("-x");
            prm.add("\"" + exchangeFile.toString() + "\""); 
        }
        return prm.toArray(new String[prm.size()]);
    }
   
    /**
     * The first three parameters are positional: [0] account value, [1] password (doImportEnqueue
     * masks index 1), [2] application server. Named options follow, so any change to this order
     * must keep index 1 as the password. Returns an empty array when the import flag is off.
     */
    public static String[] getSdImportParameters(IAppEntity task, String password, boolean isBatch)
    {
        List<String> prm = new ArrayList<String>(); 

        // do import
        if (task.getValueAsBoolean(281478739984470L)) 
        {
            // get session
            AppSession sess = AppUIManager.getSession();

            // process parameter settings
            
            // get account
            AppAttributeSelection sel = new AppAttributeSelection();
            sel.putValue(2012L);
            // The account and mapping attributes may hold either a loaded entity or a bare OID,
            // and both forms are reduced to an OID before opening.
            Object o = task.getValue(281478739984473L);
            AppOID accOid = null;
            if (o instanceof IAppEntity){
                accOid = ((IAppEntity)o).getID();
            } else {
                accOid = (AppOID)o;
            }
            // Opens the account by OID, selecting only the one attribute whose value is passed as
            // the first parameter.
            IAppEntity acc = sess.getEntityHome(new AppOID(201L)).open(accOid, sel);
            prm.add((String)acc.getValue(2012L));
            
            prm.add(password);
            
            prm.add(AppUIManager.getSession().getApplAccount().getApplServer());
            
            StringBuilder xmlfile = new StringBuilder();
            if (!new File(task.getValueAsString(new AppOID(281478739984469L))).isAbsolute()){
                xmlfile.append(xmlFolder);
            }
            xmlfile.append(task.getValueAsString(new AppOID(281478739984469L)));
            prm.add("-data=\"" + xmlfile.toString() + "\"");
            
            sel = new AppAttributeSelection();
            sel.putValue(381190L);
            o = task.getValue(281478739984475L);
            AppOID impOid = null;
            if (o instanceof IAppEntity) {
                impOid = ((IAppEntity)o).getID();
            } else {
                impOid = (AppOID)o;
            }
            // The mapping set's attribute gives the -mapping value and also the import log and
            // change-log names, so mapping "m1" logs to "m1_imp.log".
            IAppEntity set = sess.getEntityHome(new AppOID(381184L)).open(impOid, sel);
            String mapping = set.getValueAsString(new AppOID(381190L));
            prm.add("-mapping=" + mapping);
            
            if (task.getValueAsBoolean(281478739984471L)) {
                prm.add("-debug");
            }
            prm.add("-logfile=\"" + logFolder + mapping + "_imp.log\"");
            // One trailing separator is removed from the temp folder before it is quoted, so
            // "C:\tmp\" is passed as "C:\tmp".
            prm.add("-tempdir=\"" + denormalizePath(AppSystem.getTempFolder()) + "\"");
            if (task.getValueAsBoolean(281481817096688L)) {
                String prevxmlname = task.getValueAsString(new AppOID(281481817096690L));
                prm.add("-recofile=\"" + prevxmlname + "\"");
                // The timestamp has minute precision, so two imports started in the same minute
                // share one change-log name.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                String dateTimeStr = sdf.format(new Date());
                prm.add("-changefile=\"" + logFolder + mapping + "_changes_" + dateTimeStr + ".log\"");
            }
            prm.add("/settings=\"" + AppSettings.getUserSettingsFile() + "\"");
            prm.add("-form");
            // -close is added only for batch runs. The interactive startTask passes false.
            if (isBatch)
                prm.add("-close");
        }
        return prm.toArray(new String[prm.size()]);
    }
    
    /**
     * Removes one trailing separator if present. file.separator defaults to a backslash when the
     * property is missing.
     */
    private static String denormalizePath(String path) {
        String fileSeparator = System.getProperty("file.separator", "\\");
        if (path.endsWith(fileSeparator)) {
            path = path.substring(0, path.length() - fileSeparator.length());
        }
        return path;
    }

    /**
     * Adds one trailing separator if missing, the reverse of denormalizePath.
     */
    private static String normalizePath(String path) {
        String fileSeparator = System.getProperty("file.separator", "\\");
        if (!path.endsWith(fileSeparator)) {
            path += fileSeparator;
        }
        return path;
    }

    /**
     * Runs the checks in order and stops at the first failure, so at most one error message is
     * shown per call.
     */
    public static boolean isValid(IAppEntity task, String impPassword, boolean showError) {
        boolean flag = true;
        flag = isXmlFileValid(task,showError);
        if (flag)
            flag = isActionSet(task, showError);
        if (flag)
            flag = isExportOK(task,showError);
        if (flag)
            flag = isImportOK(task,impPassword,showError);
        return flag;
    }
    
    /**
     * Rules: an empty name fails as a required field, and a bare file name passes with no folder
     * or DTD check. A given folder must exist, import needs the DTD in that folder, and export
     * over an existing file asks for confirmation, where an answer of 2 fails without a further
     * error box. The overwrite prompt appears regardless of showError.
     */
    private static boolean isXmlFileValid(IAppEntity task, boolean showError)
    {
        boolean flag = true;
        long msgId = -1;
        String msgPrm1 = null;
        String msgPrm2 = null;

        String file = task.getValueAsString(new AppOID(281478739984469L));
        if (file == null || file.length() == 0)
        {
            msgId = 4490985504L;
            msgPrm1 = AppUIManager.getLabelText(4490985478L); 
        }
        else
        {
            // getParent gives null for "out.xml", which skips the folder checks, and "C:\x" for
            // "C:\x\out.xml".
            String dir = new File(file).getParent();
            if (dir == null || dir.length() <= 0)
            {
                // doesn't have a path - this is allowed
            }
            else 
            {
                if (!new File(dir).isDirectory()) {
                    msgId = 4515364882L;
                    msgPrm1 = file;
                } else {
                    if (task.getValueAsBoolean(281478739984470L)
                            && !new File(dir + File.separator + dtdFile).exists()) {
                        msgId = 4490985498L;
                        msgPrm1 = dtdFile;
                        msgPrm2 = dir;
                    } else {
                        if (task.getValueAsBoolean(281478777274369L) && new File(file).exists()) // do export
                        {
                            int res = AppMessageBox.showWarning(281478737821702L, 4490985501L, AppMessageBox.Type.OKCANCEL);
                            if (res == 2) {
                                flag = false;
                            }
                        }
                    }
                }
            }
        }
        if (msgId != -1)
        {
            flag = false;
            if (showError)
            {
                showErrorBox(msgId, msgPrm1, msgPrm2);
            }
        }
        return flag;
    }
    
    /**
     * Fails only when neither the export nor the import flag is set.
     */
    private static boolean isActionSet(IAppEntity task, boolean showError) {
        boolean flag = false;
        if (task.getValueAsBoolean(281478777274369L)) // do export
        {
            flag = true;
        } else if (task.getValueAsBoolean(281478739984470L)) //do import
        {
            flag = true;
        }
        if (!flag && showError) {
            showErrorBox(4515364880L, null, null);
        }
        return flag;
    }

    /**
     * With export on, a null or empty configuration name fails and is reported as a missing
     * required field. With export off this always passes.
     */
    private static boolean isExportOK(IAppEntity task, boolean showError) {
        boolean flag = true;
        String field = "";
        if (task.getValueAsBoolean(281478777274369L)) {
            Object configFile = task.getValue(281478739984468L);
            if (configFile == null || ((String) configFile).equals("")) 
            {
                flag = false;
                field = AppUIManager.getLabelText(4490985477L); 
            }
            if (showError && !flag)
            {
                showErrorBox(4490985504L, field, null);
            }
        }
        return flag;
    }

    /**
     * Checks run in this order and the first one missing is named in the message: account, then
     * password (only null fails, an empty string passes), then a mapping that is null or an entity
     * without an ID, then a null debug flag, then a missing previous XML when delta is on.
     */
    private static boolean isImportOK(IAppEntity task, String impPassword, boolean showError) {
        boolean flag = true;
        String field = "";
        if (task.getValueAsBoolean(281478739984470L)) {
            if (task.getValue(281478739984473L) == null) {
                flag = false;
                field = AppUIManager.getLabelText(201L);
            } else if (impPassword == null) {
                flag = false;
                field = AppUIManager.getLabelText(1010L);
            } else {
                Object mapValue = task.getValue(281478739984475L);
                if (mapValue == null ||
                        ((mapValue instanceof IAppEntity) && (((IAppEntity)mapValue).getID() == null))) {
                    flag = false;
                    field = AppUIManager.getLabelText(381187L);
                
                }
                else if (task.getValue(281478739984471L) == null) {
                    flag = false;
                    field = AppUIManager.getLabelText(4515364866L); 
                } else if ((task.getValue(281481817096688L) != null) && (task.getValueAsBoolean(281481817096688L))) {
                    if (task.getValue(281481817096690L) == null) {
                        flag = false;
                        field = AppUIManager.getLabelText(281481817096680L); 
                    }
                }
            }
            if (showError && !flag) {
                showErrorBox(4490985504L, field, null); 
            }
        }
        return flag;
    }
    
    /**
     * Picks the AppMsg.create overload from which parameters are non-null. A second parameter
     * given without a first is ignored. Returns the message box result.
     */
    private static int showErrorBox(long msgId, String msgPrm1, String msgPrm2) {
        AppException message;
        if (msgPrm1 != null && msgPrm2 != null) {
            message = AppMsg.create(msgId, msgPrm1, msgPrm2);
        } else if (msgPrm1 != null) {
            message = AppMsg.create(msgId, msgPrm1);
        } else {
            message = AppMsg.create(msgId);
        }
        return AppMessageBox.showError(281478737821702L, message); 
    }
    
    /**
     * Runs the command and throws its output away, because both target streams are null.
     */
    private static int exec(String args) {
        return exec(args, null, null);
    }
    
    /**
     * The getter and setter are synchronized on the class, so the UI and worker threads see the
     * same value.
     */
    private static synchronized void setCurrentProcess(Process p) {
        currentProcess = p;
    }

    private static synchronized Process getCurrentProcess() {
        return currentProcess;
    }
    
    /**
     * Starts the command in the root folder and registers the process. Both output streams are
     * drained on their own threads so the child cannot stall on a full pipe. It then waits for
     * exit, joins the readers and clears the registration. Returns the exit code, or -1 if
     * starting or waiting throws.
     */
    private static int exec(String args, final OutputStream stdOutput, final OutputStream errOutput) {
        int exitValue = -1;
        try {
            final Process p = Runtime.getRuntime().exec(args, null, new File(AppSystem.getRootFolder()));
            setCurrentProcess(p);
            InputStream s = new BufferedInputStream(p.getInputStream());
            InputStream e = new BufferedInputStream(p.getErrorStream());
            
            final InputStream stdIn = s;
            Thread stdInThr = new Thread() {
                public void run() {
                    try {
                        byte[] b = new byte[1024];
                        int count;
                        // read returns -1 at end of stream, which ends the loop. The bytes are
                        // copied only when a target stream was given.
                        while ((count = stdIn.read(b)) > 0) {
                            if (stdOutput != null) {
                                stdOutput.write(b, 0, count);
                            }
                        }
                        stdIn.close();
                    } catch (Exception e) {
                        if (AppCompilerDirectives.DEBUG)
                            AppLog.log(e);
                    }
                }
            };
            stdInThr.start();
            
            final InputStream errIn =e; 
            Thread errInThr = new Thread() {
                public void run() {
                    try {
                        byte[] b = new byte[1024];
                        int count;
                        while ((count = errIn.read(b)) > 0) {
                            if (errOutput != null) {
                                errOutput.write(b, 0, count);
                            }
                        }
                        errIn.close();
                    } catch (Exception e) {
                        if (AppCompilerDirectives.DEBUG)
                            AppLog.log(e);
                    }
                }
            };
            errInThr.start();

            boolean ready = false;
            // waitFor is retried after an interrupt, so the exit value is read only after the
            // process has really ended.
            while (!ready) {
                try {
                    p.waitFor();
                    ready = true;
                } catch (InterruptedException e1) {
                }
            }
            exitValue = p.exitValue();
            stdInThr.join();
            errInThr.join();

            // Cleared only after the readers finish, so startTask keeps seeing the process until
            // its output is fully consumed.
            setCurrentProcess(null);
            return exitValue;
        } catch (Exception e1) {
            AppLog.log(e1);
        }
        return exitValue;
    }


    /**
     * A single background thread with five FIFO-style queues, one per priority from PR_LOWEST (0)
     * to PR_HIGHEST (4). It runs one job at a time.
     */
    static class ASyncWorker extends Thread {
        public static final int PR_LOWEST = 0;
        public static final int PR_LOW = 1;
        public static final int PR_MEDIUM = 2;
        public static final int PR_HIGH = 3;
        public static final int PR_HIGHEST = 4;
        
        private static ASyncWorker s = null;

        /**
         * Created and started lazily on first use. The method is synchronized, so concurrent first
         * calls still create only one worker, which runs at minimum thread priority.
         */
        public static synchronized ASyncWorker get() {
            if (s == null) {
                s = new ASyncWorker("ASyncWorker");
                s.setPriority(Thread.MIN_PRIORITY);
                s.start();
            }
            return s;
        }

        private AppList[] queues;

        private ASyncWorker(String id) {
            super(id);
            // PR_HIGHEST + 1 gives five queues, indexed by the priority constants.
            queues = new AppList[PR_HIGHEST + 1];
            for (int i = 0; i < queues.length; i++) {
                queues[i] = new AppList();
            }
        }

        public synchronized void invokeASync(Runnable r) {
            invokeASync(r, PR_MEDIUM);
        }

        /**
         * priority must be 0 to 4, or the array access throws. notify wakes the worker if it is
         * waiting on an empty queue.
         */
        public synchronized void invokeASync(Runnable r, int priority) {
            queues[priority].enqueueItem(r);
            notify();
        }

        /**
         * Fetching and waiting happen under the same lock that invokeASync holds, so a job added
         * between the empty check and wait() cannot be missed. The outer catch keeps the thread
         * alive after a job throws.
         */
        public void run() {
            while (true) {
                try {
                    while (true) {
                        Runnable runner = null;
                        synchronized (this) {
                            try {
                                runner = fetchNextRunnable();
                                if (runner == null) {
                                    wait();
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                        // run outside sync block
                        if (runner != null) {
                            runner.run();
                        }
                    }
                } catch (Throwable t) {
                    if (AppCompilerDirectives.DEBUG)
                        AppLog.log(t);
                }
            }
        }

        /**
         * Scans from PR_HIGHEST down to PR_LOWEST and takes one item from the first non-empty
         * queue. Later queues are skipped once a job is found, so with jobs at PR_MEDIUM and
         * PR_LOWEST, the medium one runs first.
         */
        private Runnable fetchNextRunnable() {
            Runnable runner = null;
            for (int priority = PR_HIGHEST; priority >= 0; priority--) {
                if (runner == null) {
                    if (queues[priority].getSize() > 0) {
                        runner = (Runnable) queues[priority].dequeueItem();
                    }
                }
            }
            return runner;
        }
    } // ASyncWorker
}
