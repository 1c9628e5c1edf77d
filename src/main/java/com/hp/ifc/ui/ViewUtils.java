/*
 * Static helpers that entity-set controls and grid views call to act on entities and to render
 * grids. One group takes the items chosen in an IAppEntitySetControl and opens, creates, copies,
 * bulk-updates, removes, pastes or reorders them. Most of these report a Throwable through AppLog
 * and AppMessageBox instead of throwing it, and several keep a wait cursor open until a finally
 * block. A second group applies a view's sort keys and format conditions to an AppGridView and
 * turns field, order, filter and format settings into display strings. A third group reads the
 * grid's rows through gCtrl.traverse() and column labels, writes them out as XML or as delimited
 * text, and sends printing to AppPrintUtilities. Customizers are found by reflection on the viewer
 * class and its superclasses.
 */
package com.hp.ifc.ui;

import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppViewInfoCategoryEnum;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.rep.views.IAppViewTypeInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAbstractEntitySet;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Common utility functions by AppViews.
 */
public class ViewUtils
{
  // methods by form objects...

  /**
   	* Opens items using the assigned dataform.
   	*/

  public static IAppDataWindow openItems(IAppEntitySetControl entitySetControl, int selStyle)
  {
    // dw holds the window handled most recently and is the value returned, so when several OIDs
    // are opened only the last window comes back to the caller.
    IAppDataWindow dw = null;
    AppEntityInfo ei = entitySetControl.getEntityInfo();
    // selStyle is passed straight to getItems; the control decides what each style selects.
    AppOID [] oids = entitySetControl.getItems(selStyle);

    // getAllowOpenItems returns false for a null or empty selection, for denied viewing, and when
    // the user declines the warning for several items, so nothing opens in those cases.
    if(!getAllowOpenItems(oids, ei))
      return null;

    try
    {
      // dialogRtn starts true so that an already visible first window, which skips open, is still
      // brought forward below; it is not reset for each OID and carries the latest open result
      // across iterations.
      boolean dialogRtn = true;
      for(int i = 0; i < oids.length; i++)
      {
        dw = entitySetControl.getDataWindow(oids[i], false);

        // An already visible window is not opened again; a Dialog only has its shell restored from
        // the minimized state.
        if(dw.getVisible())
        {
          if(dw instanceof Dialog)
          {
            Dialog dialog = (Dialog) dw;
            Shell shell = dialog.getShell();
            shell.setMinimized(false);
          }
        }
        else
        {
          boolean z = dw instanceof AppDataForm;

          // The window gets the control, the control's read-only flag and the OID, and its boolean
          // result decides whether the window is shown further down.
          dialogRtn = dw.open(entitySetControl, entitySetControl.getReadOnly(), oids[i]);
        }
        // For a data form whose data entity transfers changes only on save, this block decides
        // whether that deferral can stay or whether the entity must be tied to the control's
        // entity set instead.
        if( dw instanceof AppDataForm)
        {
          AppDataEntity dataEntity = ((AppDataForm)dw).getDataEntity();
          if(dataEntity != null && dataEntity.getOnlyTransferChangesWhenSave() == true)
          {
            boolean hasValidParentForm = true;
            AppAbstractForm parentForm = ((AppDataForm) dw).getParentOfForm();
            IAppEntity entity = ((AppDataForm) dw).getEntity();

            // hasValidParentForm turns false when there is no parent form, or when this form is
            // writable while its parent data form is read-only; a parent of any other type leaves
            // it true.
            if(parentForm == null)
               hasValidParentForm = false;  // force entity to be added to entity set
            else if(parentForm instanceof AppDataForm)
            {
              // if dw is readwrite and parentForm is read
              if((!((AppDataForm) dw).getReadonly()) && ((AppDataForm) parentForm).getReadonly())
                hasValidParentForm = false;
            }

            // force entity to be added to entity set
            if(hasValidParentForm == false)
            {
              // Turning deferral off and registering the control's entity set as a listener on the
              // entity happen together, but the listener is added only when the entity is an
              // AppEntity and the set is an AppAbstractEntitySet; otherwise only the flag changes.
              dataEntity.setOnlyTransferChangesWhenSave(false);

              if(entity instanceof AppEntity)
              {
                IAppEntitySet entitySetOfControl = entitySetControl.getEntitySet();
                if(entitySetOfControl instanceof AppAbstractEntitySet)
                 ((AppEntity)entity).addEntityListener((AppAbstractEntitySet)entitySetOfControl);
              }
            }
          }
        }

        // show sub-entity forms later ...
        if((dw instanceof AppDataForm) == false || ((AppDataForm)dw).getEntitySetControl() != null)
        {
          // Showing depends on the latest open result: a visible Dialog has its shell opened
          // again, which in SWT also brings it to the front, and every other window gets show().
          if(dialogRtn == true)
          {
            if(dw.getVisible() && dw instanceof Dialog)
              ((Dialog) dw).getShell().open();
            else
              dw.show();
          }
        }
      }

      // A Dialog whose shell is missing or disposed once the loop ends is reported as null, so
      // callers only get back a window that still exists.
      if(dw instanceof Dialog)
      {
        Dialog dialog = (Dialog) dw;
        if(dialog.getShell() == null || dialog.getShell().isDisposed())
          dw = null;
      }

      return dw;
    }
    catch(Throwable t)
    {
      // A failure on any OID ends the whole loop; ei is known to be non-null here because
      // getAllowOpenItems returns false without it.
      AppLog.log(t);
      AppMessageBox.showError(ei.getText(), t);
      return null;
    }
  }


