package com.hp.ifc.ui;

import com.hp.ifc.rep.AppCartridgeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppLog;

/**
 * Class AppCartridgeManager: This class returns and caches the Cartridges, which are used
 * in the application
 */
public final class AppCartridgeManager {
	static {
		// Every cartridge is created up front; any failure leaves an empty cache so later lookups
		// still work, and cartridges are then created when first asked for.
		try {
			final AppCartridgeInfo[] cartInfos = AppObjectModel.getAllCartridges();
			htCartridges = new AppHashTable(cartInfos.length);
			//cache all cartridges
			for (int i = 0; i < cartInfos.length; i++) {
				getCartridge(cartInfos[i].getCartridgeClass());
			}
		} catch (Throwable t) {
			htCartridges = new AppHashTable();
			AppLog.log("GUI", t.getMessage());
		}
	}
	/**
	 * Field revision
	 */
	public final static String REVISION = "$Revision: 16 $";
	//
	private static AppHashTable htCartridges;

	/**
	 * Constructor AppCartridgeManager
	 */
	protected AppCartridgeManager() {
	}

	/**
	 * getAllCartridges
	 * 
	 * @return IAppCartridge[]
	 */
	public final static IAppCartridge[] getAllCartridges() {
		return (IAppCartridge[])htCartridges.getValueList(IAppCartridge.class);
	}

	/**
	 * gets the Cartridge for an entity
	 * 
	 * @param ei
	 *            the entity info
	 * @return Cartridge, for this entity
	 */
	public static final IAppCartridge getCartridge(AppEntityInfo ei) {
		IAppCartridge cart = null;
		AppCartridgeInfo ci;

		// A null entity or an entity without cartridge info gives null.
		if (ei != null) {
			ci = ei.getCartridgeInfo();
			if (ci != null) {
				cart = getCartridge(ci.getCartridgeClass());
			}
		}
		return cart;
	}

	/**
	 * Method getCartridge returns the IAppCartridge for a given cartridge class The cartridge gets instantiated if it isn't in the cache
	 * The cartridge will be filed in the cache
	 * 
	 * @param c
	 * @return IAppCartridge
	 */
	public static IAppCartridge getCartridge(Class c) {
		IAppCartridge cart = null;
		if (c != null) {
			// A class is created once and the instance is reused afterwards; a class that cannot
			// be created is logged, returns null and is not cached, so it is tried again next
			// time.
			if (htCartridges.containsKey(c)) {
				cart = (IAppCartridge)htCartridges.get(c);
			} else {
				try {
					cart = (IAppCartridge)c.newInstance();
					htCartridges.put(c, cart);
				} catch (Exception e) {
					AppDebug.println(e);
				}
			}
		}
		return cart;
	}

	/**
	 * Get the current loaded cartridge
	 * 
	 * @return always null
	 */
	public final static IAppCartridge getCurrent() {
		return null;
	}
}
