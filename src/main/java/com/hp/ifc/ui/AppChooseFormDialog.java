package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
 * Title: AppChooseFormDialog Description: This dialog allows the user to choose a form for an entity. The chosen form is returned by getFormInfo
 */
public class AppChooseFormDialog extends AppDialog {

    /**
     * The entity info selection combo.
     */
    protected ComboViewer entityInfoCombo;

    /**
     * The form list view.
     */
    protected AppListView itemList;

    /**
     * The default check box.
     */
    protected Button bDefault;

    /**
     * The selected form info
     */
    protected AppFormInfo formInfo;

    /**
     * The entity info displayed.
     */
    protected AppEntityInfo entityInfo;

    /**
     * Whether the look for control is enabled.
     */
    protected boolean enableLookFor;

    /**
     * Construct a new instance of AppChooseFormDialog
     *
     * @param aParentShell the parent shell
     * @param ei           the entity info
     */
    public AppChooseFormDialog(Shell aParentShell, AppEntityInfo ei) {
        // Enables the look-for control by default; this dialog stores the flag but never applies
        // it to the entity combo.
        this(aParentShell, ei, true);
    }

    /**
     * Construct a new instance of AppChooseFormDialog
     *
     * @param aParentShell  the parent shell
     * @param ei            the entity info
     * @param enableLookFor true to enable the look for control
     */
    public AppChooseFormDialog(Shell aParentShell, AppEntityInfo ei, boolean enableLookFor) {
        super(aParentShell);

        setResizable();

        setText(1000069L);

        // The constructor's entity is the initial combo selection and the entity whose forms are
        // listed first.
        this.entityInfo = ei;
        this.enableLookFor = enableLookFor;
    }

    /**
     * Returns the entity info selected.
     *
     * @return the entity info selected
     */
    public AppEntityInfo getEntityInfo() {
        return entityInfo;
    }

    /**
     * Returns the form info selected.
     *
     * @return the form info selected
     */
    public AppFormInfo getFormInfo() {
        return formInfo;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);

        newShell.setImage(AppUIManager.getImageProvider().getImage("Form", 16));
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        // The dialog area is built before the button bar, so the OK button does not exist yet
        // during the fills below.
        Composite composite = (Composite) super.createDialogArea(parent);

        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;

        composite.setLayout(layout);

        Label itemLabel = new Label(composite, SWT.LEFT);
        itemLabel.setText(AppUIManager.getLabelText(1000030L));

        entityInfoCombo = new ComboViewer(composite, SWT.READ_ONLY);
        entityInfoCombo.getCombo().setVisibleItemCount(6);
        // The combo's input is always the Object array built in fillEntities, so the content
        // provider only casts it back.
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

        // Every entity change rebuilds the form list; a cleared selection sets entityInfo to null,
        // which leaves the list empty.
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


        itemList = new AppListView(composite);

        Composite toolBar = itemList.getDelegate().createToolBar(composite);

        // Only a name
        itemList.addColumn(AppUIManager.getLabelProvider().getLabelText(20950L));