  /**
   * Method getAllowOpenItems.
   * @param selectedItems
   * @param ei
   * @return boolean
   */
  public static boolean getAllowOpenItems(AppOID [] selectedItems, AppEntityInfo ei)
  {
    // Without entity info viewing counts as denied; otherwise the entity home for ei's ID decides
    // through viewAllowed.
    boolean bViewAllowed = ( ei == null ? false : AppUIManager.getSession().getEntityHome(ei.getID()).viewAllowed());
    // 3 = yes, 4 = no
    int ret = 4;
    
    if(selectedItems != null && bViewAllowed == true)
    {
      // Zero items give false, one item gives true without a prompt, and more items ask a yes/no
      // warning showing the count. For example, five selected items show the message with 5, and
      // only a yes answer returns true.
      switch(selectedItems.length)
      {
        case 0:
          break;
        case 1:
          ret = 3;
          break;
        default:
          {
            String msg = AppMsg.translate(155017L, null, null, new Integer(selectedItems.length));
            ret = AppMessageBox.showMessage(AppUIManager.getLabelText(1000076L), msg, AppMessageBox.Type.YESNO, AppMessageBox.Severity.WARNING);
            break;
          }
      }
    }

    if(ret == 3)
      return true;
    else
      return false;
  }


  /**
   * Method openItems.
   * @param shell
   * @param formInfo
   * @param itemID
   */
  public static void openItems(Shell shell, AppFormInfo formInfo, AppOID itemID)
  {
    // A new window is created for the form and item on every call and then opened and shown;
    // nothing here catches errors, so they reach the caller.
    IAppDataWindow dw = AppUIManager.createDataWindow(shell, formInfo, itemID);

    dw.open(itemID, false);
    dw.show();
  }


  public static void newItem(IAppEntitySetControl entitySetControl, AppFormInfo formInfo)
  {
    // formInfo is not used; the call behaves exactly like newItem with the control alone, so the
    // window always comes from the control.
    newItem(entitySetControl);
  }


  public static void newItem(IAppEntitySetControl entitySetControl)
  {
    // Nothing happens for a null control, a read-only control or one without entity info.
    if(entitySetControl != null)
    {
      AppEntityInfo ei = entitySetControl.getEntityInfo();

      if(!entitySetControl.getReadOnly() && ei != null)
      {
        // The window is requested for the currently selected ID with the flag set to true; the
        // selection may be null.
        IAppDataWindow dw = entitySetControl.getDataWindow(entitySetControl.getSelectedID(), true);
        if(dw != null)
        {
          // The window is shown only when openNew succeeds, and a data form without its own
          // entity-set control is not shown here.
          if(dw.openNew(entitySetControl))
          {
            // show sub-entity forms later ...
            if(!(dw instanceof AppDataForm) || ((AppDataForm)dw).getEntitySetControl() != null)
              dw.show();
          }
        }        
      }
    }
  }


  /**
   * Method copyItem.
   * @param esControl
   */
  public static void copyItem(IAppEntitySetControl esControl)
  {
    AppEntityInfo ei = esControl.getEntityInfo();
    
    AppOID iSelectedID = esControl.getSelectedID();
    // A selected ID, a writable control and entity info are all required; otherwise the method
    // returns without any message.
    if(iSelectedID != null && !esControl.getReadOnly() && ei != null)
    {
      try
      {
        // The wait cursor is closed in finally, so it is reset even when getDataWindow or copyItem
        // throws; failures are logged and shown under the entity's text.
        AppCursor.openWaitCursor(esControl.getControl());
        IAppDataWindow dw = esControl.getDataWindow(iSelectedID, true);
        if(dw != null)
          dw.copyItem(esControl, iSelectedID);
      }
      catch(Throwable exep)
      {
        AppLog.log(exep);
        AppMessageBox.showError(esControl.getEntityInfo().getText(), exep);
      }
      finally
      {
        AppCursor.closeWaitCursor(esControl.getControl());
      }
    }
  }


  /**
   * Method openMultipleUpdate.
   * @param esControl
   */
  public static void openMultipleUpdate(IAppEntitySetControl esControl, int selStyle)
  {
    // The session role must allow updating all items and the control must be writable; otherwise
    // nothing happens.
    if(AppUIManager.getSession().getRoleInfo().updateAllAllowed() && !esControl.getReadOnly())
    {
      try
      {
        AppCursor.openWaitCursor(esControl.getControl().getShell());
        // Items are requested with style 2, and the dialog opens only when at least one OID comes
        // back.
        AppOID [] oids = esControl.getItems(2);
        if(oids != null && oids.length > 0)
          AppMultipleUpdateDataDialog.open(esControl, oids);
      }
      catch(Throwable exep)
      {
        AppLog.log(exep);
        AppMessageBox.showError(esControl.getEntityInfo().getText(), exep);
      }
      finally
      {
        AppCursor.closeWaitCursor(esControl.getControl().getShell());
      }
    }
  }


  /**
   * Method removeItems.
   * @param esControl
   * @return boolean
   */
  public static boolean removeItems(IAppEntitySetControl esControl, int selStyle)
  {
    // This overload always asks the user before deleting.
    return removeItems(esControl, selStyle, true);
  }


