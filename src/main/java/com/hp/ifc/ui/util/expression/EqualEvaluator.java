/*
 * Tests equality of the actual value with the first condition value and ignores the second; null
 * equals only null, and non-null values use equals unless both are numbers.
 */
package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'EQUALS' operator.
 */
public class EqualEvaluator extends ComparableEvaluator implements IExpressionEvaluator
{

	public static final EqualEvaluator INSTANCE = new EqualEvaluator();

	private EqualEvaluator()
	{
	}

	/** Returns true if actualValue 'EQUALS' conditionValue1. */
	public boolean evaluate(Object actualValue, Object conditionValue1, Object conditionValue2)
	{
		if (actualValue == null)
		{
			if (conditionValue1 != null)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		if (actualValue instanceof Number && conditionValue1 instanceof Number)
		{
			// Numbers of different classes are both turned into Double here, so Integer 5 and
			// Double 5.0 match.
			if (this.compare((Comparable) actualValue, (Comparable) conditionValue1) == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return actualValue.equals(conditionValue1);
		}
	}
}
