/*
 * Describes a UI rule and works out, from its condition tree, which attribute paths set it off.
 * getTriggerAttributes walks the tree, isTriggeredBy matches a changed path against those paths by
 * prefix, and validate rejects a field-change rule that has none. getSortedActions merges actions
 * and action references into one array ordered by sort order.
 */
package com.hp.ifc.rep.rules.uirules;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.types.AppOID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/** A rule the client runs on form events (AppUIRuleEventTypeEnum). */
public class AppUIRuleInfo extends AppAbstractRuleInfo
{
	private static final long serialVersionUID = 1L;

	public AppUIRuleInfo()
	{
	}

	public AppUIRuleInfo(String name, AppOID entityID, AppRuleConditionCompound expression,
		IAppActionInfo[] actions, AppRuleActionRefInfo[] actionRefs, AppOID category, boolean blocked,
		int sortOrder, Vector<Integer> eventTypes)
	{
		super(name, entityID, expression, actions, actionRefs, category, blocked, sortOrder, eventTypes);
	}

	/** The attribute paths of the active conditions marked to trigger the rule when they change. */
	public AppOID[][] getTriggerAttributes()
	{
		List<AppOID[]> v = new ArrayList<AppOID[]>();
		addTriggerAttributes(getExpression(), v);
		return v.toArray(new AppOID[v.size()][]);
	}

	private static void addTriggerAttributes(AppRuleConditionCompound compound, List<AppOID[]> v)
	{
		// Recurses into nested compounds, and only leaf conditions flagged as triggers add their
		// path. Any expression that is not a compound is cast to AppRuleConditionInfo.
		for (IRuleExpression e : compound.getExpressionsExlusiveBlocked())
		{
			if (e instanceof AppRuleConditionCompound)
				addTriggerAttributes((AppRuleConditionCompound)e, v);
			else if (((AppRuleConditionInfo)e).getTriggerOnThisAttribute())
				v.add(((AppRuleConditionInfo)e).getAttribute());
		}
	}

	/** Whether a change of the attribute path changed triggers this rule. */
	boolean isTriggeredBy(AppOID[] changed)
	{
		// A null or empty path never triggers the rule, even when it has trigger paths.
		if (changed == null || changed.length == 0)
			return false;
		// Matches when changed is a prefix of a trigger path. For the trigger path [A, B], a
		// change of [A] or [A, B] matches, while [A, B, C] or [B] does not.
		for (AppOID[] path : getTriggerAttributes())
			if (path.length >= changed.length && Arrays.equals(Arrays.copyOf(path, changed.length), changed))
				return true;
		return false;
	}

	/** The actions and action references, in their sort order. */
	public Object[] getSortedActions()
	{
		return sortActions(this);
	}

	public static Object[] sortActions(AppUIRuleInfo rule)
	{
		List<Object> v = new ArrayList<Object>();
		v.addAll(Arrays.asList(rule.getActions()));
		v.addAll(Arrays.asList(rule.getActionRefs()));
		Object[] a = v.toArray();
		// Every action and reference must implement IAppActionSortSupport, or the cast fails.
		// Arrays.sort on objects is stable, so when sort orders are equal, actions stay ahead of
		// references.
		Arrays.sort(a, Comparator.comparingInt(o -> ((IAppActionSortSupport)o).getSortOrder()));
		return a;
	}

	protected String getEventTypesString()
	{
		// A rule without an entity type still lists its events, with empty entity text, for
		// example " is about to be saved".
		String entity = getEntityID() == null ? "" : AppObjectModel.getEntityInfo(getEntityID()).getText();
		StringBuilder sb = new StringBuilder();
		for (Integer t : getEventTypes())
			sb.append(sb.length() > 0 ? ", " : "").append(AppUIRuleEventTypeEnum.toString(t.intValue(), entity));
		return sb.toString();
	}

	/** A rule run on field changes needs a condition that names the triggering field. */
	public void validate()
	{
		if (hasEventType(AppUIRuleEventTypeEnum.FIELD_CHANGED) && getTriggerAttributes().length == 0)
			throw AppMsg.create(281478358237303L);
	}
}
