package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.marshal.recordset.AppField;

import org.eclipse.swt.widgets.Composite;

/**
 * The errors grid is used to display error messages, categorized by its
 * last column.
 */
class AppErrorsGrid extends AppGridView
{
   /**
    * The errors grid is initialized by passing the parent container into the constructor.
    *
    * @param parent - the parent of this container
    */
   public AppErrorsGrid(Composite parent)
   {
      super(parent);
      // Every value is passed through on save, not just the changed ones.
      setOnlyTransferChangesWhenSave(false);
   }

   /**
    * The last column receives the value of the last field; all other
    * columns are copied as usual.
    * @param gr - the recordset being loaded
    * @param fields - array of AppField objects
    * @param idx - column index
    */
   protected void copyValue(GridRecordSet gr,AppField[] fields,int idx)
   {
      // The last column is filled from the last field, whatever the column count, so the category
      // always comes from the final field.
      if( idx==gr.colCount-1 )
         gr.setField(fields[fields.length-1].getValue(),idx);
      else
         super.copyValue(gr,fields,idx);
      
   }
   
   /**
    * Overridden method to categorize by the last column and expand all
    * category rows after the auto format has been applied
    */
   protected void postLoadAutoFormat()
   {
      super.postLoadAutoFormat();

      ((GridViewer)gCtrl).setCategoryColumns(
            new int[] {gCtrl.getColumns().length-1}, new IColumn.Order[] { IColumn.Order.ASC });

      ((GridViewer)gCtrl).expandAll();
      
   }
}
