/*
 * Holds the integer codes of the form events a UI rule can run on and turns each code into a
 * display phrase that includes the entity type's text. getEventTypeNames builds its names in TYPES
 * order, so index i of its result matches index i of getEventTypes().
 */
package com.hp.ifc.rep.rules.uirules;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

/** The form events a UI rule runs on (the event types AppUIRuleManager.checkForRules gets). */
public final class AppUIRuleEventTypeEnum
{
	public static final int FIELD_CHANGED = 0;
	/**
	 * The codes skip 1, so they are not a dense range starting at 0.
	 */
	public static final int NEW_ITEM = 2;
	public static final int ITEM_OPENED = 3;
	public static final int BEFORE_SAVE = 4;

	private static final int[] TYPES = { FIELD_CHANGED, NEW_ITEM, ITEM_OPENED, BEFORE_SAVE };

	private AppUIRuleEventTypeEnum() {}

	public static int[] getEventTypes()
	{
		// Returns a copy, so a caller cannot change the shared TYPES array.
		return TYPES.clone();
	}

	/** The names of getEventTypes() for rules of the given entity type. */
	public static String[] getEventTypeNames(AppOID entityID)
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
		case FIELD_CHANGED:
			return "A field of " + entity + " changes";
		case NEW_ITEM:
			return "A new " + entity + " is opened";
		case ITEM_OPENED:
			return "An existing " + entity + " is opened";
		case BEFORE_SAVE:
			return entity + " is about to be saved";
		default:
			// An unknown code falls back to its decimal text: 7 gives "7".
			return String.valueOf(type);
		}
	}
}
