/*
 * Holds one parsed criterium (dotted attribute name, operator text, value, fill flags) and
 * resolves the name to an attribute OID path against a root entity. After setOIDs, the getters
 * read that path, and the first attribute's dependent and entity-set tests are cached on first
 * use. buildChildCriterium drops the first path step so the rest can be applied to the referenced
 * entity. Callers reset and set handled while grouping criteria by their first OID.
 */
package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;

/**
 * Parses one criterium string.
 */
public class AppCmdLineCriterium
{
	String name = "";
	String operator = ""; // =,<,>,<=,>=,#,!=,!#,%,!%,[x]
	String value = "";
	boolean fill = false;
	boolean advFill = false;
	AppOID[] appOIDs = null;
	boolean handled = false;
	Boolean aggregation = null;
	Boolean entitySet = null;

	public void setOIDs(AppEntityInfo entityInfo)
	{
		// The name is split on dots. A null result leaves appOIDs null, and such criteria are
		// skipped when building the where clause and when filling entities.
		AppOID[] oids = entityInfo.getAttribute(name, ".");
		if (oids == null)
		{
			AppMessageBox.showWarning(
				name,
				281479802257410L,
				new String[] { name });
			AppLog.log(
				"System",
				"Command line: attribute <" + name + "> not found.");
		}
		else
		{
			AppAttributeInfo attrInfo =
				AppObjectModel.getAttributeInfo(oids[oids.length - 1]);
			// For example, a name whose last attribute references another entity resolves to [ref]
			// and becomes [ref, searchAttr], so the value is matched against that entity's search
			// attribute.
			if (attrInfo.getEntityToInfo() != null)
			{
				// reference attribute: append the referenced entity's search attribute
				appOIDs = new AppOID[oids.length + 1];
				for (int j = 0; j < oids.length; j++)
				{
					appOIDs[j] = oids[j];
				}
				appOIDs[oids.length] =
					attrInfo.getEntityToInfo().getSearchAttributeID();
			}
			else
			{
				appOIDs = oids;
			}
		}
	}

	public AppOID[] getOIDs()
	{
		return appOIDs;
	}

	public AppOID getOid(int index)
	{
		AppOID oid = null;
		if (appOIDs != null && appOIDs.length > index)
		{
			oid = appOIDs[index];
		}
		return oid;
	}

	public AppOID getMainOid()
	{
		return getOid(0);
	}

	public AppOID getLastOid()
	{
		AppOID oid = null;
		if (appOIDs != null && appOIDs.length > 0)
		{
			oid = appOIDs[appOIDs.length - 1];
		}
		return oid;
	}

	public int getOidLength()
	{
		// Needs a resolved path, because appOIDs stays null when the name was not found.
		return appOIDs.length;
	}

	public int getOperatorEnum()
	{
		return AppCriteriumOperatorEnum.toCriteriumOperatorEnum(operator);
	}

	public String getValue()
	{
		return value;
	}

	public Object getValueToObject()
	{
		Object oValue = null;
		try
		{
			AppAttributeInfo attrInfo =
				AppObjectModel.getAttributeInfo(appOIDs[appOIDs.length - 1]);
			oValue = attrInfo.toObject(
				AppUIManager.getSession(), value);
		}
		catch (Throwable t)
		{
			AppMessageBox.showError(name, t);
			AppLog.log("System",
					"Command line: attribute <" + name
					+ "> has invalid value <" + value + ">");
		}
		return oValue;
	}

	public boolean isAggregation()
	{
		// The result is computed once from the first attribute of the path, then reused.
		if (aggregation == null && appOIDs != null && appOIDs.length > 0)
		{
			aggregation = new Boolean(
				AppObjectModel
					.getAttributeInfo(appOIDs[0])
					.isDependent());
		}
		return aggregation;
	}

	public boolean isEntitySet()
	{
		if (entitySet == null && appOIDs != null && appOIDs.length > 0)
		{
			AppAttributeInfo ai =
				AppObjectModel.getAttributeInfo(appOIDs[0]);
			entitySet = new Boolean(ai.getSystemType() == 372965378L);
		}
		return entitySet;
	}

	public boolean hasChildOid()
	{
		if (appOIDs.length > 1)
		{
			return true;
		}
		return false;
	}

	private String buildChildName()
	{
		int iStart = 0;
		// With no dot, indexOf returns -1, so the start is 0 and the whole name is kept; "a.b.c"
		// becomes "b.c".
		iStart = name.indexOf('.') + 1;
		String s = name.substring(iStart);
		return s;
	}

	private AppOID[] buildChildOids()
	{
		int iStart = 0;
		iStart = 1;
		if (appOIDs == null)
		{
			return null;
		}
		// Drops the first OID and copies the rest as new AppOID objects; a one-element path gives
		// an empty array.
		AppOID[] oids = new AppOID[appOIDs.length - iStart];
		for (int i = 0; i < oids.length; i++)
		{
			AppOID oid = new AppOID(appOIDs[i + iStart].longValue());
			oids[i] = oid;
		}
		return oids;
	}

	public AppCmdLineCriterium buildChildCriterium()
	{
		AppCmdLineCriterium crit = new AppCmdLineCriterium();
		crit.name = buildChildName();
		// The child always uses "=", whatever the parent's operator, and its handled flag and
		// caches start unset.
		crit.operator = "=";
		crit.value = value;
		crit.fill = fill;
		crit.advFill = advFill;
		crit.appOIDs = buildChildOids();
		crit.handled = false;
		crit.aggregation = null;
		crit.entitySet = null;
		return crit;
	}
}
