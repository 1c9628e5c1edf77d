/*
 * Maps an integer operator code to the single shared instance of its evaluator. Callers fetch an
 * evaluator here, then call evaluate with the actual value and one or two condition values.
 */
package com.hp.ifc.ui.util.expression;

public class ExpressionEvalEngine
{

	/**
	 * Returns the evaluator for the given operator code. There is one evaluator (and class) for each operator.
	 */
	public static IExpressionEvaluator getExpressionEvaluator(int operator)
	{

		IExpressionEvaluator evaluator;

		switch (operator)
		{
		case 0:
			evaluator = EqualEvaluator.INSTANCE;
			break;

		case 1:
			evaluator = NotEqualEvaluator.INSTANCE;
			break;

		case 2:
			evaluator = GtEvaluator.INSTANCE;
			break;

		case 3:
			evaluator = LtEvaluator.INSTANCE;
			break;

		case 4:
			evaluator = GeEvaluator.INSTANCE;
			break;

		case 5:
			evaluator = LeEvaluator.INSTANCE;
			break;

		case 6:
			evaluator = BetweenEvaluator.INSTANCE;
			break;
		
		case 7:
			evaluator = NotBetweenEvaluator.INSTANCE;
			break;

		case 8:
			evaluator = ContainsEvaluator.INSTANCE;
			break;

		case 9:
			evaluator = NotContainsEvaluator.INSTANCE;
			break;

		// Any code outside 0 to 9 throws a RuntimeException instead of returning null.
		default:
			throw new RuntimeException("not supported");
		}

		return evaluator;
	}

}
