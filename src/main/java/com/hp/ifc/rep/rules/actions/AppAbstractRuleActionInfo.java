package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntity;

/**
 * Base of the actions a rule runs. The item the rule runs for (and, for UI rules, the form) are
 * handed over just before the action runs and are not stored.
 */
public abstract class AppAbstractRuleActionInfo implements IAppActionInfo, IAppActionSortSupport, Cloneable
{
	private static final long serialVersionUID = 1L;

	private AppOID id;
	private String name;
	private boolean disabled;
	private int sortOrder;
	/**
	 * Transient, so the item and the form are not serialized. After deserialization they are null
	 * until the next run sets them.
	 */
	private transient IAppEntity paramEntity;
	private transient Object paramParentControl;

	/** The action type (AppRuleActionTypeEnum). */
	public abstract int getType();

	public AppOID getID()
	{
		return id;
	}

	public void setID(AppOID id)
	{
		this.id = id;
	}

	/**
	 * Replaces any existing id, so the action no longer shares its OID with the one it was cloned
	 * from.
	 */
	public void setNewID()
	{
		id = AppOIDFactory.create();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The flag is stored inverted, so a new action, with disabled false by default, is enabled.
	 */
	public boolean isEnabled()
	{
		return !disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public IAppEntity getParamEntity()
	{
		return paramEntity;
	}

	public void setParamEntity(IAppEntity paramEntity)
	{
		this.paramEntity = paramEntity;
	}

	public Object getParamParentControl()
	{
		return paramParentControl;
	}

	public void setParamParentControl(Object paramParentControl)
	{
		this.paramParentControl = paramParentControl;
	}

	/** The entity type of the item the action runs for. */
	public AppOID getEntityID()
	{
		// Null while no item has been handed over, that is, outside a run.
		return paramEntity == null ? null : paramEntity.getEntityInfo().getID();
	}

	public AppEntityInfo getEntityInfo()
	{
		return paramEntity == null ? null : paramEntity.getEntityInfo();
	}

	/** Rule actions have no command: AppUIRuleManager and AppDBRules.runRules run them by type. */
	public IAppCommand getCommand()
	{
		throw new UnsupportedOperationException(toStringEx());
	}

	public String getIconName()
	{
		return "RuleAction";
	}

	/** The name with the action type, for logs. */
	public String toStringEx()
	{
		// An unset name or id prints as "null".
		return AppRuleActionTypeEnum.toString(getType()) + " '" + name + "' (" + id + ")";
	}

	public String toString()
	{
		// Falls back to the type's name when the name is null or empty.
		return name != null && name.length() > 0 ? name : AppRuleActionTypeEnum.toString(getType());
	}

	/**
	 * A shallow copy that shares the id and the references. Subclasses holding arrays of parts
	 * override this to copy them.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
