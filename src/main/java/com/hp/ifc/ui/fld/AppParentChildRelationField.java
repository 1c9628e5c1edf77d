/*
 * Adds entities to the set shown in the grid, which hangs off a parent entity, in two ways. One is
 * a drop of data objects of the same entity type: each one is removed from its source set and
 * added here. The other is a multi-select find dialog. Its query leaves out the parent, the
 * parent's own parents, the rows already related and anything the relation's list filter rejects.
 * Unrelating deletes the selected grid rows from the set. Every path works on the inherited
 * oEntitySet and grid and refreshes the grid.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDataObjectTransfer;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppEntitySet;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

/**
 Relation Field that allows for taking OIDs from a drag & drop source, thereby interpreting it as
 a N:M relation and adding the OID to the entity set displayed here.
 */

public class AppParentChildRelationField extends AppGridPaneField
{
   public AppParentChildRelationField( AppSession session, Composite parent, int style )
   {
      super( session, parent, style );
      // The last two button flags are off here, unlike the ordered N:M field, which turns them on
      // for its move buttons.
      setButtonVisible( true, true, true, true, true, false, false );
      setAllowPreview( true );

      // The drop target sits on the grid's own drop control. It accepts moves and copies, but only
      // in the data-object transfer format.
      org.eclipse.swt.dnd.DropTarget target = new org.eclipse.swt.dnd.DropTarget( grid.getDropTargetControl(), DND.DROP_MOVE | DND.DROP_COPY );
      target.setTransfer( new Transfer[]{ AppDataObjectTransfer.getInstance() } );
      target.addDropListener( new org.eclipse.swt.dnd.DropTargetAdapter() {
         public void drop( org.eclipse.swt.dnd.DropTargetEvent event )
         {
            // A drop is taken only when checkForDrag returns a data object for this field's entity
            // type.
            AppDataObject dataObject = checkForDrag( event );
            if ( dataObject != null )
               {
               onFieldDragDrop( dataObject );
               }
            else
               {
               // DROP_NONE tells the drag source that nothing was dropped, so it does not act on a
               // move.
               event.detail = DND.DROP_NONE;
               }
         }
      } );
   }

   /**
    * Does nothing for a null data object. Any failure is shown in a message box rather than thrown
    * to the drop listener.
    */
   protected void onFieldDragDrop(AppDataObject dataObject)
   {
      IAppDataWindow dw = null;

      try{
         AppCursor.openWaitCursor( this );
         if (dataObject != null)
         {

            IAppEntitySet es = dataObject.getEntitySet();
            AppOID[] oids = dataObject.getIDs();

            // A temporary data window, when one can be created, supplies the attribute selection
            // for added rows; otherwise the set's own selection is used. The finally block closes
            // the window.
            dw = AppUIManager.createDataWindow( this, oEntitySet.getEntityInfo() );
            AppAttributeSelection sel =(dw==null)?oEntitySet.getAttributeSelection():dw.getAttributeSelection();

            for ( int i = 0; i < oids.length; i++ )
            {
               // OIDs already in the set are skipped, so dropping the same rows twice neither
               // duplicates them nor deletes them from the source.
               if (!oEntitySet.containsOID(oids[i]))
               {
                  // Only when the source is a concrete AppEntitySet is the row deleted there and
                  // saved at once. Any other source keeps its rows, so the drop acts as a copy.
                  if (es instanceof AppEntitySet)
                  {
                     es.deleteEntity( oids[i] );
                     es.saveChanges();
                  }
                  oEntitySet.addEntity( oids[i], sel );
                  grid.moveToID( oids[i] );
               }
            }

            // The sort is refreshed once after the loop instead of after each added row.
            grid.refreshSort();

         }
      }
      catch (Throwable t){
         AppMessageBox.showError( t );

      }
      finally {
         // Runs even when adding fails, so the wait cursor never stays open.
         AppCursor.closeWaitCursor( this );

         if (dw!=null)
            dw.close();
      }
   }


   protected AppDataObject checkForDrag( DropTargetEvent e )
   {
      // Reads the dropped data without checking its type, relying on the drop target accepting
      // only the data-object transfer.
      AppDataObject oDataObject = (AppDataObject) e.data;
      if ( oDataObject != null )
      {
         IAppEntitySet es = oDataObject.getEntitySet();
         // The source set's entity type must have the same ID as this field's; a drop from a grid
         // of another type yields null.
         if ( es != null && getEntityInfo() != null
               && es.getEntityInfo().getID().equals( getEntityInfo().getID() ) )
            return oDataObject;
      }
      return null;
   }

