package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.ev.rules.AppEvaluateCondition;

/**
 * Shows a message to the user. Severity (a code of entity 372672): 0 information, 1 question
 * whether to go on, 2 critical, which stops the rule.
 */
public class AppRuleNotificationActionInfo extends AppAbstractRuleActionInfo
{
	private static final long serialVersionUID = 1L;

	private int severity;
	private String messageText;

	public int getType()
	{
		return AppRuleActionTypeEnum.NOTIFICATION;
	}

	public int getSeverity()
	{
		return severity;
	}

	public void setSeverity(int severity)
	{
		this.severity = severity;
	}

	/** The message; "[attribute name]" stands for that attribute's value in the item. */
	public String getMessageText()
	{
		return messageText;
	}

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	/** The message with the item's values filled in. */
	public String getSubstitutedMessageText()
	{
		// Only valid during a run. With no item handed over, getParamEntity returns null and this
		// throws NullPointerException.
		return AppRuleParameterInfo.substitute(messageText, getParamEntity().getEntityInfo(),
			AppEvaluateCondition.values(getParamEntity()));
	}
}
