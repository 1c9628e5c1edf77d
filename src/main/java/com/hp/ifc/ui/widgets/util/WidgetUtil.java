package com.hp.ifc.ui.widgets.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/** Behaviours added to plain SWT widgets, and images the widgets draw. */
public final class WidgetUtil
{
    private static final String ELLIPSIS = "...";
    private static final String FULL_TEXT = "WidgetUtil.fullText";
    private static final String SHORT_TEXT = "WidgetUtil.shortText";
    private static final String CHECKED = "WidgetUtil.checked";
    private static final String UNCHECKED = "WidgetUtil.unchecked";

    private WidgetUtil()
    {
    }

    /** Turns what is typed or pasted into the text to upper case (or lower case). */
    public static void setCharacterCasing(Text text, final boolean upperCase)
    {
        text.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Runs on every change, so typed and pasted text are both converted; a deletion
                // brings empty text.
                e.text = upperCase ? e.text.toUpperCase() : e.text.toLowerCase();
            }
        });
    }

    /**
     * Gives a check box a third, undetermined state (see {@link #setState}); a click leaves that
     * state, and the button's owner sets the state it then has.
     */
    public static void set3State(final Button button)
    {
        button.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event e)
            {
                button.setGrayed(false);
            }
        });
    }

    /** State 0 unchecked, 1 checked, 2 undetermined (shown grayed). */
    public static void setState(Button button, int state)
    {
        // State 2 is selected as well as grayed. Any state other than 0 and 2 behaves as checked.
        button.setSelection(state != 0);
        button.setGrayed(state == 2);
    }

    /**
     * Shortens the label's text with "..." at its end when the label is too narrow for it. The
     * style is the Windows static ellipsis style asked for (end, path or word ellipsis); all are
     * shown as an end ellipsis.
     */
    public static void setEllipsisStyle(final Label label, int style)
    {
        label.addListener(SWT.Resize, new Listener()
        {
            public void handleEvent(Event e)
            {
                String current = label.getText();
                // The full text is kept in the label's data. While the label still shows the
                // shortened text, the full text is restored from there; any other text counts as
                // newly set by the owner.
                String full = current.equals(label.getData(SHORT_TEXT)) ? (String) label.getData(FULL_TEXT) : current;
                String shown = shorten(label, full, label.getSize().x);
                label.setData(FULL_TEXT, full);
                label.setData(SHORT_TEXT, shown);
                if (!shown.equals(current))
                    label.setText(shown);
            }
        });
    }

    private static String shorten(Label label, String text, int width)
    {
        GC gc = new GC(label);
        try
        {
            // A width of 0 or less (before layout) leaves the text whole.
            if (width <= 0 || gc.textExtent(text).x <= width)
                return text;
            int n = text.length();
            // Drops one character at a time until the text plus "..." fits. At n = 0 only "..." is
            // returned, even if it is wider than the label.
            while (n > 0 && gc.textExtent(text.substring(0, n) + ELLIPSIS).x > width)
                n--;
            return text.substring(0, n) + ELLIPSIS;
        }
        finally
        {
            gc.dispose();
        }
    }

    /** Whether a value shown as a check box is checked: true, a non-zero number or "true". */
    public static boolean isTrue(Object value)
    {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        // Other values count as checked only when their trimmed text is "true", in any case; null
        // is unchecked.
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /** A 13-pixel check box image, made once per display. */
    public static Image getCheckImage(Display display, boolean checked)
    {
        String key = checked ? CHECKED : UNCHECKED;
        Image image = (Image) display.getData(key);
        if (image == null)
        {
            image = new Image(display, 13, 13);
            GC gc = new GC(image);
            gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            gc.fillRectangle(0, 0, 13, 13);
            gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            // drawRectangle covers width + 1 pixels, so 12 gives the full 13-pixel frame.
            gc.drawRectangle(0, 0, 12, 12);
            if (checked)
            {
                gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
                gc.setLineWidth(2);
                gc.drawPolyline(new int[] { 3, 6, 5, 9, 10, 3 });
            }
            gc.dispose();
            display.setData(key, image);
            final Image disposable = image;
            // Cached per display and disposed with it; callers must not dispose the image.
            display.disposeExec(disposable::dispose);
        }
        return image;
    }
}
