/*
 * Shows an SWT list of field-mapping rows, with a read-only name field above it and a modify
 * button below it. A double-click on a row, or the button, runs modifyFieldMapping. That method
 * reads the selected row's columns into fields, builds a FieldMappingInfoDialog and fills it in.
 * updateRecord later replaces that same row in the view and in the mapped entity taken from
 * ItemMapping. It relies on currentSelectedRecord, selectedHashKey and fieldMappingInfoDialog, so
 * modifyFieldMapping must have run first. It then stores the entity back into the ItemMapping's
 * hashtable under the currently selected item id.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.list.IColumn;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Field Mapping.
 */
public class FieldMapping extends Composite {

	protected AppListView 				fieldMappingTable;
	private AppEditField 				oTempField;
	private Button 						fieldMappingModifyButton;
	private int width;
	/**
	 * Set to true by updateRecord; callers can read and reset it through getModifyingFieldMapping
	 * and setModifyingFieldMapping.
	 */
	protected boolean				fieldMappingModified;
	/**
	 * Row being edited, set by modifyFieldMapping; it stays null until the first edit and is the
	 * row that updateRecord removes and re-adds.
	 */
	private AppListView.ListItem		currentSelectedRecord;
	private FieldMappingInfoDialog 		fieldMappingInfoDialog;
	/**
	 * Re-fetched from itemMapping before each use; if itemMapping is null, the last fetched entity
	 * is used.
	 */
	protected AppMappedEntityDialog 	mappedEntity;
	
	private String 						selectedPropertyValue;
	private String 						selectedFilterInfoValue;  
	private String 						selectedDefaultValue;
	private String 						selectedFieldValue;
	private String						selectedkeyBinding;
	/**
	 * Hash column text of the edited row; it is both the key into keepFieldMappingInfoDialogs and
	 * the key passed to addToList.
	 */
	private String						selectedHashKey;
	/**
	 * Value of the combo item found for the selected field; only its last element is tested by
	 * IsReference.
	 */
	private AppOID[]					InternalIds;
	private ItemMapping itemMapping;
	/**
	 * Rebuilt by every IsReference call and handed to the dialog's combo box.
	 */
	private Vector 						referenceItems;

	/**
	 * Sub-item indices into each row, assigned in the constructor.
	 */
	private int defaultCol;
	private int filterCol;
	private int fieldCol;
	private int searchCol;
	private int keyBindCol;
	private int idCol;
	private int hashCol;
	
	/**
	 * One dialog per row hash key; opening the same row again replaces the entry.
	 */
	protected Hashtable keepFieldMappingInfoDialogs = new Hashtable();
	
	public static final String REVISION = "$Revision: 18 $";

	/**
	 *  Constructor.
	 *
	 * @param parent
	 * @param style
     * @param itemMpng
     * @param binder
     */
	public FieldMapping(Composite parent, int style, ItemMapping itemMpng, AppDataBinder binder) {
		
		super(parent, style);
		
	
        // createDataPane runs before itemMapping and the column indices are assigned, but it reads
        // them only inside event listeners, which fire later.
        setLayout(new FillLayout());
        
        // Create the Data-Pane
        createDataPane(binder);
        
        fieldMappingModified = false;
        // Keep reference
		itemMapping = itemMpng;

		referenceItems = new Vector();
		defaultCol = 1;
		filterCol = 5;
		fieldCol = 0;
		searchCol = 6;
		keyBindCol = 2;
		idCol = 4;
		hashCol = 7;
	}

	public ItemMapping getItemMapping(){
		return itemMapping;
	}
    public AppListView getTable(){
    	return fieldMappingTable;
    }
    
	/**
	 * Returns this composite itself, not the list view's own control.
	 */
	public Control getTableControl() {
		return this;
	}
	
	/**
	 * The name field is set first and then locked, so users can see the template name but not edit
	 * it.
	 */
	protected void setTemplateName(String name){
		oTempField.setValue(name);
		oTempField.setReadonly(true);
	}
	
	public AppListView.ListItem getSelectedRecord(){
		return currentSelectedRecord;
	}
	
