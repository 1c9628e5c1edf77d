package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.types.AppOID;

import java.io.Serializable;

/** A rule's reference to an action of the repository (types 1, 2 and 5), run through its command. */
public class AppRuleActionRefInfo implements Serializable, IAppActionSortSupport, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Name, action and type are fixed at construction. Only blocked and sort order change later.
	 */
	private final String name;
	private final AppOID actionID;
	private final int type;
	private final boolean showWarning;
	private boolean blocked;
	private int sortOrder;

	public AppRuleActionRefInfo(String name, AppOID actionID, int type, boolean showWarning, boolean blocked, int sortOrder)
	{
		this.name = name;
		this.actionID = actionID;
		this.type = type;
		this.showWarning = showWarning;
		this.blocked = blocked;
		this.sortOrder = sortOrder;
	}

	public AppOID getActionID()
	{
		return actionID;
	}

	/** The referenced action, or null if it no longer exists. */
	public IAppActionInfo getActionInfo()
	{
		// Looked up on every call with nothing cached, so an action that was removed shows up here
		// as null.
		return AppActions.getAction(actionID);
	}

	public int getType()
	{
		return type;
	}

	/** Whether the user confirms before the action runs. */
	public boolean showWarning()
	{
		return showWarning;
	}

	public boolean getBlocked()
	{
		return blocked;
	}

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public String toString()
	{
		// The name as given, which may be null.
		return name;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
