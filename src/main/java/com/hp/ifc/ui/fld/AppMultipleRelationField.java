package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppAbstractEntitySet;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 *<HR>
 *Allows to display, remove and add rows in a grid (limited database search included). 
 *This field is used for 1:x relationships sourcing to the primary entity.
 */

public class AppMultipleRelationField extends AppParentChildRelationField
{
/**
 * referenceAttribute (AppOID)
 */	
	private AppOID referenceAttribute;
/**
 * oViewInfo (IAppViewInfo)
 */	
	private IAppViewInfo oViewInfo;
/**
 * oAdvancedFind (AppAdvancedFind)
 */	
	private AppAdvancedFind oAdvancedFind;
/**
 * AppMultipleRelationField
 *<HR>
 *Constructor,
 *Creates an AppMultipleRelationField instance.
 *<P>
 *@param session (AppSession) the session.
 *<P>
 *@param parent (Composite) specifies the parent of the AppField.
 *<P>
 *@param style (int) specifies the style used to create the SWT controls.
 */	
	public AppMultipleRelationField(AppSession session, Composite parent, int style) 
	{
		super(session, parent,style);
		// The grid's own double-click handling is turned off so a double-click runs onModifyRow
		// only.
		grid.setDoubleClick(false);
		grid.addDoubleClick(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				onModifyRow();
			}});
		grid.setShowContextMenu(false);
		// The buttons shown are chosen positionally by the superclass signature.
		setButtonVisible(true, true, true, false, true, false, false);
	}
/**
 * getSubSelection
 *<HR>
 *Determines the attributes to Select for the subquery into the entity of related properties.
 *<P>
 *<PRE><FONT color=blue>public</FONT> AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>attributeInfo</B> (AppAttributeInfo) the AppAttributeInfo of the RelationField.<BR>
 *<U><B>Returns:</B></U><P>
 *(AppAttributeSelection) the AppAttributSelection to be used in the related subform
 */	
	@Override
	public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo)
	{	
		// The view info is built only once. Later calls reuse it, and so does any view info passed
		// to setViewInfo, even if attributeInfo differs.
		if (oViewInfo == null) {
			AppOID refAttr = getReferenceAttribute();
			AppEntityInfo ei = AppObjectModel.getAttributeInfo(refAttr).getEntityToInfo();

			//Default SubSelection when the oViewInfo is null
			AppOID entityID = attributeInfo.getEntityToInfo().getID();
			// The view is keyed on the target entity of the relation attribute, but its fields
			// come from the default view of the entity behind the reference attribute (ei).
			oViewInfo = new AppTableViewInfo(entityID, attributeInfo.getID(), AppUIManager.getSession().getRoleInfo());
			
			AppFieldInfo[] orgFields = AppUIManager.getDataViewManager().getDefaultView(ei).getFields();
			// If the default view has no fields, the view info keeps whatever fields the
			// constructor gave it.
			if (orgFields != null) {
				
				List<AppFieldInfo> vFields = new ArrayList<AppFieldInfo>();
				for (int i = 0; i < orgFields.length; i++) {
					
					AppFieldInfo orgField = orgFields[i];
					AppOID[] orgAttribute = orgField.getAttribute();
					AppOID[] newAttribute = new AppOID[orgAttribute.length + 1];
					// The reference attribute is put first so each default-view field is reached
					// through the related entity. For example, a field path {A, B} becomes {ref,
					// A, B}, and the new array is one element longer than the original.
					newAttribute[0] = refAttr;
					for (int j = 0; j < orgAttribute.length; j++) {
						newAttribute[j + 1] = orgAttribute[j];
					}
					AppFieldInfo newField = new AppFieldInfo(newAttribute);
					vFields.add(newField);
				}
				
				AppFieldInfo[] newFields = vFields.toArray(new AppFieldInfo[vFields.size()]);
				
				oViewInfo.setFields(newFields);
			}
		}
		
		return oViewInfo.toAttributeSelection();
	}
