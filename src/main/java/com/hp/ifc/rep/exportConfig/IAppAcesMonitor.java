package com.hp.ifc.rep.exportConfig;

/** Watches an export run (AppAcesWorkerThread): its status, errors and warnings, and its end. */
public interface IAppAcesMonitor {

    /**
     * All monitor calls come from the export thread, not from the thread that started it.
     */
    void setStatusText(String text);

    void incrementErrorCounter();

    void incrementWarningCounter();

    /** The run has ended: 0 all exported, 1 with errors, 2 cancelled. */
    void finished(int exitCode);
}
