/*
 * Shows the UI rules of one entity in a sortable grid. The view's filtered attribute value is used
 * as the entity OID, and its rule IDs become the where clause that limits the grid rows.
 * UIRuleTableView builds six columns, and UIRuleColumn reads each cell from the rule cache by row
 * OID. New, open, remove, paste and move actions go through AppUIRuleManagerDialog, then recompute
 * the rule ID list, reload and reselect. The shared entityValues array must be recomputed after
 * each change, because getLastRowSeq and resetSortOrder read it.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleCategories;
import com.hp.ifc.rep.rules.AppRuleCategoryInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataObject;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.ISortableViewInfo;
import com.hp.ifc.ui.cpl.rules.uirule.AppUIRuleManagerDialog;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

/**
 * IFC UI Rule view information.
 * <p>The view displays all UI rules defined in the system.</p>
 */
public class AppUIRuleViewInfo extends AppTableViewInfo implements ISortableViewInfo
{	
	/**
	 * Constructs new view info.
	 */
	public AppUIRuleViewInfo()
	{
		// The same numeric id is passed here as both OIDs, and refreshRules uses it again as the
		// cache key it marks stale.
		super(
			new AppOID(281481206431748L),
			new AppOID(281481206431748L),
			AppUIManager.getSession().getRoleInfo()
		);
		// create and set the fields
		AppFieldInfo col = new AppFieldInfo(new AppOID[] {
			new AppOID(28L)
		});
		// The view has a single field; the visible columns are built separately in
		// preLoadAutoFormat.
		AppFieldInfo[] cols = { col };
		setFields(cols);
		setShowGroupByBox(false);
	}
	
	/**
	 * Returns the view type.
	 */
	public int getType() { return 8; }

	/**
	 * This view is not customizable.
	 */
	public boolean isCustomizable() { return false; }

