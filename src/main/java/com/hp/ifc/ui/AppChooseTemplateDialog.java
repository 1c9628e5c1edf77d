/*
 * Lets the user pick a template for an entity, and optionally save it as the role's default
 * template for that entity. The combo lists master entities the session may insert, plus the given
 * entity. Selecting one runs fillItems, which filters and reloads the explorer tree and restores
 * the cached or default template selection. Explorer selection events go through
 * onTemplateSelected, which keeps selectedID, the default check box and the OK button in step.
 * setEntityInfo, setSelectedID and setData only store values, so they take effect when called
 * before the dialog area is created. okPressed captures the category before the dialog closes.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Title: AppChooseTemplateDialog Description: This dialog allows the user to choose a template. The chosen template ID is returned by getSelectedID
 */
public class AppChooseTemplateDialog extends AppDialog implements IAppChooser {

    /**
     * The entity info selection combo.
     */
    protected ComboViewer entityInfoCombo;

    /**
     * The explorer view delegate.
     */
    protected AppExplorerView oExplorerView;

    /**
     * The default check box.
     */
    protected Button cbDefault;

    /**
     * Read only by fillEntities, where false leaves the entity combo visible but disabled, so the
     * user stays on the entity given to the constructor.
     */
    private boolean enableLookFor;
    private AppEntityInfo entityInfo;
    private AppOID[] filterOIDS;
    /**
     * Cached template choice, written by setSelectedID and onTemplateSelected; fillItems reapplies
     * it after each reload and falls back to the role's default template only while it is null.
     */
    private AppOID selectedID;
    /**
     * Null until OK is pressed, then holds the explorer's selected navigation ID so it can still
     * be read after the dialog's widgets are gone.
     */
    private AppOID selectedCategoryID;
    /**
     * fillItems runs again on every entity change, and this flag keeps the selection and
     * double-click listeners from being registered more than once on the same explorer view.
     */
    private boolean itemListenersAdded;

    public static final String REVISION = "$Revision: 43 $";

