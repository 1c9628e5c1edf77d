package com.hp.ifc.ui.genrel;

import com.hp.idk.rep.WFGenericRelation;
import com.hp.idk.rep.WFGenericRelationType;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the form for creating and maintaining a Generic Relation.
 */
public class AppGenericRelationForm  extends AppDataDialog
{
	/** super EntityClass */
	protected static final long enOid = 633318787317840L;

	/** From Related Item */
	protected static final long atFrom = 633318787317845L;
	/** From description */
	protected static final long atFromDescription = 633318787317847L;
	
	/** Relation Type */
	protected static final long atType = 633318787317844L;
	
	/** To Related Item */
	protected static final long atTo = 633318787317846L;
	/** To description */
	protected static final long atToDescription = 633318787317851L;

	/** Related Item From Field */
	protected AppLookupField from;
	/** Related Item To Field */
	protected AppLookupField to;

	/** shared binder */
	protected AppDataBinder binder;

	/** Readonly state of the from field */
	protected boolean fromReadonly;
	/** Readonly state of the to field */
	protected boolean toReadonly;

	/** From OID */
	protected final AppOID fromOID = new AppOID(atFrom);

	/** To OID */
	protected final AppOID toOID = new AppOID(atTo);

	/**
	 * Static helper to create the static EntityInfo
	 */
	static AppEntityInfo grabEntityInfo()
	{
		return AppObjectModel.getEntityInfo(new AppOID(enOid));
	}
	
	/**
	 * Creates the form and registers for its form events.
	 * 
	 * @param p form parent
	 */
	public AppGenericRelationForm(Shell p)
	{
		// The entity info is looked up twice, once for the dialog and once for its title name;
		// both calls resolve the same entity class OID.
		super(p, grabEntityInfo(), new AppAttributeSelection(), 
			grabEntityInfo().getName());

		// Register for events
		addOnFormEvent(new Listener()
		{
			public void handleEvent(Event event)
			{
				formEvent((FormEvent)event);
			}
		});
	}

	/**
	 * Handle the formEvents to this dialog.
	 * 
	 * @param e the FormEvents
	 */
	private void formEvent(FormEvent e)
	{
		// Types 7 and 6 both run the same open handling, so the default type and bindings are set
		// up on either event; type 11 carries an entity event in its data field.
		if (e.type == 7)
			handleOpen();
		else if (e.type == 6)
			handleOpen();
		else if (e.type == 11)
		{
			// The cast assumes every type 11 form event carries an AppEntityEvent as its data.
			AppEntityEvent entityEvent = (AppEntityEvent)e.data;
			handleEntityEvent(entityEvent);
		}
	}

	/**
	 * Handle the open form events.
	 */
	public void handleOpen()
	{
		// The default type must be set before the readonly state is stored and the fields are
		// updated, because with no type the related item fields are disabled.
		setDefaultType();

		storeReadonlyState();

		// Bind the fields ID to the Fields to setup the DataProvider
		binder.addBinding(new AppOID(atFrom), from);

		// Get the AttrInfo for from field
		AppAttributeInfo fromAI = AppObjectModel.getAttributeInfo(new AppOID(atFrom));
		from.setAttributeInfo(fromAI);
		from.setDataProvider(binder);

		binder.addBinding(new AppOID(atTo), to);

		// Get the AttrInfo for to field
		AppAttributeInfo toAI = AppObjectModel.getAttributeInfo(new AppOID(atTo));
		to.setAttributeInfo(toAI);
		to.setDataProvider(binder);

		// Runs after both bindings exist, since it points the lookup fields at entity infos and
		// the binder.
		updateRelatedItemsFields();

		// make sure all fields are updated
		binder.updateAllBindings();

		// make the fields editable again
		binder.setFieldsReadonly(false);
	}
	
