package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.sys.AppVersionInfo;

public interface IAppCartridge
{
    /**
     * Add viewer extensions.
     * 
     * @param viewer
     */
    void addExtensions(IAppExtendable viewer);

    /**
     * Remove viewer extensions.
     * 
     * @param viewer
     */
    void removeExtensions(IAppExtendable viewer);

    /**
     * Get all viewer extensions provided by cartridge;
     * 
     * @see IAppExtendable
     * @return
     */
    AppExtenderInfo[] getExtensions();

    /**
     * asks cartridge if it can handle a data object result from ole drop or
     * from copy paste
     * 
     * @param data dataobject
     * @param event dnd event contains the drop details
     * @return
     */
    int supportsDataObject(Object data, Object event);

    /**
     * ask cartridge to handle a data object
     * 
     * @param data
     * @param event
     */
    void acceptDataObject(Object data, Object event);

	/**
	 * This is the handler for special search fields asks cartridge to
	 * provide special search fields to be added to search criteria to the way
	 * search strings are provided in an emails inbox row
	 * 
	 * @param entityInfo
	 * 
	 * @return 	AppFilterInfo.AttributeItem[] - The additional search fields for the entity
	 */
	AppFilterInfo.AttributeItem[] getSpecialSearchFields(AppEntityInfo entityInfo);

	/**
	 * This is the callback that implements the handler for locating an email address
	 * provides information to search criteria to know which attributes are valid for searching
	 * in an emails inbox row
	 *  
	 * @param info
	 * 
	 * @return boolean - Is or has email attribute
	 */
	boolean isOrHasEmailAttribute(AppAttributeInfo info);

    /**
     * returns cartridge version information
     * 
     * @return
     */
    AppVersionInfo getVersionInfo();

}
