/*
 * Dialog that lets the user pick one icon from the image provider's names, each shown with its
 * 16-pixel image. setIconName stores a name without its ".ico" suffix so it can be matched against
 * provider names. afterShow fills the list and preselects that name, and okPressed copies the
 * selected entry back, which getIconName returns with ".ico" added. Double-clicking an entry acts
 * like OK.
 */
package com.hp.ifc.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppIconChooser extends AppAbstractForm {
    private AppListView listView;

    /**
     * Held without the ".ico" suffix.
     */
    private String iconName;

    public AppIconChooser(Shell shell) {
        super(shell);

        setText(738983945L);
        setIcon("OpenView");
        setResizable();
    }

    @Override
    protected Point getPreferedSize() {
        return new Point(400, 360);
    }

    public String getIconName() {
        // Adds back the suffix that setIconName strips, e.g. "OpenView" becomes "OpenView.ico".
        return iconName + ".ico";
    }

    public void setIconName(String iconName) {
        // E.g. "Folder.ico" is stored as "Folder"; names without the suffix, and null, are kept as
        // given.
        if (iconName != null && iconName.endsWith(".ico")) {
            iconName = iconName.substring(0, iconName.length() - ".ico".length());
        }

        this.iconName = iconName;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogContainer = (Composite) super.createDialogArea(parent);

        FillLayout layout = new FillLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        dialogContainer.setLayout(layout);

        listView = new AppListView(dialogContainer, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        listView.addColumn();
        // One column with no header, so the list shows only icon and name.
        listView.getDelegate().getTable().setHeaderVisible(false);

        listView.getDelegate().addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                okPressed();
            }
        });
        return dialogContainer;
    }

    @Override
    protected void afterShow() {
        // Preselection matches by exact name, so it only works because iconName is held without
        // ".ico".
        String[] names = AppUIManager.getImageProvider().getImageNames(null);
        List<AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();
        AppListView.ListItem selected = null;

        for (String name : names) {
            AppListView.ListItem item = new AppListView.ListItem(name, AppUIManager.getImageProvider().getImage(name, 16));
            model.add(item);
            if (name.equals(iconName)) {
                selected = item;
            }

        }

        listView.getDelegate().setModel(model);

        if (selected != null) {
            listView.getDelegate().setSelected(new AppListView.ListItem[] { selected });
        }

        // Scrolls the preselected entry into view.
        listView.getDelegate().getTable().showSelection();

    }

    @Override
    protected void okPressed() {
        AppListView.ListItem[] items = listView.getSelectedItems();

        // With nothing selected the previous name is kept, so OK returns the initial icon.
        if (items.length != 0) {
            iconName = items[0].getText();
        }

        super.okPressed();

    }

}