	/**
	 * Removes the row from the view first, then from the mapped entity, so both stay in step.
	 */
	protected void removeRecord(AppListView.ListItem record){
		fieldMappingTable.getDelegate().removeElement(record);
		
		ItemMapping itemMapping = getItemMapping();
		
		if (itemMapping != null)
			mappedEntity = itemMapping.getMappedEntity();
		
		if (mappedEntity != null){
			mappedEntity.removeFromList(record);

		}
	}
   	
	
	/**
	 * Requires modifyFieldMapping to have run, because it uses fieldMappingInfoDialog,
	 * currentSelectedRecord, selectedHashKey and mappedEntity from that call.
	 */
	protected void updateRecord(	String property,
									String defaultVal,
									AppOID searchVal,
									String filterInfo,
									boolean keyBinding){
		// update record with new field mapping changes
		boolean hasValMaps = false;
		
		try {
			// Redraw is turned off while the row is removed and added again, and the finally block
			// turns it back on even if a step throws.
			if (fieldMappingTable != null)
				fieldMappingTable.getDelegate().getControl().setRedraw(false);
			AppValueMappingDialog valMapDlg;
			ValueMapping [] currentValueMappings = null;
			fieldMappingModified = true;
			
			valMapDlg = 
				fieldMappingInfoDialog.valueMappingDialog;
			if (valMapDlg != null)
				currentValueMappings = valMapDlg.getResultValueMappings();
				
			// An empty array leaves hasValMaps false, but the array itself is still passed to
			// addToList.
			if (currentValueMappings != null && 
				currentValueMappings.length > 0)
				hasValMaps = true;
			// The same record object is removed and then given to addToList, together with the
			// saved hash key, so the row keeps its identity.
			removeRecord(currentSelectedRecord);
			mappedEntity.addToList(defaultVal, searchVal, filterInfo, 
					property, keyBinding, currentSelectedRecord, 
					hasValMaps, currentValueMappings, selectedHashKey);
			ItemMappingTable itemMappingTable = itemMapping.getTable();
			Hashtable mappedEntities = itemMapping.getMappedEntities();
			// The mapped entity is stored under the item currently selected in the item mapping
			// table.
			AppOID id = itemMappingTable.getCurrentSelectedItemId();
			// Replace the entry in the hash-table
			mappedEntities.remove( id );
			mappedEntities.put( id, mappedEntity );
			
	    	mappedEntity.showAllAttributes();
			fieldMappingModified = true;
			mappedEntity.setEntityChanged(true);
		}
		finally {
			if (fieldMappingTable != null)
				fieldMappingTable.getDelegate().getControl().setRedraw(true);
		}
	}

	/**
	 *  Returns if the field mapping is being modified.
	 *	
	 *  @return boolean
	 */
	public boolean getModifyingFieldMapping() {
		return fieldMappingModified;
	}

	/**
	 *  Sets if the field mapping is being modified.
	 *
	 *  @param flag
	 */
	public void setModifyingFieldMapping(boolean flag) {
		fieldMappingModified = flag;
	}

	
	/**
	 *  Enables the modify button if the selected record's 
	 *  field isn't blank.
	 */
	protected void enableModifyButton()
	{	
		// This method only ever enables the button. With no selection or a blank field column, the
		// button keeps its current state. A null field value counts as not blank, because
		// "".equals(null) is false.
		AppListView.ListItem[] selectedRecords = fieldMappingTable.getSelectedItems();
		if (selectedRecords.length > 0) {
		
			AppListView.ListItem record = selectedRecords[0];
			if( record != null && !"".equals(record.getSubItem(fieldCol)) )
				fieldMappingModifyButton.setEnabled(true);
		}
	}	
	
	protected FieldMappingInfoDialog getFieldMappingInfoDialog()
	{
		return fieldMappingInfoDialog;
	}
	

