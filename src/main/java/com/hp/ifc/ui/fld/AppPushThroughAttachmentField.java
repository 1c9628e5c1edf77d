/*
 * An attachment field that, when the form's entity is aggregated by another entity with an
 * attachment value, adds a drop-down button listing that entity's attached items. onFormat finds
 * the aggregating entity and builds the button once. showAttachments fills its menu and a table
 * mapping each menu item to its item. Picking an entry, handled by attachmentSelected, copies the
 * item's file into a new temp folder, adds it as a new item on the form entity's own attachment,
 * and refreshes the list. getAttachmentAttribute finds the attachment attribute for either entity.
 */
package com.hp.ifc.ui.fld;

import com.hp.idk.rep.AttachedItem;
import com.hp.ifc.io.AppFile;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.widgets.DropDownButton;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.IOException;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public final class AppPushThroughAttachmentField extends AppAttachmentField
{
	/**
	 * Built at most once by onFormat; later onFormat calls do not rebuild it.
	 */
	private DropDownButton     bFields = null;
	/**
	 * Recomputed on each onFormat that sees a data window with an entity; otherwise the previous
	 * value stays.
	 */
	private IAppEntity         aggregatingEntity = null;
	/**
	 * Maps each MenuItem to its AttachedItem; cleared whenever the menu is rebuilt.
	 */
	private Hashtable          attachments = new Hashtable();

	public AppPushThroughAttachmentField (AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
	}

	protected void onFormat()
	{
		super.onFormat();

		if (IAppDataWindow.class.isInstance(getForm()) && (( IAppDataWindow)getForm()).getEntity()!=null)
		{
			IAppEntity aggregatedEntity = (( IAppDataWindow)getForm()).getEntity();
			// The aggregating entity is the direct parent entity, or the entity owning the parent
			// set; otherwise it is null.
			aggregatingEntity = (aggregatedEntity.getParent() instanceof IAppEntity) ?
						(IAppEntity)aggregatedEntity.getParent() :
						(aggregatedEntity.getParent() instanceof IAppEntitySet &&
						 ((IAppEntitySet)aggregatedEntity.getParent()).getParent() instanceof IAppEntity) ?
						 ((IAppEntitySet)aggregatedEntity.getParent()).getParent() :
						null;
		}

		if (bFields==null)
		{
			// The button needs an aggregating entity whose attachment value is non-null and a
			// field that is not read-only.
			if (aggregatingEntity!=null && aggregatingEntity.getValue(getAttachmentAttribute(aggregatingEntity))!=null && !getReadonly())
			{
				bFields = new DropDownButton( (Composite) getFieldContainer(), SWT.PUSH);

				bFields.setText(AppUIManager.getLabelText(281478306398210L));
				Menu cm = showAttachments();
				bFields.setMenu(cm);
				bFields.setEnabled(true);

				// The layout is adjusted only when the list view's table uses FormData.
				Object lvFD = lvField.getDelegate().getTable().getLayoutData();
				if (lvFD instanceof FormData)
				{
					int GAP=2;
					Point p=bFields.computeSize(SWT.DEFAULT, SWT.DEFAULT);

					// add new button
					FormData fd = new FormData();
					// Offsets from 100% anchor the button to the bottom-right corner; e.g. an
					// 80x25 button starts 80 px from the right and 25 px from the bottom, and the
					// list view then ends 82 px from the right.
					fd.left   = new FormAttachment(100,-p.x);
					fd.top    = new FormAttachment(100,-p.y);
					bFields.setLayoutData(fd);

					// adjust lv
					((FormData)lvFD).right = new FormAttachment(100,-p.x-GAP);

					( (Composite) getFieldContainer() ).layout();
				}
			}
		}

	}

	/*
	 * Re-runs the display logic, so the button follows the read-only state.
	 */
	public void setReadonly(boolean readOnly) {
		super.setReadonly(readOnly);
		onFormat();
	}
	
	private Menu showAttachments()
	{
		// The current cursor is saved so the finally block restores it even if loading the items
		// fails.
		Cursor cursor = getCursor();
		try
		{
			AppCursor.closeWaitCursor(this);

			Menu    cm                = bFields.getMenu();
			// Any previous menu is disposed before a new one is built.
			if (cm!=null) { cm.dispose(); cm=null; }

			attachments.clear();
			IAppEntity attachment = (IAppEntity) aggregatingEntity.getValue(getAttachmentAttribute(aggregatingEntity));
			IAppEntitySet attachedItems = (attachment==null) ? null : attachment.getValueAsSet(906297345L);
			// A missing attachment or item set gives an empty array, so the menu has no entries.
			AppOID[] ids = (attachedItems==null) ? new AppOID[0] : attachedItems.getIdList();

			int len = ids.length;
			// The selection loads the name and the other attributes read from each item.
			AppAttributeSelection  sel = new AppAttributeSelection(281479567769727L);
			sel.putValue(281479588020351L);
			sel.putValue(906297349L);
			sel.putValue(899743755L);

			cm=new Menu(bFields);

			for (int i=0; i<len; i++)
			{
				AttachedItem attachedItem = (AttachedItem)attachedItems.open(ids[i],sel);

				String name = (String) attachedItem.getValueAsString(281479567769727L);

				// Names that fileExistsAsAttachment reports as already attached get no menu entry.
				if (fileExistsAsAttachment(name) == false)
				{
					SelectionListener sls = new SelectionAdapter()
					{
						public void widgetSelected(SelectionEvent e)
						{
							attachmentSelected(e);
						}
					};

					MenuItem mi = AppUIManager.createMenuItem(name,cm,SWT.CASCADE,sls);
					// The map lets the listener recover the item from the event source.
					attachments.put(mi,attachedItem);
				}
			}

			return cm;
		}
		finally
		{
			setCursor(cursor);
		}
	}

	private void attachmentSelected(SelectionEvent event)
	{
		Object sender = event.getSource();

		AttachedItem selectedAttachment;

		// The event source is the clicked MenuItem; an unknown item does nothing.
		selectedAttachment = (AttachedItem)attachments.get(sender);

		if (selectedAttachment != null)
		{
			// The new item goes into the form entity's own attachment, not the aggregating
			// entity's.
			IAppEntity attachment = (IAppEntity) (((IAppDataWindow)getForm()).getEntity()).getValue(getAttachmentAttribute(((IAppDataWindow)getForm()).getEntity()));
			IAppEntitySet attachedItems = (attachment==null) ? null : attachment.getValueAsSet(906297345L);

			if (attachedItems != null)
			{
				//Create a Temp Directory
				String tempDir = AppFile.addSeparator(AppSystem.getTempFolder()) + AppFile.addSeparator(""+AppTimeZone.getCurrentUTC().toLong());
				// A failure to create the folder is ignored; if the file cannot be copied, the error
				// is shown and no new item is added.
				try
				{
					AppFile.createDirectories(tempDir);
				}
				catch (IOException ex)
				{
				} 

				//Check if the item is a new item.
				String tempFileName = selectedAttachment.isNew() ? (String)selectedAttachment.getValueAsString(899743755L) : selectedAttachment.getFileFromAttachmentServer();
				// The copy is named after the item, inside the timestamped temp folder.
				String otherTempFileName = tempDir + (String) selectedAttachment.getValueAsString(281479567769727L);

				try
				{
					// If the copy fails, the error is shown and the method returns before any item
					// is added.
					AppFile.copyOver(tempFileName,otherTempFileName);
				}
				catch(IOException ex)
				{
					AppMessageBox.showError(ex);
					return;
				}
			
				//Add to Form.
				AppAttributeSelection as = new AppAttributeSelection();

				as.putValue(21L);
				as.putValue(899743755L);

				AppAttributeSelection  asDocument = new AppAttributeSelection(633318783189087L);
				// A nested selection is attached under a further attribute so the new item is
				// created with it.
				as.putValue(633318783189088L,asDocument);

				//Create New Attachment
				AttachedItem newAttachedItem = (AttachedItem)attachedItems.addNew(as);
				// The new item points at the copied file, and the attachment is then flagged with
				// a true value.
				newAttachedItem.setValue(899743755L,otherTempFileName,false);
				attachment.setValue(899743748L,new Boolean(true));
				
				//Refresh
				super.onFormat();
			}
		}
	}

	/**
	 * This method returns the AppOID of the attachment attribute based on the entity
	 * passed.
	 * @param entity for which the attachment attribute needs to be found.
	 * @return AppOID for the attachment attribute found, null if not found.
	 */
	private AppOID getAttachmentAttribute(IAppEntity entity)
	{
		AppOID returnedValue = null;
		AppAttributeInfo[] attributes = null;
		
		if (entity != null && entity.getEntityInfo() != null )
		{
			// The entity info's declared attachment attribute is used first; scanning happens only
			// when it is null.
			returnedValue = entity.getEntityInfo().getAttachmentAttributeID();
			
			if (returnedValue == null && entity.getEntityInfo().getAttributes() != null)
			{
				attributes = entity.getEntityInfo().getAttributes();
				
				// otherwise take the first attribute whose target entity inherits from the attachment entity
				for	(int j = 0; j < attributes.length && returnedValue == null; j++)
				{
					// Each step of the chain is null-checked, so attributes with no target or base
					// entity are skipped.
					if (attributes[j].getEntityToInfo() != null && 
							attributes[j].getEntityToInfo().getInheritedFromInfo() != null &&
							attributes[j].getEntityToInfo().getInheritedFromInfo().getID() != null &&
							attributes[j].getEntityToInfo().getInheritedFromInfo().getID().longValue() == 
								899743745L)
					{
						returnedValue = attributes[j].getID();
					}
				}
			}
		}
		
		// Null when the entity or its info is missing, or when no attribute matches.
		return returnedValue;
	}

	protected void onEnter()
	{
		super.onEnter();

		// After the base handling, focus goes to the delegate control.
		getDelegate().setFocus();
	}
}
