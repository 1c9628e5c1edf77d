package com.hp.ifc.rep.rules.dbrules;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.types.AppOID;

import java.util.Vector;

/** A rule the server runs when an item of its entity type is created, changed or deleted. */
public class AppDBRuleInfo extends AppAbstractRuleInfo
{
	/**
	 * The version stays 1 because rules are stored as serialized AppDBRuleInfo objects, and a
	 * different version would stop saved rules from being read back.
	 */
	private static final long serialVersionUID = 1L;

	public AppDBRuleInfo()
	{
	}

	public AppDBRuleInfo(String name, AppOID entityID, AppRuleConditionCompound expression,
		IAppActionInfo[] actions, AppRuleActionRefInfo[] actionRefs, AppOID category, boolean blocked,
		int sortOrder, Vector<Integer> eventTypes)
	{
		super(name, entityID, expression, actions, actionRefs, category, blocked, sortOrder, eventTypes);
	}

	protected String getEventTypesString()
	{
		// A rule without an entity type still gets its event names, with an empty entity text,
		// e.g. " is created".
		String entity = getEntityID() == null ? "" : AppObjectModel.getEntityInfo(getEntityID()).getText();
		StringBuilder sb = new StringBuilder();
		// Names are joined with ", ", e.g. events 2 and 4 on "Order" give "Order is created, Order
		// is deleted".
		for (Integer t : getEventTypes())
			sb.append(sb.length() > 0 ? ", " : "").append(AppRuleEventTypeEnum.toString(t.intValue(), entity));
		return sb.toString();
	}

	/** A deleted item has no fields left to update, so a rule run on deletion cannot update any. */
	public void validate()
	{
		// Only rules that run on deletion are checked, and one matching action makes the whole
		// rule invalid.
		if (hasEventType(AppRuleEventTypeEnum.DELETED))
			for (IAppActionInfo a : getActions())
				if (a.getType() == 7 || a.getType() == 3)
					throw AppMsg.create(633318803243538L);
	}
}
