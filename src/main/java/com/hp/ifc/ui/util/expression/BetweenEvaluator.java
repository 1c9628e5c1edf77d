package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'BETWEEN' operator.
 */
public class BetweenEvaluator extends ComparableEvaluator implements IExpressionEvaluator
{

	public static final BetweenEvaluator INSTANCE = new BetweenEvaluator();

	private BetweenEvaluator()
	{
	}

	/**
	 * Returns true if actualValue 'BETWEEN' conditionValue1 AND conditionValue2. Here for attributes of the same type T
	 * that is Comparable we must have the invariant: actualValue >= conditionValue1 && actualValue <= conditionValue2
	 * and conditionValue1 <= conditionValue2 .
	 */
	public boolean evaluate(Object actualValue, Object conditionValue1, Object conditionValue2)
	{
		// Any null or non-Comparable operand yields false, so a missing bound never matches.
		if (actualValue instanceof Comparable && conditionValue1 instanceof Comparable && conditionValue2 instanceof Comparable)
		{
			Comparable first = (Comparable) actualValue;
			Comparable second = (Comparable) conditionValue1;
			Comparable third = (Comparable) conditionValue2;
			
			// Both bounds are inclusive; with bounds given in reverse order, such as 10 and 1, no
			// value matches.
			if (compare(first, second) >= 0 && compare(first, third) <= 0)
			{
				return true;
			}
		}
		
		return false;
	}

}