/**
 * setValue
 *<HR>
 *Set the relation entity set inside of the AppField.
 *<P>
 *<PRE><FONT color=blue>public</FONT> <FONT color=blue>void</FONT> setValue(Object value)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>value</B> (Object) the related entity set.
 */	
	@Override
	public void setValue(Object value) 
	{
		// The listener is detached from the previous set before the field is replaced, so that set
		// no longer notifies this field.
		if (oEntitySet != null) {
			oEntitySet.removeEntitySetListener(this);
		}
		// A non-entity-set value, including null, is handed to the superclass as null and leaves
		// oEntitySet untouched.
		if (value instanceof IAppEntitySet){
			oEntitySet = (IAppEntitySet)value;
			if (oEntitySet != null) {
				oEntitySet.addEntitySetListener(this);
				if (oViewInfo == null) {
					// getSubSelection fills oViewInfo as a side effect. It must run before the
					// grid receives the view info.
					getSubSelection(getAttributeInfo());
				}
				grid.setViewInfo(oViewInfo);
			}	
			setChanged(false);
			grid.setEntitySet(oEntitySet);
			updatePreview();
		}else
			super.setValue(null);
		// This caches the reference attribute only after the new value and attribute info are in
		// place.
		referenceAttribute = getReferenceAttribute();
		enableButtons();
	}	
/**
 * getValue
 *<HR>
 *Returns the related entity set inside of the AppField.
 *<P>
 *<PRE><FONT color=blue>public</FONT> Object getValue()</PRE> 
 *<HR>
 *<U><B>Returns:</B></U><P>
 *(Object) the related entity set.
 */	
	@Override
	public Object getValue() 
	{
		return oEntitySet;
	}
/**
 * getReferenceAttribute
 *<HR>
 *Returns the reference attribute that connects the primary entity to the related entity set.
 *<P>
 *<PRE><FONT color=blue>private</FONT> AppOID getReferenceAttribute()</PRE> 
 *<HR>
 *<U><B>Returns:</B></U><P>
 *(AppOID) the reference attribute to primary entity.
 */	
	private AppOID getReferenceAttribute() 
	{
		// This returns the cached value once setValue has stored it. Otherwise it searches again
		// on each call and returns null when no attribute matches or no attribute info is set.
		AppOID refAttr = referenceAttribute;
		if (refAttr == null) {
			AppAttributeInfo ai = getAttributeInfo();
			if (ai != null) {
				AppEntityInfo ei = ai.getEntityToInfo();
				AppOID relToParent = ai.getRelationToParent();
				AppAttributeInfo[] attributes = ei.getAttributes();
				for (int i = 0; i < attributes.length; i++) {
					// The attribute that relates back to the parent is never picked, so the
					// reference points away from the primary entity.
					if (!attributes[i].getID().equals(relToParent))
						// First attribute other than the parent relation and attributes 25 and 28 with the reference system type
						if ( attributes[i].getID().longValue() != 25 &&
							 attributes[i].getID().longValue() != 28   &&
							 attributes[i].getSystemType() == 372965377 ) {
						// The first matching attribute in declaration order wins, so reordering
						// the entity's attributes changes the result.
						refAttr = attributes[i].getID();
						break;
					}
				}
			};
		}

		return refAttr;
	}
/**
 * getEntitySetControl
 *<HR>
 *Returns the entity set control that belongs in the new window thar shall be opened. 
 *This is used when opening the new data form to modify a record.
 *<P>
 *<PRE><FONT color=blue>private</FONT> IAppEntitySetControl getEntitySetControl(AppEntityInfo ei)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>ei</B> (AppEntityInfo) the entity info of the original object.<BR>
 *<U><B>Returns:</B></U><P>
 *(IAppEntitySetControl) the entity set control.
 */	
	private IAppEntitySetControl getEntitySetControl(AppEntityInfo ei)
	{
		IAppEntitySetControl retEntitySetControl = null;
		Window parent = getForm();
		if (parent instanceof AppDataForm) {
			AppDataForm form = (AppDataForm) parent;
			if (form.getDataEntity() != null &&
				form.getDataEntity().getEntitySetControl() != null &&
				form.getDataEntity().getEntityInfo().getID().longValue() == ei.getID().longValue())
				retEntitySetControl = form.getDataEntity().getEntitySetControl(); 
		}
		return retEntitySetControl;
	}
	Listener rowSavListener = new Listener(){
		public void handleEvent(Event event) {
			rowSaving((FormEvent)event);
		}};
	private final Listener addRowFormClosing = new Listener() {
		public void handleEvent(Event event) {
			addRowFormClosing(event);
		}};
