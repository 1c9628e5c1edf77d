/*
 * Edits one mapped entity of an import mapping: its name, the target item picked from every entity
 * of the object model, a template for that item, and the list of field mappings that tie external
 * labels to internal attribute paths. initialize loads or creates the entity through the data
 * binder, reads its stored attributes and mapping rows into originalMappings, and fills a hidden
 * combo with the item's mappable attribute paths. User edits arrive through addToList and
 * removeFromList, which record ListEntry objects with a NEW, MODIFIED or DELETED status in
 * definedMappings and keepMappings, and showAllAttributes redraws the field mapping table from
 * those collections. On OK, apply validates and saves the entity, then processMappings writes each
 * status to the Attribute, Mapping and ValueMapping homes; cancel restores the snapshots taken on
 * the first item change.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.ald.AppChooseTemplateField;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The field and item mapping tables are not built here but taken from the owning import mapping
 * dialog, so rows this dialog adds show up in that dialog's table.
 */
public class AppMappedEntityDialog extends AppDialog
{
	/**
	 * Status codes held in ListEntry._status. processMappings turns NEW into an insert, MODIFIED
	 * into an update and DELETED into a removal, then resets the entry to NONE.
	 */
	private static final int NONE		= 0;
	private static final int NEW		= 1;
	private static final int MODIFIED	= 2;
	private static final int DELETED	= 3;

	/**
	 * These selections are static, so every instance shares them. The constructor adds the
	 * Attribute and Mapping fields with putValueIfNotExists each time a dialog is built.
	 */
	private static final AppAttributeSelection attrSel = new AppAttributeSelection();
	private static final AppAttributeSelection mappSel = new AppAttributeSelection();
	private static final AppAttributeSelection valMapSel = new AppAttributeSelection();

	private AppEditField				oNameField;
	private AppComboBoxField			oItemField;
	private AppChooseTemplateField		oTempField;
	/**
	 * The three homes are used for reads and writes in getMappedAttributes, addMapping,
	 * changeMapping and the remove methods. tempHome is used only to open template records and
	 * read the item they belong to.
	 */
	private final AppEntityHome			attrHome = AppUIManager.getSession().getEntityHome(new AppOID(381221)); // Attribute
	private final AppEntityHome			mappHome = AppUIManager.getSession().getEntityHome(new AppOID(423348)); // Mapping
	private final AppEntityHome			valMapHome = AppUIManager.getSession().getEntityHome(new AppOID(381334)); // ValueMapping
	private final AppEntityHome			tempHome = AppUIManager.getSession().getEntityHome(new AppOID(81687));
	/**
	 * Binds the name and template fields to the edited entity. apply and cancelPressed reach that
	 * entity through the binder, not through the entity field.
	 */
	private final AppDataBinder 		oDataBinder = new AppDataBinder();
	private Combo						cbItem;
	private Group						oSetBox;
	private AppListView					fieldMappingTable;
	private ItemMappingTable			itemMappingTable;
	/**
	 * Holds one blank ListEntry for each mappable internal attribute path of the chosen item.
	 * getInternalAttributes fills it, and showInternalAttributes shows it as empty rows.
	 */
	private Vector						fieldMappingRecords;
	/**
	 * Snapshot taken in entitySelectedIndexChanged the first time the item changes. It stays null
	 * until then, and cancelPressed restores only the snapshots that are not null.
	 */
	private Vector						originalFieldMappingRecords	= null;
	private String						[] templateValues;
	private String						templateName;
	// Default Value Mapping Stuff
	private Vector						definedMappings;
	/**
	 * Snapshot of definedMappings, the vector declared above that holds every entry the user
	 * added, changed or marked deleted and that processMappings later writes.
	 */
	private Vector						oriDefinedMappings;
	/**
	 * Maps the last OID of an entry's internal path to the entry added through addToList.
	 * showOldMappedAttributes hides any stored mapping whose last OID is a key here, so the user's
	 * version replaces it.
	 */
	private Hashtable					keepMappings;
	private Hashtable					originalKeepMappings;
	/**
	 * Maps each stored attribute OID to the ListEntry built from the database by
	 * getMappedAttributes. changeMapping diffs against it, and addListEntry reads the stored label
	 * from it.
	 */
	private Hashtable					originalMappings;
	private Hashtable					oriOriginalMappings;
	private AppImportMappingDialog		importMapping;
	private FieldMapping				fieldMapping;
	private ItemMapping					itemMapping;
	private AppEntityInfo				keepEntityInfo;
	private AppComboBoxField.ListItem	newSelectedItem;							// The last entity selected by the user.
	private AppOID						currentTemplateOid;
	private long						extrAppoid = 0;								// ID of the external attribute of the entry last removed from the list
	private boolean						bSaveChanges = true;
	/**
	 * Set by addListEntry and by removeFromList. apply runs checkMappings and processMappings only
	 * when this or valueMappingChanged is true.
	 */
	private boolean						modifyingFieldMapping = false;
	private boolean						modifyingItemMapping = false;
	private boolean						entityChanged = false;
	private boolean						mappingChanged = false;
	private boolean						mappingNotAdded = false;
	private boolean						saveFieldMapping = false;
	/**
	 * True only while showInternalAttributes runs, so addListEntry adds the blank rows even while
	 * item mapping is being modified.
	 */
	private boolean						showInternals = false;
	/**
	 * Chooses saveEdit over transferChanges in apply, and turns on the empty-list and missing-key
	 * errors in checkMappings.
	 */
	private boolean						saveToDatabase = false;

	protected Combo						internalAttributes;
	protected Vector					internalAttributesItems = new Vector();
	protected Vector					originalInternalAttributesItems = null;
	protected Button					bAddToList, bRemove, bValueMapping;
	protected ValueMapping[]			currentValueMappings;
	protected AppComboBoxField.ListItem	itemMappedTo;
	protected AppValueMappingDialog		valueMappingDialog;
	protected IAppEntity				entity;
	protected int 						previousSelectedIndex;
	private Vector						names = new Vector();
	protected boolean					valueMappingChanged = false;
	protected boolean					currentHasValMaps = false;
	protected boolean 					newTemplateSelected = false;
	protected String					oldName = "";

	/**
	 * Column indexes of the table rows built by addListEntry. ID_COL holds the stored attribute id
	 * or an empty string, and removeFromList parses that value back.
	 */
	protected static final int FIELD_COL = 0;
	protected static final int DEFAULT_COL = 1;
	protected static final int KEY_COL = 2;
	protected static final int VAL_MAP_COL = 3;
	protected static final int ID_COL = 4;
	protected static final int FILTER_COL = 5;
	protected static final int SEARCH_COL = 6;
	protected static final int HASH_KEY_COL = 7;



	/**
	 * Maps attribute OID to the display text of the current template's value. showTemplate and
	 * templateSelectedIndexChanged replace it, and getMappedAttributes and addListEntry read
	 * defaults from it.
	 */
	AppHashTable defValues = new AppHashTable();
	private AppOID				vEntId;
	private IAppEntitySet		vEsParent;
	/**
	 * Number of rows the item combo shows when it drops down.
	 */
	private int 				visibleCount = 30;
	/**
	 * When true, initialize rebuilds the internal attributes even while item mapping is being
	 * modified.
	 */
	private boolean				initInternalValue = false;

	public static final String REVISION = "$Revision: 65 $";

	/**
	 * Same as the five-argument constructor with initInternal false.
	 */
	AppMappedEntityDialog(Shell shell, AppOID entId, IAppEntitySet esParent, AppImportMappingDialog impMap)
	{
		this(shell, entId, esParent, impMap, false);
	}
	/**
	 * Only wires state and fills the static selections. No entity is loaded until createDialogArea
	 * calls initialize, because the binder and combos it needs are built there.
	 */
	AppMappedEntityDialog(Shell shell, AppOID entId, IAppEntitySet esParent, AppImportMappingDialog impMap, boolean initInternal)
	{
		super(shell);
		this.setText(AppUIManager.getLabelText(423351));
		setResizable();
		importMapping			= impMap;
		fieldMapping			= importMapping.getFieldMapping();
		itemMapping				= importMapping.getItemMapping();
		fieldMappingTable		= fieldMapping.getTable();
		itemMappingTable		= itemMapping.getTable();
		fieldMappingRecords		= new Vector();
		templateValues			= null;
		// Default Value Mapping Stuff
		attrSel.putValueIfNotExists(new AppOID( 381230)); // Label
		attrSel.putValueIfNotExists(new AppOID( 281479273447466L)); // Default Value
		attrSel.putValueIfNotExists(new AppOID( 281479509835777L)); // SearchValue
		attrSel.putValueIfNotExists(new AppOID( 281479438532629L)); // FilterInfo
		attrSel.putValueIfNotExists(new AppOID( 381234)); // Key
		mappSel.putValueIfNotExists(new AppOID( 423356)); // ImportAttribute
		mappSel.putValueIfNotExists(new AppOID( 423425)); // Sequence
		definedMappings			= new Vector();
		keepMappings			= new Hashtable();
		originalMappings		= new Hashtable();
		vEntId 					= entId;
		vEsParent 				= esParent;
		initInternalValue		= initInternal;
	}

	public IAppEntitySet getParentEntSet(){
		return  vEsParent;
	}

	public AppOID getEntId(){
		return vEntId;
	}

