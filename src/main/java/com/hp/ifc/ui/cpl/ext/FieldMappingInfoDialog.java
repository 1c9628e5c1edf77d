/*
 * Edits one field mapping row. The user enters an external property, picks an item reference from
 * a combo, sees a read-only default value, toggles key binding, and can expand an inline
 * value-mapping pane. createDialogArea builds the widgets that every other method reads, so
 * fillComboBox, updateValuesButton and the button handlers only work after it has run. The combo
 * keeps the ListItem for each entry as widget data keyed by its index string, and
 * comboBoxSelectedIndexChanged reads it back into oidItemSelected. okPressed hands the edited
 * values to the owning FieldMapping through updateRecord, while the value-mapping dialog is built
 * on first need and then reused.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppEntityRef;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class allows the mapping of IFM fields from external system info data
 */

public class FieldMappingInfoDialog extends AppDialog {
	// Private data
	private Composite dialogComposite;
	/**
	 * Expands the value-mapping pane; updateValuesButton enables it only when the mapped attribute
	 * is code-like, and valuesButtonActivated disables it once the pane is shown.
	 */
	Button valuesButton;
	Button hideValuesButton;
	Text externalPropertyValue;
	Text defaultValue;
	Button keyBindingCheck;
	/**
	 * Editable drop-down of items. Entry 0 is a blank line, and each entry from 1 up carries its
	 * ListItem as data under its index written as a string.
	 */
	Combo tempComboBox;
	/**
	 * Sent unchanged with every update in okPressed.
	 */
	String attributeName = "";
	FieldMapping fieldMapping = null;
	AppAdvancedFind advancedFind = null;
	/**
	 * OID of the ListItem last picked in the combo; okPressed resets it to null when the combo
	 * text is blank, so a cleared combo sends no reference.
	 */
	AppOID oidItemSelected = null;
	/**
	 * Created by createValueMappingDialog on first need and kept for the life of this dialog, so
	 * later calls reuse the same instance.
	 */
	AppValueMappingDialog valueMappingDialog = null;

	protected Hashtable keepValueMappings = new Hashtable();

	/**
	 * Mirrors keyBindingCheck and is updated only from that checkbox's selection event; okPressed
	 * passes it to updateRecord.
	 */
	boolean keyBinding = false;

	/**
	 * FieldMappingInfoDialog constructor
	 * 
	 * @param shell
	 *            the parent shell
	 */
	public FieldMappingInfoDialog(Shell shell, FieldMapping fieldMpng) {
		super(shell);
		// The owner supplies the selected record read by updateValuesButton and
		// createValueMappingDialog, and receives updateRecord on OK, so it must not be null.
		fieldMapping = fieldMpng;
	} // FieldMappingInfoDialog

