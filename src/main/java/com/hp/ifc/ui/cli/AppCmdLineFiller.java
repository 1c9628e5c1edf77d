package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Fills out an entity reference attribute based on the criteria specified on
 *   the command line.
 * Uses criteria to find entity using plain old find.
 * If more than one match is found, a selection dialog is displayed.
 */
public class AppCmdLineFiller
{
	private IAppEntity entity;
	private AppOID attribute;
	private IAppEntity refEnt;
	private AppEntityInfo ei;
	private boolean bAdvancedFill;
	private boolean bAggregation;
	private boolean bEntitySet;

	/**
	 * Constructor.
	 * Fills out attribute of IAppEntity by using criteria.
	 * If single entity matches criteria, sets attribute.
	 * If multiple entities match criteria, uses multiple select dialog.
	 * If advanced fill is specified, creates a select dialog that also
	 *   includes finds.
	 *
	 * @param ent
	 *   IAppEntity.
	 * @param crit
	 *   AppCmdLineCriteria.
	 */
	public AppCmdLineFiller(IAppEntity ent, AppCmdLineCriteria crit)
	{
		this.entity = ent;
		fillAttributeWithReference(crit);
	}

	/**
	 * Fills out attribute of IAppEntity by using criteria.
	 * If the attribute is an aggregation, the referenced entity's DataForm
	 *   is opened and filled out.
	 * If single entity matches criteria, sets attribute.
	 * If multiple entities match criteria, uses multiple select dialog.
	 * If advanced fill is specified, creates a select dialog that also
	 *   includes finds.
	 *
	 * @param criteria
	 *   Criteria whose first criterium identifies the attribute to fill.
	 */
	private void fillAttributeWithReference(AppCmdLineCriteria criteria)
	{
		// Every criterium here shares the first one's root attribute, so the first one stands for
		// the group.
		AppCmdLineCriterium crit = criteria.getCriteriumList()[0];
		AppCmdLineCriteria fillCriteria = criteria.getChildCriteria();
		AppCmdLineCriteria advFillCriteria = fillCriteria.getAdvFillCriteria();
		attribute = crit.getMainOid();
		bEntitySet = crit.isEntitySet();
		bAggregation = crit.isAggregation();
		bAdvancedFill = advFillCriteria.getLength() > 0;
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
		ei =
			((!bEntitySet)
				? ai.getEntityToInfo()
				: ((IAppEntitySet)entity.getValue(crit.getOid(0)))
					.getEntityInfo());
		if (ei != null
			&& ei.isUsedInDesigner()
			&& !(AppRoleInfo.isKernelDesigner()))
		{
			throw AppMsg.create(281480119844865L);
		}
		// Needs to run on the SWT UI thread, because Display.getCurrent() is null on other
		// threads.
		Shell shell = Display.getCurrent().getActiveShell();
		if (bAggregation)
		{
			fillReferencedEntity(shell, fillCriteria);
		}
		else
		{
			AppWhere w = fillCriteria.getWhere();
			AppAttributeSelection sel =
				new AppAttributeSelection(21L);
			IAppEntitySet es =
				AppUIManager.getEntityHome(ai.getEntityToInfo().getID()).find(sel, w);
			// When nothing matches and there is no advanced fill, the attribute is left as it was.
			int searchResult = es.getEntityCount();
			// if one match, fill out attribute
			if (searchResult == 1)
			{
				entity.setValue(
					attribute,
					es.getIdList()[0]);
			}
			// if multiple matches, or advanced find specified,
			//   user choose the one to use
			else if (
				searchResult > 1
					|| bAdvancedFill)
			{
				AppCmdLineSelectDialog isd =
					new AppCmdLineSelectDialog(
						shell,
						ai,
						fillCriteria,
						bAdvancedFill);
				switch (isd.open())
				{
					case 0 :
						AppOID ent = isd.getSelectedID();
						if (ent != null)
						{
							entity.setValue(attribute, ent);
						}
						return;
					// Result 100 opens a new referenced entity, and 101 runs an advanced find
					// first; every other result ends here.
					case 100 :
						break;
					case 101 :
						refEnt = advancedFind(shell);
						if (refEnt == null)
						{
							return;
						}
						break;
					default :
						return;
				}
				fillReferencedEntity(shell, advFillCriteria);
			}
		}
	}

	/**
	 * Uses AppAdvancedFind to find specific child.
	 *
	 * @param shell
	 *   Window shell.
	 *
	 * @return
	 *   Entity or null if none chosen.
	 */
	private IAppEntity advancedFind(Shell shell)
	{
		IAppEntity ent = null;
		if (AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei))
		{
			IAppChooser oAdvancedFind = new AppAdvancedFind(shell);
			oAdvancedFind.setEntityInfo(ei);
			oAdvancedFind.setMultiSelect(false); // only a single selection
			// execute advanced find
			switch (oAdvancedFind.show())
			{
				case 0 :
					AppOID[] resultOids = oAdvancedFind.getSelectedItems();
					IAppEntitySet resultSet = oAdvancedFind.getResultSet();
					if (resultOids != null && resultOids.length > 0)
					{
						ent = resultSet.open(resultOids[0]);
					}
					break;
				default :
					break;
			}
		}
		return ent;
	}

	/**
	 * Opens the referenced entity (existing or new) in its DataForm and
	 *   fills it out using the criteria.
	 *
	 * @param shell
	 *   Window shell.
	 * @param criteria
	 *   Attribute criteria to use on the referenced entity.
	 */
	private void fillReferencedEntity(
		Shell shell,
		AppCmdLineCriteria criteria)
	{
		// create and open a default dataform
		IAppDataWindow dw =
			AppDataFormManager.get(shell, ei, null);
		if (dw != null)
		{
			// An aggregation opens the entity it already holds, but an entity set gets a new
			// member instead.
			if (bAggregation && !bEntitySet)
			{
				Object o = entity.getValue(attribute);
				dw.open((IAppEntity)o, false);
			}
			else if (refEnt != null)
			{
				dw.open(refEnt.getID(), false);
			}
			else
			{
				dw.openNew();
			}
			dw.show();
			refEnt = dw.getEntity();
			if (refEnt != null)
			{
				// The listener is added only when an entity is open, so that the close handler
				// always has refEnt to write back.
				dw.addOnClosing(cehOnWindowClosing);
				// Fills the referenced entity in turn, which can go down through more levels of
				// nested criteria.
				new AppCmdLineFillers(refEnt, criteria);
			}
		}
	}

	private void onDataWindowClosing(Event event)
	{
		Object sender = event.data;
		if (sender instanceof IAppDataWindow)
		{
			try
			{
				IAppDataWindow dw = (IAppDataWindow)sender;
				if (dw.getAllowClosing())
				{
					// The listener is removed first so that the write-back runs only once for each
					// window.
					dw.removeOnClosing(cehOnWindowClosing);

					// Nothing is written back when the window was closed without saving.
					if (dw.isSaved()
						&& dw.getEntity() != null
						&& refEnt != null)
					{
						if (!bAggregation)
						{
							entity.setValue(attribute, refEnt);
						}
						else
						{
							if (bEntitySet)
							{
								IAppEntitySet s = (IAppEntitySet)entity.getValue(attribute);
								s.addEntity(refEnt);
							}
							refEnt.transferChanges();
						}
					}
				}
			}
			catch (Throwable t)
			{
				AppMessageBox.showError(t);
			}
		}
	}

	private Listener cehOnWindowClosing = new Listener() {
		public void handleEvent(Event event) {
			onDataWindowClosing(event);
		}
	};

}
