/*
 * Shows and edits the Quick View column layout: the value is an entity set of column entities,
 * each with a nested set of ordered attributes. setValue reads that set into a sorted array of
 * AppFieldInfo and shows it as text; onChoose lets the user pick new fields in an
 * AppFieldsCustomizer, then deletes every existing column and updateFieldInfo writes the new ones
 * back. oEntitySet, oEntityID and oFields are shared between these steps, so setValue must have
 * received an entity set before onChoose runs.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppFieldsCustomizer;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

/**
 * An AppQuickViewSelectionField enables the user to edit the fields for Quick View.
 * Accordingly, it may be used on a report entity used as Quick View, and opens a
 * {@link com.hp.ifc.ui.AppFieldsCustomizer} on a selection event.
 * <p/>
 * The value of this field is the entity set of columns; each column holds its position,
 * alignment, visibility, width and the sorted list of attributes it shows.
 * 
 * @see com.hp.ifc.ui.AppFieldsCustomizer
 * @see com.hp.ifc.rep.views.AppFieldInfo
 *
 */
public class AppQuickViewSelectionField extends AppChooserField {
	public final static String REVISION = "$Revision: 8 $";

	protected IAppEntitySet oEntitySet;
	protected AppFieldInfo[] oFields;
	/**
	 * Cache of the fields the current role may choose, filled on the first onChoose and cleared by
	 * every setValue.
	 */
	protected AppFieldInfo[] fisAvailable;
	protected AppOID oEntityID;
	/**
	 * Selection used to open or create a column entity; it nests asSortedFields under the column's
	 * attribute list so that list's entries are read with their position and attribute id.
	 */
	protected final AppAttributeSelection asFields = new AppAttributeSelection(); 
	protected final AppAttributeSelection asSortedFields = new AppAttributeSelection();
	
	/**
	 * Creates a new AppQuickViewSelectionField
	 *
	 * @param ses the AppSession to use for this field to read meta data
	 * @param parent the parent Composite of the field
	 * @param alignment the alignment of this field.
	 */
	public AppQuickViewSelectionField(AppSession ses, Composite parent, int alignment) {
		super(ses, parent, alignment);
		asSortedFields.putValue(21L);
		asSortedFields.putValue(428277764L);
		asSortedFields.putValue(428277767L);
		asSortedFields.putValue(428277765L);
		asFields.putValue(21L);
		asFields.putValue(428015633L);
		asFields.putValue(428539906L, asSortedFields);
		asFields.putValue(428015639L);
		asFields.putValue(428671011L);
		asFields.putValue(428015630L);
		asFields.putValue(428015636L);
	}
	
	protected int getLineNumber() {
		return 3;	
	}
	protected IAppChooser getChooser(){
		return null;
	}
	protected void onChoose(){
		AppEntityInfo ei = AppObjectModel.getEntityInfo(oEntityID);
		if (fisAvailable == null) {
			fisAvailable = AppFieldInfo.getAvailableFields(AppUIManager.getSession().getRoleInfo(), ei);
		}
		AppFieldsCustomizer dlg = new AppFieldsCustomizer(getShell(), oEntityID, oFields, fisAvailable, false);
		int nReturn = dlg.showDialog();
		// Only a return of 0 applies the choice; any other result leaves the entity set untouched.
		if (nReturn == 0) {
			// new fields selected, delete old ones
			try {
				AppCursor.openWaitCursor(getShell());
				// Existing columns are all deleted rather than matched, then the new fields are
				// stored on the parent's entity info and re-added as fresh column entities.
				AppOID[] list = oEntitySet.getIdList();
				for (int i=0;i<list.length;i++) {
					oEntitySet.delete(list[i]);
				}
				oFields=dlg.getFields();
				AppObjectModel.getEntityInfo(oEntitySet.getParent().getID()).setQuickViewSelection(oFields);
				updateFieldInfo();
			} finally {
				// The wait cursor is closed even if deleting or re-adding fails.
				AppCursor.closeWaitCursor(getShell());
			}
			
		}
		dlg.dispose();
	}
	/** 
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#onFormat()
	 */
	public void onFormat() {
	}
	protected void updateFieldInfo() {
		AppEntityInfo ei = AppObjectModel.getEntityInfo(oEntityID);
		getEdit().setText(ViewUtils.toString(ei, oFields));
		// Positions come from array order: the first chosen field gets column position 0, the next
		// 1, and so on.
		for (int i = 0;i<oFields.length;i++) {
			AppFieldInfo oFieldInfo = oFields[i];
			IAppEntity oColumn = oEntitySet.addNew(asFields);
			oColumn.beginEdit();
			oColumn.setValue(428015639L, new Integer(i));
			oColumn.setValue(428015633L, new Integer(oFieldInfo.getAlignment()));
			oColumn.setValue(428015630L, new Boolean(oFieldInfo.getVisible(AppUIManager.getSession().getRoleInfo(), ei)));
			oColumn.setValue(428015636L, new Integer(oFieldInfo.getWidth()));
			IAppEntitySet oSortedAttributeEntitySet = (IAppEntitySet)oColumn.getValue(428539906L);
			AppOID[] oAttribute = oFieldInfo.getAttribute();
			// Each attribute of a column becomes one nested entity with its index j as position,
			// so setValue can restore the order; these are transferred before the column itself.
			for (int j=0;j<oAttribute.length;j++) {
				IAppEntity oSortedAttribute = oSortedAttributeEntitySet.addNew(asSortedFields);
				oSortedAttribute.setValue(428277764L, new Integer(j));
				oSortedAttribute.setValue(428277765L, oAttribute[j]);
				oSortedAttribute.transferChanges();
			}
			oColumn.transferChanges();
		}
	}
	
