/*
 * Binds UI data fields to the attributes of one entity. Entity values are pushed into the fields,
 * and field edits are written back to the entity. Two maps hold the state: attribute OID to
 * DataBinding, where a binding holds its fields, and each registered field back to its attribute.
 * Entity events reach entityEvent once setEntity has registered this binder. They refresh field
 * values or enabled, required and readonly flags, can open a quick-find chooser, and are then
 * passed on to SWT listeners. Field edits flow through valueChanged into writeChanges and then to
 * property-change listeners, and the binder also answers list queries for consumer fields.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppDataConsumer;
import com.hp.ifc.wf.IAppDataProvider;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * <p>
 * Class that establishes Binding between {@link IAppDataField}'s and entity attributes
 * and serves as the {@link IAppDataProvider} for the bound fields.
 */
public final class AppDataBinder implements IAppDataProvider, IAppEntityListener, ChangeListener {
  /**
   * The stored form is only handed to the UI rule check in entityEvent, so it may stay null when
   * no rules are needed.
   */
  public void setDataForm(AppDataForm dataForm) {
    this.dataForm = dataForm;
  }



  /**
   * Starts with no entity and no bindings; setEntity attaches the entity later and registers this
   * binder as its listener.
   */
  public AppDataBinder() {
    this(null, new DataBinding[0]);
  }

  
  /**
   * Stores the entity but does not register as its listener, so entity events only arrive after
   * setEntity is called.
   */
  public AppDataBinder( IAppEntity entity ) {
    this( entity, new DataBinding[0] );
  }
  
  
  private AppDataBinder( IAppEntity entity, DataBinding[] aBindings ) {
    // The maps are sized to the binding count, or 50 for a null array; both public constructors
    // pass an empty array, so the capacity is 0 there.
    int nInitialCapacity = (aBindings == null) ? 50 : aBindings.length;
    htBindings = new HashMap<AppOID,DataBinding> ( nInitialCapacity );
    htFields = new HashMap<IAppDataField,AppOID> ( nInitialCapacity );
    fieldsToRemoveAfterDataPaneUpdate = new HashMap<DataBinding, IAppDataField[]> ( nInitialCapacity );
    
    eEntity = entity;
    setBindings( aBindings );
  }

  
  /**
   * Each old binding is disabled, which removes this binder as change listener of its fields, and
   * detached from the entity before the maps are emptied. The new bindings then go through
   * addBinding, so bindings that share an attribute are merged.
   */
  private void setBindings( DataBinding[] aBindings ) {
    // dispose existing bindings
    Iterator<DataBinding> it = htBindings.values().iterator();
    DataBinding currentBinding;
    while( it.hasNext() ) {
      currentBinding = it.next();
      currentBinding.setEnabled( false );
      currentBinding.setEntity( null );
    }
    htBindings.clear();
    htFields.clear();
    
    // init new bindings
    for( int n = 0 ; n < aBindings.length ; n++ )
      addBinding( aBindings[n] );
  }