/**
 * onAddRow
 *<HR>
 *This method is called when the user intends to add a new entity set to the database.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> onAddRow()</PRE> 
 */	
	@Override
	protected void onAddRow() 
	{
		Cursor cursor = getCursor();
		
		AppCursor.openWaitCursor(this);
		
		AppOID refAttr = getReferenceAttribute();
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(refAttr);
		AppEntityInfo ei = ai.getEntityToInfo();
		IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), ei);
		if (dw != null) {
			// Only changed values are transferred on save while adding. addRowFormClosing resets
			// this flag when the window may close.
			dw.setOnlyTransferChangesWhenSave(true);			
			try {
				// The new relation row is added to the set before the form opens. A cancel (reason
				// 4) undoes its edit in rowSaving.
				IAppEntity eRelation = oEntitySet.addNew(oEntitySet.getAttributeSelection());
				dw.openNew(eRelation, getReferenceAttribute());
				// These shared listener instances are needed so the same objects can be removed in
				// addRowFormClosing.
				dw.addOnFormEvent(rowSavListener);
				dw.addOnClosing(addRowFormClosing);
				dw.show();
			}
			catch(Throwable t) {
				AppMessageBox.showError(t);
			}
		}
		// The cursor is restored without a finally block. Exceptions from code outside the try
		// would leave the wait cursor showing.
		setCursor(cursor);
		enableButtons();
	}
/**
 * addRowFormClosing
 *<HR>
 *Called when the data form for adding a row is closing.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> addRowFormClosing(Event event)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>event</B> (Event) the closing event. 
 */	
	protected void addRowFormClosing(Event event){
		Object sender = event.data;
		
		if (sender instanceof IAppDataWindow) {
			IAppDataWindow dw = (IAppDataWindow)sender;
			// Listeners are removed only when closing is allowed. A vetoed close keeps them
			// attached for the next save or close attempt.
			if (dw.getAllowClosing()) {
				dw.removeOnClosing(addRowFormClosing);
				dw.removeOnFormEvent(rowSavListener);
				dw.setOnlyTransferChangesWhenSave(false);
			}
		}
	}
/**
 * rowSaving
 *<HR>
 *This method is called to save the data form content of a new sub entity.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> rowSaving(FormEvent e)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>e</B> (FormEvent) the AppForm.Event passed.
 */	
	protected void rowSaving(FormEvent e)
	{
		Object sender = e.form;
		// This reacts only to form event type 11 carrying an AppEntityEvent. Any other data type
		// under that code would fail the cast.
		if (e.type == 11) {
			AppEntityEvent entityEvent = (AppEntityEvent) e.data;
			// Saving acts at progress 0, before the form's own save completes, while rowModifying
			// acts at progress 100.
			if (entityEvent.reason == 2 && entityEvent.progress == 0) {
				if (sender instanceof IAppDataWindow) {
					IAppEntity eRelation = null;
					AppOID refAttr = getReferenceAttribute();
					IAppDataWindow dw = (IAppDataWindow) sender;
					IAppEntity newEntity = dw.getEntity();
					// An unchanged new entity is not written into the relation row.
					if (newEntity != null && newEntity.isChanged()){
						eRelation = (AppEntity)newEntity.getParent();
						// The entity being saved is set as the reference value on its parent
						// relation row. Its edit is then committed and the parent's changes are
						// transferred.
						eRelation.setValue(refAttr, newEntity);
						newEntity.saveEdit();
						eRelation.transferChanges();
					}
				}
			}
			if (entityEvent.reason == 4 && sender instanceof IAppDataWindow) {
				IAppDataWindow dw = (IAppDataWindow) sender;
				IAppEntity newEntity = dw.getEntity();
				// This assumes the window's entity and its parent are non-null on cancel.
				IAppEntity eRelation = (AppEntity)newEntity.getParent();
				eRelation.cancelEdit();
			}
		}
	}
