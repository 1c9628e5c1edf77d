/*
 * Defines a non-customizable table view that lists the database rules of one entity, together with
 * the grid that shows and edits them. Whenever the view info is set or the grid refreshes, the
 * rule cache is reloaded and the rule IDs of the filtered entity are fetched. Those IDs become the
 * where clause, and each column reads one property of a rule by its row ID. Adding, opening,
 * removing, pasting and moving rules go through the rule manager dialog, after which the rows are
 * reloaded and a rule is reselected. Row order comes from each rule's sort order, whose value
 * modulo 1000 serves as a row sequence.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleCategories;
import com.hp.ifc.rep.rules.AppRuleCategoryInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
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
import com.hp.ifc.ui.cpl.rules.dbrule.AppDBRuleManagerDialog;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

public class AppDatabaseRuleViewInfo extends AppTableViewInfo implements ISortableViewInfo {
	
	public int getType() {
        return 8;
    }	

    public AppDatabaseRuleViewInfo() {
		// The same ID serves as both the entity and the view ID, and refreshRules marks that same
		// value as stale in the cache.
		super(new AppOID(281481595191297L), new AppOID(281481595191297L), AppUIManager.getSession().getRoleInfo());
		// The view has a single field built from one attribute ID; the displayed columns are added
		// in preLoadAutoFormat.
		AppFieldInfo field = new AppFieldInfo(new AppOID[] { new AppOID(28L) });
		AppFieldInfo[] fields = new AppFieldInfo[] { field };
		setFields(fields);
	}

    public boolean isCustomizable() {
        return false;
    }
    
	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {

		public TypeInfo() {
		}

		/**
		 * Returns the grid class used to display this view.
		 */
		public Class getViewerClass() {
	        return DatabaseRuleTableView.class;
	    }
	}    
		
	protected static class DatabaseRuleTableView extends AppTableView {
		
		/**
		 * Holds the rule IDs of the filtered entity in the order they were returned, and is
		 * reassigned on every setViewInfo, refresh and Reload; getLastRowSeq reads its last
		 * element, and resetSortOrder renumbers the rules in this order.
		 */
		protected AppOID[] entityValues;
		protected short shSortColumn;
			
		public DatabaseRuleTableView(Composite parent) {
			super(parent, false);
		}

		public void setViewInfo(IAppViewInfo vi) {
	        setViewInfo(vi, true);
	    }

		public void setViewInfo(IAppViewInfo vi, boolean needPreLoadAutoFormat) {
			// The base view info is applied first, because the filter value read back below comes
			// from it.
			super.setViewInfo(vi, needPreLoadAutoFormat);
			setFilter(null, vi.getFilteredAttributeValue());		
			// The rule cache must be reloaded before the ID lookup, or rules added since the last
			// load would be missing from the where clause.
			refreshRules();			
			entityValues = AppDBRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
			setWhere(new AppWhere(21L, entityValues));			
		}
		
		protected void preLoadAutoFormat() {
			super.preLoadAutoFormat();
			// Columns are added in a fixed order, and the Ordering column has to stay last because
			// postLoadAutoFormat sorts by the last column index.
			IColumn cRuleName = new DBRuleColumn(AppUIManager.getLabelText(20L),"RuleName");
			((DBRuleColumn)cRuleName).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] {cRuleName});
			IColumn cBlocked = new DBRuleColumn(AppUIManager.getLabelText(281479617249281L),"Blocked");
			((DBRuleColumn)cBlocked).setAutoFit(true);
			((DBRuleColumn)cBlocked).setCheckable(true);
			gCtrl.addColumns(new IColumn[] {cBlocked});
			IColumn cCategory = new DBRuleColumn(AppUIManager.getLabelText(281484156469561L),"Category");
			((DBRuleColumn)cCategory).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] {cCategory});
			IColumn cCondition = new DBRuleColumn(AppUIManager.getLabelText(1000092L), "Condition");
			((DBRuleColumn)cCondition).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] {cCondition});
			IColumn cAction = new DBRuleColumn(AppUIManager.getLabelText(2671706115L),"Action");
			((DBRuleColumn)cAction).setAutoFit(true);
			gCtrl.addColumns(new IColumn[] {cAction});
			IColumn cOrdering = new DBRuleColumn("Ordering","SortOrder");
			// The Ordering column is still added when the console is not in debug mode, only
			// hidden, so it keeps its last position for sorting.
			if(!AppConsole.getDebug()) {
				((DBRuleColumn)cOrdering).setVisible(false);
			}
			gCtrl.addColumns(new IColumn[] {cOrdering});
		}

		protected void postLoadAutoFormat() {
			// After the base formatting, the grid sorts ascending on its last column, the Ordering
			// column, so rows appear in rule sort order.
			super.postLoadAutoFormat();
			((GridViewer)gCtrl).setColumnSorting((gCtrl.getColumnCount()-1), IColumn.Order.ASC);
		}
		
		protected void onBeforeRefresh() {
			refreshRules();			
			entityValues = AppDBRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
			setWhere(new AppWhere(21L, entityValues));
		}
		
		/**
		 * Recomputes the rule IDs and the where clause from the current cache, without reloading
		 * the cache, and then runs the inherited reload.
		 */
		protected void Reload() {
			entityValues = AppDBRules.getRuleIDsFromAppEntity((AppOID)getFilteredAttributeValue());
			setWhere(new AppWhere(21L, entityValues));
			super.reload();
		}

		public void newItem() {
			AppEntityInfo ei = AppObjectModel.getEntityInfo((AppOID)getFilteredAttributeValue());			
			// The new rule is placed after the last row sequence; when the dialog returns null,
			// the grid is left unchanged.
			AppDBRuleInfo newRule  = AppDBRuleManagerDialog.addRule(ei,getLastRowSeq());
			if (newRule != null) {
				Reload();
				moveToID(newRule.getID());						
			}
		}

		public void openItems(int selStyle) {
			try {
				AppOID oids[] = getItems(selStyle);  
				if (oids != null && (getReadOnly() == false)) {
					// Starts at a value other than 3, so rules open only when a single non-null
					// selection or a confirmed multi-selection sets it to 3.
					int ret = 4;
					switch (oids.length) {
						case 0: break;
						case 1: if (oids[0] != null) ret = 3; break;
						default: String msg = AppMsg.translate(155017L, null, null, new Integer(oids.length));
							ret = AppMessageBox.showConfirm(AppUIManager.getLabelProvider().getLabelText(1000076L), msg, new Object[0]);
					}
					if (ret == 3) { 
						AppCursor.openWaitCursor(this);
						try					
						{
							refreshRules();
														    
							for (int i = 0; i < oids.length; i++) {
								int selIndices[] = gCtrl.getSelectedIndex();
								int newItemIdx  = (selIndices.length > 0) ? selIndices[0] : getItemCount();
								AppDBRuleInfo orgRule = AppDBRules.getRule(oids[i]);
								// Only the last three digits of the sort order are passed as the
								// row sequence; for example, a sort order of 5012 gives 12.
								int rowSeq = orgRule.getSortOrder() % 1000;																
								AppDBRuleInfo rule = AppDBRuleManagerDialog.modifyRule(orgRule,rowSeq);
								if (rule != null) {
									reload();								
									moveToID(rule.getID());													
								}
							}
						}
						finally	{ AppCursor.closeWaitCursor(this);	}
				    }
				}
			}
			catch(Throwable t) {
				// Any failure is logged and then shown to the user, so the selection loop is
				// simply abandoned.
				AppDebug.printStackTrace(t);
				AppMessageBox.showError(t);
			}
		}

		public void removeItems(int selStyle) {
			try {
				if (getReadOnly() == false) {
					AppOID[] oids = getItems(selStyle); 
					if (oids != null) {
						int ret = -1;
						switch (oids.length){
							case 0: break;													
							case 1: ret = AppMessageBox.showConfirm(1000037L, 17L, new Object[]{getEntityInfo().getText()});
									break;
							default: String msg = AppMsg.translate(155020L, null, null, new Integer(oids.length));
	          				  		 ret = AppMessageBox.showConfirm(AppUIManager.getLabelText(1000037L),msg, new Object[0]);
						}
						if (ret == 3) {
							// The ID after the selection is captured before deleting, so the
							// cursor can land on the row that follows the removed ones.
							AppOID nextID = getNextID();
							try {
								AppCursor.openWaitCursor(this);							
								for (int i = 0; i < oids.length; i++) {
									// Each rule is removed inside its own try, so a failure is
									// shown and the remaining rules are still processed.
									try {
										AppDBRuleInfo rule = AppDBRules.getRule(oids[i]);
										if (rule != null) {
											AppDBRuleManagerDialog.removeRule(rule);
										}
									} catch (Throwable exep) {
										AppMessageBox.showError(exep);
									}
								}
							} finally {
								AppCursor.closeWaitCursor(this);							
								// Reload runs in the finally block, so the grid reflects any
								// removals that succeeded even if a later step threw.
								Reload();								
								if (nextID != null) {
									moveToID(nextID);
								}
							}
						}
					}
				}
			} 
			catch(Throwable t) {
				AppMessageBox.showError(t);
			}
		}
		
		public void editPaste() {
			// Pasting is refused on a read-only grid or when the entity set does not allow
			// inserts.
			if (getReadOnly() || !(getEntitySet().getHome().insertAllowed())) return;			
			AppDataObject copyObject = DataObject.getDataObjectFromClipboard(getShell().getDisplay());
			if (copyObject == null) return;
			for (int j = 0; j < copyObject.getIDs().length; j++) {
				AppOID ruleID = copyObject.getIDs()[j];
				AppDBRuleInfo orgRule = AppDBRules.getRule(ruleID);
				if (orgRule != null) {
					// Reload at the end of each pass refreshes entityValues, so each further copy
					// gets its sequence from the rule copied just before it.
					AppDBRuleInfo rule = AppDBRuleManagerDialog.copyRule(orgRule,getLastRowSeq());
					if (rule != null) {
						// The copy is named with a label, a space, and then the original rule's
						// name.
						rule.setName(AppUIManager.getLabelText(281478665404417L) + ' ' + orgRule.getName());
						AppDBRuleManagerDialog.saveRule(rule);
						Reload();
						moveToID(rule.getID());
					}
				}
			}
		}
		
		/**
		 * Returns the next row sequence from the last rule's sort order modulo 1000; for example,
		 * 3007 gives 7. A value of 999 instead returns the row count and first renumbers all rules
		 * when there are fewer than 999 rows. With no rules it returns 0.
		 */
		private int getLastRowSeq() {
			AppOID lastID = null;
			if(entityValues != null && entityValues.length > 0) {
				lastID = entityValues[entityValues.length - 1];
				AppDBRuleInfo rule = AppDBRules.getRule(lastID);
				int sortOrder = rule.getSortOrder();
				int rowSeq = sortOrder % 1000;
				if (rowSeq < 999) {
					return rowSeq;
				} else {
					int rows = this.getItemCount();
					if (rows < 999) {
						//database rules is unique 1, 2,3 4...999
						resetSortOrder(); 
					}
					return rows;
				}
			} else {
				return 0;
			}	
		}
		
		private void resetSortOrder() {
			for (int i=0; i < entityValues.length; i++) {
				AppDBRuleInfo rule = AppDBRules.getRule(entityValues[i]);
				int currentOrder = rule.getSortOrder();
				// The dialog derives the stored sort order from the rule's entity and its 1-based
				// position, and only rules whose order changes are saved.
				int sortOrder = AppDBRuleManagerDialog.getNewSortOrder(rule.getEntityID(), i + 1);
				if (currentOrder != sortOrder) {
					rule.setSortOrder(sortOrder);
					AppDBRuleManagerDialog.saveRule(rule);
				}
			}
		}

		
    	public void execute(Object command)	{
		    super.execute(command);
			try {
				AppCursor.openWaitCursor(this);
			}
			finally	{ AppCursor.closeWaitCursor(this);	}
		}
    	
		public void moveDown() {
		    move(false, getNextID());
		}

		public void moveUp() {
		    move(true, getPreviousID());
		}
		
		/**
		 * Swaps the sort orders of the selected rule and its neighbour, saves both, and then
		 * reselects the moved rule; nothing happens when either ID is null.
		 */
		private void move(boolean up, AppOID otherID) {
			  try {
					AppCursor.openWaitCursor(this);						
					AppOID iSelected = getSelectedID();
					if (otherID != null && iSelected != null) {
						AppDBRuleInfo ruleCurrent = AppDBRules.getRule(iSelected);	
						AppDBRuleInfo ruleOther = AppDBRules.getRule(otherID);
						
						int iCurrent = ruleCurrent.getSortOrder();
						int iOther = ruleOther.getSortOrder();

						//sortorder is unique, ensure diffrence iCurrent
						if(iCurrent == iOther) {
							iCurrent = iOther + (up ? 1 : -1);
						}
						
					    // For example, when both orders are 5 and the move is up, iCurrent becomes
					    // 6, so the current rule gets 5 and the other rule gets 6.
					    ruleCurrent.setSortOrder(iOther);	
					    ruleOther.setSortOrder(iCurrent);							    
						AppDBRuleManagerDialog.saveRule(ruleCurrent);
						AppDBRuleManagerDialog.saveRule(ruleOther);					
						Reload();
						moveToID(ruleCurrent.getID());						
					}
				  }		
		          catch (Throwable t) {  
		          	AppMessageBox.showError(t);
		          }	
					finally	{ AppCursor.closeWaitCursor(this); }
		}	
		
		/**
		 * The stored infos are cleared before initialize, so the singleton reloads every rule from
		 * the session rather than keeping old entries.
		 */
		private void refreshRules() {
			AppCacheManager.setAsUnFresh(281481595191297L);
			AppDBRules.getSingleton().setInfos(null);
			AppDBRules.getSingleton().initialize(AppUIManager.getSession());			
		}
		
	    // Column showing one property of a database rule, chosen by key
		class DBRuleColumn extends AppGridView.GridViewColumn{
			private String key;

		    DBRuleColumn(String caption, String key){
		        super(caption);
		        this.key = key;
		    }

		    /**
		     * Each row's OID is resolved to a rule, and any unknown key or missing rule shows an
		     * empty string.
		     */
		    public Object getValue(Object element){

		      AppOID ruleID = ((GridRecordSet)element).getOid();
			  AppDBRuleInfo rule = AppDBRules.getRule(ruleID);
		      if (rule != null) {    		
					if ("RuleName".equals(key)) {
					    return rule.getName();
					} else
					if ("Blocked".equals(key)) {
					    // The cell shows one of two labels, depending on whether the rule is
					    // blocked.
					    return ((rule.getBlocked() == false) ? AppUIManager.getLabelText(1116405762L) : AppUIManager.getLabelText(1116405761L) );
					} else
					if ("Category".equals(key)) {
						AppRuleCategoryInfo rci = AppRuleCategories.getCategory(rule.getCategory());
        				// A category ID with no matching category shows as empty text.
        				return (rci == null ?  "" : rci.getText()); 
					} else
					if ("Condition".equals(key)) {
					    return rule.getConditionsString(AppUIManager.getSession());
					} else
					if ("Action".equals(key)) {
						return rule.getActionsString(AppUIManager.getSession());
					} else
					if ("SortOrder".equals(key)) {
						return String.valueOf(rule.getSortOrder());
					} 
		      } 
		      return "";
		    }
		}
	}
}
