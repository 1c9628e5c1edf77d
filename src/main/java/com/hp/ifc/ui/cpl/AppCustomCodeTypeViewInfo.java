package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.AppOIDPool;

import org.eclipse.swt.widgets.Composite;

/**
 * A View Info class implementation for managing custom Code Type objects.
 *
 */
public class AppCustomCodeTypeViewInfo extends AppCustomCodeViewInfo {
  
  /**
   * Reuses the custom code view and changes only the view ID and its name.
   */
  public AppCustomCodeTypeViewInfo() {
    setID(AppOIDPool.getOID(633318814646816L));
    setName(AppUIManager.getLabelText(633318814646820L));   
  }
    
  /**
   * A type information class that provides the viewer class for custom code types.
   */
  public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
    public Class getViewerClass() {
      // Tells the view framework to use the type-specific viewer.
      return AppCustomCodeTypeView.class;
    }
  }
  
  protected static class AppCustomCodeTypeView extends AppCustomCodeView {

    /**
     * A constructor for the AppCustomCodeTypeView which extends the AppCustomCodeView.
     */
    public AppCustomCodeTypeView(Composite parent) {
      super(parent);
    }
    
    /**
     * Sets grouping on the third-last column.
     */
    protected void postLoadAutoFormat() {
      super.postLoadAutoFormat();   
      //set grouping on the third-last column
      ((GridViewer)gCtrl).setCategoryColumns(new int[]{gCtrl.getColumnCount()-3}, new IColumn.Order[]{IColumn.Order.ASC});
    }

  }
}