	/**
	 * Handle the entity events.
	 * 
	 * @param e the entity event
	 */
	public void handleEntityEvent(AppEntityEvent e)
	{
		// Only reason 1 on the relation type attribute rebuilds the related item fields; any other
		// attribute change leaves them as they are.
		if (e.reason == 1 &&
			e.attribute[0].longValue() == atType)
		{
			updateRelatedItemsFields();

			binder.updateAllBindings();
		}
	}

	/**
	 * Store the current readonly states of the items.
	 */
	protected void storeReadonlyState()
	{
		// These flags are written back by restoreReadonlyState once a type is present, so the
		// user's readonly setting survives the fields being disabled.
		fromReadonly = getEntity().getProperties().isReadOnly(fromOID);
		toReadonly = getEntity().getProperties().isReadOnly(toOID);
	}

	/**
	 * Restore the readonly states from the temp variables.
	 */
	protected void restoreReadonlyState()
	{
		getEntity().setReadOnly(fromOID, fromReadonly);
		getEntity().setReadOnly(toOID, toReadonly);
	}

	/**
	 * Update the from/to fields based on the type of the relation.
	 */
	public void updateRelatedItemsFields()
	{
		WFGenericRelation ent = (WFGenericRelation)getEntity();
		WFGenericRelationType type = ent.getType();
		// A type object without an ID counts as no type, so both related item fields stay
		// disabled.
		if (type != null && type.getID() != null)
		{
			// take the related item entity infos from the relation
			from.setEntityInfo(ent.getEntityInfo(atFrom));
			from.setDataProvider(binder);
	
			to.setEntityInfo(ent.getEntityInfo(atTo));
			to.setDataProvider(binder);
			
			// enable both fields for entry
			getEntity().setEnabled(fromOID, true);
			getEntity().setEnabled(toOID, true);

			// restore earlier readonly state
			restoreReadonlyState();
		}
		else
		{
			// maintain the readonly state before disabling field
			// when no type is selected.
			storeReadonlyState();

			// disable both - none can be edited
			getEntity().setEnabled(fromOID, false);
			getEntity().setEnabled(toOID, false);
		}
	}

	/**
	 * Set the default type if none exists on this item.
	 *
	 * @exception AppException no valid types for this creator
	 */
	protected void setDefaultType()
	{
		WFGenericRelation ent = (WFGenericRelation)getEntity();

		AppOID currentType = ent.getSubOID(atType); 
		// An existing type is never replaced; only a missing one gets a default.
		if (currentType == null)
		{
			// select the first valid type as the default
			IAppEntitySet validTypes = ent.getList(new AppOID(atType), 
				new AppAttributeSelection(), new AppWhere());
			AppOID validTypeIds[] = validTypes.getIdList();
			// With no valid types a new entity has its edit cancelled before the exception, so no
			// half-created relation is left in edit mode.
			if (validTypeIds.length <= 0)
			{
				if (getEntity().isNew())
					getEntity().cancelEdit();
		
				throw new AppException(633318790922745L);
			}
			// The first entry of the valid type list becomes the default.
			ent.setValue(atType, validTypeIds[0]);
		}
	}

	/**
	 * Create the Data Panel with all the components and their event handlers
	 * 
	 * @param parent parent
	 * @param binder dataBinder
	 */
	protected Control createDataPane(Composite parent, final AppDataBinder binder)
	{
		// The binder is kept because handleOpen and updateRelatedItemsFields bind and refresh the
		// lookup fields through it later.
		this.binder = binder;
		
		AppDataPane dPane = new AppDataPane(parent);

		// Layout the pane
		RowLayout layout = new RowLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.spacing = 5;
		dPane.setLayout(layout);
		
		// Add GRType Field
		addToPane(dPane, atType, binder);

		// Each lookup field is created directly before its description field, so the pane shows
		// from, its description, to, its description after the type.
		from = new AppLookupField(AppUIManager.getSession(), dPane, 0);
		addToPane(dPane, atFromDescription, binder);
		
		to = new AppLookupField(AppUIManager.getSession(), dPane, 0);
		addToPane(dPane, atToDescription, binder);
		
		return dPane;
	}
}
