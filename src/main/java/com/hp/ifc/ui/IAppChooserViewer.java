package com.hp.ifc.ui;

import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppEntityHome;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;

/**
 * This interface represents the data viewer that a chooser will hold
 *
 */
public interface IAppChooserViewer extends IAppDataViewer, IAppPrintable
{
    String REVISION = "$Revision: 20 $"; //NLS-1

    /** 
	 * Tries to set the cursor based on the supplied OID, 
	 * if found the cursor is moved to the found row.
	 */
    void moveToID(AppOID oid); 

    /** 
	 * Gets an AppOID for the last selected value. 
	 */
    AppOID getSelectedID();

    /** 
	 * Sets the last selected value using the AppOID 
	 * parameter.
	 */
    void setSelectedItems(AppOID[] s);

    /** 
	 * Get the last selected value as an AppOID[]. 
	 */
    AppOID[] getSelectedItems();

    /** 
	 * Moves the cursor to the next row. 
	 */
    void moveNext(); 

    /** 
	 * Moves the cursor to the previous row. 
	 */
    void movePrevious(); 

    /** 
	 * Moves the cursor to the first row. 
	 */
    void moveFirst(); 

    /** 
	 * Moves the cursor to the last row. 
	 */
    void moveLast(); 

    /** 
	 * Sets the cursor to the first row that matches the 
	 * search string. 
	 */
    void moveTo(String searchString);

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

    /** 
	 * Displays the search view of the chooser viewer. 
	 */
    void setSearchView(); 

    /**
     * Adds the provided <code>ISelectionChangedListener</code> to the
     * collection of listeners notified when an item in the viewer changes to
     * the hilighted state.
     * @param l The <code>ISelectionChangedListener</code> to add to
     *                  the collection
     */
    void addItemSelectionListener(ISelectionChangedListener l);

    /**
     * Removes the provided <code>ISelectionChangedListener</code> to the
     * collection of listeners notified when an item in the viewer changes to
     * the hilighted state.
     * @param l The <code>ISelectionChangedListener</code> to remove
     *                  from the collection
     */
    void removeItemSelectionListener(ISelectionChangedListener l);

    /**
	 * Copies the selected items to the clipboard. 
	 */
    void editCopy();

    /** 
	 * Adds the selected clipboard items to the AppTableView. 
	 */
    void editPaste();

	/**
	 * get table view item count
	 * @return int
	 */
	int getItemCount();

    /** 
	 * Clears the table view of all rows. 
	 */
    void clear(); 

    /**
     * Find the appropriate item in this chooser viewer with async execution
     * @param what object to find
     * @param sourceControl source chooser control
     * @param moniker source chooser as simple utility control
     * @param objectViewInfo viewInfo of the source objects 
     * @param entityHome entity home to search with
     *
     */
    int findAsync(Object what, Control sourceControl, Control moniker, IAppViewInfo objectViewInfo,
        AppEntityHome entityHome);

	/**
	 * open items using the mode given, if there are embedded views they are responsable for opening the items using the mode
	 * @param mode if -1 then use default mode if mode is -2 use work center Id
	 */
	void openItems(int mode);

	void addDoubleClick(IDoubleClickListener Ilistener);
}
