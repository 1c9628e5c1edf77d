/*
 * Shows a colour as a small bordered image on an SWT push button held in a fill-layout composite.
 * Each setColor paints a new swatch, hands it to the button and disposes the previous one; a
 * dispose listener frees the last swatch along with the composite. Clicks go to whoever listens on
 * getDelegate.
 */
package com.hp.ifc.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A push button showing a colour swatch; its owner listens to the button and sets the colour. */
public class ColorButton extends Composite
{
    private static final int SWATCH_WIDTH = 32;
    private static final int SWATCH_HEIGHT = 12;

    private final Button button;
    private Color color;
    private Image swatch;

    public ColorButton(Composite parent)
    {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        button = new Button(this, SWT.PUSH);
        addListener(SWT.Dispose, e -> {
            if (swatch != null)
                swatch.dispose();
        });
        // Painted once at construction with no colour, so the button shows the widget background
        // until setColor is called.
        paintSwatch();
    }

    public Button getDelegate()
    {
        return button;
    }

    public Color getColor()
    {
        return color;
    }

    /** Shows the colour; null shows an empty swatch. */
    public void setColor(Color color)
    {
        this.color = color;
        paintSwatch();
    }

    private void paintSwatch()
    {
        Image old = swatch;
        swatch = new Image(getDisplay(), SWATCH_WIDTH, SWATCH_HEIGHT);
        GC gc = new GC(swatch);
        // A null or disposed colour falls back to the widget background colour.
        gc.setBackground(color != null && !color.isDisposed() ? color : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        gc.fillRectangle(0, 0, SWATCH_WIDTH, SWATCH_HEIGHT);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        // Width and height minus one keep the border inside the 32 by 12 image, since
        // drawRectangle covers one pixel more than its size.
        gc.drawRectangle(0, 0, SWATCH_WIDTH - 1, SWATCH_HEIGHT - 1);
        gc.dispose();
        button.setImage(swatch);
        // The old image is freed only after the button holds the new one, so the button never
        // shows a disposed image.
        if (old != null)
            old.dispose();
    }
}