  /**
   * Method removeItems.
   * @param esControl
   * @return boolean
   */
  public static boolean removeItems(IAppEntitySetControl esControl, int selStyle, boolean askAllowDelete)
  {    
    // bReturn becomes true only when at least one OID was missing from the control's entity set
    // and had to be opened from the entity home; a declined confirmation leaves it false.
    boolean bReturn = false;
    
    try
    {
      // The outer wait cursor pairs with the close in the outer finally, and the inner one opened
      // before the loop pairs with its own finally, so every open has a matching close.
      AppCursor.openWaitCursor(esControl.getControl());
      if(!esControl.getReadOnly())
      {
        AppOID [] oids = esControl.getSelectedItems();

        if(oids != null && oids.length > 0)
        {
          // 3 = yes
          int ret = 3;

          // With askAllowDelete false, ret stays 3 and deletion runs without a prompt; otherwise
          // one item is confirmed by its entity text and several by their count, and any answer
          // other than 3 skips the deletion.
          if(askAllowDelete == true)
          {
            ret = -1;
            switch(oids.length)
            {
              case 1:
                ret = AppMessageBox.showConfirm(1000037L, 17L, new Object [] { esControl.getEntityInfo(esControl.getSelectedID()).getText()});
                break;
              default:
                ret = AppMessageBox.showConfirm(1000037L, 155020L, new Object [] { new Integer(oids.length).toString()});
                break;
            }
          }

          if(ret == 3)
          {
            try
            {
              AppCursor.openWaitCursor(esControl.getControl());
              for(int i = 0; i < oids.length; i++)
              {
                // Each OID is removed inside its own try, so one failure is logged and shown while
                // the loop goes on with the next OID.
                try
                {
                  // When the control transfers changes only on save, the removal goes through the
                  // entity set alone, with no permission check and no cache update here.
                  if(esControl.getOnlyTransferChangesWhenSave())
                  {
                    AppDataEntity.removeEntity(esControl.getEntitySet(), oids[i]);
                  }
                  else
                  {
                    IAppEntity oEntity = null;
                    // An entity missing from the set is opened from the entity home with a new,
                    // empty attribute selection.
                    if(esControl.getEntitySet().containsOID(oids[i]))
                      oEntity = esControl.getEntitySet().open(oids[i]);
                    else
                    {
                      oEntity = AppUIManager.getEntityHome(esControl.getEntityInfo().getID()).open(oids[i], new AppAttributeSelection());
                      bReturn = true;
                    }

                    // A disallowed delete raises a message carrying the entity type's ID; the
                    // inner catch reports it and the remaining OIDs are still processed.
                    if(!oEntity.getProperties().deleteAllowed())
                      throw AppMsg.create(1011417089L, oEntity.getEntityInfo().getID());

                    AppDataEntity.removeEntity(oEntity);
                    // After a removal the cache for this entity type is marked as not fresh, but
                    // only when the entity info and its ID are present.
                    if(oEntity.getEntityInfo() != null && oEntity.getEntityInfo().getID() != null)
                      AppCacheManager.setAsUnFresh(oEntity.getEntityInfo().getID());

                    oEntity = null;
                  }
                }
                catch(Throwable exep)
                {            
                  AppLog.log(exep);
                  AppMessageBox.showError(exep);
                }
              }
            }
            finally
            {
              AppCursor.closeWaitCursor(esControl.getControl());
            }
          }
          else
            bReturn = false;
        }
      }
    }
    catch(Throwable exep)
    {
      // Failures outside the per-OID loop are logged and shown under the entity's text, and the
      // method then returns the value bReturn held at that point.
      AppLog.log(exep);
      AppMessageBox.showError(esControl.getEntityInfo().getText(), exep);
    }
    finally
    {
      AppCursor.closeWaitCursor(esControl.getControl());
    }
    
    return bReturn;
  }


  /*
   * Copies the selected data object to the clipboard.
   */
  public static void editCopy(IAppEntitySetControl esControl)
  {
    try
    {
      // The selected data object is copied to the clipboard of the control's display.
      DataObject dataObject = esControl.getSelectedDataObject();
      dataObject.copyToClipboard(esControl.getControl().getDisplay());
    }
    catch(Throwable e) {
        // Every Throwable here leads to a garbage collection request and a critical message box;
        // the exception itself is neither logged nor rethrown.
        System.gc();
        AppMessageBox.showMessage("Error while reading records into memory",281478412304465L,
        AppMessageBox.Type.OK, AppMessageBox.Severity.CRITICAL, new String[0]);
    }
  }


  /*
   * Pastes the clipboard contents into the entity set.
   */
  public static void editPaste(IAppEntitySetControl esControl)
  {
    // Plain paste: no attribute value is overridden on the pasted entities.
    editPaste(esControl, null, null);
  }