/**
 * rowModifying
 *<HR>
 *Called when an entity set is modified by using the integrated data form. 
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> rowModifying(FormEvent e)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>e</B> (FormEvent) the AppForm.Event.
 */	
	protected void rowModifying(FormEvent e)
	{
		Object sender = e.form;
		if (e.type == 11) {
			AppEntityEvent entityEvent = (AppEntityEvent) e.data;
			if (entityEvent.reason == 2 && entityEvent.progress == 100) {
				if (sender instanceof IAppDataWindow) {
					// The result is discarded; the call only fills nothing, since
					// referenceAttribute is not assigned here.
					getReferenceAttribute();
					IAppDataWindow dw = (IAppDataWindow) sender;
					IAppEntity newEntity = dw.getEntity();
					if (newEntity != null && newEntity.getParent() instanceof AppEntity && grid.getEntitySet() != null && grid.getEntitySet() instanceof AppAbstractEntitySet) {
						AppEntity parent = (AppEntity)newEntity.getParent();
					}
				}
			}
			if (entityEvent.reason == 4 && sender instanceof IAppDataWindow) {
				IAppDataWindow dw = (IAppDataWindow) sender;
				IAppEntity newEntity = dw.getEntity();
				// Unlike rowSaving, the cancel path checks the parent type first and so tolerates
				// a non-entity parent.
				if (newEntity.getParent() instanceof IAppEntity) {
					IAppEntity eRelation = (IAppEntity)newEntity.getParent();
					eRelation.cancelEdit();
				}
			}
		}
	}
/**
 * onModifyRow
 *<HR>
 *This method is called when the user intends to modify one or more entity instances that belong to the entity set. 
 *The user will be presented with an integrated data form to which he is allowed to enter or modify data, depending on the given AppRoleInfo.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> onModifyRow()</PRE> 
 */	
	@Override
	protected void onModifyRow()
	{
		Cursor cursor = getCursor();
		
		String captionText = null;
		try {
			AppCursor.openWaitCursor(this);		
			// Each selected grid item opens its own data window.
			AppOID[] oids = grid.getItems(2);
			AppOID refAttr = getReferenceAttribute();
			AppEntityInfo ei = AppObjectModel.getAttributeInfo(refAttr).getEntityToInfo();
			if (ei != null)
				captionText = ei.getText();

			if (ViewUtils.getAllowOpenItems(oids, ei)) {
				for(int i = 0; i < oids.length; i++) {		
					IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), ei);
					if (dw != null) {		
						IAppEntity eRelation = oEntitySet.open(oids[i]); 
						// The window edits the referenced entity, not the relation row, so its ID
						// is read through the reference attribute.
						AppOID refEntityID = eRelation.getSubOID(refAttr.longValue());
						dw.addOnFormEvent(new Listener() {
		 					public void handleEvent(Event event) {
		 						rowModifying((FormEvent)event);
		 					}
						});
						
						IAppEntitySetControl entitySetControl = getEntitySetControl(ei);
						// The referenced entity is opened in its home with an empty selection
						// before the window is shown.
						eRelation.getSession().getEntityHome(ei.getID()).open(refEntityID, new AppAttributeSelection());

						// An already visible window is restored from minimized instead of being
						// opened a second time.
						if (dw.getVisible()) {
							if (dw instanceof Dialog) {
								Shell shell = ((Dialog)dw).getShell();
								shell.setMinimized(false);
							}
						}
						else {
							// The window reuses the owning form's entity-set control only when
							// that form shows the same entity type.
							if (entitySetControl != null) {
								dw.open(entitySetControl, getReadonly(), refEntityID);							
							}
							else {
								dw.open(refEntityID, getReadonly());
							}
							dw.show();
						}
					}
				}
			}
			enableButtons();
		}
		catch(Throwable t) {
			// Errors are reported with the entity's caption when it was resolved before the
			// failure.
			AppMessageBox.showError(captionText, t);
		}
		finally {
			setCursor(cursor);
		}
	}
