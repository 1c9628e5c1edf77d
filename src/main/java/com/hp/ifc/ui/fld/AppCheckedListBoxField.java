/*
 * Shows the rows of a referenced entity as checkable list items and keeps an entity set in step
 * with the checks, where each member of the set points, through one reference attribute, at one
 * listed row. When the value is formatted, the set is adopted and listened to, the list is
 * reloaded from the entity home, and each item whose OID matches a member's reference is checked.
 * A check toggle goes to saveToEntitySet, which adds a member carrying the item's OID or deletes
 * the found one. Set changes reported with reasons 1, 2 or 4 are passed on as value changes.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AppCheckedListBoxField extends AppAbstractEntitySetRefField implements IExpandable 
{
	
	//  UI Elements
	protected CheckableList clbField;
	protected AppSeparator sSeparator;

	protected IAppEntitySet oEntitySet;
	
	public static final String REVISION = "$Revision: 21 $";
	
	/**
	 * Constructor for AppCheckedListBoxField.
	 * 
	 * @param parent
	 * @param style
	 * @param session
	 */
	public AppCheckedListBoxField(AppSession session, Composite parent, int style) 
	{
		this(session, parent, style, false);
	}
	/**
	 * With hasLabel false, Integer.MIN_VALUE sets the top bit of the style; clbField is tested for
	 * null because only createField assigns it.
	 */
	public AppCheckedListBoxField(AppSession session, Composite parent, int style, boolean hasLabel) 
	{
		// the high bit of the style marks a field without label
		super(session, parent, style | (hasLabel ? 0 : Integer.MIN_VALUE)); 

		if(clbField != null) clbField.getTree().setMenu(getMenu());
	}
	
	protected void initialize()
	{
		// lazyMenu is cleared before super.initialize() runs, so the superclass sees the new value
		// during initialization.
		lazyMenu = false;
		super.initialize();
	}
	
	protected Control createField(Composite parent)
	{
		clbField = new CheckableList(parent, 2048);
		
		clbField.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent e)
											{
												// Only check-box toggles reach onItemCheck; plain
												// row selection is ignored.
												if(clbField.isCheckEvent(e)) onItemCheck(e);
											}
		                          });

		return clbField;
	}
	
	protected void onFormat()
	{
		Object obj = getValue();
		
		if(obj instanceof IAppEntitySet)
		{
			// The listener moves from the old set to the new one, so a replaced set no longer
			// reports to this field.
			if(oEntitySet != null) {oEntitySet.removeEntitySetListener(this);}
			oEntitySet = (IAppEntitySet)obj;
			if(oEntitySet != null) {oEntitySet.addEntitySetListener(this);}
			// Calling super rather than this.entitySetEvent keeps this class's switch from running
			// for this notification.
			super.entitySetEvent(oEntitySet, 8, null);
			
			updateControl();
		}
	}

	protected void updateControl()
	{
		// Filling clears every item, so checking must come after it.
		fillCheckedListBox();
		setCurrentChecked();
	}		
	
	protected void setCurrentChecked()
	{
		if(clbField == null) return;

		// For each member, the first item whose data equals its reference is checked; members
		// pointing at rows not in the list check nothing.
		AppOID[] oids = oEntitySet.getIdList();
		if(oids == null) return;

		for(int i = 0; i < oids.length; i++)
		{
			AppAttributeInfo ai = getAttributeInfo();
			IAppEntity iEntity = oEntitySet.open(oids[i], getSubSelection(ai));
			
			AppOID iAttr = iEntity.getSubOID(getCheckAttribute(ai));
			for(int j = 0; j < clbField.getItemCount(); j++)
			{
				AppOID oid = (AppOID)clbField.getItemData(j);
				if(oid.equals(iAttr)) 
				{ 
					clbField.check(j, true);
					break; 
				}
			}
		}
	}
	
	/**
	 * Loads the target entity with the primary key as field 0 and the display attribute as field
	 * 1, plus the ordering attribute as field 2 when one exists, which is the index setSort(2)
	 * uses.
	 */
	protected void fillCheckedListBox()
	{
		clbField.clear();

		AppAttributeInfo ai = getAttributeInfo();
		// The target entity comes from the check attribute's info, not from the field's own
		// attribute.
		AppEntityInfo ei = AppObjectModel.getAttributeInfo(new AppOID(getCheckAttribute(ai))).getEntityToInfo();
		
		AppAttributeSelection as = new AppAttributeSelection();
		as.putValue(ei.getPrimaryKeyID());
		as.putValue(ei.getDefaultShowAttributeID());
		
		if (ei.getOrderingAttributeID() != null)
		{
			as.putValue(ei.getOrderingAttributeID());
			
		}		
		
		AppRecordset rs = AppUIManager.getEntityHome(ei.getID()).load(as, null, null, null, false);

		AppField[] fs = rs.getFields();
		AppField oid = fs[0];
		AppField show = fs[1];
		if (ei.getOrderingAttributeID() != null)
			rs.setSort(2);
		
		rs.moveFirst();
		while(!rs.getEOF())
		{
			// Each item starts unchecked, with its data an OID built from the key's long value.
			clbField.add(show.getValue().toString(), new AppOID(oid.getLong()), false);
			rs.moveNext();
		}
	}

	protected void onItemCheck(SelectionEvent e)
	{
		try 
		{
			AppOID oid = (AppOID)e.item.getData();
			// isChecked reads the state after the toggle; when saving fails, setChanged is skipped
			// because saveToEntitySet has already shown the error.
			if(!saveToEntitySet(oid, clbField.isChecked(oid))) return;

			setChanged(true);
		}
		catch(Throwable t) { AppMessageBox.showError(t); }
	}
	
	/**
	 * Returns true and does nothing when oidItem is null. Otherwise it searches the members for
	 * one whose reference equals oidItem; when bChecked is set and none is found, a new member is
	 * added with that reference, otherwise a found member is deleted.
	 */
	protected boolean saveToEntitySet(AppOID oidItem, boolean bChecked)
	{
		IAppEntity entity = null;
		try
		{
			if(oidItem == null) return true;

			AppOID oid = null;
			AppAttributeInfo ai = getAttributeInfo();
			AppOID[] oids = oEntitySet.getIdList();
			
			if(oids != null)
			{
				for(int i = 0; i < oids.length; i++)
				{
					entity = oEntitySet.open(oids[i], getSubSelection(ai));
					AppOID iAttr = entity.getSubOID(getCheckAttribute(ai));
					if(iAttr.equals(oidItem)) { oid = oids[i]; break; }
				}
			}
		
			if(bChecked && (oid == null))
			{
				entity = oEntitySet.addNew(getSubSelection(ai));
				entity.beginEdit();
				entity.setValue(getCheckAttribute(ai), oidItem);
				entity.transferChanges();
			}
			else if(oid != null) oEntitySet.delete(oid, false);
		
			validate();
			return true;
		}
		catch(Throwable t) 
		{ 
			// Any edit on entity is cancelled before focus returns and the error is shown; false
			// tells the caller not to mark the field changed.
			if(entity != null) entity.cancelEdit();
			
			focusToDelegate();
			
			AppMessageBox.showError(t);
			
			return false;
		}
	}
	public int[] getCheckedIndexes()
	{
		int[] retIndexes = null;
		if(clbField != null)
		{
			retIndexes = clbField.getCheckedIndices();
		}
		return retIndexes;
	}
	public void setItemCheck(int index, boolean value)
	{
		if(clbField != null)
		{
			clbField.check(index, value);
		}
	}
	public Object getItem(int index)
	{
		Object retObj = null;
		if(clbField != null)
		{
			retObj = clbField.getItemData(index);
		}
		return retObj;
	}
	public Object[] getItems()
	{
		Object[] retObjs = null;
		if(clbField != null)
		{
			retObjs = clbField.getItemDatas();
		}
		return retObjs;
	}
	public void setItems(Object[] objs)
	{
		if(clbField != null)
		{
			clbField.clear();
			if(objs != null)
			{
				for(int i = 0; i < objs.length; i++)
				{
					clbField.add(objs[i].toString(),objs[i]);
				}
			}
		}
	}
	/**
	 * Returns -1 when ai is null or no attribute qualifies. For example, target attributes
	 * [relation to parent, 25, X of type 372965377] give X's id.
	 */
	protected static final long getCheckAttribute(AppAttributeInfo ai)
	{
		if (ai == null) return -1L;
		AppEntityInfo ei = ai.getEntityToInfo();
		AppOID relToParent = ai.getRelationToParent();
		AppAttributeInfo ais[] = ei.getAttributes();
		// first reference attribute other than the relation to the parent and the system attributes 25 and 28
		for(int i = 0; i < ais.length;i++)
		{
			if((ais[i].getID().equals(relToParent)) || 
			   (ais[i].getID().longValue() == 25L) ||
			   (ais[i].getID().longValue() == 28L)) continue;
			else if(ais[i].getSystemType() == 372965377L)
			{
				return ais[i].getID().longValue();
			}
		}
		return -1L;
	}

	public AppAttributeSelection getSubSelection(AppAttributeInfo ai)
	{
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue(getCheckAttribute(ai));
		return sel;
	}

	/**
	 * The superclass handles every event first; only reasons 1, 2 and 4 also fire a value change.
	 */
	public void entitySetEvent(IAppEntitySet source, int eventReason, Object arg)
    {
        super.entitySetEvent(source, eventReason, arg);

        switch(eventReason)
        {
			case 1:
			case 2:                    
			case 4:
									fireValueChanged();
									break;
		}
    }

	public IAppEntitySet getEntitySet() { return oEntitySet; }
	
	public int getPreferedHeight()
	{
		// Preferred height fits eight lines of text.
		return SWTUtils.getHeightByLines(this, 8);
	}
}
