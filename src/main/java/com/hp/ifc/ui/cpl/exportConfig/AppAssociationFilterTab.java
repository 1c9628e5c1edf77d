/*
 * Extends the base filter pane with an optional Associations tab that holds a checkable list of
 * associated entities. setSelectionData loads the filter info, the fixed attribute and the
 * associated items. Checking a box rebuilds selectedItems and fires valueChanged. getSelectionData
 * packs the filter info, the fixed attribute and selectedItems back into one object. The tab is
 * created on demand and disposed when there are no associated items. setFieldFocusListener
 * attaches a data form's focus adapter, recursively, to the controls of the standard page fields.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.exportConfig.AppExportViewInfoFilterSelectionData;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCriteriumField;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppFilterPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppList;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;

public class AppAssociationFilterTab extends AppFilterPane {
	private TabItem tAssociationTab;
	/**
	 * Held so it can restrict the filter in setSelectionData and be passed back in
	 * getSelectionData; null when the selection data has none.
	 */
	private AppOID fixedAttributeItem;
	/**
	 * Null until the association tab is first created.
	 */
	private CheckableList tvAssociatedItems;
	/**
	 * Either the selection given in setSelectionData or the one rebuilt in afterSelect. It is null
	 * after clearAll and is returned as is by getSelectionData.
	 */
	private AppList selectedItems;

	public AppAssociationFilterTab(Composite parent) {
		this(parent, false);
	}

	public AppAssociationFilterTab(Composite parent, boolean enableFindMatchingRecords) {
		// The flag goes to AppFilterPane; the one-argument constructor passes false.
		super(parent, enableFindMatchingRecords);
	}

	public void setSelectionData(AppExportViewInfoFilterSelectionData selectionData) {
		// remember the selected tab, the filter pages are rebuilt below
		int index = this.getTabFolder().getSelectionIndex();

		this.fixedAttributeItem = selectionData.getFixedAttributeItem();
		// A fixed attribute is wrapped as a one-element list built from a one-by-one OID array;
		// without one, null is passed.
		this.setFilterInfo(selectionData.getFilterInfo(), this.fixedAttributeItem == null ? null : new AppList(new AppOID[][] { { this.fixedAttributeItem } }));
		this.setAssociatedItems(selectionData.getAssociatedItems(), selectionData.getSelectedAssociatedItems());

		// restore the previously selected tab
		this.getTabFolder().setSelection(index);
	}

	/**
	 * Example: associated items [A, B, C] with selected items [B] give three rows with icons, and
	 * only B is checked.
	 */
	private void setAssociatedItems(AppList associatedItems, AppList selectedItems) {
		this.selectedItems = selectedItems;

		if (this.tvAssociatedItems != null)
			this.tvAssociatedItems.clear();

		// With no associated items the tab is removed; the next call that brings items creates it
		// again.
		if ((associatedItems == null || associatedItems.getSize() == 0) && tAssociationTab != null) {
			this.tAssociationTab.dispose();
			this.tAssociationTab = null;
		}
		if (associatedItems != null && associatedItems.getSize() > 0) {
			if (this.tAssociationTab == null) {
				this.tAssociationTab = createAssociationTab();
			}
			for (Enumeration en = associatedItems.getItemEnumerator(); en.hasMoreElements();) {
				AppOID entID = (AppOID) en.nextElement();
				AppEntityInfo ei = AppObjectModel.getEntityInfo(entID);
				// add returns the new row's index, which the icon and check calls below use; the
				// row's data is the entity id.
				int idx = this.tvAssociatedItems.add(ei.getText(), ei.getID());
				this.tvAssociatedItems.setItemImage(idx, AppUIManager.getImageProvider().getIcon(ei.getIconName()));

				if (selectedItems != null && selectedItems.containsItem(entID)) {
					this.tvAssociatedItems.check(idx, true);
				}
			}
		}
	}

	/**
	 * The selected items come from selectedItems, not from reading the check boxes, so they match
	 * the input until the user toggles a box.
	 */
	public AppExportViewInfoFilterSelectionData getSelectionData() {

		return new AppExportViewInfoFilterSelectionData(
				this.getFilterInfo()
				, this.fixedAttributeItem
				, this.getSelectedAssociatedItems()
		);
	}

	public void clearAll() {
		// Cleared before super.clearAll so getSelectionData no longer returns the old selection.
		this.selectedItems = null;
		if (this.tvAssociatedItems != null)
			this.tvAssociatedItems.clear();

		super.clearAll();
	}

	/**
	 * Collects each row's entity id in display order; tvAssociatedItems must already exist.
	 */
	private AppList getAssociatedItems() {
		AppList associatedItems = new AppList();
		for (int i = 0, count = this.tvAssociatedItems.getItemCount(); i < count; i++) {
			AppOID entID = (AppOID) this.tvAssociatedItems.getItemData(i);
			associatedItems.addItem(entID);
		}
		return associatedItems;
	}

	private AppList getSelectedAssociatedItems() {
		return this.selectedItems;
	}

	private final TabItem createAssociationTab() {
		TabItem page = new TabItem(this.getTabFolder(), SWT.NONE);
		page.setText("Associations");

		Composite tabpane = new Composite(this.getTabFolder(), SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		tabpane.setLayout(layout);

		Label lbSelectItems = new Label(tabpane, SWT.LEFT | SWT.WRAP);
		lbSelectItems.setText("Select the associated items that will include the extraction:");

		this.tvAssociatedItems = new CheckableList(tabpane, SWT.BORDER);
		// Only check-box changes update the selection; selecting a row without toggling its box
		// does nothing.
		this.tvAssociatedItems.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tvAssociatedItems.isCheckEvent(e))
					afterSelect();
			}
		});

		// Layout Setup...
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		lbSelectItems.setLayoutData(fd);

		fd = new FormData();
		// The list sits 5 pixels below the label and takes the rest of the page.
		fd.top = new FormAttachment(lbSelectItems, 5);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		tvAssociatedItems.setLayoutData(fd);

		page.setControl(tabpane);

		return page;
	}

	private void afterSelect() {
		// Rebuilds the selection from scratch in display order, so rows A, B, C with B and C
		// checked give [B, C]; valueChanged then notifies through the base pane.
		this.selectedItems = new AppList();

		for (int i = 0, count = this.tvAssociatedItems.getItemCount(); i < count; i++) {
			if (this.tvAssociatedItems.isChecked(i)) {
				this.selectedItems.addItem(this.tvAssociatedItems.getItemData(i));
			}
		}

		valueChanged();
	}

	/**
	 * Only an AppDataForm supplies a focus adapter. Any other window, or a null adapter, leaves
	 * the fields unchanged.
	 */
	public void setFieldFocusListener(IAppDataField field, Window dataForm) {
		FocusAdapter focusAdapter = null;

		if (dataForm instanceof AppDataForm)
			focusAdapter = ((AppDataForm) dataForm).getFieldFocusAdapter();
		else
			return;

		if (focusAdapter != null) {
			//traverse all standard fields
			Collection fields = this.htStandardPageFields.values();

			Iterator i = fields.iterator();
			while (i.hasNext()) {
				// Each value in the inherited standard page field map is cast to
				// AppCriteriumField.
				AppCriteriumField afield = (AppCriteriumField) i.next();
				this.internalAddFocusListener(field, afield, focusAdapter);
			}
		}
	}

	/**
	 * Adds the listener to the control and every descendant, and tags each one with the field
	 * under the key sd.form.field. It also removes the listener again when that control is
	 * disposed.
	 */
	private void internalAddFocusListener(IAppDataField field, final Control control, final FocusListener listener) {
		control.addFocusListener(listener);
		control.setData("sd.form.field", field);

		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				control.removeFocusListener(listener);
			}
		});

		if (control instanceof Composite) {
			Control[] controls = ((Composite) control).getChildren();
			for (Control child : controls) {
				this.internalAddFocusListener(field, child, listener);
			}
		}
	}
}