/**
 * onRelateRow
 *<HR>
 *This method is called when the user intends to select an entity instance for inclusion in the entity set. 
 *The user will be presented with a criteria find form in which he can filter the entity aset searching for a record or a set of records.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> onRelateRow()</PRE> 
 */	
	@Override
	protected void onRelateRow()
	{		
		// A read-only field ignores the relate action entirely.
		if (!getReadonly()) {
			Cursor cursor = getCursor();
			try {
				AppCursor.openWaitCursor(this);
				enableButtons();
				oAdvancedFind = new AppAdvancedFind(getShell());
				AppOID refAttr = getReferenceAttribute();
				AppAttributeInfo ai = AppObjectModel.getAttributeInfo(refAttr);

				AppEntityInfo ei = ai.getEntityToInfo();
				oAdvancedFind.setEntityInfo(ei);
				
				// This is the base where for the relation list. Its first criterium is negated so
				// rows for this parent's own ID are excluded.
				AppWhere where = new AppWhere(3, 1); // Default where for relation list
				AppCriterium criterium = new AppCriterium(oEntitySet.getEntityInfo().getPrimaryKeyID().longValue(), oEntitySet.getParent().getID());
				criterium.setNegator(true);
				where.putValue(1, criterium);
				//Get the records to exclude 
				boolean entityExists = false;
				AppOID[] idList = oEntitySet.getIdList();
				if (idList != null && idList.length > 0) { // exclude objects that are already related
					AppOID[] alreadyRelated = new AppOID[idList.length];
					// The array allocated on the line above is replaced at once by the query
					// result.
					alreadyRelated = getTheRelatedOIDs();
					//if the home query method is not found, so resort to another method
					if (alreadyRelated == null || alreadyRelated.length <= 0) { // Add where for relation list
						alreadyRelated = new AppOID[idList.length];
						for (int i = 0; i < idList.length; i++) {
							IAppEntity entity = oEntitySet.open(idList[i]);
							alreadyRelated[i] = entity.getSubOID(refAttr.longValue());
							// The list where from the reference attribute is applied only once,
							// from the first row opened.
							if (!entityExists) {
								entity.getListWhere(refAttr, where);
								entityExists = true;
							}
						}
					}
					
					//At this point the alreadyRelated list should be complete 
					//now compare the list against the selected stuff 
					
					int n = 0;
					boolean lastRun = false;
				    // getChunk returns null after the last chunk, which ends the loop. Each chunk
				    // builds a negated primary-key criterium stored under key 1.
				    while(!lastRun){
				    	AppOID[] relatedSet = AppCriterium.getChunk(alreadyRelated,n);
				    	if(relatedSet == null)
				    	{
				    		lastRun = true;
				    		continue;
				    	}
				    	// Exclude children 
				    	AppCriterium criterium1 = new AppCriterium(ei.getPrimaryKeyID().longValue(), relatedSet);
				    	criterium1.setNegator(true);
				    	where.putValue(1, criterium1);
				    	n++;
				    }
				}
				
				// When no existing row supplied the list where, a throwaway entity pointing at a
				// ghost reference entity supplies it. Its edit is then cancelled.
				if (!entityExists) {
					IAppEntity newEntity = AppUIManager.getSession().getEntityHome(oEntitySet.getEntity()).openNew(oEntitySet.getAttributeSelection());
					IAppEntity newRefEntity = AppUIManager.getSession().getEntityHome(ei.getID()).getGhostEntity();
					newEntity.setValue(refAttr, newRefEntity);
					newEntity.getListWhere(refAttr, where);
					newEntity.cancelEdit();
					entityExists = true;
				}
				
				if (oEntitySet.getParent() != null && getAttributeInfo() != null)
				{
					// The parent may add its own restrictions for this attribute on top of those
					// already set.
					oEntitySet.getParent().getListWhere(getAttributeInfo().getID(), where);
				}
				
				oAdvancedFind.setWhere(where);
				oAdvancedFind.setMultiSelect(true);
				int i = oAdvancedFind.show();
				if (i == Window.OK) {
					AppOID[] oids = oAdvancedFind.getSelectedItems();
					if (oids != null) {
						// This runs before any selected item is related, so a thrown error stops
						// all of them.
						checkSpecialSetBeforeAddEntity(oids);
						for(i = 0; i < oids.length; i++) {
							relateNewEntity(oids[i]);
						}
						grid.refreshSort();
					}
				}
				
				// The find dialog is kept between calls only when form caching is on.
				if (!AppConsole.getFormCache()) oAdvancedFind = null;

				enableButtons();
			}
			catch(Throwable t) {
				AppMessageBox.showError(getLabelText(), t);
			}
			finally {
				setCursor(cursor);
			}
		}
	}

