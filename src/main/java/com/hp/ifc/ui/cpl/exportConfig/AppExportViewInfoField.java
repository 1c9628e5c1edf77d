/*
 * Shows and edits the selection data of an export view info value by stacking three controls in
 * one composite and raising only the one that fits the data. A read-only memo is shown when there
 * is no value, a filter pane when the selection data is filter selection data, and a checkable
 * list sorted by label when it is an Enumeration. When the user changes the filter or checks an
 * item, the value is copied, given the new selection data and set back, and then the field is
 * marked changed and validated. The formatting and inUIChange flags keep these two directions from
 * feeding each other.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.exportConfig.AppAbstractExportViewInfo;
import com.hp.ifc.rep.exportConfig.AppExportViewCheckboxItem;
import com.hp.ifc.rep.exportConfig.AppExportViewInfoFilterSelectionData;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.IExpandable;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.wf.AppSession;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Field for editing properties of the export configuration
 */
public class AppExportViewInfoField extends AppAbstractDataField 
    implements IExpandable {

    /**
     * Previous value, used to skip reformatting when the value is unchanged.
     */
    private Object oldValue = null;

    /**
     * True while a user edit is being written back into the value; selectUniquelySetVisible then
     * does nothing, so the control being edited is not refilled under the user.
     */
    private boolean inUIChange = false;
    
    /**
     * True while the controls are refilled from the value; updateInfo returns at once then, so
     * listeners fired by the refill store nothing.
     */
    private boolean formatting = false;

    private AppAssociationFilterPane filterPanel;

    private CheckableList checkedListView;

    /**
     * Holds the memo, the list and the filter pane as children of one composite; only its
     * topControl is visible.
     */
    private StackLayout oFieldlayout;

    private AppMemoField emptyMemo = null;

    public AppExportViewInfoField(AppSession session, 
            Composite parent, int style) {
        super(session, parent, style | 0x80000000);
    }


    /**
     * Children are created in a fixed order (memo, list, pane), and the first top control is
     * chosen before the composite is returned.
     */
    protected Control createField(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        fieldContainer = composite;
        oFieldlayout = new StackLayout();
        composite.setLayout(oFieldlayout);

        // 1st: memo
        emptyMemo = new AppMemoField(AppUIManager.getSession(), composite, 
                SWT.BORDER);
        emptyMemo.setReadonly(true);

        // 2nd: checked list
        checkedListView = new CheckableList(composite, SWT.BORDER);
        // Only check toggles are handled; selecting a row without changing its check state stores
        // nothing.
        checkedListView.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (checkedListView.isCheckEvent(e))
                    afterSelect();
            }
        });

        // 3rd: filter pane
        filterPanel = new AppAssociationFilterPane(composite);
        filterPanel.addOnValueChanged(new Listener() {
            public void handleEvent(Event event) {
                filterChanged();
            }
        });

        selectUniquelySetVisible();

        return composite;
    }


    protected void onFormat() {
        selectUniquelySetVisible();
    }


    /**
     * Store old value
     */
    public void setValue(Object value) {
        // The current value is captured before it is replaced, so the next reformat can compare
        // against it and skip the refill when nothing changed.
        oldValue = getValue();
        super.setValue(value);
    }

    private void selectUniquelySetVisible() {
        formatting = true;
        try {
            if (!inUIChange) {
                Object value = getValue();
                // For a non-null value equal to oldValue, or whose selection data is neither type,
                // topControl keeps whatever it showed before.
                if (value == null)
                    oFieldlayout.topControl = emptyMemo;
                else if (!Utils.equals(oldValue, value)) {
                    if (value instanceof AppAbstractExportViewInfo) {
                        AppAbstractExportViewInfo oViewInfo = (AppAbstractExportViewInfo) value;
                        Object data = oViewInfo.getSelectionData();
                        // filter panel
                        if (data instanceof AppExportViewInfoFilterSelectionData) {
                            filterPanel.clearAll();
                            filterPanel
                                    .setSelectionData((AppExportViewInfoFilterSelectionData) data);
                            filterPanel.setFieldFocusListener(this, getForm());
                            oFieldlayout.topControl = filterPanel;
    
                            // checkbox list
                        }
                        else if (data instanceof Enumeration) {
                            fillCheckedListBox((Enumeration) data);
                            oFieldlayout.topControl = checkedListView;
                        }
                    }
                }
                // Laid out even when nothing changed, so a topControl switch takes effect.
                filterPanel.getParent().layout(true);
            }
        } finally {
            formatting = false;
        }
    }

    private void fillCheckedListBox(Enumeration en) {
        checkedListView.clear();

        // Sort list of items
        TreeSet allItems = new TreeSet(new Comparator() {
            public int compare(Object o, Object o1) {
                return (((AppExportViewCheckboxItem) o).getLabelText())
                        .compareTo(((AppExportViewCheckboxItem) o1)
                                .getLabelText());
            }
        });

        while (en.hasMoreElements())
            allItems.add(en.nextElement());

        Iterator iter = allItems.iterator();
        while (iter.hasNext()) {
            AppExportViewCheckboxItem item = (AppExportViewCheckboxItem) iter
                    .next();
            int idx = checkedListView.add(item.getLabelText(), item, item
                    .isSelected());
            // Items without an icon fall back to the default icon name.
            String iconName = item.getIcon() == null ? "Default.ico" : item
                    .getIcon();
            checkedListView.setItemImage(idx, AppUIManager.getImageProvider()
                    .getIcon(iconName));
        }
    }

    private void filterChanged() {
        inUIChange = true;
        try {
            AppDebug.println("AppExportViewInfoField::filterChanged");
            updateInfo(filterPanel.getSelectionData());
        } finally {
            inUIChange = false;
        }
    }

    private void updateInfo(Object data) {
        if (formatting) return; // Don't store often if fields are acting
        // dependencies
        Object value = getValue();
        if (value != null) {
            AppAbstractExportViewInfo oViewInfo = (AppAbstractExportViewInfo) value;
            // Copy to trigger update event
            oViewInfo = (AppAbstractExportViewInfo) oViewInfo.copy();
            oViewInfo.setSelectionData(data);
            setValue(oViewInfo);
            this.setChanged(true);
            this.validate();
        }    	
    }

    private void afterSelect() {
        inUIChange = true;
        try {
            // The row is taken from the current selection index, so the checked row must also be
            // the selected one; any failure is shown in a message box and the flag is still reset.
            int index = checkedListView.getSelectionIndex();
            AppExportViewCheckboxItem infoItem = (AppExportViewCheckboxItem) checkedListView
                    .getItemData(index);
            infoItem.setSelected(checkedListView.isChecked(index));
            updateInfo(infoItem);
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        } finally {
            inUIChange = false;
        }
    }

    public boolean validate() {    	
        // Before the first change, a visible filter pane pushes its current selection into the
        // value. This cannot loop: updateInfo sets changed before calling validate again, and with
        // a null value it stores nothing and does not call validate.
        if (!isChanged())
            triggerChanged();       
        return super.validate();
    }

    private void triggerChanged() {
        // A checked list or the memo on top triggers nothing here.
        if (oFieldlayout.topControl.equals(filterPanel)) {
            filterChanged();
        }
    }
}