	/**
	 * Clears referenceItems and then decides by the attribute's system type. Any type other than
	 * the two constants returns false and leaves the list empty.
	 */
	private boolean IsReference(AppOID id) {
		
		AppAttributeInfo	attribute = AppObjectModel.getAttributeInfo(id);
		long 				systemType;
		
		systemType = attribute.getSystemType();
		referenceItems.removeAllElements();
		
		// For the first constant, a dependent attribute returns false. Otherwise every
		// target-entity attribute flagged for the field selector is added, and the method returns
		// true even if none were added.
		if (systemType == 372965377L) {
			if (attribute.isDependent()) {
				return false;
			}
			else {
				// append to referenceItems
				AppAttributeInfo[]	subAttributes;
				AppAttributeInfo	subAttribute;
				AppComboBoxField.ListItem	listItem;	
			
				subAttributes = attribute.getEntityToInfo().getAttributes();
				for(int j = 0; j < subAttributes.length; j++) 
				{
					subAttribute = subAttributes[j];
					if (subAttribute.isShowInFieldSelector()){
						listItem = new AppComboBoxField.ListItem(subAttribute.toString(), subAttribute.getID());
						referenceItems.addElement(listItem);
					}
				}

				return true;
			}
		}
		else if (systemType == 372965378L) {
			
			// For the second constant, the referenced entity's attributes are scanned. Only the
			// first one that has the first constant's type and the selector flag is added, and it
			// returns true; if none match, it returns false.
			AppAttributeInfo[]	subAttributes;
			AppAttributeInfo	subAttribute;
			AppComboBoxField.ListItem	listItem;	
			long 				subSystemType;
			
			subAttributes = attribute.getReferenceAttribute().getEntityInfo().getAttributes();
			
			for(int j = 0; j < subAttributes.length; j++) 
			{
				subAttribute = subAttributes[j];
				subSystemType = subAttribute.getSystemType();
				
				if (subSystemType == 372965377L) {
					if (subAttribute.isShowInFieldSelector()){
						listItem = new AppComboBoxField.ListItem(subAttribute.toString(), subAttribute.getID());
						referenceItems.addElement(listItem);
						return true;
					}
				}
			}
			return false;
		}
		
		return false;
	}
	/**
	 *  Modifies the field mapping.
	 */
	private void modifyFieldMapping()
	{
		// Stays null when the search column is blank, and fillComboBox then receives null.
		AppOID oidSearchValue = null;
		AppListView.ListItem[] selectedRecords = fieldMappingTable.getSelectedItems();
		

		if( selectedRecords.length > 0 )
		{
			// The table uses SWT.SINGLE, so element 0 is the only selected row.
			currentSelectedRecord = selectedRecords[0];
			if( currentSelectedRecord != null )
			{
		      	selectedPropertyValue = currentSelectedRecord.getText();
		      	selectedDefaultValue = (String)currentSelectedRecord.getSubItem(defaultCol);
		    	selectedFilterInfoValue = (String)currentSelectedRecord.getSubItem(filterCol);
				selectedFieldValue = (String)currentSelectedRecord.getSubItem(fieldCol);
				selectedkeyBinding = (String)currentSelectedRecord.getSubItem(keyBindCol);
				selectedHashKey = (String) currentSelectedRecord.getSubItem(hashCol);
				String SearchValue = (String) currentSelectedRecord.getSubItem(searchCol);
				
				// A new dialog is built on each call and registered under the row's hash key
				// before it is filled in.
				fieldMappingInfoDialog = new FieldMappingInfoDialog( getShell(), this );
				fieldMappingInfoDialog.create();
		    	keepFieldMappingInfoDialogs.put(selectedHashKey, 
		    		fieldMappingInfoDialog);
		    	fieldMappingInfoDialog.updateValuesButton();
				fieldMappingInfoDialog.setText( "FieldMapping - " + selectedFieldValue );
				
				// fill in values
				fieldMappingInfoDialog.externalPropertyValue.setText( selectedPropertyValue );
				fieldMappingInfoDialog.attributeName = selectedFieldValue;
				// A null default value is shown as an empty string.
				fieldMappingInfoDialog.defaultValue.setText( (selectedDefaultValue == null ) ? "":selectedDefaultValue );
				String keyLabel = AppUIManager.getLabelText(4848680963L);
				// The key-binding column holds a dictionary label; a match sets both the checkbox
				// and the dialog's flag to true.
				if (keyLabel.equals(selectedkeyBinding)){
					fieldMappingInfoDialog.keyBindingCheck.setSelection(true);
					fieldMappingInfoDialog.keyBinding = true;
				}
				else {
					fieldMappingInfoDialog.keyBindingCheck.setSelection(false);
					fieldMappingInfoDialog.keyBinding = false;
				}

				ItemMapping itemMapping = getItemMapping();
					
				if (itemMapping != null){
					mappedEntity = itemMapping.getMappedEntity();
					
					AppComboBoxField.ListItem item = 
						mappedEntity.FindInternalAttributeWithOid(selectedFieldValue);
						InternalIds = (item != null) ? (AppOID[]) item.getValue() : null;


			  		// Short-circuits, so IsReference runs only when InternalIds was found.
			  		// Otherwise the combo box is disabled.
			  		boolean refTrue = InternalIds != null && IsReference(InternalIds[InternalIds.length-1]);
			  		
					if (refTrue){
						if(!SearchValue.equals("")){
			                  oidSearchValue = new AppOID(SearchValue);
			            }
			          fieldMappingInfoDialog.fillComboBox(referenceItems, oidSearchValue);
					}
					else {
						fieldMappingInfoDialog.tempComboBox.setEnabled(false); 
					}
				}
			}
			fieldMappingInfoDialog.show();
		}
	}
	
	
	
