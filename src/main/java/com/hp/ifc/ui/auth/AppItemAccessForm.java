/*
 * Provides the dialog that edits one access-item entity: a subject field above a tab folder whose
 * pages hold the entity, form, view, template and action access fields, each bound to its own
 * attribute through the binder. The constructor routes every form event to formEvent. On event
 * type 7 with role 3, formEvent disposes three of the pages. On event type 5, it calls onClosing,
 * which commits pending edits and lets the window close only if save succeeds. formEvent uses the
 * tab fields that createDataPane assigns. The Details button opens AppAdvancedItemAccessForm on
 * the same entity and restores a value snapshot if that form is cancelled.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Data Form for the ItemAccessForm<p>
 *
 */
public class AppItemAccessForm extends AppDataDialog
{
	/**
	 * Tab folder kept so formEvent can reset the selection after it disposes pages.
	 */
	private TabFolder tc;
	/**
	 * Only these three pages are kept as fields, because formEvent disposes exactly them; the view
	 * and template pages are local to createDataPane.
	 */
	private TabItem pItems;
	private TabItem pFormAccess;
	private TabItem pActionAccess;
	
	public final static String REVISION = "$Revision: 31 $";
	
	/** Creates a new datawindow. */
	public AppItemAccessForm( Shell shell )
	{
		// The attribute selection starts empty and is filled by createBaseSelection at the end of
		// createDataPane.
		super( shell, AppObjectModel.getEntityInfo( new AppOID(224L)), new AppAttributeSelection(), AppUIManager.getLabelText( 281484917605146L ) );
		
		// Every event from this listener is cast to FormEvent before dispatch.
		addOnFormEvent( new Listener() {public void handleEvent(Event event) { formEvent((FormEvent) event); }});
	}
	
	/** Create the default buttons for the Dialog. */
	protected void createDefaultButtons()
	{
		// Relabels button 0 with the same caption createButtonsForButtonBar gives it.
		getButton(0).setText(AppUIManager.getCaptionText( 222877L, false ));
	}
	
	/**
	 * Two buttons: id 0, which JFace uses as OK_ID and which is the default button, and
	 * DETAILS_ID, which buttonPressed handles itself.
	 */
	protected void createButtonsForButtonBar( Composite parent )
	{
		createButton(parent, 0, AppUIManager.getCaptionText( 222877L, false ), true);
		createButton(parent, IDialogConstants.DETAILS_ID, AppUIManager.getCaptionText( 281484917605148L, false ), false);
	}

	/**
	 * Details opens the advanced item access (view, modify, new, delete...) of the same access item;
	 * its Cancel takes back only what was changed there, not what was set here.
	 */
	protected void buttonPressed( int id )
	{
		// Every id except DETAILS_ID, including OK, keeps the inherited behaviour.
		if (id != IDialogConstants.DETAILS_ID)
			super.buttonPressed(id);
		else
		{
			final IAppEntity entity = getEntity();
			// Snapshot of the entity's current values, including edits already made in this
			// dialog, so a cancel in the advanced form returns to this state rather than to the
			// stored one.
			final Map<AppOID, Object> before = new HashMap<AppOID, Object>();
			// Attributes whose system type is 372965378 are left out of the snapshot and so are
			// never restored.
			for (AppAttributeInfo ai : entity.getEntityInfo().getAttributes())
				if (ai.getSystemType() != 372965378L)
					before.put(ai.getID(), entity.getValue(ai.getID()));
			AppAdvancedItemAccessForm advanced = new AppAdvancedItemAccessForm(getShell()) {
				// Writes back only values that Utils.equals reports as changed. If an attribute
				// went from A to B in the advanced form, it is set back to A; an untouched one
				// gets no setValue call. Returning true lets the cancel proceed.
				protected boolean cancelEditDataEntity()
				{
					for (Map.Entry<AppOID, Object> v : before.entrySet())
						if (!Utils.equals(entity.getValue(v.getKey()), v.getValue()))
							entity.setValue(v.getKey(), v.getValue());
					return true;
				}
			};
			// The advanced form shares this dialog's entity and read-only state, and it is shown
			// only if open succeeds.
			if (advanced.open(entity, getReadonly()))
				advanced.show();
		}
	}

