/*
 * Shows an entity's attachments as a list view. Each row is one member of the entity's attachment
 * set, with a name column followed by one marker column per classification code, in the codes'
 * ordering. onFormat rebuilds the shared model list from the current value. Adding files through
 * the dialog or by dropping them, and deleting rows, change both the entity set and model, then
 * push model to the view, bring the entity's boolean flag in line with the row count via
 * checkExists, and fire the change listeners. The context menu, the Enter and Delete keys, double
 * click and dragging rows out all map a row's AppOID data back to an attached item or a local file
 * path.
 */
package com.hp.ifc.ui.fld;

import com.hp.idk.rep.AttachedItem;
import com.hp.idk.rep.WFHistoryLine;
import com.hp.ifc.io.AppFile;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

public class AppAttachmentField extends AppAbstractEntityRefField {
	/**
	 * The constructor uses this right after super returns, so it must already exist by then.
	 */
	protected AppListView lvField;

	/**
	 * Rows currently shown. The view receives this same list through setModel after each change,
	 * and getItemCount and fileExistsAsAttachment read it, so it must stay in step with the
	 * entity's attachment set.
	 */
	private List <AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();

	private Menu contextMenu;

	/**
	 * These menu actions call the same methods as the Enter key, the Delete key and double click.
	 */
	private Action openAttachmentAction = new Action( AppUIManager.getLabelText(1000076L) ) {
		public void run() {
			openAttachment();
		}
	};

	private Action addAttachmentAction = new Action( AppUIManager.getLabelText(1000036L) ) {
		public void run() {
			addAttachment();
		}
	};

	private Action removeAttachmentAction = new Action( AppUIManager.getLabelText(1000037L) ) {
		public void run() {
			deleteAttachment();
		}
	};
	
	/**
	 * Submenu of classification check actions. It stays null when no codes exist, which is why
	 * setReadonly tests it.
	 */
	private MenuManager classificationGroup;
	
	private DropTarget target;

	/**
	 * Check-box action for one code. Its index is the code's position in the sorted code array,
	 * which is also the subitem slot of that code's column in every row.
	 */
	private class ClassificationAction extends Action {
		int index;
		AppCodes.Code classification;
		
		public ClassificationAction(int index, com.hp.ifc.wf.AppCodes.Code classification) {
			super(classification.getText(), AS_CHECK_BOX);
			this.index = index;
			this.classification = classification;
		}
		
		public void run() {
			// Applies the action's new check state to every selected row: the code is added to or
			// removed from the row's attached item, and the column shows "*" or blank. Rows whose
			// attached item cannot be opened are skipped.
			AppListView.ListItem[] items = lvField.getSelectedItems();
			
			if (classification == null || items == null || items.length <= 0) return;			
			
			for (int i = 0; i < items.length; i++) {
				AppListView.ListItem item = items[i];
				
				AttachedItem nextItem = getAttachedItem((AppOID)item.getData());
				
				if (nextItem != null) {
					if (isChecked()) {
						nextItem.addClassification(classification.getID());
					} else {
						nextItem.removeClassification(classification.getID());						
					}
					item.setSubItem(index, isChecked() ? "*" : "" );
					lvField.getDelegate().setModel(model);
				}
			}			
		}
	}
	