  public AppEntityInfo getEntityInfo() {
    return (eEntity == null) ? null : eEntity.getEntityInfo();
  }

  
  public IAppEntity getEntity() {
    return eEntity;
  }
  
  
  public void dispose() {
    // Same as clear; the entity reference is kept, so a later setEntity still unregisters from it
    // first.
    clear();
  }
  
  
  public void clear() {
    // dispose existing bindings
    Iterator<DataBinding> it = htBindings.values().iterator();
    DataBinding currentBinding;
    while( it.hasNext() ) {
      currentBinding = it.next();
      currentBinding.setEnabled( false );
      currentBinding.setEntity( null );
    }
    
    // Only the listener registration is dropped; eEntity itself is not nulled.
    if (eEntity != null) eEntity.removeEntityListener( this );
    
    htFields.clear();
    htBindings.clear();
  }
  
  
  /**
   * Unregisters from the old entity before registering with the new one, so the binder never
   * listens to two entities. Each binding then receives the entity and is refreshed. With null
   * only the flag and the cleared reference are stored, and the bindings keep their previous
   * entity. The readonly flag takes effect later, in setReadonly and setFieldsReadonly.
   */
  public void setEntity( IAppEntity entity, boolean readonly ) {
    bReadonly = readonly;
    if (eEntity != null) eEntity.removeEntityListener( this );
    eEntity = entity;
    if (eEntity != null) {
      eEntity.addEntityListener( this );
      Iterator<DataBinding> it = htBindings.values().iterator();
      while( it.hasNext() ) {
        DataBinding b = it.next();
        b.setEntity( eEntity );
        updateBinding( b );
      }
    }
    else
      return;
  }
  
  
  public void addBinding( AppOID attrib, IAppDataField field ) {
    // The new DataBinding configures the field from attribute metadata even when the attribute is
    // already bound and only this field gets merged.
    addBinding( new DataBinding( attrib, field ) );
  }
  
  
  public void removeBinding( AppOID attrib, IAppDataField field ) {
    // Drops the whole binding for the attribute, with every field it holds, plus the given field's
    // reverse entry.
    htBindings.remove( attrib );
    htFields.remove( field );
  }
  
  
  /**
   * If the attribute already has a binding, only the first field of the incoming binding is added
   * to it. Otherwise the incoming binding gets the current entity and is stored. Example: binding
   * A holds f1, and adding a binding for A with f2 leaves A holding f1 and f2, with f2 mapped to
   * A.
   */
  private void addBinding( DataBinding binding ) {
    AppOID attrib = binding.getAttribute();
    IAppDataField[] dfs = binding.getFields();
  
    DataBinding db = getBinding( attrib );
    if( db != null ) {
      db.addField( dfs[0] );
    }
    else {
      db = binding;
      db.setEntity( eEntity );
      htBindings.put( attrib, db );
    }

    // Note: Only map the last field from the array!!!
    htFields.put( dfs[ dfs.length - 1 ] , attrib );
  }
  
  
  public DataBinding getBinding( AppOID attrib ) {
    return htBindings.get( attrib );
  }


  /**
   * Resolves field to attribute to binding, so a field is only found while it has an entry in
   * htFields, which startDataPaneUpdate empties.
   */
  public DataBinding getBinding( IAppDataField field ) {
    return getBinding( htFields.get( field ) );
  }
  
  
  public DataBinding[] getAllBindings() {
    // Returns an array snapshot, so callers may change the maps while iterating it.
    return htBindings.values().toArray( new DataBinding[ htBindings.size() ] );
  }
  

  public IAppDataField[]  getAllDataFields() {
    return htFields.keySet().toArray( new IAppDataField[htFields.size()] );
  }

  
  /**
   * Empties the field map at once, so writeChanges, find and the tab listener stop resolving the
   * old fields. Each binding's current fields are remembered, and fields added before
   * endDataPaneUpdate get fresh entries while the bindings are kept.
   */
  public void startDataPaneUpdate() {
    htFields.clear();

    for( DataBinding binding : htBindings.values() ) {
      // A second call before endDataPaneUpdate replaces each binding's snapshot with its current
      // fields.
      fieldsToRemoveAfterDataPaneUpdate.put(binding, binding.getFields() );
    }
  }


