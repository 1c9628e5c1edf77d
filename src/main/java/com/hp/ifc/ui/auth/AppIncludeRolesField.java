/*
 * Shows roles in a checked tree so that the roles included by the current role can be chosen.
 * fillCheckedListBox loads the tree for the entity that the check attribute points to, with a
 * where made of negated criteria on attribute 21. Those criteria come from the role together with
 * every role found recursively by getParentRoles, and from role ID 2. Checking a node is undone
 * when one of its ancestors is already checked; otherwise the superclass handles the check and all
 * checked descendants are unchecked, so a checked node and one of its ancestors are never both
 * checked.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppCheckedTreeField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.swt.widgets.Composite;

public class AppIncludeRolesField extends AppCheckedTreeField
{
	public final static String REVISION= "$Revision: 14 $";

    public AppIncludeRolesField(AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
	}

	/**
	 * F³llt die ChecklistBox mit Daten.
	 */
	protected void fillCheckedListBox()
	{
        // With no value set, the tree is not loaded.
        IAppEntitySet es= (IAppEntitySet)getValue();
        if (es!=null)
        {
            //infos
            AppEntityInfo ei= AppObjectModel.getAttributeInfo(new AppOID(getCheckAttribute(getAttributeInfo()))).getEntityToInfo();
            AppTreeViewInfo tvi= new AppTreeViewInfo(ei.getID(), new AppOID(-1L), AppUIManager.getSession().getRoleInfo());

            // The top node is hidden, so the tree starts at its child nodes.
            tvField.setIncludeTopNode(false);
		    tvField.setViewInfo(tvi);

            //eigene und uebergeordnete Rollen sowie Rolle 2 ausschliessen
            AppWhere where= new AppWhere();
            // The role's own ID is in this list, together with all its ancestors.
            AppOID sParentRoles[]= getParentRoles(es.getParent().getID());
            AppCriterium crit= new AppCriterium(21L, sParentRoles);
            crit.setNegator(true);
            where.putValue(1, crit);
            AppCriterium crit2= new AppCriterium(21L, new AppOID(2L));
            crit2.setNegator(true);
            where.putValue(1, crit2);
    		
            tvField.setWhere(where);
    	    tvField.load();
        }
	} 

    /**
     * Liefert die Rolle selbst und rekursiv alle uebergeordneten Rollen.
     */
    private static AppOID[] getParentRoles(AppOID roleID)
    {
        // Reads attribute 2232 from the records whose attribute 2233 equals roleID, and recurses
        // on each value read. Example: role A with parent B, and B with parent C, gives [A, B, C].
        // There is no visited set, so a role reached along two paths is listed twice.
        AppEntityHome home= AppUIManager.getEntityHome(new AppOID(223L));
        AppAttributeSelection as= new AppAttributeSelection(2232L);
        AppRecordset rs= home.load(as, new AppWhere(2233L, roleID));
        int n= rs.getRecordCount();
        List<AppOID> list= new ArrayList<AppOID>(n + 1);
        list.add(roleID);
        if(n > 0)
        {
	        rs.moveFirst();
	        AppField fParent= rs.getField(0);
	        for(; !rs.getEOF();)
	        {
	            AppOID parent= new AppOID(fParent.getLong());
	            AppOID parents[]= getParentRoles(parent);
	            for(int i= 0; i < parents.length; i++)
	                list.add(parents[i]);
	
	            rs.moveNext();
	        }
        }
        return list.toArray(new AppOID[list.size()]);
    }

    /**
     * handelt den Check einer ListBox.
     */
    protected void fieldAfterCheck( CheckStateChangedEvent e ){
	    try
		{
	    	//check
	    	AppTreeView.TreeViewModelElement tn= (AppTreeView.TreeViewModelElement)e.getElement();
	    	boolean parentChecked= false;
	    	// Ancestors are checked only when a node is being checked, so unchecking is never
	    	// undone.
	    	if ( e.getChecked() ) parentChecked=checkParentChecked( tn );
	    	if ( parentChecked ) {
				// e.getChecked() is true here, so this sets the node back to unchecked, and the
				// superclass never sees that check.
				ctreeviewer.setChecked( tn, !e.getChecked() );
	    	} else {
	    		super.fieldAfterCheck( e );
	    		// After a valid check, any checked descendant is cleared so that it does not sit
	    		// under a checked ancestor.
	    		if ( e.getChecked() ) uncheckChildren( tn );
	    	}
		} catch (Throwable t)
		{
			AppMessageBox.showError(t);
		}
    }
    
    /**
     * Walks up the parent chain and returns true at the first checked ancestor. Returns false for
     * a null node or a root.
     */
    private boolean checkParentChecked( AppTreeView.TreeViewModelElement node ){
    	if ( node == null || node.getParent() == null ) return false;
		if ( ctreeviewer.getChecked( node.getParent() )  ) return true;
		return checkParentChecked( node.getParent() );    	
    }
    
    /**
     * Depth-first: each checked child is unchecked and passed to super.fieldAfterCheck so the
     * superclass updates for that node too. The walk also goes below children that were already
     * unchecked.
     */
    private void uncheckChildren( AppTreeView.TreeViewModelElement node ){
    	if ( node ==null ) return;
        AppTreeView.TreeViewModelElement[] children= node.getChildren();
        if(children!=null)
        {
	        for(int i= 0; i < children.length; i++)
	        {
	            AppTreeView.TreeViewModelElement child= children[i];
				if ( ctreeviewer.getChecked( child )  ) {
					ctreeviewer.setChecked( child,false );
					super.fieldAfterCheck( child );
		    	}
	            uncheckChildren( child );
	        }
        }
    }

}
