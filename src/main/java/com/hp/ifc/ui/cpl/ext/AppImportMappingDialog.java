/*
 * Builds the dialog for the main form of an import mapping entity. Its pane holds a protocol type
 * field and, below it, a horizontal sash split evenly between an ItemMapping table and a
 * FieldMapping table. The item mapping table is bound to the binder, and each field's attribute is
 * added to the dialog's selection before the base selection is built. On OK the dialog first puts
 * audit labels into the static AppAudit.FIELD map and sets AppAudit.setting. It then saves pending
 * changes and applies each changed mapped-entity dialog kept by ItemMapping, and only after that
 * removes those labels and clears the setting. cancelDialog is true only while the base cancel or
 * close handling runs.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The data entry/display dialog for main form of the Import Mapping entity type.
 *
 */
 
public class AppImportMappingDialog extends AppDataDialog 
{
	/**
	 * Creates a new instance of this specialized data dialog.
     * 
     * @param parent the parent shell instance.
	 */
	public AppImportMappingDialog(Shell parent) 
	{
		// Starts with an empty attribute selection; createDataPane fills it as it adds fields.
		super(	parent,
            AppObjectModel.getEntityInfo(new AppOID(381184L)), 
            new AppAttributeSelection(),
            AppUIManager.getCaptionText(381187L, false));		
			
        this.setResizable();         
	}
    

    /**
     * Template method - allows creating a data pane.
     * 
     * @param parent the parent widget.
     * @param binder the entity binder to attach or null.
     * 
     * @return the data pane widget.
     */
    protected Control createDataPane(Composite parent, AppDataBinder binder)
    {
      
       // The binder is kept for getImportMapping, which reads the bound entity's id from it.
       this.binder = binder;
    		  	
       final RowLayout rl = new RowLayout();
       rl.marginWidth = 10;
       rl.marginHeight = 10;
       rl.spacing = 5;

       dPane = new AppDataPane(parent);
       dPane.setLayout(rl);
       
       AppOID attrID;
       AppAttributeInfo attrInfo;
       AppAttributeSelection attrs;
       
       // The top-fields: 
       
	   Control control_ProtocolType = AppUIManager.createDataField(dPane, 381190L, binder);
       
       // attrs is the dialog's own selection, so adding to it widens what the dialog loads.
       attrs = getAttributeSelection();
       attrInfo =  AppObjectModel.getAttributeInfo(new AppOID(381190L));
	   ((IAppDataField)control_ProtocolType).addToSelection(attrs, attrInfo);
              
       final SashForm bottomPanel = new SashForm(dPane, SWT.HORIZONTAL);
       bottomPanel.setLayoutData(new RowData(true));

       attrID = new AppOID(381214L);
       
       // ItemMapping gets this dialog as its owner, and FieldMapping below is built with that
       // ItemMapping and the binder.
       itemMapping = 
			new ItemMapping(
	    			bottomPanel,
	                SWT.NONE,
	                this
	        );  
       
       // Attach the item mapping table to the binder and add its
       // attribute to the selection
       ItemMappingTable itemMappingTable = itemMapping.getTable();
       // The table is registered under the attribute id set above, the same id whose info is then
       // added to the selection.
       binder.addBinding(attrID, itemMappingTable);
       itemMappingTable.setShowSeparator(false);
       
       attrInfo =  AppObjectModel.getAttributeInfo(new AppOID(attrID.longValue()));
       ((IAppDataField)itemMappingTable).addToSelection(attrs, attrInfo);
       
        itemMapping.getTableControl();
              
        fieldMapping = 
 			new FieldMapping(
 					bottomPanel,
 	                SWT.NONE,
 	                itemMapping,
 	                binder
 	        );
        // The field mapping is stored through the setter so the getters and
        // refreshFieldMappingTable see it.
        setFieldMapping(fieldMapping);
        
        fieldMapping.getTableControl();       
        
        // Split the bottom panel evenly.
        bottomPanel.setWeights(new int [] {50,50});
         
        // Runs after every field has added its attribute, so the base selection includes them all.
        createBaseSelection(this.getAttributeSelection(),this.getEntityInfo());
       
        return dPane;
    }
    
       
    protected FieldMapping getFieldMapping() 
   	{
		return fieldMapping;
	}
   
	protected void setFieldMapping(FieldMapping itemmapping) 
	{
		this.fieldMapping = itemmapping;
	}    
    
    protected ItemMapping getItemMapping() 
   	{
		return itemMapping;
	}
    
