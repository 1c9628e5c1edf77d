/*
 * Provides the dialog that edits a role entity: a name field and a tab folder with access,
 * children, accounts and customization pages. createDataPane also extends the attribute selection
 * with the nested selections of the four access field classes, so their records load with the
 * role. When event type 7 arrives for the entity with ID 3, handleFormEvent disposes the children
 * and customization pages. okPressed puts eleven display names into the static AppAudit.FIELD map
 * just before the inherited save and removes the same eleven keys right after it.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AppRoleForm extends AppDataDialog
{
	/**
	 * Kept so handleFormEvent can reselect the first tab after disposal.
	 */
	private TabFolder tc;
	/**
	 * Only these two pages are fields, because handleFormEvent disposes them.
	 */
	private TabItem pChildren;
	private TabItem pCustomization;
	
	public final static String REVISION = "$Revision: 10 $";
	
	/** Creates a new datawindow. */
	public AppRoleForm(Shell shell)
	{
		// The same entity info supplies both the edited type and the dialog title.
		super( shell, AppObjectModel.getEntityInfo( new AppOID(202L)), new AppAttributeSelection(), AppObjectModel.getEntityInfo( new AppOID(202L)).getText() );

		addOnFormEvent( new Listener() {public void handleEvent(Event event) { handleFormEvent((FormEvent) event); }});
	}

	/**
	 * The dialog will not shrink below 400 by 500 pixels.
	 */
	protected Point getMinimumSize()
	{
		return new Point(400, 500);
	}

	protected Control createDataPane( Composite parent, AppDataBinder binder )
	{
		// One RowLayout instance is reused by the pane and every tab page, so a change to its
		// margins or spacing affects all of them.
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginLeft   = 5;
		layout.marginRight  = 5;
		layout.marginTop    = 5;
		layout.marginBottom = 5;
		layout.spacing      = 5;

		AppDataPane dPane = new AppDataPane(parent);
		dPane.setLayout(layout);

		// Name
		addToPane( dPane, 2022L, binder ); // Name

		// Tab Folder
		tc = new TabFolder(dPane, SWT.TOP );
		tc.setLayoutData(new RowData(true));

		// Tab Access
		TabItem pItems = new TabItem(tc, 514 );
		pItems.setText(AppUIManager.getLabelText( 70821L )); // Access
		Composite pageContent = new Composite(tc, SWT.NULL);
		pageContent.setLayout(layout);
		// addToPane returns the created control, which is then stretched with RowData.
		Control entityAccess = addToPane( pageContent, 2024L, binder );
		entityAccess.setLayoutData(new RowData(true));
		pItems.setControl(pageContent);

		// Tab Children
		pChildren = new TabItem(tc, 514 );
		pChildren.setText(AppObjectModel.getAttributeInfo(new AppOID(2025L)).getText());
		pageContent = new Composite(tc, SWT.NULL);
		pageContent.setLayout(layout);
		// Built with createDataField instead of addToPane, so addToSelection must register
		// attribute 2025 by hand. The cast requires the created control to be an
		// AppAbstractDataField.
		Control cChilds = AppUIManager.createDataField( pageContent, 2025L, binder );
		((AppAbstractDataField) cChilds).setLayoutData(new RowData(true));
		addToSelection( cChilds, 2025L );
		pChildren.setControl(pageContent);

		// Account Text
		TabItem pAccounts = new TabItem(tc, 514 );
		pAccounts.setText(AppUIManager.getCaptionText( 988610562L, false ));
		pageContent = new Composite(tc, SWT.NULL);
		pageContent.setLayout(layout);
		// Same pattern as the children page, for attribute 70544.
		Control cAccounts = AppUIManager.createDataField( pageContent, 70544L, binder );
		((AppAbstractDataField) cAccounts).setLayoutData(new RowData(true));
		addToSelection( cAccounts, 70544L );
		pAccounts.setControl(pageContent);

		// Attribute selection
		createBaseSelection( getAttributeSelection(), getEntityInfo() );
		// Nests each access field's own selection under the attribute it edits. These are the same
		// OIDs that AppItemAccessForm binds its access fields to.
		getAttributeSelection().putValue( 2845376638L, AppFormAccessField.getAttributeSelection() );
		getAttributeSelection().putValue( 2858156070L, AppTemplateAccessField.getAttributeSelection() );
		getAttributeSelection().putValue( 2858090501L, AppActionAccessField.getAttributeSelection() );
		getAttributeSelection().putValue( 2848784405L, AppViewAccessField.getAttributeSelection() );

		// Customization		
		pCustomization = new TabItem(tc, 514 );
		pCustomization.setText(AppUIManager.getCaptionText( 281480598978561L, false )); // Customization
		pageContent = new Composite(tc, SWT.NULL);
		pageContent.setLayout(layout);
		pCustomization.setControl(pageContent);
		addToPane( pageContent, 281480598061257L, binder ); // Show Fields
		addToPane( pageContent, 281480598061249L, binder ); // Col width
		addToPane( pageContent, 281480598061253L, binder ); // Sort Field
		addToPane( pageContent, 281480598061245L, binder ); // Sort Direction
		addToPane( pageContent, 281485031506263L, binder ); // Sync Field
		addToPane( pageContent, 281480598061261L, binder ); // Object Sort Field
		addToPane( pageContent, 281480598061265L, binder ); // Object Sort Order
		addToPane( pageContent, 281480975155201L, binder ); // Summenspalten
		addToPane( pageContent, 633318797083133L, binder ); // Gruppenansicht
		addToPane( pageContent, 633318795772415L, binder ); // Gruppenhierarchie 
		// Packs the pane once all pages are filled.
		dPane.pack();

		return dPane;
	}

	private void handleFormEvent(FormEvent e)
	{
		if (e.type == 7 )
		{
			// The null check protects the ID lookup if the event arrives before an entity is set.
			if ( getEntity() != null && getEntity().getID().longValue() == 3L )
			{
				pChildren.dispose();
				pCustomization.dispose();
				// Tabs are access, children, accounts, customization. With children and
				// customization disposed, index 0 is the access page.
				tc.setSelection(0);
			}
		}
	}
	/**
	 * The audit names are only registered while super.okPressed runs.
	 */
	protected void okPressed()
	{
		// Register audit field names for the duration of the save
		String pHistoryLines= AppObjectModel.getEntityInfo(new AppOID(555155499L)).getText();
		// The first three names use label 2245 and the next three use label 1000037. Each name is
		// prefix, space, label, space, field name: with prefix P, label L and field name F it
		// reads "P L F".
		AppAudit.FIELD.put(new AppOID(281481166520340L),pHistoryLines + " " + AppUIManager.getLabelText(2245L) + " " +AppUIManager.getLabelText(281481282256897L)   );//Informationsornen
		AppAudit.FIELD.put(new AppOID(281481166520396L),pHistoryLines + " " + AppUIManager.getLabelText(2245L) + " " + AppAudit.getFieldName(null,new AppOID(281481166520396L)) );//Vertretungsregelung
		AppAudit.FIELD.put(new AppOID(281481166520403L),pHistoryLines + " " + AppUIManager.getLabelText(2245L) + " " + AppAudit.getFieldName(null,new AppOID(281481166520403L)) );//Benutzerinformationen
		AppAudit.FIELD.put(new AppOID(281481166520347L),pHistoryLines + " " + AppUIManager.getLabelText(1000037L) + " " +AppUIManager.getLabelText(281481282256897L)   );//Informationsornen
		AppAudit.FIELD.put(new AppOID(281481166520382L),pHistoryLines + " " + AppUIManager.getLabelText(1000037L) + " " + AppAudit.getFieldName(null,new AppOID(281481166520382L)) );//Vertretungsregelung
		AppAudit.FIELD.put(new AppOID(281481166520389L),pHistoryLines + " " + AppUIManager.getLabelText(1000037L) + " " + AppAudit.getFieldName
		(null,new AppOID(281481166520389L)) );//Benutzerinformationen
		
		// These five names reuse the labels that AppItemAccessForm gives its access tabs.
		AppAudit.FIELD.put(new AppOID(281478402539614L), AppUIManager.getLabelText(1000029L)   );//Zugriff auf Elemente/Tabs
		AppAudit.FIELD.put(new AppOID(2858090501L), AppUIManager.getLabelText(2671706115L)   );//Zugriff auf Aktionen/Tabs
		AppAudit.FIELD.put(new AppOID(2845376638L), AppUIManager.getLabelText(102160L)   );//Zugriff auf Formulare
		AppAudit.FIELD.put(new AppOID(2858156070L), AppUIManager.getLabelText(81705L)   );//Zugriff auf Vorlage
		AppAudit.FIELD.put(new AppOID(2848784405L), AppUIManager.getLabelText(1000052L)   );//Zugriff auf Anzeigen
		
		// Save runs while all eleven entries are present; the removals below drop exactly the keys
		// put above.
		super.okPressed();
		AppAudit.FIELD.remove(new AppOID(281481166520340L));//Informationsornen
		AppAudit.FIELD.remove(new AppOID(281481166520396L));//Vertretungsregelung
		AppAudit.FIELD.remove(new AppOID(281481166520403L)); //Benutzerinformationen
		AppAudit.FIELD.remove(new AppOID(281481166520347L));//Informationsornen
		AppAudit.FIELD.remove(new AppOID(281481166520382L));//Vertretungsregelung
		AppAudit.FIELD.remove(new AppOID(281481166520389L)); //Benutzerinformationen
		
		AppAudit.FIELD.remove(new AppOID(281478402539614L));//Zugriff auf Elemente/Tabs
		AppAudit.FIELD.remove(new AppOID(2858090501L)); //Zugriff auf Aktionen/Tabs
		AppAudit.FIELD.remove(new AppOID(2845376638L)); //Zugriff auf Formulare
		AppAudit.FIELD.remove(new AppOID(2858156070L)); //Zugriff auf Vorlage
		AppAudit.FIELD.remove(new AppOID(2848784405L)); //Zugriff auf Anzeigen
		
	}
}
