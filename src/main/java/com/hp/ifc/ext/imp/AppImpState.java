/*
 * Holds the counters, times, names and last messages of a data import, read through getters. The
 * fields are protected, so code in this package or a subclass sets them directly and then calls
 * fire with an event code. The event carries this object itself, not a snapshot, so a listener
 * reads the values as they are when it looks. Listeners sit in a copy-on-write list, so adding one
 * while an event is being fired does not disturb that loop.
 */
package com.hp.ifc.ext.imp;

import java.util.concurrent.CopyOnWriteArrayList;

/** Progress of a data import; the importer fills it and reports each step to the listeners. */
public class AppImpState {

    /**
     * addIfAbsent registers each listener once, and fire iterates over a snapshot of the list.
     */
    private final CopyOnWriteArrayList<IAppImpStateListener> listeners = new CopyOnWriteArrayList<IAppImpStateListener>();

    /**
     * The string fields start empty rather than null, so their getters return null only if a
     * caller has stored null.
     */
    protected String xmlName = "";
    protected long xmlStartTime;
    protected long xmlEndTime;
    protected int taskNr;
    protected int totalNrOfTasks;
    protected boolean master;
    protected String chunkName = "";
    protected int chunkNr;
    protected int totalXmlChunks;
    protected long chunkStartTime;
    protected long chunkEndParseTime;
    protected long chunkEndTime;
    /**
     * The instance and relation counts pair with instanceNr and relationNr, the position reached,
     * for progress in the current chunk.
     */
    protected int nrOfInstances;
    protected int instanceNr;
    protected int nrOfRelations;
    protected int relationNr;
    protected int nrOfErrors;
    protected int nrOfWarnings;
    protected int loginError;
    protected String lastError = "";
    protected String lastWarning = "";
    /**
     * The recoSort and recoDelta groups each pair a start and stop time with a progress value, set
     * and read like the chunk fields.
     */
    protected String recoFileName = "";
    protected String recoSortFileName = "";
    protected long recoSortStartTime;
    protected long recoSortStopTime;
    protected int recoSortProgress;
    protected long recoDeltaStartTime;
    protected long recoDeltaStopTime;
    protected int recoDeltaProgress;

    public void addListener(IAppImpStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** Reports a step to every listener. */
    protected void fire(int event) {
        AppImpStateEvent e = new AppImpStateEvent(event, this);
        // A listener whose processEventQue returns false misses only this event; it stays
        // registered and is asked again on the next fire.
        for (IAppImpStateListener l : listeners)
            if (l.processEventQue())
                l.impStateEvent(e);
    }

    public String getXmlName() { return xmlName; }
    public long getXmlStartTime() { return xmlStartTime; }
    public long getXmlEndTime() { return xmlEndTime; }
    public int getTaskNr() { return taskNr; }
    public int getTotalNrOfTasks() { return totalNrOfTasks; }
    public boolean isMaster() { return master; }
    public String getChunkName() { return chunkName; }
    public int getChunkNr() { return chunkNr; }
    public int getTotalXmlChunks() { return totalXmlChunks; }
    public long getChunkStartTime() { return chunkStartTime; }
    public long getChunkEndParseTime() { return chunkEndParseTime; }
    public long getChunkEndTime() { return chunkEndTime; }
    public int getNrOfInstances() { return nrOfInstances; }
    public int getInstanceNr() { return instanceNr; }
    public int getNrOfRelations() { return nrOfRelations; }
    public int getRelationNr() { return relationNr; }
    public int getNrOfErrors() { return nrOfErrors; }
    public int getNrOfWarnings() { return nrOfWarnings; }
    public int getLoginError() { return loginError; }
    public String getLastError() { return lastError; }
    public String getLastWarning() { return lastWarning; }
    public String getRecoFileName() { return recoFileName; }
    public String getRecoSortFileName() { return recoSortFileName; }
    public long getRecoSortStartTime() { return recoSortStartTime; }
    public long getRecoSortStopTime() { return recoSortStopTime; }
    public int getRecoSortProgress() { return recoSortProgress; }
    public long getRecoDeltaStartTime() { return recoDeltaStartTime; }
    public long getRecoDeltaStopTime() { return recoDeltaStopTime; }
    public int getRecoDeltaProgress() { return recoDeltaProgress; }
}
