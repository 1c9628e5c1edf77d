package com.hp.ifc.rep.rules;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.types.AppOID;

/** A category that rules are filed under. */
public class AppRuleCategoryInfo extends AppAbstractInfo
{
	private static final long serialVersionUID = 1L;

	private final boolean blocked;

	public AppRuleCategoryInfo(AppOID id, String text, boolean blocked)
	{
		// The text fills both text arguments of the base class.
		super(id, text, text);
		this.blocked = blocked;
	}

	/** A blocked category is not offered for new choices. */
	public boolean getBlocked()
	{
		return blocked;
	}
}
