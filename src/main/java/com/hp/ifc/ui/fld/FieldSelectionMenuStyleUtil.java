package com.hp.ifc.ui.fld;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Lays out the menus that choose a field: they and their submenus take the text direction of their shell. */
public final class FieldSelectionMenuStyleUtil {

    private FieldSelectionMenuStyleUtil() {
    }

    public static void applyLayoutStyle(Menu menu) {
        // The mask keeps only the shell's LEFT_TO_RIGHT or RIGHT_TO_LEFT bit.
        menu.setOrientation(menu.getShell().getStyle() & (org.eclipse.swt.SWT.LEFT_TO_RIGHT | org.eclipse.swt.SWT.RIGHT_TO_LEFT));
        for (MenuItem item : menu.getItems()) {
            final Menu submenu = item.getMenu();
            if (submenu != null)
                submenu.addMenuListener(new MenuAdapter() {
                    public void menuShown(MenuEvent e) {
                        applyLayoutStyle(submenu);
                    }
                });
        }
    }
}
