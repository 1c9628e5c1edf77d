/*
 * Title strip with an image, a main text and a right-aligned extra text on a dark background, in a
 * three-column grid. The style's SWT.RIGHT bit sets the column order. In large mode both texts use
 * a bold font two points larger, which is freed when the bar is disposed. The setters turn null
 * into empty text and lay the bar out again. Mouse listeners added to the bar are also added to
 * each label.
 */
package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AppTitleBar extends Composite {
    private CLabel textLabel;
    private CLabel extraTextLabel;
    private CLabel imageLabel;

    private boolean large;

    public AppTitleBar(Composite parent, int style) {
        this(parent, style, true);
    }

    public AppTitleBar(Composite parent, int style, boolean large) {
        // Only the SWT.RIGHT bit of style is used, to set column order; the composite itself is
        // created with SWT.NONE.
        super(parent, SWT.NONE);

        this.large = large;
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        // INHERIT_FORCE makes the child labels paint on the bar's dark background instead of their
        // own.
        setBackgroundMode(SWT.INHERIT_FORCE);

        // GridLayout fills columns in child creation order, so this order sets the columns: text,
        // extra text, image with SWT.RIGHT; otherwise image, text, extra text.
        if ((style & SWT.RIGHT) != 0) {
            textLabel = new CLabel(this, SWT.LEFT);
            extraTextLabel = new CLabel(this, SWT.RIGHT);
            imageLabel = new CLabel(this, SWT.LEFT);
        } else {
            imageLabel = new CLabel(this, SWT.LEFT);
            textLabel = new CLabel(this, SWT.LEFT);
            extraTextLabel = new CLabel(this, SWT.RIGHT);
        }

        textLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        extraTextLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

        if (large) {
            Font font = textLabel.getFont();
            FontData fontData = font.getFontData()[0];
            // A base font of 9 points becomes a bold 11-point font.
            fontData.setHeight(fontData.getHeight() + 2);
            fontData.setStyle(SWT.BOLD);
            // This font is created here and owned by the bar, so the dispose listener below frees
            // it with the bar.
            final Font largeFont = new Font(font.getDevice(), fontData);
            textLabel.setFont(largeFont);
            extraTextLabel.setFont(largeFont);
            addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    largeFont.dispose();
                }
            });
        }

        GridLayout layout = new GridLayout(3, false);
        // Large bars get 2-pixel margins, small ones 1 pixel.
        layout.marginHeight = large ? 2 : 1;
        layout.marginWidth = large ? 2 : 1;
        setLayout(layout);

        if ((style & SWT.RIGHT) != 0) {
            // The main text alone grabs the spare width, which pushes the extra text and image to
            // the right edge.
            textLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
            extraTextLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
            imageLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        } else {
            imageLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
            textLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
            extraTextLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        }
    }

    /**
     * The labels cover most of the bar, so clicks on them would not reach listeners that are only
     * on the composite.
     */
    public void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        textLabel.addMouseListener(listener);
        extraTextLabel.addMouseListener(listener);
        imageLabel.addMouseListener(listener);
    }

    public void setText(String text) {
        textLabel.setText(text == null ? "" : text); //$NON-NLS-1$
        // layout(true) drops cached sizes so the label resizes to the new text.
        layout(true);
    }

    public String getText() {
        return textLabel.getText();
    }

    public void setExtraText(String text) {
        extraTextLabel.setText(text == null ? "" : text); //$NON-NLS-1$
        layout(true);
    }

    public String getExtraText() {
        return extraTextLabel.getText();
    }

    public void setImage(String image) {
        // The image is looked up by name at 16 pixels.
        imageLabel.setImage(AppUIManager.getImageProvider().getImage(image, 16));
        layout(true);
    }

    public void setImage(Image image) {
        imageLabel.setImage(image);
        layout(true);
    }

    public Image getImage() {
        return imageLabel.getImage();
    }
}
