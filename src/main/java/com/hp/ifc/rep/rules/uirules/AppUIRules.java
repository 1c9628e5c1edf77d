package com.hp.ifc.rep.rules.uirules;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.AppAbstractRules;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRelationPathInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppList;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The UI rules: items of entity type 281481206431748 on the server, cached on the client. */
public final class AppUIRules extends AppAbstractRules
{
	public static final long ENTITY = 281481206431748L;
	/** Attribute of the UI rule items holding the serialized AppUIRuleInfo. */
	public static final long RULE = 281481206431761L;

	private static final AppUIRules singleton = new AppUIRules();

	private AppUIRules()
	{
	}

	public static AppUIRules getSingleton()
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
		// The runtime type of this array decides whether the cast in getRules to AppUIRuleInfo[]
		// succeeds.
		return new AppUIRuleInfo[size];
	}

	/** All UI rules, in sort order. */
	public static AppUIRuleInfo[] getRules()
	{
		// The cast fails unless the base class built this array through newArray.
		return (AppUIRuleInfo[])singleton.getInfos();
	}

	public static AppUIRuleInfo getRule(AppOID id)
	{
		return (AppUIRuleInfo)singleton.getInfo(id);
	}

	public static AppOID[] getRuleIDsFromAppEntity(AppOID entityID)
	{
		return singleton.getIDs(entityID);
	}

	/**
	 * The rules of the entity type that run on the event, in sort order; a rule run on field
	 * changes only applies when triggerAttribute is one of its trigger attributes.
	 */
	public static AppUIRuleInfo[] getInfosForEntityAndAction(AppOID entityID, int eventType, AppOID[] triggerAttribute, Object parentObj)
	{
		List<AppUIRuleInfo> v = new ArrayList<AppUIRuleInfo>();
		// The entity type must match exactly. Unlike AppDBRules.runRules, rules of a base type are
		// not included.
		for (AppUIRuleInfo r : getRules())
			if (!r.getBlocked() && entityID.equals(r.getEntityID()) && r.hasEventType(eventType)
				&& (eventType != AppUIRuleEventTypeEnum.FIELD_CHANGED || r.isTriggeredBy(triggerAttribute)))
				v.add(r);
		// Keeps the order of getRules().
		return v.toArray(new AppUIRuleInfo[v.size()]);
	}

	public static void saveRule(AppSession session, AppUIRuleInfo rule)
	{
		singleton.save(session, rule);
	}

	public static void saveRules(AppSession session, AppUIRuleInfo[] rules)
	{
		// Rules are saved one at a time; if one fails, the loop stops and the rules before it have
		// already been passed to save.
		for (AppUIRuleInfo r : rules)
			singleton.save(session, r);
	}

	public static void removeRule(AppSession session, AppUIRuleInfo rule)
	{
		singleton.remove(session, rule);
	}

	/**
	 * The attributes a form must load for the dynamic-forms rules of its entity whose insertion
	 * marker is on the form: the first attribute of each relation path's source.
	 */
	public AppList getDynamicFormAttributes(AppFormInfo form)
	{
		// Markers are matched with equals, so a differently spelled marker finds no action.
		List<String> markers = Arrays.asList(form.getUniqueInsertionMarkers());
		AppList attributes = new AppList();
		for (AppUIRuleInfo r : getRules())
		{
			// Blocked rules and rules of other entity types add no attributes.
			if (r.getBlocked() || !form.getEntityInfo().getID().equals(r.getEntityID()))
				continue;
			for (IAppActionInfo a : r.getActions())
			{
				if (!(a instanceof AppDynamicFormsByRelationsInfo)
					|| !markers.contains(((AppDynamicFormsByRelationsInfo)a).getInsertionMarker()))
					continue;
				// Source paths that are null or empty are skipped. An attribute shared by several
				// paths is added only once.
				for (AppRelationPathInfo p : ((AppDynamicFormsByRelationsInfo)a).getRelationPathInfos())
					if (p.getSourceAttribute() != null && p.getSourceAttribute().length > 0
						&& !attributes.containsItem(p.getSourceAttribute()[0]))
						attributes.addItem(p.getSourceAttribute()[0]);
			}
		}
		return attributes;
	}
}
