package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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

    public AppBrowser(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        browser = new Browser(this, SWT.NONE);
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * Prints the page: through the browser's own print dialog, or else straight to the printer
     * chosen in pageSetup (the default printer if none).
     */
    public void print(boolean showPrintDialog) {
        if (showPrintDialog) {
            browser.execute("window.print();");
            return;
        }
        PrinterData data = printerData != null ? printerData : Printer.getDefaultPrinterData();
        if (data == null) {
            return;
        }
        Point size = browser.getSize();
        if (size.x <= 0 || size.y <= 0) {
            return;
        }
        Image image = new Image(getDisplay(), size.x, size.y);
        GC imageGC = new GC(image);
        browser.print(imageGC);
        imageGC.dispose();
        Printer printer = new Printer(data);
        try {
            if (printer.startJob(getShell().getText())) {
                printer.startPage();
                GC gc = new GC(printer);
                Rectangle area = printer.getClientArea();
                Point dpi = printer.getDPI();
                Point screenDpi = getDisplay().getDPI();
                int w = size.x * dpi.x / screenDpi.x;
                int h = size.y * dpi.y / screenDpi.y;
                double scale = Math.min(1.0, Math.min((double) area.width / w, (double) area.height / h));
                gc.drawImage(image, 0, 0, size.x, size.y, area.x, area.y, (int) (w * scale), (int) (h * scale));
                gc.dispose();
                printer.endPage();
                printer.endJob();
            }
        } finally {
            printer.dispose();
            image.dispose();
        }
    }

    /** Shows the loaded page in its window, as it will be printed. */
    public void printPreview() {
        Shell shell = getShell();
        if (!shell.isVisible()) {
            shell.setLayout(new FillLayout());
            shell.setText(browser.getText() != null ? browser.getText() : "");
            shell.setSize(800, 600);
            shell.layout();
            shell.open();
        }
    }

    /** Lets the user choose the printer and its settings used by print(false). */
    public void pageSetup() {
        PrintDialog dlg = new PrintDialog(getShell(), SWT.NONE);
        if (printerData != null) {
            dlg.setPrinterData(printerData);
        }
        PrinterData data = dlg.open();
        if (data != null) {
            printerData = data;
        }
    }
}
