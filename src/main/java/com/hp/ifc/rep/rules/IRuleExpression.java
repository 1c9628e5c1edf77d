package com.hp.ifc.rep.rules;

import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/** A node of a rule condition: a single condition or a compound of them. */
public interface IRuleExpression extends Serializable, Cloneable
{
	/** A blocked expression is left out of the evaluation and of the condition text. */
	boolean isBlocked();

	void setBlocked(boolean blocked);

	boolean isNegator();

	void setNegator(boolean negator);

	/**
	 * The expression as readable text. AppRuleConditionInfo puts "NOT " in front when it is
	 * negated.
	 */
	String toString(AppSession session);
}
