package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppLog;

import java.util.Arrays;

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
	 * Updates the item, or each item its relation attribute (getRelatedAttribute()) holds; a value
	 * using the related items' values comes from the path past the relation attribute on each of
	 * them. Updates through service-event relations (no relation attribute) are left out.
	 */
	public static void update(AppRuleDataUpdatesInfo info, AppEvaluateCondition.IValues item, String ruleName, boolean debug)
	{
		// Sorted on a copy, so the action's own order stays as it is. A later update sees the
		// values set by earlier ones.
		AppRuleUpdateDataInfo[] updates = info.getUpdateDataInfos().clone();
		AppArrays.sort(updates);
		for (AppRuleUpdateDataInfo u : updates)
		{
			AppValueContainer vc = u.getValueFromField();
			if (u.getRelatedAttribute() != null)
			{
				// Each related item gets the value. With related values the first path step, the
				// relation, is dropped: [rel, Name] reads Name on each related item.
				for (AppEvaluateCondition.IValues related : item.getItems(u.getRelatedAttribute()))
					related.setValue(u.getAttribute(), vc != null && vc.getUseRelatedItemValues() && vc.getAttribute() != null
						? related.getValue(Arrays.copyOfRange(vc.getAttribute(), 1, vc.getAttribute().length)) : getValue(vc, item, u));
				// The item itself is not updated by a relation update.
				continue;
			}
			// Without a relation attribute, related items cannot be reached from here; the update
			// is logged and skipped.
			if (u.getRelatedEntityID() != null)
			{
				AppLog.log(context, "Rule '" + ruleName + "': update of related items " + u.getAttributeAsString() + " not done");
				continue;
			}
			Object value = getValue(vc, item, u);
			if (debug)
				AppLog.log(context, "Rule '" + ruleName + "': " + u.getAttributeAsString() + " = " + value);
			item.setValue(u.getAttribute(), value);
		}
	}

	/** The value of vc for the item: another attribute's value, a function's result or a fixed value. */
	private static Object getValue(AppValueContainer vc, AppEvaluateCondition.IValues item, AppRuleUpdateDataInfo u)
	{
		// No value container clears the field.
		if (vc == null)
			return null;
		// Checked in order: an attribute, then a function, then the fixed value. The first one
		// that is set wins.
		if (vc.getAttribute() != null)
			return item.getValue(vc.getAttribute());
		if (vc.getFunctionInfo() != null)
			return vc.getFunctionInfo().evaluate(item, u.getAttribute());
		return vc.getObjectValue();
	}
}