	/**
	 * Type information of the UI rule view.
	 */
	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
	    /**
		 * Returns the viewer class used to display the view.
		 */
		public Class getViewerClass()
		{
			// Returning the nested class ties this view type to the rule table defined below.
			return UIRuleTableView.class;
		}
	}
	
	/**
	 * UI rule table view.
	 */
	protected static class UIRuleTableView extends AppTableView
	{
		/**
		 * Rule IDs of the filtered entity, in the order AppUIRules returns them; getLastRowSeq
		 * treats the final element as the last rule, and resetSortOrder renumbers in this order.
		 * It stays null until a non-null view info is set.
		 */
		protected AppOID[] entityValues;
		protected short shSortColumn;
		
		public UIRuleTableView(Composite parent)
		{
			super(parent, false);
		}

		/**
		 * Set view info.
		 * @param vi new view information
		 */
		public void setViewInfo(IAppViewInfo vi)
		{
			setViewInfo(vi, true);
		}
		
		
		public void setViewInfo(IAppViewInfo vi, boolean needPreLoadAutoFormat)
		{
			// The superclass runs first so the filtered attribute value read below is already in
			// place.
			super.setViewInfo(vi, needPreLoadAutoFormat);
			if (vi != null)
			{
				setFilter(null, vi.getFilteredAttributeValue());		
				
				// The rule cache is reloaded before the IDs are read, so the where clause reflects
				// rules saved elsewhere.
				refreshRules();
				entityValues = AppUIRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
				// Restricts the grid rows to the entity's rule IDs on attribute 21.
				setWhere(new AppWhere(21L, entityValues));
			}
		}
			
		/**
		 * Creates the rule columns.
		 */
		protected void preLoadAutoFormat()
		{
			// Columns are added in display order; Ordering must stay last because
			// postLoadAutoFormat sorts by the last column index.
			super.preLoadAutoFormat();
			
			// create columns
			IColumn cRuleName = new UIRuleColumn(AppUIManager.getLabelText(20L), "RuleName"); //$NON-NLS-1$
			((UIRuleColumn)cRuleName).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] { cRuleName });
			IColumn cBlocked = new UIRuleColumn(AppUIManager.getLabelText(281479617249281L), "Blocked"); //$NON-NLS-1$
			((UIRuleColumn)cBlocked).setAutoFit(true);
			((UIRuleColumn)cBlocked).setCheckable(true);
			gCtrl.addColumns(new IColumn[] { cBlocked });			
			IColumn cCategory = new UIRuleColumn(AppUIManager.getLabelText(281484156469561L), "Category"); //$NON-NLS-1$
			((UIRuleColumn)cCategory).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] { cCategory });			
			IColumn cCondition = new UIRuleColumn(AppUIManager.getLabelText(1000092L), "Condition"); //$NON-NLS-1$
			((UIRuleColumn)cCondition).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] { cCondition });			
			IColumn cAction = new UIRuleColumn(AppUIManager.getLabelText(2671706115L), "Action"); //$NON-NLS-1$
			((UIRuleColumn)cAction).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] { cAction });			
			// The caption is not localized, and the column is hidden outside debug mode, but it is
			// still added so the sort on it still works.
			IColumn cOrdering = new UIRuleColumn("Ordering", "SortOrder"); //$NON-NLS-1$ //$NON-NLS-2$
			if (!AppConsole.getDebug())
				((UIRuleColumn)cOrdering).setVisible(false);
			gCtrl.addColumns(new IColumn[] { cOrdering });					
		}
		
		protected void postLoadAutoFormat()
		{
			// Rows are sorted ascending by sort order, which gives the rule sequence that move and
			// getLastRowSeq depend on.
			super.postLoadAutoFormat();
			((GridViewer)gCtrl).setColumnSorting(gCtrl.getColumnCount() - 1, IColumn.Order.ASC);		
		}
		
		/**
		 * Reloads the rules and updates the selection before a refresh.
		 */
		protected void onBeforeRefresh()
		{
			// Repeats the setViewInfo sequence, so each refresh rereads the rules and the ID list.
			refreshRules();
			entityValues = AppUIRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
			setWhere(new AppWhere(21L, entityValues));
		}
						
		/**
		 * Updates the rule IDs of the filtered entity and reloads the view.
		 */
		protected void Reload()
		{
			// Unlike onBeforeRefresh, this recomputes the ID list without clearing the rule cache,
			// then calls the inherited reload.
			entityValues = AppUIRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
			setWhere(new AppWhere(21L, entityValues));	
			reload();
		}

		/**
		 * Adds a new rule for the filtered entity.
		 */
		public void newItem()
		{
			// The new rule is created for the filtered entity and placed after the row sequence
			// from getLastRowSeq.
			AppEntityInfo ei = AppObjectModel.getEntityInfo((AppOID)getFilteredAttributeValue());
			AppUIRuleInfo newRule	= AppUIRuleManagerDialog.addRule(ei, getLastRowSeq(), null);
			if (newRule != null)
			{
				Reload();
				// Reload comes first so the new rule's row exists before it is selected.
				moveToID(newRule.getID());
			}	
		}

		/**
		 * Opens the selected rules for modification.
		 */
		public void openItems(int selStyle)
		{
			AppOID[] oids;
			int i;

			try
			{
				oids = getItems(selStyle);
				if ((oids != null) && !getReadOnly())
				{
					// The value 3 means proceed. Starting at 4 leaves an empty selection doing
					// nothing, one non-null item opens without a prompt, and several items ask for
					// confirmation with the count.
					int ret = 4;

					switch (oids.length)
					{
					case 0 :
						break;

					case 1 :
						if (oids[0] != null)
							ret = 3;
						break;

					default :
						String msg = AppMsg.translate(155017L, null, null, new Integer(oids.length));
						ret = AppMessageBox.showConfirm(
							AppUIManager.getLabelProvider().getLabelText(1000076L),
							msg,
							new Object[0]
						);
						break;
					}
					if (ret == 3)
					{
						AppCursor.openWaitCursor(this);
						try
						{							
							refreshRules();
							for (i = 0; i < oids.length; i++)
							{
								int[] selIndices = gCtrl.getSelectedIndex();
								int i1 = selIndices.length > 0 ? selIndices[0] : this.getItemCount();
								
								AppUIRuleInfo orgRule = AppUIRules.getRule(oids[i]);
								// Only the remainder modulo 1000 is passed on, for example sort
								// order 5007 gives row sequence 7.
								int RowSeq = orgRule.getSortOrder() % 1000;
								
								AppUIRuleInfo rule	= AppUIRuleManagerDialog.modifyRule(orgRule, RowSeq);
								if (rule != null)
								{
									// The grid is reloaded after each modified rule, so the
									// selection follows the rule just edited.
									reload();
									moveToID(rule.getID());
								}
							}
						}
						finally
						{
							AppCursor.closeWaitCursor(this);
						}
					}
				}
			}
			catch (Throwable t)
			{
				// Any failure, including one from a dialog, is logged and shown, and it ends the
				// loop at that rule.
				AppDebug.printStackTrace(t);
				AppMessageBox.showError(t);
			}
		}

		/**
		 * Removes the selected rules after confirmation.
		 */
		public void removeItems(int selStyle)
		{
			try
			{
				if (!getReadOnly())
				{
					AppOID[] oids = getItems(selStyle);
					if (oids != null)
					{
						// Starting at -1 means an empty selection never reaches the removal; a
						// single item is confirmed using the entity's text.
						int ret = -1;
						switch (oids.length)
						{
						case 0 :
							break;

						case 1 :
							ret = AppMessageBox.showConfirm(
								1000037L, 17L, new Object[] { getEntityInfo().getText()});
							break;

						default :
							String msg = AppMsg.translate(155020L, null, null, new Integer(oids.length));
							ret = AppMessageBox.showConfirm(AppUIManager.getLabelText(1000037L), msg, new Object[0]);
							break;
						}
						if (ret == 3)
						{
							// The next row's ID is taken before anything is deleted so the
							// selection can land after the removed rows.
							AppOID nextID= getNextID();
							try
							{
								AppCursor.openWaitCursor(this);
			
								int i;
								for (i = 0; i < oids.length; i++)
								{
									// Each rule has its own try block, so one failed removal shows
									// an error and the rest are still attempted.
									try
									{
										AppUIRuleInfo rule = AppUIRules.getRule(oids[i]);
										if (rule != null)	AppUIRuleManagerDialog.removeRule(rule);
									}
									catch (Throwable exep)
									{
										AppMessageBox.showError(exep);
									}
								}
							}
							finally
							{
								// The finally block reloads and repositions even if the loop
								// throws.
								AppCursor.closeWaitCursor(this);				
								Reload();		
								if (nextID!=null)	moveToID(nextID);	
							}
						}
					}
				}
			}
			catch (Throwable t) { AppMessageBox.showError(t); }	
		}
		
		/**
		 * Pastes copies of the rules found in the clipboard.
		 */
		public void editPaste()
		{
			AppDataObject copyObject;

			// Pasting requires a writable view and an entity home that allows inserts.
			if (!getReadOnly() && getEntitySet().getHome().insertAllowed())
			{
				copyObject	= DataObject.getDataObjectFromClipboard(getShell().getDisplay());
				if (copyObject == null) return;
				
				// Clipboard IDs that no longer resolve to a rule are skipped.
				for ( int j = 0; j < copyObject.getIDs().length; j++)
				{
					AppOID ruleID = copyObject.getIDs()[j];
					AppUIRuleInfo orgRule = AppUIRules.getRule(ruleID);
					if (orgRule == null) continue;
				
					AppUIRuleInfo rule	= AppUIRuleManagerDialog.copyRule(orgRule, getLastRowSeq());				
					if (rule != null)
					{
						rule.setName(AppUIManager.getLabelText(281478665404417L) + " " + orgRule.getName()); //$NON-NLS-1$
						AppUIRuleManagerDialog.saveRule(rule);
						// Reloading after each copy refreshes entityValues, so the next copy's
						// getLastRowSeq sees this one as the last rule.
						Reload();	
						moveToID(rule.getID());	
					}
				}
			}
		}
		
		// row sequence of the last rule; renumbers the rules when the sequence is exhausted
		private int getLastRowSeq()
		{
			AppOID lastID = null;
			// Example: no rules gives 0. A last sort order of 5012 returns 12. A last sort order
			// of 5999 gives 999, so the row count is returned instead; with 40 rows the rules are
			// first renumbered and 40 is returned. With 999 or more rows the count is returned
			// without renumbering.
			int ruleOils =  entityValues==null? 0:entityValues.length;
			if (ruleOils == 0)	return 0;

			lastID = entityValues[ruleOils-1];
			AppUIRuleInfo rule = AppUIRules.getRule(lastID);
			int sortOrder = rule.getSortOrder();
			int rowSeq = sortOrder%1000;
			if (rowSeq < 999)	return rowSeq;

			int rows = getItemCount();
			if (rows < 999)	resetSortOrder();		

			return rows;
		}		
		
		private void resetSortOrder()
		{	
			int size = entityValues.length;
			for (int i = 0; i < size; i++)
			{
				AppUIRuleInfo rule = AppUIRules.getRule(entityValues[i]);
				int currentOrder = rule.getSortOrder();
				// Each rule gets a sort order from its entity ID and its 1-based position, and
				// only rules whose value changes are saved.
				int sortOrder = AppUIRuleManagerDialog.getNewSortOrder(rule.getEntityID(), i+1, null);
				if (currentOrder != sortOrder)
				{
					rule.setSortOrder(sortOrder);
					AppUIRuleManagerDialog.saveRule(rule);
				}
						
			}	
		}	

		/**
		 * Move Down
		 */
		public void moveDown()
		{			
			// The neighbour is the next row in grid order; at the bottom it is null and move does
			// nothing.
			move(false, getNextID());
		}
		/**
		 * Move Up
		 */		
		public void moveUp()
		{
			move(true, getPreviousID());
		}
		public void move(boolean up, AppOID otherID)
		{
				try {
					AppCursor.openWaitCursor(this);				
			
					AppOID iSelected = getSelectedID();
					// With no neighbour or no selection this returns early, and the finally block
					// still closes the wait cursor.
					if (otherID == null || iSelected == null)		return;
				
					AppUIRuleInfo ruleCurrent = AppUIRules.getRule(iSelected);
					AppUIRuleInfo ruleOther = AppUIRules.getRule(otherID);
				
					int iCurrent = ruleCurrent.getSortOrder();
					int iOther = ruleOther.getSortOrder();
									
					// Equal orders are nudged first so the swap changes something. For example,
					// both at 5010 moving up sets current to 5011; after the swap current holds
					// 5010 and the other rule 5011, so current sorts first.
					if (iCurrent == iOther)	iCurrent = iOther + (up?1:-1);
					ruleCurrent.setSortOrder(iOther);
					ruleOther.setSortOrder(iCurrent);
					AppUIRuleManagerDialog.saveRule(ruleCurrent);
					AppUIRuleManagerDialog.saveRule(ruleOther);
					Reload();
					moveToID(ruleCurrent.getID());					
				} catch (Throwable t)	{
					AppMessageBox.showError(t);
				} finally	{
					AppCursor.closeWaitCursor(this);				
				}
		}
		
		/**
		 * Marks the rule cache as stale and reinitializes the rules.
		 */
		private void refreshRules()
		{
			// Marks the cache entry stale, clears the singleton's rule infos, then initializes
			// them again from the session, in that order.
			AppCacheManager.setAsUnFresh(281481206431748L);
        	AppUIRules.getSingleton().setInfos(null);
		 	AppUIRules.getSingleton().initialize(AppUIManager.getSession());
		}				

		// grid cells 
		class UIRuleColumn extends AppGridView.GridViewColumn
		{
			private String key;
			UIRuleColumn(String caption, String key) { super(caption); this.key = key; }
			/**
			 * The column key selects the rule property shown; an unknown rule or key yields an
			 * empty string, and Blocked shows one of two labels.
			 */
			public Object getValue(Object element)
			{
				AppOID ruleID = ((GridRecordSet)element).getOid();		
				AppUIRuleInfo rule = AppUIRules.getRule(ruleID);
				if (rule != null)	
				{
					if ("RuleName".equals(key)) return rule.getName();
					if ("Blocked".equals(key)) return !rule.getBlocked()?AppUIManager.getLabelText(1116405762L):AppUIManager.getLabelText(1116405761L);
					if ("Category".equals(key)) {
						AppRuleCategoryInfo rci = AppRuleCategories.getCategory(rule.getCategory());
						return rci == null ? "" : rci.getText(); //$NON-NLS-1$
					}
					if ("Condition".equals(key)) return rule.getConditionsString( AppUIManager.getSession());
					if ("Action".equals(key)) return rule.getActionsString( AppUIManager.getSession());
					if ("SortOrder".equals(key)) return String.valueOf(rule.getSortOrder());	
				}
				return ""; //$NON-NLS-1$
			}
		}
	}
}
