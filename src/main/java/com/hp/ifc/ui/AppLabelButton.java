/*
 * Lays out a wrapping label and a push button side by side in a FormLayout. The button is pinned
 * to the bottom-right with a default width of 100 pixels, and the label stretches from the left
 * edge to 20 pixels before the button. Enabled state is set on both children but read from the
 * label, and selection listeners go straight to the button. computeSize replaces the layout's
 * preferred width or height with values taken from the children when the matching hint is -1.
 */
package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Convenience composite showing label and button like:
 * +----------------+------+
 * | Sample label:  | .... |
 * +----------------+------+
 * 
 * the button is always on right.
 */
public class AppLabelButton extends Composite {
    private Label label;

    private Button button;

    public AppLabelButton(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(new FormLayout());

        label = new Label(this, SWT.LEFT | SWT.WRAP);

        button = new Button(this, SWT.PUSH);
        
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        //This setting will provide spacing between button and the label
        fd.right = new FormAttachment(button, -20);
        fd.top = new FormAttachment(0, 0);
        label.setLayoutData(fd);

        fd = new FormData();
        fd.width = 100;
        fd.right = new FormAttachment(100, 0);
        // Attached to the bottom rather than the top, so a wrapped label taller than the button
        // leaves the button at the lower edge.
        fd.bottom = new FormAttachment(100, 0);
        button.setLayoutData(fd);
    }

    @Override
    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    @Override
    public boolean getEnabled() {
        // setEnabled forwards only to the children and always sets both alike, so the label's
        // state stands for the whole composite.
        return label.getEnabled();
    }

    public void setLabelText(long text) {
        label.setText(AppUIManager.getLabelProvider().getLabelText(text));
        // pack resizes the label to fit its new text.
        label.pack();
    }

    public void setLabelText(String text) {
        label.setText(text);
        label.pack();
    }
    
    public void setButtonText(long text) {
        button.setText(AppUIManager.getLabelProvider().getLabelText(text));
    }

    public void setButtonText(String text) {
        button.setText(text);
    }
    
    public void setButtonWidth(int width) {
        // Relies on the FormData set in the constructor; the new width takes effect at the next
        // layout of this composite.
        FormData fd = (FormData) button.getLayoutData();
        fd.width = width;
        button.pack();
    }
    
    public void addSelectionListener(SelectionListener listener) {
        button.addSelectionListener(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        button.removeSelectionListener(listener);
    }

    public Label getLabel() {
        return label;
    }

    public Button getButton() {
        return button;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point buttonSize = button.computeSize(-1, -1, changed);
        Point labelSize = label.computeSize(-1, -1, changed);

        Point sz = super.computeSize(wHint, hHint, changed);

        // Without a width hint the width is the larger of twice the button width and the label
        // width, e.g. a 100-pixel button and a 150-pixel label give 200.
        if (wHint == -1) {
            sz.x = Math.max(buttonSize.x * 2, labelSize.x);
        }
        // Height follows the same rule, e.g. a 25-pixel button and a 15-pixel label give 50.
        if (hHint == -1) {
            sz.y = Math.max(buttonSize.y * 2, labelSize.y);
        }
        return sz;
    }
}
