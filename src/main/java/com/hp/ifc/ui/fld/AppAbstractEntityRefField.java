package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntityRefField;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppDataProvider;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Composite;

/**
 * The Entity Reference Field is used to reference a single entity in a data form.
 * In general, this field captures selection of an entity or an entity id, and handles
 * display and update 
 */
public abstract class AppAbstractEntityRefField extends AppAbstractDataField implements IAppEntityRefField {
	
    public static final String REVISION = "$Revision: 16 $";

// ************************************************** 
// Instance Variables
// ************************************************** 

    private AppEntityInfo entityInfo;
    private IAppDataProvider dataProvider;
    private IAppEntity entity;
    private AppWhere where = new AppWhere();

// **************************************************
// Constructors
// **************************************************

    /**
     * @see AppAbstractDataField
     */
    public AppAbstractEntityRefField(AppSession session, Composite parent, int style) {
        super(session, parent, style );
    }

// **************************************************
// Set/Get methods for instance variables
// **************************************************

    /**
     * Returns the entity that is backing up this field
     * @return IAppEntity
     */	
    protected final IAppEntity getEntity() {
        return entity;
    }

    /**
     * Sets the AppEntityInfo associated with this field.
     * @param ei  A single AppEntityInfo which defines the type of
     * entity that will be presented.
     */
    public void setEntityInfo(AppEntityInfo ei) {
        // A change of entity type clears the current value first, since it may not belong to the
        // new type; the very first assignment, made while entityInfo is still null, keeps the
        // value.
        if( !Utils.equals(entityInfo, ei) ) {
            if( entityInfo != null ) {
                // flush any input.  It may not be valid once the entity type is changed.
                setValue( null );
            }
            entityInfo = ei;
            if(ei!=null && (dataProvider==null || !Utils.equals(dataProvider.getEntityInfo(), ei))){
                // This replaces the provider with the session's home for the new type unless the
                // current provider already serves that type.
                setDataProvider( session.getEntityHome(ei.getID()) );
            }
        }
    }

    /**
     * Returns the AppEntityInfo associated with this field.
     * @return AppEntityInfo
     * @see #setEntityInfo
     */
    public final AppEntityInfo getEntityInfo() {
        return entityInfo;
    }

    /**
    * Sets the data provider 
    */
    public final void setDataProvider(IAppDataProvider provider) { 
        if( !Utils.equals(dataProvider, provider) ) {
            dataProvider = provider;
            // Provider and entity info fill each other in when one is missing. The recursion stops
            // because setEntityInfo finds the info already set, or setDataProvider sees an equal
            // provider.
            if( entityInfo == null && provider!=null ) 
                setEntityInfo( provider.getEntityInfo() );
        }
    }

    /**
     * Returns the data provider from which data for this field's combo box
     * is queried. 
     */
    public final IAppDataProvider getDataProvider() { return dataProvider; }
	
// **************************************************
// Overriding Super Class Methods
// **************************************************

    /**
     * Handles entity events.
     * @param entity IAppEntity The related entity for an entity event.
     * @param e AppEntityEvent holds the event details
     */
    public void entityEvent(IAppEntity entity, AppEntityEvent e) {
        switch (e.reason) {
        // Only reason 3 records the entity; every other reason leaves the cached entity unchanged.
        case 3:
            this.entity = entity;
            break;
        }
    }

    public void clean() {
        // Unregisters from the cached entity so it stops calling back into a field that has been
        // cleaned.
        if (entity != null) {
            entity.removeEntityListener(this);
            entity = null;
        }
        super.clean();
    }
    
    /**
     * Returns the sub selection for a dependent entity attribute.
     * If the attribute is not dependent, then a subselection will 
     * be made up of default show attribute, functional ID attribute,
     * and search attribute (if any).  This method may be overridden
     * in subclasses.
     * @param attributeInfo AppAttributeInfo
     * @return AppAttributeSelection
     */
    public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo) {
        // Null means the attribute does not point to another entity, so there is nothing to
        // sub-select.
        if (attributeInfo == null || attributeInfo.getEntityToInfo() == null) {
            return null;
        } else {
            AppAttributeSelection subSel = new AppAttributeSelection();
            AppEntityInfo entityInfo = attributeInfo.getEntityToInfo();
            if (attributeInfo.isDependent()) {
                IAppDataWindow dw = null;
                try {
                    // A dependent attribute takes its selection from the form a data window would
                    // use for the target type. The window is only opened to read that selection
                    // and is always closed in the finally block.
                    dw = AppUIManager.createDataWindow(getShell(), entityInfo);
                    if (dw != null) {
                        if (dw.getFormInfo() != null)
                            dw.refreshAttributeSelection();
                        // The clone keeps the returned selection usable after the window is
                        // closed.
                        subSel = (AppAttributeSelection) dw.getAttributeSelection().clone();
                        dw.getFormInfo();
                    }
                } finally {
                    if (dw != null)
                        dw.close();
                }
            } else {
                // Primary key and functional ID are put unconditionally. The remaining attributes
                // are only added if not already present, so an ID shared between roles is selected
                // once.
                if (entityInfo.getPrimaryKeyID() != null)
                    subSel.putValue(entityInfo.getPrimaryKeyID());
                if (entityInfo.getFunctionalIDAttributeID() != null)
                    subSel.putValue(entityInfo.getFunctionalIDAttributeID());
                if (entityInfo.getSearchAttributeID() != null)
                    subSel.putValueIfNotExists(entityInfo.getSearchAttributeID());
                if (entityInfo.getDefaultShowAttributeID() != null)
                    subSel.putValueIfNotExists(entityInfo.getDefaultShowAttributeID());
                if (entityInfo.getIconAttributeID() != null)
                    subSel.putValueIfNotExists(entityInfo.getIconAttributeID());
            }
            return subSel;
        }
    }
	
    /**
     * Returns the Value as OID, if the current value of this field supports it.
     * Value types supported are <code>AppOID</code> and <code>IAppEntity</code>.
     * @return value as AppOID or null, if not supported.
     */
    public final AppOID getValueAsOID() {
        Object val = getValue();
        if( val instanceof IAppEntity )
            return ((IAppEntity)val).getID();
        if( val instanceof AppOID )
            return (AppOID)val;
        return null;
    }
	
// **************************************************
// Public Methods				
// **************************************************

    /**
     * Activates the list that this field presents for selection 
     * of a value. The activation mechanism depends on exact type
     * of the reference field (e.g., reference, search reference,
     * or user property reference)
     */
    public void activateList() { }

    public void setWhere(AppWhere where) {
        this.where = where;
    }

    public AppWhere getWhere() {
        // Callers get a copy, so changing it does not change this field's filter; a null filter
        // stays null.
        if (this.where != null)
            return (AppWhere)where.clone();
        else
            return null;
    }
}