	public AppAttachmentField( AppSession session, Composite parent, int nStyle ){
		super( session, parent, nStyle|0x80000000 );
				
		// The menu holds Open, a separator, Add and Remove, followed by an optional classification
		// submenu.
		MenuManager menuMgr = new MenuManager("#Popup");

		menuMgr.add( openAttachmentAction );
		menuMgr.add( new Separator() );
		menuMgr.add( addAttachmentAction );
		menuMgr.add( removeAttachmentAction );

		// The same code list is fetched and sorted here, in createField and in addFile. All three
		// must see the same order so that action index, column and subitem line up.
		final AppCodes.Code[] allClassifications = order(AppCodes.getCodes( AppUIManager.getSession(), AppObjectModel.getAttributeInfo(633318783189087L)));
		final int allClassificationsLength = allClassifications == null ? 0 : allClassifications.length;

		if (allClassificationsLength != 0) {
			menuMgr.add(new Separator());
			classificationGroup = new MenuManager(AppUIManager.getLabelText(633318783189078L));
			
			Map<AppCodes.Code,Action> actionMap = new HashMap<AppCodes.Code,Action>();
			
			for( int i = 0; i < allClassificationsLength; i++ ){
				Action classificationAction = new ClassificationAction(i,allClassifications[i]);
				actionMap.put(allClassifications[i],classificationAction);
				classificationGroup.add(classificationAction);				
			}
			
			// Before the submenu opens, a code's action is checked only if every selected attached
			// item has that code. Example: two rows are selected and only one has code A, so A
			// shows unchecked, and choosing it checks it and adds A to both.
			classificationGroup.addMenuListener(new IMenuListener() { 
				public void menuAboutToShow(IMenuManager manager) {
					AppListView.ListItem[] selectedItems = lvField.getSelectedItems();
					AttachedItem[] attachedItems = new AttachedItem[selectedItems.length];
					
					for (int i=0; i<selectedItems.length; i++) {
						attachedItems[i] = getAttachedItem((AppOID)selectedItems[i].getData());
					}
					for( int i = 0; i < allClassificationsLength; i++ ){
						// With no selection this starts false, so no code shows checked, and the
						// next lines disable every action.
						boolean allSelected = attachedItems.length != 0;
						int j = 0;
						for (; j<attachedItems.length && allSelected; j++) {
							
							allSelected = allSelected && attachedItems[j].isOfClassification(allClassifications[i].getID());
						}
						((Action)actionMap.get(allClassifications[i])).setChecked(allSelected);
						((Action)actionMap.get(allClassifications[i])).setEnabled(attachedItems.length != 0);
		
					} 
				}
			}); 
			
			menuMgr.add(classificationGroup);
		}
		
		// Open needs a selection, and Remove needs both a selection and a writable field. Add is
		// not touched here, so it keeps the state setReadonly gave it.
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				final AppListView.ListItem[] selectedItems = lvField.getSelectedItems();
				openAttachmentAction.setEnabled(selectedItems.length != 0);
				if (getReadonly())
					removeAttachmentAction.setEnabled(false);
				else
					removeAttachmentAction.setEnabled(selectedItems.length != 0);
			}
		});
	        
		contextMenu = menuMgr.createContextMenu(this);
		
		
		// Unless the caller's style has bit 0x8000000 set, files dropped anywhere on the parent
		// composite are added to this field.
		if((nStyle & 0x8000000) == 0)
			addDragDropTarget(parent);
			
		// The context menu is attached to the table, so it opens on right click over the rows.
		lvField.getDelegate().getTable().setMenu(contextMenu);
	}

	public void setReadonly(boolean bReadonly) {
		// In read-only mode the table takes the widget background colour, which is forced onto its
		// children.
		if (bReadonly) {
			Table table = lvField.getDelegate().getTable();
			table.setBackground(table.getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ));
			table.setBackgroundMode(SWT.INHERIT_FORCE);
		}
		if (addAttachmentAction != null) addAttachmentAction.setEnabled(!bReadonly);
		if (removeAttachmentAction != null) removeAttachmentAction.setEnabled(!bReadonly);
		// The whole classification submenu is hidden, not just disabled.
		if (classificationGroup != null) classificationGroup.setVisible(!bReadonly);
		super.setReadonly(bReadonly);
	}

	public void clean() {
		// Both resources are disposed before super.clean. Setting them to null makes a repeated
		// call do nothing.
		if(contextMenu != null && !contextMenu.isDisposed()) {
			contextMenu.dispose();
			contextMenu = null;
		}

		if (target != null && !target.isDisposed()) {
			target.dispose();
			target = null;
		}

		super.clean();
	}

	/**
	 * Instantiates the list view field and adds different interactivity.
	 *
	 * @param parent parent control
	 *
	 * @return field control
	 */
	protected Control createField(Composite parent){
		// The container holds a vertical toolbar pinned at the left, with the table filling the
		// rest.
		Composite container = new Composite(parent, SWT.NONE);
		fieldContainer = container;
		
		lvField = new AppListView(container);
		
		container.setLayout(new FormLayout());
		ToolBar toolbar = lvField.getDelegate().createToolBar(container, SWT.VERTICAL | SWT.FLAT | SWT.RIGHT);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(0, 2);
		toolbar.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(toolbar,2);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		lvField.getDelegate().getTable().setLayoutData(fd );

		final AppCodes.Code[] allClassifications = order(AppCodes.getCodes( AppUIManager.getSession(), AppObjectModel.getAttributeInfo(633318783189087L)));
		final int allClassificationsLength = allClassifications == null ? 0 : allClassifications.length;
		

		// Columns are a 250-pixel name column, then one centered 100-pixel column per code in
		// sorted order, matching the subitem positions set in addFile.
		lvField.addColumn( AppUIManager.getLabelText( 555155519L ), 250, SWT.LEFT );
		for (int i=0; i<allClassificationsLength; i++) {
			lvField.addColumn(allClassifications[i].getText(),100,SWT.CENTER);
		}
		lvField.addKeyListener( 
			new KeyAdapter() { 
				public void keyPressed(KeyEvent e) { 
					// Enter opens the selected rows. Delete removes them, and deleteAttachment
					// itself refuses this when the field is read-only.
					if( e.keyCode == SWT.CR ){
						openAttachment();
					}else if( e.keyCode == SWT.DEL ){
						deleteAttachment();
					}
				} 
			} 
		);
		
		lvField.getDelegate().addDoubleClickListener(
			new IDoubleClickListener(){
				public void doubleClick(DoubleClickEvent event){
					openAttachment();
				}
			}
		);
		
		// Dragging rows out offers file paths. dragSetData turns each selected row into a path
		// with getFileName, which may fetch the file from the attachment server while a wait
		// cursor shows.
		DragSource source = new DragSource(lvField.getDelegate().getControl(), DND.DROP_MOVE | DND.DROP_COPY);
		source.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter() {
			public void dragFinished(DragSourceEvent event) {
				int detail = event.detail;
			}
			public void dragSetData(DragSourceEvent event) {
				AppListView.ListItem[] items = lvField.getSelectedItems();
				
				String[] names = new String[items.length];
				for (int i=0; i<names.length; i++) {
					AppOID id = (AppOID)items[i].getData();
					names[i] = getFileName(id);
				}
				event.widget = lvField.getDelegate().getControl();
				event.data = names;
			}
		});
		
		return lvField.getDelegate().getControl();
	}
	
	/**
	 * Causes a specified control to take captute of File drops and 
	 * add the dropped files to this AppAttachmentField
	 * 
	 * @param control	The control that will capture and process dropped files
	 */
	public void addDragDropTarget( Control control ) {
		// Dropped files on the given control are accepted as a copy or a move.
		target = new DropTarget (control, DND.DROP_MOVE | DND.DROP_COPY);
		
		target.setTransfer( new Transfer[]{FileTransfer.getInstance()});
		target.addDropListener (new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				// In read-only mode the drop is refused by reporting DROP_NONE, and nothing is
				// added.
				if (getReadonly()) {
					event.detail = DND.DROP_NONE;
					return;
				}
				String[] names = (String[]) event.data;
				// Dropped names are already absolute paths, hence no folder. As in addAttachment,
				// read-only is checked and fireValueChanged is called.
				addFiles(null,names);
				fireValueChanged(); // fires the change listeners
				event.detail = DND.DROP_COPY;
			}
		});
		// During a drag the pointer always shows copy, even when read-only, because the refusal
		// happens only at drop time.
		target.setDropTargetEffect(
			new DropTargetEffect(control){
				public void dragEnter(DropTargetEvent event){
					event.detail = DND.DROP_COPY;
				}
				public void dragLeave(DropTargetEvent event){
				}
			}
		);
	}
	
	/** @return Number of items in the list view of this field. */
	public int getItemCount(){
		// This counts model rows, not entity set members. checkExists compares this count with the
		// entity flag.
		return model.size();
	}

	/**
	 * If the field is not visible and the new value differs from the current one,
	 * the list view is formatted immediately after setting the value.
	 */
	public final void setValue( Object oValue ){
		// Example: on a hidden field a different value is stored and the rows are rebuilt at once,
		// while storing an equal value skips the rebuild.
		if (!getVisible() && !Utils.equals(getValue(), oValue)) {
			super.setValue(oValue);
			onFormat();
		} else
			super.setValue(oValue);
	}

	/** Formats contents of the list view. */
	 protected void onFormat(){
        // The attachment set is read only when boolean attribute 899743748 is true. Each member is
        // opened for its name, and a row is built by addFile. Members addFile cannot resolve get
        // no row.
        IAppEntity mBase = (IAppEntity)getValue();

        model.clear();

		String filename;
		AppListView.ListItem fItem;

        if( mBase != null ){
			boolean bExists = mBase.getValueAsBoolean( 899743748L );
        	
			if( bExists ){
		        IAppEntitySet pSet = mBase.getValueAsSet( 906297345L );

				if( pSet != null ){
		            AppOID vIds[] = pSet.getIdList();

                    for( int i1 = 0; i1 < vIds.length; ++i1 ){
                        filename = ((IAppEntity)pSet.open(vIds[i1]))
                        				.getValueAsString(281479567769727L);
                        
                        fItem = addFile(filename, vIds[i1].longValue());
                        
                        if (fItem != null) model.add(fItem);
                    }
                }
                lvField.getDelegate().setModel(model);
            }
            // This brings the flag in line with the rebuilt rows. Example: the flag is true but no
            // row was built, so the flag is written back as false.
            checkExists();
        }
        
        // This also runs when the value is null, so the view then shows an empty list.
        lvField.getDelegate().setModel(model);
	 }

    public void addAttachment(){
    	if (getReadonly()) return;
		// The dialog allows several files. It returns only base names, which addFiles joins with
		// the filter path.
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN|SWT.MULTI );
		dlg.setFilterExtensions(new String[]{"*.*"});
		dlg.setFilterNames(new String[]{AppUIManager.getLabelText(4811718657L) + " (*.*)|*.*"});
		dlg.setText(AppUIManager.getLabelText(2406875138L));		
		// open returns null on cancel, so nothing is added and no listener fires.
		if(dlg.open() != null) {
			addFiles(dlg.getFilterPath(), dlg.getFileNames());
			fireValueChanged(); // fires the change listeners
		}
	}

    /**
     * Each selected row is deleted from the entity set and from model. The view, the flag and the
     * listeners are updated only when something was selected. An exception stops the loop and is
     * shown, and rows handled before it stay removed.
     */
    private void deleteAttachment( ){
    	if (getReadonly()) return;
    	AppListView.ListItem[] items;
    	
    	try {
    		items = lvField.getSelectedItems();
    		
    		for( int i = 0; i < items.length; i++ ){
    			removeFileFromEntity((AppOID)items[i].getData());
    			model.remove(items[i]);
    		}

        	if (items.length != 0) {
        		lvField.getDelegate().setModel(model);
				checkExists();
				fireValueChanged(); // fires the change listeners
        	}

        }
        catch(Exception ex) {
            AppMessageBox.showError(ex);        	
        }
    }

    /**
     * With a folder, each name is made absolute against it, overwriting the passed array's
     * entries. Example: folder /tmp and name a.txt become /tmp/a.txt, and the row shows a.txt. A
     * row is added only for a positive key, because addFileToEntity returns -1 for skipped or
     * failed files.
     */
    private void addFiles(String folder, String[] files) {
    	long key;
    	AppListView.ListItem fItem;
    	
    	try {
    		for( int i = 0; i < files.length; i++ ){
    			if( folder != null ){
					files[i] = new File(folder, files[i]).getAbsolutePath();
				}
    			key = addFileToEntity( files[i] );
    			if( key > 0 ){
    				fItem = addFile(AppFile.getName(files[i]), key);
    				
    				if (fItem != null) model.add(fItem);
    				
    				checkExists();
    			}
    		}
    		lvField.getDelegate().setModel(model);
    	}
    	catch( Throwable t ){
    		AppMessageBox.showError( t );
    	}
    }
    
    private long addFileToEntity( String fullFileName ){
		IAppEntitySet pSet;
		IAppEntity item;
		AppAttributeSelection as;
		// Each new file is first copied over this fixed temp path. An IOException there is
		// rethrown as an application message to the caller.
		String dummyFileName = AppSystem.getTempFolder() + "dummy";
		
		try {    	
			AppCursor.openWaitCursor( getShell() );
			AppFile.copyOver(fullFileName, dummyFileName);
		}
		catch( IOException ioe ){
			throw AppMsg.create( 281480224506007L );
		}
		finally {
			AppCursor.closeWaitCursor( getShell() );
		}
			
		// The duplicate test compares base names case-insensitively against the rows in model. A
		// duplicate returns -1 with no message.
		if( fileExistsAsAttachment( AppFile.getName(fullFileName) ) )
			return -1;
		
		try {
			IAppEntity value = (IAppEntity)getValue();
			
			if (value == null) return -1;
			
			as = new AppAttributeSelection();
			as.putValue( 21L );
			as.putValue( 899743755L );
			as.putValue( 281485924696141L );
			as.putValue( 633318783189088L, new AppAttributeSelection(633318783189087L) );
			pSet = value.getValueAsSet( 906297345L );

			item = pSet.addNew( as );
			// The field listens to the new member's events.
			item.addEntityListener( this );
			item.setValue( 899743755L, fullFileName );

			// The field is marked changed before the member's changes are transferred, and
			// validation runs afterwards.
			setChanged( true );
			item.transferChanges();

			// The caller has not added the row to model yet, so addFiles calls checkExists again
			// once it has.
			checkExists();
			
			validate();
			
			return item.getID().longValue();
		}
		catch( Throwable ce ){
			AppMessageBox.showError( fullFileName, ce);
		}
		return -1;
    }
    
    /** If we have anything in the subform, update the Exists flag of the entity. */
    private void checkExists(){
    	// The flag is written only when it differs from whether model has rows. Example: zero rows
    	// with the flag true opens an edit, sets false and transfers it.
    	IAppEntity value = (IAppEntity)getValue();
    	
		if (value != null) {
			boolean bExists = value.getValueAsBoolean(899743748L);
			if (getItemCount() > 0 != bExists) {
				value.beginEdit();
				value.setValue(899743748L, new Boolean(getItemCount() > 0));
				value.transferChanges();
			}			
		}
	}

    /**
     * An AppException is shown here and not rethrown, so deleteAttachment still removes the row
     * from model.
     */
    public void removeFileFromEntity( AppOID id ){
    	IAppEntity value;
		
    	try {
    		value = (IAppEntity)getValue();
    		if( value != null ){
    			IAppEntitySet pSet = value.getValueAsSet( 906297345L );

    			if( pSet != null ){
    				pSet.delete( id );
    			}

    			checkExists();
    		}
    	}
    	catch (AppException ce){
    		AppMessageBox.showError( ce);
    	}
    }
    
    /** @return true if name is in this fields list view. */
    protected boolean fileExistsAsAttachment( String basename ){
    	
    	// A leading "*" is stripped from the row text before the case-insensitive compare.
    	// Example: "*Report.PDF" matches "report.pdf".
    	String str;
    	if( basename != null && model != null  ) {	
			for (int i = 0; i < model.size(); i++) {
				AppListView.ListItem item = ((AppListView.ListItem)model.get(i));	
				str = 	(item.getText() != null && item.getText().startsWith("*")) ? item.getText().substring(1) : item.getText() ; 			
				if( basename.equalsIgnoreCase(str) ){
					return true;
				}
        	}    		
    		return false;
    	}else
    		return false;

    }
    
    private AppListView.ListItem addFile( String baseName, long oid ) {
    	// This returns null when the member cannot be opened, and callers then leave the row out.
    	AttachedItem ai = getAttachedItem(new AppOID(oid));
    	
    	if (ai != null) {
	    	final AppCodes.Code[] allClassifications = order(AppCodes.getCodes( AppUIManager.getSession(), AppObjectModel.getAttributeInfo(633318783189087L)));
			final int allClassificationLength = allClassifications == null ? 0 : allClassifications.length;
			
			String[] classifications = new String[allClassificationLength];
			// Each code's slot holds "*" when the item has that code and a blank otherwise, in the
			// same sorted order as the columns.
			for (int i=0; i < allClassificationLength; i++) {
				classifications[i] = ai.isOfClassification(allClassifications[i].getID()) ? "*" : "";
			}

			String extension;
			// The extension runs from the last dot, including the dot, or is the whole name when
			// there is none. Example: "notes.txt" gives ".txt" and "README" gives "README". It
			// selects a 16-pixel icon and a 32-pixel icon.
			int index = baseName.lastIndexOf('.');
			if (index != -1)
				extension = baseName.substring(baseName.lastIndexOf('.'));
			else
				extension = baseName;
			
	    	Image image = AppUIManager.getImageProvider().getImageByExtension( extension, 16);		
	    	Image normalImage = AppUIManager.getImageProvider().getImageByExtension( extension, 32);

	    	AppListView.ListItem item = new AppListView.ListItem(baseName,baseName, image, normalImage);
	    	item.setSubItems(classifications);
	    	item.setData(new AppOID(oid));
	    	
	    	return item;
    	}

    	return null;
    }
    
    private String getFileName(AppOID id) {
		IAppEntity attachment = (IAppEntity)getValue();

    	if (attachment != null) {
    		IAppEntitySet entitySet = attachment.getValueAsSet( 906297345L );
    		
    		if (entitySet != null) {
    			AttachedItem attachedItem = (AttachedItem)entitySet.open( id, true );
    			
    			// A new member whose entity's parent is not a WFHistoryLine returns its stored
    			// local path. Otherwise the file comes from getFileFromAttachmentServer, and the
    			// finally block always closes the wait cursor. The result is null when the value
    			// or the set is missing.
    			if ( attachedItem.isNew() && !(attachment.getParent() instanceof WFHistoryLine )) {
    				String fileName = attachedItem.getValueAsString( 899743755L );
    				return fileName;
    			}
    			else {
	    			try {
	    				AppCursor.openWaitCursor(getShell());
	    				return attachedItem.getFileFromAttachmentServer();
	    			}
	    			finally{
	    				 AppCursor.closeWaitCursor(getShell());
	    			}
    			}
    		}

    	}

    	return null;
    }

	/**
	 * Each selected file is opened with the system's associated program, and null paths are
	 * skipped. The first error stops the remaining rows and is shown.
	 */
	private void openAttachment( ) {
        try{
        	AppListView.ListItem[] items = lvField.getSelectedItems();

            for( AppListView.ListItem item: items ){
            	AppOID id = (AppOID)item.getData();
            	String fileName = getFileName(id);

				if( fileName != null ){
					Program.launch( fileName );
				}
        	}
        }
        catch( Throwable ex ){
            AppMessageBox.showError(ex );
        }
    }
    
    /**
     * The member is opened with its classification sub-selection. The result is null for a null id
     * or a null value.
     */
    private AttachedItem getAttachedItem(AppOID id) {
		AttachedItem returnedValue = null;
		
		IAppEntity value = (IAppEntity)getValue();
				
		if (id != null && value != null) {
				
			IAppEntitySet attachedItems = value.getValueAsSet(906297345L);		
			
			AppAttributeSelection sel = new AppAttributeSelection(633318783189088L, new AppAttributeSelection(633318783189087L));
			
			returnedValue = (AttachedItem)attachedItems.open(id, sel);
		}
		
		return returnedValue;
    }
	
	/** Sorts the codes by their ordering; entries of the passed array are cleared. */
	private AppCodes.Code[] order(AppCodes.Code[] unorderedClassifications) {
		// This is a selection sort by getOrdering. Because the compare is strict, ties go to the
		// earlier index. Example: orderings [3,1,3] give indices 1, 0, 2.
		AppCodes.Code[] orderedClassifications = new AppCodes.Code[0];

		if (unorderedClassifications != null && unorderedClassifications.length > 0) {
			orderedClassifications = new AppCodes.Code[unorderedClassifications.length];
			int currentIndex = 0;
			
			for (int i=0; i<unorderedClassifications.length; i++) {
				// The first remaining entry is always taken as a candidate, so an entry whose
				// ordering equals Integer.MAX_VALUE is still picked.
				int currentOrdering = Integer.MAX_VALUE;
				boolean picked = false;

				for (int j=0; j<unorderedClassifications.length; j++) {
					if (unorderedClassifications[j] != null && (!picked || currentOrdering > unorderedClassifications[j].getOrdering())) {
						picked = true;
						currentIndex = j;
						currentOrdering = unorderedClassifications[currentIndex].getOrdering();
					}				
				}
				
				orderedClassifications[i] = unorderedClassifications[currentIndex];
				// Clearing the taken entry removes it from later passes, which leaves the input
				// array all null.
				unorderedClassifications[currentIndex] = null;
			}
		}
			
		return orderedClassifications;
	}
}
