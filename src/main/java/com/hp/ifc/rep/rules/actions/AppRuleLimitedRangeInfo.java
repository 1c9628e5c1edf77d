package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One limited field: the attribute path and the values it may take (operator equal: one value,
 * or an array of values any of which is allowed).
 */
public class AppRuleLimitedRangeInfo implements Serializable, Cloneable, IAppComparable
{
	private static final long serialVersionUID = 1L;

	private AppOID id;
	private AppOID[] attribute;
	private int fieldRangeOperator;
	private Object value;
	private int sortOrder = -1;

	public AppOID getID()
	{
		return id;
	}

	public void setNewID()
	{
		id = AppOIDFactory.create();
	}

	public AppOID[] getAttribute()
	{
		return attribute;
	}

	public void setAttribute(AppOID[] attribute)
	{
		this.attribute = attribute;
	}

	public String getAttributeAsString()
	{
		return attribute == null ? "" : AppDictionary.getInstance().getAttributeText(attribute, false);
	}

	public void setFieldRangeOperator(int fieldRangeOperator)
	{
		this.fieldRangeOperator = fieldRangeOperator;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	/** The allowed values as a list. */
	public Object[] getValues()
	{
		// Null gives no values. An array is returned as is, not copied, and a single value is
		// wrapped, e.g. "A" gives ["A"].
		return value == null ? new Object[0] : value instanceof Object[] ? (Object[])value : new Object[] { value };
	}

	/** -1 until the action's dialog places it. */
	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public int compareTo(Object o)
	{
		// Orders by sortOrder only; Integer.compare cannot overflow the way subtraction can. Any
		// other type of argument throws ClassCastException.
		return Integer.compare(sortOrder, ((AppRuleLimitedRangeInfo)o).sortOrder);
	}

	public String toString(AppSession session)
	{
		// E.g. "Status = [Open, Closed]".
		return getAttributeAsString() + " = " + Arrays.toString(getValues());
	}

	public Object clone() throws CloneNotSupportedException
	{
		// A shallow copy that shares the attribute path and the value array with the original.
		return super.clone();
	}
}
