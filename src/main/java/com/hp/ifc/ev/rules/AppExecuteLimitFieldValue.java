package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangeInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.IAppEntity;

/**
 * Runs a limit field value action: the choice list of each field of the action offers only the
 * action's values until the limit is undone.
 */
public final class AppExecuteLimitFieldValue
{
	private static final String context = "RuleManager:Limit Field Value";

	private AppExecuteLimitFieldValue()
	{
	}

	/**
	 * Applies each range's values to its attribute path on the parameter entity, in list order,
	 * logging one line per range first when debug is set.
	 */
	public static void execute(boolean debug, AppRuleLimitedRangesInfo info, String ruleName)
	{
		for (AppRuleLimitedRangeInfo range : info.getLimitedRangeInfos())
		{
			if (debug)
				AppLog.log(context, "Rule '" + ruleName + "': " + range.getAttributeAsString() + " limited");
			restrict(info.getParamEntity(), range.getAttribute(), range.getValues());
		}
	}

	/** Lifts the limits the action set. */
	public static void undoExecute(AppRuleLimitedRangesInfo info, String ruleName)
	{
		// Passes null for every range, which lifts each path's limit whatever values it had set.
		for (AppRuleLimitedRangeInfo range : info.getLimitedRangeInfos())
			restrict(info.getParamEntity(), range.getAttribute(), null);
	}

	/** Restricts the last attribute of path on the entity the rest of path leads to; null lifts it. */
	static void restrict(IAppEntity entity, AppOID[] path, Object[] values)
	{
		// Every path element but the last is a reference followed from item to item; the last is
		// the limited attribute. For [a, b, c], field c of entity.a.b is limited. The path must
		// hold at least one OID.
		IAppEntity owner = entity;
		for (int i = 0; i < path.length - 1 && owner != null; i++)
			owner = owner.getValueAsEntity(path[i].longValue());
		// A null link anywhere along the path limits nothing, without error.
		if (owner != null)
			owner.setListRestriction(path[path.length - 1], values);
	}
}
