/*
 * Lets the user choose values once and apply them to many selected entities. The constructor
 * builds an attribute selection and asks the entity set for one multi-update entity to collect the
 * chosen values. createDialogArea lists each eligible attribute as a row that holds a
 * MultipleUpdateAttribute. A dependent attribute of system type 372965377 is expanded into its
 * eligible sub-attributes. Double-clicking a row opens a ValueDialog, and its result is written
 * into that entity, either directly or through the aggregated sub-entity. On OK, the entity set
 * applies the entity to the selected OIDs, and a returned error set is shown in
 * AppMultiUpdateErrorBox.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppListView.ListItem;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.widgets.list.AbstractFormatProvider;
import com.hp.ifc.ui.widgets.list.IFormatProvider;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppMultipleUpdateDataDialog extends AppDialog {
	public AppMultipleUpdateDataDialog(Shell shell, IAppEntitySetControl esControl, AppOID[] oids) {
		super(shell);
		this.esControl = esControl;
		selectedOids = oids;
		// The title joins a dictionary label, the entity caption and, in parentheses, the number
		// of selected OIDs with a second label; for example, three OIDs give "<label> - <entity>
		// (3 <label>)".
		setText(new StringBuilder(String.valueOf(AppUIManager.getLabelText(243291L))).append(" - ")
				.append(esControl.getEntityInfo().getText()).append(" (")
				.append(oids.length)
				.append(" ")
				.append(AppUIManager.getLabelText(70821L))
				.append(")").toString());
		setHelpContextID(39);
		setResizable();
		setIcon(this.esControl.getEntityInfo().getIconName());
		// getAttributeSelection walks the attributes with the same eligibility and expansion rules
		// as populateData, so the multi-update entity is requested for the same attributes the
		// grid lists.
		AppAttributeSelection sel = getAttributeSelection(esControl.getEntityInfo());
		entity = esControl.getEntitySet().getMultiUpdateEntity(sel);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite) super.createDialogArea(parent);
		org.eclipse.swt.layout.FillLayout layout = new FillLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		top.setLayout(layout);
		attributesGrid = new AppListView(top, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL);
		attributesGrid.addColumn("Show Attribute");
		attributesGrid.addColumn("Show Value");
		populateData();

		attributesGrid.getDelegate().setColumnAutoFit(0);
		attributesGrid.getDelegate().getTable().setHeaderVisible(false);
		// The row's data is the MultipleUpdateAttribute attached in addToList; the first selected
		// row is the one opened.
		attributesGrid.getDelegate().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				if(!sel.isEmpty()) {
					ListItem item = (ListItem) sel.getFirstElement();
					openItem(item, (MultipleUpdateAttribute) item.getData());
				}
			}
		});
		// Required attributes use the required-field font and colour; returning null leaves other
		// rows with the list's defaults.
		IFormatProvider formatProvider = new AbstractFormatProvider() {

			@Override
			public Font getFont(Object element) {
				ListItem item = (ListItem) element;
				MultipleUpdateAttribute ma = (MultipleUpdateAttribute) item.getData();
				return ma.isRequired() ? AppUIManager.getRequiredFieldFontSWT() : null;
			}

			@Override
			public Color getForeground(Object element) {
				ListItem item = (ListItem) element;
				MultipleUpdateAttribute ma = (MultipleUpdateAttribute) item.getData();
				return ma.isRequired() ? AppUIManager.getRequiredFieldColorSWT() : null;
			}
		};
		attributesGrid.getDelegate().setFormatProvider(formatProvider);
		return top;
	}

	/**
	 * Nothing changes unless the value dialog closes with OK. The chosen value, which may be the
	 * make-empty marker, is kept on the row so reopening the row shows it. It is also written to
	 * the multi-update entity: directly for a top-level attribute, or otherwise into the
	 * sub-entity read from the parent attribute, followed by transferChanges. If that sub-entity
	 * is null, the value stays only on the row.
	 */
	private void openItem(ListItem item, MultipleUpdateAttribute ma) {
		ValueDialog dlg = new ValueDialog(getShell(), entity, ma.getEntityInfo(), ma.getAttributeInfo(),
				ma.isRequired(), ma.getValue());
		int dialogResult = dlg.open();
		if(dialogResult == AppDialog.OK) {
			Object value = dlg.getValue();
			ma.setValue(value);
			if(ma.getAggrAttribute() == null) {
				entity.setValue(ma.getAttribute(), value);
			} else {
				IAppEntity eAggr = (IAppEntity) entity.getValue(ma.getAggrAttribute());
				if(eAggr != null) {
					eAggr.setValue(ma.getAttribute(), value);
					eAggr.transferChanges();
				}
			}
			// Refreshes the value column text and redraws only this row.
			item.setSubItem(0, ma.getShowValue());
			attributesGrid.getDelegate().updateSelected(new ListItem[] { item });
			
		}
	}

	/**
	 * rownum counts only the rows actually added, in one sequence shared by top-level and
	 * sub-attribute rows. For example, A, a dependent B with eligible sub-attributes B1 and B2,
	 * then C give rows 0, 1, 2 and 3 for A, B1, B2 and C. The dependent B itself gets no row.
	 */
	private void populateData() {
		AppEntityInfo entityInfo = esControl.getEntityInfo();
		int rownum = 0;
		// build table model
		List<ListItem> items = new ArrayList<ListItem>();
		AppAttributeInfo[] sAttributes = entityInfo.getAttributes();
		for(int i = 0; i < sAttributes.length; i++) {
			AppAttributeInfo oAttribute = sAttributes[i];
			MultipleUpdateAttribute mua = null;
			if(isAttributeForMultipleUpdate(entityInfo, oAttribute)) {

				long lSystemType = oAttribute.getSystemType();

				if(lSystemType != 372965377L || !oAttribute.isDependent()) {
					mua = new MultipleUpdateAttribute(entityInfo, rownum++, oAttribute.getID(), null);
					addToList(items, mua);
				} else if(lSystemType == 372965377L && oAttribute.isDependent()) {
					// aggregate attributes
					AppAttributeInfo[] sSubAttributes = oAttribute.getEntityToInfo().getAttributes();
					for(int j = 0; j < sSubAttributes.length; j++) {
						AppAttributeInfo oSubAttribute = sSubAttributes[j];
						// Sub-attributes are checked against the outer entityInfo, not the entity
						// they belong to.
						if(isAttributeForMultipleUpdate(entityInfo, oSubAttribute)) {

							long lSystemTypeSub = oSubAttribute.getSystemType();

							// A nested dependent attribute of the same system type is skipped
							// rather than expanded, so expansion goes only one level deep.
							if(lSystemTypeSub != 372965377L || !oSubAttribute.isDependent()) {
								mua = new MultipleUpdateAttribute(entityInfo, rownum++, oSubAttribute.getID(),
										oAttribute.getID());
								addToList(items, mua);
							}
						}
					}//for
				}// if
			}// if
		}//for
		attributesGrid.getDelegate().setModel(items);
	}

	/**
	 * Each item carries the caption and a 16-pixel icon named after the attribute's target entity.
	 * Its sub-items hold the current value, the required flag and the row number. The
	 * MultipleUpdateAttribute is attached as data for the double-click and format-provider
	 * lookups.
	 */
	private void addToList(List<ListItem> items, MultipleUpdateAttribute mua) {
		Image image = AppUIManager.getImageProvider().getImage(mua.getIconName(), 16);
		ListItem item = new ListItem(mua.getShowAttribute(), image);
		item.setSubItems(mua.getShowValue(), mua.isRequired(), mua.getRowNum());
		item.setData(mua);
		items.add(item);
	}

	/*
	 * ("Multiple Update of the entity in the OK button")
	 */
	@Override
	protected void okPressed() {
		// The wait cursor is closed in finally even when multiUpdate throws. A thrown error is
		// reported under the dialog title, and super.okPressed still runs afterwards, so the
		// dialog closes either way. The error box opens only when multiUpdate returns a non-null
		// set.
		try {
			AppCursor.openWaitCursor(getShell());
			IAppEntitySet rsErrors = esControl.getEntitySet().multiUpdate(selectedOids, entity);
			if(rsErrors != null) {
				// show the errors
				AppMultiUpdateErrorBox dErrors = new AppMultiUpdateErrorBox(getShell(), rsErrors);
				dErrors.open();
			}
		} catch(Throwable exep) {
			AppMessageBox.showError(getText(), exep);
		}finally {
			AppCursor.closeWaitCursor(getShell());
		}
		// chiude il actionDialog, la entity che contine i valori impostati dall'utente è entity
		super.okPressed();
	}

	/**
	 * Uses the shell of the entity set's control as the parent window.
	 */
	public static void open(IAppEntitySetControl esControl, AppOID[] oids) {

		AppMultipleUpdateDataDialog dlg = new AppMultipleUpdateDataDialog(esControl.getControl().getShell(), esControl,
				oids);
		dlg.open();
	}

	/*
	 * check if an attribute can participate to the multiple Update
	 */
	public static boolean isAttributeForMultipleUpdate(AppEntityInfo ei, AppAttributeInfo ai) {
		// Returns false for null. Because && binds tighter than ||, an attribute qualifies in two
		// cases. The first is when every check in the chain holds: templatable, not one of the
		// listed system types or attribute IDs, shown in the field selector, not computed,
		// modifiable under the session role, and not the entity's template attribute. The second
		// is when the entity home reports the attribute as for rules but not for templates; this
		// case skips all the other checks, including the role check.
		if(ai != null) {
			int lSystemType = ai.getSystemType();
			// check if is possible to add this attribute to the field chooser
			boolean bOk = AppTemplates.isTemplatable(ai, AppUIManager.getEntityHome(ei.getID()))
					&& lSystemType != 372965378L && lSystemType != 372965382L
					&& lSystemType != 157308L && lSystemType != 372965379L
					&& lSystemType != 372965381L && ai.isShowInFieldSelector()
					&& !ai.isComputed() && AppUIManager.getSession().getRoleInfo().modifyAllowed(ei, ai)

					// attributi non gestiti nel multipleupdate
					&& !ai.getID().equals(ei.getTemplateAttributeID())

					&& (ai.getID().longValue() != 899743748L)
					&& (ai.getID().longValue() != 555024388L)
					&& (ai.getID().longValue() != 645332993L)
					&& (ai.getID().longValue() != 555024389L)
					&& (ai.getID().longValue() != 647823361L)

					|| AppUIManager.getEntityHome(ei.getID()).isAttributeForRuleButNotForTemplate(ai.getID()
							.longValue());
			// return true if is possible add this attribute to the fieldchooser dialog
			return bOk;
		}// if
		else {
			return false;
		}
	}// isAttributeForMultipleUpdate

	/*
	 * da un entity info trovare le selezioni dei field per fare un multiupdate
	 */
	public static AppAttributeSelection getAttributeSelection(AppEntityInfo entityInfo) {
		// Eligible top-level attributes are added by ID. Each dependent attribute of system type
		// 372965377 is added with a nested selection of its eligible sub-attributes, and the
		// nested selection is added even when it is empty.
		AppAttributeSelection sel = new AppAttributeSelection();
		AppAttributeInfo[] sAttributes = entityInfo.getAttributes();
		for(int i = 0; i < sAttributes.length; i++) {
			AppAttributeInfo oAttribute = sAttributes[i];
			if(isAttributeForMultipleUpdate(entityInfo, oAttribute)) {

				long lSystemType = oAttribute.getSystemType();

				if(lSystemType != 372965377L || !oAttribute.isDependent()) {
					sel.putValueIfNotExists(oAttribute.getID());
				} else if(lSystemType == 372965377L && oAttribute.isDependent()) {

					// aggregate attributes
					AppAttributeSelection subSel = new AppAttributeSelection();

					AppAttributeInfo[] sSubAttributes = oAttribute.getEntityToInfo().getAttributes();
					for(int j = 0; j < sSubAttributes.length; j++) {
						AppAttributeInfo oSubAttribute = sSubAttributes[j];
						if(isAttributeForMultipleUpdate(entityInfo, oSubAttribute)) {

							long lSystemTypeSub = oSubAttribute.getSystemType();

							if(lSystemTypeSub != 372965377L || !oSubAttribute.isDependent()) {
								subSel.putValueIfNotExists(oSubAttribute.getID());
							}
						}
					}//for
					sel.putValueIfNotExists(oAttribute.getID(), subSel);
				}// if
			}// if
		}//for
		return sel;
	}

	/**
	 * Row state for one attribute: the outer entity info, the row number, the attribute OID, the
	 * parent attribute OID for a sub-attribute (null otherwise), and the value chosen so far,
	 * which starts as null.
	 */
	public static class MultipleUpdateAttribute {

		public MultipleUpdateAttribute(AppEntityInfo entityInfo, int rowNum, AppOID attribute, AppOID attrAggr) {
			this.rownum = rowNum;
			this.attrAggr = attrAggr;
			this.attribute = attribute;
			this.entityInfo = entityInfo;

		}

		public AppOID getAttribute() {
			return attribute;
		}

		public AppEntityInfo getEntityInfo() {
			return entityInfo;
		}

		public AppAttributeInfo getAttributeInfo() {
			return AppObjectModel.getAttributeInfo(attribute);
		}

		public AppOID getAggrAttribute() {
			return attrAggr;
		}

		public int getRowNum() {
			return rownum;
		}

		/**
		 * A null value (never set) shows as empty text. The make-empty marker shows as label
		 * 281478934495233, which ValueDialog also uses on its first radio button. Other values are
		 * formatted by the attribute info for the session.
		 */
		public String getShowValue() {
			if(value != null) {
				if(value.equals(AppEntity.makeAttributeEmpty)) {
					return AppUIManager.getLabelText(281478934495233L);
				} else {
					return getAttributeInfo().valueToString(AppUIManager.getSession(), value);
				}
			} else {
				return "";
			}
		}

		/**
		 * Sub-attribute rows are captioned parent then child, so a parent "Address" and a child
		 * "City" give "Address, City"; ampersands are removed from the caption.
		 */
		public String getShowAttribute() {
			return AppUtilities
					.toCaptionWithoutAmpersand(attrAggr != null
							? new StringBuilder(String.valueOf(AppObjectModel.getAttributeInfo(attrAggr).getText()))
									.append(", ").append(getAttributeInfo().getText()).toString()
							: getAttributeInfo().getText());
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		/**
		 * For a sub-attribute, the requirement is looked up on the attribute's own entity info
		 * rather than the outer one. A row is required when the attribute is always required or is
		 * required by that entity, but never when its primitive type is 3, the type that
		 * ValueDialog edits with an AppBooleanField.
		 */
		public boolean isRequired() {
			AppAttributeInfo ai = getAttributeInfo();
			AppEntityInfo ei = attrAggr != null ? ai.getEntityInfo() : entityInfo;
			boolean bRequired = (ai.isAllwaysRequired() || (ei != null) && ei.isRequired(ai))
					&& (ai.getPrimitiveType() != 3);
			return bRequired;
		}

		/**
		 * Returns null when the attribute has no target entity, and addToList passes that name to
		 * the image provider.
		 */
		public String getIconName() {
			return getAttributeInfo().getEntityToInfo() != null ? getAttributeInfo().getEntityToInfo().getName() : null;
		}

		private final AppEntityInfo	entityInfo;
		private final int			rownum;
		private final AppOID		attribute;
		private final AppOID		attrAggr;
		private Object				value;
	}

	/**
	 * Edits one attribute value through a data field bound to the multi-update entity. Two radio
	 * buttons choose between the make-empty marker and the field's value. Both radios are disabled
	 * for a required attribute. The starting value is applied in afterShow, after the controls
	 * exist.
	 */
	public static class ValueDialog extends AppDialog {
		public ValueDialog(Shell shell, IAppEntity entity, AppEntityInfo entityInfo, AppAttributeInfo attribute,
				boolean required, Object value) {
			super(shell);
			this.attributeInfo = attribute;
			this.required = required;
			this.value = value;
			setText(AppUtilities.toCaptionWithoutAmpersand(attribute.toString()));
			binder.setEntity(entity, false);
			setResizable();
			setHelpContextID(39);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite top = (Composite) super.createDialogArea(parent);
			rbMakeEmpty = new Button(top, SWT.RADIO);
			rbMakeEmpty.setText(AppUIManager.getLabelProvider().getLabelText(281478934495233L));
			rbMakeEmpty.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					valueTypeChanged();
				}

			});
			rbStandard = new Button(top, SWT.RADIO);
			rbStandard.setText(AppUIManager.getLabelProvider().getLabelText(2784100355L));
			rbStandard.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					valueTypeChanged();
				}
			});
			rbStandard.setText("");
			Class c = null;
			if(attributeInfo.getPrimitiveType() == 3) {
				c = AppBooleanField.class;
			}
			// Primitive type 3 forces an AppBooleanField; for other types c stays null.
			Control cAttribute = AppUIManager.createDataField(top, attributeInfo, binder, c);
			dAttribute = (IAppDataField) cAttribute;
			// The field's own required flag is always off here; for a required attribute, the
			// disabled radios are what stop the user picking make-empty.
			dAttribute.setRequired(false);
			rbMakeEmpty.setEnabled(!required);
			rbStandard.setEnabled(!required);
			dAttribute.getControl().setFocus();
			FormLayout layout = new FormLayout();
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			top.setLayout(layout);
			FormData fd;
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			rbMakeEmpty.setLayoutData(fd);
			fd = new FormData();
			fd.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
			fd.top = new org.eclipse.swt.layout.FormAttachment(rbMakeEmpty, 10);
			rbStandard.setLayoutData(fd);
			fd = new FormData();
			// The field sits beside the standard radio on the same row and stretches to the right
			// edge.
			fd.left = new FormAttachment(rbStandard, 2);
			fd.right = new FormAttachment(100, 0);
			fd.top = new org.eclipse.swt.layout.FormAttachment(rbMakeEmpty, 10);
			cAttribute.setLayoutData(fd);
			return top;
		}

		@Override
		protected void afterShow() {
			super.afterShow();
			setValue(value);
		}

		/**
		 * The field is editable only while the standard radio is selected.
		 */
		final void valueTypeChanged() {
			dAttribute.setReadonly(!rbStandard.getSelection());
		}

		/**
		 * The make-empty marker selects the first radio and locks the field. Any other value, null
		 * included, is loaded into the field and selects the standard radio.
		 */
		protected void setValue(Object value) {
			if(value != null && value.equals(AppEntity.makeAttributeEmpty)) {
				rbMakeEmpty.setSelection(true);
				dAttribute.setReadonly(true);
			} else {
				dAttribute.setValue(value);
				rbStandard.setSelection(true);
			}
		}

		@Override
		public boolean close() {
			// The binder belongs to this dialog and is disposed before the dialog closes.
			binder.dispose();
			return super.close();
		}

		@Override
		public void okPressed() {
			// validate runs first, even when make-empty is selected. If validation or reading the
			// value throws, the error is shown and super.okPressed is skipped, so the dialog stays
			// open with the earlier value.
			try {
				dAttribute.validate();
				if(rbStandard.getSelection()) {
					value = dAttribute.getValue();
				} else {
					value = AppEntity.makeAttributeEmpty;
				}
				super.okPressed();
			} catch(Throwable t) {
				AppMessageBox.showError(t);
			}
		}

		public Object getValue() {
			return value;
		}

		private final AppDataBinder	binder	= new AppDataBinder();
		private AppAttributeInfo	attributeInfo;
		private boolean				required;
		private Object				value;
		private IAppDataField		dAttribute;
		private Button				rbMakeEmpty, rbStandard;
	}

	/**
	 * Set once in the constructor: the control and the OIDs are the target of the update, and
	 * entity collects every value chosen in the grid.
	 */
	private final IAppEntitySetControl	esControl;
	private final AppOID[]				selectedOids;
	private final IAppEntity			entity;
	/**
	 * Created in createDialogArea and used by populateData and openItem afterwards.
	 */
	private AppListView					attributesGrid;

	public static final String			REVISION	= "$Revision: 32 $";

}//class
