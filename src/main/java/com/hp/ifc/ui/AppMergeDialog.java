/*
 * Compares an entity the user edited with a freshly reloaded copy, writes the user's own changes
 * into the reloaded copy where it can, and lists every attribute that differs in a grid. The
 * constructor defines one seven-field recordset schema that is shared by the grid columns and by
 * the rows that merge appends. merge walks the entity's attribute selection, adds one recordset
 * row per reported attribute, and then copies all rows into GridRecordSet objects for the viewer.
 * If no attribute failed to merge and auto-close is on, an active AppDataForm is closed
 * afterwards.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.AbstractColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityCheck;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppMergeDialog extends AppDialog {

	private GridViewer listview;
	/**
	 * Holds one record per reported attribute; by index the fields are icon name, attribute name,
	 * reloaded value, user value, reloaded-changed flag, user-changed flag and result text.
	 * Records are never removed, so rows from earlier merge calls stay here.
	 */
	private final AppRecordset rs = new AppRecordset();
	/**
	 * Set by any conflict or failed write and never reset; while true, merge does not auto-close
	 * the form.
	 */
	private boolean mergeImpossibleOccurs = false;
	private AppAbstractForm activeForm = null;
	private boolean autoCloseDataForm = true;
	private AppField[] tableFields = null;
	
	public AppMergeDialog(Shell shell, AppAbstractForm activeForm) {
		super(shell);
		this.activeForm = activeForm;
		setOnlyCloseButton();
		setResizable();
		setHelpAvailable(false);
		setShowStatusBar(false);
		setText(281478459490397L);
		setIcon("commands\\Reference");
		AppFieldFactory fFact =  AppFieldFactory.getInstance();
		tableFields = new AppField[7];
		tableFields[0] = fFact.createField(7, AppUIManager.getLabelText(738983945L), 255);			
		tableFields[1] = fFact.createField(7, AppUIManager.getLabelText(2464153907L), 255);
		tableFields[2] = fFact.createField(8, AppUIManager.getLabelText(281478459490400L), 65535);
		tableFields[3] = fFact.createField(8, AppUIManager.getLabelText(281478459490403L), 65535);
		tableFields[4] = fFact.createField(1, AppUIManager.getLabelText(281478459490406L), 0);
		tableFields[5] = fFact.createField(1, AppUIManager.getLabelText(281478459490409L), 0);
		tableFields[6] = fFact.createField(7, AppUIManager.getLabelText(281478459490397L), 255);
		rs.setFields(tableFields);
		rs.open();
		// Must come after tableFields is filled, because createDialogArea builds one column per
		// entry of tableFields.
		create();		
	}

	/*
	 *  (non-Javadoc)
	 * @see com.hp.ifc.ui.AppDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		listview = new GridViewer(comp);

		listview.getTree().setLayoutData(new GridData(SWT.FILL  , SWT.FILL , true, true));
		
		listview.setUseHashlookup(true);

		final int fieldLength = tableFields.length;
		for (int i = 0; i < fieldLength; i++) {
			final String name = tableFields[i].getName();
			AbstractColumn column = new AbstractColumn() {
					// The anonymous column cannot capture i, so it finds its index by header text:
					// the empty header of column 0 maps to 0, any other header maps to the first
					// field with that name, and an unknown header gives -1.
					private int getCurrentColumn() {
						if (getColumnHeaderText().equals("")) //$NON-NLS-1$
							return 0;						
						for (int c = 0; c < fieldLength; c++)
							if (getColumnHeaderText().equals(tableFields[c].getName()))
								return c;
						return -1;
					}
					
					public Object getValue(Object obj) {
						int col = getCurrentColumn();
						if (col>=0) {
							GridRecordSet row = (GridRecordSet) obj;
							return row.getValue(col);
						}
						return ""; //$NON-NLS-1$
					}

					public String getLabel(Object obj) {
						int col = getCurrentColumn();
						// The icon column and the checkable columns show no text label.
						if ((col==0)||(tableFields[col].getType()==1))
							return ""; //$NON-NLS-1$
						return super.getLabel(obj);
					}
					
					public Image getImage(Object obj) {
						int col = getCurrentColumn();
						// Only column 0 turns its string value into an icon, and only when that
						// name is non-empty.
						if (col==0) {
							GridRecordSet row = (GridRecordSet) obj;
							String icon = (String) row.getValue(0);
							if ((icon!=null)&&(icon.length()>0)) {
								return AppUIManager.getImageProvider().getIcon(icon);
							}
						}
						return super.getImage(obj);
					}
				};
				
			// Column 0 keeps an empty header, which getCurrentColumn relies on to recognise it.
			column.setColumnHeaderText((i==0)?"":name); //$NON-NLS-1$
			column.setResizable(true);
			if (tableFields[i].getType()==1)
				column.setCheckable(true);
			listview.addColumns(new IColumn[] {column});
		}
		
		return comp;
	}

	public void merge(IAppEntity myEntity, IAppEntity reloadedEntity) {
		AppAttributeSelection selection = myEntity.getSelection();
		int size = selection.getSize();
		for (int i = 0; i<size;i++) {
			AppAttributeSelection subSelection = selection.getSubSelection(i);
			AppOID attributeID = selection.getAttributeId(i);
			AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attributeID);
			// Dependent attributes of this system type that have a sub-selection are expanded one
			// level, so each sub-attribute is merged as a two-element path, for example {address,
			// city}; every other attribute is merged as a one-element path.
			if (ai.isDependent() && ai.getSystemType()==372965377L && subSelection!=null) {
				int size2 = subSelection.getSize();
				for (int j = 0; j<size2;j++) {
					AppOID attributeID2 = subSelection.getAttributeId(j);					
					merge(myEntity, reloadedEntity, new AppOID[] {attributeID , attributeID2 });
				}				
			}
			else merge(myEntity, reloadedEntity, new AppOID[] { attributeID });
		}
		buildGridRecordSet();		
		// Auto-close needs all three conditions, so any single merge conflict keeps the form open.
		if ((autoCloseDataForm) && (mergeImpossibleOccurs==false) && (activeForm instanceof AppDataForm))		
			activeForm.close();
	}
	
	private void merge(IAppEntity myEntity, IAppEntity reloadedEntity, AppOID[] attribute) { 		
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute[attribute.length-1]);
		boolean viewable = myEntity.getProperties().isViewable(attribute[attribute.length-1]);
		// Computed attributes, one excluded system type and attributes that are not viewable are
		// skipped entirely and produce no row.
		if ((!ai.isComputed()) && (ai.getSystemType() != 372965379L) && viewable) {	
			String attributeName = AppDictionary.getInstance().getAttributeText(attribute, false);				
			String myDisplayValue = myEntity.getValueAsString(attribute);
			String reloadedDisplayValue = "";			 //$NON-NLS-1$
			boolean myValueChanged = false;
			boolean reloadedValueChanged = false;
			boolean merged = false;
			boolean mergeImpossible = false;
			String error = "";		 //$NON-NLS-1$
			
			if (ai.getSystemType()==372965378L) {
				// For a two-element path the set is read from the sub-entity held by the first
				// attribute. Any changed set counts as a conflict and shows empty values.
				IAppEntity entity2merge = (2==attribute.length)?myEntity.getValueAsEntity(attribute[0].longValue()):myEntity;
				IAppEntitySet set = entity2merge.getValueAsSet(attribute[attribute.length-1].longValue());
				if ((set!=null)&&(set.isChanged())) {
					myValueChanged = true;
					mergeImpossible = true;
					mergeImpossibleOccurs = true;
					myDisplayValue = "";
					reloadedDisplayValue = "";
				}
			}
			else {
				Object myOriginalValue = myEntity.getOriginalValue(attribute[0]);
				Object myValue = myEntity.getValue(attribute[0]);
				Object reloadedValue = reloadedEntity.getOriginalValue(attribute[0]);
				// Read-only status is taken from the reloaded entity, because that is where the
				// value would be written.
				boolean readonly = reloadedEntity.getProperties().isReadOnly(attribute[0]);
				if (attribute.length==2) {
					IAppEntity subEntity;
					if (myValue instanceof IAppEntity) {
						subEntity = (IAppEntity)myValue;
						myOriginalValue = subEntity.getOriginalValue(attribute[1]);
						myValue = subEntity.getValue(attribute[1]);
					}					
					if (reloadedValue instanceof IAppEntity) {
						subEntity = (IAppEntity)reloadedValue;
						reloadedValue = subEntity.getOriginalValue(attribute[1]);
						readonly = subEntity.getProperties().isReadOnly(attribute[1]);
					}					
				}
				// Both change flags are measured against the user's original value. Worked
				// example: original "A", user "B", reloaded "A" gives a write and merged; reloaded
				// "C" gives mergeImpossible; reloaded "B" sets both flags but produces no result
				// text.
				myValueChanged = AppEntityCheck.isChanged(myOriginalValue, myValue);
				/* copy null values from myEntity only if true */
				if ((myOriginalValue==null) && myValue instanceof Boolean) {
					boolean myValue2 = ((Boolean) myValue).booleanValue();
					if (!myValue2)
						myValueChanged = false;
				}

				reloadedValueChanged = AppEntityCheck.isChanged(myOriginalValue, reloadedValue);				
				/* copy null values from myEntity only if true */
				if ((myOriginalValue==null) && reloadedValue instanceof Boolean) {
					boolean reloadedValue2 = ((Boolean) reloadedValue).booleanValue();
					if (!reloadedValue2)
						reloadedValueChanged = false;
				}
				if (myValueChanged) {
					// For these two sub-attribute IDs a local change is reported but is neither
					// written nor treated as a conflict.
					if ((attribute.length==2) && (attribute[1].longValue()==555024389L || attribute[1].longValue()==647823361L)) {
						mergeImpossible = false;
						merged = false;
					}
					else  if (reloadedValueChanged) {
						if (AppEntityCheck.isChanged(myValue,reloadedValue)) {
							mergeImpossible = true;
							mergeImpossibleOccurs = true;
						}
					}
					else { 
						if (!readonly) {
							try {
								if (myValue instanceof IAppEntity) {									
									// Entity-valued attributes are written by their ID, not as the
									// entity object.
									reloadedEntity.setValue(attribute, ((IAppEntity)myValue).getID(), true);
								}
								else 
									reloadedEntity.setValue(attribute, myValue, true);
								merged = true;
							}
							catch(Throwable t) {
								mergeImpossible = true;
								mergeImpossibleOccurs = true;
								error = " : "+t.getMessage();
							}
						}
						else {
							mergeImpossible = true;					
							mergeImpossibleOccurs = true;
						}
					}
				}

				/* if any of the flags is true, we need to display a change in the list */
				if (myValueChanged || reloadedValueChanged || merged || mergeImpossible)
					reloadedDisplayValue = ai.valueToString(AppUIManager.getSession(), reloadedValue);
			}
			if (myValueChanged || reloadedValueChanged || merged || mergeImpossible) {
				// The result text is the merged label, the conflict label or empty, followed by
				// any error text.
				String mergeResult = (merged?AppUIManager.getLabelText(281478459490415L):(mergeImpossible?AppUIManager.getLabelText(281478459490412L):""))+error; //$NON-NLS-1$
				
				String icon = ""; //$NON-NLS-1$
				// The icon comes from the attribute's target entity; for a two-element path it
				// falls back to the parent attribute's target entity.
				if (ai.getEntityToInfo()!=null && ai.getEntityToInfo().getIconName()!=null) 
					icon = ai.getEntityToInfo().getIconName();
				else if (attribute.length == 2) {
					AppAttributeInfo ai1 = AppObjectModel.getAttributeInfo(attribute[0]);
					if (ai1.getEntityToInfo()!=null && ai1.getEntityToInfo().getIconName()!=null) 
						icon = ai1.getEntityToInfo().getIconName();
				}
				 
				// addNew starts a record, and the setters below fill the fields in schema order.
				rs.addNew();
				rs.getField(0).setString(icon);			
				rs.getField(1).setString(attributeName);
				rs.getField(2).setString(reloadedDisplayValue);
				rs.getField(3).setString(myDisplayValue);
				rs.getField(4).setBoolean(reloadedValueChanged);
				rs.getField(5).setBoolean(myValueChanged);
				rs.getField(6).setString(mergeResult);
			}
		}		
	}

	private void buildGridRecordSet() {
		int rowCount = rs.getRecordCount();
		// With no records the viewer model is left unchanged.
		if (rowCount>0) {
			List<GridRecordSet> rows = new ArrayList<GridRecordSet>();
			AppField[] fields = rs.getFields();
			rowCount = rs.getRecordCount();
			rs.moveFirst();
			for (int r = 0; r < rowCount; r++) {
				GridRecordSet row = new GridRecordSet(fields.length);				
				for (int c = 0; c < fields.length; c++) {
					// Field values are read from the current record, so moveFirst and moveNext
					// must stay paired with the row loop.
					Object val = fields[c].getValue();			
					row.setField(val, c);
				}
				rows.add(row);
				rs.moveNext();
			}			
			listview.setModel(rows);			
		}
	}

	/**
	 * Only takes effect if it is called before merge.
	 */
	public void setAutoCloseDataForm(boolean autoClose) {
		autoCloseDataForm = autoClose;
	}
	
}
