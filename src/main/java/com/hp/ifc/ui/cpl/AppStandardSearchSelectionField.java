/*
 * Lets the user pick which fields make up an entity's standard search selection. onChoose builds
 * the candidate field list once, caches it in fisAvailable, and opens a customizer dialog that
 * allows at most 8 fields. When the dialog is confirmed, onChoose clears the entity set's ids,
 * saves the new fields on the parent entity's info and calls updateFieldInfo. getAvailableFields
 * turns each licensed attribute into a one-element path, and each sub-attribute reached through a
 * reference into a two-element path.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppFieldsCustomizer;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

public class AppStandardSearchSelectionField extends AppQuickViewSelectionField
{
	/**
	 * The revision string constant.
	 */
	public static final String REVISION = "$Revision: 4 $";
		
	/**
	 * Constructor
         * @param session
	 * @param parent
	 * @param style
	 */
	public AppStandardSearchSelectionField(AppSession session, Composite parent, int style) 
	{
		super(session, parent, style);
	}

	@Override
	protected void onChoose() 
	{
		AppEntityInfo ei = AppObjectModel.getEntityInfo(oEntityID);
	
		// The list is built only on the first call and reused by every later dialog from this
		// instance.
		if(fisAvailable == null)
		{
			fisAvailable = getAvailableFields(ei);
		}
		
		AppFieldsCustomizer dlg = 
			new AppFieldsCustomizer(getShell(), oEntityID, oFields, fisAvailable, false);
	
		dlg.setMaxFields(8);
		int n = dlg.showDialog();
		// A result of 0 is taken as confirmation; any other result leaves the fields and the
		// entity set unchanged.
		if(n == 0)
		{
			/*
			 * Remove ID's from id list, 
			 * as those id's are not valid in the context of a new selection
			 */
			AppOID[] idlist = oEntitySet.getIdList();
			for(int i=0; i<idlist.length; i++)
				oEntitySet.delete(idlist[i]);
			
			oFields = dlg.getFields();
			
			AppObjectModel.getEntityInfo(oEntitySet.getParent().getID()).setStandardSearchSelection(oFields);
			updateFieldInfo();
		}
		
		dlg.dispose();
		dlg = null;
	}
	
	private static AppFieldInfo[] getAvailableFields(AppEntityInfo ei)
	{
		AppAttributeInfo[] attribInfo = ei.getAttributes();
		Vector lFields = new Vector();

		for(int i=0; i<attribInfo.length; i++)
		{
			// An unlicensed attribute is skipped entirely, including its sub-attributes.
			if(AppUIManager.getSession().getRoleInfo().isLicensedForThisAttribute((AppAttributeInfo)attribInfo[i]))
			{
				long systemType = attribInfo[i].getSystemType();

				// Type 372965377L qualifies here only when its target entity is a code entity.
				if ((systemType == 372965384L || 
						systemType == 372965383L || 
						systemType == 372965382L ||
						(systemType == 372965377L && attribInfo[i].getEntityToInfo() != null && attribInfo[i].getEntityToInfo().isCode()))
						&& attribInfo[i].isShowInFieldSelector()
						&& !attribInfo[i].isComputed()
						&& attribInfo[i].getMaxLength() <= 5000)
				{
					AppOID[] attribute = { attribInfo[i].getID() };
					lFields.add(new AppFieldInfo(attribute));
				}
				else if(systemType == 372965377L)
				{
					AppOID attribute = attribInfo[i].getID();
					if(!attribInfo[i].isDependent())
					{
						AppOID[] attr = { attribInfo[i].getID() };
						lFields.add(new AppFieldInfo(attr));
					}
		
		
					AppEntityInfo subEntity = attribInfo[i].getEntityToInfo();
					if(subEntity == null)
						continue;
					AppAttributeInfo[] subAttribs = subEntity.getAttributes();
		
					for(int k=0; k<subAttribs.length; k++)
					{
						long systemTypeSub = subAttribs[k].getSystemType();
						// Sub-attributes are filtered only by type, selector visibility, computed
						// and dependent flags.
						if((systemTypeSub == 372965384L ||
								systemTypeSub == 372965383L || 
								systemTypeSub == 372965382L ||
								systemTypeSub == 372965377L) 
								&& subAttribs[k].isShowInFieldSelector()
								&& !subAttribs[k].isComputed()
								&& !subAttribs[k].isDependent())
						{
							// With parent attribute A and sub-attribute B, the path is {A, B}.
							AppOID[] subAttribute = { attribute, subAttribs[k].getID() };
							lFields.add(new AppFieldInfo(subAttribute));
						}
					}
				}
			}
		}
		
		// Each reference's sub-fields follow directly after that reference's own entry.
		return (AppFieldInfo[]) lFields.toArray(
				new AppFieldInfo[lFields.size()]);
	}
}
