package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'NOT_EQUAL' operator.
 */
public class NotEqualEvaluator implements IExpressionEvaluator
{

	public static final NotEqualEvaluator INSTANCE = new NotEqualEvaluator();

	private NotEqualEvaluator()
	{
	}

	/**
	 * Returns true if actualValue 'NOT_EQUAL' conditionValue1.
	 */
	public boolean evaluate(Object actualValue, Object conditionValue1, Object conditionValue2)
	{
		// Unlike EqualEvaluator, numbers are not converted, so Integer 2 and Long 2 are not equal
		// here.
		if (actualValue == null)
		{
			if (conditionValue1 != null)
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
			// A non-null actual value against a null condition gives true.
			return !actualValue.equals(conditionValue1);
		}
	}

}
