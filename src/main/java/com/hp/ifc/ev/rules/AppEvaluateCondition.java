package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.expression.ExpressionEvalEngine;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Evaluates a rule condition against the values of an item: a form's entity on the client, or
 * the item the server is storing.
 */
public final class AppEvaluateCondition
{
	private static final String context = "RuleManager:Condition";

	/** The values of the item a rule runs for. */
	public interface IValues
	{
		/** The value at the path of attribute OIDs, references followed; references as AppOID. */
		Object getValue(AppOID[] path);

		/** Whether the value at path differs from the one stored. */
		boolean isChanged(AppOID[] path);

		void setValue(AppOID[] path, Object value);

		/** The account the item is handled for. */
		AppOID getUserID();

		/** The items the set attribute holds (database rules on the server); none by default. */
		default List<IValues> getItems(AppOID set)
		{
			// A new list on each call, so callers may add to it.
			return new ArrayList<IValues>();
		}
	}

	private AppEvaluateCondition()
	{
	}

	/** The values of a client entity. */
	public static IValues values(final IAppEntity entity)
	{
		return new IValues()
		{
			public Object getValue(AppOID[] path)
			{
				// References come back as their OID, to compare with stored AppOID values.
				Object v = entity.getValue(path);
				return v instanceof IAppEntity ? ((IAppEntity)v).getID() : v;
			}

			public boolean isChanged(AppOID[] path)
			{
				IAppEntity owner = entity;
				// Walks to the entity holding the last attribute; path [a, b] checks b on the item
				// that a refers to. A null reference on the way means not changed.
				for (int i = 0; i < path.length - 1 && owner != null; i++)
					owner = owner.getValueAsEntity(path[i].longValue());
				return owner != null && owner.isChanged(path[path.length - 1]);
			}

			public void setValue(AppOID[] path, Object value)
			{
				entity.setValue(path, value, true);
			}

			public AppOID getUserID()
			{
				return entity.getSession().getAccountID();
			}
		};
	}

	public static boolean evaluate(AppRuleConditionCompound expression, IAppEntity entity, String ruleName,
		boolean ignoreCase, boolean debug)
	{
		return evaluate(expression, values(entity), ruleName, ignoreCase, debug);
	}

	/**
	 * Whether the item meets the condition; blocked parts are left out, and an empty compound
	 * holds. With ignoreCase texts compare regardless of case.
	 */
	public static boolean evaluate(AppRuleConditionCompound expression, IValues item, String ruleName,
		boolean ignoreCase, boolean debug)
	{
		boolean result = evaluateExpression(expression, item, ignoreCase);
		if (debug)
			AppLog.log(context, "Rule '" + ruleName + "': condition is " + result);
		return result;
	}

	private static boolean evaluateExpression(IRuleExpression expression, IValues item, boolean ignoreCase)
	{
		boolean result;
		if (expression instanceof AppRuleConditionCompound)
		{
			AppRuleConditionCompound compound = (AppRuleConditionCompound)expression;
			// AND starts true and stops at the first false part; OR starts false and stops at the
			// first true one. An OR with no active parts holds, like an empty AND.
			boolean or = compound.getOperator() == AppRuleConditionCompound.OR;
			IRuleExpression[] active = compound.getExpressionsExlusiveBlocked();
			result = !or || active.length == 0;
			for (IRuleExpression e : active)
				if (evaluateExpression(e, item, ignoreCase) == or)
				{
					result = or;
					break;
				}
		}
		else
			result = evaluateCondition((AppRuleConditionInfo)expression, item, ignoreCase);
		// Negation comes last, so a negated empty compound is false.
		return expression.isNegator() ? !result : result;
	}

	private static boolean evaluateCondition(AppRuleConditionInfo condition, IValues item, boolean ignoreCase)
	{
		AppOID[] path = condition.getAttribute();
		// Both sides are normalized the same way, so ignoreCase lowercases the value and the
		// operands alike.
		Object value = normalize(item.getValue(path), ignoreCase);
		Object[] values;
		AppOID[] compare = condition.getCompareAttribute();
		// A compare attribute replaces the fixed values with the item's value at that path.
		if (compare != null && compare.length > 0)
			values = new Object[] { item.getValue(compare) };
		else
			values = condition.getValues();
		// Cloned so that normalizing leaves the condition's own array unchanged; null becomes no
		// values.
		values = values == null ? new Object[0] : values.clone();
		for (int i = 0; i < values.length; i++)
			values[i] = normalize(values[i], ignoreCase);

		int op = condition.getOperator();
		switch (op)
		{
		case AppCriteriumOperatorEnum.EQUAL:
			return isOneOf(value, values);
		case AppCriteriumOperatorEnum.NOT_EQUAL:
			return !isOneOf(value, values);
		case AppCriteriumOperatorEnum.GREATER:
		case AppCriteriumOperatorEnum.LESS:
		case AppCriteriumOperatorEnum.GREATER_EQUAL:
		case AppCriteriumOperatorEnum.LESS_EQUAL:
		case AppCriteriumOperatorEnum.BETWEEN:
		case AppCriteriumOperatorEnum.NOT_BETWEEN:
		case AppCriteriumOperatorEnum.CONTAINS:
		case AppCriteriumOperatorEnum.NOT_CONTAINS:
			// The evaluator gets the first two operands, null where missing; BETWEEN with values
			// [1, 5] checks against 1 and 5.
			return ExpressionEvalEngine.getExpressionEvaluator(op).evaluate(value, first(values, 0), first(values, 1));
		case AppCriteriumOperatorEnum.EMPTY:
			return isEmpty(value);
		case AppCriteriumOperatorEnum.NOT_EMPTY:
			return !isEmpty(value);
		case AppCriteriumOperatorEnum.CURRENT_USER:
			// Compares the referenced OID with the account; an empty field is never the current
			// user.
			return value != null && value.equals(item.getUserID());
		case AppCriteriumOperatorEnum.LIKE:
			return isLike(value, first(values, 0));
		case AppCriteriumOperatorEnum.NOT_LIKE:
			return !isLike(value, first(values, 0));
		case AppCriteriumOperatorEnum.UNDER:
			// Takes the path rather than the value, because it walks up the parent chain.
			return isUnder(item, path, values);
		case AppCriteriumOperatorEnum.NOT_UNDER:
			return !isUnder(item, path, values);
		case AppCriteriumOperatorEnum.CHANGED:
			return item.isChanged(path);
		case AppCriteriumOperatorEnum.LAST_DAYS:
		case AppCriteriumOperatorEnum.NEXT_DAYS:
			return isInDays(value, first(values, 0), op == AppCriteriumOperatorEnum.NEXT_DAYS);
		default:
			// An unknown operator throws instead of quietly evaluating to false.
			throw new IllegalArgumentException("rule operator " + op);
		}
	}

