package com.hp.ifc.rep.rules;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;

/**
 * One condition of a rule: a view condition (attribute, operator, values) whose right side may
 * be another attribute instead of the values, with the time offset of a scheduled condition.
 */
public class AppRuleConditionInfo extends AppConditionInfo implements IRuleExpression
{
	private static final long serialVersionUID = 1L;

	private AppOID id;
	private AppOID[] compareAttribute;
	/** Milliseconds before (negative) or after the time attribute's value; 0 for none. */
	private long when;
	private AppOID[] timedAttribute;
	private boolean negator;
	private boolean blocked;
	private int sortOrder;
	private boolean onlyExecuteOnce;
	private boolean useSupportHours;
	private boolean triggerOnThisAttribute;

	public AppRuleConditionInfo(AppConditionInfo ci, AppOID[] compareAttribute, long when, AppOID[] timedAttribute)
	{
		super(ci);
		// The arrays are kept as given, not copied, so later changes by the caller show through.
		this.compareAttribute = compareAttribute;
		this.when = when;
		this.timedAttribute = timedAttribute;
	}

	/**
	 * A condition with no time offset: when is 0 and there is no timed attribute.
	 */
	public static AppRuleConditionInfo toRuleConditionInfo(AppConditionInfo ci, AppOID[] compareAttribute)
	{
		return new AppRuleConditionInfo(ci, compareAttribute, 0, null);
	}

	/** The condition's OID, made when first asked for. */
	public AppOID getID()
	{
		// The OID is made on the first call and kept, so every later call returns the same one.
		if (id == null)
			id = AppOIDFactory.create();
		return id;
	}

	/** The attribute compared with, or null/empty when the condition compares with its values. */
	public AppOID[] getCompareAttribute()
	{
		return compareAttribute;
	}

	public long getWhen()
	{
		return when;
	}

	public AppOID[] getTimedAttribute()
	{
		return timedAttribute;
	}

	public boolean isNegator()
	{
		return negator;
	}

	public void setNegator(boolean negator)
	{
		this.negator = negator;
	}

	public boolean isBlocked()
	{
		return blocked;
	}

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public boolean getOnlyExecuteOnce()
	{
		return onlyExecuteOnce;
	}

	public void setOnlyExecuteOnce(boolean onlyExecuteOnce)
	{
		this.onlyExecuteOnce = onlyExecuteOnce;
	}

	public boolean getUseSupportHours()
	{
		return useSupportHours;
	}

	public void setUseSupportHours(boolean useSupportHours)
	{
		this.useSupportHours = useSupportHours;
	}

	public boolean getTriggerOnThisAttribute()
	{
		return triggerOnThisAttribute;
	}

	public void setTriggerOnThisAttribute(boolean triggerOnThisAttribute)
	{
		this.triggerOnThisAttribute = triggerOnThisAttribute;
	}

	public String toString(AppSession session)
	{
		// A null or empty array counts as no compare attribute. Otherwise the compare attribute's
		// name is appended to the inherited text.
		boolean compare = compareAttribute != null && compareAttribute.length > 0;
		String s = toString(session, !compare);
		if (compare)
			s += " " + AppDictionary.getInstance().getAttributeText(compareAttribute, false);
		// NOT goes before the whole text, including the appended compare attribute.
		return negator ? "NOT " + s : s;
	}

	public Object clone()
	{
		return super.clone();
	}
}
