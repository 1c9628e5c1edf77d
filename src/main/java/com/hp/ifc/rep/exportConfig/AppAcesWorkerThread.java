/*
 * Runs one export on its own thread: for each view in order, it asks the view for a where clause
 * per entity type and writes that type's items into one XML file under an export element,
 * appending progress lines to the log. Pause, resume and cancel come from other threads through
 * the paused and cancelledBy state, which is shared under this object's lock and checked before
 * each item. At the end any cancel handler is told first, and then the monitor gets the exit code.
 */
package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.ev.AppEvent;
import com.hp.ifc.ev.IAppEventHandler;
import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An export run: writes the items of the export views to an XML file (an element per entity
 * type, per item and per value), logging each step; it can be paused, resumed and cancelled
 * and tells its monitor how it goes.
 */
public class AppAcesWorkerThread extends Thread {

    /**
     * Exit codes for the monitor's finished. Cancelled wins over errors, because run only turns OK
     * into ERRORS.
     */
    private static final int EXIT_OK = 0;
    private static final int EXIT_ERRORS = 1;
    private static final int EXIT_CANCELLED = 2;

    private final AppSession session;
    private final AppAbstractExportViewInfo[] views;
    private final File file;
    private final File logFile;
    private final IAppAcesMonitor monitor;
    /**
     * Read and written only under this object's lock; a non-null cancelledBy means a cancel was
     * asked for.
     */
    private boolean paused;
    private IAppEventHandler cancelledBy;
    private int errors;

    public AppAcesWorkerThread(AppSession session, AppAbstractExportViewInfo[] views, File file, File logFile,
            IAppAcesMonitor monitor) {
        super("export");
        this.session = session;
        this.views = views;
        this.file = file;
        this.logFile = logFile;
        this.monitor = monitor;
    }

    public synchronized void doPause() {
        paused = true;
    }

    public synchronized void doResume() {
        paused = false;
        notifyAll();
    }

    /** Stops the run at the next item; the handler hears of it when the run has stopped. */
    public synchronized void cancel(IAppEventHandler handler) {
        cancelledBy = handler;
        notifyAll();
    }

    /** Waits while paused; whether the run goes on. */
    private synchronized boolean proceed() throws InterruptedException {
        // The loop covers spurious wake-ups, and a cancel ends the wait even while the run is
        // paused.
        while (paused && cancelledBy == null)
            wait();
        return cancelledBy == null;
    }

    public void run() {
        int exitCode = EXIT_OK;
        // With no log file, the log goes to a stream that drops everything. An existing log file
        // is appended to, while the export file is overwritten.
        try (PrintWriter log = new PrintWriter(logFile == null ? OutputStream.nullOutputStream() : new FileOutputStream(logFile, true));
                OutputStream out = new FileOutputStream(file)) {
            AppXmlWriter xml = new AppXmlWriter(out);
            xml.startElement("export");
            log.println("Export to " + file.getAbsolutePath());
            // The check on exitCode stops later views once an entity type was cancelled.
            for (int v = 0; v < views.length && exitCode == EXIT_OK; v++) {
                Map<AppEntityInfo, AppWhere> wheres = views[v].getExportWheres(session);
                for (Map.Entry<AppEntityInfo, AppWhere> e : wheres.entrySet()) {
                    if (!export(e.getKey(), e.getValue(), xml, log)) {
                        exitCode = EXIT_CANCELLED;
                        break;
                    }
                }
            }
            xml.endElement("export");
            xml.flush();
            log.println(exitCode == EXIT_CANCELLED ? "Cancelled" : "Done, " + errors + " error(s)");
        } catch (Exception e) {
            errors++;
            monitor.incrementErrorCounter();
            monitor.setStatusText(e.toString());
            appendLog(e.toString());
        }
        // Example: one exception and no cancel gives errors 1 and exit code 1, while a cancelled
        // run keeps code 2.
        if (exitCode == EXIT_OK && errors > 0)
            exitCode = EXIT_ERRORS;
        IAppEventHandler handler;
        // The handler is read under the lock but called outside it, so the lock is not held while
        // the handler runs.
        synchronized (this) {
            handler = cancelledBy;
        }
        if (handler != null)
            handler.handleEvent(new AppEvent(this));
        monitor.finished(exitCode);
    }

    /** Writes the items of the entity type found by the where clause; false when cancelled. */
    private boolean export(AppEntityInfo ei, AppWhere where, AppXmlWriter xml, PrintWriter log)
            throws IOException, InterruptedException {
        monitor.setStatusText(ei.getText());
        List<AppAttributeInfo> attribs = new ArrayList<AppAttributeInfo>();
        AppAttributeSelection sel = new AppAttributeSelection();
        AppAttributeInfo[] all = ei.getAttributes();
        for (int i = 0; i < all.length; i++) {
            // Attributes whose system type is 372965378 are neither loaded nor written. Field i of
            // the recordset is read as attribs.get(i), so the selection and the list are filled in
            // the same order.
            if (all[i].getSystemType() != 372965378L) {
                attribs.add(all[i]);
                sel.putValue(all[i].getID());
            }
        }
        AppRecordset rs = session.getEntityHome(ei.getID()).load(sel, where);
        xml.startElement("entity");
        xml.attribute("oid", ei.getID());
        xml.attribute("name", ei.getName());
        log.println(ei.getName() + ": " + rs.getRecordCount() + " item(s)");
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            // Checked before each item, so a pause or cancel takes effect between items, never
            // inside one.
            if (!proceed())
                return false;
            xml.startElement("item");
            for (int i = 0; i < attribs.size(); i++) {
                AppField f = rs.getField(i);
                // A null value writes no value element at all.
                if (f.isNull())
                    continue;
                xml.startElement("value");
                xml.attribute("attribute", attribs.get(i).getName());
                xml.write(String.valueOf(f.getValue()));
                xml.endElement("value");
            }
            xml.endElement("item");
        }
        xml.endElement("entity");
        return true;
    }

    private void appendLog(String line) {
        if (logFile == null)
            return;
        // The file is opened in append mode on each call, and a failure to write is dropped.
        try (FileWriter w = new FileWriter(logFile, true)) {
            w.write(line + System.lineSeparator());
        } catch (IOException e) {
            // the monitor has been told already
        }
    }
}
