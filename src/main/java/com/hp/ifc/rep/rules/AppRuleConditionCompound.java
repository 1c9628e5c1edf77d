/*
 * A node of a rule's condition tree. Its child expressions, which are compounds or
 * AppRuleConditionInfo, are joined by one operator, and the node can be negated or blocked.
 * getExpressionsExlusiveBlocked drops blocked children before getWhere builds the query clause and
 * toString builds the text, so a blocked child affects neither. Both methods and clone recurse
 * through nested compounds.
 */
package com.hp.ifc.rep.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.List;

/** Expressions joined by AND (operator 1) or OR (operator 2), optionally negated. */
public class AppRuleConditionCompound implements IRuleExpression
{
	private static final long serialVersionUID = 1L;

	public static final int AND = 1;
	public static final int OR = 2;

	/**
	 * Defaults to AND. toString prints any operator other than OR as AND.
	 */
	private int operator = AND;
	private boolean negator;
	/**
	 * The parent reads this flag through isBlocked when it filters its children. None of this
	 * compound's own methods read it.
	 */
	private boolean blocked;
	private IRuleExpression[] expressions = new IRuleExpression[0];

	public AppRuleConditionCompound()
	{
	}

	public AppRuleConditionCompound(int operator, boolean negator, boolean blocked)
	{
		this.operator = operator;
		this.negator = negator;
		this.blocked = blocked;
	}

	public int getOperator()
	{
		return operator;
	}

	public void setOperator(int operator)
	{
		this.operator = operator;
	}

	public boolean isNegator()
	{
		return negator;
	}

	public void setNegator(boolean negator)
	{
		this.negator = negator;
	}

	public boolean isBlocked()
	{
		return blocked;
	}

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public IRuleExpression[] getExpressions()
	{
		return expressions;
	}

	/** null empties the compound. */
	public void setExpressions(IRuleExpression[] expressions)
	{
		// The array is kept as given, not copied.
		this.expressions = expressions == null ? new IRuleExpression[0] : expressions;
	}

	/** The expressions that are not blocked. */
	public IRuleExpression[] getExpressionsExlusiveBlocked()
	{
		List<IRuleExpression> v = new ArrayList<IRuleExpression>();
		// Null entries are skipped as well as blocked ones.
		for (IRuleExpression e : expressions)
			if (e != null && !e.isBlocked())
				v.add(e);
		return v.toArray(new IRuleExpression[v.size()]);
	}

	/**
	 * The where clause selecting the items of entityInfo that meet this compound (AppWhere keys: 1
	 * joins by AND, 2 by OR), or null when it holds no active condition.
	 */
	public AppWhere getWhere(AppEntityInfo entityInfo, AppSession session)
	{
		IRuleExpression[] active = getExpressionsExlusiveBlocked();
		// Nothing active gives null. A parent then leaves the nested compound out, so AND(a,
		// AND()) filters by a alone.
		if (active.length == 0)
			return null;
		AppWhere where = new AppWhere();
		// Each child's clause or criterion is put under this compound's operator key.
		for (IRuleExpression e : active)
		{
			if (e instanceof AppRuleConditionCompound)
			{
				AppWhere w = ((AppRuleConditionCompound)e).getWhere(entityInfo, session);
				if (w != null)
					where.putValue(operator, w);
			}
			else
			{
				// Any child that is not a compound must be an AppRuleConditionInfo. The child's
				// negation goes on its criterion, and the compound's own negation goes on the
				// clause through setNot.
				AppRuleConditionInfo ci = (AppRuleConditionInfo)e;
				AppCriterium c = ci.toCriterium(null, session);
				c.setNegator(ci.isNegator());
				where.putValue(operator, c);
			}
		}
		where.setNot(negator);
		return where;
	}

	public String toString(AppSession session)
	{
		return toString(session, false);
	}

	/** The condition text; with multiLine every condition starts a line of its own. */
	public String toString(AppSession session, boolean multiLine)
	{
		IRuleExpression[] active = getExpressionsExlusiveBlocked();
		StringBuilder sb = new StringBuilder();
		if (negator)
			sb.append("NOT ");
		// Parentheses only when two or more conditions are active. NOT with OR over a and b gives
		// "NOT (a OR b)", one child gives "a", and none gives "" or "NOT ".
		if (active.length > 1)
			sb.append("(");
		// multiLine breaks before the operator, giving "(a\nAND b)".
		String sep = (multiLine ? "\n" : " ") + (operator == OR ? "OR" : "AND") + " ";
		for (int i = 0; i < active.length; i++)
		{
			if (i > 0)
				sb.append(sep);
			if (active[i] instanceof AppRuleConditionCompound)
				sb.append(((AppRuleConditionCompound)active[i]).toString(session, multiLine));
			else
				sb.append(active[i].toString(session));
		}
		if (active.length > 1)
			sb.append(")");
		return sb.toString();
	}

	public Object clone() throws CloneNotSupportedException
	{
		AppRuleConditionCompound c = (AppRuleConditionCompound)super.clone();
		c.expressions = new IRuleExpression[expressions.length];
		// Each child is cloned by its own type, so nested compounds are copied recursively. A
		// child of any other type makes the cast throw.
		for (int i = 0; i < expressions.length; i++)
			c.expressions[i] = expressions[i] instanceof AppRuleConditionCompound
				? (IRuleExpression)((AppRuleConditionCompound)expressions[i]).clone()
				: (IRuleExpression)((AppRuleConditionInfo)expressions[i]).clone();
		return c;
	}
}
