/*
 * Titled group of controls: a caption line, an optional image on the left and a panel that callers
 * fill with controls through getControlPanel. With SWT.CHECK or SWT.RADIO in the style, the
 * caption sits on a check or radio button placed before the separator. Selecting that button
 * enables or disables the panel's children and the image. Without a button, the caption goes on
 * the separator, and enabling works on the composite itself. All children are placed with
 * FormLayout, and the panel fills the space below the separator.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * AppPropertyGroup class.
 */
public class AppPropertyGroup extends Composite
{
/**
 * Field initialisers run before the constructor body, so the separator is the first child, created
 * before any button, image box or panel.
 */
private Separator     separator = new Separator(this, 16388);
private Button        crButton;
private CLabel imageBox;
private Composite     panel;

public static final String REVISION = "$Revision: 8 $";

public AppPropertyGroup(Composite parent, int style, long caption, Image image)
{
    this(parent, style, AppUIManager.getLabelText(caption), image);
}
public AppPropertyGroup(Composite parent, int style, String caption, Image image)
{
    super(parent, SWT.NONE);

    // When both style bits are set, CHECK wins.
    if ((style & SWT.CHECK) != 0)
        { crButton = new Button(this, SWT.CHECK); }
    else if ((style & SWT.RADIO) != 0)
        { crButton = new Button(this, SWT.RADIO); }
    if (crButton != null)
        {
        crButton.setForeground(crButton.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
        crButton.addSelectionListener(new SelectionAdapter()
            {
            // Reads the selection after the change, so the panel follows the new button state.
            public void widgetSelected(SelectionEvent e) { setAllEnabled(crButton.getSelection()); }	
            });
        }

    // Must run after crButton is set, since setText picks the button or the separator from it.
    setText(caption);

    imageBox = new CLabel(this, SWT.CENTER);
    if (image != null) imageBox.setImage(image);
    panel = new Composite(this, SWT.NONE);

    // Set default layout - row with vertical spacing.
    RowLayout layout = new RowLayout();
    layout.marginLeft = 5;
    layout.marginRight = 5;
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.spacing = 5;
    panel.setLayout(layout);

    setLayout(new FormLayout());

    FormData fd;
    if (crButton != null)
        {
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        fd.width = crButton.computeSize(-1,-1).x;
        crButton.setLayoutData(fd);
        }

    fd = new FormData();
    // With a button, the separator line starts 3 pixels to its right; otherwise it spans the full
    // width.
    fd.left = (crButton != null) ? new FormAttachment(crButton, 3) : new FormAttachment(0, 0);
    fd.top = new FormAttachment(0, 0);
    fd.right = new FormAttachment(100, 0);
    separator.setLayoutData(fd);

    fd = new FormData();
    fd.left = new FormAttachment(0, 0);
    fd.top = new FormAttachment(separator, 10);
    if (image == null)
        {
        // With no image the box has zero width, so the panel starts 5 pixels from the left edge.
        fd.width = 0;
        }
    else
        {
        // Example: a 16-pixel-wide image gives a 26-pixel box, and the panel starts 5 pixels after
        // that.
        fd.width = image.getImageData().width+10;
        }
    imageBox.setLayoutData(fd);

    fd = new FormData();
    fd.left = new FormAttachment(imageBox, 5);
    fd.top = new FormAttachment(separator, 10);
    fd.right = new FormAttachment(100, 0);
    fd.bottom = new FormAttachment(100, 0);
    panel.setLayoutData(fd);
}

public void setChecked(boolean flag)
{
	// SWT's setSelection sends no selection event, so setAllEnabled is called here to update the
	// children. Without a button, the call does nothing.
	if (crButton != null) {crButton.setSelection(flag); setAllEnabled(flag);}
}
public void addSelectionListener(SelectionListener listener)
{
	if (crButton != null) crButton.addSelectionListener(listener);
}
public void removeSelectionListener(SelectionListener listener)
{
	if (crButton != null) crButton.removeSelectionListener(listener);
}
public boolean getChecked()
{
	// Without a button, the group counts as checked exactly when it is enabled.
	return (crButton != null) ? crButton.getSelection() : getEnabled();
}
public void setEnabled(boolean flag)
{
	// With a button, only the button is disabled and the composite itself stays enabled.
	if (crButton != null) crButton.setEnabled(flag); else super.setEnabled(flag);
	// Panel children are enabled only if the group is enabled and, when there is a button, it is
	// selected.
	setAllEnabled(flag && (crButton == null || crButton.getSelection()));
}
public boolean getEnabled()
{
	return (crButton != null) ? crButton.getEnabled() : super.getEnabled();
}
private void setAllEnabled(boolean flag)
{
// Only the panel's direct children change state; nested controls follow only through their own
// parents.
Control[] children = getControlPanel().getChildren();
for (Control child : children) child.setEnabled(flag);
imageBox.setEnabled(flag);
}
public void setText(String text)
{
    text = AppUtilities.toCaptionWithoutAmpersand(text);
    // Ampersands are removed before display.
    if (crButton != null) crButton.setText(text); else separator.setText(text);
}
public String getText()
{
	return (crButton != null) ? crButton.getText() : separator.getText();
}
public final Image getImage() { return imageBox.getImage(); }
public final void setImage(Image image) { imageBox.setImage(image); }
public final Composite getControlPanel() { return panel; }
/**
 * Gives the button first, then the panel's children; the separator and image box are left out.
 */
public final Control[] getAllControls()
{
	if (crButton != null)
	   {
	   Control[] controls = panel.getChildren();
	   Control[] rval = new Control[controls.length+1];
	   rval[0] = crButton;
	   for (int i = 0; i < controls.length; i++) rval[i+1] = controls[i];
	   return rval;
	   }
	return panel.getChildren();
}
public void apply() {}
public void validate() {}
public String toString() { return "AppPropertyGroup: "+getText(); }
}