/**
 * getTheRelatedOIDs	
 *<HR>
 *returns all the related OIDs
 *after having done a simple find to get all the known related OIDs into 
 *already added recoreds and the temporarily generted onces.
 *<P>
 *<PRE><FONT color=blue>private</FONT> AppOID[] getTheRelatedOIDs()</PRE> 
 */	
	private AppOID[] getTheRelatedOIDs()
	{
		AppEntityInfo anEI = oEntitySet.getEntityInfo();
		AppEntityHome someHome = oEntitySet.getHome();
		
		AppAttributeSelection sel = new AppAttributeSelection();
		AppOID[] theReturnOIDs = (AppOID[])null;
		
		// Added-but-unsaved rows are not in the database, so their reference IDs are read from the
		// open entities below.
		AppOID[] addedButNotSavedYet = oEntitySet.getAddedRecords();
		
		try {
			AppOID anEIOid = anEI.getID();
			// The reference attribute is selected only for these two entity IDs. Exceptions from
			// the check are swallowed, so a null ID just skips it.
			if ( 	( anEIOid != null && anEIOid.longValue() == 281478576734243L )
				|| 	( anEIOid.longValue() == 281478574440477L )
				){
				sel.putValue(getReferenceAttribute());
			}
		}
		catch (Exception e) {
		}
		
		// Also include foreign keys
		
		AppAttributeInfo[] theForeignKeys = anEI.isRelatingEntity();
		if (theForeignKeys != null && theForeignKeys.length > 0){
			for (int i = 0; i < theForeignKeys.length; i++) {
				sel.putValue(theForeignKeys[i].getID());
			}
		}
		
		AppOID refAttr = getReferenceAttribute();
		AppWhere where = new AppWhere();
		
		AppOID[] idList = oEntitySet.getIdList();
		int n = 0;
		boolean lastRun = false;
	    while(!lastRun){
	    	// The ID list is split into chunks, each becoming a primary-key criterium under key 2.
	    	AppOID[] referenceSet = AppCriterium.getChunk(idList,n);
	    	if(referenceSet == null)
	    	{
	    		lastRun = true;
	    		continue;
	    	}
	    	AppCriterium criterium1 = new AppCriterium(anEI.getPrimaryKeyID().longValue(), referenceSet);
	    	where.putValue(2, criterium1); 
	    	n++;
	    }

		IAppEntitySet foundEntities = someHome.find(sel, where);
		// This returns null when the reference column is absent from the result, and the caller
		// then falls back.
		int refColumnnr = foundEntities.getAttributeSelection().getPlace(refAttr);
		if (refColumnnr < 0)
			return theReturnOIDs;
		AppRecordset someFoundRecords = foundEntities.getRecordset();
		someFoundRecords.moveFirst();
		Object anObj;
		// The array is sized for found rows plus unsaved rows. Column values that are neither
		// Double nor Long are skipped, leaving null slots at the end.
		theReturnOIDs = new AppOID[foundEntities.getEntityCount() + addedButNotSavedYet.length];
		int i = 0;
		while (!someFoundRecords.getEOF()){
			
			anObj = someFoundRecords.getValue(refColumnnr);
			
			if (anObj instanceof Double){
				Double someValue = (Double)anObj;
				// Numeric column values are narrowed to long to form the OID. For example, 42.0
				// becomes OID 42.
				theReturnOIDs[i++] = new AppOID(someValue.longValue()); // transfer the entityobject to a entityoid
			}else{
                if (anObj instanceof Long){
                    Long someValue = (Long)anObj;
                    theReturnOIDs[i++] = new AppOID(someValue.longValue()); // transfer the entityobject to a entityoid
                }
			}
			someFoundRecords.moveNext();
		}
		
		//now add the not-yet-commited oids
		for (int j = 0; j < addedButNotSavedYet.length; j++) {
			theReturnOIDs[i++] = (oEntitySet.open(addedButNotSavedYet[j])).getSubOID(refAttr.longValue());			
		}
		
		return theReturnOIDs;
	}
