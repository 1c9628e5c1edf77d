/*
 * A resizable dialog lists the user's accounts, which are the subgroups of the CU accounts
 * settings group, and lets the user add, modify, remove or mark one as default, along with two
 * folder paths. Adding and modifying go through AppApplAccountDialog, while removing and setting
 * the default edit the accounts group directly and save it. Every completed change ends with
 * fillListView and AppCacheManager.purgeCache. fillListView runs setDefaults first, so a lone
 * account becomes the default before the table is rebuilt. The folder fields are written to
 * USER_SETTINGS only when OK is pressed.
 */
package com.hp.ifc.ui.options;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.ui.AppAbstractForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.ILabelProvider;
import com.hp.ifc.ui.fld.AppChooseFolderField;
import com.hp.ifc.ui.widgets.list.AbstractColumn;
import com.hp.ifc.ui.widgets.list.IColumn;
import com.hp.ifc.ui.widgets.list.ListViewer;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.wf.AppSession;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppUserAccountsDialog extends AppAbstractForm
    {
    /**
     * Rows are the account subgroups, and fillListView replaces the whole model each time an
     * account changes.
     */
    private ListViewer<AppSettingsGroup> listViewer;
    /**
     * Modify, Remove and Set as Default start disabled, and the table's selection listener keeps
     * them in step with the selected row.
     */
    private Button bAdd, bRemove, bModify, bSetAsDefault;
    /**
     * Both fields show the current settings on open and are written back only from buttonPressed
     * on OK; installFolder is required but read-only.
     */
    private AppChooseFolderField installFolder, dataFolder;

    static boolean showUseOnlyThisServer = AppCompilerDirectives.KERNELDESIGNER;

    public AppUserAccountsDialog()
        {
        // The cast picks the Shell overload of the superclass constructor, giving the dialog no
        // parent shell.
        super( (Shell)null );
        }
    public AppUserAccountsDialog( Shell parent )
        {
        super( parent );
        }
    public AppUserAccountsDialog( IShellProvider parentShell )
        {
        super( parentShell );
        }
    @Override
    protected int getShellStyle()
        {
        int shellStyle = super.getShellStyle();
        // Adds resize, maximize and minimize on top of whatever style flags the superclass sets.
        shellStyle |= SWT.RESIZE | SWT.MAX | SWT.MIN;
        return shellStyle;
        }
    @Override
    protected Point getPreferedSize()
        {
        return new Point( 520, 360 );
        }
    @Override
    protected void configureShell( Shell shell )
        {
        super.configureShell(shell);
        // The title joins the caption and the settings group's string form with " - ", giving, for
        // example, "Caption - Group".
        String title = AppUIManager.getLabelProvider().getCaptionText(988610562L, false );
        title = title+" - "+AppSettings.USER_SETTINGS.toString();
        shell.setText( title );
        shell.setImages( new Image[] {
                AppUIManager.getImageProvider().getImage("ClientSettings", 16),
                AppUIManager.getImageProvider().getImage("ClientSettings", 32) } );
        }
    /**
     * When the accounts group holds exactly one subgroup, that subgroup's name becomes the
     * "default" property; with {A} the default is set to A, and with {A, B} it is left as it was.
     * The group is then saved either way, and any Throwable is swallowed, so fillListView always
     * goes on.
     */
    private static void setDefaults()
        {
        //rule: if there is only 1 item in cuAccounts, set as default
        try
            {
            AppSettingsGroup cu = AppSettings.getCUAccounts();
            if (cu!=null && cu.getSubGroupCount()==1)
                {
                cu.setProperty("default", cu.getSubGroupNames()[0]);
                }
            cu.save();
            }
        catch (Throwable t)
            {
            //ignore
            }
        }
    /**
     * Checks every account except the one whose group name equals excludeAccount, and returns
     * false on an exact, case-sensitive match of its "Account Name" property. With accounts g1
     * "Prod" and g2 "Test", the call ("Prod", "g1") returns true because g1 is skipped, while
     * ("Prod", "g2") returns false; a null excludeAccount skips no account.
     */
    static boolean isUniqueAccountName(String accountName, String excludeAccount)
        {
        String[] accountNames = AppSettings.getCUAccounts().getSubGroupNames();
        if (accountNames!=null)
            {
            for (int i=0;i<accountNames.length;i++)
                {
                if (!accountNames[i].equals(excludeAccount))
                    {
                    AppSettingsGroup account = AppSettings.getCUAccounts().getSubGroup(accountNames[i], true);
                    if (account.getProperty("Account Name").equals(accountName))
                        {
                        return false;
                        }
                    }
                }
            }
        return true;
        }

    protected Control createDialogArea( Composite parent )
        {
        final AppSession session = AppUIManager.getSession();
        final ILabelProvider lblProvider = AppUIManager.getLabelProvider();
        Composite composite = (Composite)super.createDialogArea(parent);
        FormLayout layout = new FormLayout();
        layout.marginLeft = layout.marginRight = layout.marginTop = layout.marginBottom = 10;

        composite.setLayout(layout);

        final Image smallImage = AppUIManager.getImageProvider().getImage("ClientSettings", 16);
        final Image largeImage = AppUIManager.getImageProvider().getImage("ClientSettings", 32);
        // SWT.SINGLE allows only one selected row, which matches the single-element checks in the
        // click handlers.
        listViewer = new ListViewer<AppSettingsGroup>( composite, SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.FULL_SELECTION );
        // The name column returns the same two images, captured once above, for every row.
        listViewer.addColumns( new IColumn[] {
            new AbstractColumn()
                {
                public Object getValue(Object obj)
                    {
                    return ((AppSettingsGroup)obj).getProperty("Account Name");
                    }

                @Override
                public Image getImage( Object obj )
                    {
                    return smallImage;
                    }

                @Override
                public Image getNormalImage(Object obj)
                    {
                    return largeImage;
                    }

                public String getColumnHeaderText()
                    {
                    return lblProvider.getLabelText(201L);
                    }
                }
            } );
        listViewer.addColumns( new IColumn[] {
            new AbstractColumn()
                {
                public Object getValue(Object obj)
                    {
                    return ((AppSettingsGroup)obj).getProperty("SD Server");
                    }

                public String getColumnHeaderText()
                    {
                    return lblProvider.getLabelText(69786L);
                    }
                }
        } );
        // Only the row whose group name equals the accounts group's "default" property gets the
        // label; every other row shows an empty string. The check reads settings for each cell, so
        // the column follows the saved default after a refill.
        listViewer.addColumns( new IColumn[] {
            new AbstractColumn()
                {
                public Object getValue(Object obj)
                    {
                    AppSettingsGroup account = (AppSettingsGroup)obj;
                    AppSettingsGroup allAccounts = AppSettings.getCUAccounts();
                    String defaultAccount = allAccounts.getProperty("default", "");
                    String displayName = "";
                    if (account.getGroupName().equals(defaultAccount))
                        {
                        displayName =  AppUIManager.getLabelText(4819189761L);
                        }
                    return displayName;
                    }

                public String getColumnHeaderText()
                    {
                    return lblProvider.getLabelText(281478447890526L);
                    }
                }
        } );
        // Modify and Remove follow whether any row is selected, and Set as Default is enabled only
        // when the selected row is not already the default.
        listViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
            public void selectionChanged(SelectionChangedEvent event)
                {
                IStructuredSelection selection = (IStructuredSelection)listViewer.getSelection();
                bModify.setEnabled( !selection.isEmpty() );
                bRemove.setEnabled( !selection.isEmpty() );
                if (!selection.isEmpty())
                    {
                    AppSettingsGroup allAccounts = AppSettings.getCUAccounts();
                    AppSettingsGroup account = (AppSettingsGroup)selection.getFirstElement();
                    String defaultAccount = allAccounts.getProperty("default", "");
                    if (account.getGroupName().equals(defaultAccount))
                        {
                        bSetAsDefault.setEnabled(false);
                        } else
                        {
                        bSetAsDefault.setEnabled(true);
                        }
                    } else
                    {
                    bSetAsDefault.setEnabled(false);
                    }
                }
            } );
        // A double-click on a row acts like pressing Modify.
        listViewer.addDoubleClickListener(new IDoubleClickListener()
            {
            public void doubleClick(DoubleClickEvent event)
                {
                IStructuredSelection selection = (IStructuredSelection)listViewer.getSelection();
                if ( !selection.isEmpty() )
                    {
                    bModify_click();
                    }
                }
            } );
        // The table first sorts ascending on column 0, the account name.
        listViewer.setColumnSorting( 0, IColumn.Order.ASC );

        // The third argument appends "..." to the label; it is true for Add, Modify and Remove,
        // which open another dialog or a confirmation, and false for Set as Default, which acts at
        // once.
        bAdd = createButton(composite, 1000036L, true, new SelectionAdapter()
            {
            public void widgetSelected( SelectionEvent e )
                {
                bAdd_click();
                }
            } );

        bModify = createButton(composite, 2245L, true, new SelectionAdapter()
            {
            public void widgetSelected( SelectionEvent e )
                {
                bModify_click();
                }
            } );
        bModify.setEnabled( false );

        bRemove = createButton(composite, 1000037L, true, new SelectionAdapter()
            {
            public void widgetSelected( SelectionEvent e )
                {
                bRemove_click();
                }
            } );
        bRemove.setEnabled( false );

        bSetAsDefault = createButton(composite, 4461559844L, false, new SelectionAdapter()
            {
            public void widgetSelected( SelectionEvent e )
                {
                bSetAsDefault_click();
                }
            } );
        bSetAsDefault.setEnabled( false );

        Separator separator = new Separator(composite, 4);

        installFolder = new AppChooseFolderField(session, composite, SWT.NONE);
        installFolder.setLabelText(281480117026973L);
        installFolder.setRequired(true);
        installFolder.setReadonly(true);

        dataFolder = new AppChooseFolderField(session, composite, SWT.NONE);
        dataFolder.setLabelText(281480117026970L);
        dataFolder.setRequired(true);

        //***********SET LAYOUT***************

        Composite toolbar = listViewer.createToolBar(composite);
        // The button column sits at the right, the table fills the space from the toolbar down to
        // the separator, and the separator and the two folder fields are stacked upward from the
        // bottom edge.
        FormData fd = new FormData();
        fd.top = new FormAttachment(0,0); fd.right = new FormAttachment(bSetAsDefault, -10);
        toolbar.setLayoutData( fd );

        fd = new FormData();
        // The table's right edge hangs off bSetAsDefault, which has only a right attachment and so
        // keeps its natural width. The other buttons stretch from the table to the dialog edge, so
        // all four buttons end up as wide as Set as Default.
        fd.top = new FormAttachment(toolbar, 3); fd.left = new FormAttachment(0,0); fd.right = new FormAttachment(bSetAsDefault, -10); fd.bottom = new FormAttachment(separator, -6);
        listViewer.getTable().setLayoutData( fd );

        fd = new FormData();
        fd.top = new FormAttachment(0,0); fd.left = new FormAttachment(listViewer.getTable(), 10); fd.right = new FormAttachment(100,0);
        bAdd.setLayoutData( fd );

        fd = new FormData();
        fd.left = new FormAttachment(listViewer.getTable(), 10); fd.top = new FormAttachment(bAdd, 6); fd.right = new FormAttachment(100,0);
        bModify.setLayoutData( fd );

        fd = new FormData();
        fd.left = new FormAttachment(listViewer.getTable(), 10); fd.top = new FormAttachment(bModify, 6); fd.right = new FormAttachment(100,0);
        bRemove.setLayoutData( fd );

        fd = new FormData();
        fd.top = new FormAttachment(bRemove, 6); fd.right = new FormAttachment(100,0);
        bSetAsDefault.setLayoutData( fd );

        fd = new FormData();
        fd.left = new FormAttachment(0,0); fd.right = new FormAttachment(100,0); fd.bottom = new FormAttachment(installFolder, -6);
        separator.setLayoutData( fd );

        fd = new FormData();
        fd.left = new FormAttachment(0,0); fd.right = new FormAttachment(100,0); fd.bottom = new FormAttachment(dataFolder, -6);
        installFolder.setLayoutData( fd );

        fd = new FormData();
        fd.left = new FormAttachment(0,0); fd.right = new FormAttachment(100,0); fd.bottom = new FormAttachment(100,0);
        dataFolder.setLayoutData( fd );


        // The table is filled only after every control exists, because the selection listener
        // touches the buttons.
        fillListView();

        installFolder.setValue(AppSettings.getRootFolder());
        dataFolder.setValue(AppSettings.getUserFolder());

        return composite;
        }
    /**
     * The label is looked up by id, with "..." appended when addEllipse is true, and a null
     * listener simply leaves the button without a handler.
     */
    private Button createButton(Composite parent, long labelId, boolean addEllipse, SelectionListener listener)
        {
        Button btn = new Button(parent, SWT.PUSH);
        btn.setText( AppUIManager.getLabelProvider().getLabelText(labelId)+(addEllipse?"...":"") );
        if (listener!=null)
            {
            btn.addSelectionListener(listener);
            }
        return btn;
        }
    protected void createButtonsForButtonBar( Composite parent )
        {
        // Only an OK button is placed in the button bar.
        createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(222877L), true);
        }

    protected void buttonPressed(int buttonId)
        {
        if (buttonId==IDialogConstants.OK_ID)
            {
            // Both folders are saved before super.buttonPressed handles OK, while the fields still
            // hold the user's values.
            dataFolderChanged(dataFolder);
            installFolderChanged(installFolder);
            }
        super.buttonPressed(buttonId);
        }

    /**
     * Stores the field's value under "ProductDataDir" and saves at once, even when the value is
     * unchanged; a null value leaves the setting untouched.
     */
    private void dataFolderChanged(AppChooseFolderField sender)
        {
        String newFolder = sender.getValueAsString();
        if (newFolder!=null)
            {
            AppSettingsGroup userSettings = AppSettings.USER_SETTINGS;
            userSettings.setProperty("ProductDataDir", newFolder);
            userSettings.save();
            }
        }
    /**
     * Same as dataFolderChanged, but for "ProductInstallDir".
     */
    private void installFolderChanged(AppChooseFolderField sender)
        {
        String newFolder = sender.getValueAsString();
        if (newFolder!=null)
            {
            AppSettingsGroup userSettings = AppSettings.USER_SETTINGS;
            userSettings.setProperty("ProductInstallDir", newFolder);
            userSettings.save();
            }
        }
    /**
     * Shows a yes/no confirmation with the account's name. On yes, it deletes the subgroup by its
     * group name, saves, and refills the table; the refill can make the one remaining account the
     * default through setDefaults. Finally it purges the cache.
     */
    private void bRemove_click()
        {
        Object[] selected = listViewer.getSelected();
        if (selected!=null && selected.length == 1)
            {
            AppSettingsGroup account = (AppSettingsGroup)selected[0];
            int result = AppMessageBox.showConfirm( 4461559809L, 4466671631L, new Object[] { AppMessageBox.Type.YESNO, account.getProperty("Account name") } );
            // 3 is the "yes" answer of the confirmation box
            if (result==3)
                {
                AppSettings.getCUAccounts().deleteSubGroup(account.getGroupName());
                AppSettings.getCUAccounts().save();
                fillListView();
                AppCacheManager.purgeCache();
                }
            }
        }
    /**
     * Opens the account dialog for the selected group name. The table and cache are refreshed only
     * when that dialog returns OK, so cancelling leaves everything as shown.
     */
    private void bModify_click()
        {
        Object[] selected = listViewer.getSelected();
        if (selected!=null && selected.length == 1)
            {
            AppSettingsGroup account = (AppSettingsGroup)selected[0];
            int result = new AppApplAccountDialog( getShell(), account.getGroupName() ).open();
            if (result==Window.OK)
                {
                fillListView();
                AppCacheManager.purgeCache();
                }
            }
        }
    /**
     * Opens the account dialog without a group name to create a new account, refreshing only when
     * it returns OK.
     */
    private void bAdd_click()
        {
        int result = new AppApplAccountDialog( getShell() ).open();
        if (result==Window.OK)
            {
            fillListView();
            AppCacheManager.purgeCache();
            }
        }
    /**
     * Stores the group name, not the displayed account name, as the default. The button is
     * disabled at once because the selected row is now the default, and the refill redraws the
     * default column.
     */
    private void bSetAsDefault_click()
        {
            Object[] selected = listViewer.getSelected();
            if (selected!=null && selected.length == 1)
                {
                AppSettingsGroup account = (AppSettingsGroup)selected[0];
                String accountID = account.getGroupName();
                AppSettings.getCUAccounts().setProperty("default", accountID);
                AppSettings.getCUAccounts().save();
                bSetAsDefault.setEnabled(false);
                fillListView();
                AppCacheManager.purgeCache();
                }
        }
    /**
     * Builds the model in the order getSubGroupNames returns. When there are no subgroup names, it
     * returns early and the previous model stays in place.
     */
    private void fillListView()
        {
        setDefaults();

        AppSettingsGroup allAccounts = AppSettings.getCUAccounts();
        String[] accountNames = allAccounts.getSubGroupNames();

        if (accountNames==null)
            {
            return;
            }

        AppSettingsGroup[] data = new AppSettingsGroup[accountNames.length];
        for (int i=0;i<accountNames.length;i++)
            {
            data[i] = allAccounts.getSubGroup(accountNames[i]);
            }
        listViewer.setModel(data);
        }
    }