	public void setValue(Object value) {
		if (value instanceof IAppEntitySet) {
			// Compared by identity, so passing the same set again keeps the cached oFields;
			// fisAvailable is still reset below.
			if (oEntitySet != (IAppEntitySet)value) {
				oEntitySet = (IAppEntitySet)value;
				oEntityID = (AppOID)oEntitySet.getParent().getValue(21L);
				AppOID[] columns = oEntitySet.getIdList();
				Vector vColumns = new Vector();
				for (int i=0;i<columns.length;i++) {
					IAppEntity oColumn = oEntitySet.open(columns[i], asFields);
					Integer iColPosition = (Integer)oColumn.getValue(428015639L);
					Integer iAlignment = (Integer)oColumn.getValue(428015633L);
					Boolean bVisible = (Boolean)oColumn.getValue(428015630L);
					Integer iWidth = (Integer)oColumn.getValue(428015636L);
					IAppEntitySet oAttributes = (IAppEntitySet)oColumn.getValue(428539906L);
					AppOID[] attributeIds = oAttributes.getIdList();
					// Columns whose attribute list is empty are skipped and don't appear in
					// oFields.
					if (attributeIds.length > 0) {
						int length = attributeIds.length;
						AppOID[] sAttributes = new AppOID[length];
						for (int j=0;j<length;j++) {
							IAppEntity oAttribute = oAttributes.open(attributeIds[j], asSortedFields);
							AppOID oAttributeId = (AppOID)oAttribute.getValue(428277765L);
							int position = ((Integer)oAttribute.getValue(428277764L)).intValue();
							// Stored positions place each attribute; a position at or beyond the
							// count falls back to the read index. For example, three attributes
							// with positions 2, 0 and 1 land in slots 2, 0 and 1, while a position
							// of 5 read at j=1 goes to slot 1.
							if (position < length) {
								sAttributes[position] = oAttributeId;
							} else {
								sAttributes[j] = oAttributeId;
							}
						}
						AppFieldInfo fi = new AppFieldInfo(sAttributes);
						fi.setColPosition(iColPosition.shortValue());
						fi.setAlignment(iAlignment.intValue());
						fi.setVisible(bVisible.booleanValue());
						fi.setWidth(iWidth.intValue());
						vColumns.add(fi);
					}
				}
				oFields = (AppFieldInfo[] )vColumns.toArray(new AppFieldInfo[vColumns.size()]);
				// Sorted by AppFieldInfo's own comparison before the text is built.
				AppArrays.sort( (IAppComparable[]) oFields);
				getEdit().setText(ViewUtils.toString(AppObjectModel.getEntityInfo(oEntityID), oFields));
			}
		} else {
			// Any value that is not an entity set, including null, clears the field.
			oEntitySet = null;
			oEntityID = null;
			oFields = null;
			getEdit().setText("");
		}
		fisAvailable = null;
	}

	public String toString() {
		return getEdit().getText();
	}
	
	public Object getValue() {
		return oEntitySet;
	}

	/** 
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#getSubSelection(AppAttributeInfo)
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo ai) {
		// No sub-selection for a missing attribute or one without a target entity; otherwise a
		// clone of the target's default view selection is returned.
		if (ai == null || ai.getEntityToInfo() == null) {
			return null;
		}
		AppAttributeSelection oSubSel = (AppAttributeSelection)AppUIManager.getDataViewManager().getDefaultView(ai.getEntityToInfo()).toAttributeSelection().clone();
		return oSubSel;
	}
}
