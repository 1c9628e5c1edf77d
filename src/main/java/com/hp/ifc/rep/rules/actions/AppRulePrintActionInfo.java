/*
 * Rule action of type PRINT carrying only the base action fields.
 */
package com.hp.ifc.rep.rules.actions;

/** Prints the item. */
public class AppRulePrintActionInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	public int getType()
	{
		return AppRuleActionTypeEnum.PRINT;
	}
}
