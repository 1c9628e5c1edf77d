package com.hp.ifc.rep.rules.dbrules;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

/** The events a database rule runs on when the server stores an item. */
public final class AppRuleEventTypeEnum
{
	/**
	 * These numbers are kept in the saved rules' event type lists, so changing one changes the
	 * meaning of stored rules.
	 */
	public static final int CREATED = 2;
	public static final int CHANGED = 3;
	public static final int DELETED = 4;

	private static final int[] TYPES = { CREATED, CHANGED, DELETED };

	private AppRuleEventTypeEnum() {}

	public static int[] getAllRuleActions()
	{
		// Returns a copy, so callers cannot change TYPES.
		return TYPES.clone();
	}

	/** The names of getAllRuleActions() for rules of the given entity type. */
	public static String[] getAllRuleActionNames(AppOID entityID)
	{
		String entity = AppObjectModel.getEntityInfo(entityID).getText();
		String[] names = new String[TYPES.length];
		for (int i = 0; i < TYPES.length; i++)
			names[i] = toString(TYPES[i], entity);
		return names;
	}

	static String toString(int type, String entity)
	{
		switch (type)
		{
		case CREATED:
			return entity + " is created";
		case CHANGED:
			return entity + " is changed";
		case DELETED:
			return entity + " is deleted";
		default:
			// Types not listed show as their number, e.g. 7 gives "7".
			return String.valueOf(type);
		}
	}
}
