package com.hp.ifc.ui.cpl.exportConfig;

import java.io.File;

/**
 * What the pages of an export-configuration run share: the run's log file, its exit code and
 * message, and whether errors (1) or warnings (2) pause the run.
 */
public interface AppACES_PageMediator {

    File getLogFile();

    void setExitCode(int exitCode);

    String getExitMessage();

    /**
     * True when the given condition, errors (1) or warnings (2), should pause the run.
     */
    boolean shouldPause(int pauseCondition);
}
