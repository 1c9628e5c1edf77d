package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Data object to be used for dnd.  It stores an IAppEntitySet, and the AppOID's which belong to that
 * IAppEntitySet.
 * 
 */
public final class AppDataObject {
        
    /**
     * Either the entity set with its IDs or the free data object is set, depending on which
     * constructor was used.
     */
    private IAppEntitySet entitySet;
    private AppOID[] oids;
    private Object data;
    
    public static final String REVISION = "$Revision: 4 $" ;
    
    public AppDataObject(Object data) {
        this.data = data;
    }
    
    public AppDataObject(IAppEntitySet entitySet, AppOID[] oids) {
        this.entitySet = entitySet;
        this.oids = oids;
    }

    public IAppEntitySet getEntitySet() {
        return entitySet;
    }
    
    public AppOID[] getIDs() {
        return oids;
    }
    
    public void setData(Object o) {
    	this.data = o;
    }    
    
    public Object getData() {
    	return data;
    }    
}
