/*
 * Abstract list field that edits the access entries of a role, one row per entry, through New, Add
 * existing, Modify, Delete and Set as default buttons. onFormat runs when an entity event arrives
 * with reason code 3. It loads the role's access entity set, asks the subclass for the items not
 * yet assigned (vNotSelectedItems) and rebuilds the row model from the set's recordset. Adding a
 * row removes its item from vNotSelectedItems and deleting a row puts it back, so Add existing
 * offers only unassigned items. Each row keeps the item ID, the access entry OID and a "DEFAULT"
 * marker in hidden sub-items 3, 4 and 5. After each change, enableButtons recomputes which buttons
 * are active. Subclasses supply the attribute numbers, the columns, item names and types, and the
 * row creation.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppAbstractEntityRefField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.list.ListViewer;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** 
 * The class is a base class for role access fields.
 * 
 */
abstract class AppAccessField extends AppAbstractEntityRefField {

	/**
	 * Enabled flag.
	 */
	protected boolean bEnabled = true;
	
	/**
	 * Entity EntityID.
	 */
	protected AppOID iEntityID;

	/**
	 * Display fields.
	 */
	protected AppListView oField;	
	
	/**
	 * Entity set.
	 */
	protected IAppEntitySet oEntitySet;
	
	/**
	 * Vector of not selected items.
	 */
	protected final Vector<AppOID> vNotSelectedItems = new Vector<AppOID>();
	
	/**
	 * New button.
	 */
	protected Button bNew;
	
	/**
	 * Add button.
	 */
	protected Button bAddExisting;
	
	/**
	 * Modify button.
	 */
	protected Button bModify;

	/**
	 * Delete button.
	 */
	protected Button bDelete;
	
	/**
	 * Set As Default button.
	 */
	protected Button bSetAsDefault;
	
	/**
	 * ObjectID attribute.
	 */
	protected long lObjectIDAttribute;
	
	/**
	 * Item attribute.
	 */
	protected long lItemAttribute;
	
	/**
	 * Role attribute.
	 */
	protected long lRoleAttribute;
	
	/**
	 * ItemAccess attribute.
	 */
	protected long lItemAccessAttribute;

	/**
	 * Default attribute.
	 */
	protected long lDefaultAttribute;
	
	/**
	 * Folder attribute.
	 */
	protected long lFolderAttribute = 0;
	
	/**
	 * Category attribute.
	 */
	protected long lCategoryAttribute = 0;
	
	/**
	 * Array of items in folder list.
	 */
	protected final List<AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();

	
    
	/**
	 * Creates the widget.
	 * @param oParentSession parent session
	 * @param oParentControl parent
	 * @param iParentFlags SWT flags
	 */
	public AppAccessField(AppSession oParentSession, Composite oParentControl, int iParentFlags) {
		super(oParentSession, oParentControl, iParentFlags);
		// The table gets the field's menu only if createField has already built oField.
		if(oField != null)
		oField.getDelegate().getTable().setMenu(getMenu());
	}
	
    /**
     * @see com.hp.ifc.ui.fld.AppAbstractEntityRefField#initialize()
     */
    protected void initialize() {
        // The flag is set before super.initialize() so the superclass sees it during
        // initialization.
        lazyMenu = false;
        super.initialize();
    }
	
