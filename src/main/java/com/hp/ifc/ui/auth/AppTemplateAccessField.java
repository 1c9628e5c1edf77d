/*
 * Configures the generic access list from AppAccessField for template access records. It sets the
 * attribute OIDs the superclass works with and defines four columns. New rows come from creating a
 * new template in a data window: once that window is saved, an access entity referencing the new
 * template is added. modifyRow opens the selected template's form, and fillNotSelectedItems offers
 * every template of the current entity type. The static getAttributeSelection gives the attribute
 * paths this field reads, and AppRoleForm nests it under attribute 2858156070.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class AppTemplateAccessField extends AppAccessField
{
	public AppTemplateAccessField(AppSession session, Composite parent, int style)
	{
		super( session, parent, style );

		// Item 2858156061 is also the first step of the folder and category paths read in addItem
		// and selected in getAttributeSelection.
		lObjectIDAttribute = 21L;
		lItemAttribute = 2858156061L; //´real´ (subtyped) Template
		lRoleAttribute = 2858156059L;
		lItemAccessAttribute = 2858156070L;
		lDefaultAttribute = 281478444154992L;//field Standard
		lFolderAttribute = 633318810911259L;
		lCategoryAttribute = 281480851816637L;
	}


	/**
	 * Column widths are 150, 95, 105 and 50. modifyRow reads sub-item index 3 as the form ID.
	 */
	protected void addColumns()
	{
		addColumn( AppUIManager.getCaptionText( 20L, false ), 150, IColumn.Alignment.LEFT );
		addColumn( AppUIManager.getCaptionText( 111L, false ), 95, IColumn.Alignment.LEFT );
		addColumn( AppUIManager.getCaptionText( 281480850964481L, false ), 105, IColumn.Alignment.LEFT );
		addColumn( AppUIManager.getCaptionText( 281478447890526L, false), 50, IColumn.Alignment.LEFT );
	}

	protected void addRow(SelectionEvent e)
	{
		try
		{
			// The wait cursor is closed in finally, so errors shown by the catch still restore it.
			AppCursor.openWaitCursor(getShell());

			final IAppDataWindow dw = AppUIManager.createDataWindow(
				getShell(),
				AppObjectModel.getEntityInfo( new AppOID(81687L) )	// molTemplateSchedule
				);
			boolean ret;
			// The listener is registered and the window shown only if openNew returns true.
			ret = dw.openNew( null, new AppOID(81692L), iEntityID, null, null);
			if (ret)
			{
				// A closing window that was not saved, or whose entity has no ID, adds nothing.
				dw.addOnClosing( new Listener()
				{
					public void handleEvent( Event e )
					{
						if ( dw.isSaved() )	// On saving the new empty objecttype an oid is assigned
						{
							AppOID itemID = dw.getEntity().getID();
							if ( itemID != null )
								addItem(itemID);
						}
					}
				});
				dw.show();
			}
		}
		catch (Throwable t)
		{
			AppMessageBox.showError(t);
		}
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
	}

	/** Adds an access entry for the given template. */
	protected void addItem(AppOID itemID)
	{
		if (itemID != null)
		{
			// The new access record uses this field's attribute selection, so the folder and
			// category paths read below are included.
			IAppEntity eAccess = oEntitySet.addNew( getAttributeSelection() );
			eAccess.setValue( lItemAttribute, itemID );
			eAccess.transferChanges(); 	// Transfer to folder for category and folder information!
			String folderName = eAccess.getValueAsString( new AppOID[] {new AppOID(2858156061L), new AppOID(633318810911259L),new AppOID(281478465519712L) });//Template folder name
			String category = eAccess.getValueAsString( new AppOID[] {new AppOID(2858156061L), new AppOID(281480851816637L),new AppOID(281478465519712L) });//Template category name

			// Rows added by the user are never marked as default.
			addItem( eAccess.getID(), itemID, false, folderName, category );
		}
	}

	protected void addItem( AppOID oid, AppOID itemID, boolean defaultItem, String folderName, String templateCategory )
	{
		// A template that cannot be found, or that belongs to another entity type, is silently
		// dropped.
		AppTemplateInfo templateInfo = AppTemplates.getTemplate( itemID );
		if (( templateInfo != null) && ( templateInfo.getEntityID().equals(iEntityID) ))
			addItem( oid, itemID, defaultItem, templateInfo.getEntityInfo(), folderName, templateCategory);	// use TemplateInfo instead of itemEntityInfo !!!
	}

	/** Called when the user wants to view/edit a template form */
	protected void modifyRow(TypedEvent e)
	{
		// Does nothing when the field is disabled, and acts only when exactly one row is selected.
		if ( bEnabled )
		{
			try
			{
				AppCursor.openWaitCursor(getShell());

				AppListView.ListItem[] selectedItems = oField.getSelectedItems();
				if ( selectedItems != null && selectedItems.length == 1 )
				{
					AppListView.ListItem selectedItem = selectedItems[0];
					String sFormID = (String)selectedItem.getSubItem(3);	// column with FormID (invisible)
					if ( sFormID != null && sFormID.length() > 0 )
					{
						final IAppDataWindow dw = AppUIManager.createDataWindow(
							getShell(),
							AppObjectModel.getEntityInfo( new AppOID(81687L) )  // molTemplateSchedule
							);
						// A form ID that is not a valid AppOID string throws here and is reported
						// by the catch.
						dw.open( new AppOID( sFormID ), false );
						dw.show();
					}
				}
			}
			catch (Throwable t)
			{
				AppMessageBox.showError(t);
			}
			finally
			{
				AppCursor.closeWaitCursor(getShell());
			}
		}
	}

	protected String getName(AppOID id)
	{
		// The display name is the template info's toString.
		return AppTemplates.getTemplate(id).toString();
	}
	protected String getType(AppOID id)
	{
		// Templates have no type text.
		return null;
	}

	protected void fillNotSelectedItems()
	{
		// Adds each template of the current entity type once: contains skips duplicates, and
		// existing entries are never removed here.
		AppTemplateInfo[] forms = AppTemplates.getTemplates();
		for (int i = 0; i < forms.length; i++)
			if ( ( forms[i].getEntityID().equals(iEntityID) ) && ( !vNotSelectedItems.contains(forms[i].getID()) ) )
				vNotSelectedItems.addElement( forms[i].getID() );
	}

	public static AppAttributeSelection getAttributeSelection()
	{
		// Builds a new selection on every call, listing the ID, template, role and default
		// attributes plus the two paths addItem reads.
		AppAttributeSelection sel = new AppAttributeSelection();

		sel.putValue( 21L );//ID
		sel.putValue( 2858156061L );//Template
		sel.putValue( 2858156059L );//Role
		sel.putValue( 281478444154992L );//Standard
		sel.putValue( new AppOID[] {new AppOID(2858156061L), new AppOID(633318810911259L),new AppOID(281478465519712L) });//Template folder name
		sel.putValue( new AppOID[] {new AppOID(2858156061L), new AppOID(281480851816637L),new AppOID(281478465519712L) });//Template category name

		return sel;
	}
}