	/**
	 *  Creates the Data-Pane.
	 *
	 * @param binder
	 */
	public void createDataPane(AppDataBinder binder){
	
		// Create the Field Mapping Group Box
	    Group fieldMappingGroupBox = new Group(this, SWT.NONE);
	    // The group box holds the name field, the table and the button, arranged by a FormLayout
	    // with 5-pixel margins.
	    fieldMappingGroupBox.setText(AppDictionary.getInstance().getLabelText(281479373651970L));
		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
	    fieldMappingGroupBox.setLayout(layout);
	   
        // Create the name field
       oTempField = new AppEditField(AppUIManager.getSession(), fieldMappingGroupBox, Integer.MIN_VALUE);
       oTempField.setRequired(true);
       oTempField.setEnabled(true);
       oTempField.setReadonly(true);
	   
	   // Double-click and the modify button both call modifyFieldMapping. A selection change only
	   // calls enableModifyButton.
	   fieldMappingTable = new AppListView(fieldMappingGroupBox, SWT.BORDER | SWT.FULL_SELECTION |
										   SWT.SINGLE);

		
		fieldMappingTable.getDelegate().addDoubleClickListener( new IDoubleClickListener()
				{
					public void doubleClick(DoubleClickEvent event) 
					{
						modifyFieldMapping();
					}
				} );
		
		fieldMappingTable.getDelegate().addSelectionChangedListener( new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event) 
					{
						enableModifyButton();
					}
				} );
		// Measured once, from the table's preferred width before any columns exist. That one width
		// is used for all five columns.
		width = fieldMappingTable.getDelegate().getTable().computeSize
		(SWT.DEFAULT, SWT.DEFAULT).x; 


		// Add the columns to the fields table
		fieldMappingTable.addColumn(AppUIManager.getLabelText(281479373651982L), width, SWT.LEFT);
		fieldMappingTable.addColumn(AppUIManager.getLabelText(2464153907L),width, SWT.LEFT);
		fieldMappingTable.addColumn(AppUIManager.getLabelText(281478447890526L), width, SWT.LEFT);
		fieldMappingTable.addColumn(AppUIManager.getLabelText(281478508838919L), width, SWT.LEFT);
		fieldMappingTable.addColumn(AppUIManager.getLabelText(381337L), width, SWT.CENTER);
		fieldMappingTable.getDelegate().setColumnSorting(1, IColumn.Order.DESC);
		fieldMappingTable.getDelegate().setColumnSorting(0, IColumn.Order.DESC);
		
		SelectionListener ml = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modifyFieldMapping();
			}
		};
		
		// Create the modify button
		fieldMappingModifyButton = AppUIManager.createAppButton(fieldMappingGroupBox, 2245L, SWT.PUSH, ml);
		
		// The name field spans the full width at the top.
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		oTempField.setLayoutData(fd);

		// The table fills the space between the name field and the button, with a 5-pixel gap on
		// each side.
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(oTempField, 5);
		fd.bottom = new FormAttachment(fieldMappingModifyButton, -5);
		fieldMappingTable.getDelegate().getControl().setLayoutData(fd);	
		
		// The button sits at the bottom left. Its width comes from SWTUtils.getMaximumWidth, given
		// 80 and the button itself.
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.width = SWTUtils.getMaximumWidth(80, new Control[] { fieldMappingModifyButton});
		fd.bottom = new FormAttachment(100, 0);
		fieldMappingModifyButton.setLayoutData(fd);	
	}
	
	
/**
 * Acts only when the item mapping holds no mapped entities. It then removes every row in the view
 * model from the mapped entity and clears the model.
 */
public void refreshFieldMappingTable(){
	ItemMapping itemMapping = getItemMapping();
	if (itemMapping.getMappedEntities().size() < 1){
		
	if (itemMapping != null)
		mappedEntity = itemMapping.getMappedEntity();
    List<AppListView.ListItem> test = fieldMappingTable.getDelegate().getModel();
	// The mapped entity is fetched again on each pass. Rows are taken from the model list, which
	// is cleared only after the loop.
	for(int i=0; i<test.size(); i++){
		itemMapping = getItemMapping();
		if (itemMapping != null)
			mappedEntity = itemMapping.getMappedEntity();
		if (mappedEntity != null){
			mappedEntity.removeFromList(test.get(i));
		}
		}
	fieldMappingTable.getDelegate().clearModel();
	}
	
	}
}