	/** The value at index, or null. */
	private static Object first(Object[] values, int index)
	{
		return index < values.length ? values[index] : null;
	}

	private static Object normalize(Object value, boolean ignoreCase)
	{
		// Arrays are cloned and normalized element by element, so nested references become OIDs
		// too.
		if (value instanceof IAppEntity)
			return ((IAppEntity)value).getID();
		if (ignoreCase && value instanceof String)
			return ((String)value).toLowerCase();
		if (value instanceof Object[])
		{
			Object[] a = ((Object[])value).clone();
			for (int i = 0; i < a.length; i++)
				a[i] = normalize(a[i], ignoreCase);
			return a;
		}
		return value;
	}

	/** Equal to one of the values; the values may also hold one list. Nulls past the first value are unset bounds. */
	private static boolean isOneOf(Object value, Object[] values)
	{
		// A nested array adds its elements: values [[1, 2], null] give [1, 2]. A null first value
		// is kept, and an empty list gets null, so EQUAL with no values matches an empty field.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] instanceof Object[])
				list.addAll(Arrays.asList((Object[])values[i]));
			else if (values[i] != null || i == 0)
				list.add(values[i]);
		}
		if (list.isEmpty())
			list.add(null);
		for (Object v : list)
			if (ExpressionEvalEngine.getExpressionEvaluator(0).evaluate(value, v, null))
				return true;
		return false;
	}

	private static boolean isEmpty(Object value)
	{
		// Empty text and an empty multi-value count as empty, as well as null.
		return value == null || "".equals(value) || (value instanceof Object[] && ((Object[])value).length == 0);
	}

	/** * stands for any text, ? for one character. */
	private static boolean isLike(Object value, Object pattern)
	{
		// Only text can match. Matching ignores case whatever ignoreCase says.
		if (!(value instanceof String) || pattern == null)
			return false;
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toString().toCharArray())
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		// matches() needs the whole text; DOTALL lets * span line breaks.
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher((String)value).matches();
	}

	/** Whether the referenced item is one of the values or below one of them in its tree. */
	private static boolean isUnder(IValues item, AppOID[] path, Object[] values)
	{
		// parent is the parent attribute of the referenced entity type. Without one, only the item
		// itself is checked.
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(path[path.length - 1]);
		AppOID parent = ai.getEntityToInfo() == null ? null : ai.getEntityToInfo().getParentAttributeID();
		AppOID[] p = path;
		// At most 100 levels, which also ends a parent chain that loops.
		for (int depth = 0; depth < 100; depth++)
		{
			Object v = normalize(item.getValue(p), false);
			if (v == null)
				return false;
			if (isOneOf(v, values))
				return true;
			if (parent == null)
				return false;
			// Adds one parent step per level: [a] becomes [a, parent], then [a, parent, parent].
			p = Arrays.copyOf(p, p.length + 1);
			p[p.length - 1] = parent;
		}
		return false;
	}

	/** Whether the date (an AppCalendar or its stored day serial) lies within the given number of days before (or after) now. */
	private static boolean isInDays(Object value, Object days, boolean next)
	{
		// A value that is neither a date nor a day serial, or a day count that is not a number,
		// gives false.
		if (!(value instanceof AppCalendar || value instanceof Double) || !(days instanceof Number))
			return false;
		double v = value instanceof Double ? (Double)value : ((AppCalendar)value).toDouble();
		double now = new AppCalendar().toDouble();
		double n = ((Number)days).doubleValue();
		// Fractions of a day count. With 7 days, LAST_DAYS holds from now - 7 up to now, so a
		// future date fails.
		return next ? v >= now && v <= now + n : v <= now && v >= now - n;
	}
}
