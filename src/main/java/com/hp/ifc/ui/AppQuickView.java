package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** The quick view of an item: the fields of its entity type's quick view selection. */
public final class AppQuickView {

    private AppQuickView() {
    }

    /**
     * One line "caption: value" per field of the quick view selection, read from the stored
     * item (or from the entity given when the item has no id yet).
     */
    public static String loadData(AppEntityInfo ei, IAppEntity entity, AppOID id) {
        AppAttributeSelection sel = ei.getQuickViewSelection();
        // Without a quick view selection, nothing is opened and the text is empty.
        if (sel == null || sel.getTotalSize() == 0)
            return "";
        // With an id, the item is opened again holding only the selection's attributes. Otherwise
        // the given entity is read as it is.
        IAppEntity item = id != null ? AppUIManager.getEntityHome(ei.getID()).open(id, sel) : entity;
        StringBuilder sb = new StringBuilder();
        for (AppOID[] path : sel.getAttribsSet()) {
            String value = item.getValueAsString(path);
            // Lines are joined with the platform separator, with none after the last.
            if (sb.length() > 0)
                sb.append(System.lineSeparator());
            sb.append(AppUIManager.getDictionary().getAttributeText(path, true)).append(": ")
                    .append(value == null ? "" : value);
        }
        return sb.toString();
    }

    /**
     * Shows the quick view in a small window under the control; it closes on Escape or a click
     * outside it (not on losing focus: the field takes the focus back right after opening it).
     */
    public static void showEntity(Control anchor, AppEntityInfo ei, IAppEntity entity, AppOID id) {
        String data = loadData(ei, entity, id);
        final Shell popup = new Shell(anchor.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.RESIZE);
        popup.setText(ei.getText());
        popup.setLayout(new FillLayout());
        Text text = new Text(popup, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        text.setText(data);
        text.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ESC)
                popup.close();
        });
        final Display display = popup.getDisplay();
        // Any mouse down outside the popup closes it. Clicks on the popup's own widgets pass.
        final Listener outside = e -> {
            if (!(e.widget instanceof Control) || ((Control) e.widget).getShell() != popup)
                popup.close();
        };
        display.addFilter(SWT.MouseDown, outside);
        // The display-wide filter must go with the popup, or every later click would still reach a
        // disposed shell.
        popup.addListener(SWT.Dispose, e -> display.removeFilter(SWT.MouseDown, outside));
        Point size = popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The popup opens under the anchor's bottom-left corner.
        Point at = anchor.toDisplay(0, anchor.getSize().y);
        // It is at least as wide as the anchor, and its height is capped at 400. For example,
        // content 600 high gets 400 and the scroll bar.
        popup.setBounds(at.x, at.y, Math.max(size.x, anchor.getSize().x), Math.min(size.y, 400));
        popup.open();
    }
}
