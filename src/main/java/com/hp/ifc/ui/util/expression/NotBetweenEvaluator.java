package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'NOT_BETWEEN' operator.
 */
public class NotBetweenEvaluator extends ComparableEvaluator implements IExpressionEvaluator
{
	public static final NotBetweenEvaluator INSTANCE = new NotBetweenEvaluator();

	private NotBetweenEvaluator()
	{
	}

	/** 
	 * Returns true if actualValue 'NOT_BETWEEN' conditionValue1 AND conditionValue2.
	 * Here for attributes of the same type T that is Comparable we must have the invariant:
	 * actualValue < conditionValue1 || actualValue > conditionValue2
	 * and conditionValue1 <= conditionValue2 .
	 */
	public boolean evaluate(Object actualValue, Object conditionValue1, Object conditionValue2)
	{
		// Any null or non-Comparable operand yields false, so this is not the plain negation of
		// BETWEEN.
		if (actualValue instanceof Comparable && conditionValue1 instanceof Comparable && conditionValue2 instanceof Comparable)
		{
			Comparable first = (Comparable) actualValue;
			Comparable second = (Comparable) conditionValue1;
			Comparable third = (Comparable) conditionValue2;
			
			// Both bounds are excluded from the match; with reversed bounds, every value that can
			// be compared matches.
			if (compare(first, second) < 0 || compare(first, third) > 0)
			{
				return true;
			}
		}
		
		return false;
	}
}
