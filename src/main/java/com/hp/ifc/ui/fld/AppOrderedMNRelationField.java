package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.widgets.Composite;

/**
 Provides and edits a ordered N:M relationship between this entity and one
 or more other entities.
 If it is ordered, its possible to change the order with the moveUp/moveDown buttons.
 */

public class AppOrderedMNRelationField extends AppMultipleRelationField
{
   public static final String REVISION = "$Revision: 2 $"; //$NON-NLS-1$

   public AppOrderedMNRelationField( AppSession session, Composite parent, int style )
   {
      super( session, parent, style );

      // Double-click, Enter-to-open and header sorting are turned off, so rows are reordered only
      // with the move buttons.
      grid.setDoubleClick( false );
      grid.setOpenOnKeyEnter( false );
      grid.setSortOnHeaderClick( false );
      setButtonVisible( false, true, false, false, true, true, true );
      setAllowPreview( false );
   }

   public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo)
   {
      if ((attributeInfo != null) && (attributeInfo.getEntityToInfo() != null)) {
         AppAttributeSelection oSubSel = null;
         IAppViewInfo viewInfo = 
               AppUIManager.getDataViewManager().getDefaultView(attributeInfo.getEntityToInfo());
         setViewInfo(viewInfo);
        // The view's selection is cloned so the caller cannot change the default view's shared
        // selection; this also installs that view on the field.
        oSubSel = (AppAttributeSelection)viewInfo.toAttributeSelection().clone();
         return oSubSel;
      }
      return null;
   }

   /**
    * Left empty on purpose so rows cannot be edited from this field.
    */
   protected void onModifyRow()
   {
      // dont modify
   }


   /**
    Enables the Buttons and checks whether Moveup/Down should be enabled.
    */
   protected void enableButtons()
   {
      super.enableButtons();
      // Move up/down availability depends on the current selection, so it is checked again every
      // time the buttons are refreshed.
      enabledUpDown();
   }

   }