  /**
   * Removes from each binding the fields captured at start, which also detaches this binder as
   * their change listener. Example: binding holds f1, start captures [f1], addBinding adds f2, and
   * end leaves the binding holding only f2.
   */
  public void endDataPaneUpdate() {
    for( DataBinding binding : fieldsToRemoveAfterDataPaneUpdate.keySet() ) {
      IAppDataField[] fields = fieldsToRemoveAfterDataPaneUpdate.get( binding );
      for( int i = 0 ; i < fields.length ; i++ ) {
        binding.removeField( fields[i] );
      }
    }

    // A fresh map, sized to the previous count, makes the next start begin with no snapshot.
    fieldsToRemoveAfterDataPaneUpdate = new HashMap<DataBinding, IAppDataField[]>( fieldsToRemoveAfterDataPaneUpdate.size() );
  }
  
  
  /**
   * Synchronizes InputField with Entity information
   */
  public void updateBinding( DataBinding binding ) {
    updateBinding(binding, false);
  }

  
  /**
   * Synchronizes InputField with Entity information, ALSO DISPLAYING DATA IN INACTIVE TABS IN Tab Forms.
   * @param binding the binding to be updated.
   * @param bUpdateInActiveFields - This value tells the method to display data in any field that is displaying it.  Use sparingly!
   */
  public void updateBinding( DataBinding binding, boolean bUpdateInActiveFields ) {
    // Does nothing for a null binding, such as an unbound attribute passed from updateFields, or
    // when no entity is set.
    if( binding == null || eEntity == null ) return;
    IAppDataField[] fields = binding.getFields();
    for( int j = 0 ; j < fields.length ; j++ ) {
      IAppDataField dataField = fields[j];
      // Skip fields whose control has already been disposed.
      if (!dataField.getControl().isDisposed() ) {
        // Fields that listen for entity sets hold whole sets and take this path; all other fields
        // get the plain attribute value below.
        if( dataField instanceof IAppEntitySetListener ) {
          // Inactive set fields are emptied instead of loaded unless the caller forces it, so a
          // set is only fetched for an active field.
          if ( !dataField.isActive() && !bUpdateInActiveFields) {
            dataField.setValue( null );
          }
          else if (dataField.getValue() == null) {
            AppAttributeSelection setSelection = null;
            // For a new entity the field's sub-selection narrows the fetched set; otherwise the
            // selection stays null.
            if (eEntity.isNew())
              setSelection = dataField.getSubSelection( binding.getAttributeInfo());

            Object set = eEntity.getValueAsSet( binding.getAttribute().longValue(), setSelection );
            // The field is checked again after the fetch, and the set is only assigned if the
            // field is still empty.
            if (dataField.getValue() == null) {
              dataField.setValue( set );
            }
          }
          else if (dataField.getValue() instanceof IAppEntitySet) {
            IAppEntitySet es = (IAppEntitySet)dataField.getValue();
            // The attribute's current value is preferred, and a fetch with the field's
            // sub-selection is the fallback. The field is reassigned only when the result is a
            // different object by identity.
            Object oNewEs = eEntity.getValue( binding.getAttribute() );
            if (oNewEs == null) {
              AppAttributeSelection setSelection = dataField.getSubSelection( binding.getAttributeInfo());
              oNewEs = eEntity.getValueAsSet( binding.getAttribute().longValue(), setSelection );
            }
            
            if (es != oNewEs) {
              dataField.setValue( oNewEs );
            }
          }
        }
        else {
          // Debug mode logs the value's class and text under the field label, or the attribute
          // text when the label is empty, then sets the same value as the plain branch.
          if( AppCompilerDirectives.FIELDDEBUG ) {
            Object oValue = eEntity.getValue( binding.getAttribute() );
            String sValue = oValue==null?  "null"
                                         : oValue.getClass().getName() + ":" + oValue.toString();

            String field = dataField.getLabelText();
            if( field == null || field.length() == 0 ) {
              if( dataField.getAttributeInfo() != null ) {
                field = dataField.getAttributeInfo().getText();
              }
            }
            AppDebug.println( "  WF -> UI: " + field + ".setValue(" + sValue + ")" );
          
            dataField.setValue( oValue );
          }
          else
            dataField.setValue( eEntity.getValue( binding.getAttribute() ) );
        }
      }
    }
  }
  
  
  private void updateFields( AppOID[] attribs ) {
    if( eEntity == null || attribs == null ) return;
    // Attributes with no binding here are skipped by the null check in updateBinding.
    for( int i = 0 ; i < attribs.length ; i++ )
      updateBinding( getBinding( attribs[i] ) );
  }
  
  
  /**
   * Attributes without a binding are skipped; every field of a bound attribute gets the same flag.
   */
  private void setEnabled( AppOID[] attribs, boolean flag ) {
    if( eEntity == null || attribs == null ) return;
    for( int i = 0 ; i < attribs.length ; i++ ) {
      AppOID attributeId = attribs[i];
      DataBinding binding = getBinding(  attributeId );
      if( binding != null ) {
        IAppDataField[] fields = binding.getFields();
        for( int j = 0 ; j < fields.length ; j++ )
          fields[j].setEnabled( flag );
      }
    }
  }
  
  
  /**
   * Same walk as setEnabled, setting the required flag on every field of each bound attribute.
   */
  private void setRequired( AppOID[] attribs, boolean flag ) {
    if( eEntity == null || attribs == null ) return;
    for( int i = 0 ; i < attribs.length ; i++ ) {
      AppOID attributeId = attribs[i];
      DataBinding binding = getBinding(  attributeId );
      if( binding != null ) {
        IAppDataField[] fields = binding.getFields();
        for( int j = 0 ; j < fields.length ; j++ )
          fields[j].setRequired( flag );
      }
    }
  }

  
  /**
   * The binder-wide flag is OR-ed in, so false cannot unlock a read-only binder. Example:
   * bReadonly true and flag false still gives setReadonly(true).
   */
  private void setReadonly( AppOID[] attribs, boolean flag ) {
    if( eEntity == null || attribs == null ) return;
    for( int i = 0 ; i < attribs.length ; i++ ) {
      AppOID attributeId = attribs[i];
      DataBinding binding = getBinding(  attributeId );
      if( binding != null ) {
        IAppDataField[] fields = binding.getFields();
        for( int j = 0 ; j < fields.length ; j++ ) {
          fields[j].setReadonly( flag || bReadonly );
        }
      }
    }
  }

  
  public void updateAllBindings() {
    DataBinding[] bindings = getAllBindings();
    if( eEntity == null || bindings == null ) return;
    for( int i = 0 ; i < bindings.length ; i++ )
      updateBinding( bindings[i] );
  }
  
  
  /**
   * Reapplies all three flags from the entity's properties to every bound field. Readonly is true
   * if the argument, the entity property or the binder flag is true.
   */
  public void setFieldsReadonly( boolean flag ) {
    DataBinding[] bindings = getAllBindings();
    if( eEntity == null || bindings == null ) return;
    for( int i = 0 ; i < bindings.length ; i++ ) {
      DataBinding binding = bindings[i];
      AppOID attributeId = binding.getAttribute();
      IAppDataField[] fields = binding.getFields();
      for( int j = 0 ; j < fields.length ; j++ ) {
        boolean enabled = eEntity.getProperties().isEnabled( attributeId );
        fields[j].setEnabled( enabled );
        
        boolean readonly = flag || eEntity.getProperties().isReadOnly( attributeId ) || bReadonly;
        fields[j].setReadonly( readonly );
        
        fields[j].setRequired( eEntity.getProperties().isRequired( attributeId ) );
      }
    }
  }
  

