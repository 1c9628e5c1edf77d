package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/**
 * Groups criteria by their root attribute and either sets a plain value or passes the group to
 * AppCmdLineFiller.
 */
public class AppCmdLineFillers
{
	private IAppEntity entity;

	/**
	 * Constructor.
	 * Fills out attributes of IAppEntity by using criteria.
	 *
	 * @param ent
	 *   IAppEntity.
	 * @param crit
	 *   AppCmdLineCriteria.
	 */
	public AppCmdLineFillers(IAppEntity ent, AppCmdLineCriteria crit)
	{
		this.entity = ent;
		fillEntity(crit);
	}

	/**
	 * Fills out attributes of IAppEntity by setting values or by using
	 *   criteria to find children and set them.
	 *
	 * @param criteria
	 *   Criteria that identify the attributes and their values.
	 */
	private void fillEntity(AppCmdLineCriteria criteria)
	{
		try
		{
			AppCmdLineCriterium[] critList = criteria.getCriteriumList();
			for (int i = 0; i < critList.length; i++)
			{
				// The handled flags are cleared first, because the criterium objects can be shared
				// with lists that were filled earlier.
				critList[i].handled = false;
			}
			for (int i = 0; i < critList.length; i++)
			{
				// Criteria whose attribute was not found have no OIDs and are left out.
				if (!critList[i].handled && critList[i].getOIDs() != null)
				{
					AppCmdLineCriterium crit = critList[i];
					Vector v = new Vector();
					AppOID attr1 = crit.getOid(0);
					for (int j = i; j < critList.length; j++)
					{
						if (!critList[j].handled)
						{
							AppOID attr2 = critList[j].getOid(0);
							if (attr2 != null && attr2.equals(attr1))
							{
								critList[j].handled = true;
								v.addElement(critList[j]);
							}
						}
					}
					// A single criterium with no child path sets the value directly; two or more
					// on the same root, or a path, go to the filler.
					if (v.size() < 2 && !(crit.hasChildOid()))
					{
						AppAttributeInfo ai =
							AppObjectModel.getAttributeInfo(crit.getLastOid());
						Object value =
							ai.toObject(
								entity.getSession(),
								crit.getValue());
						entity.setValue(crit.getLastOid(), value);
					}
					else
					{
						new AppCmdLineFiller(
							entity,
							new AppCmdLineCriteria(v));
					}
				}
			}
		}
		catch (Throwable t)
		{
			// Any failure stops the remaining criteria and is shown to the user instead of being
			// thrown.
			AppMessageBox.showError(t);
		}
	}
}
