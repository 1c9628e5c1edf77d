/*
 * Pairs a caption with a field-menu button and, when the button reports a choice, writes the
 * chosen field into a separately registered text control as a bracketed token at its caret. The
 * constructor builds both children and hooks the button's selection to insertField.
 * setTargetControl must be called before a choice has any effect. The remaining setters and
 * getters forward to the button.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A label and a field menu button: the field chosen from the menu is inserted as
 * "[field name]" at the caret of the target text control.
 */
public class AppLabelFieldArrowButton extends Composite {

    private final Label label;
    private final AppFieldArrowButton delegate;
    private Text target;

    /**
     * The style argument goes to the button; this composite itself is always created with
     * SWT.NONE.
     */
    public AppLabelFieldArrowButton(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FormLayout());
        label = new Label(this, SWT.LEFT);
        delegate = new AppFieldArrowButton(this, style);

        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        // The label is centred on the button vertically, so it follows the button's height. The
        // button is the one anchored to the top edge and sits 5 pixels right of the label.
        fd.top = new FormAttachment(delegate, 0, SWT.CENTER);
        label.setLayoutData(fd);
        fd = new FormData();
        fd.left = new FormAttachment(label, 5);
        fd.top = new FormAttachment(0, 0);
        delegate.setLayoutData(fd);

        delegate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                insertField();
            }
        });
    }

    /**
     * Does nothing without a live target or with an empty choice. Otherwise a choice of "Name"
     * inserts "[Name]" in place of any selected text in the target, then hands the target the
     * focus so typing can go on.
     */
    private void insertField() {
        String field = delegate.getSelection();
        if (target == null || target.isDisposed() || field == null || field.length() == 0)
            return;
        target.insert("[" + field + "]");
        target.setFocus();
    }

    public AppFieldArrowButton getDelegate() {
        return delegate;
    }

    public void setInsertLabelText(String text) {
        label.setText(text == null ? "" : text);
        // Lays the children out again so the button moves with the label's new width.
        layout(true);
    }

    public void setTargetControl(Text target) {
        this.target = target;
    }

    public void setEntityInfo(AppEntityInfo entityInfo) {
        delegate.setEntityInfo(entityInfo);
    }

    public void setShow64KField(boolean show) {
        delegate.setShow64KField(show);
    }

    public boolean getNoEntitySetRefs() {
        return delegate.getNoEntitySetRef();
    }

    public void setNoEntitySetRefs(boolean flag) {
        delegate.setNoEntitySetRef(flag);
    }

    /**
     * Passes the state on to both children as well, so they act disabled together with the
     * composite.
     */
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        label.setEnabled(flag);
        delegate.setEnabled(flag);
    }
}
