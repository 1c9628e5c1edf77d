/*
 * Lets the user change how each field of a view is shown: its display format, its column width
 * (auto or a fixed number) and its alignment. setViewInfo must run before showDialog, because
 * createDialogArea calls init, which fills the field list from the stored clone, and then selects
 * the first row. Selecting a row loads that field's settings into the controls, and each control's
 * listener writes its change back to the selected field object at once. okPressed puts the listed
 * fields back into the clone's field array, and getViewInfo then hands out that clone.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.separator.Separator;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Title      : AppFieldFormatCustomizer
 * Description: This class presents the GUI to customize the view format using the eclipse library
 */
public class AppFieldFormatCustomizer extends AppDialog implements IAppViewCustomizer {

    /**
     * Holds the AppFieldInfo objects that init takes from oViewInfo.getFields(); the change
     * handlers write into whichever one is selected here.
     */
    private ListViewer lbShownFields;
    /**
     * Input is a List of the selected field's AppDisplayFormat values, set again on each row
     * change.
     */
    private ComboViewer cbDisplayFormat;
    private Button rbAlignLeft;
    private Button rbAlignCenter;
    private Button rbAlignRight;
    private Button rbAutoSize;
    private Button rbSpecificWidth;
    /**
     * Empty text means no value, which columnWidthChanged stores as -1, the same as auto size.
     */
    private AppEditField eColumnWidth;
    private boolean sysMode = false;
    
    /**
     * The clone made by setViewInfo; it stays null if no view info was set or cloning failed, and
     * then the list stays empty and okPressed sets nothing.
     */
    private IAppViewInfo oViewInfo;

    /**
     * create field format customizer
     * @param pw parent shell
     */
    public AppFieldFormatCustomizer(Shell pw) {
        super(pw);
        setResizable();
        setHelpContextID(27);
        setText(AppUIManager.getLabelText(281479173570569L));
    }

    /**
     * Closes the dialog.
     */
    public void dispose() {
        // Closes through AppDialog.close rather than disposing widgets directly.
        super.close();
    }

    /**
     * returns new info
     * @return changed info
     */
    public IAppViewInfo getViewInfo() {
        // Returns the same clone that okPressed updated, not the object passed to setViewInfo.
        return oViewInfo;
    }

    /**
     * @param sysMode The sysMode to set.
     */
    public void setSysMode(boolean sysMode) {
        this.sysMode = sysMode;
    }
    
    /**
     * set view info (a clone of it is kept)
     * @param vi
     */
    public void setViewInfo(IAppViewInfo vi) {
        try {
            // Working on a clone leaves the caller's view info untouched; if clone throws, the
            // exception is dropped and oViewInfo keeps its earlier value.
            oViewInfo = (IAppViewInfo) vi.clone();
        } catch (Exception exc) {
        }
    }

    /**
     * display dialog
     * @return the dialog's return code
     */
    public int showDialog() {
        // Blocks or returns as AppDialog.open does; the dialog area, and so init, is built during
        // this call.
        return super.open();
    }
    
