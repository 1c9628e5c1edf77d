/*
 * Tests whether the actual value is at least the first condition value and ignores the second; the
 * inherited compare puts numbers and dates on a common Double scale.
 */
package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'GREATER_THAN_EQUAL' operator.
 */
public class GeEvaluator extends ComparableEvaluator implements IExpressionEvaluator
{

	public static final GeEvaluator INSTANCE = new GeEvaluator();

	private GeEvaluator()
	{
	}

	/** Returns true if actualValue 'GREATER_THAN_EQUAL' conditionValue1. */
	public boolean evaluate(Object actualValue, Object conditionValue1, Object conditionValue2)
	{
		if (actualValue instanceof Comparable && conditionValue1 instanceof Comparable)
		{
			Comparable first = (Comparable) actualValue;
			Comparable second = (Comparable) conditionValue1;
			
			if (compare(first, second) >= 0)
			{
				return true;
			}
		}
		
		// A null or non-Comparable operand on either side lands here as false.
		return false;
	}
}
