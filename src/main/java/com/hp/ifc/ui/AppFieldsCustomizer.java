/*
 * Dialog that lets the user choose which fields a table view shows and in what order, with an
 * available list filtered by an entity combo on the left and a shown list with move buttons on the
 * right. The five-argument constructor or setViewInfo must supply the entity, the current fields
 * and the candidate fields before showDialog, because createDialogArea ends by calling init, which
 * reads them. init groups the fields not yet shown into per-entity buckets in htAvailable and
 * fills the combo and both lists. Add and remove move items between the lists and keep those
 * buckets in step, and updateButtons re-evaluates every button after each selection change. On OK,
 * updateFields copies the shown order into oFields, and close refuses to finish while more fields
 * are shown than maxFields allows.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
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
 * Dialog for specifying which columns will appear in an <b>IAppTableView</b>.
 * Shows the user which fields are possible for the current view, and allows
 * the user to add and remove fields.
 */
public class AppFieldsCustomizer extends AppDialog implements IAppViewCustomizer {
    /**
     * Holds one entry per key of htAvailable, and its selection decides which bucket fills
     * lAvailableFields.
     */
    private ComboViewer cbFieldsFrom;

    private Button bAdd;

    private Button bRemove;

    private ListViewer lShownFields;

    private ListViewer lAvailableFields;

    private Button bMoveUp;

    private Button bMoveDown;

    private Button bFormats;

    private boolean sysMode = false;

    /**
     * A value of -1 means no limit, because close only checks the count when this is above -1.
     */
    private int maxFields = -1;

    /**
     * Main entity of the view; getEntityInfo files fields from related entities under it so they
     * share one combo entry.
     */
    private AppEntityInfo oEntityInfo;

    /**
     * Current shown fields, sorted when they come in, rebuilt from the shown list by onRemoveClick
     * and updateFields, and returned by getFields.
     */
    private AppFieldInfo[] oFields;

    /**
     * Every candidate field as it was passed in; init reads its length, so it must not be null by
     * the time the dialog area is built.
     */
    private AppFieldInfo[] fisAvailable;

    /**
     * Per-entity buckets of fields not currently shown; onAddClick takes fields out and
     * onRemoveClick puts them back, so a field never sits in a bucket and the shown list at once.
     */
    private Map<AppEntityInfo, List<AppFieldInfo>> htAvailable;

    /**
     * Usually a clone of the caller's view info; the formats dialog edits this object and
     * getViewInfo returns it.
     */
    private IAppViewInfo oViewInfo;

    /**
     * Only stored here; it is applied to bFormats once createDialogArea has created the button.
     */
    private boolean showFormat = true;

    /**
     * Constructor.
     * 
     * @param shell
     *            parent shell
     */
    public AppFieldsCustomizer(final Shell shell) {
        super(shell);
        setResizable();
        setHelpContextID(27);
        setText(AppUIManager.getLabelText(1000029));
    }

    /**
     * Constructor.
     * 
     * @param shell
     *            parent shell
     * @param entity
     *            entity reference
     * @param fields
     *            fields to show on dialog
     * @param availableAttribs
     *            availableAttributes
     * @param showFormatButton
     *            show format button
     */
    public AppFieldsCustomizer(final Shell shell, final AppOID entity, final AppFieldInfo[] fields,
            final AppFieldInfo[] availableAttribs, final boolean showFormatButton) {
        this(shell);
        setResizable();

        oEntityInfo = AppObjectModel.getEntityInfo(entity);
        // Sorting through ViewUtils gives the shown list its starting order.
        oFields = ViewUtils.sortFields(fields);
        showFormat = showFormatButton;

        fisAvailable = availableAttribs;
    }

    /**
     * Dispose resources by closing the dialog.
     */
    public void dispose() {
        super.close();
    }

    /**
     * Get viewInfo.
     * 
     * @return IAppViewInfo
     */
    public IAppViewInfo getViewInfo() {
        return oViewInfo;
    }

    /**
     * sysMode.
     */
    public void setSysMode(final boolean flag) {
        sysMode = flag;
    }