  /**
   * attribute is a path of OIDs. With two elements, value is written into the entity held by the
   * first attribute; with any other length, only attribute[0] of the new entity is set.
   */
  public static void editPaste(IAppEntitySetControl esControl, AppOID[] attribute, Object value)
  {
    try {
        // Nothing is pasted when the clipboard holds no data object, the control is read-only or
        // it has no entity set.
        AppDataObject dataObject = DataObject.getDataObjectFromClipboard(esControl.getControl().getDisplay());
        if (!esControl.getReadOnly() && esControl.getEntitySet() != null && dataObject != null) 
        {
          // Check if valid entity can be inserted into existing Entity-set.
          if(esControl.getEntitySet() == dataObject.getEntitySet()
              || esControl.getFilteredAttributeID() == null)
          {
            // Both the source entity set and the copied IDs must be present before anything is
            // created.
            if (dataObject.getEntitySet() != null && dataObject.getIDs() != null) 
            {
              // org entity information
              //
              // need a dataform to check attributes properties
              //
              IAppDataWindow dwOrg = AppUIManager.createDataWindow((Composite) esControl.getControl(), dataObject.getEntitySet().getEntityInfo());
              // The source attribute selection comes from a temporary window for the source entity
              // type, or from the source set when no window can be made; the window is closed at
              // once because only its selection is needed.
              AppAttributeSelection selOrg = dwOrg == null ? dataObject.getEntitySet().getAttributeSelection() : dwOrg.getAttributeSelection();
              if(dwOrg != null)
                dwOrg.close();
              
              // new entity information
              //
              // Add data to entity set so that user can edit it.
              //
              AppEntityInfo eiNew = esControl.getEntityInfo();
              // need a dataform to check attributes properties
              //
              IAppDataWindow dwNew = AppUIManager.createDataWindow((Composite) esControl.getControl(), eiNew);
              // Each copied ID yields exactly one new entity in the control's set.
              for (int i = 0; i < dataObject.getIDs().length; i++) 
              {
              
                //Workaround to Paste the full Object;
                IAppEntity newEntity = null;
                // Within the same set the entity is copied with the source selection; across sets
                // the source entity is opened and added as a new entity using the target
                // selection, taken from dwNew or else from the target set.
                if(esControl.getEntitySet() == dataObject.getEntitySet())
                  newEntity = esControl.getEntitySet().copy(dataObject.getIDs()[i], selOrg);
                else {
                  //  Attribute Definition
                  AppAttributeSelection selNew = dwNew == null ? esControl.getEntitySet().getAttributeSelection() : dwNew.getAttributeSelection();

                  IAppEntity orgEntity = dataObject.getEntitySet().open(dataObject.getIDs()[i], selOrg);
                  newEntity = esControl.getEntitySet().addNewEntity(orgEntity, true, selNew);
                }
                try {
                  // On new object-insertion PARENT Value must be Entity.
                  if(esControl.getSelectedID() != null)
                  {
                    // When a row is selected and the new type's parent attribute has one
                    // particular system type, the new entity's parent is set to the selected ID.
                    if( eiNew.getParentAttributeID() != null &&
                        AppObjectModel.getAttributeInfo(eiNew.getParentAttributeID()).getSystemType() ==
                        372965377L )
                    newEntity.setValue(eiNew.getParentAttributeID(), esControl.getSelectedID());
                  }

                  if (attribute != null && value != null) 
                  {
                    // For a two-element path the referenced entity receives the value and
                    // transfers its changes at once; if the first attribute does not hold an
                    // entity, nothing is written.
                    if(attribute.length == 2)
                    {
                      Object oValue = newEntity.getValue(attribute[0]);
                      if(oValue instanceof IAppEntity)
                      {
                        IAppEntity eValue = (IAppEntity) oValue;
                        eValue.setValue(attribute[1], value);
                        eValue.transferChanges();
                      }
                    }
                    else
                    {
                      newEntity.setValue(attribute[0], value);
                    }
                  }

                  if (newEntity != null) 
                  {
                    // The entity is saved at once only when the control does not defer changes and
                    // the entity reports changes; otherwise its changes are only transferred.
                    if( !esControl.getOnlyTransferChangesWhenSave() && newEntity.isChanged() )
                      newEntity.saveEdit();
                    else
                      newEntity.transferChanges();
                  }
                }
                catch(AppException e) {
                  // let the user correct the entity in the data window
                  if(dwNew != null) {
                    // An AppException from these steps opens the new entity in dwNew so the user
                    // can correct it, and the loop goes on; any other Throwable reaches the outer
                    // catch and stops the paste.
                    dwNew.open(newEntity,false);
                    dwNew.show();
                  }
                }
              }
              
              // dwNew is closed only when it was never shown, so windows opened for correction
              // stay open.
              if(dwNew != null && dwNew.getVisible() == false)
                dwNew.close();
            }
          }
        }
    }
    catch (Throwable t) {
      AppLog.log(t);
      AppMessageBox.showError(t);
    }
  }



    /**
   * Method for sets Sortorder on the GridView.
   */
  final static void setSortKeys(AppGridView gv, final IAppViewInfo oViewInfo)
  {
    // Each sort key's attribute is mapped to a grid column; keys that do not resolve (-1) or whose
    // index exceeds the column count are dropped, while an index equal to the column count is
    // kept.
    AppOrderInfo[] sortinfo = oViewInfo.getSortKeys();
    List<Integer> sortColumns = new ArrayList<Integer>();
    List<IColumn.Order> orders = new ArrayList<IColumn.Order>();

    if(sortinfo != null && sortinfo.length > 0)
    {
      int colCount = gv.gCtrl.getColumnCount();
      for(int i = 0; i < sortinfo.length; i++)
      {
        short colIndex = gv.getIColumnIndexForAttribute(sortinfo[i].getFieldInfo().getAttribute());
        if(colIndex != -1 && colIndex <= colCount)
        {
          sortColumns.add(new Integer(colIndex));
          // sortColumns and orders are appended together, so the two lists stay parallel for
          // setSortColumns.
          orders.add(IColumn.Order.valueOf(sortinfo[i].getSortOrder()));
        }
      }
    }

    // When no key resolves, setSortColumns is not called and the grid keeps its current sorting.
    if(sortColumns.size() != 0)
    {
      int[] sc = new int[sortColumns.size()];
      for(int i = 0; i < sc.length; i++)
      {
        sc[i] = sortColumns.get(i).intValue();
      }

      gv.gCtrl.setSortColumns(sc, orders.toArray(new IColumn.Order[orders.size()]));
    }
  } // of method


  static final void setFmtConditions(AppGridView gv, IAppViewInfo vi, IAppFormatProvider fmtPro)
  {
    AppFormatInfo [] fmtInfo = vi.getFmtConditions();
    if(fmtInfo != null)
    {
      for(int i = 0; i < fmtInfo.length; i++)
      {
        AppFormatInfo fi = fmtInfo[i];
        AppConditionInfo ci = fi.getConditionInfo();
        AppAttributeInfo ai = null;
        if(fi.getEnabled() && ci != null)
        {
          // collect data...
          AppOID [] attrib = ci.getAttribute();
          // Attribute info comes from the last element of the condition's attribute path; for
          // example, a path [a, b] uses the info of b.
          ai = attrib != null && attrib.length > 0 ? AppObjectModel.getAttributeInfo(attrib[attrib.length - 1]) : null;
          if(attrib != null && ai != null)
          {
            // For operators 0, 1 and 26 with more than one value, each value becomes its own
            // format with equal bounds; for example, values x, y, z give the pairs (x, x), (y, y)
            // and (z, z). Every other case passes values 0 and 1 as the from and to bounds.
            if( (ci.getOperator() == 0 || 
                 ci.getOperator() == 1 || 
                 ci.getOperator() == 26 ) && 
                 ci.getValues() != null && 
                 ci.getValues().length > 1)
            {
              // add each value as its own format
              Object [] values = ci.getValues();
              for(int j = 0; j < values.length; j++)
              {
                Object value = values[j];
                addFormat(fi, fmtPro, attrib, value, value);
              }
            }
            else
              addFormat(fi, fmtPro, attrib, ci.getValue(0), ci.getValue(1));
          }
        }
      }
    }
  }

