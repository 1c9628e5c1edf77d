package com.hp.ifc.rep.rules.dbrules;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.ev.rules.AppExecuteCmdLine;
import com.hp.ifc.ev.rules.AppExecuteDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteExternalDataUpdate;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.AppAbstractRules;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionTypeEnum;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The database rules: items of entity type 281481595191297 on the server, cached on the client;
 * the server runs them (runRules) when it stores an item.
 */
public final class AppDBRules extends AppAbstractRules
{
	public static final long ENTITY = 281481595191297L;
	/** Attribute of the database rule items holding the serialized AppDBRuleInfo. */
	public static final long RULE = 281481595191311L;

	private static final String context = "RuleManager:Database Rules";

	/**
	 * Built when the class loads, and every static helper below delegates to this one instance.
	 */
	private static final AppDBRules singleton = new AppDBRules();

	private AppDBRules()
	{
	}

	public static AppDBRules getSingleton()
	{
		return singleton;
	}

	public long getEntityTypeID()
	{
		return ENTITY;
	}

	public long getRuleAttributeID()
	{
		return RULE;
	}

	protected AppAbstractRuleInfo[] newArray(int size)
	{
		// The runtime type of this array decides whether a cast of it to AppDBRuleInfo[] succeeds.
		return new AppDBRuleInfo[size];
	}

	public static AppDBRuleInfo getRule(AppOID id)
	{
		return (AppDBRuleInfo)singleton.getInfo(id);
	}

	public static AppOID[] getRuleIDsFromAppEntity(AppOID entityID)
	{
		return singleton.getIDs(entityID);
	}

	public static void saveRule(AppSession session, AppDBRuleInfo rule)
	{
		singleton.save(session, rule);
	}

	public static void saveRules(AppSession session, AppDBRuleInfo[] rules)
	{
		// Rules are saved one at a time; if one fails, the loop stops and the rules before it have
		// already been passed to save.
		for (AppDBRuleInfo r : rules)
			singleton.save(session, r);
	}

	public static void removeRule(AppSession session, AppDBRuleInfo rule)
	{
		singleton.remove(session, rule);
	}

	/**
	 * Server side: runs, in sort order, the database rules among ruleItems (the stored values of the
	 * rule items) that belong to entityType or a type it inherits from and run on eventType (AppRuleEventTypeEnum), for the
	 * item being stored. Each rule whose condition holds runs its enabled actions: data updates
	 * write into item, command lines start on this machine, external updates call their URL.
	 * E-mail and print actions need a mail or print service the server does not have; they are
	 * logged and left out.
	 */
	public static void runRules(List<? extends Map<AppOID, Object>> ruleItems, AppOID entityType, int eventType,
		AppEvaluateCondition.IValues item)
	{
		List<AppDBRuleInfo> rules = new ArrayList<AppDBRuleInfo>();
		for (Map<AppOID, Object> values : ruleItems)
		{
			// Items without the rule attribute are skipped, not reported.
			Object data = values.get(new AppOID(RULE));
			if (data == null)
				continue;
			// Every call deserializes the rules again from their stored text, so nothing is cached
			// between calls.
			AppDBRuleInfo rule = (AppDBRuleInfo)AppUtilities.serializedStringToObject((String)data);
			// isInheritedFrom lets a rule of a base type run for items of derived types. Blocked
			// rules and rules for other events are dropped before sorting.
			if (!rule.getBlocked() && AppObjectModel.getEntityInfo(entityType).isInheritedFrom(rule.getEntityID()) && rule.hasEventType(eventType))
				rules.add(rule);
		}
		// List.sort is stable, so rules with equal sort order keep the order of ruleItems.
		rules.sort(Comparator.comparingInt(AppDBRuleInfo::getSortOrder));

		for (AppDBRuleInfo rule : rules)
		{
			// A false condition skips all of the rule's actions.
			if (!AppEvaluateCondition.evaluate(rule.getExpression(), item, rule.getName(), true, false))
				continue;
			// The sort below works on a copy, so the rule's own action array keeps its order.
			IAppActionInfo[] actions = rule.getActions().clone();
			// Every action must be an AppAbstractRuleActionInfo, or this cast throws
			// ClassCastException. Arrays.sort on objects is stable.
			Arrays.sort(actions, Comparator.comparingInt(a -> ((AppAbstractRuleActionInfo)a).getSortOrder()));
			for (IAppActionInfo action : actions)
			{
				if (!((AppAbstractRuleActionInfo)action).isEnabled())
					continue;
				// All actions run against the same item in sort order, so a later data update can
				// overwrite an earlier one.
				switch (action.getType())
				{
				case AppRuleActionTypeEnum.DATA_UPDATE:
					AppExecuteDataUpdate.update((AppRuleDataUpdatesInfo)action, item, rule.getName(), false);
					break;
				case AppRuleActionTypeEnum.COMMAND_LINE:
					AppExecuteCmdLine.run((AppRuleCmdExecInfo)action, item, rule.getName(), false);
					break;
				case AppRuleActionTypeEnum.EXTERNAL_UPDATE:
					AppExecuteExternalDataUpdate.update((AppRuleExternalUpdateInfo)action, item,
						AppObjectModel.getEntityInfo(entityType), rule.getName(), false);
					break;
				// Unsupported action types are only logged, and the rest of the rule's actions
				// still run.
				default:
					AppLog.log(context, "Rule '" + rule.getName() + "': " + AppRuleActionTypeEnum.toString(action.getType())
						+ " is not available on this server");
					break;
				}
			}
		}
	}
}
