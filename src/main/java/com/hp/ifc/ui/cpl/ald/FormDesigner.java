/*
 * Dialog that edits a form's name, its pages and each page's field list, working on its own copies
 * in pageNames and pageFields. A type-7 form event loads the current entity's form into these
 * lists and the widgets. The buttons then add or remove pages and fields in memory and redraw the
 * field list of the selected page. okPressed builds new page and form infos from the lists,
 * keeping the form's id, entity type and sub-form flag, and saves them through AppForms.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppRectangle;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppStringDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Designs a data form (item of entity type 208): its name, its pages and the fields on each page
 * in their order. OK stores the form through AppForms; fields kept stay where they were laid
 * out, new ones are placed below the page's others.
 */
public class FormDesigner extends AppDataDialog {

    /**
     * Placement of newly added fields: all share x 8, height 24 and width 400, and each goes 28
     * below the lowest positioned field, with FIELD_X also used as the starting y.
     */
    private static final int FIELD_X = 8;
    private static final int FIELD_HEIGHT = 24;
    private static final int FIELD_STEP = 28;
    private static final int FIELD_WIDTH = 400;

    /**
     * Null until a form loads; okPressed then falls back to the base dialog.
     */
    private AppFormInfo form;
    /**
     * pageNames, pageFields and the entries of lPages stay index-aligned; load, addPage and
     * removePage change all three together.
     */
    private final List<String> pageNames = new ArrayList<String>();
    private final List<List<AppPageAttributeInfo>> pageFields = new ArrayList<List<AppPageAttributeInfo>>();
    private Text eName;
    private org.eclipse.swt.widgets.List lPages;
    private org.eclipse.swt.widgets.List lFields;
    private Combo cbAttributes;
    /**
     * Sorted attributes of the form's entity type; their indexes match the entries of
     * cbAttributes, which addField relies on.
     */
    private AppAttributeInfo[] attributes = new AppAttributeInfo[0];

    public FormDesigner(Shell shell) {
        super(shell, AppObjectModel.getEntityInfo(new AppOID(208L)), new AppAttributeSelection(),
            AppObjectModel.getEntityInfo(new AppOID(208L)).getText());
        setHelpContextID(18);
        addOnFormEvent(new Listener() {
            public void handleEvent(Event e) {
                if (e instanceof FormEvent && ((FormEvent) e).type == 7) {
                    load(AppForms.getFormInfo(getEntity().getID()));
                }
            }
        });
    }

    protected Control createDataPane(Composite parent, AppDataBinder binder) {
        createBaseSelection(getAttributeSelection(), getEntityInfo());
        Composite pane = new Composite(parent, SWT.NONE);
        // Three columns: page list, field list and a button column; the name text spans the last
        // two columns after its label.
        pane.setLayout(new GridLayout(3, false));

        new Label(pane, SWT.LEFT).setText(AppUIManager.getCaptionText(20L, false));
        eName = new Text(pane, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        eName.setLayoutData(gd);

        lPages = new org.eclipse.swt.widgets.List(pane, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        gd = new GridData(SWT.FILL, SWT.FILL, false, true);
        gd.widthHint = 150;
        gd.heightHint = 250;
        lPages.setLayoutData(gd);
        lPages.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showFields();
            }
        });
        lFields = new org.eclipse.swt.widgets.List(pane, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 250;
        lFields.setLayoutData(gd);

        Composite buttons = new Composite(pane, SWT.NONE);
        buttons.setLayout(new GridLayout());
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        addButton(buttons, AppUIManager.getLabelText(281478631063553L), new Runnable() {
            public void run() {
                addPage();
            }
        });
        addButton(buttons, AppUIManager.getLabelText(1000037L), new Runnable() {
            public void run() {
                removePage();
            }
        });
        // The attribute combo sits between the page buttons and the field buttons; addField reads
        // its selection.
        cbAttributes = new Combo(buttons, SWT.READ_ONLY | SWT.DROP_DOWN);
        cbAttributes.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addButton(buttons, AppUIManager.getLabelText(2246L), new Runnable() {
            public void run() {
                addField();
            }
        });
        addButton(buttons, AppUIManager.getCaptionText(1000037L, false), new Runnable() {
            public void run() {
                removeField();
            }
        });
        return pane;
    }

    private static void addButton(Composite parent, String text, final Runnable action) {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        b.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
    }

