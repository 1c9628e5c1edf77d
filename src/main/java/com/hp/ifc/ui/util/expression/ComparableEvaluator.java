package com.hp.ifc.ui.util.expression;

import com.hp.ifc.types.AppCalendar;

import java.util.Date;

/**
 * Base class for evaluations that use Comparable attributes.
 */
public abstract class ComparableEvaluator implements IExpressionEvaluator
{

	/**
	 * Comparison of Comparable attributes. Converts Dates into decimal serial and numerical attribute into Double then
	 * compares them. Other types are compared as they are.
	 */
	protected int compare(Comparable value1, Comparable value2)
	{
		// Dates and numbers become Double first, so an Integer 5 and a Long 5 compare equal;
		// mismatched other types fail in compareTo.
		return convert(value1).compareTo(convert(value2));
	}

	private static Comparable convert(Comparable value)
	{
		if (value instanceof AppCalendar)
		{
			// AppCalendar and Date both map to the same Double scale, so the two can be compared
			// with each other.
			return new Double(((AppCalendar) value).toDouble());
		}
		else if (value instanceof Date)
		{
			AppCalendar cal = new AppCalendar();
			cal.setTime((Date) value);
			return new Double(cal.toDouble());
		}

		// numbers of different classes are compared as Double
		if (value instanceof Number)
		{
			return new Double(((Number) value).doubleValue());
		}
		
		return value;
	}
}
