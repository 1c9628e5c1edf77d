/*
 * Builds an always-on-top tool shell without trim, holding one canvas that paints a border, an
 * optional image and the message text. setVisible places the shell 10 pixels from the bottom right
 * of the primary monitor's client area and can schedule a timer that hides it after 8 seconds.
 * Every setVisible and dispose first cancels any pending timer, so only the latest request counts.
 * Listeners are added to the shell, which is where a click on the canvas sends its Selection
 * event.
 */
package com.hp.ifc.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A small borderless window in the bottom right corner of the screen with an image and a
 * message. A click on it hides it and tells its SWT.Selection listeners.
 */
public class NotificationWindow
{
    private static final int WIDTH = 280;
    private static final int HEIGHT = 70;
    private static final int MARGIN = 10;
    private static final int HIDE_AFTER_MS = 8000;

    private final Shell shell;
    private final Canvas canvas;
    private Image image;
    private String notification = "";
    /**
     * One Runnable instance is kept because Display.timerExec cancels by that same instance, which
     * the -1 calls depend on.
     */
    private final Runnable hider;

    public NotificationWindow(Display display)
    {
        shell = new Shell(display, SWT.ON_TOP | SWT.NO_TRIM | SWT.TOOL);
        shell.setSize(WIDTH, HEIGHT);
        canvas = new Canvas(shell, SWT.NONE);
        canvas.setBounds(0, 0, WIDTH, HEIGHT);
        canvas.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        canvas.addListener(SWT.Paint, e -> paint(e.gc));
        canvas.addListener(SWT.MouseUp, e -> {
            shell.setVisible(false);
            shell.notifyListeners(SWT.Selection, new Event());
        });
        hider = () -> {
            // Guards against a shell already disposed when the timer runs.
            if (!shell.isDisposed())
                shell.setVisible(false);
        };
    }

    public void setImage(Image image)
    {
        this.image = image;
        canvas.redraw();
    }

    public void setNotification(String text)
    {
        // Null becomes empty text so paint can always measure and draw it.
        notification = text == null ? "" : text;
        canvas.redraw();
    }

    /** Shows or hides the window; shown with autoHide, it hides itself after a few seconds. */
    public void setVisible(boolean visible, boolean autoHide)
    {
        Display display = shell.getDisplay();
        // A negative delay cancels the pending hide, so showing again restarts the full 8 seconds
        // instead of hiding early.
        display.timerExec(-1, hider);
        if (visible)
        {
            Rectangle area = display.getPrimaryMonitor().getClientArea();
            // Example: a client area at (0,0) sized 1920 by 1040 puts the window at (1630, 960).
            shell.setLocation(area.x + area.width - WIDTH - MARGIN, area.y + area.height - HEIGHT - MARGIN);
            shell.setVisible(true);
            canvas.redraw();
            if (autoHide)
                display.timerExec(HIDE_AFTER_MS, hider);
        }
        else
            shell.setVisible(false);
    }

    public void addListener(int eventType, Listener listener)
    {
        shell.addListener(eventType, listener);
    }

    public boolean isDisposed()
    {
        return shell.isDisposed();
    }

    public void dispose()
    {
        // The timer is cancelled before disposal so the hider is not left queued on the display.
        shell.getDisplay().timerExec(-1, hider);
        shell.dispose();
    }

    private void paint(GC gc)
    {
        Display display = shell.getDisplay();
        gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        gc.drawRectangle(0, 0, WIDTH - 1, HEIGHT - 1);
        int x = MARGIN;
        if (image != null && !image.isDisposed())
        {
            Rectangle b = image.getBounds();
            // The image is centred vertically; the text then starts a margin to its right.
            gc.drawImage(image, x, (HEIGHT - b.height) / 2);
            x += b.width + MARGIN;
        }
        gc.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        // DRAW_DELIMITER lets line breaks in the message start new lines, and the measured block
        // height centres the text.
        Point extent = gc.textExtent(notification, SWT.DRAW_DELIMITER);
        // DRAW_TRANSPARENT keeps the canvas background behind the text.
        gc.drawText(notification, x, (HEIGHT - extent.y) / 2, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
    }
}