	/** This window is closing. */
	protected void onClosing(Event e)
	{
		// Get and persist our settings...
		if (updatePendingChanges()) setAllowClosing(save());
	}
	

	/**
	 * Builds a 5-pixel-margin row layout with the subject first, then five tabs. The entity access
	 * page goes through addToPane; the form, view, template and action fields are constructed
	 * directly and bound by attribute OID. AppRoleForm adds nested selections under these same
	 * four OIDs.
	 */
	protected Control createDataPane( Composite parent, AppDataBinder binder )
	{
		AppDataPane dPane = new AppDataPane(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		dPane.setLayout(layout);

		AppSession session = AppUIManager.getSession();

		// Subject
		addToPane( dPane, 2243L, binder ); // Subject

		// Tab Folder for the Access pages. 
		tc = new TabFolder(dPane, SWT.TOP );
		tc.setLayoutData(new RowData(true));

		// Create Base Item Access Page
		{
			pItems = new TabItem(tc, 514 );
			pItems.setText(AppUIManager.getLabelText( 1000029L ));
			Composite tabPage = new Composite(tc, SWT.NULL);
			tabPage.setLayout(new FillLayout());
			pItems.setControl(tabPage);

			addToPane( tabPage, 281478402539614L, binder ); // Entity Access
		}

		// Create Form Access Page
		{
			pFormAccess = new TabItem(tc, 514 );
			pFormAccess.setText(AppUIManager.getLabelText( 102160L ));
			Composite tabPage = new Composite(tc, SWT.NULL);
			tabPage.setLayout(new FillLayout());
			pFormAccess.setControl(tabPage);
	
			AppFormAccessField formAccessField = new AppFormAccessField(session, tabPage, Integer.MIN_VALUE);
			binder.addBinding(new AppOID(2845376638L), formAccessField );
		}
		
		// Create View Access Page
		{
			TabItem pViewAccess = new TabItem(tc, 514 );
			pViewAccess.setText(AppUIManager.getLabelText( 1000052L ));
			Composite tabPage = new Composite(tc, SWT.NULL);
			tabPage.setLayout(new FillLayout());
			pViewAccess.setControl(tabPage);
	
			AppViewAccessField cView = new AppViewAccessField(session, tabPage, Integer.MIN_VALUE);
			binder.addBinding(new AppOID(2848784405L), cView );
		}
		
		// Create Template Access Page
		{
			TabItem pTemplateAccess = new TabItem(tc, 514 );
			pTemplateAccess.setText(AppUIManager.getLabelText( 81705L ));
			Composite tabPage = new Composite(tc, SWT.NULL);
			tabPage.setLayout(new FillLayout());
			pTemplateAccess.setControl(tabPage);
	
			AppTemplateAccessField cTemplates = new AppTemplateAccessField(session, tabPage, Integer.MIN_VALUE);
			binder.addBinding(new AppOID(2858156070L), cTemplates );
		}

		// Create Access Action page. 
		{
			pActionAccess = new TabItem(tc, 514 );
			pActionAccess.setText(AppUIManager.getLabelText( 2671706115L )); // Actions
			Composite tabPage = new Composite(tc, SWT.NULL);
			tabPage.setLayout(new FillLayout());
			pActionAccess.setControl(tabPage);

			AppActionAccessField cActions = new AppActionAccessField(session, tabPage, Integer.MIN_VALUE);
			binder.addBinding(new AppOID(2858090501L), cActions );
		}

		createBaseSelection( getAttributeSelection(), getEntityInfo() );

		return dPane;
	}
	
	/** Hides the item, form and action pages for role 3 once the entity is loaded; saves on closing. */
	private void formEvent( FormEvent e )
	{
		// On event 7 the entity's role decides which pages remain.
		if (e.type == 7 )
		{
			// Get the value of the entity's Role field, whose OID is 2242.
			AppOID role = getEntity().getSubOID( 2242L );
			if ( role != null && role.longValue() == 3L )
			{
				// Pages are created in the order items, form, view, template, actions. Disposing
				// the items, form and action pages leaves view and template, so selection index 0
				// becomes the view page.
				pItems.dispose();
				pFormAccess.dispose();
				pActionAccess.dispose();
				tc.setSelection(0);
			}
		}
		else if (e.type == 5 )
		{
			// Event 5 saves through the same path as an explicit close.
			onClosing(e);
		}
	}
}
