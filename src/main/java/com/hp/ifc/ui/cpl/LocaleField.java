package com.hp.ifc.ui.cpl;

import com.hp.idk.rep.WFLocale;
import com.hp.ifc.types.AppLocale;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Widget to edit locale fields.
 *
 */
public class LocaleField extends AppComboBoxField
{
    private boolean bEvent = false;
    private Integer currentId;
    public static final String REVISION = "$Revision: 4 $"; //$NON-NLS-1$


	/**
	 * Constructs a new instance of this class given its parent and a style value describing its behavior and appearance.
	 * <p>The style value is either one of the style constants defined in class SWT which is applicable to instances of this class,
	 * or must be built by bitwise OR'ing together (that is, using the int "|" operator) two or more of those SWT style constants.
	 * The class description lists the style constants that are applicable to the class. Style bits are also inherited from superclasses. 
	 * @param session application user session
	 * @param parent a widget which will be the parent of the new instance (cannot be null)
     * @param style the SWT style
     * @see SWT
	 */
	public LocaleField(AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
	}

	/**
	 * Sets the current field value.
     * @param value the new value
	 */
	public void setValue(Object value)
	{
		if (value instanceof Integer)
		{
			// Events are suppressed while the combo is filled and selected, so setting a value
			// does not report a user text change.
			bEvent = false;
			currentId = (Integer)value;
			String sList = WFLocale.getLanguageDescription(currentId);
			// A locale without description is shown as a single blank so the item still has text
			// to select.
			if (sList == null) sList = " ";
            ListItem item = new ListItem(sList == null ? " " : sList, currentId);
            addItem(item);
            this.getCombo().select(this.getCombo().indexOf(sList));
            bEvent = true;
		}
		else
			currentId = null;
	}

    /**
     * Returns the current field value.
     */
    public Object getValue()
    {
        ListItem l = (ListItem)getSelectedItem();
        return (l == null ? null : l.getValue());
    }
    
	/**
	 * Text changes are forwarded only outside setValue and populateList.
	 */
	protected void fieldTextChanged()
	{
		if (bEvent)
			super.fieldTextChanged();
	}

    public void populateList()
	{
		bEvent = false;
		Vector<AppOID> vLocales = new Vector<AppOID>();
		// Locales that already exist as entities are collected so they can be left out of the
		// list.
		IAppEntitySet esLocales = AppUIManager.getEntityHome(new AppOID(204L)).find(
			new AppAttributeSelection(), null);
		AppOID[] idlist = esLocales.getIdList();
		for (int i = 0; i < idlist.length; i++)
		{
			vLocales.addElement(idlist[i]);
		}

		Combo cb = (Combo)getDelegate();
		cb.removeAll();

        // get locales from server
        Hashtable supportedLocales = AppLocale.getSupportedLocales();
		// sort the locale list
        TreeSet<AppLocale> locales = new TreeSet<AppLocale>(new Comparator<AppLocale>()
        {
            public int compare(AppLocale o1, AppLocale o2)
            {
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }
        });
        // Keeps the numeric id of each locale, since the sorted set holds only the locale objects.
        HashMap<AppLocale, Integer> map = new HashMap<AppLocale, Integer>();
		// fill in the list, add it to sorted array
		Enumeration e = supportedLocales.keys();
		while (e.hasMoreElements())
		{
			int msId = ((Integer)e.nextElement()).intValue();
			
			AppLocale l = new AppLocale(msId);
            locales.add(l);
            map.put(l, msId);
        }        

        // all locales found, put them into the list
        for (AppLocale l : locales)
        {
            int msId = map.get(l);
			Object item = new ListItem(l.getDisplayName(),  new Integer(msId));
            // Only locales not yet defined are offered; the current id is selected if it is among
            // them.
            if (!vLocales.contains(new AppOID(msId)))
			{
				cb.add(l.getDisplayName());
                // The list item is stored under its index as a string key, matching its position
                // in the combo.
                cb.setData(String.valueOf(cb.getItemCount() - 1), item);
                if(currentId!=null && currentId.intValue()==msId)				
                    cb.select(cb.indexOf(l.getDisplayName()));				
			}
		}
		bEvent = true;
	}
}
