package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * The base interface for IFC choosers
 *
 */
public interface IAppChooser extends IAppWindow
{
    /**
     * Interfaces here each carry their own revision constant, the same as the classes do.
     */
    String REVISION = "$Revision: 4 $"; //NLS-1

    /** 
	 * Gets an AppOID for the last selected value. 
	 */
    AppOID getSelectedID();

    /** 
	 * Sets the last selected value using the AppOID 
	 * parameter.
	 */
    void setSelectedID(AppOID selected);

    /** 
	 * Get the last selected value as an AppOID[]. Useful for 
	 * grids that possibly have multiple selections.  
	 */
    AppOID[] getSelectedItems();

    /** 
	 * Set the selected values as an AppOID[]. Useful for 
	 * grids that have possibly have multiple selections.  
	 */
    void setSelectedItems(AppOID[] array);

    /** 
	 * Returns the result set. 
	 */
    IAppEntitySet getResultSet();

    /**
     * Set the 'multiselect' value for chooser
     * @param b -- true if multi select
     */
    void setMultiSelect(boolean b);

    /**
     * Get the 'multiselect' value for chooser
     * @return boolean
     */
    boolean getMultiSelect();
    
    //** set the Entity Info that this chooser is choosing
    void setEntityInfo(final AppEntityInfo ei);
    
    //** set the where clause that restricts what this chooser offers
    void setWhere(final AppWhere where); 
    
}