  private static void addFormat(AppFormatInfo fi, IAppFormatProvider fmtPro, AppOID [] ais, Object fromValue, Object toValue)
  {
    AppConditionInfo ci = fi.getConditionInfo();
    // The condition's criterium operator value is passed on unchanged together with the attribute
    // path and both bounds.
    int criteriumOperator = ci.getCriteriumOperator().value;


    // A Boolean bound keeps its equal or not-equal operator: the grid holds Boolean cells
    // (AppGridView.copyValue), which the evaluators compare with a Boolean, not with a number.
    fmtPro.addFormat(fi, ais, criteriumOperator, fromValue, toValue);
  }

  /**
   * Method getShowPicturesInViews.
   * @return boolean
   */ 
  public static boolean getShowPicturesInViews()
  {
    // The user resource flag is read with true as the default argument.
    return AppUIManager.getUserResources().getProperty("ShowPictures.Views", true);
  }


  public static final String toString(AppEntityInfo ei, AppFieldInfo [] fis)
  {
    if(fis != null)
    {
      StringBuilder text = new StringBuilder();

      // AppArrays.sort is applied to the caller's own array, which is not copied here.
      AppArrays.sort(fis);
      for(int i = 0; i < fis.length; i++)
      {
        // Only non-null fields visible for the session role and ei are listed, each followed by ";
        // ".
        if(fis[i] != null && fis[i].getVisible(AppUIManager.getSession().getRoleInfo(), ei) == true)
          text.append(fis[i].getText() + "; ");
      }
      // The trailing "; " is cut off; for example, visible fields A and B give "A; B; ", which
      // becomes "A; B". With no visible field a fixed caption is returned instead, and a null
      // array returns null.
      int len = text.length();
      if(len > 0)
      {
        text.setLength(len - 2);
      }
      else
        text.append(AppUIManager.getCaptionText(2806120538L, false));

      return text.toString();
    }
    else
      return null;
  }
  public static final String toString(AppOrderInfo [] oi)
  {
    if(oi != null)
    {
      StringBuilder text = new StringBuilder();

      for(int i = 0; i < oi.length; i++)
      {
        if(oi[i] != null)
        {
          // Each order entry is written as its field info's string, followed by a lowercase
          // caption in parentheses for sort order -1 or 1; any other order value adds no suffix.
          text.append(oi[i].getFieldInfo().toString());

          // add Ascending/Descending...
          String s = null;
          switch(oi[i].getSortOrder())
          {
            case -1:
              s = AppUIManager.getCaptionText(1000099L, false);
              break;
            case 1:
              s = AppUIManager.getCaptionText(1000098L, false);

              break;
          }
          if(s != null)
          {
            text.append(" (");
            text.append(s.toLowerCase());
            text.append(")");
          }

          text.append("; ");
        }
      } // of for loop
      // The same trimming as for fields applies: the last "; " is removed, and a fixed caption
      // replaces an empty result.
      int len = text.length();
      if(len > 0)
      {
        text.setLength(len - 2);
      }
      else
        text.append(AppUIManager.getCaptionText(2806120538L, false));

      return text.toString();
    }
    else
      return null;
  }
  public static final String toString(AppFilterInfo fi)
  {
    if(fi != null)
    {
      AppConditionInfo[] ci = fi.getConditionInfo();
      // One label is chosen when there are no conditions and the compound is absent or has no
      // exclusively blocked expressions; otherwise the other label is chosen. The condition array
      // must be non-null here.
      return AppUIManager.getLabelProvider().getLabelText((ci.length == 0 && (fi.getConditionCompound() == null
          || fi.getConditionCompound().getExpressionsExlusiveBlocked() == null
          || fi.getConditionCompound().getExpressionsExlusiveBlocked().length == 0)) ? 4806410252L : 4806410251L);
    }
    else
      return null;
  }
  public static final AppFieldInfo [] sortFields(AppFieldInfo [] fis)
  {
    // The array is sorted by AppArrays and the same reference is returned; null passes through
    // unchanged.
    if(fis != null)
      AppArrays.sort(fis);
    return fis;
  }
  /**
   * The method is synchronized on the class. The first non-null field matching the attribute path
   * decides visibility, and a null array or no match gives false.
   */
  public static final synchronized boolean isAttributeVisible(AppEntityInfo ei, AppFieldInfo [] fis, AppOID [] attrib)
  {
    if(fis != null)
    {
      for(int i = 0; i < fis.length; i++)
      {
        AppFieldInfo fi = fis[i];

        if(fi != null && fi.equalAttribute(attrib))
        {
          return fi.getVisible(AppUIManager.getSession().getRoleInfo(), ei);
        }
      }
      return false;
    }
    else
      return false;
  }