/**
 * checkSpecialSetBeforeAddEntity
 *<HR>
 *Called before the entries to add are passed to the entity set.
 *<P>
 *<PRE><FONT color=blue>private</FONT> <FONT color=blue>void</FONT> checkSpecialSetBeforeAddEntity(AppOID[] newEntityOids)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>newEntityOids</B> (AppOID[]) the AppOID, array of new entries to be added.
 */	
	private void checkSpecialSetBeforeAddEntity(AppOID[] newEntityOids) throws Throwable
	{
	}
/**
 * relateNewEntity
 *<HR>
 *Relates the new entity to the existing entity identified by an AppOID.
 *<P>
 *<PRE><FONT color=blue>private</FONT> <FONT color=blue>void</FONT> relateNewEntity(AppOID oid)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>oid</B> (AppOID) the AppOID of the entity to be related.
 */	
	private void relateNewEntity(AppOID oid)
	{
		// Each relate creates a new relation row in the set's entity home with the set's own
		// selection.
		IAppEntity newEntity = AppUIManager.getSession().getEntityHome(oEntitySet.getEntity()).openNew(oEntitySet.getAttributeSelection());
		try {
			newEntity.setValue(getReferenceAttribute(), oid);
			oEntitySet.addEntity(newEntity);
		}
		catch(Throwable t) {
			AppMessageBox.showError(t);
			// If setting or adding fails after the row entered the set, it is deleted again so no
			// half-built row stays related.
			if (oEntitySet.containsOID(newEntity.getID()))
				oEntitySet.deleteEntity(newEntity.getID());
		}
	}
/**
 * onUnrelateRow
 *<HR>
 *Removes the selected entity instances from the entity set. 
 *This functionality will not remove an entity instance from the database.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> onUnrelateRow()</PRE> 
 */	
	@Override
	protected void onUnrelateRow() 
	{
		// Only the grid's selected items are unrelated. The false flag is passed as-is to
		// ViewUtils.
		ViewUtils.removeItems(grid, 2, false);
	}
	
/**
 * onRemoveRow
 *<HR>
 *Does nothing for this field.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> onRemoveRow()</PRE> 
 */	
	@Override
	protected void onRemoveRow() 
	{
	}
