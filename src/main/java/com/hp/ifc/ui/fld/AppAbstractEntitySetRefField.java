package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppEntitySetRefField;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppDataProvider;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Composite;

/**
 * The Entity Set Reference Field is used to reference a set of entities in a data form.
 * In general, this field activiates a dialog to capture selection of a set of entities,
 * and displays the selected entities in a table
 * 
 */
public abstract class AppAbstractEntitySetRefField extends AppAbstractDataField implements IAppEntitySetRefField {
	
    public static final String REVISION = "$Revision: 9 $";

// ************************************************** 
// Instance Variables
// ************************************************** 

    private AppEntityInfo entityInfo;
    private IAppDataProvider dataProvider;

// **************************************************
// Constructors
// **************************************************

    /**
     * @see AppAbstractDataField
     */
    public AppAbstractEntitySetRefField(AppSession session, Composite parent, int style) {
        super(session, parent, style );
    }

// **************************************************
// Set/Get methods for instance variables
// **************************************************

    /**
     * Sets the AppEntityInfo associated with this field.
     * @param ei  A single AppEntityInfo which defines the type of
     * entity that will be presented.
     */
    public void setEntityInfo(AppEntityInfo ei) {
        if( !Utils.equals(entityInfo, ei) ) {
            entityInfo = ei;
            // Unlike the single reference field, an existing provider is kept when the type
            // changes, and the value is not flushed.
            if(dataProvider==null && ei!=null){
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
            if( entityInfo == null && provider != null )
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

    public void entitySetEvent(IAppEntitySet source, int eventReason, Object arg) {
        switch (eventReason) {
        // For reason 8 the attribute info comes from the source set's parent attribute, or from
        // arg when there is no source.
        case 8:
            setAttributeInfo( source == null ? (AppAttributeInfo)arg : 
                                    AppObjectModel.getAttributeInfo( source.getParentAttribute() ) );
            break;
        }
    }

    public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo) {
        if (attributeInfo == null || attributeInfo.getEntityToInfo() == null) {
            return null;
        } else {
            // The default data view for the target type defines the columns. It is cloned so
            // callers can change it without altering the shared view.
            AppAttributeSelection tmp = (AppAttributeSelection)AppUIManager.getDataViewManager()
                    .getDefaultView(attributeInfo.getEntityToInfo()).toAttributeSelection().clone();
            return tmp;
        }
    }
	
// **************************************************
// Public Methods				
// **************************************************

    public IAppEntitySet getEntitySet() {
        Object val = getValue();
        // Any value that is not an entity set, null included, is reported as no set.
        return (val instanceof IAppEntitySet)? ((IAppEntitySet)val): null;
    }
}
