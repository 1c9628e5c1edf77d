/*
 * Builds a font picker widget that keeps a current font and text color and shows them in a
 * read-only sample field. The style passed to the constructor picks one of two layouts: style 1
 * gives bold, italic, underline and strike-out check boxes plus an optional color customizer, and
 * any other valid style gives a push button that opens the platform font dialog. Check box, color
 * and dialog changes all end in updateSample, which repaints the sample, and in fireFontChanged,
 * which tells every registered ChangeListener. New fonts and colors come from the application's
 * font and color providers.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AppFontCustomizer extends Composite {

    private final Text eSample;
    private Button    cbFontBold;
    private Button    cbFontItalic;
    private Button    cbFontUnderline;
    private Button    cbFontStrikeThru;
    private Button    bFontDlg;

    /**
     * Current selection, null until a font is set or chosen; while it is null updateSample leaves
     * the sample empty and updateControls disables the check boxes.
     */
    private Font      font;
    /**
     * Working font description whose style bits the check boxes toggle; updateControls replaces it
     * with the first FontData of a newly set font.
     */
    private FontData  fd;
    private boolean underline;
    private boolean strikeOut;

    private AppColorCustomizer ccFontColor;
    private Color              color;

    /**
     * Read by updateStyle while the constructor runs; field initializers run before the
     * constructor body, so it is true at build time.
     */
    private boolean                  showColor = true;

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    /**
     * Value 1 selects the check box layout; every other value that FontCustomizerStyleEnum accepts
     * selects the dialog button layout.
     */
    private int style = 0;

    public AppFontCustomizer(final Composite parent, final int style) {
        super(parent, SWT.NONE);
        // An invalid style throws before any child control is created, so a half-built widget
        // never reaches the layout code.
        if (FontCustomizerStyleEnum.valid(style)) {
            this.style = style;
            final FormLayout layout = new FormLayout();
            this.setLayout(layout);

            this.eSample = new Text(this, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
            // The sample field is read-only, so it shows the arrow cursor instead of a text
            // cursor.
            this.eSample.setCursor(new Cursor(this.getDisplay(), SWT.CURSOR_ARROW));
            this.eSample.setFont(parent.getFont());

            // The parent's first FontData seeds the starting style; if the parent font reports no
            // FontData, a default FontData is used instead.
            if (this.eSample.getFont().getFontData().length > 0)
                this.fd = this.eSample.getFont().getFontData()[0];
            else
                this.fd = new FontData();

            this.updateStyle();
        } else {
            throw new RuntimeException("invalid style:" + style);
        }
    }

    /**
     * Sets or clears each style bit on fd separately, so one check box never disturbs the other's
     * bit. For example, a style of BOLD|ITALIC with italic unticked becomes BOLD alone. The font
     * is then looked up again and listeners are told, even when the result matches the previous
     * font.
     */
    private void fontStyleChanged() {
        if (this.cbFontBold.getSelection())
            this.fd.setStyle(this.fd.getStyle() | SWT.BOLD);
        else
            this.fd.setStyle(this.fd.getStyle() & ~SWT.BOLD);

        if (this.cbFontItalic.getSelection())
            this.fd.setStyle(this.fd.getStyle() | SWT.ITALIC);
        else
            this.fd.setStyle(this.fd.getStyle() & ~SWT.ITALIC);

        // font data holds no underline or strike-out here (only the Win32 build has them): they
        // are kept beside it
        this.underline = this.cbFontUnderline.getSelection();
        this.strikeOut = this.cbFontStrikeThru.getSelection();

        // The font comes from the shared provider rather than being created here, so dispose()
        // does not free it.
        this.font = AppUIManager.getFontProvider().getFont(this.fd);
        // Reading the color back here keeps getColor and the sample in step with the color
        // customizer, which also calls this method on every color change.
        if (this.ccFontColor != null)
            this.color = this.ccFontColor.getColor();

        this.updateSample();

        this.fireFontChanged(new ChangeEvent(this));
    }

    private void updateStyle() {
        // Check box layout in three rows: bold and italic, then underline and strike-out, then
        // color and sample. The first column is placed 40 pixels right of the font label and the
        // second column 60 pixels right of the bold box.
        if (this.style == 1) {
            final Label lFont = new Label(this, SWT.LEFT);
            lFont.setText(AppUIManager.getLabelText(1000100L) + ":");

            this.cbFontBold = AppButton.createButton(this, 474546224L, SWT.CHECK);
            this.cbFontBold.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    AppFontCustomizer.this.fontStyleChanged();
                }

            });
            this.cbFontItalic = AppButton.createButton(this, 473432081L, SWT.CHECK);
            this.cbFontItalic.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    AppFontCustomizer.this.fontStyleChanged();
                }

            });
            this.cbFontUnderline = AppButton.createButton(this, 473432084L, SWT.CHECK);
            this.cbFontUnderline.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    AppFontCustomizer.this.fontStyleChanged();
                }

            });

            this.cbFontStrikeThru = AppButton.createButton(this, 1000101L, SWT.CHECK);
            this.cbFontStrikeThru.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    AppFontCustomizer.this.fontStyleChanged();
                }

            });
            if (this.showColor) {
                this.ccFontColor = new AppColorCustomizer(this);
                this.ccFontColor.setText(AppUIManager.getLabelText(990390L) + ":");
                this.ccFontColor.setColor(this.color);
                this.ccFontColor.addOnColorChanged(new ChangeListener() {

                    public void valueChanged(final ChangeEvent e) {
                        AppFontCustomizer.this.fontStyleChanged();
                    }

                });
            }

            final Label lSample = new Label(this, SWT.LEFT);
            final String s = AppUIManager.getLabelText(1000090L) + ":";
            lSample.setText(s);

            FormData fd = new FormData();
            fd.top = new FormAttachment(0, 0);
            fd.left = new FormAttachment(0, 0);
            lFont.setLayoutData(fd);

            fd = new FormData();
            fd.top = new FormAttachment(0, 0);
            fd.left = new FormAttachment(lFont, 40);
            this.cbFontBold.setLayoutData(fd);

            fd = new FormData();
            fd.top = new FormAttachment(0, 0);
            fd.left = new FormAttachment(this.cbFontBold, 60);
            fd.right = new FormAttachment(100, 0);
            this.cbFontItalic.setLayoutData(fd);

            fd = new FormData();
            fd.top = new FormAttachment(this.cbFontBold, 3);
            fd.left = new FormAttachment(lFont, 40);
            this.cbFontUnderline.setLayoutData(fd);

            fd = new FormData();
            fd.top = new FormAttachment(this.cbFontBold, 3);
            fd.left = new FormAttachment(this.cbFontBold, 60);
            this.cbFontStrikeThru.setLayoutData(fd);

            // The returned offsets follow the argument order (0 for the sample label, 1 for the
            // sample field, 2 for the color customizer), so the third row lines up even though its
            // controls differ in height.
            final int[] offsets = SWTUtils.getVerticalAlignmentOffsets(lSample, this.eSample, this.ccFontColor);

            fd = new FormData();
            fd.top = new FormAttachment(this.cbFontStrikeThru, 3 + offsets[2]);
            fd.left = new FormAttachment(lFont, 40);
            fd.right = new FormAttachment(lSample, -5);
            this.ccFontColor.setLayoutData(fd);

            fd = new FormData();
            fd.top = new FormAttachment(this.cbFontStrikeThru, 3 + offsets[0]);
            fd.left = new FormAttachment(this.cbFontBold, 60);
            lSample.setLayoutData(fd);

            fd = new FormData();
            fd.top = new FormAttachment(this.cbFontStrikeThru, 3 + offsets[1]);
            fd.left = new FormAttachment(lSample, 3);
            fd.right = new FormAttachment(100, 0);
            this.eSample.setLayoutData(fd);
        } else {
            // font with dialog
            this.bFontDlg = new Button(this, SWT.PUSH);
            this.bFontDlg.setText(AppUIManager.getLabelText(1000100L) + "...");
            this.bFontDlg.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    AppFontCustomizer.this.fontDlgClick();
                }

            });
            FormData fd = new FormData();
            // Offset 0 belongs to the button and offset 1 to the sample field, so the two sit on
            // one line.
            final int[] offsets = SWTUtils.getVerticalAlignmentOffsets(this.bFontDlg, this.eSample);
            fd.top = new FormAttachment(0, offsets[0]);
            fd.left = new FormAttachment(0, 0);
            // The button gets the fixed default label width, and the sample field stretches from
            // it to the right edge.
            fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
            this.bFontDlg.setLayoutData(fd);

            fd = new FormData();
            fd.top = new FormAttachment(0, offsets[1]);
            fd.left = new FormAttachment(this.bFontDlg, 3);
            fd.right = new FormAttachment(100, 0);
            this.eSample.setLayoutData(fd);
        }
    }

    /**
     * Does nothing when the new font equals the current one under Utils.equals; otherwise it
     * refreshes the controls and notifies listeners once.
     */
    public final void setFont(final Font font) {
        if (!Utils.equals(this.font, font)) {
            this.font = font;
            this.updateControls();

            this.fireFontChanged(new ChangeEvent(this));
        }
    }

    @Override
    public void setEnabled(final boolean flag) {
        // Skipping the case where the flag is unchanged avoids repainting; children are toggled
        // one by one, and updateSample then clears the sample text while the widget is disabled.
        if (this.getEnabled() != flag) {
            super.setEnabled(flag);
            final Control[] cs = this.getChildren();
            for (int i = 0; i < cs.length; i++) {
                cs[i].setEnabled(flag);
            }
            this.updateSample();
        }
    }

    /**
     * Listeners run in the order they were added; a listener added twice runs twice for each
     * event.
     */
    private void fireFontChanged(final ChangeEvent e) {
        for (final ChangeListener cl : this.listeners) {
            cl.valueChanged(e);
        }

    }

    public final void addOnFontChanged(final ChangeListener cl) {
        this.listeners.add(cl);
    }

    public final Font getFont() {
        return this.font;
    }

    @Override
    public void dispose() {
        // The current font is shared or owned by the caller, so it is not disposed here.
        super.dispose();
    }

    // setters

    public void setShowColor(final boolean flag) {
        if (this.showColor != flag) {
            this.showColor = flag;
            this.updateControls();
        }
    }

    public void setText(final String text) {
        if (this.bFontDlg != null)
            this.bFontDlg.setText(text);
    }

    /**
     * In the check box layout, a null font disables all four boxes. A non-null font loads its bold
     * and italic bits into the boxes and copies its FontData into fd, so the next toggle starts
     * from that font. Underline and strike-out come from the stored flags, because FontData has no
     * such bits here.
     */
    private void updateControls() {
        if (this.style == 1) {
            boolean flag = this.font != null;

            this.cbFontBold.setEnabled(flag);
            this.cbFontItalic.setEnabled(flag);
            this.cbFontUnderline.setEnabled(flag);
            this.cbFontStrikeThru.setEnabled(flag);
            if (flag) {
                FontData fdata;
                // Only the first FontData entry is used; this assumes a non-null font reports at
                // least one.
                fdata = this.font.getFontData()[0];
                this.fd = fdata;
                this.cbFontBold.setSelection((fdata.getStyle() & SWT.BOLD) != 0);
                this.cbFontItalic.setSelection((fdata.getStyle() & SWT.ITALIC) != 0);
                this.cbFontUnderline.setSelection(this.underline);
                this.cbFontStrikeThru.setSelection(this.strikeOut);
            }

            flag = this.color != null;
        }
        this.updateSample();

    }

    /**
     * Updates the sample but fires no change event, unlike setFont.
     */
    public final void setColor(final Color c) {
        this.color = c;
        if (this.ccFontColor != null)
            this.ccFontColor.setColor(c);
        this.updateSample();
    }

    /**
     * While a color customizer exists, its value wins over the stored color, and the stored color
     * is refreshed as a side effect.
     */
    public final Color getColor() {
        if (this.ccFontColor != null)
            this.color = this.ccFontColor.getColor();
        return this.color;
    }

    /**
     * A null color leaves the sample's previous foreground as it was. The dialog layout shows the
     * font name and height, for example "Arial (10)", while the check box layout shows a fixed
     * sample string drawn in the font.
     */
    private void updateSample() {
        if (this.color != null)
            this.eSample.setForeground(this.color);

        if (this.font != null && this.getEnabled()) {
            if (this.style == 1)
                this.eSample.setText("AaBbYyZz");
            else
                this.eSample.setText(this.font.getFontData()[0].getName() + " (" + this.font.getFontData()[0].getHeight() + ")");

            this.eSample.setFont(this.font);
        } else {
            this.eSample.setText("");
        }
    }

    /**
     * The dialog opens pre-filled with the current color and font. A null result from open means
     * it was cancelled, and nothing changes.
     */
    private void fontDlgClick() {
        final FontDialog dlg = new FontDialog(this.getShell());
        if (this.color != null)
            dlg.setRGB(this.color.getRGB());
        if (this.font != null)
            dlg.setFontList(this.font.getFontData());
        final FontData newFont = dlg.open();
        if (newFont != null) {
            final Font oldFont = this.font;
            // setFont notifies listeners only if the new font differs from the old one.
            this.setFont(AppUIManager.getFontProvider().getFont(newFont));
            final Color oldColor = this.color;
            this.color = AppUIManager.getColorProvider().getColor(dlg.getRGB());
            this.updateControls();
            // When the font object is unchanged but the color changed, no event has fired yet, so
            // one is fired here; this gives listeners exactly one event for a color-only change.
            if (oldFont == this.font && !Utils.equals(oldColor, this.color))
                this.fireFontChanged(new ChangeEvent(this));
        }
    }

}