    /**
     * initialize view
     */
    private void init() {
        // Clears the underlying SWT list so repeated calls do not list fields twice.
        lbShownFields.getList().removeAll();
        if (oViewInfo != null) {
            AppFieldInfo[] fis = oViewInfo.getFields();
            if (fis != null) {
                for (int i = 0; i < fis.length; i++) {
                    AppFieldInfo fi = fis[i];
                    if (fi != null) {
                        // attrib[0] is read without a length check, so each non-null field needs
                        // at least one attribute here.
                        AppOID[] attrib = fi.getAttribute();
                        // only the first attribute is considered
                        long sysType = AppObjectModel.getAttributeInfo(attrib[0]).getSystemType();
                        // A field is listed only if it is visible for the session's role and
                        // entity and its first attribute does not have the excluded system type.
                        // okPressed keeps the fields left out here in their places.
                        if (fi.getVisible(AppUIManager.getSession().getRoleInfo(), oViewInfo.getEntityInfo()) &&
                            (sysType != 372965381L)) {
                            // Fields are added in array order, so row i matches the i-th listed
                            // field in okPressed.
                            lbShownFields.add(fi);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * @see com.hp.ifc.ui.AppDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Margins are set after setLayout, but FormLayout reads them only when laying out, so they
        // still apply.
        Composite composite = (Composite) super.createDialogArea(parent);
        FormLayout layout = new FormLayout();
        composite.setLayout(layout);
        layout.marginLeft = 10;
        layout.marginRight = 10;
        layout.marginTop = 10;
        layout.marginBottom = 10;
    

        Label lbshowFields = new Label(composite, SWT.LEFT);
        lbshowFields.setText(AppUIManager.getLabelText(1000031L) + ":");

        // The list has no content provider; rows are added one by one in init.
        lbShownFields = new ListViewer(composite, SWT.BORDER | SWT.V_SCROLL);
        
        lbShownFields.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                shownFieldsSelectedIndexChanged();
            }
        });
        
        // A field with null text shows as an empty row instead of failing the label lookup.
        lbShownFields.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((AppFieldInfo)element).getText() != null ? ((AppFieldInfo)element).getText() : "";
            }
        });
        
        Group group = new Group(composite, SWT.NONE);
        FormLayout fl = new FormLayout();
        group.setLayout(fl);
        fl.marginLeft = 5;
        fl.marginRight = 5;
        fl.marginTop = 5;
        fl.marginBottom = 5;
        
        Label formatLabel = new Label(group, SWT.LEFT);
        formatLabel.setText(AppUIManager.getLabelText(1000035L) + ":");
        
        cbDisplayFormat = new ComboViewer(group, SWT.READ_ONLY);
        // Lets up to 15 formats show in the drop-down before it scrolls.
        cbDisplayFormat.getCombo().setVisibleItemCount(15);
        
