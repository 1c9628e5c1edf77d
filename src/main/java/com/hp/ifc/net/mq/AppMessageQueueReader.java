package com.hp.ifc.net.mq;

import java.util.concurrent.CopyOnWriteArrayList;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.util.AppLog;

/** Fetches the messages the server queued for the session's account and hands them to the subscribers. */
public class AppMessageQueueReader extends Thread {

    /**
     * Pause between polls, in milliseconds.
     */
    private static final int INTERVAL = 5000;

    /**
     * Static, so subscriptions outlive a reader replaced by start.
     */
    private static final CopyOnWriteArrayList<IAppMessageHandler> handlers = new CopyOnWriteArrayList<IAppMessageHandler>();

    private static AppMessageQueueReader reader;

    private final long session;

    private AppMessageQueueReader(long session) {
        super("AppMessageQueueReader");
        this.session = session;
        // A daemon thread does not keep the JVM running.
        setDaemon(true);
    }

    public static void subscribe(IAppMessageHandler handler) {
        handlers.addIfAbsent(handler);
    }

    /** Starts reading the messages of a session at the current server address, ending an earlier reader. */
    public static synchronized void start(long session) {
        // The old reader stops at its next sleep or loop check. It may still hand out one fetched
        // batch after this returns.
        if (reader != null)
            reader.interrupt();
        reader = new AppMessageQueueReader(session);
        reader.start();
    }

    public void run() {
        IAppServerSession server = (IAppServerSession) AppORB.proxyOf(IAppServerSession.class);
        try {
            while (!isInterrupted()) {
                try {
                    IAppMessage[] messages = server.getMessages(session);
                    for (int i = 0; i < messages.length; i++)
                        for (IAppMessageHandler h : handlers)
                            h.handleMessage(messages[i]);
                } catch (AppConnectException | AppException e) {
                    AppLog.log(e);
                    return; // the server is gone or has ended the session
                } catch (RuntimeException e) {
                    // Any other failure, for example from a handler, is logged and polling goes
                    // on. The rest of that batch is skipped.
                    AppLog.log(e);
                }
                sleep(INTERVAL);
            }
        } catch (InterruptedException e) {
            // ended
        } finally {
            // Runs on every way out, including interrupt and a lost server.
            AppORB.disconnect(server);
        }
    }
}
