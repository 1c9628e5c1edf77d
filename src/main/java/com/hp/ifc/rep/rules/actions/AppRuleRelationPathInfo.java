package com.hp.ifc.rep.rules.actions;

/** An action driven by relation paths from the item to related items. */
public abstract class AppRuleRelationPathInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, and the array is kept as given, not copied.
	 */
	private AppRelationPathInfo[] relationPathInfos;

	public AppRelationPathInfo[] getRelationPathInfos()
	{
		return relationPathInfos;
	}

	public void setRelationPathInfos(AppRelationPathInfo[] relationPathInfos)
	{
		this.relationPathInfos = relationPathInfos;
	}
}