	/**
	 * Create the dialog area panel
	 * 
	 * @param parent
	 *            The container on which to create the panel.
	 * @return The panel created.
	 */
	protected Control createDialogArea(Composite parent) {
		// The outer composite stacks its children in a row layout: the field contents group, the
		// default-value composite, and later the value-mapping pane added by
		// valuesButtonActivated.
		RowLayout layout = new RowLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.spacing = 5;
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(layout);
		dialogComposite = composite;

		FormLayout fl;
		Group fieldContents = new Group(composite, SWT.NONE);
		fieldContents.setText("Field Contents");
		fl = new FormLayout();
		fl.marginBottom = 5;
		fl.marginTop = 5;
		fl.marginLeft = 5;
		fl.marginRight = 5;
		fl.spacing = 5;
		fieldContents.setLayout(fl);

		// Width is the default label width plus the default field width, the same width
		// valuesButtonActivated gives the value-mapping pane so both line up; -1 leaves the height
		// to the layout.
		fieldContents.setLayoutData(new RowData(AppUIManager.DEFAULT_LABEL_SIZE.x + AppUIManager.DEFAULT_FIELD_SIZE.x,
		    -1));

		// external property
		FormData fd;
		Label externalPropertyLabel = new Label(fieldContents, SWT.READ_ONLY);
		externalPropertyLabel.setText(AppUIManager.getLabelText(281485267698448L));
		externalPropertyValue = new Text(fieldContents, SWT.BORDER);
		externalPropertyValue.setText("");

		// item reference
		Label itemReferenceLabel = new Label(fieldContents, SWT.READ_ONLY);
		itemReferenceLabel.setText(AppUIManager.getLabelText(281485267698446L));
		tempComboBox = new Combo(fieldContents, SWT.DROP_DOWN);
		tempComboBox.setVisibleItemCount(15);
		tempComboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				comboBoxSelectedIndexChanged();
			} // widgetSelected
		});

		// align labels and fields
		int labelWidth = SWTUtils.getMaximumWidth(new Control[] { externalPropertyLabel, itemReferenceLabel });

		// external property
		int[] offsets = SWTUtils.getVerticalAlignmentOffsets(externalPropertyLabel, externalPropertyValue);
		// Both labels get the width of the wider one so the text field and the combo start at the
		// same x, and the offsets from getVerticalAlignmentOffsets shift each label and its field
		// so their text lines up vertically.
		fd = new FormData();
		fd.top = new FormAttachment(0, offsets[0]);
		fd.left = new FormAttachment(0, 0);
		fd.width = labelWidth;
		externalPropertyLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, offsets[1]);
		fd.left = new FormAttachment(externalPropertyLabel, 0);
		fd.right = new FormAttachment(100, 0);
		externalPropertyValue.setLayoutData(fd);

		// item reference
		offsets = SWTUtils.getVerticalAlignmentOffsets(itemReferenceLabel, tempComboBox);
		fd = new FormData();
		// The item-reference row is attached below the external property field, using its own pair
		// of alignment offsets.
		fd.top = new FormAttachment(externalPropertyValue, offsets[0]);
		fd.left = new FormAttachment(0, 0);
		fd.width = labelWidth;
		itemReferenceLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(externalPropertyValue, offsets[1]);
		fd.left = new FormAttachment(externalPropertyLabel, 0);
		fd.right = new FormAttachment(100, 0);
		tempComboBox.setLayoutData(fd);

		Composite defaultGroup = new Composite(composite,SWT.NONE);
		// Reuses the same FormLayout instance, and so the same 5-pixel margins and spacing, as the
		// field contents group.
		defaultGroup.setLayout(fl);
		
		Label defaultLabel = new Label(defaultGroup, SWT.READ_ONLY);
		defaultLabel.setText(AppUIManager.getLabelProvider().getLabelText(
		    281478447890526L));
		defaultValue = new Text(defaultGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		defaultValue.setText("");
		boolean flag = true;
		// flag is true, so the default value box is read-only.
		defaultValue.setEditable(!flag);

		valuesButton = new Button(defaultGroup, SWT.PUSH);
		valuesButton.setText("Values >>");
		valuesButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						valuesButtonActivated();
					}
				});
		hideValuesButton = new Button(defaultGroup, SWT.PUSH);
		hideValuesButton.setText("Values <<");
		hideValuesButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					hideValuesButtonActivated();
				}
			});
		// Starts hidden; hideValuesButtonActivated hides it again and shows the Values >> button.
		hideValuesButton.setVisible(false);

		        
		keyBindingCheck = new Button(defaultGroup, SWT.CHECK);
		keyBindingCheck.setText(AppUIManager.getLabelText(281485267698450L));
		keyBindingCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				keyBindingCheckChanged();
			} // widgetSelected
		});
		        

		// The label's preferred size drives the default value box: its height is twice the label
		// height, so a 15-pixel label gives a 30-pixel box.
		Point defaultLabelSize = defaultLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0, 0);
		fd.width = defaultLabelSize.x;
		defaultLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(defaultLabel, 0);
		// The text box stretches from the label to the Values button, which is pinned to the right
		// edge, so it takes the remaining width.
		fd.right = new FormAttachment(valuesButton, 0);
		fd.height =  2* defaultLabelSize.y;
		defaultValue.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(defaultValue, 0);
		fd.left = new FormAttachment(0, 0);
		keyBindingCheck.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		valuesButton.setLayoutData(fd);

		return composite;
	} // createDialogArea

    private void keyBindingCheckChanged() {
        keyBinding = keyBindingCheck.getSelection();
    }
    
	/**
	 * For the blank entry 0, or when nothing is selected (index -1), no data is stored under that
	 * key, so li is null and oidItemSelected keeps its previous value.
	 */
	private void comboBoxSelectedIndexChanged() {
		AppComboBoxField.ListItem li = (AppComboBoxField.ListItem)
				    tempComboBox.getData(String.valueOf(tempComboBox.getSelectionIndex()));
		if (li != null) {
            oidItemSelected = (AppOID) li.getValue();
			    String text = li.getText();
	        }
	} // comboBoxSelectedIndexChanged

	/**
	 * Rebuilds the combo from items, which must be ListItems whose values are AppOIDs, and selects
	 * the one whose OID string equals oidSearchValue's. For example, three items land at indexes
	 * 1, 2 and 3 behind the blank entry and are stored under keys "1", "2" and "3".
	 */
	protected void fillComboBox(Vector items, AppOID oidSearchValue) {

		tempComboBox.removeAll();
		AppComboBoxField.ListItem selectThisItem = null;
        tempComboBox.add(" ");

		for (int i = 0; i < items.size(); i++) {
			AppComboBoxField.ListItem item = (AppComboBoxField.ListItem) (items.elementAt(i));
		    tempComboBox.add(item.getText());

		    // getItemCount() - 1 is the index just added, which is i + 1 because of the leading
		    // blank entry.
		    tempComboBox.setData(String.valueOf(tempComboBox.getItemCount() - 1), item);

		    AppOID oid = (AppOID)item.getValue();
			String oidString = oid.toString();
			if (oidSearchValue != null) {
				String oidSearchString = oidSearchValue.toString();
		        // Each match overwrites the previous one, so when several items share the OID, the
		        // last one is chosen.
		        if (oidString.equals(oidSearchString)) {
		            selectThisItem = item;        
		        }
			} // if oidSearchValue != null
		}

	    if (selectThisItem != null) {
	        // indexOf finds the first entry with that text, so with duplicate texts the earlier
	        // entry is selected. A programmatic select sends no SWT selection event, so the
	        // handler is called directly to set oidItemSelected.
	        tempComboBox.select(tempComboBox.indexOf(selectThisItem.getText()));
	      	comboBoxSelectedIndexChanged();
	 	} // if selectThisItem != null
	} // fillComboBox
	
	/**
	 * Update the record to reflect changes made in dialog box.
	 * 
	 */
	protected void okPressed() {
		String property = externalPropertyValue.getText();
		String defaultVal = defaultValue.getText();

		// A blank combo text means no reference; otherwise the OID from the last list selection is
		// kept.
		if (tempComboBox.getText().trim().equals("")) {
			oidItemSelected = null;
		}
		// The record is updated before super.okPressed closes the dialog.
		fieldMapping.updateRecord(property, defaultVal, oidItemSelected, attributeName, keyBinding);
		super.okPressed();
	}

	/**
	 * Column 0 of the selected record holds the string passed to FindInternalAttributeWithOid. The
	 * matching item's value is an attribute path array, and its last OID names the attribute that
	 * is tested. A selected record must exist.
	 */
	protected void updateValuesButton() {
		boolean isCode = false;
		final int fieldCol = 0;
		AppListView.ListItem record = fieldMapping.getSelectedRecord();
		String fieldVal = (String) record.getSubItem(fieldCol);
		ItemMapping itemMapping = fieldMapping.getItemMapping();
		AppComboBoxField.ListItem item = itemMapping.getMappedEntity().FindInternalAttributeWithOid(fieldVal);
		if (item != null && (item.getValue() != null)) {
			AppOID []attributeIds = (AppOID[])item.getValue();
			// Get the attribute information for the last Attribute in list.
			AppAttributeInfo attribInfo = AppObjectModel.getAttributeInfo(attributeIds[attributeIds.length - 1]);
			// Code-like means the attribute type is AppGender or AppEntityRef or a subclass of
			// either, or the attribute points to an entity marked as code.
			isCode = AppGender.class.isAssignableFrom(attribInfo.getTypeClass())
	        || AppEntityRef.class.isAssignableFrom(attribInfo.getTypeClass())
	        || ((attribInfo.getEntityToInfo() != null) && attribInfo.getEntityToInfo().isCode());
		} else
			isCode = false;

		valuesButton.setEnabled(isCode);
		// Builds the value dialog as soon as the button becomes usable, so later clicks reuse it.
		if (isCode && valueMappingDialog == null) {
			createValueMappingDialog();
		}
	}

	/**
	 * Create the <code>ValueMapping</code> dialog
	 */
	protected void createValueMappingDialog() {
		// Column 4 of the selected record holds the external attribute key. An empty cell leaves
		// 0, which becomes a null external OID, while "57" parses to 57 and becomes new
		// AppOID(57).
		long extrAppoid = 0;
		final int externKeyCol = 4;
		final int fieldCol = 0;

		AppListView.ListItem record = fieldMapping.getSelectedRecord();
		String fieldVal = (String)record.getSubItem(fieldCol);
		String propertyVal = record.getText();
		AppMappedEntityDialog mappedEntity = fieldMapping.getItemMapping().getMappedEntity();

		AppComboBoxField.ListItem item = mappedEntity.FindInternalAttributeWithOid(fieldVal);
		String id= (String)(record.getSubItem(externKeyCol));
		if (!id.equals(""))
			extrAppoid = Long.parseLong(id.trim());



		// With no matching item nothing is created and valueMappingDialog stays null, which
		// valuesButtonActivated checks for.
		if (item != null) {
			AppOID extAttrOID = (extrAppoid !=0) ? new AppOID(extrAppoid) : null;
			String attributesAsString = item.toString();
			AppOID []attributes = (AppOID[])item.getValue();
			AppOID itemOid = attributes[attributes.length - 1];

			// The current cursor is saved before the wait cursor opens and is restored in finally,
			// even when construction throws; errors are shown under the dialog's title.
			Cursor cursor = getShell().getCursor();
			// Mappings already stored for this attribute path take precedence; only when there are
			// none does the dialog start from the mapped entity's current value mappings.
			ValueMapping[] currMapping = mappedEntity.getValueMappingInternalId(attributes);
			try {
				AppCursor.openWaitCursor(getShell());
				if (valueMappingDialog == null) {
					valueMappingDialog = new AppValueMappingDialog(getShell(),
					    attributesAsString, itemOid, propertyVal.trim(), 
                        extAttrOID, currMapping == null ? 
                                    mappedEntity.getCurrentValueMappings() : currMapping);
					valueMappingDialog.create();
				} // if valueMappingDialog == null
			} catch (Throwable t) {
				AppMessageBox.showError(getText(), t);
			} finally {
				getShell().setCursor(cursor);
			}
		} // if item != null

	} // createValueMappingDialog

	/**
	 * Adds the value dialog's pane as a new child of the outer composite, 18 text lines high and
	 * as wide as the field contents group. It then lays out again and packs the shell so the
	 * dialog grows to fit. Values is disabled afterwards even when no dialog could be created.
	 */
	private void valuesButtonActivated() {
		if (valueMappingDialog == null) {
			createValueMappingDialog();
		}
		if (valueMappingDialog != null) {
			// Create pane and turn on expandable cell flag
			Composite pane = valueMappingDialog.createPane(dialogComposite);
			RowData rd = new RowData(false);
			rd.height = SWTUtils.getHeightByLines(pane, 18);
			rd.width = AppUIManager.DEFAULT_LABEL_SIZE.x + AppUIManager.DEFAULT_FIELD_SIZE.x;
			rd.expandable = true;
			pane.setLayoutData(rd);
			dialogComposite.layout();
		}
		valuesButton.setEnabled(false);
		getShell().pack();
	} // valuesButtonActivated

	/**
	 * Only swaps the two buttons' visibility; the value-mapping pane stays in the layout.
	 */
	private void hideValuesButtonActivated() {
		valuesButton.setVisible(true);
		hideValuesButton.setVisible(false);
	} // hideValuesButtonActivated


} // FieldMappingInfoDialog
