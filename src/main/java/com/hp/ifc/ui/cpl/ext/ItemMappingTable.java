/*
 * A grid of item mappings that keeps one AppMappedEntityDialog per item OID in mappedEntities and
 * tracks the current one in mappedEntity. Selecting a row rebuilds that row's dialog, copying
 * values from any stored one, and refreshes itemMappedTo. Double click or modify shows the current
 * dialog, add shows a fresh one and stores a copy under the new entity's ID, and remove drops the
 * entry. The flags addingNewItem, modifyingItem and recordSelect are read through ItemMapping
 * while these actions run.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.wf.AppSession;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

/**
 * Grid of item mappings, keeping one {@link AppMappedEntityDialog} per mapped item.
 * 
 */
public class ItemMappingTable extends AppGridPaneField {
	// Class data
	protected Hashtable mappedEntities = null;
	protected AppMappedEntityDialog mappedEntity = null;
	protected AppComboBoxField.ListItem itemMappedTo = null;
	protected AppImportMappingDialog importMapping;
	protected boolean addingNewItem = false;
	protected boolean recordSelect = false;
	protected boolean modifyingItem;
	private AppOID selectedId;
	private FieldMapping fieldMapping = null;
	/**
	 * While false, itemMappingSelectedImpl returns at once, so selection changes during the add
	 * dialog do not replace mappedEntity.
	 */
	private boolean updateSelected = true; 

	public ItemMappingTable(AppSession session, Composite parent, int style, AppImportMappingDialog impMapping) {
		super(session, parent, style);

		// Replace the grid's default context menu and double click handling;
		// double click opens the mapped entity dialog.
		grid.setShowContextMenu(false);
		setUseDefaultView(false);
		
		grid.setDoubleClick(false);
		grid.addDoubleClick(new IDoubleClickListener() {
		    public void doubleClick(DoubleClickEvent event) {
		    	modRow();
		    }
		});

		
		grid.addItemSelectionListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// importMapping is read when the event fires, not when the listener is registered;
				// selections are ignored while its cancelDialog flag is set.
				if (!importMapping.cancelDialog)
					itemMappingSelected();
			} 
		});

		setOrientation(0);
		
		mappedEntities = new Hashtable();
		importMapping = impMapping;
	}

	protected AppOID getCurrentSelectedItemId() {
		return selectedId;
	}

	/**
	 * Each call builds a new dialog for the ID. When one is already stored, its values are copied
	 * into the new one, which is created with the extra true flag and replaces the stored entry.
	 * The ID must not be null, since Hashtable rejects null keys.
	 */
	private void itemMappingSelectedImpl(AppOID selectedId) {
		if (!updateSelected)
			return;
		
		AppMappedEntityDialog oldMappedEntity = null;
		if (selectedId != null)
			oldMappedEntity = (AppMappedEntityDialog) mappedEntities.get(selectedId);
		
		if (oldMappedEntity != null) {
			mappedEntity = new AppMappedEntityDialog(getShell(), selectedId, grid.getEntitySet(), importMapping, true);
            mappedEntity.create();
			mappedEntity.copyValuesFrom(oldMappedEntity);
			mappedEntities.remove(selectedId);
		} else {
			mappedEntity = new AppMappedEntityDialog(getShell(), selectedId, grid.getEntitySet(), importMapping);
			mappedEntity.create();
		}

		mappedEntities.put(selectedId, mappedEntity);

		mappedEntity.showAllAttributes();
		// Selects the first row of the field mapping table so its fields reflect the newly
		// selected item.
		importMapping.getFieldMappingTable().getDelegate().getTable().setSelection(0);
		itemMappedTo = mappedEntity.itemMappedTo;
	} // itemMappingSelectedImpl

	/**
	 * This method is used to handle the <code>ItemMappingTable</code> item selection.
	 */
	protected void itemMappingSelected() {
		// recordSelect is set to true even when nothing turns out to be selected.
		recordSelect = true;
		importMapping.getFieldMapping().setModifyingFieldMapping(false);
		selectedId = ((AppTableView) getDelegate()).getSelectedID();
		if (selectedId == null)
		  return;		// No selection
		
		itemMappingSelectedImpl(selectedId);
	} // itemMappingSelected

	protected void onAddRow() {
		Cursor cursor = getCursor();
		try {
			
			AppCursor.openWaitCursor(this);
			
			addingNewItem = true;
			// The add goes ahead only when the import entity holds a value for this attribute;
			// otherwise its pending edit is saved and no dialog opens.
			AppOID oidName = new AppOID(381190L);
			Object oName = new Object();
			oName = importMapping.getEntity().getValue(oidName);
			if (oName == null) {
			   importMapping.getEntity().saveEdit();
               return;
			}
						
			AppMappedEntityDialog localmappedEntity = new AppMappedEntityDialog
			                (getShell(), null, grid.getEntitySet(), importMapping);

			updateSelected = false;
			int n = localmappedEntity.show();
			if (n == Dialog.OK) {
				mappedEntity = new AppMappedEntityDialog(getShell(), selectedId, grid.getEntitySet(), importMapping, true);
				mappedEntity.create();
				mappedEntity.copyValuesFrom(localmappedEntity);
				// The copy is stored under the new entity's ID, replacing any entry the add dialog
				// left there; the selection logic then runs for that ID and rebuilds the dialog
				// again from the copy.
				mappedEntities.remove(localmappedEntity.entity.getID());
				mappedEntities.put(localmappedEntity.entity.getID(), mappedEntity);
				updateSelected = true;
				itemMappingSelectedImpl(localmappedEntity.entity.getID());
			} else {
				// On cancel, whatever is stored under the new entity's ID is removed.
				mappedEntities.remove(localmappedEntity.entity.getID());
				updateSelected = true;
			}
			
			addingNewItem = false;
		} catch (Throwable t) {
			AppMessageBox.showError(getLabelText(), t);
		} finally {
			setCursor(cursor);
		}

	}
	
	private void modRow () {
		onModifyRow();
	} // modRow

  	protected void onModifyRow() {
    if (grid.getSelectedID() == null)
    	return;
    	
    	Cursor cursor = getCursor();
	    try {
			AppCursor.openWaitCursor(this);
	    	modifyingItem = true;
	    	// Shows the dialog built by the last selection, and OK refreshes the preview. The
	    	// selection is rerun either way, so mappedEntity is rebuilt from the edited values.
	    	int n = mappedEntity.show();
			if (n == Dialog.OK) {
				updatePreview();
			}
    		modifyingItem = false;
	        itemMappingSelected();
    	} catch (Throwable t) {
    		AppMessageBox.showError(getLabelText(), t);
    	} finally {
    		setCursor(cursor);
    	}
  	}

	/**
	 * Remove the selected entity
	 */
	public void onRemoveRow() {
		AppOID oid = ((AppTableView) getDelegate()).getSelectedID();

		// The map entry is dropped while the selected ID is still known. Afterwards the first row
		// is selected and processed, so mappedEntity follows it.
		mappedEntities.remove(oid);

		super.onRemoveRow();
		grid.moveFirst();
		itemMappingSelected();

	} // onRemoveRow

    /**
     * Disposes the resources associated with the control. The control cannot be
     * used after it is disposed.
     */
	 public void dispose() {
	        // Delegates wholly to the inherited disposal.
	        super.dispose();
	 } // dispose
}
