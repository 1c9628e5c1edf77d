/*
 * Rule action of type LIMIT_FIELD_VALUE holding one limited range per field. The array starts
 * empty and the setter maps null to empty, so it is never null and clone can copy each entry
 * without a check.
 */
package com.hp.ifc.rep.rules.actions;

/** Limits the values fields of the item may take, one AppRuleLimitedRangeInfo per field. */
public class AppRuleLimitedRangesInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	private AppRuleLimitedRangeInfo[] limitedRangeInfos = new AppRuleLimitedRangeInfo[0];

	public int getType()
	{
		return AppRuleActionTypeEnum.LIMIT_FIELD_VALUE;
	}

	public AppRuleLimitedRangeInfo[] getLimitedRangeInfos()
	{
		return limitedRangeInfos;
	}

	public void setLimitedRangeInfos(AppRuleLimitedRangeInfo[] limitedRangeInfos)
	{
		// Null becomes an empty array, so callers never need a null check.
		this.limitedRangeInfos = limitedRangeInfos == null ? new AppRuleLimitedRangeInfo[0] : limitedRangeInfos;
	}

	public Object clone() throws CloneNotSupportedException
	{
		AppRuleLimitedRangesInfo c = (AppRuleLimitedRangesInfo)super.clone();
		// A fresh array of cloned entries, since super.clone would share the array with this
		// action.
		c.limitedRangeInfos = new AppRuleLimitedRangeInfo[limitedRangeInfos.length];
		for (int i = 0; i < limitedRangeInfos.length; i++)
			c.limitedRangeInfos[i] = (AppRuleLimitedRangeInfo)limitedRangeInfos[i].clone();
		return c;
	}
}
