/*
 * Lists the data views of one entity (iEntityID) in an AppAccessField and lets the user add, edit
 * and mark them. The constructor sets the attribute IDs the base class works with. addRow builds a
 * new view through a type dialog and then the data view customizer, and adds it. modifyRow reopens
 * the customizer for the chosen row. Rows keep the view ID as a string in sub item 3, which
 * modifyRow and enableSetAsDefault turn back into an AppOID.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataViewCustomizer;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;

class AppViewAccessField extends AppAccessField {

public AppViewAccessField(AppSession session, Composite parent, int style){
    super(session, parent, style);
    // Attribute IDs read by the base class; getAttributeSelection repeats all of them except
    // lItemAccessAttribute.
    lObjectIDAttribute = 21L;
    lItemAttribute=2848784393L;
    lRoleAttribute=2848784391L;
    lItemAccessAttribute=2848784405L;
    lDefaultAttribute=281478444154994L;
}

protected void addColumns(){
    //Add columns
    addColumn(AppUIManager.getCaptionText(20L,false),200,IColumn.Alignment.LEFT);
    addColumn(AppUIManager.getCaptionText(20740L,false),100,IColumn.Alignment.LEFT);
    addColumn(AppUIManager.getCaptionText(281478447890526L,false),100,IColumn.Alignment.LEFT);
}

protected void addRow(SelectionEvent e){
    //add a new view
    try{
        AppCursor.openWaitCursor(getShell());
        AppDefineViewsDialog.NewViewDialog dlg = new AppDefineViewsDialog.NewViewDialog(getShell(),true);
        // Roles for which isSProle is true are offered only view type 9; other roles get every
        // type.
        if(isSProle()){
            dlg.setViewTypes(new int[] {9});
        }else{
            dlg.setViewTypes(AppViewTypeEnum.getAllTypes());
        }
        int result=dlg.open();
        // Continues only when the dialog returns 0; any other result leaves the list unchanged.
        if(result==0) {
            // The view is created for this field's entity and the session's current role; a null
            // result ends the step without adding a row.
            IAppViewInfo vi = AppViews.create(dlg.getViewType(),AppObjectModel.getEntityInfo(iEntityID),AppUIManager.getSession().getRoleInfo());
            if(vi!=null){
                vi.setName(dlg.getViewName());
                //open the dataview customizer
                AppDataViewCustomizer dCust = new AppDataViewCustomizer(getShell(),true);
                dCust.setViewInfo(vi);
                result = dCust.open();
                if (result==0) {
                    // Only a view that the customizer closes with 0 is added, by its ID.
                    addItem(vi.getID());
                }
            }
        }
    }catch(Throwable t){
        AppMessageBox.showError(t);
    }finally{
        AppCursor.closeWaitCursor(getShell());
    }
}

protected void addItem(AppOID oid, AppOID itemID, boolean defaultItem, String folderName, String templateCategory){
    //find the entity ID first
    IAppViewInfo viewInfo=AppViews.getView(itemID);
    // Views that do not exist or that belong to another entity are skipped without any message.
    if(viewInfo!=null && viewInfo.getEntityInfo().getID().equals(iEntityID)){
        addItem(oid,itemID,defaultItem,viewInfo.getEntityInfo(),folderName,templateCategory);
    }
}

protected void modifyRow(TypedEvent e){
    try{
        //modify the attributes of a row
        AppCursor.openWaitCursor(getShell());
        AppListView.ListItem[] selectedItems=oField.getSelectedItems();
        // Works only on a single selection with a non-empty view ID in sub item 3; otherwise
        // nothing opens.
        if(selectedItems!=null && selectedItems.length==1){
            AppListView.ListItem selectedItem = selectedItems[0];
            //get the view ID
            String sViewID=(String)selectedItem.getSubItem(3);
            if(sViewID!=null && sViewID.length()>0){
                //get the view info
                IAppViewInfo viewInfo=AppViews.getView(new AppOID(sViewID));
                //open the dataview cust
                AppDataViewCustomizer dlg = new AppDataViewCustomizer(getShell(),true);
                dlg.setViewInfo(viewInfo);
                dlg.open();
            }
        }
    }catch(Throwable t){
        AppMessageBox.showError(t);
    }finally{
        AppCursor.closeWaitCursor(getShell());
    }
}

protected String getName(AppOID id){
    return AppViews.getView(id).toString();
}

protected String getType(AppOID id){
    return AppViewTypeEnum.toString(AppViews.getView(id).getType());
}

protected void fillNotSelectedItems(){
    IAppViewInfo[] views = AppViews.getViews();
    for (int i = 0; i < views.length; i++) {
        //add views of this entity whose type matches the role kind and that are not listed yet
        if(views[i]!=null && views[i].getEntityInfo()!=null && views[i].getEntityInfo().getID().equals(iEntityID) && isSProle()==(views[i].getType()==9) && !vNotSelectedItems.contains(views[i].getID())){
            vNotSelectedItems.addElement(views[i].getID());
        }
    }
}

/**
 * Returns true if there is only one item selected and it is not already default
 */
protected boolean enableSetAsDefault(){
    // Besides a single selection whose sub item 5 is not DEFAULT, the selected view must also be
    // of type 1.
    if(oField.getSelectedItems()!=null && oField.getSelectedItems().length==1 && !oField.getSelectedItems()[0].getSubItem(5).equals("DEFAULT") && AppViews.getView(new AppOID((String)oField.getSelectedItems()[0].getSubItem(3))).getType()==1){
        return true;
    }else{
        return false;
    }
}

/**
 * Builds the attribute set from four of the IDs the constructor assigns, leaving out the item
 * access attribute.
 */
public static AppAttributeSelection getAttributeSelection(){
    AppAttributeSelection sel = new AppAttributeSelection();
    sel.putValue(21L);
    sel.putValue(2848784393L);
    sel.putValue(2848784391L);
    sel.putValue(281478444154994L);
    return sel;
}
}
