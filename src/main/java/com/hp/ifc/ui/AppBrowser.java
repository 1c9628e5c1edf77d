package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Composite holding an SWT Browser, with printing of the page it shows.
 */
public class AppBrowser extends Composite {

    private final Browser browser;
    private PrinterData printerData;
    /**
     * One callback serves all browsers. The map finds the AppBrowser by the web view handle the
     * signal passes.
     */
    private static Callback printCallback;
    private static final java.util.Map<Long, AppBrowser> browsers = new java.util.HashMap<>();

    public AppBrowser(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        browser = new Browser(this, SWT.NONE);
        // WebKit's print dialog starts from the settings chosen in pageSetup
        try {
            // Reaches the private WebKitGTK web view by reflection. A missing field means another
            // browser engine and goes to the catch.
            java.lang.reflect.Field webBrowser = Browser.class.getDeclaredField("webBrowser");
            webBrowser.setAccessible(true);
            java.lang.reflect.Field webView = webBrowser.get(browser).getClass().getDeclaredField("webView");
            webView.setAccessible(true);
            long handle = webView.getLong(webBrowser.get(browser));
            if (printCallback == null) {
                // printProc takes three long arguments: the web view, the print operation and the
                // user data.
                printCallback = new Callback(AppBrowser.class, "printProc", 3);
            }
            // Native strings need the trailing NUL. User data is 0 because the map identifies the
            // browser.
            OS.g_signal_connect(handle, "print\0".getBytes(), printCallback.getAddress(), 0);
            browsers.put(handle, this);
            // Removed on dispose, so the static map does not hold disposed browsers.
            addDisposeListener(e -> browsers.remove(handle));
        } catch (ReflectiveOperationException e) {
            // not WebKitGTK: its own print settings
        }
    }

    /** WebKitWebView's print signal: hands the page setup's printer and orientation to the print operation. */
    static long printProc(long webView, long printOperation, long userData) {
        // Until pageSetup has been used, WebKit prints with its own settings.
        PrinterData printerData = browsers.get(webView).printerData;
        if (printerData != null) {
            // New settings and page setup are built for each print; only the printer name and
            // landscape orientation are passed on.
            long settings = GTK.gtk_print_settings_new();
            long pageSetup = GTK.gtk_page_setup_new();
            if (printerData.orientation == PrinterData.LANDSCAPE) {
                // WebKitGTK prints empty pages in landscape orientation: the paper is turned instead
                long paper = GTK.gtk_page_setup_get_paper_size(pageSetup);
                // Height and width are swapped, so a 210 x 297 mm paper becomes 297 x 210 mm.
                long turned = GTK.gtk_paper_size_new_custom("landscape\0".getBytes(), "Landscape\0".getBytes(),
                    GTK.gtk_paper_size_get_height(paper, GTK.GTK_UNIT_MM), GTK.gtk_paper_size_get_width(paper, GTK.GTK_UNIT_MM), GTK.GTK_UNIT_MM);
                GTK.gtk_page_setup_set_paper_size(pageSetup, turned);
                GTK.gtk_paper_size_free(turned);
            }
            if (printerData.name != null) {
                GTK.gtk_print_settings_set_printer(settings, (printerData.name + "\0").getBytes());
            }
            OS.g_object_set(printOperation, "print-settings\0".getBytes(), settings, 0);
            OS.g_object_set(printOperation, "page-setup\0".getBytes(), pageSetup, 0);
            OS.g_object_unref(settings);
            OS.g_object_unref(pageSetup);
        }
        // Returning 0 lets the signal's other handlers go on and print.
        return 0;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * Prints the page: through the browser's own print dialog (also where no printer is set up), or
     * else straight to the printer chosen in pageSetup (the default printer if none).
     */
    public void print(boolean showPrintDialog) {
        // Falls back to the system default printer; null means no printer is installed.
        PrinterData data = printerData != null ? printerData : Printer.getDefaultPrinterData();
        if (showPrintDialog || data == null) {
            // from a timer, so that execute returns before the print dialog opens
            browser.execute("setTimeout(function() { window.print(); }, 0);");
            return;
        }
        Point size = browser.getSize();
        // A browser not yet laid out has nothing to capture.
        if (size.x <= 0 || size.y <= 0) {
            return;
        }
        // Captures the page as it appears on screen: only the visible part, not the whole
        // document.
        Image image = new Image(getDisplay(), size.x, size.y);
        GC imageGC = new GC(image);
        browser.print(imageGC);
        imageGC.dispose();
        Printer printer = new Printer(data);
        try {
            // The shell title names the print job. If startJob returns false, nothing is printed.
            if (printer.startJob(getShell().getText())) {
                printer.startPage();
                GC gc = new GC(printer);
                Rectangle area = printer.getClientArea();
                Point dpi = printer.getDPI();
                Point screenDpi = getDisplay().getDPI();
                // Converts screen pixels to printer dots: 800 px at 96 dpi on a 600 dpi printer is
                // 5000 dots.
                int w = size.x * dpi.x / screenDpi.x;
                int h = size.y * dpi.y / screenDpi.y;
                // Shrinks to fit the printable area but never enlarges: a 5000-dot width in a
                // 4800-dot area gives a scale of 0.96.
                double scale = Math.min(1.0, Math.min((double) area.width / w, (double) area.height / h));
                gc.drawImage(image, 0, 0, size.x, size.y, area.x, area.y, (int) (w * scale), (int) (h * scale));
                gc.dispose();
                printer.endPage();
                printer.endJob();
            }
        } finally {
            // Printer and image are freed even when printing fails or the job does not start.
            printer.dispose();
            image.dispose();
        }
    }

    /** Shows the loaded page in its window, as it will be printed. */
    public void printPreview() {
        Shell shell = getShell();
        // A window that is already visible is left as it is.
        if (!shell.isVisible()) {
            shell.setLayout(new FillLayout());
            shell.setText(browser.getText() != null ? browser.getText() : "");
            shell.setSize(800, 600);
            shell.layout();
            shell.open();
        }
    }

    /** Lets the user choose the printer and its settings used by print. */
    public void pageSetup() {
        PrintDialog dlg = new PrintDialog(getShell(), SWT.NONE);
        if (printerData != null) {
            dlg.setPrinterData(printerData);
        }
        // Cancelling keeps the earlier choice.
        PrinterData data = dlg.open();
        if (data != null) {
            printerData = data;
        }
    }
}
