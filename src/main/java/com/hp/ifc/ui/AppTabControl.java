/*
 * Composite holding a single TabFolder that fills it, with the folder's selection events passed to
 * the overridable tabSelected hook. The folder comes from createTabFolder. dispose removes the
 * listener before the base disposal.
 */
package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

public class AppTabControl extends Composite {

    private TabFolder tabFolder;
    private SelectionAdapter selectionListener;

    public AppTabControl(Composite parent, int style) {
        super(parent, style);

        setLayout(new FillLayout());

        tabFolder = createTabFolder(this);
        selectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tabSelected(e);
            }
        };
        tabFolder.addSelectionListener(selectionListener);
    }

    /**
     * Subclasses may override this to change the folder style; it runs from the constructor, so
     * subclass fields are not initialised yet when it is called.
     */
    protected TabFolder createTabFolder(Composite parent) {
        return new TabFolder(parent, SWT.TOP);
    }

    public TabFolder getTabFolder() {
        return tabFolder;
    }

    /**
     * Does nothing by default; subclasses override it to react to tab changes.
     */
    protected void tabSelected(SelectionEvent e) {
    }

    public void dispose() {
        if (tabFolder != null) tabFolder.removeSelectionListener(selectionListener);
        super.dispose();
    }
}
