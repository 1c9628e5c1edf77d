/*
 * Pairs a label with a ColorButton for choosing a color. A button press opens a ColorDialog preset
 * to the current color, and a confirmed RGB becomes a new Color passed to setColor, which updates
 * the button and notifies each registered ChangeListener with this composite as event source.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.ColorButton;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AppColorCustomizer extends Composite {

	private final Label cLabel;
	private final ColorButton cButton;
	/**
	 * Called in registration order; nothing removes entries, and a listener added twice runs
	 * twice.
	 */
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	
	public AppColorCustomizer(Composite parent) {
		super(parent, SWT.NONE);

		FormLayout layout = new FormLayout();
		
		this.setLayout(layout);		
		
		cLabel = new Label(this, SWT.LEFT);
		
		cButton = new ColorButton(this);
		cButton.getDelegate().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonClick();
			}
		});
		
		// Index 0 is the label's top offset and index 1 the button's, matching the argument order.
		int[] offsets = SWTUtils.getVerticalAlignmentOffsets(
				cLabel, cButton);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, offsets[0]);
		fd.left = new FormAttachment(0, 0);
		this.cLabel.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, offsets[1]);
		// The button begins 15 pixels right of the label and stretches to the right edge.
		fd.left = new FormAttachment(this.cLabel, 15);
		fd.right = new FormAttachment(100, 0);
		this.cButton.setLayoutData(fd);
	}
	
	public void setText(String s) {
		cLabel.setText(s);
	}
	
	private void buttonClick() {
		ColorDialog dlg = new ColorDialog(this.getShell());
		if(cButton.getColor() != null)
			dlg.setRGB(cButton.getColor().getRGB());
		
		// open returns null when the dialog is cancelled, which leaves the color unchanged.
		RGB newColor = dlg.open();
		if(newColor != null)
			setColor(new Color(this.getDisplay(), newColor));
	}
	
	public Color getColor() {
		return cButton.getColor();
	}
	
	/**
	 * Listeners are notified on every call, even when the color equals the current one.
	 */
	public void setColor(Color color) {
		if(!Utils.equals(cButton.getColor(), color))
			cButton.setColor(color);
		fireColorChanged(new ChangeEvent(this));			
	}
	
	private void fireColorChanged(ChangeEvent e) {
		for(ChangeListener cl: listeners)
			cl.valueChanged(e);
	}
	
	public void addOnColorChanged(ChangeListener cl) {
		this.listeners.add(cl);
	}

	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		cButton.setEnabled(flag);
		cLabel.setEnabled(flag);
	}	
}