        cbDisplayFormat.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    displayFormatSelectedIndexChanged();
                }
        });

        // The viewer's input is the List built by Arrays.asList in
        // shownFieldsSelectedIndexChanged; it is copied to an array for the viewer.
        cbDisplayFormat.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                List l = (List)inputElement;
                return l.toArray(new AppDisplayFormat[l.size()]);
            }
            public void dispose() {}
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
        });
        
        cbDisplayFormat.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((AppDisplayFormat)element).toString() != null ? ((AppDisplayFormat)element).toString() : "";
            }
        });
        
        Separator sep1 = new Separator(group, SWT.LEFT | SWT.SHADOW_IN);        

        Label lWidth = new Label(group, SWT.LEFT);
        lWidth.setText(AppUIManager.getLabelText(428015637L) + ":");

        // The size radios get their own composite because SWT makes radio buttons sharing a parent
        // exclusive; this keeps them apart from the alignment radios.
        Composite sizeRbcontainer = new Composite(group, SWT.NONE);
        sizeRbcontainer.setLayout(new FormLayout());
        
        rbAutoSize = new Button(sizeRbcontainer, SWT.RADIO );
        rbAutoSize.setText(AppUIManager.getLabelText(1000040L));

        rbAutoSize.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                columnWidthChanged();
            }
        });
        
        rbSpecificWidth = new Button(sizeRbcontainer, SWT.RADIO);
        rbSpecificWidth.setText(AppUIManager.getLabelText(1000041L) + ":");
                 
        rbSpecificWidth.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                columnWidthChanged();
            }
        });

        eColumnWidth = new AppEditField(AppUIManager.getSession(), group, Integer.MIN_VALUE);
        eColumnWidth.setDataType(AppDataTypes.get(AppInteger.class));

        ((Text)eColumnWidth.getDelegate()).addModifyListener( new ModifyListener() {
                // Fires on every edit, so each keystroke stores the current number as the field's
                // width.
                public void modifyText(ModifyEvent e) {
                    columnWidthChanged();
                }
        });
        
        Separator sep2 = new Separator(group, SWT.LEFT | SWT.SHADOW_IN);        

        Label lbAlignment = new Label(group, SWT.LEFT);
        lbAlignment.setText(AppUIManager.getLabelText(428015634L) + ":");

        // Separate parent so the three alignment radios form their own exclusive group.
        Composite alignRbcontainer = new Composite(group, SWT.NONE);
        alignRbcontainer.setLayout(new FormLayout());
        
        rbAlignLeft = new Button(alignRbcontainer, SWT.RADIO);
        rbAlignLeft.setText(AppUIManager.getLabelText(1000043L));

        rbAlignLeft.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                alignmentChanged();
            }
        });

        rbAlignCenter = new Button(alignRbcontainer, SWT.RADIO);
        rbAlignCenter.setText(AppUIManager.getLabelText(1000044L));

        rbAlignCenter.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                alignmentChanged();
            }
        });

        rbAlignRight = new Button(alignRbcontainer, SWT.RADIO);
        rbAlignRight.setText(AppUIManager.getLabelText(1000045L));

        rbAlignRight.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                alignmentChanged();
            }
        });

         
        // *******************************************
        // layout
        
        FormData fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.left = new FormAttachment(0,0);
        lbshowFields.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(0,0);
        fd.top = new FormAttachment(lbshowFields, 3);
        // The field list ends 10 pixels left of the middle; the group starts 10 pixels right of
        // the list, so the two halves are split evenly.
        fd.right = new FormAttachment(50, -10);
        fd.bottom = new FormAttachment(100,0);
        lbShownFields.getList().setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.left = new FormAttachment(lbShownFields.getList(), 10);
        fd.right = new FormAttachment(100,0);
        fd.bottom = new FormAttachment(100,0);
        group.setLayoutData(fd);

        
        // offsets[0] is for the label and offsets[1] for the combo, so both line up on one text
        // row though their heights differ.
        int [] offsets= SWTUtils.getVerticalAlignmentOffsets(formatLabel, cbDisplayFormat.getCombo());
        
        fd = new FormData();
        fd.top = new FormAttachment(0, offsets[0]);
        fd.left = new FormAttachment(0,0);
        formatLabel.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(0, offsets[1]);
        // Every right-hand control is attached to formatLabel, so they all start in one column
        // whatever the other labels' widths.
        fd.left = new FormAttachment(formatLabel,25);
        fd.right = new FormAttachment(100,0);
        cbDisplayFormat.getCombo().setLayoutData(fd);        
        
        fd = new FormData();
        fd.top = new FormAttachment(cbDisplayFormat.getCombo(),5);
        fd.left = new FormAttachment(0,0);
        fd.right = new FormAttachment(100,0);
        sep1.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(sep1, 3);
        fd.left = new FormAttachment(0,0);
        lWidth.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(sep1,3);
        fd.left = new FormAttachment(formatLabel,25);
        sizeRbcontainer.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.left = new FormAttachment(0,3);
        rbAutoSize.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(rbAutoSize,3);
        fd.left = new FormAttachment(0,3);
        rbSpecificWidth.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(sizeRbcontainer,3);
        // Indented 40 rather than 25 so the width box sits under the specific-width radio text.
        fd.left = new FormAttachment(formatLabel,40);
        fd.width = 80;
        eColumnWidth.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(eColumnWidth,3);
        fd.left = new FormAttachment(0,0);
        fd.right = new FormAttachment(100,0);
        sep2.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(sep2, 3);
        fd.left = new FormAttachment(0,0);
        lbAlignment.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(sep2,3);
        fd.left = new FormAttachment(formatLabel,25);
        alignRbcontainer.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0,0);
        fd.left = new FormAttachment(0,3);
        rbAlignLeft.setLayoutData(fd);
        
        fd = new FormData();
        fd.top = new FormAttachment(rbAlignLeft,3);
        fd.left = new FormAttachment(0,3);
        rbAlignCenter.setLayoutData(fd);
 
        fd = new FormData();
        fd.top = new FormAttachment(rbAlignCenter,3);
        fd.left = new FormAttachment(0,3);
        rbAlignRight.setLayoutData(fd);
        
        // JFace setSelection fires the list's selection listener, so
        // shownFieldsSelectedIndexChanged fills the controls for the first field before the dialog
        // shows; with no fields the controls stay empty.
        init();
        if (lbShownFields.getList().getItemCount() > 0 ) {
            lbShownFields.setSelection(new StructuredSelection(lbShownFields.getElementAt(0)) );
        }
        return composite;
    }
    
    /**
     * Updates the format, width and alignment controls for the selected field.
     */
    private void shownFieldsSelectedIndexChanged() {
        
        AppFieldInfo fi = getFieldInfo();
        if (fi != null) { 
    
            // set display format
            AppAttributeInfo ai = fi.getAttributeInfo();
            
            AppDisplayFormat [] formats = ai.getDisplayFormats();
            // Rebuilds the combo for the new field, as each attribute can offer different formats.
            cbDisplayFormat.setInput(Arrays.asList(formats));
            
            for (int i = 0; i < formats.length; i++) {
                // Looks for the format whose index equals the field's current one; Combo.select
                // sends no selection event, so the field is not written back.
                if (formats[i].getIndex() == fi.getDisplayFormat(AppUIManager.getSession())) {
                    cbDisplayFormat.getCombo().select(i);
                    break;
                }
            }
            // No match leaves the selection at -1, so the first format is shown; for example, a
            // stored index of 7 with formats indexed 0..3 shows format 0 without changing the
            // field.
            if (cbDisplayFormat.getCombo().getSelectionIndex() == -1) {
                cbDisplayFormat.getCombo().select(0);
            }
            
            // column width
            if (fi.getWidth() == -1) {
                // setValue runs before the radios change; any columnWidthChanged this triggers
                // finds no value and stores -1, which is already the width.
                eColumnWidth.setValue(null);
                rbAutoSize.setSelection(true);
                rbSpecificWidth.setSelection(false);
                eColumnWidth.setEnabled(false);
            } else {
                // Radios are set before the value, so any columnWidthChanged raised by setValue
                // sees the specific-width state and stores the same width back.
                rbSpecificWidth.setSelection(true);
                eColumnWidth.setEnabled(true);
                rbAutoSize.setSelection(false);
                eColumnWidth.setValue(new Integer(fi.getWidth()));
            }
            
            // alignment: 0 = left, 1 = center, 2 = right
            switch (fi.getAlignment()) {
                case 1 :
                    rbAlignCenter.setSelection(true);
                    rbAlignRight.setSelection(false);
                    rbAlignLeft.setSelection(false);
                    break;
                case 2 :
                    rbAlignRight.setSelection(true);
                    rbAlignCenter.setSelection(false);
                    rbAlignLeft.setSelection(false);
                    break;
                    
                default :
                    rbAlignLeft.setSelection(true);        
                    rbAlignRight.setSelection(false);    
                    rbAlignCenter.setSelection(false);
            }	
            
            // The first row is always shown left-aligned with its alignment radios disabled;
            // setSelection sends no event, so the field's stored alignment is not rewritten here.
            int selIndex = lbShownFields.getList().getSelectionIndex();
            if (selIndex == 0) {	// force to left-align
                rbAlignLeft.setSelection(true);
                rbAlignRight.setSelection(false);
                rbAlignCenter.setSelection(false);
            }
            rbAlignLeft.setEnabled(selIndex != 0);
            rbAlignRight.setEnabled(selIndex != 0);
            rbAlignCenter.setEnabled(selIndex != 0);
        }
    }
    
    /**
     * Stores the selected display format in the selected field.
     */
    private void displayFormatSelectedIndexChanged() {
        AppFieldInfo fi = getFieldInfo();
        // Reads the combo's current format and stores its index; getFieldInfo must not be null
        // here.
        AppDisplayFormat df = (AppDisplayFormat)((StructuredSelection)cbDisplayFormat.getSelection()).getFirstElement(); 
        fi.setDisplayFormat(df.getIndex());
        
    }
    /**
     * @return the currently selected field, or null
     */
    private AppFieldInfo getFieldInfo() {
        // Returns null when the list has no selection.
        return (AppFieldInfo) ((StructuredSelection)lbShownFields.getSelection()).getFirstElement();
    }
            
    /**
     * Stores the column width in the selected field; -1 means auto size.
     */
    private void columnWidthChanged() {
        // Keeps the two radios and the box in step: auto size selected turns specific width off
        // and disables the box.
        boolean flag = rbAutoSize.getSelection();
        rbSpecificWidth.setSelection(!flag);
        eColumnWidth.setEnabled(!flag);
        int width;
        // Width rules: auto size gives -1; specific width with a number gives that number, e.g.
        // 120; specific width with an empty box also gives -1.
        if (!flag) {
            if (eColumnWidth.getValue() != null) {
                width = ((Integer)eColumnWidth.getValue()).intValue();
            } else {
                width = -1;
            }
        } else {
            width = -1;
        }
        
        // Any exception from the lookup or setter, such as no selected field, is dropped and
        // nothing is stored.
        try {
            AppFieldInfo fi = getFieldInfo();
            fi.setWidth(width);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the chosen alignment (0 = left, 1 = center, 2 = right) in the selected field.
     */
    private void alignmentChanged() {
        int align;
        // Right wins over center, and left is the fallback, so exactly one value from 0 to 2 is
        // stored.
        if (rbAlignRight.getSelection()) {
            align = 2;
        } else  if (rbAlignCenter.getSelection()) {
            align = 1;
        } else {
            align = 0;
        }
        AppFieldInfo fi = getFieldInfo();
        fi.setAlignment(align);        
    }
    
    @Override
    protected void okPressed() {
        // Copy the settings into the VI
        
        if (lbShownFields != null) {
            // Collects the listed fields in their current list order.
            int size = lbShownFields.getList().getItemCount();
            AppFieldInfo[] shown = new AppFieldInfo[size];
            for (int i = 0; i < size; i++) {
                shown[i] = (AppFieldInfo) lbShownFields.getElementAt(i);
                
            }
            // Fields that are not listed keep their place; listed places take the list order.
            AppFieldInfo[] old = oViewInfo != null ? oViewInfo.getFields() : null;
            AppFieldInfo[] fis = shown;
            if (old != null) {
                fis = new AppFieldInfo[old.length];
                int next = 0;
                for (int j = 0; j < old.length; j++) {
                    // Each array slot that held a listed field takes the next listed field; other
                    // slots keep their field. For example old [A, B, C] with B left out of the
                    // list and the list [C, A] gives [C, B, A]; an unchanged order gives back [A,
                    // B, C].
                    fis[j] = isShown(shown, old[j]) && next < size ? shown[next++] : old[j];
                }
            }
            
            // Writes into the clone only; the caller gets the result through getViewInfo.
            if (oViewInfo != null) {
                oViewInfo.setFields(fis);
            }
        }
        // Runs last so the dialog closes only after the fields are stored.
        super.okPressed();
    }

    /**
     * Compares by identity, so only the exact objects from the list count; a null field is never
     * counted as shown.
     */
    private static boolean isShown(AppFieldInfo[] shown, AppFieldInfo fi) {
        for (int i = 0; i < shown.length; i++) {
            if (fi != null && shown[i] == fi) {
                return true;
            }
        }
        return false;
    }
}
