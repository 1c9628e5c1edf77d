package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppOID;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** A menu item that stands for an attribute (its data). */
public class AttributeMenuItem extends MenuItem {

    public AttributeMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    public AttributeMenuItem(Menu parent, int style, AppOID attribute) {
        super(parent, style);
        setAttribute(attribute);
    }

    public AttributeMenuItem(Menu parent, int style, String text) {
        super(parent, style);
        setText(text);
    }

    /** The attribute is kept as the item's data. */
    public void setAttribute(AppOID attribute) {
        setData(attribute);
    }

    public MenuItem getMenuItem() {
        return this;
    }

    /**
     * SWT refuses subclasses of MenuItem unless checkSubclass is overridden; this empty override
     * allows this class.
     */
    @Override
    protected void checkSubclass() {
    }
}