  /**
   * Dispatches on the event reason. Every event, including reasons not handled here, is then
   * forwarded to the SWT listeners through onEntityEvent.
   */
  public void entityEvent( IAppEntity entity, AppEntityEvent e ) {
    switch( e.reason ) {
      case 1:
        // Reason 1 first refreshes the changed attributes' fields.
        updateFields( e.attribute );
        IAppEntity ent = entity;
        // When the event's entity has a different type id from the bound entity and its parent is
        // an entity, the rule check runs against that parent instead.
        if (entity != null && entity.getParent() instanceof IAppEntity && eEntity != null && eEntity.getEntityInfo() != null
            && !eEntity.getEntityInfo().getID().equals(entity.getEntityInfo().getID())) {
          ent = (IAppEntity)entity.getParent();
        }
        // Rules are only checked when all of these hold: one attribute changed, the entity is not
        // used as an updater, the argument is not NoAttrChanged, and the attribute id is not 25.
        if (!ent.isUsedAsUpdater() && !(e.argument instanceof AppEntity.NoAttrChanged) && e.attribute.length == 1
            && (e.attribute[0].longValue() != 25L)) {
          AppUIRuleManager.checkForRules( ent, 0, e.attribute, e.argument, dataForm );
        }
        break;

      case 3:
        updateAllBindings();
        break;

      case 5:
        setEnabled( e.attribute, true );
        break;

      case 6:
        setEnabled( e.attribute, false );
        break;

      case 7:
        setRequired( e.attribute, true );
        break;

      case 8:
        setRequired( e.attribute, false );
        break;

      case 9:
        setReadonly( e.attribute, true );
        break;

      case 10:
        // Reason 10 resets the attributes' readonly state to the binder's own flag.
        setReadonly( e.attribute, bReadonly );
        break;
        
      case 11:
        AppDebug.println( "List Available for Entity: " +
                          entity.getEntityInfo().getText() );

        // Reason 11 logs the target entity type and opens the quick-find chooser.
        startQuickFind( entity, e );
        break;
      
      case 14:
        // Reason 14 acts on the last attribute of the path; the binding check comes first because
        // getFields needs a bound attribute.
        AppOID attribute = e.attribute[ e.attribute.length - 1 ];
        if( getBinding( attribute ) == null ) break;
        IAppDataField[] df = getFields( attribute );
        for( int i = 0 ; i < df.length ; i++ ) {
        	if( df[i] instanceof IAppEntityRefField ) {
        		((IAppEntityRefField)df[i]).activateList();
        	}
        }      
        break;
        
      default:
        break;
    }
    onEntityEvent(e);
  }



