/*
 * Relation path action of type LIMIT_BY_RELATIONS that also names the reference field to limit.
 */
package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.types.AppOID;

/** Limits a reference field of the item to the items reached through relation paths. */
public class AppRuleLimitRangeByRelationsInfo extends AppRuleRelationPathInfo
{
	private static final long serialVersionUID = 1L;

	private AppOID[] targetAttribute;

	public int getType()
	{
		return AppRuleActionTypeEnum.LIMIT_BY_RELATIONS;
	}

	public AppOID[] getTargetAttribute()
	{
		return targetAttribute;
	}

	public void setTargetAttribute(AppOID[] targetAttribute)
	{
		this.targetAttribute = targetAttribute;
	}

	public String getTargetAttributeAsString()
	{
		// Returns null, not "", when no target is set, unlike the other attribute text getters of
		// these actions.
		return targetAttribute == null ? null : AppDictionary.getInstance().getAttributeText(targetAttribute, false);
	}
}
