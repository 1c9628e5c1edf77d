package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppLog;

/** Runs a data update action: sets the fields of the item to their new values, in sort order. */
public final class AppExecuteDataUpdate
{
	private static final String context = "RuleManager:Data Update";

	private AppExecuteDataUpdate()
	{
	}

	/** Updates the action's param entity (set by the UI rule manager). */
	public static void execute(boolean debug, AppRuleDataUpdatesInfo info, long ruleOID, String ruleName, boolean bServer)
	{
		update(info, AppEvaluateCondition.values(info.getParamEntity()), ruleName, debug);
	}

	/**
	 * Updates the item. Updates of related items (getRelatedAttribute() set) are left out: only
	 * the item's own fields are set.
	 */
	public static void update(AppRuleDataUpdatesInfo info, AppEvaluateCondition.IValues item, String ruleName, boolean debug)
	{
		AppRuleUpdateDataInfo[] updates = info.getUpdateDataInfos().clone();
		AppArrays.sort(updates);
		for (AppRuleUpdateDataInfo u : updates)
		{
			if (u.getRelatedAttribute() != null || u.getRelatedEntityID() != null)
			{
				AppLog.log(context, "Rule '" + ruleName + "': update of related items " + u.getAttributeAsString() + " not done");
				continue;
			}
			Object value = getValue(u.getValueFromField(), item, u);
			if (debug)
				AppLog.log(context, "Rule '" + ruleName + "': " + u.getAttributeAsString() + " = " + value);
			item.setValue(u.getAttribute(), value);
		}
	}

	/** The value of vc for the item: another attribute's value, a function's result or a fixed value. */
	private static Object getValue(AppValueContainer vc, AppEvaluateCondition.IValues item, AppRuleUpdateDataInfo u)
	{
		if (vc == null)
			return null;
		if (vc.getAttribute() != null)
			return item.getValue(vc.getAttribute());
		if (vc.getFunctionInfo() != null)
			return vc.getFunctionInfo().evaluate(item, u.getAttribute());
		return vc.getObjectValue();
	}
}
