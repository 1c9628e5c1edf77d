package com.hp.ifc.sys;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;

/**
 * Daemon thread that polls every second and stores the client-to-server clock difference; it
 * starts itself from the constructor.
 */
public class AppSystemTimeChecker extends Thread {

	private int interval = 1 * 1000;

	private long lastTime = 0;

	boolean runAnyway = true;

	public AppSystemTimeChecker() {
		AppSystem.addListener(new IAppSystemListener() {

			public void systemEvent(AppSystemEvent event) {
				// Event code 3 forces a resynchronization on the next pass.
				if (event.event == 3) {
					runAnyway = true;
				}
			}
		});
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
		start();
	}

	public void run() {
		while (true) {
			lastTime = System.currentTimeMillis();
			try {
				sleep(interval);

				// resynchronize when requested or when the clock jumped far beyond the sleep interval
				if (runAnyway || Math.abs(System.currentTimeMillis() - lastTime) > interval * 5) {
					runAnyway = false;

					IAppServerSession server = (IAppServerSession) AppORB
							.proxyOf(IAppServerSession.class);
					AppCalendar timeOfServer = new AppCalendar(server
							.getServerTime());
					AppCalendar timeOfClient = AppTimeZone.getCurrentUTC();
					// getCurrentUTC has the stored drift taken off; adding it back gives the raw
					// client clock, so the new value is raw client time minus server time.
					timeOfClient.addMillis(AppTimeZone.getSystemClockDrift());

					long drift = timeOfClient.getTime().getTime()
							- timeOfServer.getTime().getTime();
					AppTimeZone.setSystemClockDrift(drift);

					AppDebug
							.println("synchronized client and server time: delta (in ms) = "
									+ drift);
				}
			} catch (Throwable t) {
				AppLog.log(t);
			}
		}
	}
}
