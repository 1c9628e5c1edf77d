/*
 * Keeps a role's list of form assignments, working through the AppAccessField base class. The
 * constructor sets the attribute IDs for the assignment records, and addColumns adds the two list
 * columns. Rows are added by creating a form in a data window and edited by opening the selected
 * form. fillNotSelectedItems and addItem accept only forms of the current entity (iEntityID), and
 * fillNotSelectedItems also leaves out subforms. getAttributeSelection lists the attributes that
 * are loaded for an assignment.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Handelt die Liste der Zuweisungen
 * einer Rolle zu Masken, indem es eine (modifizierbare)
 * Liste aller Masken (ohne Unterformulare) anzeigt
 */
class AppFormAccessField extends AppAccessField
{
	/**
	 * Konstruktor.
	 * @param parent
	 * @param style
	 */
	public AppFormAccessField(AppSession session, Composite parent, int style)
    {
		super(session, parent, style);
		this.lObjectIDAttribute= 21L;						//ID
        this.lItemAttribute= 2845376631L;					//ItemID
        this.lRoleAttribute= 2842427414L;					//RoleID
        this.lItemAccessAttribute= 2845376638L;				//ItemAccessID
        this.lDefaultAttribute= 281478444154990L;			//Default
	}

    /**
     * Spaltennamen eintragen.
     */
    protected void addColumns()
    {
        // Two left-aligned columns, 300 and 100 pixels wide.
        addColumn(AppUIManager.getCaptionText(20L, false),300, IColumn.Alignment.LEFT);
        addColumn(AppUIManager.getCaptionText(281478447890526L, false),100, IColumn.Alignment.LEFT);
    }

	/**
	 * Neue Zeile hinzuf?gen.
	 */
	protected void addRow(SelectionEvent e)
	{
		try
		{
			AppCursor.openWaitCursor(getShell());
			//Maske ?ffnen
			final IAppDataWindow dw= AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(208L)));
			// Opens a data window for a new form bound to iEntityID; if openNew returns false, no
			// window is shown and no listener is added.
			boolean ret= dw.openNew(null, new AppOID(2083L), iEntityID, null, null);
			if (ret)
			{
				dw.addOnClosing(new Listener()
				{
					public void handleEvent(Event e)
					{
						// The new form is added only if the window closes after a save and the
						// saved entity has an ID, so cancelling adds nothing.
						if (dw.isSaved())
						{
							AppOID itemID= dw.getEntity().getID();
							if (itemID != null)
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

	/**
	 * F?gt eine neue Form zum Auswahlfeld hinzu.
	 * Nur Masken der eigenen Entit?t
	 */
	protected void addItem(AppOID oid, AppOID itemID, boolean defaultItem, String folderName, String templateCategory)
	{
		AppFormInfo formInfo= AppForms.getFormInfo(itemID);
		// Forms that are unknown or belong to another entity are dropped without any message.
		if (formInfo!=null && formInfo.getEntityInfoID().equals(iEntityID))//nur Masken der eigenen Entit?t
			addItem(oid, itemID, defaultItem, formInfo.getEntityInfo(), folderName, templateCategory);
	}

	/**
	 * Eintrag ?ndern.
	 */
	protected void modifyRow(TypedEvent e)
	{
		try
		{
			AppCursor.openWaitCursor(getShell());
			AppListView.ListItem[] sel= oField.getSelectedItems();
			// Works only with exactly one row selected. The form ID is read as a string from sub
			// item 3, and an empty or missing ID opens nothing.
			if (sel!=null && sel.length == 1)
			{
                AppListView.ListItem s= sel[0];
				String sFormID= (String)s.getSubItem(3);
				if (sFormID!=null && sFormID.length()>0)
				{
					//Maske ?ffnen
					IAppDataWindow dw= AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(new AppOID(208L)));
					dw.open(new AppOID(sFormID), false);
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

	/**
	 * Liefert Namen von Maske
	 */
	protected String getName(AppOID id)
	{
		// Expects id to name a known form, because the result of getFormInfo is used without a
		// null check.
		return AppForms.getFormInfo(id).toString();
	}

	/**
	 * Liefert den Typ der Maske.
	 */
	protected String getType(AppOID id)
	{
		// Forms have no type, so this always returns null.
		return null;
	}

    /**
     * Adds the IDs of the entity's forms that are not subforms. The contains check keeps repeated
     * calls from adding an ID twice.
     */
    protected void fillNotSelectedItems()
    {
        AppFormInfo forms[] = AppForms.getForms();

        for (int i = 0; i < forms.length; i++)
        {
            if (forms[i].getEntityInfoID().equals(iEntityID))
            {
                if (!forms[i].isSubForm()
                    && !vNotSelectedItems.contains(forms[i].getID()))
                {
                    vNotSelectedItems.addElement(forms[i].getID());
                }
            }
        }
    }

    /**
     * Holds four of the attributes set in the constructor; the item-access attribute is not among
     * them.
     */
    public static AppAttributeSelection getAttributeSelection()
    {
        AppAttributeSelection sel= new AppAttributeSelection();

        sel.putValue(21L); //ID
        sel.putValue(2845376631L);//Item
        sel.putValue(2842427414L);//Role
        sel.putValue(281478444154990L);//Default
        return sel;
    }
}