  // customizer stuff...
  public static final IAppViewCustomizer.CustomizerInfo getCustomizerInfo(IAppViewInfo vi)
  {
    if(vi != null)
    {
      IAppViewTypeInfo vti = vi.getViewTypeInfo();
      try {
        // The search starts at the viewer class and moves up the superclass chain until a nested
        // class named CustomizerInfo loads. For example, if viewer X lacks one and its superclass
        // Y has Y$CustomizerInfo, Y's is used.
        Class c = vti.getViewerClass();
        boolean flag = false;
        while(!flag)
        {
          try
          {
            c = Class.forName(c.getName()+"$CustomizerInfo");
            flag = true;
          }
          catch(Exception e)
          {
            // If no class in the chain has a nested CustomizerInfo, c becomes null after Object;
            // the next getName throws inside this catch, and the outer catch logs it and returns
            // null.
            c = c.getSuperclass();
          }
        }

        // The found class is created through its no-argument constructor and must implement
        // CustomizerInfo, otherwise the cast fails and null is returned.
        return (IAppViewCustomizer.CustomizerInfo) c.newInstance();
      }
      catch(Exception e) {
        AppLog.log(e);
        return null;
      }
    }
    else
      return null;
  }
  /**
   * Method toString.
   * @param type
   * @return String
   */
  public static String toString(int type)
  {
    // The view type's name is placed into a label template.
    return AppUIManager.getLabelText(4806410258L, new String [] {AppViewTypeEnum.toString(type)});
  }
  public static final String toString(final AppFormatInfo [] fi)
  {
    // Any non-null array, even an empty one, gives the same fixed label.
    return (fi == null ? null : AppUIManager.getLabelText(4806410259L));
  }
  public static final IAppViewCustomizer getCustomizer(IAppViewInfo vi, int category, Shell shell)
  {
    // An invalid category throws a RuntimeException; every other failure, such as missing
    // customizer info or a missing constructor, is logged and returns null.
    if(AppViewInfoCategoryEnum.valid(category))
    {
      try
      {
        IAppViewCustomizer.CustomizerInfo vcci = getCustomizerInfo(vi);
        if(vcci == null) return null;
        // The customizer class for the category must declare a constructor that takes exactly one
        // Shell.
        Constructor ctor = vcci.getCustomizer(category).getDeclaredConstructor(new Class [] {Shell.class});
        return (IAppViewCustomizer) ctor.newInstance(new Object [] {shell});
      }
      catch(Exception e)
      {
        AppLog.log(e);
        return null;
      }
    }
    else
      throw new RuntimeException("invalid category.");
  }


  /**
   * Method move.
   * @param esControl
   */
  public static void move(IAppEntitySetControl esControl, AppOID otherID)
  {
    try
    {
      AppCursor.openWaitCursor(esControl.getControl());

      // do nothing if nothing was selected...
      AppOID iSelected = esControl.getSelectedID();
      // Nothing happens without both a selected ID and another ID, or when the entity type has no
      // ordering attribute.
      if(otherID != null && iSelected != null)
      {
        AppOID iOrderingAttribute = esControl.getEntityInfo().getOrderingAttributeID();
        if(iOrderingAttribute != null)
        {
          // Both entities are opened with a selection holding only the ordering attribute.
          AppAttributeSelection sel = new AppAttributeSelection(iOrderingAttribute);
          IAppEntitySet entitySet = esControl.getEntitySet();

          //Open the selected entity
          IAppEntity eCurrent = entitySet.open(iSelected, sel);
          //Open the other entity
          IAppEntity eOther = entitySet.open(otherID, sel);

          // exchange the ordering values of both entities
          Object oOrderingCurrent = eCurrent.getValue(iOrderingAttribute);
          Object oOrderingOther = eOther.getValue(iOrderingAttribute);

          // Only Integer ordering values are handled; any other type leaves both entities
          // unchanged.
          if( (oOrderingCurrent instanceof Integer) && 
              (oOrderingOther instanceof Integer))
          {
            int iCurrent = ((Integer) oOrderingCurrent).intValue();
            int iOther = ((Integer) oOrderingOther).intValue();

// Debug output traces the ordering values before and after each step.
AppDebug.println("Current: "+iCurrent);
AppDebug.println("Other: "+iOther);

            // If the values are more than one apart, the other entity moves next to the current
            // one on its own side and the current one takes the other's old value. For example,
            // current 2 and other 5 give other 3 and current 5.
            if(Math.abs(iOther - iCurrent) > 1)
            {
              eOther.beginEdit();
              int newValue = (( iCurrent > iOther ) ?  iCurrent - 1 : iCurrent + 1);
              eOther.setValue(iOrderingAttribute, new Integer(newValue));
                      eOther.transferChanges();

AppDebug.println("after1: "+eOther.getValueAsString(iOrderingAttribute));

                             // Each step is saved at once only when the control does not defer
                             // changes and the set reports changes.
                             if( ! esControl.getOnlyTransferChangesWhenSave() &&
                                 entitySet.isChanged() ) entitySet.saveChanges();

              eCurrent.beginEdit();
              eCurrent.setValue(iOrderingAttribute, oOrderingOther);
              eCurrent.transferChanges();

AppDebug.println("after2: "+eCurrent.getValueAsString(iOrderingAttribute));

              if( ! esControl.getOnlyTransferChangesWhenSave() &&
                  entitySet.isChanged() ) entitySet.saveChanges();
            }
            else
            {
// For adjacent or equal values the swap goes through a temporary -1, so the two entities never
// hold the same value at a save. For example, current 4 and other 5 pass through current -1, then
// other 4, then current 5.
AppDebug.println("1: "+eCurrent.getValueAsString(iOrderingAttribute));
              eCurrent.beginEdit();
              eCurrent.setValue(iOrderingAttribute, new Integer(-1));
              eCurrent.transferChanges();

AppDebug.println("2: "+eCurrent.getValueAsString(iOrderingAttribute));

              if( ! esControl.getOnlyTransferChangesWhenSave() &&
                  entitySet.isChanged() ) entitySet.saveChanges();

              eOther.beginEdit();
              // change order to attribute value since value is now changed
              eOther.setValue(iOrderingAttribute, oOrderingCurrent);
              eOther.transferChanges();

              if( ! esControl.getOnlyTransferChangesWhenSave() &&
                  entitySet.isChanged() ) entitySet.saveChanges();

AppDebug.println("3: "+eCurrent.getValueAsString(iOrderingAttribute));

              // The current entity is read again from the set with the same selection before the
              // final edit.
              eCurrent = entitySet.open(iSelected, sel);

              eCurrent.beginEdit();
              eCurrent.setValue(iOrderingAttribute, oOrderingOther);
              eCurrent.transferChanges();

AppDebug.println("4: "+eCurrent.getValueAsString(iOrderingAttribute));

              if( ! esControl.getOnlyTransferChangesWhenSave() &&
                  entitySet.isChanged() ) entitySet.saveChanges();
            }
          }
        }
      }
    }
    catch(Throwable t)
    {
      // Failures are logged and shown, and the wait cursor is closed in finally.
      AppLog.log(t);
      AppMessageBox.showError(t);
    }
    finally
    {
      AppCursor.closeWaitCursor(esControl.getControl());
    }
  }


