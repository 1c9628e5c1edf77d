package com.hp.ifc.ui.util.expression;

/**
 * Class that evaluates the 'NOT_CONTAINS' operator on string attributes.
 */
public class NotContainsEvaluator implements IExpressionEvaluator
{

	public static final NotContainsEvaluator INSTANCE = new NotContainsEvaluator();

	private NotContainsEvaluator()
	{
	}

	/** Returns true if  'actualValue'  doesn't 'CONTAINS' conditionValue1 */
	public boolean evaluate( Object actualValue, Object conditionValue1, Object conditionValue2 )
	{
		// workaround for null attributes when applying the 'NOT_CONTAINS' operator
		if (actualValue == null && conditionValue1 != null)
		{
			// A null attribute counts as not containing any given text.
			return true;
		}
		
		if ( actualValue instanceof String)
		{
			String actual = (String) actualValue ;
			// Matching ignores case; a null or non-String conditionValue1 throws here.
			return !actual.toLowerCase().contains(((String) conditionValue1).toLowerCase());
		}
		
		// Two nulls, or an actual value that is not a String, give false.
		return false;
	}
}