   /**
    Implements the base method to relate the entity set to another.
    */
   protected void onRelateRow()
   {
      // A readonly field ignores relate requests entirely.
      if ( !getReadonly() )
      {
         // Keeps the cursor that was set before the wait cursor opens, so the outer finally can
         // restore it, including after the dialog opens the wait cursor again.
         Cursor cursor = getCursor();
         AppCursor.openWaitCursor( this );

         try
         {
            AppAdvancedFind oAdvancedFind = new AppAdvancedFind( getShell() );
            try
            {
               enableButtons();
               oAdvancedFind.setEntityInfo( oEntitySet.getEntityInfo() );

               // Each criterion below is appended with operator 1 (AND), so all of them apply.
               AppWhere where = new AppWhere( 3, 1 );

               // never return self ...
               AppCriterium criterium = 
                  new AppCriterium( oEntitySet.getEntityInfo().getPrimaryKeyID().longValue(), 
                        oEntitySet.getParent().getID());
               // The negator turns the criterion into "primary key is not the parent's ID".
               criterium.setNegator( true );
               where.putValue( 1, criterium );

               //...or any of the parents!

               java.util.Vector parents = oEntitySet.getParent().getParents();
               if (parents != null && parents.size() > 0) {

                  AppOID[] oids= new AppOID[parents.size()];
                  parents.copyInto( oids );

                  // Parents are excluded in chunks. AppCriterium.getChunk returns the n-th slice
                  // of the OIDs, or null once they run out, and each slice adds another negated
                  // criterion.
                  int n =0;
                  boolean lastRun = false;
                  while (!lastRun)
                  {
                     AppOID[] parentsChunk=AppCriterium.getChunk( oids,n);

                     if (parentsChunk==null)
                     {
                        lastRun = true;
                     }
                     else
                     {
                        criterium =
                           new AppCriterium( oEntitySet.getEntityInfo().getPrimaryKeyID().longValue(), parentsChunk);
                        criterium.setNegator( true );
                        where.putValue( 1, criterium );
                     }
                     n++;
                  }

               }

               AppOID[] alreadyRelated=oEntitySet.getIdList();
               // The same chunked exclusion is applied to rows already in the set, so the dialog
               // only offers entities that are not yet related.
               if (alreadyRelated!=null && alreadyRelated.length>0) {


               int n =0;
               boolean lastRun = false;
               while (!lastRun)
               {

                  AppOID[] alreadyRelatedChunk=AppCriterium.getChunk( alreadyRelated,n);

                  if (alreadyRelatedChunk==null)
                  {
                     lastRun = true;
                  }
                  else
                  {

                     criterium =
                        new AppCriterium( oEntitySet.getEntityInfo().getPrimaryKeyID().longValue(), alreadyRelatedChunk);
                     criterium.setNegator( true );

                     where.putValue( 1, criterium );
                  }
                  n++;
               }
               }

               // limit possible related entities to the stuff that is
               // allowed
               // by the filter of the relation attribute
               if ( oEntitySet.getParent() != null
                     && getAttributeInfo() != null )
                  oEntitySet.getParent().getListWhere(
                        getAttributeInfo().getID(), where );

               oAdvancedFind.setWhere( where );

               oAdvancedFind.setMultiSelect( true );
               // show() blocks until the dialog closes. A result of 0 is the only case that
               // attaches anything.
               int result = oAdvancedFind.show();
               AppCursor.openWaitCursor( this );


               if ( result == 0 )
               {
                  // attach selected entities to the entity set
                  AppOID[] oids = oAdvancedFind.getSelectedItems();

                  try {
                     AppOID poid  = oEntitySet.getParent().getEntity( );
                     AppOID soid  = oEntitySet.getEntity( );

                     // This extra check runs only when the parent and the set entity match two
                     // fixed OIDs. For every other relation the selection passes through
                     // unchanged.
                     if (poid.longValue()==281478419251378L
                        && soid.longValue()==281478453133419L){
                           StringBuffer slaStr = new StringBuffer();
                           StringBuffer serviceStr = new StringBuffer();
                           Object oo = null;
                           AppOID[] serviceAttr = new AppOID[]{AppOIDPool.getOID(281478510018672L),AppOIDPool.getOID(281478419251383L)};
                           AppAttributeSelection serviceSel = new AppAttributeSelection();
                           serviceSel.putValue(serviceAttr);
                           java.util.Vector v = new java.util.Vector();
                           int length = oids.length;
                           for (int i = 0;i<length;i++){
                              AppEntityHome home=AppUIManager.getSession().getEntityHome(new AppOID(281478453133419L));
                              // Each selected entity is opened with just the two service
                              // attributes, so one entity is read per selected OID.
                              com.hp.ifc.wf.AppEntity entity = (com.hp.ifc.wf.AppEntity)home.open(oids[i],serviceSel);
                              if(entity != null){
                                 oo = entity.getValue(serviceAttr);
                                 // An entity with a service value is listed in the warning text.
                                 // One without it is collected in v as the only kind the user may
                                 // keep on refusal.
                                 if(oo != null){
                                    serviceStr.append(oo).append(",");
                                    slaStr.append(entity.getValue(AppOIDPool.getOID(281478432555121L))).append(",");
                                 }else {
                                    v.addElement(oids[i]);
                                 }
                              }
                           }
                           // Worked case: three selected and one has a service value, so v holds
                           // two, 3 != 2 and the confirmation is shown. When none has a value, the
                           // lengths match and no prompt appears.
                           if(length!=v.size()){
                              int ret = AppMessageBox.showConfirm("SLA related Services Warning",
                                    281476948426829L, new Object[]{new StringBuilder("{").append(slaStr.toString().substring(0,slaStr.length()-1)).append("}").toString(),
                                    new StringBuilder("{").append(serviceStr.toString().substring(0,serviceStr.length()-1)).append("}").toString()});
                              // An answer of 3 keeps the full selection. Any other answer shrinks
                              // oids to the entries of v, e.g. the two without a service value
                              // above.
                              switch(ret){
                                 case 3:
                                    break;
                                 default:
                                    oids = new AppOID[v.size()];
                                    for(int i = 0;i<v.size();i++){
                                      oids[i] = (AppOID)v.elementAt(i);
                                    }
                                    break;
                              }
                           }
                        }
                  } catch (Exception ex){
                     // A failure in this check is only logged, and the unfiltered selection is
                     // then related.
                     AppDebug.printStackTrace(ex);
                  }
                  if (oids!=null) {


                  // This creates a second temporary data window that supplies the attribute
                  // selection for the attached rows. It is closed right after the loop.
                  IAppDataWindow dw = AppUIManager.createDataWindow( this, oEntitySet.getEntityInfo() );
                  AppAttributeSelection sel =(dw==null)?oEntitySet.getAttributeSelection():dw.getAttributeSelection();

                  for (int i = 0; i < oids.length; i++)
                  {
                     AppOID id = oids[i];
                     // Selected OIDs already in the set are skipped. Each new row gets the grid
                     // cursor, so the last one added ends up current.
                     if (!oEntitySet.containsOID( oids[i] ) )
                     {
                        oEntitySet.addEntity( id, sel );
                        grid.moveToID( id );
                     }
                  }

                  // close data window
                  if ( dw != null )
                     dw.close();

                  // refresh sort
                  grid.refreshSort();
                  }
               }
            }
            catch (Throwable t)
            {
               AppMessageBox.showError( getLabelText(), t );
            }
            finally
            {
               oAdvancedFind = null;
            }
         }
         finally
         {
            // The outer finally restores the saved cursor whatever the dialog or the relate step
            // did.
            setCursor( cursor );
         }
      }
   }

   /**
    Handles Unrelation per default.
    */
   protected void onUnrelateRow()
   {
      // Works on the grid's current selection. It does nothing when that selection is empty or
      // null, or when the field is readonly.
      AppOID[] oids = grid.getSelectedItems();
      if ( oids != null && oids.length > 0 && !getReadonly() )
      {
         Cursor cursor = getCursor();
         try
         {
            AppCursor.openWaitCursor( this );
            // Deletion is switched on in the grid for the loop, and the previous setting is put
            // back once the loop finishes.
            boolean flag = grid.getAllowDelete();
            grid.setAllowDelete( true );
            for (int i = 0; i < oids.length; i++)
            {
               // Moving to each row before deleting it keeps the grid's current row on the entity
               // being removed.
               grid.moveToID( oids[i] );
               oEntitySet.deleteEntity( oids[i] );
            }
            grid.setAllowDelete( flag );
            // The buttons are re-evaluated because the selection and row count have changed.
            enableButtons();
         }
         catch (Throwable cfe)
         {
            AppMessageBox.showError( getLabelText(), cfe );
         }
         finally
         {
            setCursor( cursor );
         }
      }
   }

}