  /**
   * Method filter.
   * @param s
   * @return String
   */
  public static String filter(String s)
  {
    // null returns null and an empty string is returned unchanged.
    if(s == null)
      return null;
    else if(s.equals(""))
      return s;
    else
    {
      char [] chars = s.toCharArray();

      // Every character code from 0 to 31 except line feed (10) and carriage return (13) becomes a
      // space; for example, "a\tb" becomes "a b".
      for(int x = 0 ; x < chars.length; x++)
      {
        int c = (int) chars[x];
        // strip off all but
        // carriage returns(13), linefeeds(10)...
        if(c != 10 && c != 13 && c >= 0 && c <= 31)
          chars[x] = ' ';
      }

      return String.valueOf(chars);
    }
  }


  public static void toXML(AppGridView gv, OutputStream os, AppPrintInfo pi) throws IOException
  {
    // The selection is captured first and put back in finally once the rows are written.
    final AppOID [] selectedItems = gv.getSelectedItems();
    final AppXmlWriter xml = new AppXmlWriter(os);

    // An OpenView root holds an info element with the header and footer texts and styles, then a
    // data element with one entity per row.
    xml.startElement("OpenView");
    xml.startElement("info");
    {
      // The print info must carry a header and a footer; only their texts are written.
      xml.attribute("header", pi.getHeader().getCenterText());
      xml.attribute("headerright", pi.getHeader().getRightText());
      xml.attribute("footer", pi.getFooter().getCenterText());

      xml.startAttribute("headerStyle");
      {
      }
      xml.endAttribute();

      // rowStyle combines the grid's background color and font; headerStyle and cellStyle are
      // written empty.
      xml.startAttribute("rowStyle");
      {
        xml.write("background:"+AppXmlWriter.toString(SWTUtils.fromSWTColor(gv.getBackground()))+"; "+
                  AppXmlWriter.toString(SWTUtils.fromSWTFont(gv.getFont())));
      }
      xml.endAttribute();

      xml.startAttribute("cellStyle");
      {
      }
      xml.endAttribute();

    }
    xml.endElement("info");
    xml.write("\n");

    xml.startElement("data");
    {
      try {
         // Redraw is off while rows are written and is turned back on in finally, even if writing
         // fails.
         gv.setRedraw(false);
         fieldsToXML(gv, xml);
      }
      finally
      {
        gv.setSelectedItems(selectedItems);
        gv.setRedraw(true);
      }
    }
    xml.endElement("data");

    xml.endElement("OpenView");
    // The writer is flushed and closed here, so callers must not write through it afterwards.
    xml.flush();
    xml.close();
  }


  public static void fieldsToXML(AppGridView gv, AppXmlWriter xml) throws IOException
  {
    List<Object> rowSet = gv.gCtrl.traverse();
    int rowCount = rowSet != null ? rowSet.size() : 0;

    // A null traversal counts as zero rows, and then nothing is written.
    if(rowCount == 0) return;
 
    IColumn [] allColumns = gv.gCtrl.getColumns();
    final AppEntityInfo ei = gv.getEntityInfo();

    for(int i = 0; i < rowCount; i++)
    {
      // Each traversed row must be a GridRecordSet; every row gets one entity element keyed by the
      // entity type ID, or "0" with an empty caption when there is no entity info.
      GridRecordSet record = (GridRecordSet)rowSet.get(i);
      xml.startElement("entity");
      xml.attribute("key", ei == null ? "0" : ei.getID().toString());
      xml.attribute("caption", ei == null ? "" : ei.getText());

      xml.startElement("group");
      // The group caption comes from the column showing the default show attribute, or the primary
      // key if there is none; if no column matches, the group gets no caption attribute.
      AppOID cardCaption = ei == null ? null : ei.getDefaultShowAttributeID();
      if(cardCaption == null && ei != null)
        cardCaption = ei.getPrimaryKeyID();

      if( cardCaption != null )
      {
        for(int j = 0; j < allColumns.length; j++)
        {
          IColumn c = allColumns[j];
          if(c instanceof AppGridView.GridViewColumn && cardCaption.equals(((AppGridView.GridViewColumn)c).getFieldID()))
          {
            xml.attribute("caption", filter(c.getLabel(record)));
            break;
          }
        }
      }
      else
        xml.attribute("caption", "");

      AppOID current = record.getOid();
      // Fields are written only for rows that have an OID; other rows get an empty group.
      if(current != null)
      {
        for(int j = 0; j < allColumns.length; j++)
        {
          IColumn c = allColumns[j];
          if(c.isVisible())
          {
            xml.startElement("field");
            // key and caption both carry the column header text.
            xml.attribute("key", c.getColumnHeaderText());
            xml.attribute("caption", c.getColumnHeaderText());
            // Attribute info is looked up at j + 1, so column 0 maps to position 1; a missing info
            // is written as type Unknown.
            final AppAttributeInfo ai = gv.getAttributeInfo(j+1);
            xml.attribute("type", ai == null ? "Unknown" : ai.getAttributeTypeName());
            // The width is divided by 20 with integer division; for example, 410 becomes "20pt".
            xml.attribute("width", ((c.getWidth()/20) + "pt"));
            // Right and center alignments are written as such, and every other alignment is
            // written as left.
            switch(c.getAlignment().getValue())
            {
               case SWT.RIGHT:
               		xml.attribute( "align", "right" );
               		break;
               
               case SWT.CENTER:
               		xml.attribute( "align", "center" );
               		break;
               		
               case SWT.LEFT:
             default:
               		xml.attribute( "align", "left" );
            }

            // Control characters are stripped from the label, and a null label gives an empty
            // field element.
            String sValue = filter(c.getLabel(record));
            if(sValue != null)
              xml.write(sValue);

            xml.endElement("field");
            xml.write("\n");
          }
        }
      }
      xml.endElement("group");
      xml.endElement("entity");
      xml.write("\n");
    }
  }