/**
 * enableButtons
 *<HR>
 *Enables Access to the entity set by adjusting the button bar.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> enableButtons()</PRE> 
 */	
	@Override
	protected void enableButtons() 
	{
		// With no entity set the superclass decides the button states.
		IAppEntitySet es = (IAppEntitySet)getValue();
		if (es != null) {
			boolean bRecords = false;
			boolean bModifyAllowed = false;
			boolean bDeleteAllowed = false;
			boolean bReadonly = getReadonly();

			AppOID refAttr = getReferenceAttribute();
			AppEntityInfo ei = AppObjectModel.getAttributeInfo(refAttr).getEntityToInfo();
			AppEntityHome home = AppUIManager.getSession().getEntityHome(ei.getID());
			boolean bInsertAllowed = home.insertAllowed();
			boolean bViewAllowed = home.viewAllowed();

			setEnabledNew(bInsertAllowed && !bReadonly);
			
			// This assumes getIdList is non-null whenever a set is present.
			bRecords = (oEntitySet.getIdList().length > 0);
			try {
				AppOID currentId = grid.getSelectedID();
				// Modify and delete rights are checked only when a row is selected. Any failure
				// leaves both false.
				if (currentId != null) {
					AppRoleInfo roleInfo = AppUIManager.getSession().getRoleInfo();
					bModifyAllowed = roleInfo.modifyAllowed(ei);
					bDeleteAllowed = roleInfo.deleteAllowed(ei);
				}
			}
			catch (Throwable e) {
			}
			setEnabledRemove(bRecords && !bReadonly && bDeleteAllowed && bViewAllowed);
			setEnabledModify(bRecords && bViewAllowed && getEnabled());
			setEnabledUnrelate(bRecords && !bReadonly && getEnabled());
			setEnabledRelate(!bReadonly && getEnabled());
			
	    	// The modify button caption switches between two text IDs depending on whether editing
	    	// is possible.
	    	setTextModify(!bReadonly && bModifyAllowed ? 2245L : 2244L, true);
			
			cbPreview.setEnabled(bRecords && bViewAllowed);
		}
		else
			super.enableButtons();
	}

/**
 * checkForDrag
 *<HR>
 *This method is used for checking if the dragged object content is valid.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> AppDataObject checkForDrag(DropTargetEvent e)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>e</B> (DropTargetEvent) the dragged data received.<BR>
 *<U><B>Returns:</B></U><P>
 *(AppDataObject) the data object if the dragged content is valid.
 */	
	@Override
	protected AppDataObject checkForDrag(DropTargetEvent e) 
	{
		AppDataObject oDataObject = (AppDataObject)e.data;
		if (oDataObject != null) {
			IAppEntitySet es = oDataObject.getEntitySet();
			AppOID refAttr = getReferenceAttribute();
			AppAttributeInfo ai = AppObjectModel.getAttributeInfo(refAttr);
			AppEntityInfo ei = ai.getEntityToInfo();
			// A drop is accepted only when the dragged set's entity matches the reference target
			// entity and this field has entity info.
			if (es != null && getEntityInfo() != null  && es.getEntityInfo().getID().equals(ei.getID()))
				return oDataObject;
		}
		return null;
	}
/**
 * onFieldDragDrop
 *<HR>
 *This method is called internally when data from another entity set is dragged to the AppField.
 *<P>
 *<PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> onFieldDragDrop(AppDataObject dataObject)</PRE> 
 *<HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>dataObject</B> (AppDataObject) the dragged data object.
 */	
	@Override
	protected void onFieldDragDrop(AppDataObject dataObject)
	{
		try {
			AppCursor.openWaitCursor(this);
			if (dataObject != null) {
				AppOID[] oids = dataObject.getIDs();
				for(int i = 0; i < oids.length; i++) {
					relateNewEntity(oids[i]);
				}
				grid.refreshSort();
			}
		}
		catch(Throwable t) {
			AppMessageBox.showError(t);
		}
		finally {
			// Unlike the other handlers, this closes the wait cursor explicitly rather than
			// restoring a saved cursor.
			AppCursor.closeWaitCursor(this);
		}
	}
	
/**
 * setViewInfo
 *<HR>
 *In certain situations a certain <B>AppViewInfo</B> makes sense. Therefore it is neccesary 
 *to overwrite the current one.
 *<P><PRE><FONT color=blue>protected</FONT> <FONT color=blue>void</FONT> setViewInfo(IAppViewInfo viewInfo)</PRE><HR>
 *<U><B>Parameters:</B></U><P>
 *&nbsp;<B>viewInfo (IAppViewInfo)</B>  - the current AppViewInfo.<BR>
 *
 */
	protected void setViewInfo(IAppViewInfo viewInfo)
	{
		// The view info replaced here takes effect on the next setValue, since getSubSelection
		// then skips building its default.
		oViewInfo = viewInfo;
	}

	public static final String REVISION = "$Revision: 22 $";
}