    /**
     * Set view info.
     * 
     * @param vi
     *            view info
     */
    public void setViewInfo(final IAppViewInfo vi) {
        // Cloning keeps the dialog's edits away from the caller's object; if clone throws, the
        // same instance is used and edits then reach the caller directly.
        try {
            oViewInfo = (IAppViewInfo) vi.clone();
        } catch (Exception e) {
            oViewInfo = vi;
        }

        if (oViewInfo != null) {
            // Entity and fields come from the argument vi, and the guard only checks that the
            // clone or fallback is not null.
            oEntityInfo = vi.getEntityInfo();
            oFields = ViewUtils.sortFields(vi.getFields());

            // Candidate fields are filtered by the role of the current session, so what can be
            // added depends on who is logged in.
            fisAvailable = vi.getAvailableFields(AppUIManager.getSession().getRoleInfo());
        }
    }

    /**
     * Display dialog in modal mode.
     * 
     * @return the value of one of the following constants (defined on the
     *         superclass) to indicate how the user dismissed the dialog.
     *         <ul>
     *         <li><code>AppDialog.OK</code> if the OK or Yes button was
     *         pressed.</li>
     *         <li><code>AppDialog.CANCEL</code> if the Cancel or No button
     *         was pressed.</li>
     *         </ul>
     */
    public int showDialog() {
        return super.open();
    }

    /**
     * Returns the new set of fields for the view.
     * 
     * @return array of <b>AppFieldInfo</b> objects reflecting the changes made
     *         in the dialog.
     */
    public AppFieldInfo[] getFields() {
        return oFields;
    }

