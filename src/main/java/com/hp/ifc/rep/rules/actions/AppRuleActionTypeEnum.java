/*
 * Maps rule action type codes to display names and lists the types a UI rule or a database rule
 * can offer. toString hands codes 1, 2 and 5 to AppActionTypeEnum, names the codes defined here
 * itself, and returns any other code as its number. The list getters return copies of private
 * arrays, and the name getters return names in the same order as those arrays.
 */
package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.rep.actions.AppActionTypeEnum;

/**
 * The types of rule actions. 1 (smart action), 2 (overview action) and 5 (system action) are
 * actions of the repository that a rule references (AppRuleActionRefInfo).
 */
public final class AppRuleActionTypeEnum
{
	public static final int EXTERNAL_UPDATE = 3;
	public static final int PRINT = 4;
	public static final int COMMAND_LINE = 6;
	public static final int DATA_UPDATE = 7;
	public static final int LIMIT_FIELD_VALUE = 8;
	public static final int EMAIL = 9;
	public static final int NOTIFICATION = 10;
	public static final int LIMIT_BY_RELATIONS = 11;
	public static final int DYNAMIC_FORMS_BY_RELATIONS = 12;

	/**
	 * Order here is the order callers get; the repository action codes 1, 2 and 5 appear as bare
	 * numbers, and PRINT and EMAIL are not offered.
	 */
	private static final int[] UI_RULE_TYPES = { DATA_UPDATE, LIMIT_FIELD_VALUE, LIMIT_BY_RELATIONS,
		DYNAMIC_FORMS_BY_RELATIONS, COMMAND_LINE, EXTERNAL_UPDATE, NOTIFICATION, 1, 2, 5 };
	private static final int[] DB_RULE_TYPES = { DATA_UPDATE, EXTERNAL_UPDATE, COMMAND_LINE, EMAIL };

	private AppRuleActionTypeEnum() {}

	public static String toString(int type)
	{
		switch (type)
		{
		case 1:
		case 2:
		case 5:
			// Codes 1, 2 and 5 have no constants here, so their names come from the repository
			// action types.
			return AppActionTypeEnum.toString(type);
		case EXTERNAL_UPDATE:
			return "External data update";
		case PRINT:
			return "Print";
		case COMMAND_LINE:
			return "Run command line";
		case DATA_UPDATE:
			return "Update data";
		case LIMIT_FIELD_VALUE:
			return "Limit field values";
		case EMAIL:
			return "Send e-mail";
		case NOTIFICATION:
			return "User notification message";
		case LIMIT_BY_RELATIONS:
			return "Limit field values by relations";
		case DYNAMIC_FORMS_BY_RELATIONS:
			return "Dynamic form by relations";
		default:
			// An unknown code still yields text, e.g. toString(42) returns "42".
			return String.valueOf(type);
		}
	}

	public static int[] getAllUIRuleActionTypes()
	{
		// A copy, so a caller changing the result cannot alter the list later callers get.
		return UI_RULE_TYPES.clone();
	}

	public static String[] getAllUIRuleActionTypeNames()
	{
		return names(UI_RULE_TYPES);
	}

	public static int[] getAllDBRuleActionTypes()
	{
		return DB_RULE_TYPES.clone();
	}

	public static String[] getAllDBRuleActionTypeNames()
	{
		return names(DB_RULE_TYPES);
	}

	private static String[] names(int[] types)
	{
		// names[i] is the name of types[i], e.g. getAllDBRuleActionTypeNames()[3] is "Send
		// e-mail".
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++)
			names[i] = toString(types[i]);
		return names;
	}
}
