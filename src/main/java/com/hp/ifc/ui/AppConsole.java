/*
 * Static cache and debug switches; both cache flags are written to the user resources, yet
 * getFormCache ignores the stored value and returns true.
 */
package com.hp.ifc.ui;

public class AppConsole {

	/**
	 * True from class load when the DEBUG system property exists, whatever its value.
	 */
	private static boolean bDebug = false
			|| System.getProperty("DEBUG") != null;

	public static boolean getFormCache() {
		return true;
	}

	public static boolean getViewCache() {
		return AppUIManager.getUserResources().getProperty("Cache.Views", true);
	}

	public static void setFormCache(boolean formCache) {
		AppUIManager.getUserResources().setProperty("Cache.Forms", formCache);

	}

	public static void setViewCache(boolean viewCache) {
		AppUIManager.getUserResources().setProperty("Cache.Views", viewCache);

	}

	public static boolean isAdministratorConsoleEnabled() {
		return true;
	}

	public static boolean getDebug() {
		return bDebug;
	}

	public static void setDebug(boolean debug) {
		bDebug = debug;
	}
}
