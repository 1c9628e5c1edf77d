/*
 * Replaces the parent's flat list with a checkbox tree of the referenced entity while keeping the
 * same entity-set bookkeeping. fillCheckedListBox builds a tree view for the target entity and
 * loads it, setCurrentChecked checks every node whose key matches a member's reference, and each
 * toggle is saved through saveToEntitySet. In a read-only tree a toggle is reverted instead of
 * saved.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AppCheckedTreeField extends AppCheckedListBoxField implements IExpandable 
{
	//  UI Elements
	protected AppTreeView tvField; 
	protected CheckboxTreeViewer ctreeviewer;

	/**
	 * Constructor for AppCheckedTreeField.
	 *   
	 * @param session
	 * @param parent
	 * @param style
	 */
	public AppCheckedTreeField(AppSession session, Composite parent, int style) 
	{
		// 0x80000000 equals Integer.MIN_VALUE, the same top bit the parent sets for a field
		// without label.
		super(session, parent, style | 0x80000000); 

		if (tvField != null)
			tvField.getTreeViewer().getControl().setMenu(getMenu());
	}
	
	protected void initialize()
	{
		lazyMenu = false;
		super.initialize();
	}
	
	protected Control createField(Composite parent)
	{
		tvField = new AppTreeView(parent, 2080);
		// The cast requires getTreeViewer to return a CheckboxTreeViewer; clbField is never
		// created here, so the inherited list accessors return null or do nothing.
		ctreeviewer = (CheckboxTreeViewer)tvField.getTreeViewer();
		ctreeviewer.addCheckStateListener(new ICheckStateListener(){
   			public void checkStateChanged(CheckStateChangedEvent event)
   			{
   				fieldAfterCheck(event);
   			}
		}
		);
		tvField.setExpandOnDoubleClick(true);
		return tvField;
	}
	
	protected void fieldAfterCheck(CheckStateChangedEvent e)
	{
		try 
		{
			AppTreeView.TreeViewModelElement tn = (AppTreeView.TreeViewModelElement)e.getElement();
			if(tvField.getReadOnly()) 
			{
				// A read-only tree undoes the toggle by setting the opposite of the new state.
				ctreeviewer.setChecked(tn,!e.getChecked());
			}
			else
			{
				// setChanged comes before the save, so the field is marked changed even when
				// saving fails.
				setChanged(true);
				saveToEntitySet((AppOID)(tn.getKey()), e.getChecked());
			}
		}
		catch(Throwable t) { AppMessageBox.showError(t); }
	}

	protected void fieldAfterCheck(AppTreeView.TreeViewModelElement node)
	{
		try 
		{
			if(tvField.getReadOnly()) 
			{
				// The viewer already holds the toggled state, so it is read back and inverted.
				ctreeviewer.setChecked(node,!ctreeviewer.getChecked(node));
			}
			else
			{
				setChanged(true);
				saveToEntitySet((AppOID)(node.getKey()), ctreeviewer.getChecked(node));
			}
		}
		catch(Throwable t) { AppMessageBox.showError(t); }
	}

	protected void fillCheckedListBox()
	{
		// Checks are cleared before the tree is rebuilt from a new view info rooted at OID -1
		// without a top node.
		ctreeviewer.setAllChecked(false);
		AppAttributeInfo ai = getAttributeInfo();
		AppEntityInfo ei = AppObjectModel.getAttributeInfo(new AppOID(getCheckAttribute(ai))).getEntityToInfo();
		AppTreeViewInfo tvi = new AppTreeViewInfo(ei.getID(), new AppOID(-1L) ,AppUIManager.getSession().getRoleInfo()); 
		tvi.setIncludeTopNode(false);	
		
		tvField.setViewInfo(tvi);
		tvField.load();
	}

	/**
	 * Reads the set from getValue rather than oEntitySet. One reference may match several nodes,
	 * and all of them are checked; members with no node are skipped.
	 */
	protected final void setCurrentChecked()
	{
		IAppEntitySet es = (IAppEntitySet)getValue();
		if(es == null) return;

		AppOID[] oids = es.getIdList();
		if(oids == null) return;

		for(int i = 0; i < oids.length; i++)
		{
			AppAttributeInfo ai = getAttributeInfo();
			IAppEntity iEntity = es.open(oids[i], getSubSelection(ai));
			AppTreeView.TreeViewModelElement[] treenode;

			AppOID iAttr = iEntity.getSubOID(getCheckAttribute(ai));
			treenode = tvField.getNodes(iAttr);
			if(treenode == null) continue;
			for(int j = 0; j < treenode.length; j++)
			{
				ctreeviewer.setChecked(treenode[j], true);
			}
		}
	}
}
