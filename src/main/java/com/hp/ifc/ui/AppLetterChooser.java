/*
 * Builds one flat push button per tab in a single gap-free column. When a tab is pressed, its
 * characters become the selection and a SelectionEvent from this composite goes to each registered
 * listener. Listeners call getSelection to learn which tab it was.
 */
package com.hp.ifc.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A column of letter tabs ("123", "a" ... "z") for jumping through an alphabetic list; the
 * selection is the characters of the tab last pressed.
 */
public class AppLetterChooser extends Composite {

    /**
     * Holds 27 entries: "0123456789" first, then each letter from "a" to "z" alone.
     */
    private static final String[] TABS;
    static {
        List<String> tabs = new ArrayList<String>();
        tabs.add("0123456789");
        for (char c = 'a'; c <= 'z'; c++)
            tabs.add(String.valueOf(c));
        TABS = tabs.toArray(new String[tabs.size()]);
    }

    private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();
    private char[] selection = new char[0];

    public AppLetterChooser(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        for (final String tab : TABS) {
            Button b = new Button(this, SWT.PUSH | SWT.FLAT);
            // Only the digit tab is longer than one character. It shows as "123" while its
            // selection stays all ten digits.
            b.setText(tab.length() > 1 ? "123" : tab);
            b.setLayoutData(new GridData(GridData.FILL_BOTH));
            b.addListener(SWT.Selection, e -> select(tab, e));
        }
    }

    private void select(String tab, Event e) {
        selection = tab.toCharArray();
        SelectionEvent se = new SelectionEvent(e);
        se.widget = this;
        // Iterates over a copy, so a listener that adds listeners does not disturb this loop.
        for (SelectionListener l : new ArrayList<SelectionListener>(listeners))
            l.widgetSelected(se);
    }

    public char[] getSelection() {
        // Returns a copy, so callers cannot change the stored selection. It is empty until a tab
        // is pressed.
        return selection.clone();
    }

    public void addSelectionListener(SelectionListener listener) {
        listeners.add(listener);
    }
}