        // An empty selection keeps the previous formInfo, so getFormInfo can still return a form
        // after the user deselects; only the OK button reflects the empty selection.
        itemList.getDelegate().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection != null && !selection.isEmpty()) {
                    AppListView.ListItem selected = (AppListView.ListItem) selection.getFirstElement();
                    formInfo = (AppFormInfo) selected.getData();
                }
                // The role's default form is looked up twice and compared by ID, so a different
                // instance of the same form still counts as the default.
                boolean bChecked = formInfo != null && entityInfo != null
                        && AppUIManager.getSession().getRoleInfo().getDefaultForm(entityInfo) != null
                        && formInfo.getID().equals(AppUIManager.getSession().getRoleInfo().getDefaultForm(entityInfo)
                        .getID());

                bDefault.setSelection(bChecked);
                // A checked box is disabled because the default can only be set here, never
                // cleared.
                bDefault.setEnabled(!bChecked);
                setOKButtonEnabled(selection, true);
            }
        });

        // A double click accepts only when a form is known and OK is enabled, so it behaves the
        // same as pressing OK.
        itemList.addMouseListener(new MouseAdapter() {

            public void mouseDoubleClick(MouseEvent e) {
                AppFormInfo form = getFormInfo();
                // if the ok button is enabled
                if (form != null && getButton(IDialogConstants.OK_ID).isEnabled()) {
                    AppChooseFormDialog.this.okPressed();
                }

            }
        });

        bDefault = new Button(composite, SWT.CHECK);
        bDefault.setText(AppUIManager.getLabelText(2893152259L));

        // Unchecking does nothing; checking saves the current form as the account default for the
        // current entity and then locks the box.
        bDefault.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (bDefault.getSelection()) {
                    AppFormInfo form = getFormInfo();
                    AppEntityInfo entityInfo = getEntityInfo();

                    if (form != null && entityInfo != null) {
                        AppUIManager.getSession().getRoleInfo().getUIAccess().saveDefaultFormAccount(AppUIManager
                                .getSession(), entityInfo.getID(), form.getID());
                    }

                    bDefault.setEnabled(false);
                }

            }
        });

        // fillItems runs after bDefault exists because it sets the box's state when it finds the
        // default form.
        fillEntities();
        fillItems();

        FormData fd;
        // The offsets align the label, combo and toolbar vertically; index 0, 1 and 2 follow the
        // argument order.
        int[] offsets = SWTUtils.getVerticalAlignmentOffsets(itemLabel, entityInfoCombo.getCombo(), toolBar);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, offsets[0]);
        // The label width is derived from its text length plus two characters, measured with the
        // height conversion, plus 5 pixels; a 10-character label gets the pixel size of 12
        // characters plus 5.
        fd.width = convertHeightInCharsToPixels(itemLabel.getText().length() + 2) + 5;

        itemLabel.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(itemLabel, 5);
        fd.top = new FormAttachment(0, offsets[1]);
        // The combo stretches up to 5 pixels short of the toolbar, so the toolbar must be laid out
        // against the right edge.
        fd.right = new FormAttachment(toolBar, -5);

        entityInfoCombo.getCombo().setLayoutData(fd);

        // Put the toolbar at the top, right side
        fd = new FormData();
        fd.top = new FormAttachment(0, offsets[2]);
        fd.right = new FormAttachment(100, 0);

        toolBar.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(entityInfoCombo.getCombo(), 5);
        fd.right = new FormAttachment(100, 0);
        // The table fills the space between the combo and the check box, which is pinned to the
        // bottom edge.
        fd.bottom = new FormAttachment(bDefault, -5);

        itemList.getDelegate().getTable().setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(100, 0);

        bDefault.setLayoutData(fd);

        return composite;
    }

    /**
     * Sets the state of the OK button. It is enabled if the selection is not empty and the other condition is true.
     *
     * @param selection      the selection
     * @param otherCondition a select condition
     */
    protected void setOKButtonEnabled(StructuredSelection selection, boolean otherCondition) {
        // The OK button is absent while the dialog area is still being built, so calls made during
        // construction are ignored.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(
                    selection != null && !selection.isEmpty() && otherCondition);
        }
    }

    /**
     * Returns the preferred size.
     *
     * @return the preferred size
     */
    protected Point getPreferedSize() {
        return new Point(480, 320);
    }

    /**
     * Determines if the given entity info is visible. It is visible if inserting is allowed for it.
     */
    protected boolean isEntityInfoVisible(AppEntityInfo ei) {
        // Only entities whose home allows inserting are offered, because the chosen form is used
        // to create a record.
        return AppUIManager.getSession().getEntityHome(ei.getID()).insertAllowed();
    }

    /**
     * Fills the combo with the accessible entities.
     */
    protected void fillEntities() {
        List<AppEntityInfo> entis = new ArrayList<>();

        AppEntityInfo[] eis = AppObjectModel.getAllEntities();
        for (int i = 0; i < eis.length; i++) {
            AppEntityInfo ei = eis[i];
            if (ei.isMaster() && isEntityInfoVisible(ei)) {
                entis.add(ei);
            }
        }

        // Select the right one
        entityInfoCombo.setInput(entis.toArray());

        // If the constructor's entity is not among the listed entities, the combo shows no
        // selection, yet entityInfo keeps that entity.
        StructuredSelection selection = new StructuredSelection(entityInfo);
        entityInfoCombo.setSelection(selection);
    }

    /**
     * Fills the table with the right items.
     */
    protected void fillItems() {
        List<AppListView.ListItem> listItems = new ArrayList<>();
        AppListView.ListItem defaultItem = null;
        formInfo = null;

        AppEntityInfo info = getEntityInfo();
        if (info != null) {
            AppFormInfo oDefaultForm = AppUIManager.getSession().getRoleInfo().getDefaultForm(info);
            AppOID defaultForm = oDefaultForm != null ? oDefaultForm.getID() : null;

            // The form repository is refreshed on every fill so the list reflects forms added
            // since the last load.
            AppForms.getSingleton().refreshData(AppUIManager.getSession());
            AppFormInfo[] masterForm = AppForms.getMasterForms(AppUIManager.getSession().getRoleInfo());
            for (int i = 0; i < masterForm.length; i++)
                if (masterForm[i].getEntityInfoID().equals(info.getID())) {

                    String sFormLabel = masterForm[i].toString();

                    Image icon = AppUIManager.getImageProvider().getImage(info, 16);
                    Image normalIcon = AppUIManager.getImageProvider().getImage(info, 32);

                    AppListView.ListItem item = new AppListView.ListItem(sFormLabel, sFormLabel, icon, normalIcon);
                    item.setData(masterForm[i]);
                    listItems.add(item);
                    // The default form is preselected and becomes formInfo, so OK can succeed
                    // without the user touching the list.
                    if (defaultForm != null && defaultForm.equals(masterForm[i].getID())) {
                        defaultItem = item;
                        bDefault.setSelection(true);
                        bDefault.setEnabled(false);
                        // If this is the default form, set the internal form info.
                        formInfo = masterForm[i];
                        // Add the default form overlay
                        item.setSubItems(new Object[1]);
                    }
                }
        }

        itemList.getDelegate().setModel(listItems);
        itemList.getDelegate().setColumnAutoFit(0);

        // If the default item was found, simply select it
        if (defaultItem != null) {
            itemList.getDelegate().setSelected(new AppListView.ListItem[]{defaultItem});
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {

        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(1000058L), true);
        createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(1000059L), false);

        // OK starts enabled only if fillItems already selected an item, which happens when the
        // entity has a default form.
        getButton(IDialogConstants.OK_ID).setEnabled(itemList.getSelectedItems().length != 0);
    }
}
