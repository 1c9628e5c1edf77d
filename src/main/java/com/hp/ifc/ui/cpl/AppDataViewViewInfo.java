/*
 * Shows, as a table, the views defined for one entity: one row per view, with its name and
 * computed columns for view type, fields, grouping, sort keys and filter. The view info sets two
 * fields and a default sort, and its TypeInfo names DataViewTableView as the viewer. Each time the
 * viewer is given a view info, it rebuilds its where clause from the view IDs of the filtered
 * entity. It adds the extra columns during pre-load formatting. The new, open, remove and paste
 * actions work through AppDefineViewsDialog or AppViews, then mark the cached view list stale,
 * refresh or reload, and move the selection to the affected row.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataObject;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

/* <p> view info listing all views of the selected entity
 * like:
 *  -----------------------------------------------------------
 *  |  name |  view type | fields | groupBy | sortBy | filter |
 *  -----------------------------------------------------------
 */
public class AppDataViewViewInfo extends AppFilteredTableViewInfo {
  
  public AppDataViewViewInfo () {
  }
  
  public AppDataViewViewInfo (long entityID, long attributeID, AppOID value) {
    // The view ID is the plain sum of the three keys; for example, entityID 10, attributeID 20 and
    // a value of 5 give view ID 35.
    this (entityID+attributeID+value.longValue (), entityID, attributeID, value);
  }
  
  public AppDataViewViewInfo (long viewID, long entityID, long attributeID, AppOID value) {
    super (viewID, entityID, attributeID, value);
    
    // getEntityInfo is used only after the super call has stored the entity ID; the name field
    // shows the entity's default show attribute.
    AppFieldInfo nameFieldInfo = new AppFieldInfo (new AppOID[] {getEntityInfo ().getDefaultShowAttributeID ()});
    // This field sits at index 1 of the field list, which is the column that addExtraColumns
    // hides.
    AppFieldInfo typeFieldInfo = new AppFieldInfo (new AppOID[] {new AppOID (281478530138206L)});
    AppFieldInfo[] fields = { nameFieldInfo, typeFieldInfo };
    setFields (fields);

    /** add the default sort for the view */
    setSortKeys (new AppOrderInfo[]{new AppOrderInfo (nameFieldInfo, 1, 0)});
  }

  public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
    