  private static final void updatePrinterProperties(final AppGridView gv)
  {
  }
  

  /**
   * Prints the grid view.
   *
   */
  final static void print(final AppGridView gv, boolean showPrintDlg)
  {
    // Without a current style sheet only a warning is shown and nothing is printed.
    if (gv.getCurrentStyleSheet() == null)
    {
      updatePrinterProperties(gv);
      AppMessageBox.showWarning("standard type not supported yet!");
    }
    else
    {
      AppPrintUtilities.print(gv,showPrintDlg);
    }
  } // of method


  final static void printPreview(final AppGridView gv)
  {
    // Preview follows the same rule as print: it needs a current style sheet.
    if (gv.getCurrentStyleSheet() == null)
    {
      AppMessageBox.showWarning("standard type not supported yet!");
    }
    else
    {
      AppPrintUtilities.preview(gv);
    }
  } // of method


  private static String getTextQualifier(String qualifier, boolean atStart)
  {
     String sQualifier = qualifier;
     // A qualifier whose trimmed length is above 1 gives its first character as the start and its
     // second as the end; otherwise the whole qualifier serves for both. For example, "[]" gives
     // "[" and "]".
     if ( qualifier != null && qualifier.trim().length() > 1 )
     {
       sQualifier = atStart ? qualifier.substring(0,1) : qualifier.substring(1,2);
     }
     return sQualifier;
  }


  private static String doubleTextQualifier(String checkString,String startQualifier,String endQualifier)
  {
    String returnString = checkString;
    // The start qualifier inside the text is replaced by two copies of itself, and the end
    // qualifier too when it differs, so a qualifier inside a value is not read as the end of the
    // value.
    returnString = AppUtilities.replace(checkString,startQualifier,startQualifier.concat(startQualifier),false);
    if (!Utils.equals(startQualifier, endQualifier))
    {
      returnString = AppUtilities.replace(returnString,endQualifier,endQualifier.concat(endQualifier),false);
    }
    return returnString;
  } // of method

  
  final static void export(AppGridView gv, File file, AppExportFileTypeInfo eftInfo, AppProgressBox pb)
  {
    try
    {
      AppCursor.openWaitCursor(gv);
      gv.setRedraw(false);

      // A null textQualifier gives empty start and end strings.
      String startQualifier = eftInfo.textQualifier == null ? new String() : getTextQualifier(eftInfo.textQualifier,true);
      String endQualifier   = eftInfo.textQualifier == null ? new String() : getTextQualifier(eftInfo.textQualifier,false);
      IColumn col;
      boolean isFirstVisibleColumn = true;
      OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
      final IColumn [] cols = gv.gCtrl.getColumns();
      final IProgressMonitor progressMonitor = pb.getProgressMonitor();

      // The header row lists the visible columns' header texts, each qualified, joined by
      // fieldDelim and ended by rowDelim.
      if(eftInfo.includeHeaders)
      {
        progressMonitor.subTask(AppUIManager.getLabelText(4809490433L)+"...");
        StringBuilder sb = new StringBuilder(); 
        for(IColumn column : cols)
        {
          col = column;
          if(col.isVisible())
          {
            if(!isFirstVisibleColumn ) 
              sb.append(eftInfo.fieldDelim); 
            else
              isFirstVisibleColumn = false;
            sb.append(startQualifier);
            sb.append(doubleTextQualifier(col.getColumnHeaderText(),startQualifier,endQualifier));
            sb.append(endQualifier); 
          }
        }
        sb.append(eftInfo.rowDelim);
        // getBytes() encodes with the platform's default charset.
        out.write(sb.toString().getBytes());
      }

      List<Object> rs = gv.gCtrl.traverse();
      int n = rs.size();
      
      for(int i = 0; i < n; i++)
      {
        GridRecordSet record = (GridRecordSet)rs.get(i);
        // The progress text shows the zero-based row index and the total count n.
        progressMonitor.subTask(AppUIManager.getLabelText(4809490434L, new String [] {Integer.toString(i), Integer.toString(n)})+"...");
        StringBuilder sb = new StringBuilder();
        // isFirstVisibleColumn is reset for each row, so delimiters are placed only between
        // visible columns.
        isFirstVisibleColumn = true;
        String sep = System.getProperty("line.separator");
        for(int j = 0; j < cols.length; j++)
        {
          col = cols[j];
          if(col.isVisible())
          {
            if(!isFirstVisibleColumn ) 
              sb.append(eftInfo.fieldDelim); 
            else
              isFirstVisibleColumn = false;
            // A null cell value writes nothing between the delimiters, so the columns stay
            // aligned.
            Object value = record.getValue(j);
            if(value != null)
            {
              String s = filter(col.getLabel(record));
              if(s != null)
              {
                // Only If CSV...
                if(eftInfo.extension.equals("csv"))
                {
                  // For csv, the system line separator and the field delimiter inside a value
                  // become spaces; for example, with ";" as the delimiter "a;b" is written as "a
                  // b".
                  s = AppUtilities.replace(s, sep, " ", false);
                  s = AppUtilities.replace(s, eftInfo.fieldDelim, " ", false);
                }
                sb.append(startQualifier);
                sb.append(doubleTextQualifier(s,startQualifier,endQualifier));
                sb.append(endQualifier); 
              }
            }
          }
        }
        sb.append(eftInfo.rowDelim);
        out.write(sb.toString().getBytes());
      }

      out.flush();
      out.close();
    }
    catch(Throwable t)
    {
      // Errors are only logged, with no message to the user; redraw and the wait cursor are
      // restored in finally.
      AppLog.log(t);
    }
    finally
    {
      gv.setRedraw(true);
      AppCursor.closeWaitCursor(gv);
    }
  }
}
