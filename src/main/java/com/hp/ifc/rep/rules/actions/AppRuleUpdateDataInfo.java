/*
 * One field update entry, ordered among its siblings by sortOrder through compareTo. The OID is
 * null until setNewID is called. clone is Object's shallow copy, so the attribute array and value
 * container are shared with the copy.
 */
package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/**
 * One field update of a data update action: the attribute path set and where its new value comes
 * from (a fixed value, another attribute or a function). For database rules the update may go to
 * the related items of a set attribute instead.
 */
public class AppRuleUpdateDataInfo implements Serializable, Cloneable, IAppComparable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setNewID; each setNewID call replaces it with a new OID.
	 */
	private AppOID id;
	private AppOID[] attribute;
	private AppValueContainer valueFromField;
	private AppOID relatedEntityID;
	private AppOID relatedAttribute;
	/**
	 * Both reverse relation fields are plain longs and stay 0 until set.
	 */
	private long reverseServiceEventRelationEntityID;
	private long reverseServiceEventRelationAttribute;
	private int sortOrder;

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
		// "" when no attribute is set, so the dialog text never shows null.
		return attribute == null ? "" : AppDictionary.getInstance().getAttributeText(attribute, false);
	}

	public AppValueContainer getValueFromField()
	{
		return valueFromField;
	}

	public void setValueFromField(AppValueContainer valueFromField)
	{
		this.valueFromField = valueFromField;
	}

	public AppOID getRelatedEntityID()
	{
		return relatedEntityID;
	}

	public void setRelatedEntityID(AppOID relatedEntityID)
	{
		this.relatedEntityID = relatedEntityID;
	}

	public AppEntityInfo getRelatedEntityInfo()
	{
		// Null when no related entity is set; otherwise the type is looked up in the object model
		// on each call.
		return relatedEntityID == null ? null : AppObjectModel.getEntityInfo(relatedEntityID);
	}

	public AppOID getRelatedAttribute()
	{
		return relatedAttribute;
	}

	public void setRelatedAttribute(AppOID relatedAttribute)
	{
		this.relatedAttribute = relatedAttribute;
	}

	public long getReverseServiceEventRelationEntityID()
	{
		return reverseServiceEventRelationEntityID;
	}

	public void setReverseServiceEventRelationEntityID(long id)
	{
		reverseServiceEventRelationEntityID = id;
	}

	public long getReverseServiceEventRelationAttribute()
	{
		return reverseServiceEventRelationAttribute;
	}

	public void setReverseServiceEventRelationAttribute(long id)
	{
		reverseServiceEventRelationAttribute = id;
	}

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
		// Ascending by sortOrder, e.g. 2 against 5 is negative, so 2 comes first; Integer.compare
		// avoids the overflow a subtraction could give. Comparing with another type throws
		// ClassCastException.
		return Integer.compare(sortOrder, ((AppRuleUpdateDataInfo)o).sortOrder);
	}

	/** "field = value" as the data update dialog lists it. */
	public String toString(AppSession session)
	{
		// With no value source the right side is empty, e.g. "Status = ".
		return getAttributeAsString() + " = " + (valueFromField == null ? "" : valueFromField.toString(session));
	}

	public Object clone() throws CloneNotSupportedException
	{
		// Shallow: arrays and the value container are shared, so changing their contents affects
		// the original too.
		return super.clone();
	}
}