  /**
   * propertyListener is told of each field edit. entityListener receives each entity event,
   * carried in Event.data.
   */
  private ListenerList propertyListener = new ListenerList();
  private ListenerList entityListener = new ListenerList();
  
  /**
   * Null is rejected with an SWT error; otherwise the listener is added to entityListener.
   */
  void addOnEntityEvent( Listener value ) {
    if( value == null ) SWT.error( SWT.ERROR_NULL_ARGUMENT);
    entityListener.add( value );
  }
  
  void removeOnEntityEvent( Listener value ) {
    if( value == null ) SWT.error( SWT.ERROR_NULL_ARGUMENT);
    entityListener.remove( value );
  }
  
  
  protected void onEntityEvent( AppEntityEvent e ) {
    Event event = new Event();
    event.data = e;
    // getListeners returns an array copy, so a listener may remove itself during dispatch.
    Object[] listeners = entityListener.getListeners();
    for( Object listener : listeners )
      ((Listener)listener).handleEvent( event );
  }

  
  /**
   * The attribute must be bound; for an unbound one getBinding returns null and this call fails.
   */
  public final IAppDataField[] getFields( AppOID attribute ) {
    return getBinding( attribute ).getFields();
  }

  
  /**
   * The source must be an IAppDataField. After the write-back, listeners get an event with no old
   * or new value and must re-read what they need.
   */
  public void valueChanged( ChangeEvent e ) {
    IAppDataField field = (IAppDataField)e.getSource();
    
    writeChanges( field );
    // propagate field event
    Object[] listeners = propertyListener.getListeners();
    for( Object listener : listeners )
      ((IPropertyChangeListener)listener).propertyChange(
        new PropertyChangeEvent( this, "AppDataBinder", null, null ) );
  }

  
  /**
   * The wait cursor is opened only for Control fields and closed in finally, so every early return
   * also closes it. Nothing is written for an unbound field, for example during a pane update, for
   * a missing entity or a set field, for a read-only attribute, or for entity state 2.
   */
  private void writeChanges( IAppDataField dataField ) {
    try {
      if( dataField instanceof Control ) AppCursor.openWaitCursor( (Control)dataField );
      
      DataBinding binding = getBinding( dataField );
      if (binding==null) return;
   
      if (eEntity == null || dataField instanceof IAppEntitySetListener) return;
      
      Object value = dataField.getValue();
      if ( eEntity.getProperties().isReadOnly( binding.getAttribute() ) || eEntity.getEntityState() == 2) return;
      
      if( AppCompilerDirectives.FIELDDEBUG ) {
        String sValue = value==null?  "null"
                                       : value.getClass().getName() + ":" + value.toString();
        String sfield = dataField.getLabelText();
        
        if( sfield == null || sfield.length() == 0 ) {
          if( dataField.getAttributeInfo() != null ) {
            sfield = dataField.getAttributeInfo().getText();
          }
        }
        AppDebug.println( "  UI -> WF: " + eEntity.getEntityInfo().toString() + ".setValue(" + sfield + "," + sValue + ")" );
      }
      
      eEntity.setValue( binding.getAttribute(), value );
    }
    finally {
      if( dataField instanceof Control ) AppCursor.closeWaitCursor( (Control)dataField );
    }
  }

  
  /**
   * The single entity whose attribute values all bindings read and write.
   */
  private IAppEntity eEntity;
  /**
   * One binding per attribute.
   */
  private final Map<AppOID,DataBinding> htBindings;
  /**
   * Reverse lookup used by writeChanges, find and getBinding(field); it only holds fields
   * registered since the last startDataPaneUpdate.
   */
  private final Map<IAppDataField,AppOID> htFields;
  /**
   * Binder-wide read-only flag, set by setEntity and OR-ed into every readonly update.
   */
  private boolean bReadonly;
  private AppDataForm dataForm;
  /**
   * Fields captured by startDataPaneUpdate, removed from their bindings by endDataPaneUpdate.
   */
  private Map<DataBinding, IAppDataField[]> fieldsToRemoveAfterDataPaneUpdate;
   
  
  /**
   * One attribute and the fields that display it. The constructor configures the first field from
   * the attribute's metadata.
   */
  protected final class DataBinding {
    DataBinding( AppOID attribute, IAppDataField field ) {
      this.attribute = attribute;
      AppAttributeInfo ai = AppObjectModel.getAttributeInfo( attribute );
      // Without metadata the field is left unconfigured, and a consumer field gets no entity info,
      // but it is still wired to this binder as its data provider.
      if( field != null && ai != null ) {
        field.setDataType( ai );
        field.setDisplayFormat( ai.getDisplayFormat( AppUIManager.getSession() ) );
        field.setWhatsThisHelpID( ai.getWhatsThisHelpID() );
        field.setLabelText( ai.getText() );
      }
      
      if( field instanceof IAppDataConsumer ) {
        if( ai != null ) ((IAppDataConsumer)field).setEntityInfo( ai.getEntityToInfo() );
        ((IAppDataConsumer)field).setDataProvider( AppDataBinder.this );
      }
      
      // A set field inside a TabFolder is refreshed whenever its own page is selected. The field
      // is then sent an entity-set event with code 8 and the attribute info.
      if( field instanceof IAppEntitySetListener ) {
        final TabFolder tabFolder = getTabFolder( field.getControl() );
        if( tabFolder != null ) {
          // refresh the set field when its tab page gets selected
          SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
              // A listener whose field control is gone or no longer bound removes itself.
              if( field.getControl().isDisposed() || getBinding( field ) == null ) {
                tabFolder.removeSelectionListener( this );
                return;
              }
              // The page comes from the control's "parentPage" data, and the refresh runs only
              // when the selected tab shows that page.
              Composite page = (Composite )field.getControl().getData( "parentPage" );
              TabItem item = tabFolder.getItem( tabFolder.getSelectionIndex() );
              if( item.getControl() == page )
                updateBinding( getBinding( field ) );
            }
          };
          tabFolder.addSelectionListener( listener );
        }
        ((IAppEntitySetListener)field).entitySetEvent( null, 8, ai );
      }
      
      
      addField(field);
    }
    
    
    public IAppDataField[] getFields() {
      // Returns a copy, so endDataPaneUpdate can remove fields while walking an earlier snapshot.
      return fields.toArray( new IAppDataField[ fields.size() ] );
    }
    
    
    /**
     * Registers this binder as the field's change listener; the list does not reject a field
     * already present.
     */
    void addField( IAppDataField field ) {
      fields.add( field );
      field.addChangeListener( AppDataBinder.this );
    }
    

    void removeField( IAppDataField field ) {
      fields.remove( field );
      field.removeChangeListener( AppDataBinder.this );
    }

    
    AppOID getAttribute() {
      return attribute;
    }
    
    
    /**
     * Looked up from the object model on every call rather than cached.
     */
    public AppAttributeInfo getAttributeInfo() {
      return AppObjectModel.getAttributeInfo( attribute );
    }
    
    
    /**
     * Each field that is an entity listener gets a reason 3 event for this attribute with the new
     * entity, null included.
     */
    void setEntity( IAppEntity entity ) {
      this.entity = entity;
      Iterator<IAppDataField> it = fields.iterator();
      while( it.hasNext() ) {
        Object field = it.next();
        if( field instanceof IAppEntityListener ) {
          AppEntityEvent ee = new AppEntityEvent( 3, attribute, null );
          ((IAppEntityListener)field).entityEvent( this.entity, ee );
        }
      }
    }
    
    
    IAppEntity getEntity() {
      return entity;
    }
    
    
    /**
     * Only adds or removes this binder as change listener; the widgets' enabled state is not
     * touched.
     */
    void setEnabled( boolean flag ) {
      Iterator<IAppDataField> it = fields.iterator();
      IAppDataField df;
      while( it.hasNext() ) {
        df = it.next();
        if( flag ) df.addChangeListener( AppDataBinder.this );
        else df.removeChangeListener( AppDataBinder.this );
      }
    }
    
    
    private final AppOID attribute;
    private final List<IAppDataField> fields = new ArrayList<IAppDataField>();
    private IAppEntity entity;
  }
  
  /**
   * Returns the list of the attribute bound to the given consumer, using the given selection and where.
   */
  public IAppEntitySet find( IAppDataConsumer consumer, AppAttributeSelection as, AppWhere w ) {
    // Returns null when the consumer is not a field, no entity is set, or the field is unbound.
    if( (consumer instanceof IAppDataField) && eEntity != null ) {
      IAppDataField df = (IAppDataField)consumer;
      DataBinding db = getBinding( df );
      if( db == null ) return null;
      return eEntity.getList( db.getAttribute() , as, w );
    }
    return null;
  }

  
  /**
   * Counts in the entity home of the attribute's target type, filtered by the where built in
   * getListWhere.
   */
  public int count( IAppDataConsumer consumer, AppWhere w ) {
    if( (consumer instanceof IAppDataField) && eEntity != null ) {
      IAppDataField df = (IAppDataField)consumer;
      DataBinding db = getBinding( df );
      AppWhere where = getListWhere( consumer, w );
      AppEntityHome home = eEntity.getSession().getEntityHome( db.getAttributeInfo().getEntityToInfo().getID() );
      return home.count( where );
    }
    return 0;
  }
  
  
  public AppWhere getListWhere( IAppDataConsumer consumer, AppWhere where ) {
    if( (consumer instanceof IAppDataField) && eEntity != null ) {
      IAppDataField df = (IAppDataField)consumer;
      DataBinding db = getBinding( df );
      // The given where is cloned, or a new one created for null, so the entity fills in a private
      // copy and the caller's object stays unchanged.
      if( where == null )
        where = new AppWhere();
      else
        where = (AppWhere )where.clone();
      eEntity.getListWhere( db.getAttribute(), where );
      return where;
    }
    return null;
  }

  
  // quick find handling

  private final Listener ehClosingQuickFind = new Listener() {
    public void handleEvent( Event event ) {
      closingQuickFind( event );
    }
  };
  
  private void startQuickFind( IAppEntity entity, AppEntityEvent ee ) {
    // Stored before the checks below, so an early return still overwrites the pending attribute.
    _attribute = ee.attribute[0];
    AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo( _attribute );
    if( (attrInfo == null) || (attrInfo.getEntityToInfo() == null) ) return;
    if( getBinding( attrInfo.getID() ) == null ) return;
    AppEntityInfo ei = attrInfo.getEntityToInfo();
    
    AppWhere wWhere;
    
    // An AppWhere argument is used as is, an OID array restricts the target's primary key, and
    // anything else gives an empty where.
    if( ee.argument instanceof AppWhere ) {
      wWhere = (AppWhere) ee.argument;
    } else if( ee.argument instanceof AppOID[] ) {
      wWhere = new AppWhere( ei.getPrimaryKeyID().longValue(), ee.argument );
    } else {
      wWhere = new AppWhere();
    }

    AppDictionary dict = AppDictionary.getInstance( AppDictionary.getDefaultLocale() );

    String parentRep = AppChooserField.getParentRep( entity );
    // A blank parent name yields a single space, and any other name yields " of " plus the name.
    parentRep = ( parentRep.trim().length() == 0 ) ? " " : " of " + parentRep;
    IAppChooser chooser = new AppQuickFind(
      Display.getCurrent().getActiveShell(),
      ((2 <= ee.attribute.length) && (ee.attribute[1] != null)) ?
        dict.getLabelText( ee.attribute[1] ) + parentRep
        :
        dict.getAttributeText( ee.attribute[0] ) + parentRep
    );
    // The pending target is held in fields until the chooser closes, so only one quick find can be
    // pending at a time.
    _entity = entity;
    chooser.setEntityInfo( ei );
    chooser.setWhere( wWhere );
    chooser.setMultiSelect( false );

    chooser.addOnClosing( ehClosingQuickFind );
    chooser.show();
  }

  private IAppEntity _entity = null;
  private AppOID _attribute = null;

  /**
   * 0 is the JFace OK return code. Only then is the chosen ID written, with false as the third
   * argument, and the pending target cleared.
   */
  private void closingQuickFind( Event event ) {
    Object sender = event.data;
    if( sender instanceof IAppChooser ) {
      IAppChooser chooser = (IAppChooser) sender;
      chooser.removeOnClosing( ehClosingQuickFind );
      if (chooser instanceof TrayDialog) {
        int result = ((TrayDialog)chooser).getReturnCode();
      
        if (result == 0) {
          _entity.setValue( _attribute, chooser.getSelectedID(), false );
          _entity = null;
          _attribute = null;
        }
      }
    }
  }

  public void addPropertyChangeListener( IPropertyChangeListener listener ) {
    if( listener == null ) SWT.error( SWT.ERROR_NULL_ARGUMENT);
    propertyListener.add( listener );
  }

  public void removePropertyChangeListener( IPropertyChangeListener listener ) {
    if( listener == null ) SWT.error( SWT.ERROR_NULL_ARGUMENT);
    propertyListener.remove( listener );
  }

  /**
   * Walks up the parents and returns the first TabFolder found, or null once the enclosing Shell
   * or the top is reached.
   */
  private TabFolder getTabFolder( Control field ) {
    Composite parent = field.getParent();
    while( parent != null ) {
      if( parent instanceof TabFolder )
        return (TabFolder )parent;
      if( parent instanceof Shell )
        return null;
      parent = parent.getParent();
    }
    return null;
  }

  public static final String REVISION = "$Revision: 89 $";

}