	/**
	 * Creates all widgets inside this field.
	 * @return field container
	 */
	protected Control createField(Composite oParent) {
		Composite topLevel = new Composite (oParent, SWT.NULL);
		fieldContainer = topLevel;
		FormLayout fl = new FormLayout();
		fl.marginRight = 3;
		fl.marginTop = 3;
		topLevel.setLayout(fl);	
		
		oField = new AppListView(topLevel);						
		oField.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				afterSelect(e);
			}
		});
		// Double-click editing is wired only for system administrators; the other users can still
		// use the Modify button, which enableButtons also restricts to administrators.
		if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator())
			oField.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					modifyRow(e);
				}
			} );
		oField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e){
				keyDown(e) ;
			}
		});
		addColumns();
		oField.getDelegate().setType(ListViewer.Type.LVS_REPORT);
	    Composite oToolBar = oField.getDelegate().createToolBar(topLevel);
		
		Composite oButtonPanel = new Composite(topLevel,SWT.NONE);
		// Five grid columns put all five buttons on one row.
		oButtonPanel.setLayout(new GridLayout(5, false));
		
		bNew = AppUIManager.createAppButton(oButtonPanel, 1000036, "...", SWT.PUSH);
		bNew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {addRow(e); }
		});
		bNew.setEnabled(true);
		setWhatsThisHelpID(bNew, 281478271074305L);

		bAddExisting = AppUIManager.createAppButton(oButtonPanel, 985726977, "...", SWT.PUSH);
		bAddExisting.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {addExisting(e); }
		});
		bAddExisting.setEnabled(true);
		setWhatsThisHelpID(bAddExisting, 281478271074308L);
			
		bModify = AppUIManager.createAppButton(oButtonPanel, 2245,  "...", SWT.PUSH);
		bModify.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {modifyRow(e); }
		});
		bModify.setEnabled(true);
		setWhatsThisHelpID(bModify, 281478271074306L);
	

		bDelete = AppUIManager.createAppButton(oButtonPanel, 985726979,  SWT.PUSH);
		bDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {deleteRow(e); }
		});
		bDelete.setEnabled(true);
		setWhatsThisHelpID(bDelete, 281478271074307L);

		bSetAsDefault = AppUIManager.createAppButton(oButtonPanel, 4461559844L,  SWT.PUSH);
		bSetAsDefault.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {setAsDefault(e); }
		});
		bSetAsDefault.setEnabled(true);
		setWhatsThisHelpID(bModify, 281478271074306L);
		
	    //layouts
		FormData fd = new FormData();
	    // The toolbar is pinned to the top-right corner, the table fills the space between the
	    // toolbar and the button panel, and the panel sits along the bottom edge.
	    fd.top = new FormAttachment(0, 0);
	    fd.right = new FormAttachment(100, 0);
	    oToolBar.setLayoutData(fd);
	    
	    fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(oToolBar, 3);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(oButtonPanel, -3);
        oField.getDelegate().getTable().setLayoutData(fd);
        
        fd = new FormData();
	    fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);	    
	    fd.bottom = new FormAttachment(100, 0);
	    oButtonPanel.setLayoutData(fd);
		
		//resize buttons
		int width = SWTUtils.getMaximumWidth(new Control[] { bNew, bAddExisting, bModify, bDelete});
		bNew.setLayoutData(new GridData(width, -1));		
		bAddExisting.setLayoutData(new GridData(width, -1));		
		bModify.setLayoutData(new GridData(width, -1));
		bDelete.setLayoutData(new GridData(width, -1));
		
		return topLevel;		
	}

	/**
	 * @see com.hp.ifc.ui.fld.AppAbstractEntityRefField#entityEvent(com.hp.ifc.wf.IAppEntity, com.hp.ifc.wf.AppEntityEvent)
	 */
	public void entityEvent(IAppEntity oEntity, AppEntityEvent oEvent) {
		super.entityEvent(oEntity, oEvent);
		// Only reason code 3 reloads the rows; every other event is handled by the superclass
		// alone.
		switch (oEvent.reason) {
			case 3 :
				onFormat();
				break;
		}
	}
	
	
	public int getPreferedHeight(){
		// The preferred height is enough for 25 lines of the list control.
		return SWTUtils.getHeightByLines(oField.getDelegate().getControl(), 25);		
	}
	
	protected boolean isSProle() {
		// Returns true only when the entity set, its parent and the parent's ID are all present
		// and that ID equals 3; any missing link gives false.
		if (oEntitySet != null && oEntitySet.getParent() != null && oEntitySet.getParent().getID() != null)
			if (oEntitySet.getParent().getID().longValue() == 3)
				return true;
		return false;
	}

	protected void addColumn(String sTitle, int iWidth, IColumn.Alignment alignment) {
		oField.addColumn(sTitle, iWidth, alignment.getValue());
	}
	
	/**
	 * Add columns
	 *
	 */
	protected abstract void addColumns();

	/**
	 * Add row
	 * @param e
	 */
	protected abstract void addRow(SelectionEvent e);

	/**
	 * Add item
	 * @param itemID item ID
	 */
	protected void addItem(AppOID itemID) {
		// A null ID does nothing. Otherwise a new access entity is created with the attribute
		// selection, given the item, committed with transferChanges and shown as a non-default row
		// with an empty folder and category.
		if (itemID != null) {
			IAppEntity eAccess = oEntitySet.addNew(getAttributeSelection());
			eAccess.setValue(lItemAttribute, itemID);
			eAccess.transferChanges();
			addItem(eAccess.getID(), itemID, false, "", "");
		}
	}

	/**
	 * Add item
	 * @param oid objectID
	 * @param itemID item ID
	 * @param defaultItem flag that show is item used by default.
	 * @param entityInfo entity info used for the item icons
	 * @param folderName folder name
	 * @param templateCategory
	 */
	protected void addItem(final AppOID oid, final AppOID itemID, final boolean defaultItem,
            final AppEntityInfo entityInfo, final String folderName, final String templateCategory) {
		// The display columns depend on the attribute set-up. With folders, the columns show
		// folder, category and default. Without folders but with a type, they show type, default
		// and then default again only if the default attribute exists. With neither folders nor a
		// type but with a default attribute, the first column shows default and the second is
		// empty.
		String name = getName(itemID);
		String item1 = null;
		String item2 = null;
		String item3 = null;
		
		Image image16 = AppUIManager.getImageProvider().getImage(entityInfo, 16); 
		Image image32 = AppUIManager.getImageProvider().getImage(entityInfo, 32); 
		AppListView.ListItem lItem = new AppListView.ListItem(name, name,
				image16, image32);

		if (lFolderAttribute > 0) {
			item1 = folderName;
		} else if (getType(itemID) != null) {
			item1 = getType(itemID);
		} else if (lDefaultAttribute > 0){
			item1 = defaultItem ? AppUIManager.getCaptionText(281478447890526L, false) : "";
		}else
			item1 = "";

		if (lFolderAttribute > 0) {
			item2 = templateCategory;
		} else if (getType(itemID) != null) {
			item2 = defaultItem ? AppUIManager.getCaptionText(281478447890526L, false) : "";
		}else //do not show subitem if no folders or types are used
			item2 = "";



		if (lDefaultAttribute > 0 || lFolderAttribute > 0)
			item3 = defaultItem ? AppUIManager.getCaptionText(281478447890526L, false) : "";
		else
			item3="";
		

		// itemID and oid must be non-null for toString. Sub-items 3 and 4 keep both IDs as
		// strings, which setAsDefault and deleteRow parse back with new AppOID(String). Sub-item 5
		// is the marker read by setAsDefault and enableSetAsDefault.
		lItem.setSubItems(item1, item2, item3, itemID.toString(), oid.toString(), defaultItem ? "DEFAULT" : "");
		
		model.add(lItem);
		oField.getDelegate().setModel(model);	
		// Removing the item from the unassigned pool keeps Add existing from offering it twice.
		vNotSelectedItems.removeElement(itemID);
		enableButtons();
	}

	/**
	 * Add item
	 * @param oid objectID
	 * @param itemID item ID
	 * @param defaultItem flag that show is item used by default.
	 * @param folderName folder name
	 * @param templateCategory
	 */
	protected abstract void addItem(AppOID oid, AppOID itemID, boolean defaultItem,
            String folderName, String templateCategory);
	
	
	/**
	 * Get name
	 * @param itemID item ID
	 * @return item name
	 */
	protected abstract String getName(AppOID itemID);

	/**
	 * Get type
	 * @param itemID item ID
	 * @return item type
	 */
	protected abstract String getType(AppOID itemID);

	/**
	 * Add existing item
	 * @param e
	 */
	protected void addExisting(SelectionEvent e) {
		try {
			AppCursor.openWaitCursor(getShell());
			AddDialog dAdd = new AddDialog(getShell());
			dAdd.setText(AppUIManager.getCaptionText(1000116L, false));
			// Each unassigned ID is paired with its display name so the dialog can sort and show
			// it.
			Vector<AppComboBoxField.ListItem> vListForms = new Vector<AppComboBoxField.ListItem>();
			for (int i = 0; i < vNotSelectedItems.size(); i++) {
				AppOID id = vNotSelectedItems.elementAt(i);
				vListForms.addElement(new AppComboBoxField.ListItem(getName(id), id));
			}
			AppComboBoxField.ListItem[] sForms = new AppComboBoxField.ListItem[vListForms.size()];
			vListForms.copyInto(sForms);
			// create() must come before open(items), because the dialog's list is built during
			// create.
			dAdd.create();
			// A null result means the dialog was cancelled, so nothing is added.
			AppComboBoxField.ListItem[] selectedForms = dAdd.open(sForms);
			if (selectedForms != null && selectedForms.length > 0) {
				for (int i = 0; i < selectedForms.length; i++) {
					// Each chosen item becomes a new persisted access entity through the
					// one-argument addItem.
					addItem((AppOID) selectedForms[i].getValue());
				}
			}
		} catch (Throwable t) {
			// Any failure, including one from the dialog, is reported in a message box, and the
			// wait cursor is always closed.
			AppMessageBox.showError(t);
		} finally {
			AppCursor.closeWaitCursor(getShell());
		}
	}

	/**
	 * Modify access
	 * @param e
	 */
	protected abstract void modifyRow(TypedEvent e);

	/** Set As default.
	 * @param e
	 */
	protected void setAsDefault(SelectionEvent e) {
		try {
			AppCursor.openWaitCursor(getShell());
			AppListView.ListItem[] selectedItems = oField.getSelectedItems();
			// Each row currently marked DEFAULT is first written back with the default attribute
			// set to false. Its caption is cleared from the same column that addItem chose for it,
			// so at most one default remains. This clearing pass runs before the selection is
			// checked.
			for (AppListView.ListItem li : model){
				if (li.getSubItem(5).equals("DEFAULT")){
								
					String sOID = (String) li.getSubItem(4);
					IAppEntity entity = oEntitySet.open(new AppOID(sOID));
					entity.beginEdit();
					entity.setValue(lDefaultAttribute, new Boolean(false));
					entity.transferChanges();
					AppOID itemID = new AppOID((String) li.getSubItem(3));
					if (lFolderAttribute > 0) {
						li.setSubItem(2, "");
					} else if (getType(itemID) != null) {
						li.setSubItem(1, "");
					} else {
						li.setSubItem(0, "");
					}
					
					li.setSubItem(5, "");
				}	
			} 	

			// Exactly one selected row is then stored as default and its caption goes in the
			// matching column. Example: with lFolderAttribute > 0 the caption goes in sub-item 2,
			// the third visible column.
			if (selectedItems != null && selectedItems.length == 1) {
				AppListView.ListItem selectedItem = selectedItems[0];
				String sOID = (String) selectedItem.getSubItem(4);
				IAppEntity entity = oEntitySet.open(new AppOID(sOID));
				entity.beginEdit();
				entity.setValue(lDefaultAttribute, new Boolean(true));
				entity.transferChanges();

				AppOID itemID = new AppOID((String) selectedItem.getSubItem(3));
				if (lFolderAttribute > 0) {
					selectedItem.setSubItem(2, AppUIManager.getCaptionText(281478447890526L, false));
				} else if (getType(itemID) != null) {
					selectedItem.setSubItem(1, AppUIManager.getCaptionText(281478447890526L, false));
				} else {
					selectedItem.setSubItem(0, AppUIManager.getCaptionText(281478447890526L, false));
				}
				
				selectedItem.setSubItem(5, "DEFAULT");
				// The refresh is needed because sub-items changed in place without a new model
				// being set.
				oField.getDelegate().refresh();
			}
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		} finally {
			// Re-evaluating the buttons disables Set as default again, since the selected row now
			// carries the DEFAULT marker.
			enableButtons();
			AppCursor.closeWaitCursor(getShell());
		}
	}

	/**
	 * Delete access
	 * @param e
	 */
	protected void deleteRow(TypedEvent e) {
		// Read-only fields ignore deletion from both the button and the Delete key.
		if (!getReadonly())
			try {
				AppCursor.openWaitCursor(getShell());
				AppListView.ListItem[] selectedItems = oField.getSelectedItems();
				if (selectedItems != null && selectedItems.length == 1) {
					AppListView.ListItem selectedItem = selectedItems[0];
					String sItemOID = (String) selectedItem.getSubItem(3);
					String sOID = (String) selectedItem.getSubItem(4);
					// A row without an entry OID is left alone. Otherwise the entity is deleted,
					// its item returns to the unassigned pool for Add existing, and the row leaves
					// the model.
					if (sOID != null && sOID.length() > 0) {
						oEntitySet.delete(new AppOID(sOID));
						vNotSelectedItems.addElement(new AppOID(sItemOID));
						model.remove(selectedItem);
						oField.getDelegate().setModel(model);						
						enableButtons();
					}
				}
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			} finally {
				AppCursor.closeWaitCursor(getShell());
			}
	}

	/**
	 * Catch KeyDown event
	 * @param key
	 */
	private void keyDown(KeyEvent key) {
		// The Delete key takes the same path as the Delete button.
		if (key.keyCode == SWT.DEL)
			deleteRow(key);
	}

	public void activateList() {
	}
	

	/**
	 * Fill not selected items
	 */
	protected abstract void fillNotSelectedItems();
	
	
	/**
	 * Catch OnFormat event
	 */
	protected void onFormat() {
		if (getEntity() != null) {
			IAppEntity eEntityAccess = getEntity();
			// The parent of the entity's parent set is the role, and the access entries are read
			// from the role's lItemAccessAttribute value.
			iEntityID = eEntityAccess.getSubOID(2243L);
			IAppEntity eRole = ((IAppEntitySet) eEntityAccess.getParent()).getParent();
			oEntitySet = (IAppEntitySet) eRole.getValue(lItemAccessAttribute);
			// The unassigned pool is filled before the rows are loaded, so each loaded row's
			// addItem prunes its own item from the pool.
			fillNotSelectedItems();
			if (oEntitySet != null) {
				// The model is cleared and set empty first so that reloading does not duplicate
				// rows.
				model.clear();		
				oField.getDelegate().setModel(model);
				AppRecordset rs = oEntitySet.getRecordset();
				AppField[] fs = rs.getFields();
				// Recordset columns are read by position: 0 is the entry OID and 1 is the item.
				// Positions 3, 4 and 5 hold default, folder and category, and each is read only
				// when its attribute number is positive; otherwise false or "" is used.
				AppField fOID = fs[0];
				AppField fItem = fs[1];
				AppField fDefault = lDefaultAttribute > 0 ? fs[3] : null;
				AppField fFolder = lFolderAttribute > 0 ? fs[4] : null;
				AppField fCategory = lCategoryAttribute > 0 ? fs[5] : null;
				if (rs.getRecordCount() > 0) {
					rs.moveFirst();
					while (!rs.getEOF()) {
						addItem(new AppOID(fOID.getLong()), new AppOID(fItem.getLong()),						
                                fDefault == null ? false : fDefault.getBoolean(),								
								fFolder == null ? "" : fFolder.getString(),
								fCategory == null ? "" : fCategory.getString());
						rs.moveNext();
					}
				}
				enableButtons();
			}
		}
	}
	
	/**
	 * After Select
	 */
	private void afterSelect(MouseEvent e) {
		enableButtons();
	}
	
	/**
	 * Whether the Set As Default button may be enabled.
	 */	
	protected boolean enableSetAsDefault(){		
		// True only for a single selected row that is not already marked DEFAULT.
		if (oField.getSelectedItems() != null && oField.getSelectedItems().length == 1
				&& !oField.getSelectedItems()[0].getSubItem(5).equals("DEFAULT"))
			return true;
		else return false;
	}
	
	
	protected void enableButtons() {
		// Every action except New and Add existing needs exactly one selected row. All of them
		// need the field enabled and, except Set as default's extra check, not read-only. New and
		// Modify also require a system administrator. Add existing needs at least one unassigned
		// item.
		boolean bSelected = oField.getSelectedItems() != null && oField.getSelectedItems().length == 1 && bEnabled;
		boolean bNewAccess = !getReadonly() && bEnabled && AppUIManager.getSession().getRoleInfo().isSystemAdministrator();
		boolean bAddExistingAccess = !getReadonly() && vNotSelectedItems.size() > 0 && bEnabled;
		boolean bModifyAccess = bSelected && !getReadonly() && bEnabled
				&& AppUIManager.getSession().getRoleInfo().isSystemAdministrator();
		boolean bDeleteAccess = bSelected && !getReadonly() && bEnabled;
		bNew.setEnabled(bNewAccess);
		bAddExisting.setEnabled(bAddExistingAccess);
		bModify.setEnabled(bModifyAccess);
		bDelete.setEnabled(bDeleteAccess);
		bSetAsDefault.setEnabled(bSelected && !getReadonly() && bEnabled && enableSetAsDefault());
		// Set as default is hidden unless the subclass defines a default attribute.
		bSetAsDefault.setVisible(lDefaultAttribute > 0);
	}
	
	/**
	 * Enable/disable field.
	 */	
	public void setEnabled(boolean bEnabled) {
		// The flag is stored first so that enableButtons, which checks it for every button, sees
		// the new state.
		this.bEnabled = bEnabled;
		super.setEnabled(bEnabled);		
		enableButtons();
	}
	
	/**
	 * Returns Attribute Selection.
	 */
	private AppAttributeSelection getAttributeSelection(){
		// The new entry carries the object ID, item and role attributes, plus the default
		// attribute only when it is defined.
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue(lObjectIDAttribute);
		sel.putValue(lItemAttribute);
		sel.putValue(lRoleAttribute);
		if (lDefaultAttribute > 0)
			sel.putValue(lDefaultAttribute);
		return sel;
	}
}
