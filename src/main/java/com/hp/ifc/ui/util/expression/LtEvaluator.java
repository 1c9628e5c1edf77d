/*
 * Tests whether the actual value is strictly below the first condition value and ignores the
 * second; the inherited compare turns numbers and dates into Double first.
 */
package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'LESS_THAN' operator.
 */
public class LtEvaluator extends ComparableEvaluator implements IExpressionEvaluator
{

	public static final LtEvaluator INSTANCE = new LtEvaluator();

	private LtEvaluator()
	{
	}

	/** Returns true if actualValue 'LESS_THAN' conditionValue1. */
	public boolean evaluate(Object actualValue, Object conditionValue1, Object conditionValue2)
	{
		if (actualValue instanceof Comparable && conditionValue1 instanceof Comparable)
		{
			Comparable first = (Comparable) actualValue;
			Comparable second = (Comparable) conditionValue1;

			if (compare(first, second) < 0)
			{
				return true;
			}
		}

		// A null on either side also falls through to false.
		return false;
	}
}
