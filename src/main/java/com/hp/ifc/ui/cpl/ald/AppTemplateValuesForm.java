/*
 * Data dialog for a template item that lists each value the template sets in a two-column table of
 * field caption and value text. createDataPane builds the table once. Each form event of type 7
 * looks up the template by the current entity's id, and showValues rebuilds the rows and the
 * dialog title from it.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The data window of entity type 81764: shows the values a template fills in, by field.
 */
public class AppTemplateValuesForm extends AppDataDialog {

    /**
     * Created in createDataPane; showValues dereferences it, so it must exist before the first
     * type-7 form event.
     */
    private Table table;

    public AppTemplateValuesForm(Shell shell) {
        super(shell, AppObjectModel.getEntityInfo(new AppOID(81764L)), new AppAttributeSelection(),
            AppObjectModel.getEntityInfo(new AppOID(81764L)).getText());
        setHelpContextID(40);
        setResizable();
        addOnFormEvent(new Listener() {
            public void handleEvent(Event e) {
                // Other form events are ignored; only type 7 reloads the rows.
                if (e instanceof FormEvent && ((FormEvent) e).type == 7) {
                    showValues(AppTemplates.getTemplate(getEntity().getID()));
                }
            }
        });
    }

    protected Control createDataPane(Composite parent, AppDataBinder binder) {
        createBaseSelection(getAttributeSelection(), getEntityInfo());
        Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayout(new FillLayout());
        table = new Table(pane, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        TableColumn field = new TableColumn(table, SWT.LEFT);
        field.setText(AppUIManager.getCaptionText(1000029L, false));
        field.setWidth(200);
        TableColumn value = new TableColumn(table, SWT.LEFT);
        value.setText(AppUIManager.getCaptionText(474546207L, false));
        value.setWidth(250);
        return pane;
    }

    private void showValues(AppTemplateInfo template) {
        // The table is cleared before the null check, so a lookup that returns null leaves an
        // empty table rather than rows from an earlier template.
        table.removeAll();
        if (template == null) {
            return;
        }
        // The dialog title becomes the template's name.
        setText(template.toString());
        for (AppTemplateValueInfo v : template.getValues()) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(v.getAttributeID());
            TableItem item = new TableItem(table, SWT.NONE);
            // An attribute unknown to the object model falls back to the string form of its id
            // instead of a caption.
            item.setText(0, ai != null ? ai.getText() : String.valueOf(v.getAttributeID()));
            // A null value shows as an empty cell.
            item.setText(1, v.getValue() != null ? v.getValue() : "");
        }
    }
}
