/*
 * Holds one rule: its entity type, condition compound, direct actions and action references,
 * category, blocked flag, sort order and event types. The constructors and setters turn null into
 * empty values, so the text and clone methods use these fields without null checks.
 * toString(session) and getDeltas build text from the subclass's event-type names and the
 * condition and action text. compareTo orders rules by sortOrder, and clone copies the mutable
 * parts.
 */
package com.hp.ifc.rep.rules;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

/**
 * Base of UI rules and database rules: the entity type they belong to, the events they run on,
 * a condition and the actions run when it holds. Rules sort by their sort order.
 */
public abstract class AppAbstractRuleInfo extends AppAbstractInfo implements IAppComparable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private AppOID entityID;
	/**
	 * These defaults are non-null, so a rule from the no-argument constructor can be described and
	 * cloned at once.
	 */
	private AppRuleConditionCompound expression = new AppRuleConditionCompound();
	private IAppActionInfo[] actions = new IAppActionInfo[0];
	private AppRuleActionRefInfo[] actionRefs = new AppRuleActionRefInfo[0];
	private AppOID category;
	private boolean blocked;
	private int sortOrder;
	private Vector<Integer> eventTypes = new Vector<Integer>();

	protected AppAbstractRuleInfo()
	{
		// The inherited name starts empty, so toString of a new rule gives "" rather than null.
		name = "";
	}

	protected AppAbstractRuleInfo(String name, AppOID entityID, AppRuleConditionCompound expression,
		IAppActionInfo[] actions, AppRuleActionRefInfo[] actionRefs, AppOID category, boolean blocked,
		int sortOrder, Vector<Integer> eventTypes)
	{
		// this() runs first, then each field is set. The setters turn null arguments into empty
		// values.
		this();
		this.name = name;
		this.entityID = entityID;
		setExpression(expression);
		setActions(actions);
		setActionRefs(actionRefs);
		this.category = category;
		this.blocked = blocked;
		this.sortOrder = sortOrder;
		setEventTypes(eventTypes);
	}

	/** The rule's OID, made when first asked for; a stored rule has its item's OID. */
	public AppOID getID()
	{
		// The first call on a new rule creates a fresh OID and keeps it. AppAbstractRules.save
		// calls getIDIfAny first, so an unsaved rule takes the new item's OID instead.
		if (id == null)
			id = AppOIDFactory.create();
		return id;
	}

	/** The OID if the rule has one yet, else null. */
	AppOID getIDIfAny()
	{
		// Unlike getID, this never creates an OID, which lets callers tell an unsaved rule apart.
		return id;
	}

	public void setID(AppOID id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public AppOID getEntityID()
	{
		return entityID;
	}

	public void setEntityID(AppOID entityID)
	{
		this.entityID = entityID;
	}

	public AppRuleConditionCompound getExpression()
	{
		return expression;
	}

	public void setExpression(AppRuleConditionCompound expression)
	{
		this.expression = expression == null ? new AppRuleConditionCompound() : expression;
	}

	public IAppActionInfo[] getActions()
	{
		return actions;
	}

	public void setActions(IAppActionInfo[] actions)
	{
		this.actions = actions == null ? new IAppActionInfo[0] : actions;
	}

	public AppRuleActionRefInfo[] getActionRefs()
	{
		return actionRefs;
	}

	public void setActionRefs(AppRuleActionRefInfo[] actionRefs)
	{
		this.actionRefs = actionRefs == null ? new AppRuleActionRefInfo[0] : actionRefs;
	}

	public AppOID getCategory()
	{
		return category;
	}

	public void setCategory(AppOID category)
	{
		this.category = category;
	}

	public boolean getBlocked()
	{
		return blocked;
	}

	public void setEnabled(boolean enabled)
	{
		// setEnabled(false) sets blocked; setEnabled(true) clears it.
		blocked = !enabled;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public Vector<Integer> getEventTypes()
	{
		return eventTypes;
	}

	public void setEventTypes(Vector<Integer> eventTypes)
	{
		this.eventTypes = eventTypes == null ? new Vector<Integer>() : eventTypes;
	}

	public boolean hasEventType(int eventType)
	{
		// Vector.contains compares by equals, so any Integer with the same value matches.
		return eventTypes.contains(Integer.valueOf(eventType));
	}

	public void addEventType(int eventType)
	{
		// Keeps the list free of duplicates when types are added here. setEventTypes takes a
		// vector as it is given.
		if (!hasEventType(eventType))
			eventTypes.add(Integer.valueOf(eventType));
	}

	public void removeEventType(int eventType)
	{
		// Boxing picks Vector.remove(Object), which removes the value 5, not the element at index
		// 5.
		eventTypes.remove(Integer.valueOf(eventType));
	}

	/** The names of the event types, as the wizard lists them. */
	protected abstract String getEventTypesString();

	/** Checks the rule before it is stored; throws an AppException naming what is wrong. */
	public abstract void validate();

	public String getConditionsString(AppSession session)
	{
		return expression.toString(session);
	}

	public String getActionsString(AppSession session)
	{
		StringBuilder sb = new StringBuilder();
		// Direct actions come first, then references, joined by ", ". Two actions A and B and one
		// reference R give "A, B, R".
		for (IAppActionInfo a : actions)
			sb.append(sb.length() > 0 ? ", " : "").append(a);
		for (AppRuleActionRefInfo r : actionRefs)
			sb.append(sb.length() > 0 ? ", " : "").append(r);
		return sb.toString();
	}

	/** The description the wizard pages show. */
	public String toString(AppSession session)
	{
		// Three lines: event types, conditions, actions.
		return getEventTypesString() + "\n" + getConditionsString(session) + "\n" + getActionsString(session);
	}

	/** The fields that differ from other: from this rule's value to other's. */
	public Vector<AppAbstractInfo.Delta> getDeltas(AppAbstractRuleInfo other, AppSession session)
	{
		Vector<AppAbstractInfo.Delta> v = new Vector<AppAbstractInfo.Delta>();
		// Event types, conditions and actions are compared as text. A change that leaves the text
		// the same gives no delta.
		addDelta(v, "Name", name, other.name);
		addDelta(v, "Blocked", Boolean.valueOf(blocked), Boolean.valueOf(other.blocked));
		addDelta(v, "Category", category, other.category);
		addDelta(v, "Event types", getEventTypesString(), other.getEventTypesString());
		addDelta(v, "Conditions", getConditionsString(session), other.getConditionsString(session));
		addDelta(v, "Actions", getActionsString(session), other.getActionsString(session));
		return v;
	}

	private static void addDelta(Vector<AppAbstractInfo.Delta> v, String field, Object from, Object to)
	{
		// Two nulls give no delta, and null against a value gives one. Otherwise from.equals(to)
		// decides.
		if (from == null ? to != null : !from.equals(to))
			v.add(new AppAbstractInfo.Delta(field, from, to));
	}

	public int compareTo(Object o)
	{
		// The argument must be a rule, or the cast throws ClassCastException. Integer.compare
		// avoids the overflow that subtraction would give, for example Integer.MIN_VALUE against
		// 1.
		return Integer.compare(sortOrder, ((AppAbstractRuleInfo)o).sortOrder);
	}

	/** A copy with its own condition, actions, references and event types. */
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone is shallow, so the lines below replace the condition, actions, references
		// and event types. Edits to the copy then do not reach the original. id, entityID and
		// category stay shared references. Each action must be an AppAbstractRuleActionInfo, or
		// the cast throws.
		AppAbstractRuleInfo r = (AppAbstractRuleInfo)super.clone();
		r.expression = (AppRuleConditionCompound)expression.clone();
		r.actions = new IAppActionInfo[actions.length];
		for (int i = 0; i < actions.length; i++)
			r.actions[i] = (IAppActionInfo)((AppAbstractRuleActionInfo)actions[i]).clone();
		r.actionRefs = new AppRuleActionRefInfo[actionRefs.length];
		for (int i = 0; i < actionRefs.length; i++)
			r.actionRefs[i] = (AppRuleActionRefInfo)actionRefs[i].clone();
		r.eventTypes = new Vector<Integer>(eventTypes);
		return r;
	}

	public String toString()
	{
		return name;
	}
}