    protected AppListView getFieldMappingTable()
    {
    	return fieldMapping.getTable();
    }

    
    public void refreshFieldMappingTable()
    {
    	fieldMapping.refreshFieldMappingTable();
    }
        
    /**
     * The flag is set only while the base cancel runs and is false again afterwards.
     * handleShellCloseEvent does the same for a window close.
     */
    protected void cancelPressed()
	{
		cancelDialog = true;
		super.cancelPressed();
		cancelDialog = false;
	}
	

	
	protected void handleShellCloseEvent() 
	{
		cancelDialog = true;
		super.handleShellCloseEvent();
		cancelDialog = false;
	}
	
	/**
	 * Needs createDataPane to have run, since binder is only assigned there.
	 */
	public AppOID getImportMapping()
	{
		return binder.getEntity().getID();
	}
	
	protected void okPressed()
    {
    	AppMappedEntityDialog ae;
		Hashtable mappedentities;
	
		
        // Use the binder to flush changes first, then
        // save child collection entities
        
        AppAudit.setting = new AppOID(381184L); // import mapping
        
        // Register audit field labels
        AppAudit.FIELD.put(new AppOID(381214L), AppUIManager.getLabelText(281479373651974L));
        
        
            // Several audit ids share one label text id, so they appear under the same label.
            AppAudit.FIELD.put(new AppOID(381193L), AppUIManager.getLabelText(281479373651974L));
            AppAudit.FIELD.put(new AppOID(381221L), AppUIManager.getLabelText(281479373651970L));

            AppAudit.FIELD.put(new AppOID(381230L), AppUIManager.getLabelText(281485267698448L));
            AppAudit.FIELD.put(new AppOID(281479509835777L), AppUIManager.getLabelText(281485267698446L));
            AppAudit.FIELD.put(new AppOID(381234L), AppUIManager.getLabelText(281485267698450L));

            AppAudit.FIELD.put(new AppOID(381334L), AppUIManager.getLabelText(381337L));
            AppAudit.FIELD.put(new AppOID(381339L), AppUIManager.getLabelText(281478510149724L));
            AppAudit.FIELD.put(new AppOID(381341L), AppUIManager.getLabelText(381226L));
        
    	
    	// When pending changes exist and the save fails, the method returns and the dialog stays
    	// open.
    	if (updatePendingChanges()) 
    	{
			if (!save())
				return;
		}
    	
    	
    	if (fieldMapping != null)
    	{
    		// before saving anything, let's look at information
    		// in the other tables first
    		if (itemMapping!=null)
    		{
                // Only dialogs that report a changed entity are applied. A failed apply returns at
                // once, leaving the remaining dialogs unapplied.
                mappedentities = itemMapping.getMappedEntities();
                Enumeration e = mappedentities.elements();
                if (!mappedentities.isEmpty())
                {
                	while (e.hasMoreElements())
                	{
                		ae = (AppMappedEntityDialog) e.nextElement();
						if (ae != null)
						{
							if (ae.getEntityChanged())
							{
								// Saving to the database is switched on only around apply and
								// switched off again after a successful apply and close.
								ae.setSaveToDatabase(true);
								if (ae.apply())
								{
									ae.clean();
									ae.close();
									ae.setSaveToDatabase(false);
								}
								else
									return;
							}
						}
                	}
                }
            }
            
    	}
    	
    	// Removes the special audit rules
    	AppAudit.FIELD.remove(new AppOID(381214L));
         
            
       // These removals mirror the puts above, so the shared audit map holds no import mapping
       // labels once OK completes.
       AppAudit.FIELD.remove(new AppOID(381193L));
       AppAudit.FIELD.remove(new AppOID(381221L));
 
       AppAudit.FIELD.remove(new AppOID(381230L));
       AppAudit.FIELD.remove(new AppOID(281479509835777L));
       AppAudit.FIELD.remove(new AppOID(381234L));
            
       AppAudit.FIELD.remove(new AppOID(381334L));
       AppAudit.FIELD.remove(new AppOID(381339L));
       AppAudit.FIELD.remove(new AppOID(381341L));
        
            
       AppAudit.setting = null;
        
       super.okPressed();
            
    }
    
    public static final String REVISION = "$Revision: 23 $";
    
    // data pane
	AppDataPane dPane;
	public boolean cancelDialog = false;
	
	// ItemMapping table
	private ItemMapping itemMapping;
    private FieldMapping fieldMapping;
    private AppDataBinder binder;
    private Control appDataDialog;
}