    /**
     * Builds every widget and its FormLayout attachments, then calls init, which needs the lists
     * and the combo to exist already.
     */
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);

        FormLayout layout = new FormLayout();
        composite.setLayout(layout);
        layout.marginWidth = 10;
        layout.marginHeight = 10;

        Label lbAvailableFields = new Label(composite, SWT.LEFT);
        lbAvailableFields.setText(AppUIManager.getLabelText(1000034) + ":");

        // OK button
        Button oOKButton = new Button(composite, SWT.PUSH);
        oOKButton.setData(Integer.valueOf(OK));
        oOKButton.setText(AppUIManager.getLabelText(1000058));

        oOKButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                onOKClick();
            }
        });

        // Cancel button
        Button oCancelButton = new Button(composite, SWT.PUSH);
        oCancelButton.setData(Integer.valueOf(CANCEL));
        oCancelButton.setText(AppUIManager.getLabelText(1000059));

        oCancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Cancel skips updateFields, so the column positions are not rewritten; any
                // earlier remove has already replaced oFields, though.
                AppFieldsCustomizer.super.cancelPressed();
            }
        });

        // Formats button
        bFormats = new Button(composite, SWT.PUSH);
        bFormats.setText(AppUIManager.getLabelText(1000035) + "...");
        // Stays disabled until updateButtons sees a selection in the shown list.
        bFormats.setEnabled(false);

        bFormats.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                formatsClick();
            }
        });

        lAvailableFields = new ListViewer(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);

        lAvailableFields.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(final SelectionChangedEvent event) {
                // Both lists report their selection changes here, so the button states always
                // match the current selection.
                updateButtons();
            }
        });

        lAvailableFields.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(final DoubleClickEvent event) {
                onAddClick();
            }
        });

        lAvailableFields.setLabelProvider(new LabelProvider() {
            public String getText(final Object element) {
                return (((AppFieldInfo) element).getText() != null) ? ((AppFieldInfo) element).getText() : "";
            }
        });

        // The available list is kept in label order, whereas the shown list has no sorter and
        // keeps insertion order, which is the column order.
        lAvailableFields.setSorter(new ViewerSorter());

        Label lbFieldsFrom = new Label(composite, SWT.NONE);
        lbFieldsFrom.setText(AppUIManager.getLabelText(281479173570565L) + ":");

        cbFieldsFrom = new ComboViewer(composite, SWT.BORDER | SWT.READ_ONLY);

        cbFieldsFrom.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(final SelectionChangedEvent event) {
                // Changing the entity clears the available list and refills it from that entity's
                // bucket.
                updateAvailableFields();
            }
        });

        cbFieldsFrom.setLabelProvider(new LabelProvider() {
            public String getText(final Object element) {
                return (((AppEntityInfo) element).getText() != null) ? ((AppEntityInfo) element).getText() : "";
            }
        });

        bAdd = new Button(composite, SWT.PUSH);
        bAdd.setText(AppUIManager.getLabelText(1000036) + " >>");

        bAdd.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                onAddClick();
            }
        });

        bAdd.setEnabled(false);

        bRemove = new Button(composite, SWT.PUSH);
        bRemove.setText("<< " + AppUIManager.getLabelText(1000037));
        bRemove.setEnabled(false);

        bRemove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                onRemoveClick();
            }
        });

        Composite shownFieldsPane = createShownFieldsPane(new Composite(composite, SWT.NONE));

        FormData fd;

        // lbAvailableFields
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);

        lbAvailableFields.setLayoutData(fd);

        // lAvailableFields
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(lbAvailableFields, 3);
        fd.bottom = new FormAttachment(lbFieldsFrom, -5);
        // The available list stretches from its label down to the "fields from" label and stops 10
        // pixels left of the add button.
        fd.right = new FormAttachment(bAdd, -10);

        lAvailableFields.getList().setLayoutData(fd);

        // lbFieldsFrom
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(cbFieldsFrom.getCombo(), -3);

        lbFieldsFrom.setLayoutData(fd);

        // cbFieldsFrom
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(bAdd, -10);

        cbFieldsFrom.getCombo().setLayoutData(fd);

        // bAdd
        fd = new FormData();
        fd.width = 80;
        // A left offset of -80 from the 50% line, with a width of 80, puts the right edge of the
        // add/remove column on the horizontal middle of the dialog.
        fd.left = new FormAttachment(50, -fd.width);
        fd.top = new FormAttachment(lbAvailableFields, 3);

        bAdd.setLayoutData(fd);

        // bRemove
        fd = new FormData();
        fd.width = 80;
        fd.top = new FormAttachment(bAdd, 8);
        fd.left = new FormAttachment(50, -fd.width);

        bRemove.setLayoutData(fd);

        // shownFieldsPane
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(bAdd, 10);
        // The shown pane fills the space from the add column to 10 pixels left of the OK button
        // column.
        fd.right = new FormAttachment(oOKButton, -10);
        fd.bottom = new FormAttachment(100, 0);

        shownFieldsPane.setLayoutData(fd);

        // general buttons
        int width = SWTUtils.getMaximumWidth(80, new Control[] { oOKButton, oCancelButton, bFormats });

        // ok
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.width = width;

        oOKButton.setLayoutData(fd);

        // cancel
        fd = new FormData();
        fd.top = new FormAttachment(oOKButton, 8);
        fd.right = new FormAttachment(100, 0);
        fd.width = width;

        oCancelButton.setLayoutData(fd);

        // formats
        fd = new FormData();
        // The larger 18-pixel gap sets Formats apart from the OK/Cancel pair.
        fd.top = new FormAttachment(oCancelButton, 18);
        fd.right = new FormAttachment(100, 0);
        fd.width = width;

        bFormats.setLayoutData(fd);

        // init runs only here, after all widgets exist, and formatsClick runs it again after the
        // formats dialog returns OK.
        init();

        setShowFormatButton(showFormat);

        return composite;
    }

    protected Point getPreferedSize() {
        return new Point(560, 360);
    }

    @SuppressWarnings("unchecked")
    protected void onAddClick() {
        // The selection is walked from the last index to the first, and each object is taken out
        // of its entity bucket so that switching entities does not offer it again.
        int[] index = lAvailableFields.getList().getSelectionIndices();
        int curIndex = lAvailableFields.getList().getSelectionIndex();

        if (index != null) {
            // Clearing the shown selection leaves only the newly added field selected.
            lShownFields.getList().select(-1);

            Vector removeList = new Vector();
            for (int i = index.length - 1; i >= 0; i--) {
                Object obj = lAvailableFields.getElementAt(index[i]);
                removeList.add(obj);

                List<AppFieldInfo> bucket = htAvailable.get(getEntityInfo((AppFieldInfo) obj));
                if (bucket != null) {
                    bucket.remove(obj);
                }
            }

            if (removeList.size() > 0) {
                Object[] obj = removeList.toArray(new Object[removeList.size()]);

                // Fields are appended in reverse selection order, because removeList was built
                // backwards: with available items 1 and 3 selected, item 3 comes before item 1 at
                // the end of the shown list.
                lShownFields.add(obj);
                lAvailableFields.remove(obj);

                // The last appended object is the one that was selected first in the available
                // list.
                lShownFields.setSelection(new StructuredSelection(obj[obj.length - 1]));
            }

            // The cursor stays at the same position, clamped to the new last item; when the list
            // is empty it becomes -1 and nothing is selected.
            if (curIndex >= lAvailableFields.getList().getItemCount()) {
                curIndex = lAvailableFields.getList().getItemCount() - 1;
            }

            lAvailableFields.getList().select(curIndex);

            lAvailableFields.getList().redraw();

            updateButtons();
        }
    }

    /**
     * Lays out the shown list above a row of Move Up and Move Down buttons in its own FormLayout
     * composite, which createDialogArea then attaches to the right of the add column.
     */
    protected Composite createShownFieldsPane(final Composite composite) {
        composite.setLayout(new FormLayout());

        Label lbshowFields = new Label(composite, SWT.LEFT);
        lbshowFields.setText(AppUIManager.getLabelText(1000031) + ":");

        lShownFields = new ListViewer(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);

        lShownFields.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(final SelectionChangedEvent event) {
                updateButtons();
            }
        });
        lShownFields.setLabelProvider(new LabelProvider() {
            public String getText(final Object element) {
                return (((AppFieldInfo) element).getText() != null) ? ((AppFieldInfo) element).getText() : "";
            }
        });

        // Double-clicking a shown field removes it, mirroring the double-click add on the
        // available list.
        lShownFields.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(final DoubleClickEvent event) {
                onRemoveClick();
            }
        });

        bMoveUp = new Button(composite, SWT.PUSH);
        bMoveUp.setText(AppUIManager.getLabelText(1000032));
        bMoveUp.setEnabled(false);

        bMoveUp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                moveUp();
            }
        });

        bMoveDown = new Button(composite, SWT.PUSH);
        bMoveDown.setText(AppUIManager.getLabelText(1000033));
        bMoveDown.setEnabled(false);

        bMoveDown.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                moveDown();
            }
        });

        // Move Up and Move Down get one common width, with 75 passed as the starting value.
        int width = SWTUtils.getMaximumWidth(75, new Control[] { bMoveUp, bMoveDown });

        FormData fd;

        // lbshowFields
        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);

        lbshowFields.setLayoutData(fd);

        // lShownFields
        fd = new FormData();
        fd.top = new FormAttachment(lbshowFields, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(bMoveUp, -5);

        lShownFields.getList().setLayoutData(fd);

        // bMoveUp
        fd = new FormData();
        fd.width = width;
        fd.left = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);

        bMoveUp.setLayoutData(fd);

        // bMoveDown
        fd = new FormData();
        fd.width = width;
        fd.left = new FormAttachment(bMoveUp, 5);
        fd.bottom = new FormAttachment(100, 0);

        bMoveDown.setLayoutData(fd);

        return composite;
    }

    @SuppressWarnings("unchecked")
    protected void onRemoveClick() {
        // Walks the selection backwards and puts each field back into its entity bucket; when that
        // entity has no bucket yet, the bucket and its combo entry are both created here.
        int[] index = lShownFields.getList().getSelectionIndices();
        int curIndex = lShownFields.getList().getSelectionIndex();

        if (index != null) {
            AppEntityInfo ei = null;

            AppFieldInfo fi = null;

            Vector removeList = new Vector();

            for (int i = index.length - 1; i >= 0; i--) {
                fi = (AppFieldInfo) lShownFields.getElementAt(index[i]);

                ei = getEntityInfo(fi);

                List<AppFieldInfo> list = htAvailable.get(ei);

                if (list == null) {
                    list = new ArrayList<AppFieldInfo>();
                    htAvailable.put(ei, list);
                    cbFieldsFrom.add(ei);
                }

                // The contains check stops a field from being listed twice when its bucket still
                // holds it.
                if (!list.contains(fi)) {
                    list.add(fi);
                }

                removeList.add(fi);
            }

            if (removeList.size() > 0) {
                lShownFields.remove(removeList.toArray(new Object[removeList.size()]));
            }

            // Keeps the cursor at the same position, clamped to the new last item, as onAddClick
            // does.
            if (curIndex >= lShownFields.getList().getItemCount()) {
                curIndex = lShownFields.getList().getItemCount() - 1;
            }

            lShownFields.getList().select(curIndex);

            lShownFields.getList().redraw();

            // oFields is rebuilt before updateAvailableFields runs below, because
            // allowFieldSelectable checks against oFields and would otherwise keep the removed
            // fields out.
            int size = lShownFields.getList().getItemCount();
            oFields = new AppFieldInfo[size];

            for (int i = 0; i < size; i++) {
                oFields[i] = (AppFieldInfo) lShownFields.getElementAt(i);
            }

            // ei and fi come from the last loop pass, so they belong to the lowest selected index;
            // the combo is switched to that field's entity so the returned field can be seen.
            if (ei != null) {
                curIndex = cbFieldsFrom.getCombo().getSelectionIndex();
                cbFieldsFrom.setSelection(new StructuredSelection(ei));

                // When the combo index has not changed, the available list is refreshed directly;
                // the combo's selection listener covers the case where it has.
                if (curIndex == cbFieldsFrom.getCombo().getSelectionIndex()) {
                    updateAvailableFields();
                }

                lAvailableFields.setSelection(new StructuredSelection(fi));
                lAvailableFields.getList().showSelection();
            }

            updateButtons();
        }
    }

    /**
     * Opens the format dialog on the current field order; it needs oViewInfo, so it only works
     * after setViewInfo has been called.
     */
    private void formatsClick() {
        AppFieldFormatCustomizer ffc = new AppFieldFormatCustomizer(getShell());

        // updateFields first writes the column positions so the format dialog sees the order as it
        // is shown now.
        updateFields();

        oViewInfo.setFields(oFields);
        ffc.setViewInfo(oViewInfo);

        int n = ffc.showDialog();

        if (n == OK) {
            // On OK the edited view info replaces the current one, and init rebuilds the combo and
            // both lists from it.
            setViewInfo(ffc.getViewInfo());
            init();
        }
    }

    /**
     * Copies the shown list, in its current order, into oFields and into the view info; the null
     * check makes this do nothing before the widgets exist.
     */
    private void updateFields() {
        if (lShownFields != null) {
            int size = lShownFields.getList().getItemCount();
            AppFieldInfo[] fis = new AppFieldInfo[size];

            for (int i = 0; i < size; i++) {
                fis[i] = (AppFieldInfo) lShownFields.getElementAt(i);
                // Each field's column position becomes its list index, so the third shown field
                // gets 2; this changes the field objects themselves.
                fis[i].setColPosition((short) i);
            }

            oFields = fis;
            if (oViewInfo != null) {
                oViewInfo.setFields(oFields);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void updateAvailableFields() {
        lAvailableFields.getList().removeAll();

        if (htAvailable != null) {
            AppEntityInfo ei = (AppEntityInfo) ((StructuredSelection) cbFieldsFrom.getSelection()).getFirstElement();

            List<AppFieldInfo> list = htAvailable.get(ei);
            if (list != null) {
                // The bucket is replaced by the filtered list, so rejected fields are dropped from
                // it rather than just hidden: with bucket [a, b] and b now shown, the list shows a
                // and the bucket becomes [a].
                AppFieldInfo[] fis = list.toArray(new AppFieldInfo[list.size()]);
                list = new ArrayList<AppFieldInfo>();

                for (int i = 0; i < fis.length; i++) {
                    if (allowFieldSelectable(fis[i])) {
                        lAvailableFields.add(fis[i]);
                        list.add(fis[i]);
                    }
                }

                htAvailable.put(ei, list);
            }
        }
    }

    /**
     * update button controls.
     */
    protected void updateButtons() {
        // Add is enabled whenever any available item is selected.
        bAdd.setEnabled(lAvailableFields.getList().getSelectionIndex() > -1);
        if (lShownFields != null) {
            int index = lShownFields.getList().getSelectionIndex();

            bRemove.setEnabled(index > -1);

            // Check for consecutive selection
            boolean flag = true;
            int[] indexes = lShownFields.getList().getSelectionIndices();
            // index1 marks one past the selected block; with no selection it stays at the item
            // count, so Move Down stays disabled.
            int index1 = lShownFields.getList().getItemCount();

            if (indexes.length > 0) {
                index = indexes[0];

                for (int i = 1; i < indexes.length; i++) {
                    if ((index + 1) == indexes[i]) {
                        index = indexes[i];
                    } else {
                        flag = false;

                        break;
                    }
                }

                index = indexes[0];
                index1 = indexes[indexes.length - 1] + 1;
            }

            bFormats.setEnabled((index >= 0));
            // For 5 shown items with [1,2] selected, index is 1 and index1 is 3, so both moves are
            // enabled; with [0,1], Move Up is off because nothing lies above the block.
            bMoveUp.setEnabled((index > 0) && flag);
            bMoveDown.setEnabled((index1 < lShownFields.getList().getItemCount()) && flag);
        }
    }

    /**
     * Returns the typed object of selected field from the list of available
     * fields.
     * 
     * @return AppFieldInfo
     */
    protected final AppFieldInfo getSelectedAvailableField() {
        // Returns the first selected available field, or null when nothing is selected.
        final StructuredSelection sel = (StructuredSelection) lAvailableFields.getSelection();
        if (sel != null) {
            return (AppFieldInfo) sel.getFirstElement();
        }
        return null;
    }

    /**
     * Check if the given field can be selected.
     * 
     * @param fi
     *            field
     * @return boolean
     */
    protected boolean allowFieldSelectable(final AppFieldInfo fi) {
        // Subclasses may override this; by default a field is accepted unless ViewUtils reports
        // its attribute as already visible among oFields.
        return !ViewUtils.isAttributeVisible(oEntityInfo, oFields, fi.getAttribute());
    }

    private void init() {
        // fis refers to the same array as fisAvailable; the first loop skips null entries, but the
        // second loop does not check for them.
        AppFieldInfo[] fis = fisAvailable;
        htAvailable = new HashMap<AppEntityInfo, List<AppFieldInfo>>(10);

        // Add not view-dependent attributes
        for (int i = 0; i < fisAvailable.length; i++) {
            AppFieldInfo fi = fisAvailable[i];

            if (fi != null) {
                // Fields not already visible go straight into the available list, across all
                // entities.
                if (!ViewUtils.isAttributeVisible(oEntityInfo, oFields, fi.getAttribute())) {
                    lAvailableFields.add(fi);
                }
            }
        }

        for (int i = 0; i < fis.length; i++) {
            AppFieldInfo fi = fis[i];

            if (!ViewUtils.isAttributeVisible(oEntityInfo, oFields, fi.getAttribute())) {
                // The same fields are grouped into buckets under the key chosen by getEntityInfo.
                AppEntityInfo entity = getEntityInfo(fi);

                List<AppFieldInfo> list = htAvailable.get(entity);

                if (list == null) {
                    list = new ArrayList<AppFieldInfo>(50);
                    htAvailable.put(entity, list);
                }

                list.add(fi);
            }
        }

        // Ensure that at least the main entity will be available
        if (oViewInfo != null) {
            // Makes sure the view's own entity always has a combo entry, even when it has no
            // fields left to offer.
            if (!htAvailable.containsKey(oViewInfo.getEntityInfo())) {
                htAvailable.put(oViewInfo.getEntityInfo(), new ArrayList<AppFieldInfo>());
            }
        }

        // The combo order follows the HashMap key order, not any sort.
        final AppEntityInfo[] infos = htAvailable.keySet().toArray(new AppEntityInfo[htAvailable.keySet().size()]);

        // Removes element 0 until the combo is empty, so a second run of init does not duplicate
        // entries.
        while (cbFieldsFrom.getCombo().getItemCount() > 0) {
            cbFieldsFrom.remove(cbFieldsFrom.getElementAt(0));
        }

        for (AppEntityInfo ei : infos) {
            cbFieldsFrom.add(ei);
        }

        cbFieldsFrom.setSelection(new StructuredSelection(oEntityInfo));

        // If the main entity is not among the keys, the first combo entry is selected instead.
        if (cbFieldsFrom.getCombo().getSelectionIndex() == -1) {
            cbFieldsFrom.getCombo().select(0);
        }

        if (oFields != null) {
            if (lShownFields != null) {
                lShownFields.getList().removeAll();

                for (int i = 0; i < oFields.length; i++) {
                    AppFieldInfo fi = oFields[i];

                    if (fi != null) {
                        // Only the first attribute of the field's attribute array is looked up;
                        // fields without attribute info, fields not visible to the current role,
                        // and fields of the one system type compared below are left out of the
                        // shown list.
                        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(fi.getAttribute()[0]);

                        if (ai != null) {
                            final long systemType = ai.getSystemType();

                            if (fi.getVisible(AppUIManager.getSession().getRoleInfo(), oEntityInfo)) {
                                if (systemType != 372965381L) {
                                    lShownFields.add(fi);
                                }
                            }
                        }
                    }
                }

                if (lShownFields.getList().getItemCount() > 0) {
                    // Selecting the first shown field enables its buttons straight away.
                    lShownFields.setSelection(new StructuredSelection(lShownFields.getElementAt(0)));
                }
            }
        }
    }

    /**
     * Picks the bucket key for a field: its attribute's entity, or the main entity when that
     * entity is assignable from it, or when it is abstract, isUsedInDesigner or isOnlyDetail.
     */
    private AppEntityInfo getEntityInfo(final AppFieldInfo fi) {
        AppEntityInfo ei = fi.getAttributeInfo().getEntityInfo();

        if (!Utils.equals(oEntityInfo, ei)) {
            if (oEntityInfo.isAssignableFrom(ei.getID())
                    || (ei.isAbstract() || ei.isUsedInDesigner() || ei.isOnlyDetail())) {
                ei = oEntityInfo;
            }
        }

        return ei;
    }

    /**
     * Leaving this empty drops the standard button bar; OK and Cancel are built by
     * createDialogArea next to the lists.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // The default button bar is not created;
        // the buttons are created locally in createDialogArea.
    }

    /**
     * bFormats only exists after createDialogArea, so this can only be called once the dialog area
     * has been built.
     */
    public void setShowFormatButton(final boolean flag) {
        bFormats.setVisible(flag);
    }

    public boolean getShowFormatButton() {
        return bFormats.getVisible();
    }

    public final void setMaxFields(final int maxFields) {
        this.maxFields = maxFields;
    }

    public final int getMaxFields() {
        return maxFields;
    }

    /**
     * The limit is enforced only on OK: with maxFields 10 and 12 shown fields, an error naming 10
     * is shown, false is returned and the dialog stays open.
     */
    public boolean close() {
        if ((getReturnCode() == OK) && (getMaxFields() > -1) && (oFields != null)) {
            if (oFields.length > getMaxFields()) {
                AppException ex = new AppException(3512991748L, null, getMaxFields() + "");
                AppMessageBox.showError(getText(), ex);

                return false;
            }
        }

        return super.close();
    }

    protected void onOKClick() {
        // updateFields runs first so oFields holds the final order and count before the close
        // check and getFields read them.
        updateFields();
        super.okPressed();
    }

    /**
     * Returns the add button so that derived classes can control it.
     */
    protected final Button getAddButton() {
        return bAdd;
    }

    /**
     * Returns the remove button so that derived classes can control it.
     */
    protected final Button getRemoveButton() {
        return bRemove;
    }

    private void moveUp() {
        swap(-1);
    }

    private void moveDown() {
        swap(1);
    }

    @SuppressWarnings("unchecked")
    private void swap(final int swapIndex) {
        int[] indexes = lShownFields.getList().getSelectionIndices();
        Object[] selectedItem = ((StructuredSelection) lShownFields.getSelection()).toArray();

        int index = -1;

        if (swapIndex < 0) {
            // Moving up takes the item just above the first selected index, and moving down takes
            // the item just below the last one.
            index = indexes[0] + swapIndex;
        } else {
            index = indexes[indexes.length - 1] + swapIndex;
        }

        Object item = lShownFields.getElementAt(index);

        lShownFields.remove(item);

        if (swapIndex < 0) {
            // With [2,3] selected, moving up removes item 1, which shifts the block to 1..2, and
            // reinserts it at 3; moving down removes item 4 and reinserts it at 2, so the block
            // ends at 3..4.
            index = indexes[indexes.length - 1];
        } else {
            index = indexes[0];
        }

        lShownFields.insert(item, index);

        // The selection is restored by object, not by index, so it follows the block to its new
        // place.
        lShownFields.setSelection(new StructuredSelection(selectedItem));
    }
}