    /**
     * Ties this view info type to DataViewTableView as its viewer class.
     */
    public Class getViewerClass () {
      return DataViewTableView.class;
    }
  }

    protected static class DataViewTableView extends AppTableView {

        public DataViewTableView (Composite parent) {
            super (parent, false);
        }

        @Override
        public void setViewInfo (IAppViewInfo vi) {
            // Delegates with true, so both overloads end in the two-argument method and
            // updateWhere always runs.
            setViewInfo (vi, true);
        }

        @Override
        public void setViewInfo (IAppViewInfo vi, boolean needPreLoadAutoFormat) {
            super.setViewInfo (vi, needPreLoadAutoFormat);
            // Runs after the base setup on every assignment, so re-assigning the same view info,
            // as newItem and editPaste do, recomputes the row set to include newly added views.
            updateWhere (vi);
        }
        protected void updateWhere (IAppViewInfo vi) {
            // View infos that are not filtered leave the current where clause untouched.
            if (vi instanceof AppFilteredTableViewInfo == false)
                return;
            AppFilteredTableViewInfo ftvi = (AppFilteredTableViewInfo)vi;
            // The filtered attribute value is the entity whose views are listed.
            AppOID entityID = ftvi.getFilteredAttributeValue ();
            
            int [] viewTypes = AppViewTypeEnum.getAllTypes ();
            // The array is two slots longer than the standard types; if getAllTypes returns 5
            // types, indexes 5 and 6 receive 7 and 8.
            int [] allViewTypes = new int[viewTypes.length+2];
            for (int i = 0; i < viewTypes.length; i++) {
                allViewTypes[i] = viewTypes[i];
            }
            /* Also list the view types 7 and 8 */
            allViewTypes[viewTypes.length] = 7;
            allViewTypes[viewTypes.length+1] = 8;
            

            /* Mark the cached view list as stale so it is read again */
            AppCacheManager.setAsUnFresh (281478530138201L);
            AppOID[] viewIDs = AppViews.getEntityViewIDs(entityID, allViewTypes);
            
            // The where clause pairs the fixed key 21 with the collected view IDs and is installed
            // on the table.
            AppWhere w = new AppWhere (21L, viewIDs);
            setWhere (w);
        }
        
        @Override
        protected void preLoadAutoFormat () {
            super.preLoadAutoFormat ();
            // Runs after the base formatting so that the field columns, including index 1, already
            // exist when the extra columns are appended.
            addExtraColumns ();
        }
        
        protected void addExtraColumns () {    
            /* Hide the second field column */
            ((AppGridView.GridViewColumn)(gCtrl.getColumnAt (1))).setVisible (false);
            ((GridViewer)gCtrl).setColumnInvisible (1);
            ((AppGridView.GridViewColumn)(gCtrl.getColumnAt (1))).setAutoFit (false);
            

            // The key string must match one tested in DataViewColumn.getValue exactly, otherwise
            // the cells of this column stay empty.
            IColumn cViewType = new DataViewColumn (AppUIManager.getLabelProvider ().getLabelText (1000055L), "ViewType");
             ((DataViewColumn)cViewType).setAutoFit (true);
             gCtrl.addColumns (new IColumn[] {cViewType});
             
             IColumn cFields = new DataViewColumn (AppUIManager.getLabelProvider ().getLabelText (1000029L), "Fields");
             ((DataViewColumn)cFields).setAutoFit (true);
             gCtrl.addColumns (new IColumn[] {cFields});

             IColumn cGroupBy = new DataViewColumn (AppUIManager.getLabelProvider ().getLabelText (1000048L), "GroupBy");
             ((DataViewColumn)cGroupBy).setAutoFit (true);
             gCtrl.addColumns (new IColumn[] {cGroupBy});
             
             IColumn cSortBy = new DataViewColumn (AppUIManager.getLabelProvider ().getLabelText (1000049L), "SortBy");
             ((DataViewColumn)cSortBy).setAutoFit (true);
             gCtrl.addColumns (new IColumn[] {cSortBy});
             
             IColumn cFilter = new DataViewColumn (AppUIManager.getLabelProvider ().getLabelText (1000050L), "Filter");
             ((DataViewColumn)cFilter).setAutoFit (true);
             gCtrl.addColumns (new IColumn[] {cFilter});

        }
        
         @Override
         public void newItem() {
             Object value = getFilteredAttributeValue();
             // Does nothing unless the filtered value is an entity OID.
             if ((value instanceof AppOID) == false) return;
             AppEntityInfo ei = AppObjectModel.getEntityInfo ((AppOID) value);
             int viewType = -1;
             // For detail-only entities, a user who is not an application designer may have only
             // one view: if any row exists, an error is shown; otherwise the new view is forced to
             // type 1. In all other cases -1 is passed.
             if (ei.isOnlyDetail () && (AppRoleInfo.isApplicationDesigner() == false)) {
                 if (((GridViewer)gCtrl).getTree().getItemCount () > 0) {
                     AppMessageBox.showError (AppMsg.create (1005125633L, new AppOID (476381185L)));
                     return;
                 }
                 viewType = 1;
             }

             // A null result means no view was created, and the table is left as it was.
             IAppViewInfo vi = AppDefineViewsDialog.addView (ei, true, getShell (), viewType);
             if (vi != null) {
               // Re-assigning the view info reruns updateWhere, so the new view's ID is in the
               // where clause before reload and moveToID can select it.
               setViewInfo (getViewInfo ());
               reload ();
               moveToID (vi.getID ());
             }
         }
        @Override
        public void openItems (int selStyle) {
            try {
                AppOID[] oids = getItems (selStyle);
                // Read-only tables and a null selection are ignored.
                if (oids == null || getReadOnly ()) return;
                
                int ret = -1;
                // The value 3 means proceed. One item proceeds without asking, and zero items
                // leave -1 so nothing happens. With 4 items, for example, a confirmation showing
                // the count 4 is displayed, and the work proceeds only if it returns 3.
                switch (oids.length) {
                case 0:
                    break;
                    
                case 1:
                    ret = 3;
                    break;
                    
                default:
                    String msg = AppMsg.translate (155017L, null, null, new Integer (oids.length));
                    ret = AppMessageBox.showConfirm (AppUIManager.getLabelText (1000076L), msg, new Object[0]);
                    break;
                }
                
                if (ret == 3) {
                    try {
                        // The wait cursor is closed in finally, even if a dialog throws.
                        AppCursor.openWaitCursor (this);
                        for (int i=0; i < oids.length; i++) {
                            IAppViewInfo vi = getViewInfo (oids[i]);        
                            if (vi == null) continue;

                            // The list is refreshed only when modifyView returns a view info.
                            if (AppDefineViewsDialog.modifyView (vi, true, getShell ()) != null) {
                                /* Mark the cached view list as stale so it is read again */
                                AppCacheManager.setAsUnFresh (281478530138201L);
                                refresh();
                                moveToID(oids[i]);
                            }
                        }
                    } finally {
                        AppCursor.closeWaitCursor (this);
                    }
                }
            } catch (Throwable t) {
                // Any failure is logged and then shown to the user.
                AppDebug.printStackTrace (t);
                AppMessageBox.showError (t);
            }   
        }

         @Override
         public void removeItems (int selStyle) {
            try {
                if (getReadOnly ()) return;
                
                AppOID[] oids = getItems (selStyle);
                if (oids == null) return;
                
                int ret = -1;
                switch (oids.length) {
                case 0:
                    break;
                    
                case 1:
                    // A single item gets a confirmation built from fixed message IDs; several
                    // items get one that states the count.
                    ret = AppMessageBox.showConfirm (1000037L,
                        17L, 
                        new Object[] { AppUIManager.getLabelText (2244L) });
                    break;
                default:
                    String msg = AppMsg.translate (155020L, null, null, new Integer (oids.length));
                    ret= AppMessageBox.showConfirm (AppUIManager.getLabelText (1000037L), msg, new Object[0]);
                    break;
                }                     

                if (ret != 3) return;
                try {
                    AppCursor.openWaitCursor (this);
                    for (int i=0; i < oids.length; i++) {
                        // Each item has its own try, so a failure on one view is reported and the
                        // loop goes on with the next.
                        try {
                            IAppViewInfo vi = getViewInfo (oids[i]);        
                            if (vi == null) continue;
                            // Views of type 7 or 8 are not removed; an error is shown for each
                            // one.
                            if (vi.getType() == 8 || vi.getType() == 7) {
                                AppMessageBox.showError (AppMsg.create (1011417089L, new AppOID (476381185L)));
                            } else {
                                // The view is unregistered from the data view manager before it is
                                // removed from AppViews.
                                AppUIManager.getDataViewManager().unRegisterView(vi); 
                                AppViews.getSingleton().removeInfo(AppUIManager.getSession(), vi);
                            }
                        } catch (Throwable exep) {
                            AppMessageBox.showError (exep);
                        }
                    }
                } finally {
                    AppCursor.closeWaitCursor (this);
                    // The next ID is read before refresh, while the selection still points at the
                    // processed rows, so that selection can move there afterwards. This block runs
                    // even when the loop fails part-way.
                    AppOID nextID = getNextID ();
                    /* Mark the cached view list as stale so it is read again */
                    AppCacheManager.setAsUnFresh (281478530138201L);
                    refresh ();
                    if (nextID != null)
                        moveToID(nextID);
                }
           }catch (Throwable t) {
                 AppMessageBox.showError (t);
          }
        }
        
        @Override
        public void editPaste() {
          if (getReadOnly()) return;
          // Pasting is a no-op when the table is read-only or its home does not allow inserts.
          if (getEntitySet ().getHome ().insertAllowed () == false) return;

          AppDataObject dataObject = DataObject.getDataObjectFromClipboard(getShell ().getDisplay());
          if (dataObject == null) return;

          Object value = getFilteredAttributeValue();
          if (value instanceof AppOID) {
            AppEntityInfo ei = AppObjectModel.getEntityInfo ((AppOID) value);
            // The same one-view rule as newItem applies, but here the message is thrown rather
            // than shown.
            if (ei.isOnlyDetail () && (AppRoleInfo.isApplicationDesigner() == false)) {
                if (getItemCount() > 0) {
                    throw AppMsg.create (1005125633L, new AppOID (476381185L));
                }
            }
          }
          
          // Each clipboard ID is copied on its own; IDs with no matching view are skipped.
          for(int j=0; j < dataObject.getIDs().length; j++) {
             AppOID viewID = dataObject.getIDs()[j];
             IAppViewInfo orgVi = getViewInfo(viewID);
             if (orgVi == null) continue;
             IAppViewInfo vi = AppDefineViewsDialog.copyView(getShell (), orgVi, true);
             if (vi != null) {
               // The copy is saved before the view info is re-assigned, so updateWhere can find
               // its ID.
               AppUIManager.getDataViewManager().saveView(true, vi);
               setViewInfo (getViewInfo ());
               reload ();
               moveToID (vi.getID ());
             }
          }
        }

        private IAppViewInfo getViewInfo (AppOID id) {
            // Selecting the row is a side effect, so loops over several IDs move the selection to
            // each item as it is processed.
            moveToID (id);
            return AppViews.getView (id);
        }
        
        /**
         * Computes each extra cell from the view whose ID is the row's OID, choosing the text by
         * the column key.
         */
        class DataViewColumn extends AppGridView.GridViewColumn {
            private String key;
            
            DataViewColumn (String caption, String key) {
                super (caption);
                this.key = key;
            }
            
            @Override
            public Object getValue (Object element) {
                // Rows of this table are GridRecordSet elements whose OID is a view ID.
                AppOID viewID = ((GridRecordSet)element).getOid ();
                IAppViewInfo vi = AppViews.getView (viewID);
                if (vi != null) {
                    if ("ViewType".equals (key))
                        return AppViewTypeEnum.toString (vi.getType ());
                    else
                    if ("Fields".equals (key))
                        return ViewUtils.toString (vi.getEntityInfo (), vi.getFields ());
                    else
                    if ("GroupBy".equals (key))
                        return ViewUtils.toString (vi.getGroups ());
                    else
                    if ("SortBy".equals (key))
                        return ViewUtils.toString (vi.getSortKeys ());
                    else 
                    if ("Filter".equals (key))
                        return ViewUtils.toString (vi.getFilterInfo ());
                }
                // An unknown view or an unmatched key gives an empty cell.
                return "";
            }
        }
    }
}