	/**
	 * Builds the name field, the item combo, the template field and a hidden combo, then calls
	 * initialize. The order matters: fillEntities must run before getItem searches the item combo,
	 * and internalAttributes must exist before initialize calls getInternalAttributes.
	 */
	protected Control createDialogArea(Composite parent)
	{
		RowLayout		layout = new RowLayout();
		layout.marginWidth	= 10;
		layout.marginHeight	= 10;
		layout.spacing		= 5;
		Composite		composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(layout);

		oNameField = new AppEditField(AppUIManager.getSession(), composite, 0);
		oNameField.setRequired(true);
		oNameField.setEnabled(true);
		oNameField.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e)
			{
				AppMappedEntityDialog.this.nameChanged();
			}
		});
		// Binds the name field to the same attribute that initialize requests in its selection, so
		// the name is loaded and saved with the entity.
		oDataBinder.addBinding(new AppOID(381198), oNameField);

		oItemField = new AppComboBoxField(AppUIManager.getSession(), composite, 4);
		oItemField.setLabelText(AppUIManager.getLabelText(102));
		oItemField.setRequired(true);
		oItemField.setEnabled(true);
		((Combo)oItemField.getDelegate()).setVisibleItemCount( visibleCount );
		// The raw combo stores each entity's ListItem as widget data keyed by its index as a
		// string. getItem and entitySelectedIndexChanged read it back by the same key.
		cbItem = (Combo) oItemField.getDelegate();
		cbItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				AppMappedEntityDialog.this.entitySelectedIndexChanged();
			}
		});
		fillEntities();

		oTempField = new AppChooseTemplateField(AppUIManager.getSession(), composite, 0);
		oTempField.setLabelText(AppUIManager.getLabelText(81690));
		oTempField.setRequired(true);
		oTempField.setEnabled(true);
		oTempField.setFilledTemplateRequired(false);
		oTempField.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e)
			{
				AppMappedEntityDialog.this.templateSelectedIndexChanged();
			}
		});
		oDataBinder.addBinding(new AppOID(381332), oTempField);


		// A hidden read-only combo used as a lookup store. Each index string maps to a ListItem
		// whose value is an OID path, and addListEntry scans it to find an entry's caption.
		internalAttributes = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		internalAttributes.setVisible(false);
		// put this combo out of the layout
		RowData rd = new RowData();
		rd.exclude = true; // true = ignored by layout, false = included in layout
		internalAttributes.setLayoutData( rd );

		initialize(vEntId, vEsParent);
		return composite;
	}

	/**
	 * With a null entId, a new entity is added to esParent; otherwise the existing one is opened.
	 * Either way the entity goes into edit mode and is bound before the item and mappings are read
	 * from it.
	 */
	public void initialize(AppOID entId, IAppEntitySet esParent){
		try
		{
			AppAttributeSelection		as = new AppAttributeSelection();
			as.putValue(381211); // Description
			as.putValue(381198);
			as.putValue(381332); // Template
			// Asks for the child set with an empty selection. addMapping later reads the same
			// attribute to add Attribute records under this entity.
			as.putValue(381247, new AppAttributeSelection()); // List for Child set
			if (entId == null)
			{
				entity = esParent.addNew(as);
			}
			else
			{
				entity = esParent.open(entId, as);
			}
			// The edit must begin before binding so that cancelPressed can undo it with
			// cancelEdit, and apply can save or transfer it.
			entity.beginEdit();
			oDataBinder.setEntity(entity,false);
			// A brand-new entity has no item yet. The template field stays disabled until
			// entitySelectedIndexChanged gives it an entity info and enables it.
			if (entity.isNew() && entId == null) {
				oTempField.setEnabled(false);
			} else {
				getItem();
				oItemField.setEnabled(true);
				getMappedAttributes(entId);
				// The combo, its item list and the blank records are cleared before they are
				// rebuilt, so repeated calls do not duplicate rows.
				if (itemMapping.getRecordSelect() && (itemMapping.getModifyingItemMapping() == false || initInternalValue==true)) {
					// itemMappedTo is set only when getItem finds a caption that matches the
					// template's item. Without a match it can be null here, and the resulting
					// exception falls into the catch below.
					AppEntityInfo entityInfo = (AppEntityInfo) itemMappedTo.getValue();
					fieldMappingRecords.removeAllElements();
					internalAttributes.removeAll();
					internalAttributesItems.clear();
					getInternalAttributes(internalAttributes, entityInfo);
				}
			}
		}
		catch (Throwable t)
		{
			// Throwable.toString adds ": message" when a message exists. So only a
			// NullPointerException without a message is kept from the error box; every other
			// failure is shown.
			if (t.toString().equals("java.lang.NullPointerException") == false) {
				AppMessageBox.showError(t);
			}
		}

			// Runs even after a failure above. An empty name gives a title built from two labels,
			// and otherwise one label followed by the name.
			String name = (String)oNameField.getValue();
			if (name == null || name.equals(""))
				this.setText( AppUIManager.getLabelText(2246) + " " +
				AppUIManager.getLabelText(4848680961L));
			else
				this.setText( AppUIManager.getLabelText(4848680961L) + " "+ name);

			// Remembered so that checkName accepts a save that keeps the entity's own name.
			oldName = (String)oNameField.getValue();

			// Collects the non-null names from every dialog in the item mapping's mapped entities.
			// checkName rejects a new name found in this list.
			Enumeration elements = importMapping.getItemMapping().getMappedEntities().elements();
			while(elements.hasMoreElements()){
				AppMappedEntityDialog mappDlg = (AppMappedEntityDialog)elements.nextElement();
				String sName = (String)mappDlg.oNameField.getValue();
				if (sName != null) {
					names.addElement(sName);
				}
			}
	}

	/**
	 * Assigns references, not copies, so this dialog and oldDialog then share the same collections
	 * and an edit in either shows in both. The three flags are copied by value.
	 */
	public void copyValuesFrom(AppMappedEntityDialog oldDialog) {
		this.originalMappings = oldDialog.originalMappings;
		this.definedMappings = oldDialog.definedMappings;
		this.keepMappings = oldDialog.keepMappings;
		this.fieldMappingRecords = oldDialog.fieldMappingRecords;
		this.entityChanged = oldDialog.entityChanged;
		this.mappingChanged = oldDialog.mappingChanged;
		this.valueMappingChanged = oldDialog.valueMappingChanged;
	}
	/**
	 * Returns the caption of the item the selected template is defined for.
	 */
	private String getItemName(){
		// Opens the current template, follows its item reference and that item's label reference,
		// and returns the label text without ampersands. getItem compares the trimmed combo
		// captions with this string.
		AppAttributeSelection		sel = new AppAttributeSelection();
		sel.putValue (new AppOID[]{
					  new AppOID(81692),
					  new AppOID(236781569),
					  new AppOID(281478465519712L)});
		IAppEntity temp = tempHome.open(oTempField.getValueAsOID() , sel);
		IAppEntity ent = (IAppEntity)temp.getValueAsEntity(81692);
		IAppEntity lbl = (IAppEntity)ent.getValueAsEntity(236781569);
		String itemName = AppUtilities.toCaptionWithoutAmpersand((String)lbl.getValueAsString(281478465519712L));
		return itemName;
	}
	/**
	 * Refreshes defValues and templateName from the template field and sets the field mapping
	 * title. Nothing happens when no template is selected.
	 */
	private void showTemplate(){
		String itemName = getItemName();
		currentTemplateOid = (AppOID)oTempField.getValueAsOID();
		if( currentTemplateOid != null) {
			TemplateValuesField		tempValField = new TemplateValuesField(AppUIManager.getSession(), this.getShell(), 0);
			defValues = tempValField.getTemplateValues(currentTemplateOid);

						AppTemplateInfo templateInfo = (AppTemplateInfo)AppTemplates.getTemplate(currentTemplateOid);
						templateName = templateInfo.toString();
						// For an item caption Order and a template named Standard, the title
						// becomes "<Order> Standard".
						fieldMapping.setTemplateName("<" + itemName+ ">" + " " + templateName);

			// Points the template field at the template's own entity info and sets the value
			// again, so the field matches the template actually loaded.
			oTempField.setEntityInfo(AppTemplates.getTemplate(currentTemplateOid).getEntityInfo());
			oTempField.setValue(currentTemplateOid);
			// The field is created only to call getTemplateValues and is disposed straight after.
			tempValField.dispose();
		}
	}
	/**
	 * Selects the entry of the item combo whose caption matches the item
	 * the selected template is defined for.
	 */
	protected void getItem(){
		// Clears the table and shows the template, then scans the item combo's data keys "0", "1"
		// and so on. The first ListItem whose trimmed text equals the template's item caption is
		// selected and stored in newSelectedItem and itemMappedTo; with no match, the selection
		// and both fields stay as they were.
		fieldMappingTable.getDelegate().clearModel();
		String itemName = getItemName();
		showTemplate();

		// An empty combo is filled first; a combo that is already filled is not filled again, so
		// no entries are duplicated here.
		if(cbItem.getItems().length == 0)
			fillEntities();
		String[] items = cbItem.getItems();
		for(int i=0; i<items.length; i++){
			Object value = cbItem.getData(String.valueOf(i));
			if( value instanceof AppComboBoxField.ListItem) {
				AppComboBoxField.ListItem item = (AppComboBoxField.ListItem) value;
				if(item.getText().trim().equals(itemName)) {
					cbItem.select(i);
					this.newSelectedItem = item;
					this.itemMappedTo = item;
					return;
				}
			}
		}
	}
	/**
	 * Returns the OID of the item the selected template is defined for
	 */
	private AppOID getItemOid() {
		// Returns the template's item reference, or null when the template cannot be opened.
		// checkItem compares it with the item chosen in the combo.
		AppAttributeSelection sel = new AppAttributeSelection(81692);
		IAppEntity temp = (IAppEntity)tempHome.open(oTempField.getValueAsOID(), sel);
		AppOID value = null;
		if (temp != null){
			value = (AppOID)temp.getValue(81692);
		}
		return value;
	}
	protected String getTemplateName(){
		return this.templateName;
	}

	protected boolean getEntityChanged(){
		return entityChanged;
	}

	protected void setEntityChanged(boolean flag){
		entityChanged = flag;
	}

	/**
	 * Button 0 is treated as OK. It can be null before the button bar exists, and it is enabled
	 * only when the name, item and template fields all hold a value.
	 */
	private void enableOkButton() {
		Button		btnOK = getButton(0);
		if (btnOK != null) {
			boolean enable = ((oNameField.getValue() != null) && (oItemField.getValue() != null)
							  && (oTempField.getValue() != null));
			btnOK.setEnabled(enable);
		}
	}

	private void nameChanged() {
		enableOkButton();
	}

	/**
	 * On a new item selection the template field gets the item's entity info, stored mappings are
	 * queued for deletion, and the internal attribute lists are rebuilt for the new item.
	 */
	private void entitySelectedIndexChanged() {
		fieldMappingTable.getDelegate().clearModel();
		Combo cb = (Combo) oItemField.getDelegate();
		if (cb != null) {
			AppComboBoxField.ListItem li = (AppComboBoxField.ListItem) cb.getData(String.valueOf(cb.getSelectionIndex()));
			if (li != null) {
				newSelectedItem = li;
				AppEntityInfo		entityInfo = (AppEntityInfo) li.getValue();
				oTempField.setEntityInfo(entityInfo);
				oTempField.setEnabled(true);
				// Snapshots are taken once, before the first change. Vector.clone and
				// Hashtable.clone are shallow, so the ListEntry objects are shared, and the
				// DELETED status set below also shows through oriDefinedMappings.
				if (originalFieldMappingRecords == null){
					originalFieldMappingRecords = (Vector)fieldMappingRecords.clone();
				}
				if (originalInternalAttributesItems == null){
					originalInternalAttributesItems = (Vector)internalAttributesItems.clone();
				}
				if (originalKeepMappings == null){
					originalKeepMappings = (Hashtable)keepMappings.clone();
				}
				if (oriOriginalMappings == null){
					oriOriginalMappings = (Hashtable)originalMappings.clone();
				}
				if (oriDefinedMappings == null){
					oriDefinedMappings = (Vector)definedMappings.clone();
				}
				// Keeps only entries with a database id and marks them DELETED. Unsaved entries
				// are dropped. For example, [stored id 5, new entry] becomes [id 5 DELETED], and
				// apply then destroys attribute 5.
				Vector vecDefinedMappings = new Vector();
				Enumeration	eMapps = definedMappings.elements();
				while( eMapps.hasMoreElements()) {
					ListEntry			oMapp = (ListEntry) eMapps.nextElement();
					if (oMapp.getID() != null) {
						oMapp.setStatus(DELETED);
						vecDefinedMappings.add(oMapp);
					}
				}
                // A new vector replaces the field, so the snapshot keeps the old membership even
                // though the shared entries now carry DELETED.
                definedMappings = vecDefinedMappings;
				keepMappings.clear();
				originalMappings.clear();
				fieldMappingRecords.clear();
				internalAttributes.removeAll();
				internalAttributesItems.clear();
				getInternalAttributes( internalAttributes, entityInfo);
			}
		}
		enableOkButton();
	}

	/**
	 * Reloads defValues and templateName for the chosen template and marks the entity as changed.
	 * The table is not redrawn here; showAllAttributes does that through showTemplate.
	 */
	private void templateSelectedIndexChanged() {
		TemplateValuesField	tempValField = new TemplateValuesField(AppUIManager.getSession(), this.getShell(), 0);
		AppOID templateOid = oTempField.getValueAsOID();
		if (templateOid != null) {
			defValues = tempValField.getTemplateValues(templateOid);


				AppTemplateInfo templateInfo = (AppTemplateInfo)AppTemplates.getTemplate(templateOid);
				templateName = templateInfo.toString();
				newTemplateSelected = true;
				setEntityChanged(true);
		}
		tempValField.dispose();
		enableOkButton();
	}

	/**
	 * Appends one combo item for every object-model entity and stores its ListItem under the
	 * item's index. Each call appends again, and the keys continue from the current count, so
	 * earlier data is kept.
	 */
	private void fillEntities() {
		AppComboBoxField.ListItem	item;
		AppEntityInfo[]				info = AppObjectModel.getAllEntities();
		for (int i = 0; i < info.length; i++) {
			AppEntityInfo			ei = info[i];
			item = new AppComboBoxField.ListItem(ei.getText(), ei, -1);
			cbItem.add(ei.getText());
			cbItem.setData(String.valueOf(cbItem.getItemCount() - 1), item);
		}
	}

	/**
	 * Adds each stored mapping to the table unless the user re-added its last internal attribute
	 * through addToList. Because addListEntry is called with bAddToDefined true, each shown entry
	 * is also re-queued as MODIFIED, or as DELETED if its label was cleared.
	 */
	public void showOldMappedAttributes(){
		Object key;
		ListEntry record;
		Enumeration elements = originalMappings.elements();
		Enumeration elementsKeys = originalMappings.keys();
		while(elementsKeys.hasMoreElements()){
			key = elementsKeys.nextElement();
			record = (ListEntry)originalMappings.get(key);
			// The key is the last OID of the path. For a path [reference, field], the field's OID
			// is looked up in keepMappings.
			if ( ! ( keepMappings.containsKey( record.getInternalAttributes()[record.getInternalAttributes().length - 1] ) ) ) {
				addListEntry(record, true);
			}
		}
	}

	/**
	 * Adds every user-made entry from keepMappings to the table and to definedMappings. Hashtable
	 * order, not insertion order, decides the row order.
	 */
	private void showNewMappedAttributes(){
		ListEntry record = null ;
		Enumeration elements = keepMappings.elements();
		while(elements.hasMoreElements()){
			record = (ListEntry)elements.nextElement();
			addListEntry(record, true);
		}
	}

	/**
	 * Adds the blank per-attribute rows with bAddToDefined false, so definedMappings is left
	 * alone; the flag forces them in even during item mapping edits.
	 */
	private void showInternalAttributes(){
		ListEntry record;
		int nrRecords = fieldMappingRecords.size();
		showInternals = true;
		for(int i=0; i< nrRecords; i++){
			record = (ListEntry)fieldMappingRecords.elementAt(i);
			addListEntry(record, false);
		}
		showInternals = false;
	}

	/**
	 * Rows are added as user entries first, then stored entries not replaced by the user, then
	 * blank rows. With record selection on, addListEntry skips a row whose caption is already
	 * present, so the earlier source wins. Redraw is turned off during the rebuild and always
	 * turned back on in finally.
	 */
	public void showAllAttributes(){
		try {
			fieldMappingTable.getDelegate().getControl().setRedraw( false );
			fieldMappingTable.getDelegate().clearModel();
			showTemplate();
			showNewMappedAttributes();
			showOldMappedAttributes();
			showInternalAttributes();
		} finally {
			fieldMappingTable.getDelegate().getControl().setRedraw( true );
		}
	}

	protected void setSaveToDatabase( boolean flag)
	{
		saveToDatabase = flag;
	}

	/**
	 * Appends the entities to the item combo again and returns the combo.
	 */
	public Combo getEntities() {
		// fill the combo with the entities of the object model
		fillEntities();
		return cbItem;
	}

	/**
	 * Finds every stored attribute of the external entity and, for each, its mapping rows, then
	 * builds a ListEntry in originalMappings keyed by the attribute OID.
	 */
	protected void getMappedAttributes(AppOID extEnt)
	{
		AppEntityInfo		entInfo;
		AppAttributeInfo	attrInfo;
		IAppEntity			oAttr;
	// Get a list of the attributes of this Entity
		AppWhere where = new AppWhere(381235L, extEnt); // Attribute.Entity
		IAppEntitySet		theAttrs = attrHome.find(attrSel, where);
		AppOID[]			aIds = theAttrs.getIdList();
		for (int iter = 0; iter < aIds.length; iter++)
		{
			AppOID			oOid = aIds[iter];
			oAttr = theAttrs.open(oOid, attrSel);
		// For each attribute: Get the attributes of its mapping entry
			AppWhere innerWhere = new AppWhere(423354L , oOid); // MappingEntry.ExternalAttribute

			IAppEntitySet theMappings = mappHome.find(mappSel, innerWhere);
			AppOID[] mappingIds = theMappings.getIdList();
			IAppEntity			oInAttr;
			AppOID[]			aAttrs = new AppOID[mappingIds.length];
			int					place;
			MappingEntry[]		aMapps = new MappingEntry[aAttrs.length];
			attrInfo = null;
			entInfo = null;
			for (int innerIter = 0; innerIter < aAttrs.length; innerIter++)
			{
				oInAttr = theMappings.open(mappingIds[innerIter], mappSel);
				// Rows are placed by Sequence minus 1, so rows read with sequences 2 then 1 fill
				// aAttrs[1] and then aAttrs[0]. Sequences must run from 1 to n with no gaps; a
				// value outside that range throws ArrayIndexOutOfBoundsException.
				place = ((Integer) oInAttr.getValue(423425L)).intValue() - 1; // Sequence
				aAttrs[place] = (AppOID) oInAttr.getValue(423356L); // ImportAttribute
				aMapps[place] = new MappingEntry((AppOID) oInAttr.getValue(21), aAttrs[place], ((Integer) oInAttr.getValue(29)).intValue());
			// Remember the target entity for the default value lookup
				attrInfo = AppObjectModel.getAttributeInfo(aAttrs[place]);
				entInfo = attrInfo.getEntityToInfo();
			}
			String defaultVal = null;
			// When a mapping target entity is known, the default shown comes from the selected
			// template's values keyed by the mapped attribute id. Only otherwise is the Default Value
			// stored on the attribute used.
			if (entInfo != null) {
				defaultVal = (String)defValues.get(attrInfo.getID());
			} else {
				defaultVal = (String) oAttr.getValue(281479273447466L); // Default Value
			}
			// An empty string replaces null, so later equals calls in changeMapping and
			// addListEntry can rely on a non-null default.
			if( defaultVal == null ) {
				defaultVal = "";
			}
			// Stored entries start with status NONE and an empty hash key. The value mapping flag
			// comes from a count query, and the mapping entries keep each row's id for later
			// updates.
			ListEntry	oEntry = new ListEntry( oOid, (String) oAttr.getValue(381230L), aAttrs, //Label
				defaultVal, (AppOID) oAttr.getValue(281479509835777L), //Defaultval, SearchValue
					(String) oAttr.getValue(281479438532629L), aMapps, //FilterInfo, MappingEntries
					hasValueMappings(oOid), ((Boolean) oAttr.getValue(381234L)).booleanValue(), //Key
						((Integer) oAttr.getValue(29)).intValue()); // Lockseq
			originalMappings.put(oOid, oEntry);
		}
	}

	/**
	 * The dialog closes only when apply succeeds. apply itself blocks closing on failure.
	 */
	protected void okPressed()
	{
		if (apply() == true)
		{
			clean();
			super.okPressed();
		}
	}

	/**
	 * Undoes the bound entity's edit and clears the binder, then puts back every snapshot
	 * entitySelectedIndexChanged took, before the base class closes the dialog.
	 */
	protected void cancelPressed()
	{
		bSaveChanges = false;
		oDataBinder.getEntity().cancelEdit();
		clean();

		if (originalFieldMappingRecords != null){
			fieldMappingRecords = originalFieldMappingRecords;
		}
		if (originalInternalAttributesItems != null){
			internalAttributesItems = originalInternalAttributesItems;
		}
		if (originalKeepMappings != null){
			keepMappings = originalKeepMappings;
		}
		if (oriOriginalMappings != null){
			originalMappings = oriOriginalMappings;
		}
		if (oriDefinedMappings != null){
			definedMappings = oriDefinedMappings;
		}
		super.cancelPressed();
	}

	public void clean()
	{
		oDataBinder.clear();
	}

	/**
	 * Closing the window runs the full cancel path, including the snapshot restore.
	 */
	protected void onClosing()
	{
		cancelPressed();
	}

	/**
	 * Returns true straight away when neither the entity nor any mapping changed. The wait cursor
	 * is shown during the work, and the previous cursor is always restored in finally.
	 */
	public boolean apply()
	{
		Cursor			cursor;
		cursor = this.getShell().getCursor();
		try
		{
			AppCursor.openWaitCursor(this.getShell());
			try
			{
				IAppEntity entity = oDataBinder.getEntity();
				if (entity.isChanged() == true
					|| mappingChanged == true
					|| valueMappingChanged == true)
				{

					if(entity.isChanged() == true) {
						// checkItem also calls checkMappings, so a missing key can be reported at
						// this point.
						if( ! ( checkItem() && checkName() ) ) {
							setAllowClosing(false);
							return false;
						}

						IAppEntitySet entityParent = null;
						entityParent = (IAppEntitySet)entity.getParent();
						// When the owning import mapping is new and has changes, those changes are
						// transferred to it before this entity is saved or transferred.
						if (entityParent.getParent() != null &&
							entityParent.getParent().isNew() ) {
								IAppEntity eImportMapping = entityParent.getParent();
								if (eImportMapping.isChanged() == true){
									entityParent.getParent().transferChanges();
								}
						}
						if(entity.isChanged() == true){
							// saveToDatabase decides between saving the edit at once and only
							// passing the changes up to the parent set.
							if (saveToDatabase){
								entity.saveEdit();
							} else {
								entity.transferChanges();
							}
						} else {
							entity.transferChanges();
						}
					}
					// Mapping changes are written even when the entity itself did not change, but
					// only after checkMappings passes.
					if (mappingChanged || valueMappingChanged){
					//At least one attribute mapping has changed
						if( ! checkMappings() ) {
							setAllowClosing(false);
							return false;
						}
						processMappings();
					}
				}
			}
			catch (Exception ex)
			{
				AppMessageBox.showError(getText(), ex);
				setAllowClosing(false);
				return false;
			}
		}
		finally
		{
			this.getShell().setCursor(cursor);
		}
		return true;
	}





	/**
	 * Checks run only while the field mapping is being modified, and they can fail only with
	 * saveToDatabase set. Counting stops at the first primary key, and DELETED entries are
	 * skipped. For example, [DELETED key, NEW non-key] counts 1 with no key and shows the
	 * missing-key error.
	 */
	private boolean checkMappings() {
		boolean flag = true;
		AppMsg				eMsg;
		if (fieldMapping.getModifyingFieldMapping()) {
			boolean bKey = false;
			int iCount = 0;

			Enumeration	eMapps = definedMappings.elements();
			while(eMapps.hasMoreElements()) {
				ListEntry			oMapp = (ListEntry) eMapps.nextElement();
				if (oMapp.getStatus() == DELETED) {
					continue;
				}
				iCount++;
				if (oMapp.isPrimaryKey()){
					bKey = true;
					break;
				}
			}
			// With no live entry at all, the empty-list error is shown and the key check is
			// skipped.
			if (iCount == 0 && this.saveToDatabase) {
				eMsg = AppMsg.create(4490985504L,
				null,
				null,
				AppUIManager.getLabelText(423351));
				AppMessageBox.showError( eMsg);
				flag = false;
				return flag;
			}

			if (bKey == false && this.saveToDatabase) {
				eMsg = AppMsg.create(281478256985409L,
				this.oNameField.getValueAsString());
				AppMessageBox.showError( eMsg);
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Walks definedMappings once, sends each entry to the write method for its status, then resets
	 * it to NONE so a second apply does not write it again.
	 */
	private void processMappings(){
		AppListView.ListItem	listItem = null;
		ListEntry				oMapp = null;

		Enumeration	eMapp = definedMappings.elements();
		while(eMapp.hasMoreElements()) {
			oMapp = (ListEntry)eMapp.nextElement();
			if( oMapp != null) {
				listItem = new AppListView.ListItem( oMapp.toString(), null);
			}
			if( listItem != null) {
				String fieldVal = listItem.getText();
				switch( oMapp.getStatus()) {
				case NEW:
					// A NEW entry with an empty label is not written, yet it is still reset to
					// NONE below.
					if( fieldVal.equals("") == false)
						addMapping(oMapp);
					break;
				case MODIFIED:
					changeMapping(oMapp);
					break;
				case DELETED:
					removeMapping(oMapp);
					break;
				default:
					break;
				}
			}
			oMapp.setStatus(NONE);
		}
	}


	/**
	 * Adds an Attribute record under the entity's child set with the label, key flag, default,
	 * search value and filter, and saves it to get its id. Then one Mapping row is written per
	 * path element, followed by any value mappings.
	 */
	public void addMapping( ListEntry mapping) {
		IAppEntitySet				oEntitySet = (IAppEntitySet)oDataBinder.getEntity().getValue(381247L);
		IAppEntity					oMapp = oEntitySet.addNew(attrSel);
		AppListView.ListItem		listItem = new AppListView.ListItem(mapping.toString(), null);
		String						property = listItem.getText();
		String						defaultValue = mapping.getDefaultValue();
		AppOID						searchValue = mapping.getSearchValue();
		String						filterInfo = mapping.getFilterInfo();
		oMapp.beginEdit();
		oMapp.setValue(381230L, property); // Label
		oMapp.setValue(381234L, new Boolean(mapping.isPrimaryKey()));
		oMapp.setValue(281479273447466L, defaultValue); // DefaultValue
		oMapp.setValue(281479509835777L, searchValue);  // SearchValue
		oMapp.setValue(281479438532629L, filterInfo);   // FilterInfo
		oMapp.saveEdit();
		addMappingDetails((AppOID) oMapp.getValue(21), mapping.getInternalAttributes());
		ValueMapping[]				valMaps = mapping.getValueMappings();
		if (valMaps != null) {
			addOrChangeValueMappings((AppOID) oMapp.getValue(21), valMaps);
		}
	}


	/**
	 * Points each value mapping at the external attribute and saves it. The flag is cleared even
	 * when valMaps is null.
	 */
	public void addOrChangeValueMappings( AppOID extAttrOID, ValueMapping[] valMaps)
	{
		if( valMaps != null)
		{
			for (int i = 0; i < valMaps.length; i++)
			{
				ValueMapping v = valMaps[i];
				v.setExternalAttribute(extAttrOID);
				v.saveValueMapping(extAttrOID);
			}
		}
		valueMappingChanged = false;
	}



	/**
	 * Sequences start at 1 in path order, which is what getMappedAttributes expects when it places
	 * rows by Sequence minus 1.
	 */
	public void addMappingDetails(AppOID extAttr, AppOID[] attrs)
	{
		for(int iter = 0; iter < attrs.length; iter++)
		{
			addMappingDetail(extAttr, attrs[iter], iter + 1);
		}
	}

	/**
	 * Creates and saves one Mapping row that links an external attribute to one import attribute
	 * at the given position.
	 */
	public void addMappingDetail(AppOID extAttr, AppOID attr, int seq)
	{
		IAppEntity					oMapp = mappHome.openNew(mappSel);
		oMapp.beginEdit();
		oMapp.setValue(423354L, extAttr); // ExternalAttribute
		oMapp.setValue(423356L, attr); // ImportAttribute
		oMapp.setValue(423425L, new Integer(seq)); // Sequence
		oMapp.saveEdit();
	}

	/**
	 * Compares the entry with its stored original; the same object means nothing changed. bAttr
	 * records the first differing attribute field, bMapp records a different path, and value
	 * mappings are saved whenever the entry holds any.
	 */
	public void changeMapping( ListEntry mapping)
	{
		boolean bAttr = false;
		boolean bMapp = false;

		ListEntry oldMapp = (ListEntry) originalMappings.get(mapping.getID());
		if( oldMapp != mapping)
		{
			if ( ! ( oldMapp.getExternalAttribute().equals( mapping.getExternalAttribute() ) ) ) {
				bAttr = (true);
			}
			else if ( oldMapp.isPrimaryKey() != mapping.isPrimaryKey()) {
				bAttr = (true);
			} else if(oldMapp.getDefaultValue().equals( mapping.getDefaultValue())==false) {
				// Checks stop at the first difference. The filter value also takes part in
				// deciding whether the attribute is rewritten.
				bAttr = (true);
			} else if(oldMapp.getSearchValue() != mapping.getSearchValue()) {
				bAttr = (true);
			} else if(oldMapp.getFilterInfo() == null ? mapping.getFilterInfo() != null
					: oldMapp.getFilterInfo().equals(mapping.getFilterInfo()) == false) {
				bAttr = (true);
			}
			if (appOIDArrayEquals(oldMapp.getInternalAttributes(), mapping.getInternalAttributes()) == false)
			{
				bMapp = (true);
			}
			// All fields are written again, but the record is saved only when the entity reports a
			// change.
			if (bAttr == true) {
				IAppEntity attr = attrHome.open(mapping.getID(), attrSel);
				attr.beginEdit();
				attr.setValue(381230L, mapping.getExternalAttribute()); // Label
				attr.setValue(281479273447466L, mapping.getDefaultValue()); // DefaultValue
				attr.setValue(281479509835777L, mapping.getSearchValue()); // SearchValue
				attr.setValue(281479438532629L, mapping.getFilterInfo()); // FilterInfo
				attr.setValue(381234L, new Boolean(mapping.isPrimaryKey()));
				if (attr.isChanged())
					attr.saveEdit();
			}
			ValueMapping[] valMaps = mapping.getValueMappings();
			if (valMaps != null)
			{
				IAppEntity attr = attrHome.open(mapping.getID(), attrSel);
				addOrChangeValueMappings((AppOID) attr.getValue(21), valMaps);
			}
			if (bMapp == true) {
				// Updates the common prefix position by position, then adds or destroys the extra
				// rows. For example, old [A, B, C] and new [A, D] rewrites row 2 from B to D and
				// destroys row 3.
				AppOID[] aOld = oldMapp.getInternalAttributes();
				AppOID[] aNew = mapping.getInternalAttributes();
				int iOld = aOld.length;
				int iNew = aNew.length;
				for(int iter = 0; iter < iNew && iter < iOld; iter++) {
					if( aOld[iter] != aNew[iter]) {
						changeMappingDetail( oldMapp.getMappingEntries()[iter], mapping.getInternalAttributes()[iter]);
					}
				}
				if(iOld < iNew) {
					for (int iter = iOld; iter < iNew; iter++) {
						addMappingDetail( mapping.getID(), aNew[iter], iter + 1);
					}
				}
				else if (iNew < iOld) {
					for (int iter = iNew; iter < iOld; iter++) {
						removeMappingDetail( oldMapp.getMappingEntries()[iter]);
					}
				}
			}
		}
	}
	/**
	 * Rewrites the import attribute of one stored Mapping row, but only when it differs from the
	 * one it holds.
	 */
	public void changeMappingDetail(MappingEntry mapping, AppOID attr)
	{
		if(mapping.getAttribute() != attr) {
			IAppEntity oMapp = mappHome.open(mapping.getID(), mappSel);
			oMapp.beginEdit();
			oMapp.setValue(423356L, attr); // ImportAttribute
			oMapp.saveEdit();
		}
	}

	/**
	 * Destroys the stored Mapping row for one path element.
	 */
	public void removeMappingDetail( MappingEntry mapping)
	{
		IAppEntity oMapp = mappHome.open(mapping.getID(), mappSel);
		oMapp.destroy();
	}

	/**
	 * Destroys every ValueMapping row whose external attribute is extAttrOID.
	 */
	public void removeValueMappings( AppOID extAttrOID)
	{
		AppWhere where = new AppWhere( 381339L, extAttrOID);
		IAppEntitySet valMapsSet = valMapHome.find(valMapSel, where);
		AppOID[] aIds = valMapsSet.getIdList();

		for(int iter = 0; iter < aIds.length; iter++)
		{
			AppOID			oOid = aIds[iter];
			IAppEntity valMap = valMapsSet.open(oOid, valMapSel);
			valMap.destroy();
		}
	}

	/**
	 * Destroys only the Attribute record; this method itself removes no Mapping or ValueMapping
	 * rows.
	 */
	public void removeMapping( ListEntry mapping)
	{
		IAppEntity oMapp = attrHome.open(mapping.getID(), attrSel);
		oMapp.destroy();
	}

	public ValueMapping[] getCurrentValueMappings()
	{
		return currentValueMappings;
	}

	/**
	 * Scans the other dialogs' names. Keeping the old name passes at once, and finding the new
	 * name in the list shows an error. For example, with names [A, B] and oldName A, renaming to B
	 * fails at the second entry. An empty list passes without a comparison.
	 */
	private boolean checkName()
	{
		boolean flag = true;
		String name;
		String newname;
		for( int i=0; flag && i < names.size(); i++){
			name = (String)names.elementAt(i);
			newname = (String)oNameField.getValue();
			if (newname.equals(oldName)) {
				oNameField.validate();
				flag = true;
				return flag;
			} else if (name.equals(newname)){
				AppMessageBox.showError(AppMsg.create(281481077325825L));
				flag = false;
				return flag;
			}
		}
		oNameField.validate();
		return flag;
	}

	/**
	 * The chosen item must be set, and it must be the same entity info that the template's item
	 * resolves to. Only then are the mappings checked. Each failure moves focus to the field at
	 * fault.
	 */
	private boolean checkItem() {
		boolean flag = true;
		AppEntityInfo oItem;
		if( this.newSelectedItem == null) {
			oItem = null;
		}
		else {
			oItem = (AppEntityInfo) this.newSelectedItem.getValue();
		}

		if( oItem == null) {
			this.oItemField.setFocus();
			AppMessageBox.showError(AppMsg.create(4490985504L, null, null, AppUIManager.getLabelText(1000030)));
			flag = false;
			return flag;
		} else if (oItem != AppObjectModel.getEntityInfo(getItemOid())) {
			this.oTempField.setFocus();
			AppMessageBox.showError(AppMsg.create(4848680971L, oItem.getID(), AppUIManager.getLabelText(1000030)));
			flag = false;
			return flag;
		} else {
			flag = checkMappings();
		}
		return flag;
	}

	/**
	 * A data field used only for its getTemplateValues lookup. It registers no listeners, and its
	 * clean only clears the outer dialog's save flag.
	 */
	private class TemplateValuesField extends AppAbstractDataField implements IAppEntityListener
	{
		private Text oField;

		// ------------------------------------------------------------------------
		public TemplateValuesField(AppSession session, Composite parent, int style)
		{
			super(session, parent, style);
		}

		// ------------------------------------------------------------------------
		protected Control createField(Composite parent)
		{
			// A read-only, multi-line text box with a border and a vertical scroll bar.
			oField = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
			oField.setEditable(false);
			setDelegate(oField);
			return oField;
		}

		// ------------------------------------------------------------------------
		public void dispose()
		{
			super.dispose();
		}

		// ------------------------------------------------------------------------
		public void clean()
		{
			AppMappedEntityDialog.this.bSaveChanges = false;
		}

		// Called from: IAppEntity.notifyEvent
		// ------------------------------------------------------------------------
		public void entityEvent(IAppEntity entity, AppEntityEvent event)
		{
		}

		// ------------------------------------------------------------------------
		protected AppHashTable getTemplateValues(AppOID templ)
		{
			// Returns attribute OID to display text for each template value, or an empty map when
			// the template or its values are missing. Null values map to an empty string.
			AppHashTable defaultValues = new AppHashTable();
			AppTemplateValueInfo[] values = (AppTemplateValueInfo[])null;
			AppTemplateInfo ati = AppTemplates.getTemplate(templ);
			if (ati != null) {
				values = ati.getValues();
			}
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					AppTemplateValueInfo oValue = values[i];
					AppAttributeInfo attr = AppObjectModel.getAttributeInfo(oValue.getAttributeID());
					AppOID itemOID = oValue.getAttributeID();
					String val = oValue.getValue();
					String sValue = ("");
					if (val != null) {
						// For object references, the text is the referenced entity's default show
						// attribute, not the raw id. A lookup failure is printed and leaves the
						// value empty.
						if (attr.getSystemType() == 372965377L) {
							try {
								if( attr.getEntityToInfo() != null) {
									AppEntityInfo oEnt = attr.getEntityToInfo();
									AppOID oSub = oEnt.getID();
									if (oSub != null){
										AppEntityHome subHome = AppUIManager.getSession().getEntityHome(oSub);
										AppOID subAtr = attr.getEntityToInfo().getDefaultShowAttributeID();
										AppAttributeSelection sel = new AppAttributeSelection(subAtr);
										IAppEntity subEnt = (IAppEntity)subHome.open(new AppOID(val), sel);
										sValue = ((subEnt.getValue(subAtr)).toString());
									}
								}
							} catch (Exception e){
								System.out.println("getTemplateValues; e = " + e);
							}
						} else {
							sValue = val;
						}
					}
					defaultValues.put(itemOID, sValue);
				}
				return defaultValues;
			} else {
				return defaultValues;
			}
		}
	}

	/**
	 * An unsaved entry is removed outright, while a stored one is marked DELETED. The row's id is
	 * kept in extrAppoid so that the next addToList rebuilds the replacement with the same
	 * database id.
	 */
	protected void removeFromList( AppListView.ListItem listItem)
	{
		try
		{
			int index = this.findDefinedElementByName( listItem.getText());
			if( index != -1)
			{
				ListEntry entry = (ListEntry) definedMappings.elementAt(index);
				if( entry.getID() == null) {
					definedMappings.removeElement(entry);
				}
				else {
					entry.setStatus(DELETED);
					mappingChanged = true;
				}
			}
			extrAppoid = 0;
			// addListEntry writes the empty literal for unsaved rows, and in that case extrAppoid
			// stays 0. A numeric id, for example "1234", becomes 1234.
			if(listItem.getSubItem( ID_COL ) !=""){
				extrAppoid = Long.parseLong((String ) listItem.getSubItem( ID_COL ));
			}
		}
		catch(Throwable t)
		{
			AppMessageBox.showError(t);
		}

	}

	/**
	 * Returns the first internal attribute whose caption equals attrName exactly, or null.
	 */
	protected AppComboBoxField.ListItem FindInternalAttributeWithOid( String attrName ){
		AppComboBoxField.ListItem listItem = null;
		Object obj;
		// When nothing matches, null is returned.
		for(int i = 0; i < internalAttributesItems.size(); i++ ){
			obj = internalAttributesItems.get( i );
			if( obj !=  null ) {
				listItem = (AppComboBoxField.ListItem)obj;
				String itemText = listItem.getText();
				if( itemText.equals( attrName)== true ){
					return listItem;
				}
			}
		}
		return null;
	}

	/**
	 * Looks up the row's field caption among the internal attributes; an unknown caption adds
	 * nothing. The entry reuses the id from the last removeFromList when there is one, is shown
	 * and queued, and then replaces any keepMappings entry with the same last OID.
	 */
	protected void addToList(String defaultVal, AppOID searchVal, String filterInfo, String property, boolean bind, AppListView.ListItem record, boolean hasValMaps, ValueMapping[] valueMappings, String hashKey)
	{
		AppComboBoxField.ListItem listItem = null;
		ListEntry entry;
		String fieldVal = (String) record.getSubItem(0);
		currentHasValMaps = hasValMaps;
		currentValueMappings = valueMappings;
		listItem = FindInternalAttributeWithOid( fieldVal );
		if( listItem !=  null ) {
			AppOID[] attributes = (AppOID[])listItem.getValue();
			if(extrAppoid !=0){
				AppOID extAttrOID = new AppOID(extrAppoid);
				entry = new ListEntry( extAttrOID,property, attributes, defaultVal,searchVal,filterInfo,currentValueMappings, currentHasValMaps, bind, hashKey);
				addListEntry(entry,true);
			}else{
				entry = new ListEntry(property, attributes ,currentValueMappings,defaultVal, searchVal,filterInfo, bind, hashKey);
				addListEntry(entry,true);
			}
			// Cleared right after use, so later blank records built by getInternalAttributes carry
			// no value mappings.
			currentValueMappings = null;
			currentHasValMaps = false;
			if( (keepMappings.isEmpty()) == false ) {
				keepMappings.remove(attributes[attributes.length-1]);
			}
			keepMappings.put(attributes[attributes.length-1],entry);
		}
	}

	protected AppValueMappingDialog getValueMappingDialog()
	{
		return valueMappingDialog;
	}

	// This method translates a ListEntry to a listview entry
	private void addListEntry( ListEntry theEntry, boolean bAddToDefined) {
		AppListView.ListItem	listItem = null;
		ListEntry		oldElement;
		String			defaultVal="";
		AppOID			searchVal = null;
		String[]		items;
		AppOID[]		values;
		String			filterInfo="", text;
		listItem =new AppListView.ListItem(theEntry.toString(), null );
		boolean addToTable = true;

		String temp = (theEntry.toString());

		if(theEntry.getID() == null){
			if(listItem.getSubItemCount() > 0 && listItem.getSubItem( FIELD_COL ).equals("")==false){
				//do nothing.
			}
			// An unsaved entry replaces any defined entry with the same internal path and is
			// marked NEW.
			oldElement = findEntryByInternalId(theEntry.getInternalAttributes());
			if( oldElement != null && bAddToDefined) {
				definedMappings.removeElement(oldElement);
			}
			if (bAddToDefined){
				definedMappings.addElement(theEntry);
				theEntry.setStatus(NEW);
			}
		} else {
			// A stored entry replaces the defined entry with the same id. Its id must be in
			// originalMappings, which is read below.
			int index = findDefinedElementById(theEntry.getID().longValue());
			if(index>-1 && bAddToDefined){
				definedMappings.removeElementAt(index);
			}
			if(bAddToDefined) {
				definedMappings.addElement(theEntry);
			}

			if (bAddToDefined){
				ListEntry oldMapp = (ListEntry) originalMappings.get(theEntry.getID());
				// Clearing a label that used to be non-empty marks the stored mapping DELETED. For
				// example, "CustNo" changed to "" gives DELETED, while any other change gives
				// MODIFIED.
				if( oldMapp.getExternalAttribute().equals( "") == false && theEntry.getExternalAttribute().equals( "")) {
					theEntry.setStatus(DELETED);
				}
				else {
					theEntry.setStatus(MODIFIED);
				}
			}
		}
		// Set on every call, including calls made only for display.
		mappingChanged = true;
		items = (String[])internalAttributes.getItems();
		boolean entryFound = false;
		// Finds the hidden combo item with the same path, then takes its caption and the template
		// default for the path's last OID. Index 0 has null data and is skipped.
		for(int w=0; w<items.length; w++){
			AppComboBoxField.ListItem item = (AppComboBoxField.ListItem)internalAttributes.getData(String.valueOf(w));
			if(item != null) {
				Object value = item.getValue();
				if( value != null) {
					values = (AppOID[])item.getValue();
					if(appOIDArrayEquals(values,theEntry.getInternalAttributes()) == true)
					{
						entryFound = true;
						text = item.getText();
						listItem.setSubItem( FIELD_COL,text);
						defaultVal = (String)defValues.get(values[values.length - 1]);
						if(defaultVal!=null)
							listItem.setSubItem( DEFAULT_COL, defaultVal);
					}
				}
			}
		}
		// An error is shown when the path is not among the current item's attributes, for example
		// after switching to another item, but the row is still built.
		if( !entryFound) {
			AppMsg				eMsg;
			eMsg = AppMsg.create(281480204583063L,
			theEntry.getExternalAttribute(),
			createReadableAttributeName(theEntry.getInternalAttributes()));
			AppMessageBox.showError( eMsg);
		}
		modifyingFieldMapping = fieldMapping.getModifyingFieldMapping();
		if(theEntry.getID() != null){
			defaultVal = theEntry.getDefaultValue();
		}else{
			defaultVal = "";
		}
		// The entry's own non-empty default overwrites the template default set above.
		defaultVal = theEntry.getDefaultValue();
		if (!(defaultVal == null) && !(defaultVal=="")){
			listItem.setSubItem(DEFAULT_COL,defaultVal);
		}
		//FILTER
		filterInfo = theEntry.getFilterInfo();
		listItem.setSubItem(FILTER_COL, filterInfo);
		//SEARCH
		searchVal = theEntry.getSearchValue();
		if( searchVal != null) {
			listItem.setSubItem(SEARCH_COL, searchVal.toString());
		}
		else {
			listItem.setSubItem(SEARCH_COL, "");
		}
		if(theEntry.isPrimaryKey()) {
			listItem.setSubItem(KEY_COL, AppUIManager.getLabelText(4848680963L));
		}
		if (theEntry.hasValMap() == true)
		{
			listItem.setSubItem(VAL_MAP_COL, AppDictionary.getInstance().getLabelText(1116405761L));
		}
		else
		{
			listItem.setSubItem(VAL_MAP_COL, AppDictionary.getInstance().getLabelText(1116405762L));
		}
		if(theEntry.getID() != null){
			listItem.setSubItem( ID_COL, (theEntry.getID()).toString());
		}else{
			listItem.setSubItem(ID_COL,"");
		}

		// An entry without a hash key falls back to Object.hashCode, because ListEntry does not
		// override it.
		if(theEntry.getHashKey().equals("")){
			listItem.setSubItem( HASH_KEY_COL, Integer.toString( theEntry.hashCode()));
		} else {
			listItem.setSubItem( HASH_KEY_COL, theEntry.getHashKey());
		}

		if (itemMapping.getRecordSelect()) {
			for (int i=0; i<fieldMappingTable.getDelegate().getElementCount(); i++) {
				AppListView.ListItem item = (AppListView.ListItem)fieldMappingTable.getDelegate().getElementAt(i);
				String oldField = (String)item.getSubItem(FIELD_COL);
				String newField = (String)listItem.getSubItem(FIELD_COL);
				if (oldField != null &&
					oldField.equals("") == false &&
					oldField.equals(newField) == true) {
						addToTable = false;
						break;
				}
			}
		}
		if (addToTable == true) {
			// Under a field mapping edit the first row goes to the top, and the local flag is
			// cleared so that only that one row is inserted at index 0.
			if (modifyingFieldMapping) {
				fieldMappingTable.getDelegate().addElement( listItem, 0);
				modifyingFieldMapping = false;
			}
			else {
				if( itemMapping.getModifyingItemMapping() == false || showInternals==true)
					fieldMappingTable.getDelegate().addElement( listItem);
			}
		}
	}

	// translate an array of attribute ids to a string
	private static String createReadableAttributeName(AppOID[] attrs)
	{
		if (attrs == null || attrs.length == 0)
		{
			return "<No Attributes defined>";
		}
		else

		{
			AppAttributeInfo	attribute;
			StringBuffer		sb = new StringBuffer();
			for (int i = 0; i < attrs.length; i++)
			{
				attribute = AppObjectModel.getAttributeInfo(attrs[i]);
				sb.append((i > 0) ? ", " : "");
				sb.append(AppUtilities.toCaptionWithoutAmpersand(attribute.toString()));
				sb.append("(");
				sb.append(attrs[i].toString());
				sb.append(")");
			}
			return sb.toString();
		}
	}
	// Fills the combo and the field mapping records with the mappable attributes of the entity
	// ------------------------------------------------------------------------
	protected void getInternalAttributes(final Combo cb, final AppEntityInfo entityInfo) {
		AppAttributeInfo attribute;
		int i;
		String defaultVal = "";
		AppOID searchVal = null;
		String filterInfo = "";
		String text = "";
		AppOID[] value = (AppOID[])null;
		// A blank first item with null data. addListEntry skips it because its value is null.
		cb.add(("") );
		cb.setData( String.valueOf( cb.getItemCount() - 1 ), null );
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		for (i = 0; i < attributes.length; i++) {
			attribute = attributes[i];
			long systemType = attribute.getSystemType();
			if (systemType != 372965382L  && // Number
				systemType != 372965383L	&& // Decimal
				systemType != 372965384L    // Money
				) {
			} else {
				// A numeric attribute that is shown in the field selector is listed here, and
				// continue skips the reference checks. One that is not shown falls through, and
				// because it is neither reference type it is skipped.
				if ( attribute.isShowInFieldSelector() ) {
					text = AppUtilities.toCaptionWithoutAmpersand(attribute.toString());
					value = new AppOID[] {
						attribute.getID()
					};
					AppComboBoxField.ListItem listItem = new AppComboBoxField.ListItem(text, value);
					cb.add( text );
					cb.setData( String.valueOf( cb.getItemCount() - 1 ), listItem );
					internalAttributesItems.add( listItem );
					fieldMappingRecords.addElement( new ListEntry("", value, currentValueMappings, defaultVal, searchVal, filterInfo, false, ""));
					continue;
				}
			}
			if (systemType == 372965377L) { // Object reference
				if (attribute.isDependent()) {
					AppAttributeInfo[] subAttributes = attribute.getEntityToInfo().getAttributes();
					for (int j = 0; j < subAttributes.length; j++) {
						AppAttributeInfo subAttribute = subAttributes[j];
						long subSystemType = subAttribute.getSystemType();
						if (subSystemType == 372965382L ||  // Number
							subSystemType == 372965383L	||  // Decimal
							subSystemType == 372965384L ||  // Money
							subSystemType == 372965377L || // Object reference
							subSystemType == 372965378L ) {
								if ( subAttribute.isShowInFieldSelector() ) {
									text = AppUtilities.toCaptionWithoutAmpersand(attribute.toString()) + ";" +
									AppUtilities.toCaptionWithoutAmpersand(subAttribute.toString());
									value = new AppOID[] { attribute.getID(), subAttribute.getID()};
									AppComboBoxField.ListItem listItem = new AppComboBoxField.ListItem( text, value);
									cb.add( text );
									cb.setData( String.valueOf( cb.getItemCount() - 1 ), listItem );
									internalAttributesItems.add( listItem );
									fieldMappingRecords.addElement(new ListEntry("", value, currentValueMappings, defaultVal, searchVal, filterInfo, false, ""));
								}
						}
					}
				} else {
					text = AppUtilities.toCaptionWithoutAmpersand(attribute.toString());
					value = new AppOID[] {attribute.getID()};
					AppComboBoxField.ListItem listItem = new AppComboBoxField.ListItem( text, value);
					cb.add( text );
					cb.setData( String.valueOf( cb.getItemCount() - 1 ), listItem );
					internalAttributesItems.add( listItem );
					fieldMappingRecords.addElement(new ListEntry("", value, currentValueMappings, defaultVal, searchVal, filterInfo, false, ""));
				}
			} else if (systemType == 372965378L)	{ // Reference
				if (attribute.isDependent()) {
					AppAttributeInfo[] subAttributes = attribute.getReferenceAttribute().getEntityInfo().getAttributes();
					for (int j = 0; j < subAttributes.length; j++) {
						AppAttributeInfo subAttribute = subAttributes[j];
						long subSystemType = subAttribute.getSystemType();
						if (subSystemType == 372965382L ||  //Number
							subSystemType == 372965383L     ||  // Decimal
							subSystemType == 372965384L     ||  // Money
							subSystemType == 372965377L     ||  // Object reference
							subSystemType == 372965378L )   // Reference
							{
								if ( subAttribute.isShowInFieldSelector() ) {
									text = AppUtilities.toCaptionWithoutAmpersand(attribute.toString()) + ";" +
									AppUtilities.toCaptionWithoutAmpersand(subAttribute.toString());
									value = new AppOID[] {attribute.getID(), subAttribute.getID()};
									AppComboBoxField.ListItem listItem = new AppComboBoxField.ListItem( text, value);
									cb.add( text );
									cb.setData( String.valueOf( cb.getItemCount() - 1 ), listItem );
									internalAttributesItems.add( listItem );
									fieldMappingRecords.addElement(new ListEntry("", value, currentValueMappings, defaultVal, searchVal, filterInfo, false, ""));
								}
						}
					}
				} else {
					text = AppUtilities.toCaptionWithoutAmpersand(attribute.toString());
					value = new AppOID[] {attribute.getID()};
					AppComboBoxField.ListItem listItem = new AppComboBoxField.ListItem( text, value);
					cb.add( text );
					cb.setData( String.valueOf( cb.getItemCount() - 1 ), listItem );
					internalAttributesItems.add( listItem );
					fieldMappingRecords.addElement(new ListEntry("", value, currentValueMappings, defaultVal, searchVal, filterInfo, false, ""));
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------------
	// Hierarchy : ListEntry Nested object within AppMappedEntityDialog object
	// Purpose   : Wrapper for holding information on objects in fieldmappings table
	private class ListEntry {
		private AppOID _id;
		private String _externalAttribute;
		private AppOID[] _internalAttributes;
		private MappingEntry[] _mapEntries;
		private ValueMapping[] _valueMaps;
		private boolean _hasValueMappings;
		private int _status;
		private boolean _isPrimaryKey;
		private int _lockseq;
		private String _default;
		private AppOID _searchValue;
		private String _filterInfo;
		private String _hashKey;

		// --------------------------------------------------------
		// Argument1: External attribute
		// Argument2: Internal attributes
		// Argument3: Value Mapping List for this item
		// Returns  : new ListEntry object
		// Purpose  ; Creates new ListEntry object with NEW status
		public ListEntry(String extAttr, AppOID[] intAttr,
						 ValueMapping[] valMaps,
						 String def,
						 AppOID searchVal,
						 String fInfo,
						 boolean primaryKey,
						 String hashKey){
			// An unsaved entry: it has no id, and it has value mappings only when the array is
			// non-empty.
			this(null, extAttr, intAttr, def, searchVal, fInfo, valMaps, (valMaps != null && valMaps.length > 0), primaryKey, hashKey);
			_status = NEW;
		}

		// --------------------------------------------------------
		// Argument1: Attribute ID in database
		// Argument2: External Attribute
		// Argument3: Internal attributes
		// Returns  : New ListEntry object
		// Purpose  : Creates new ListEntry object  (existing record)
		public ListEntry( AppOID id, String extAttr, AppOID[] intAttr,
						  String def,AppOID searchVal, String fInfo, ValueMapping[] valMaps,
						  boolean hasValueMappings,
						  boolean primaryKey, String hashKey) {
			_id = id;
			_externalAttribute = extAttr;
			_internalAttributes = intAttr;
			_default = def;
			_searchValue = searchVal;
			_filterInfo = fInfo;
			_valueMaps = valMaps;
			_hasValueMappings = hasValueMappings;
			_status = NONE;
			_isPrimaryKey = primaryKey;
			_hashKey = hashKey;
		}

		// --------------------------------------------------------
		// Argument1 : Attribute ID in database
		// Argument2 : Attribute in External Interface
		// Argument3 : Attribute in Internal Application
		// Argument7 : Mapping entries from Database
		// Argument10: Lockseq of record
		// Returns   : New ListEntry object
		// Purpose   : Creates new ListEntry object (existing record)
		public ListEntry( AppOID id, String extAttr, AppOID[] intAttr,
						  String def,AppOID searchVal, String fInfo, MappingEntry[] mappings ,boolean hasValueMappings, boolean primaryKey, int lockSeq) {
			// A stored entry: no value mappings are held in memory. The flag comes from the
			// database, and the mapping entries let changeMapping update rows by position.
			this(id, extAttr,intAttr,def, searchVal, fInfo,null, hasValueMappings, primaryKey,"");
			_mapEntries = mappings;
			_lockseq = lockSeq;

		}

		// --------------------------------------------------------------
		// Method    : setStatus
		// Argument1 : New Status
		// Return    : void
		// Purpose   : Set the status of an object
		public void setStatus(int status) {
			_status = status;
		}

		// --------------------------------------------------------------
		// Method    : getStatus
		// Return    : Current status
		// Purpose   : Retrieve the current status of an object
		public int getStatus() {
			return _status;
		}

		// --------------------------------------------------------------
		// Method    : getID
		// Return    : Current ID
		// Purpose   : Retrieve the ID of object
		public AppOID getID() {
			return _id;
		}

		public String getDefaultValue() {
			return _default;
		}
		public AppOID getSearchValue() {
			return _searchValue;
		}
		public String getFilterInfo() {
			return _filterInfo;
		}
		// --------------------------------------------------------------
		// Method    : getExternalAttribute
		// Return    : String of External Interface
		// Purpose   : Retrieve an External Attribute of ListEntry
		public String getExternalAttribute() {
			return _externalAttribute;
		}

		// --------------------------------------------------------------
		// Method    : getInternalAttributes
		// Return    : Object array of Internal Application
		// Purpose   : Retrieve an Internal Attribute of ListEntry
		public AppOID[] getInternalAttributes() {
			return _internalAttributes;
		}
		public MappingEntry[] getMappingEntries() {
			return _mapEntries;
		}
		// --------------------------------------------------------------
		// Method    : getValueMappings
		// Return    : Array of Value Mappings
		// Purpose   : Retrieve Value Mappings for ListEntry object
		public ValueMapping[] getValueMappings() {
			return _valueMaps;
		}


		// --------------------------------------------------------------
		// Method    : getHashKey
		// Return    : Hash Key String
		// Purpose   : Retrieve the hash key of ListEntry object
		public String getHashKey() {
			return _hashKey;
		}
		// --------------------------------------------------------------
		// Method    : hasValMap
		// Return    : boolean
		// Purpose   : whether or not to display 'yes' or 'no' to show value mappings status
		public boolean hasValMap() {
			return _hasValueMappings;
		}

		// --------------------------------------------------------------
		// Method    : setPrimaryKey
		// Argument1 : boolean
		// Return    : void
		public void setPrimaryKey( boolean isPrimaryKey) {
			_isPrimaryKey = isPrimaryKey;
		}

		// --------------------------------------------------------------
		// Method    : isPrimaryKey
		// Return    : boolean
		// Purpose   : Is Primary Key?
		public boolean isPrimaryKey() {
			return _isPrimaryKey;
		}

		// --------------------------------------------------------------
		// Method    : toString
		// Return    : String of External Attribute name
		// Purpose   : Call when table object is displayed
		public String toString() {
			return _externalAttribute;
		}

	}
	//
	// END of ListEntry Object
	//
	////////////////////////////////////////////////////////////////////////////////


	private class MappingEntry{
		private AppOID _id;
		private AppOID _attr;
		private int _lockseq;

		private MappingEntry( AppOID id, AppOID attr, int lockseq) {
			_id = id;
			_attr = attr;
			_lockseq = lockseq;
		}

		private AppOID getID() {
			return _id;
		}

		private AppOID getAttribute() {
			return _attr;
		}

		private int getLockSeq() {
			return _lockseq;
		}
	}
	// ------------------------------------------------------------------------
	// Method    : hasValueMappings
	// Argument1 : External Attribute ID
	// Returns   : boolean
	// Purpose   : This method determines if an attribute has value mappings
	//             defined, to present in the screen.
	protected boolean hasValueMappings( final AppOID extAttrOID ) {

		// True when at least one ValueMapping row refers to the given external attribute.
		final AppWhere where = new AppWhere( 381339L, extAttrOID); //ExternalAttribute

		if( valMapHome.count( where ) > 0 ) {
			return (true);
		}

		return (false);
	}

	// ------------------------------------------------------------------------
	// Method    : findDefinedElementByName
	// Argument1 : Entry to find in definedMappings array
	// Returns   : int
	// Purpose   : Returns the position in definedMappings of a given entry
	private int findDefinedElementByName( final String theName ) {
		boolean entryFound = false;
		int scan = -1;
		ListEntry thisEntry;
		Enumeration allEntries = definedMappings.elements();
		while( allEntries.hasMoreElements() && ! entryFound ) {
			scan++;
			thisEntry = (ListEntry) allEntries.nextElement();
			if( thisEntry.toString().equals( theName ) ) {
				entryFound = true;
			}
		}
		if( ! entryFound ) {
			scan = -1;
		}
		return (scan);
	}

	/**
	 * Returns the first entry whose label equals theName, or null.
	 */
	private ListEntry findEntryByName( final String theName ) {
		boolean entryFound = false;
		ListEntry thisEntry = null;
		Enumeration allEntries = definedMappings.elements();
		while( allEntries.hasMoreElements() && ! entryFound ) {
			thisEntry = (ListEntry) allEntries.nextElement();
			if( thisEntry.toString().equals( theName ) ) {
				entryFound = true;
			}
		}
		if( ! entryFound ) {
			thisEntry = null;
		}
		return (thisEntry);
	}

	// ------------------------------------------------------------------------
	// Method    : findDefinedElementById
	// Argument1 : Entry to find in definedMappings array
	// Returns   : int
	// Purpose   : Returns the position in definedMappings of a given entry
	private int findDefinedElementById( final long extrAppoid ) {
		boolean entryFound = false;
		int scan = -1;
		ListEntry thisEntry;
		Enumeration allEntries = definedMappings.elements();
		while( allEntries.hasMoreElements() && ! entryFound ) {
			scan++;
			thisEntry = (ListEntry) allEntries.nextElement();
			if(thisEntry.getID() != null &&
				thisEntry.getID().longValue() == extrAppoid ) {
					entryFound = true;
			}
		}
		if( ! entryFound ) {
			scan = -1;
		}
		return (scan);
	}
	// ------------------------------------------------------------------------
	protected ListEntry findEntryByInternalId( AppOID[] internalId ) {
		boolean entryFound = false;
		ListEntry thisEntry = null;
		Enumeration allEntries = definedMappings.elements();
		while( allEntries.hasMoreElements() && ! entryFound ) {
			thisEntry = (ListEntry) allEntries.nextElement();
			if( thisEntry.toString() != null) {
				if( AppUtilities.equals( thisEntry.getInternalAttributes(), internalId))
				{
					entryFound = true;
				}
			}
		}
		if( ! entryFound ) {
			thisEntry = null;
		}
		return (thisEntry);
	}

	// ------------------------------------------------------------------------
	// Method   : getValueMappingInternalId
	// Argument1: Internal attribute ID in database
	// Returns  : ValueMapping array
	// Purpose  : Return the Value Mappings of an item
	protected ValueMapping[] getValueMappingInternalId( AppOID[] internalId )
	{
		ListEntry		le;

		le = findEntryByInternalId( internalId );
		if( le != null)
		{
			return le.getValueMappings();
		}

		return (null);
	}
	// ------------------------------------------------------------------------

	protected ValueMapping[] getValueMappingByName(String name) {
		ListEntry le = findEntryByName(name);
		if (le != null) {
			return le.getValueMappings();
		}
		return null;
	}

	// ------------------------------------------------------------------------
	// Method   : getValueMappingByDefinedElementById
	// Argument1: External attribute ID in database
	// Returns  : ValueMapping array
	// Purpose  : Return the Value Mappings of an item
	protected ValueMapping[] getValueMappingByDefinedElementById( final long extrAppoid )	{
		ListEntry le = findEntryById(extrAppoid);
		if(le != null)
		{
			return (le.getValueMappings());
		}
		return (null);
	}

	// --------------------------------------------------------------
	protected ListEntry findEntryById( final long extrAppoid )
	{
		boolean entryFound = false;
		ListEntry thisEntry = null;
		int scan = -1;
		Enumeration allEntries = definedMappings.elements();
		while( allEntries.hasMoreElements() && ! entryFound )
		{
			scan++;
			thisEntry = (ListEntry) allEntries.nextElement();
			if(thisEntry.getID() != null &&
				thisEntry.getID().longValue() == extrAppoid )
				{
					entryFound = true;
				}
		}
		if( ! entryFound )
		{
			thisEntry = null;
		}
		return (thisEntry);
	}
	// --------------------------------------------------------------
	private boolean appOIDArrayEquals( AppOID[] first, AppOID[] second ) {
		if( first.length == second.length ) {
			for( int loop = 0 ; loop < first.length ; loop++ ) {
				if( ! first[ loop ].equals( second[ loop ] ) ) {
					return( false );
				}
			}
			return( true );
		}
		return( false );
	}
}