    /**
     * Construct a new instance of AppChooseTemplateDialog
     *
     * @param aParentShell  the parent shell
     * @param ei            the entity info
     * @param enableLookFor true to enable the entity info combo
     */
    public AppChooseTemplateDialog(Shell aParentShell, AppEntityInfo ei, boolean enableLookFor) {
        super(aParentShell);

        setResizable();

        setHelpContextID(20);
        setWhatsThisHelpID(cbDefault, 281478275137539L);

        setIcon("Template");

        setText(222549L);

        entityInfo = ei;
        this.enableLookFor = enableLookFor;
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.IAppChooser#getVisible()
     */
    @Override
    public boolean getVisible() {
        // Reports false when the shell has not been created yet, is already disposed or is hidden,
        // so callers can test this before the dialog opens or after it closes.
        if (getShell() == null || getShell().isDisposed() || !getShell().getVisible())
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected Control createButtonBar(Composite parent) {
        // Runs after createDialogArea, so the explorer already holds the restored selection. It is
        // needed because fillItems skips its OK update while the button bar does not exist yet.
        Control control = super.createButtonBar(parent);

        // Verify if we have an explorer selection
        getButton(IDialogConstants.OK_ID).setEnabled(oExplorerView.getSelectedID() != null);

        return control;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        RowLayout layout = new RowLayout();
        layout.marginTop = 10;
        layout.marginRight = 10;
        layout.marginLeft = 10;
        layout.marginBottom = 10;
        layout.spacing = 5;

        composite.setLayout(layout);

        // The label and combo share this header composite with its own FormLayout, so they can sit
        // side by side while the outer layout handles the explorer and check box.
        Composite headContainer = new Composite(composite, SWT.NULL);
        headContainer.setLayout(new FormLayout());

        Label itemLabel = new Label(headContainer, SWT.LEFT);
        itemLabel.setText(AppUIManager.getLabelText(1000030L));

        entityInfoCombo = new ComboViewer(headContainer, SWT.READ_ONLY);
        entityInfoCombo.getCombo().setVisibleItemCount(6);
        entityInfoCombo.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                return (Object[]) inputElement;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });

        entityInfoCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                AppEntityInfo entityInfo = (AppEntityInfo) element;
                return entityInfo.getText();
            }
        });

        // An empty selection clears entityInfo; fillItems then only unchecks the default box and
        // leaves the explorer as it was.
        entityInfoCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection != null && !selection.isEmpty()) {
                    entityInfo = (AppEntityInfo) selection.getFirstElement();
                } else {
                    entityInfo = null;
                }
                fillItems();
            }
        });

        // The explorer shows templates as a tree, built from a system table view with a single
        // field, registered with the data view manager before the view info refers to it by ID.
        oExplorerView = new AppExplorerView(composite);

        // Prepare the explorer items view type
        AppExplorerViewInfo vi = new AppExplorerViewInfo(new AppOID(81687L),
                new AppOID(81687L),
                AppUIManager.getSession().getRoleInfo());

        // Create the table view and register it as a system view
        AppTableViewInfo tv = new AppTableViewInfo(new AppOID(81687L),
                new AppOID(81687L),
                AppUIManager.getSession().getRoleInfo());

        tv.setFields(new AppFieldInfo[]{new AppFieldInfo(new AppOID(81694L))});
        AppUIManager.getDataViewManager().registerSystemView(tv);

        // Assign it to the view
        vi.setBaseViewInfo(tv.getID());
        vi.setNavigationAttribute(new AppOID[]
                {new AppOID(281480851816637L)});
        vi.setTree(true);

        oExplorerView.setViewInfo(vi);

        cbDefault = new Button(composite, SWT.CHECK);
        cbDefault.setText(AppUIManager.getLabelText(2893152258L));

        // Acts only when the box becomes checked. It saves the selected template as the role
        // default unless it already is, then disables the box so it cannot be unchecked;
        // onTemplateSelected re-enables it when a non-default template is chosen.
        cbDefault.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (cbDefault.getSelection()) {
                    AppOID templateID = getSelectedID();
                    AppEntityInfo entityInfo = getEntityInfo();

                    if (templateID != null && entityInfo != null) {
                        // save as default only if it is not already so
                        if (!templateID.equals(AppUIManager.getSession().getRoleInfo().getDefaultTemplate(entityInfo))) {
                            AppUIManager.getSession().getRoleInfo().getUIAccess().saveDefaultTemplateAccount(
                                    AppUIManager.getSession(), entityInfo.getID(), templateID);
                        }
                    }

                    cbDefault.setEnabled(false);
                }

            }
        });

        // Besides filling the combo, this selects entityInfo through JFace setSelection, which
        // fires the combo's selection listener and so runs fillItems; that is how the explorer
        // gets its first load.
        fillEntities();

        FormData fd;
        // Offsets from the shared helper give the label and combo top positions that line their
        // text up on one baseline.
        int[] offsets = SWTUtils.getVerticalAlignmentOffsets(itemLabel, entityInfoCombo.getCombo());

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, offsets[0]);
        // The width is the label's character count plus two, passed through
        // convertHeightInCharsToPixels, plus 5 pixels; a 6-character label therefore gets the
        // pixel value for 8 characters plus 5.
        fd.width = convertHeightInCharsToPixels(itemLabel.getText().length() + 2) + 5;

        itemLabel.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(itemLabel, 5);
        fd.top = new FormAttachment(0, offsets[1]);
        fd.right = new FormAttachment(100, 0);

        entityInfoCombo.getCombo().setLayoutData(fd);

        oExplorerView.setLayoutData(new RowData(true));
        oExplorerView.setFocus();

        cbDefault.setLayoutData(new RowData());

        return composite;
    }

    /**
     * Returns the preferred size.
     *
     * @return the preferred size
     */
    protected Point getPreferedSize() {
        return new Point(640, 480);
    }

    /**
     * Called after a new template has been selected.
     *
     * @param templateID the selected template id
     */
    protected void onTemplateSelected(AppOID templateID) {
        AppEntityInfo entityInfo = getEntityInfo();
        // Checked only when both values exist and the template equals the role's default for the
        // entity; the box is then disabled, so a default cannot be unset here, while any other
        // template leaves it enabled for saving.
        boolean bChecked = templateID != null && entityInfo != null
                && templateID.equals(AppUIManager.getSession().getRoleInfo().getDefaultTemplate(entityInfo));

        cbDefault.setSelection(bChecked);
        cbDefault.setEnabled(!bChecked);

        // Also verify if the OK should be enable or not
        selectedID = templateID;
        // OK follows the presence of a template alone, independent of the default check box.
        getButton(IDialogConstants.OK_ID).setEnabled(templateID != null);
    }

    /**
     * Fills the combo with the accessible entities.
     */
    protected void fillEntities() {
        // Only master entities whose entity home allows inserting are offered.
        List<AppEntityInfo> entis = new ArrayList<>();

        AppEntityInfo[] eis = AppObjectModel.getAllEntities();
        for (int i = 0; i < eis.length; i++) {
            AppEntityInfo ei = eis[i];
            if (ei.isMaster() && AppUIManager.getSession().getEntityHome(ei.getID()).insertAllowed()) {
                entis.add(ei);
            }
        }

        // Add the selected one
        if (!entis.contains(entityInfo)) {
            // The dialog's own entity is added when the insert filter dropped it, so the selection
            // below has a matching combo element.
            entis.add(entityInfo);
        }

        // Select the right one
        entityInfoCombo.setInput(entis.toArray());

        StructuredSelection selection = new StructuredSelection(entityInfo);
        entityInfoCombo.setSelection(selection);
        // Done after setting the selection, so the given entity is shown even when the combo is
        // locked.
        entityInfoCombo.getCombo().setEnabled(enableLookFor);
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.IAppChooser#getSelectedID()
     */
    public AppOID getSelectedID() {
        return selectedID;
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.IAppChooser#getEntityInfo()
     */
    public AppEntityInfo getEntityInfo() {
        return entityInfo;
    }

    // Set the selected id
    public void setSelectedID(AppOID newID) {
        // Cache the selected id
        selectedID = newID;

        // Set the selection
        if (newID != null && oExplorerView != null) {
            // Before the dialog area exists, or for a null ID, the call only caches the value;
            // fillItems later calls this again once the explorer is loaded.
            oExplorerView.moveToID(newID);
        }
    }

    /**
     * Sets a filter on this instance.
     *
     * @param filterOIDS the filter set
     */
    public final void setFilter(AppOID[] filterOIDS) {
        this.filterOIDS = filterOIDS;
    }

    /**
     * Fills the explorer view with the right items.
     */
    protected void fillItems() {
        try {
            // Cleared first so a check mark from the previous entity never lingers;
            // onTemplateSelected sets it again from the new selection.
            cbDefault.setSelection(false);

            AppEntityInfo info = getEntityInfo();
            if (info != null) {
                // Without the right to modify templates, the explorer is limited to the explicit
                // list of template IDs the role may use; otherwise it is filtered by the entity ID
                // and shows all of that entity's templates.
                if (!AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(info)) {
                    AppTemplateInfo[] templates = AppTemplates.getTemplates(info.getID(), AppUIManager.getSession()
                            .getRoleInfo());
                    List<AppOID> vTemplates = new ArrayList<>();
                    for (int i = 0; i < templates.length; i++) {
                        vTemplates.add(templates[i].getID());
                    }

                    oExplorerView.setFilter(new AppOID(21L),
                            vTemplates.toArray(new AppOID[vTemplates.size()]));
                } else {
                    oExplorerView.setFilter(new AppOID(81692L),
                            info.getID());
                }

                // The filter set above must be in place before loading, since load fetches the
                // items the view shows.
                oExplorerView.load();

                // Forced off on every refill, so a setMultiSelect(true) made before an entity
                // change is overridden here.
                oExplorerView.setMultiSelect(false);

                // Select the selected item
                if (selectedID != null) {
                    // A cached choice wins, so reselecting the entity in the combo keeps the
                    // user's last template instead of jumping back to the role default.
                    setSelectedID(selectedID);
                } else {
                    AppOID defaultTemplate = AppUIManager.getSession().getRoleInfo().getDefaultTemplate(info);
                    setSelectedID(defaultTemplate);
                }

                // Verify if we have an explorer selection
                if (getButton(IDialogConstants.OK_ID) != null) {
                    // The button is null while this runs from createDialogArea; createButtonBar
                    // repeats the check once the button exists.
                    getButton(IDialogConstants.OK_ID).setEnabled(oExplorerView.getSelectedID() != null);
                }

                // The explorer view is read only unless modifying templates is allowed
                oExplorerView.setReadOnly(!AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(info));

                if (!itemListenersAdded) {
                    itemListenersAdded = true;

                    // Update the default check box and the OK button on selection
                    oExplorerView.addItemSelectionListener(new ISelectionChangedListener() {
                        public void selectionChanged(SelectionChangedEvent event) {
                            AppOID templateID = oExplorerView.getSelectedID();
                            onTemplateSelected(templateID);
                        }
                    });

                    // Add a double click listener
                    oExplorerView.addDoubleClick(new IDoubleClickListener() {
                        public void doubleClick(DoubleClickEvent event) {
                            // Double-clicking confirms only when OK is enabled, that is only when
                            // a template is selected.
                            if (getButton(IDialogConstants.OK_ID).isEnabled()) {
                                okPressed();
                            }
                        }
                    });
                }
            }

        } catch (Throwable t) {
            // Any failure while filtering, loading or selecting is shown in an error box instead
            // of propagating out of the SWT selection event.
            AppMessageBox.showError(t);
        }
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.IAppChooser#setData(java.lang.Object)
     */
    public void setData(Object data) {
        // Values of any other type are ignored silently.
        if (data instanceof AppEntityInfo) {
            setEntityInfo((AppEntityInfo) data);
        }
    }

    /**
     * Changes the entity info.
     *
     * @param ei the entity info
     */
    public void setEntityInfo(AppEntityInfo ei) {
        // Only stores the entity; the combo and explorer are not refreshed, so a call after the
        // dialog area exists changes only what getEntityInfo returns.
        this.entityInfo = ei;
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.IAppChooser#setWhere(com.hp.ifc.util.marshal.AppWhere)
     */
    public void setWhere(AppWhere where) {
    }

    /**
     * Returns the selected category ID.
     *
     * @return the selected category ID
     */
    public AppOID getCategoryID() {
        return selectedCategoryID;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {

        // Put the selected category in the cache
        selectedCategoryID = oExplorerView.getSelectedNavigationID();

        // The navigation ID is read before this call because super.okPressed closes the dialog,
        // after which the explorer's widgets are disposed.
        super.okPressed();
    }

    /**
     * These selection methods delegate to the explorer view, so they can only be used once
     * createDialogArea has created it.
     */
    public void setMultiSelect(boolean b) {
        oExplorerView.setMultiSelect(b);
    }

    public boolean getMultiSelect() {
        return oExplorerView.getMultiSelect();
    }

    public AppOID[] getSelectedItems() {
        return oExplorerView.getSelectedItems();
    }

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.IAppChooser#getResultSet()
     */
    public IAppEntitySet getResultSet() {

        // The result set comes straight from the explorer view and reflects its current filter and
        // load.
        return oExplorerView.getEntitySet();

    }

    public void setSelectedItems(AppOID[] ids) {
        oExplorerView.setSelectedItems(ids);
    }

} // end of class AppChooseTemplateDialog
