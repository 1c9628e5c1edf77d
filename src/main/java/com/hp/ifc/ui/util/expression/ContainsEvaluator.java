package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'CONTAINS' operator on string attributes.
 */
public class ContainsEvaluator implements IExpressionEvaluator
{

	public static final ContainsEvaluator INSTANCE = new ContainsEvaluator();

	private ContainsEvaluator()
	{
	}

	/**
	 * Returns true if actualValue 'CONTAINS' conditionValue1.
	 */
	public boolean evaluate(Object actualValue, Object conditionValue1, Object conditionValue2)
	{
		if (actualValue instanceof String)
		{
			String actual = (String) actualValue;
			// Matching ignores case; a null or non-String conditionValue1 throws here.
			return actual.toLowerCase().contains(((String) conditionValue1).toLowerCase());
		}
		else
		{
			// A null or non-String actual value never contains anything.
			return false;
		}
	}
}
