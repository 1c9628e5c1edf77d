/*
 * Fills an editable combo with the display names of every record of the referenced entity. They
 * are sorted by the ordering attribute when the entity has one and by the display name otherwise.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class AppWritableComboBoxField extends AppComboBoxField {

	protected int getComboStyle(){ return SWT.DROP_DOWN;}
  
	public AppWritableComboBoxField(AppSession session, Composite parent, int style){
		super(session, parent, style);
	}

	/**
	 * Loads key, display name and, when set, the ordering attribute for all records; a failure is
	 * shown in a message box titled with the field label. items is reset to an empty array after
	 * loading.
	 */
	protected void popItems(Object[] items){
		try
		{
			AppEntityInfo oEntityToInfo = getEntityInfo();

			AppAttributeSelection listSel = new AppAttributeSelection();

			listSel.putValue(oEntityToInfo.getPrimaryKeyID());
			listSel.putValue(oEntityToInfo.getDefaultShowAttributeID());
			if (oEntityToInfo.getOrderingAttributeID() != null)
				listSel.putValueIfNotExists(oEntityToInfo.getOrderingAttributeID());

			AppEntityHome home = AppUIManager.getSession().getEntityHome(oEntityToInfo.getID());	
			AppRecordset rSetListBoxData = home.find(listSel, null).getRecordset();
			
			if (rSetListBoxData != null && !rSetListBoxData.getBOF() ){
				fillListBox(rSetListBoxData);}
			this.items = new Object[0];
		}
		catch (Throwable t)
		{
			  AppMessageBox.showError(getLabelText(), t);
		}
	}

	private void fillListBox(AppRecordset rs){

			AppEntityInfo oEntityToInfo = getEntityInfo();

			// Columns follow the selection order: 1 is the display name and 2 the ordering
			// attribute.
			rs.setSort(new int[] {oEntityToInfo.getOrderingAttributeID() == null
					? 1
					: 2}); //код по которому идет сортировка

			Combo cb = (Combo)getDelegate();
			rs.moveFirst();
			cb.removeAll();
            // When the field is not required, a blank first entry maps to null. Every entry's data
            // is keyed by its index as a string, so index 3 is read under "3".
            if (! getRequired()){
                cb.add("");
                cb.setData(String.valueOf(cb.getItemCount() - 1), null);
            }
            AppField fields[]  = rs.getFields();
            AppField fList     = fields[1];
            AppField field     = fields.length > 2 ? fields[2] : null;
            String   sList;
			while (!rs.getEOF()){
				// A null display name becomes an empty entry rather than being skipped, so the
				// list has one entry per record.
				sList= fList.getString() == null ? "" : fList.getString();
                cb.add(sList);
				cb.setData(String.valueOf(cb.getItemCount() - 1),sList);
				rs.moveNext();
			}
	}

	public static final String REVISION = "$Revision: 5 $";
}
