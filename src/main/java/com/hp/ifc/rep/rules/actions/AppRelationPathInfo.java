package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/**
 * A path to related items: the item referenced by the source attribute, then the targets of its
 * relations of the first relation type, then theirs of the second type, and so on.
 */
public class AppRelationPathInfo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/** Entity type of the relation types. */
	private static final long RELATION_TYPE = 633318787187182L;

	private AppOID[] sourceAttribute;
	private AppOID[] relationTypes;

	public AppOID[] getSourceAttribute()
	{
		return sourceAttribute;
	}

	public void setSourceAttribute(AppOID[] sourceAttribute)
	{
		this.sourceAttribute = sourceAttribute;
	}

	public String getSourceAttributeAsString()
	{
		// Returns "", not null, when no source attribute is set, so toString can always start from
		// it.
		return sourceAttribute == null ? "" : AppDictionary.getInstance().getAttributeText(sourceAttribute, false);
	}

	public AppOID[] getRelationTypes()
	{
		return relationTypes;
	}

	public void setRelationTypes(AppOID[] relationTypes)
	{
		this.relationTypes = relationTypes;
	}

	/** "source > relation type > relation type", the relation types by name. */
	public String toString(AppSession session)
	{
		StringBuilder sb = new StringBuilder(getSourceAttributeAsString());
		if (relationTypes != null)
		{
			// Each relation type is an item of this entity and is opened only to read its name,
			// with one open per type in the path.
			AppEntityHome home = session.getEntityHome(new AppOID(RELATION_TYPE));
			AppOID show = home.getEntityInfo().getDefaultShowAttributeID();
			for (AppOID t : relationTypes)
				sb.append(" > ").append(home.open(t, new AppAttributeSelection(show.longValue())).getValueAsString(show));
		}
		return sb.toString();
	}
}
