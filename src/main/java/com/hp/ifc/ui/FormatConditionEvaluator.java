package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.expression.ExpressionEvalEngine;
import com.hp.ifc.ui.util.expression.IExpressionEvaluator;

/**
 * Evaluates a format condition with the expression evaluator of its operator.
 */
public class FormatConditionEvaluator
{
	final AppFormatInfo fi;
	final AppOID[] ai;
	final int operator;
	final Object fromValue;
	final Object toValue;
	final IExpressionEvaluator ie;
	int colIndex;
		
	/**
	 * @param fi
	 * @param ai
	 * @param operator
	 * @param fromValue
	 * @param toValue
	 */
	FormatConditionEvaluator(AppFormatInfo fi, 
							 AppOID[] ai, 
							 int operator, 
							 Object fromValue, 
							 Object toValue)
	{
		// -1 marks the column index as not yet assigned.
		this.colIndex = -1;
		this.fi = fi;
		this.ai = ai;
		this.operator = operator;
		this.fromValue = fromValue;
		this.toValue = toValue;
		// The evaluator is fixed per operator when the object is built, so evaluate does no
		// lookup.
		this.ie = ExpressionEvalEngine.getExpressionEvaluator(operator);
	}
	public boolean evaluate(final Object actualValue)
	{
		// The from and to values are passed on every call; an operator that needs only one bound
		// gets the other anyway.
		return ie.evaluate(actualValue, fromValue, toValue);
	}
}
