/*
 * Rule action of type DATA_UPDATE holding its field updates. The array is never null, because it
 * starts empty and the setter turns null into empty, so clone can walk it without a check.
 */
package com.hp.ifc.rep.rules.actions;

/** Updates field values of the item, one AppRuleUpdateDataInfo per field. */
public class AppRuleDataUpdatesInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	private AppRuleUpdateDataInfo[] updateDataInfos = new AppRuleUpdateDataInfo[0];

	public int getType()
	{
		return AppRuleActionTypeEnum.DATA_UPDATE;
	}

	public AppRuleUpdateDataInfo[] getUpdateDataInfos()
	{
		return updateDataInfos;
	}

	public void setUpdateDataInfos(AppRuleUpdateDataInfo[] updateDataInfos)
	{
		// Null becomes an empty array, keeping the non-null rule.
		this.updateDataInfos = updateDataInfos == null ? new AppRuleUpdateDataInfo[0] : updateDataInfos;
	}

	public Object clone() throws CloneNotSupportedException
	{
		AppRuleDataUpdatesInfo c = (AppRuleDataUpdatesInfo)super.clone();
		// super.clone shares the array, so entries are cloned one by one and editing the copy
		// leaves this action unchanged.
		c.updateDataInfos = new AppRuleUpdateDataInfo[updateDataInfos.length];
		for (int i = 0; i < updateDataInfos.length; i++)
			c.updateDataInfos[i] = (AppRuleUpdateDataInfo)updateDataInfos[i].clone();
		return c;
	}
}
