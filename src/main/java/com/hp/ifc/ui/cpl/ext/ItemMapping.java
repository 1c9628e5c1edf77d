/*
 * Wraps an ItemMappingTable in a labelled group box that fills this composite, and exposes the
 * table's state to the import mapping dialog. The constructor stores the import mapping before
 * createDataPane so that the table receives it. Every getter reads the table's fields directly, so
 * they rely on createDataPane having run.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * A composite holding an {@link ItemMappingTable} inside a group box.
 * @see AppImportMappingDialog
 */
public class ItemMapping extends Composite {
    //Class Data
    public static final String REVISION = "$Revision: 13 $";

    protected ItemMappingTable itemMappingTable;
    protected AppComboBoxField.ListItem itemMappedTo;
    /**
     * Kept only so that it can be passed to the table when createDataPane builds it.
     */
    private AppImportMappingDialog importMapping;

    //Constructor
    protected ItemMapping(Composite parent, int style, AppImportMappingDialog impMapping) {
        super(parent, style);

        importMapping = impMapping;

        // The fill layout lets the group box take the whole composite.
        setLayout(new FillLayout());

        createDataPane();
    }

    protected ItemMappingTable getTable() {
        return itemMappingTable;
    }

    /**
     * Returns this composite rather than the inner table, so callers that place or size the
     * control move the whole group box.
     */
    public Control getTableControl() {
        return this;
    }

    protected boolean getAddingNewItemMapping() {
        return itemMappingTable.addingNewItem;
        
    }
    
    protected boolean getModifyingItemMapping() {
        return itemMappingTable.modifyingItem;
    }

    protected AppComboBoxField.ListItem getItemMappedTo() {
        return itemMappingTable.itemMappedTo;
    }

    protected AppMappedEntityDialog getMappedEntity() {
        return itemMappingTable.mappedEntity;
    }

    protected Hashtable getMappedEntities() {
        return itemMappingTable.mappedEntities;
    }
    
    protected boolean getRecordSelect() {
        return itemMappingTable.recordSelect; 
    }

    /**
     * Creates the group box holding the <code>ItemMapping</code> table.
     */
    public void createDataPane() {
        // Each call adds another group box and replaces itemMappingTable; the constructor calls it
        // once.
        Group itemMappingGroupBox = new Group(this, SWT.NULL);
        itemMappingGroupBox.setText(AppDictionary.getInstance()
                .getLabelText(281479373651974L));

        FillLayout layout = new FillLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        itemMappingGroupBox.setLayout(layout);

        itemMappingTable = new com.hp.ifc.ui.cpl.ext.ItemMappingTable(AppUIManager.getSession(), itemMappingGroupBox,
                0, importMapping);
        
        // Orientation 0 is set again here after the table's own constructor set it.
        itemMappingTable.setOrientation(0);
        itemMappingTable.setAllowPreview(false);
    }

} // ItemMapping
