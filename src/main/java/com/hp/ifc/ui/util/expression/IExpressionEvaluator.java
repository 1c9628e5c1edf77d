package com.hp.ifc.ui.util.expression;

/**
 * Interface that should be implemented by all operator classes.
 */
public interface IExpressionEvaluator
{

	/**
	 * conditionValue2 is read only by the range operators; the others ignore it.
	 */
	boolean evaluate(Object value, Object conditionValue1, Object conditionValue2);

}