    private void load(AppFormInfo fi) {
        // form and the lists are reset before the null check, so a missing form leaves empty lists
        // and a null form.
        form = fi;
        pageNames.clear();
        pageFields.clear();
        if (fi == null) {
            return;
        }
        for (AppPageInfo page : fi.getPages()) {
            pageNames.add(page.toString());
            // Fields are fetched for the form's entity type and the session's role info; each page
            // gets its own mutable copy so the buttons can edit it.
            AppPageAttributeInfo[] fields = page.getAttributes(fi.getEntityInfo(), AppUIManager.getSession().getRoleInfo());
            pageFields.add(new ArrayList<AppPageAttributeInfo>(Arrays.asList(fields)));
        }
        AppEntityInfo ei = fi.getEntityInfo();
        attributes = ei != null ? ei.getAttributes() : new AppAttributeInfo[0];
        // The attributes are sorted before the combo is filled, so combo index i names
        // attributes[i].
        AppArrays.sort(attributes);
        eName.setText(fi.toString());
        cbAttributes.removeAll();
        for (AppAttributeInfo ai : attributes) {
            cbAttributes.add(ai.getText());
        }
        lPages.removeAll();
        for (String name : pageNames) {
            lPages.add(name);
        }
        // The first page is selected so its fields show at once; with no pages the field list
        // stays empty.
        if (!pageNames.isEmpty()) {
            lPages.select(0);
        }
        showFields();
    }

    private void showFields() {
        lFields.removeAll();
        // With no page selected (-1) the field list stays empty.
        int page = lPages.getSelectionIndex();
        if (page < 0) {
            return;
        }
        for (AppPageAttributeInfo f : pageFields.get(page)) {
            // A field without a resolvable attribute shows its insertion marker in brackets
            // instead of a caption.
            lFields.add(f.getAttribute() != null && f.getAttributeInfo() != null ? f.getAttributeInfo().getText()
                : "[" + f.getInsertionMarker() + "]");
        }
    }

    private void addPage() {
        AppStringDialog dlg = new AppStringDialog(getShell());
        // Cancel, a null string or a blank name adds nothing; the name is stored trimmed, so "
        // Notes " becomes "Notes".
        if (dlg.open() == Window.OK && dlg.getString() != null && dlg.getString().trim().length() > 0) {
            pageNames.add(dlg.getString().trim());
            pageFields.add(new ArrayList<AppPageAttributeInfo>());
            lPages.add(dlg.getString().trim());
            lPages.select(pageNames.size() - 1);
            showFields();
        }
    }

    private void removePage() {
        int page = lPages.getSelectionIndex();
        // Removal stops at one page, so a form that had pages keeps at least one.
        if (page >= 0 && pageNames.size() > 1) {
            pageNames.remove(page);
            pageFields.remove(page);
            lPages.remove(page);
            // After a removal the first page is selected, not the neighbour of the removed page.
            lPages.select(0);
            showFields();
        }
    }

    private void addField() {
        int page = lPages.getSelectionIndex();
        int a = cbAttributes.getSelectionIndex();
        if (page < 0 || a < 0) {
            return;
        }
        List<AppPageAttributeInfo> fields = pageFields.get(page);
        // y starts at FIELD_X and moves below each positioned field: with fields at y 8 and 36 it
        // becomes max(8, 36) = 36, then max(36, 64) = 64.
        int y = FIELD_X;
        for (AppPageAttributeInfo f : fields) {
            // An attribute already on the page is not added a second time.
            if (f.getAttribute() != null && f.getAttribute().equals(attributes[a].getID())) {
                return;
            }
            // Fields without bounds do not push the new field down.
            if (f.getBounds() != null) {
                y = Math.max(y, f.getBounds().y + FIELD_STEP);
            }
        }
        // The new field is appended last, so it appears at the bottom of the field list.
        fields.add(new AppPageAttributeInfo(attributes[a].getID(), null,
            new AppRectangle(FIELD_X, y, FIELD_WIDTH, FIELD_HEIGHT)));
        showFields();
    }

    private void removeField() {
        int page = lPages.getSelectionIndex();
        int field = lFields.getSelectionIndex();
        if (page >= 0 && field >= 0) {
            // lFields entries follow the page's list order, so the selected index removes the
            // matching field.
            pageFields.get(page).remove(field);
            showFields();
        }
    }

    protected void okPressed() {
        // Without a loaded form nothing is built and the base OK handling runs.
        if (form == null) {
            super.okPressed();
            return;
        }
        AppPageInfo[] pages = new AppPageInfo[pageNames.size()];
        for (int i = 0; i < pages.length; i++) {
            List<AppPageAttributeInfo> fields = pageFields.get(i);
            pages[i] = new AppPageInfo(pageNames.get(i), fields.toArray(new AppPageAttributeInfo[fields.size()]));
        }
        // A blank name keeps the form's existing name.
        String name = eName.getText().trim().length() > 0 ? eName.getText().trim() : form.toString();
        AppFormInfo fi = new AppFormInfo(form.getID(), form.getEntityInfoID(), name, form.isSubForm(), pages);
        try {
            // The pending edit of the entity is cancelled before the form is saved through
            // AppForms; the dialog closes with OK only when the save succeeds.
            cancelEditDataEntity();
            AppForms.getSingleton().saveInfo(AppUIManager.getSession(), fi);
            setReturnCode(Window.OK);
            close();
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        }
    }
}
