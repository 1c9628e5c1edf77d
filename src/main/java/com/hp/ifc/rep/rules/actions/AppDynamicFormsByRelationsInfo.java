package com.hp.ifc.rep.rules.actions;

/**
 * Puts a subform into the item's form at an insertion marker: the form reached through the
 * relation paths.
 */
public class AppDynamicFormsByRelationsInfo extends AppRuleRelationPathInfo
{
	private static final long serialVersionUID = 1L;

	/**
	 * Where the subform goes in the item's form. The relation paths that reach it are inherited.
	 */
	private String insertionMarker;

	public int getType()
	{
		return AppRuleActionTypeEnum.DYNAMIC_FORMS_BY_RELATIONS;
	}

	public String getInsertionMarker()
	{
		return insertionMarker;
	}

	public void setInsertionMarker(String insertionMarker)
	{
		this.insertionMarker = insertionMarker;
	}
}
