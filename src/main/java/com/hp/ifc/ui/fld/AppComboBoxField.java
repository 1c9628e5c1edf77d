package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppEntityRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparator;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * ComboBox implementation for encapsulating an EntityRef
 */
public class AppComboBoxField extends AppAbstractEntityRefField
{

    /**
     * Number of rows the drop-down shows before it scrolls; applied to every combo built by
     * createField.
     */
    public static final int defaultVisibleCount = 15;

    protected Combo combo;

    protected boolean initialized;

    /**
     * Starts true, but getEntityItems sets it to false so that query results keep the order of the
     * ordering attribute.
     */
    private boolean sorted = true;

    /**
     * Object[] items array data that will be used to populate the list Array
     * may contian AppComboBoxField.ListItem record or object which
     * toString() method will return the item to be added in the combobox
     * object
     */
    protected Object[] items;

    /**
     * Holds the last OID shown by onFormat, so formatting the same OID again neither repopulates
     * nor reselects.
     */
    protected AppOID iId;

    /**
     * Reference to the combo created
     */

    public final Combo getCombo()
    {
        return combo;
    }

    protected final boolean getInitialized()
    {
        return initialized;
    }

    protected int getComboStyle()
    {
        // The style bit tested by isReadOnlyCombo; a subclass that returns a style without bit 8
        // gets an editable text box, which onValidate then parses.
        return 8;
    }

    public final boolean isReadOnlyCombo()
    {
        // This tests the style the widget was created with, so changing getComboStyle after
        // createField has no effect on it.
        if ((combo.getStyle() & 8) != 0)
        {
            return true;
        }
        return false;
    }

    protected Control createField(Composite parent)
    {

        combo = new Combo(parent, getComboStyle());

        combo.addKeyListener(new KeyAdapter()
        {

            public void keyPressed(KeyEvent e)
            {
                // Key presses are routed through fieldKeyPress so that subclasses can hook
                // onKeyPress.
                fieldKeyPress(e);
            }
        });

        combo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The change is marked and validated before populateList runs; populateList
                // returns early once items are loaded, so it mostly matters for a combo that was
                // filled lazily.
                onSelectedIndexChanged();
                populateList();
            }
        });

        combo.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                fieldTextChanged();
            }
        });

        combo.addFocusListener(new FocusAdapter()
        {

            public void focusGained(FocusEvent e)
            {
                // The list is queried again on focus, so the user gets the items as they are when
                // reaching the field.
                populateList();
            }

            public void focusLost(FocusEvent e)
            {
                onLeave();
            }
        });

        combo.setVisibleItemCount(defaultVisibleCount);

        // The combo is made the only tab stop of the parent composite.
        parent.setTabList(new Control[]
        { combo });
        return combo;
    }

    public AppComboBoxField(AppSession p, Composite parent, int style)
    {
        super(p, parent, style);
    }

    /**
     * @override: setDataType This ensures that AbstractUIField maximum
     *            character length limit is obeyed
     */
    public void setDataType(IAppDataType dt)
    {
        super.setDataType(dt);
        // A null data type gives -1, which is passed on to setTextLimit unchanged.
        int maxLength = (dt == null ? -1 : dt.getMaxLength());
        combo.setTextLimit(maxLength);
    }

    public void setReadonly(boolean flag)
    {
        // The guard keeps repeated calls from toggling the widget or re-entering
        // super.setReadonly.
        if (getReadonly() != flag)
        {
            super.setReadonly(flag);
            combo.setEnabled(!flag);
        }
    }

    public void setEntityInfo(AppEntityInfo ei)
    {
        super.setEntityInfo(ei);
        // The list is filled as soon as the type is known: GTK gives an empty read-only combo no
        // focus, so a field that shows no value would never be filled on focus.
        populateList();
    }

    public void setSorting(boolean sorted)
    {
        this.sorted = sorted;
    }

    public boolean isSorting()
    {
        return sorted;
    }

    /**
     * This method just set the list data that will be used to populate the
     * combobox and does not populate the combobox yet. this will be
     * populated by adding a listener on focusgain on the input element
     * 
     * @param listItems
     */
    public void setListItems(ListItem[] listItems)
    {
        items = listItems;
        // Clearing the flag makes the next populateList rebuild from these items instead of
        // returning early.
        initialized = false; // ensure items are pop'd upon next focus
    }

    // setEnabled is mapped onto setReadonly
    public void setEnabled(boolean flag)
    {
        // Readonly is set before super.setEnabled, so that setReadonly's own setEnabled call on
        // the combo runs first.
        setReadonly(!flag);
        super.setEnabled(flag);
    }

    protected void onSelectedIndexChanged()
    {
        setChanged(true);
        validate();
    }

    protected void fieldTextChanged()
    {
        setChanged(true);
    }

    public void setValue(Object value)
    {
        super.setValue(value);
    }

    private void fieldKeyPress(KeyEvent e)
    {
        onKeyPress(e);
    }

    protected void postInitialize()
    {
        super.postInitialize();
        // Every combo field starts as an entity reference type, which also sets the text limit
        // from that type's maximum length.
        setDataType(AppDataTypes.get(AppEntityRef.class));
    }

    protected boolean onValidate() throws Exception
    {
        super.onValidate();

        // process text input (ie via combo.getTextBox())
        if (!isReadOnlyCombo() && getDataType() != null
                && getCombo().getSelectionIndex() == -1)
        {
            // ui is a comboboxfield : need to validate against entitylist
            // for possible text input
            String obj = combo.getText();

            // Free text is only parsed when the combo is editable and nothing in the list is
            // selected; validate may throw, and then setValue is skipped.
            getDataType().validate(this.session, this.getAttributeInfo(), obj);
            setValue(getDataType().toObject(this.session, obj));
            return true;
        }

        // if no text input has been done, then validate user selected from
        // the dropdown or predefined cached data
        Object obj = combo.getData(String.valueOf(combo.getSelectionIndex()));
        // Item data is keyed by the item index as a string, so selection -1 looks up the key "-1".
        if (obj instanceof ListItem)
        {
            setValue(((ListItem) obj).getValue());
        }
        else
        {
            setValue(obj);
        }

        return true;
    }

    public String getValueAsString()
    {
        Object o = getValue();
        if (o instanceof String)
        {
            return (String) o;
        }

        return null;
    }

    // added for EntityRef
    protected void onFormat()
    {
        if (combo == null)
        {
            return;
        }

        Object value = getValue();

        if (value instanceof AppOID)
        {
            // Repopulation and reselection happen only when the OID differs from the one shown
            // last, which avoids a query on every format pass.
            if (value.equals(this.iId) == false)
            {
                this.iId = (AppOID) value;
                populateList();
                select(this.iId, false);
            }
        }
        else if (value == null)
        {
            this.iId = null;
            combo.deselectAll();
        }
        else if (getEntity() != null && (value instanceof IAppEntity))
        {
            IAppEntity oEntity = (IAppEntity) value;
            this.iId = oEntity.getID();
            if (initialized)
            { // expected behavior(select currently loaded item/entity)
                select(this.iId, false);
            }
            else
            { // only load the single entity instead of the entire list
                // Only this one entity is added, with its OID as data, so no full list query is
                // needed until focus.
                this.iId = oEntity.getID();
                combo.removeAll();
                if (getEntityInfo() == null)
                {
                    setEntityInfo(oEntity.getEntityInfo());
                }

                // add the single Entity as the currently loaded item/entity
                String sList = (String) oEntity
                        .getValue(getEntityInfo().getDefaultShowAttributeID());

                // A null display text becomes a single space, keeping it apart from the blank
                // entry that stands for null.
                sList = (sList == null) ? " " : sList;
                combo.add(sList);
                combo.setData(String.valueOf(combo.getItemCount() - 1), this.iId);

                // select without validation so the initial (non-modified)
                // combobox does not report modified data
                setValidation(false);
                select(combo.getItemCount() - 1, false);
                setValidation(true);
            }
        }
        else
        { // plain local objects in combobox (non-strings)
            if (!initialized)
            {
                combo.removeAll();

                // add the single value as the currently loaded item
                String sList = value.toString();

                combo.add(sList);
                combo.setData(String.valueOf(combo.getItemCount() - 1), value);

                // select without validation so the initial (non-modified)
                // combobox does not report modified data
                setValidation(false);
                select(combo.getItemCount() - 1, false);
                setValidation(true);
            }

            // Once the list is loaded, a value that is not found leaves the selection untouched;
            // an editable combo then shows it as raw text if it is a String.
            int sel = select(value, false);
            if (sel == -1) // value has not been selected
            {
                if (!isReadOnlyCombo())
                {
                    if (value instanceof String)
                    {
                        combo.setText((String) value);
                    }
                }
            }

        }
    }

    public void focusToDelegate()
    {
        // equivalent to mousefocus gain UPON POPULATE
        if (!this.inPopulateFlag)
        {
            super.focusToDelegate();
        }
        else
        {
            // make sure comobo field isNOT selected upon populate
            getCombo().deselectAll();
        }
    }

    private boolean inPopulateFlag = false;

    public void populateList()
    {
        // Only explicit items make a loaded list final; entity-backed lists (items == null) are
        // re-queried on every call.
        if (initialized && items != null)
            return;

        try
        {
            // Raised for the whole population and always cleared in finally; focusToDelegate reads
            // it.
            inPopulateFlag = true;

            /* Keep track of the previously selected ListItem */
            ListItem currentItem = null;

            // The current selection is captured before popItems clears the combo, so it can be
            // restored or added back afterwards.
            if (getSelectedIndex() != -1)
            {
                if (getSelectedItem() instanceof ListItem)
                    currentItem = (ListItem) getSelectedItem();
                else
                    currentItem = new ListItem(
                            combo.getItem(getSelectedIndex()),
                            getSelectedItem());
            }

            if (items != null)
            {
                popItems(items);
                initialized = true;
            }
            else if (getEntityInfo() != null)
            {
                /* Use the items returned by getEntityItems */
                popItems(getEntityItems());
                initialized = true;
            }

            else
            {
                popItems(null);
                initialized = true;
            }

            /* This point will be reached if the selected item is either from 
             * Static List or if the data for the selected item has been added via AddItem method call */
            if (currentItem != null)
            {
                /* Check if the selected item is still available */
                int index = select(currentItem.getValue());

                if (index == -1)
                { // the selected Item is not available. Hence add the selected item information to the combo
                    if (combo.getItemCount() > 0)
                    {
                        // Index 0 holds the blank "no value" entry when the field is not required,
                        // so the kept item goes after it.
                        if (combo.getItem(0).equals(""))
                        {
                            // Add the item in second position, because the first position has a blank item
                            combo.add(currentItem.getText(), 1);
                            // combo.add shifts the item texts but not the index-keyed data, so the
                            // data is moved down one slot to match.
                            reAdjustComboValues(1, currentItem.getValue(), 0);
                            select(1);
                        }
                        else
                        {
                            // Add the item as the first item in the list
                            combo.add(currentItem.getText(), 0);
                            reAdjustComboValues(0, currentItem.getValue(), 0);
                            select(0);
                        }
                    }
                    else
                    { // Add the item to the list and select it
                        combo.add(currentItem.getText(), 0);
                        combo.setData(String.valueOf(0), currentItem.getValue());
                        select(0);
                    }
                }
            }
            else if (this.iId != null)
            {
                select(this.iId, false);
            }
            else
            {
                Object value = getValue();

                if (!isReadOnlyCombo())
                {
                    int i = select(value, false);
                    if (i == -1)
                        combo.setText((value != null) ? value.toString() : "");
                }
                else
                {

                    int index = indexOf(value);
                    if (index != -1)
                        select(index, false);
                    else
                    {

                        // An optional read-only combo falls back to index 0, which popItems makes
                        // the blank entry; a required one is left with no selection.
                        if (!isRequired())
                            select(0);
                        else
                            combo.deselectAll();
                    }

                }

            }
        }
        catch (Throwable t)
        { /* Notify user of the error, instead of silently swallowing the exception */
            // Any failure, including an entity query error, is shown to the user; the method then
            // returns with initialized in whatever state it reached.
            AppMessageBox.showError(getLabelText(), t);

            if (getShell() != null)
                getShell().forceFocus();
            return;
        }
        finally
        {
            this.inPopulateFlag = false;
        }
    }

    /* Rebuilds the data associated with the combo items.
     * style 0 : insert the value at the specified pos, shifting the following data down
     * style 1 : remove the data at the specified pos, shifting the following data up */
    public static final int COMBO_INSERT = 0;
    public static final int COMBO_REMOVE = 1;

    /**
     * Item data is stored under string keys of each index, and SWT does not move it when items are
     * inserted or removed, so this keeps the data lined up with the texts. It expects the item to
     * have been added or removed first.
     */
    public void reAdjustComboValues(int pos, Object value, int style)
    {
        if (style == COMBO_INSERT)
        {

            Object currValue = null, nextValue = null;

            // Rebuild the value list associated with the combo
            for (int i = pos + 1; i < combo.getItemCount(); i++)
            {
                if (nextValue == null)
                    nextValue = combo.getData(String.valueOf(i - 1));

                currValue = nextValue;
                nextValue = combo.getData(String.valueOf(i));
                combo.setData(String.valueOf(i), currValue);
            }

            combo.setData(String.valueOf(pos), value);
        }
        else if (style == COMBO_REMOVE)
        {
            // Rebuild the value list associated with the combo
            for (int i = pos; i < combo.getItemCount(); i++)
            {
                // After a remove, each slot takes the data of the next one; the last slot reads an
                // unset key.
                combo.setData(String.valueOf(i), combo.getData(String.valueOf(i + 1)));
            }
        }
    }

    /**
     * Returns the data associated with the selected item
     */
    public Object getSelectedDataValue()
    {
        return combo.getData(String.valueOf(combo.getSelectionIndex()));
    }

    /* To generate the list items, this method should be overriden to provide specific
     * functionalities for an extended control */
    protected ListItem[] getEntityItems()
    {

        if (getEntityInfo() == null)
            return new ListItem[0];

        List<ListItem> allItems = new ArrayList<ListItem>();

        AppAttributeSelection attributes = new AppAttributeSelection();

        attributes.putValue(getEntityInfo().getPrimaryKeyID());
        attributes.putValue(getEntityInfo().getDefaultShowAttributeID());
        // Added only if not already present, so the recordset keeps the key in column 0 and the
        // display text in column 1.
        attributes.putValueIfNotExists(getEntityInfo().getOrderingAttributeID());

        IAppEntitySet entitySet = getDataProvider().find(this, attributes,
                getWhere());

        if (entitySet != null)
        {
            AppRecordset recordset = entitySet.getRecordset();

            if (recordset != null && !recordset.getBOF())
            {
                if (getEntityInfo() != null)
                {
                    AppOID orderAttrib = getEntityInfo()
                            .getOrderingAttributeID();
                    // sort by the ordering field if it differs from the shown attribute
                    int sortOrder = (orderAttrib == null || Utils
                            .equals(orderAttrib, getEntityInfo()
                                    .getDefaultShowAttributeID())) ? 1
                            : 2;

                    recordset.setSort(new int[]
                    { sortOrder });
                }

                // Must force it to first
                recordset.moveFirst();

                AppField[] fields = recordset.getFields();
                // The primary key is the first
                AppField fObjectID = fields[0];
                // The default show attribute is the second
                AppField fText = fields[1];

                while (!recordset.getEOF())
                {

                    String s = fText.getString();
                    // A null text becomes a single space, so it cannot be confused with the blank
                    // null entry.
                    String text = (s == null) ? " " : s;
                    Object value = new AppOID(fObjectID.getLong());

                    allItems.add(new ListItem(text, value));

                    recordset.moveNext();
                }
            }
        }

        // Don't sort the Items now, as it is already sorted
        // by the ordering attribute passed to the query

        sorted = false;

        return (ListItem[]) allItems
                .toArray(new ListItem[allItems.size()]);

    }

    // / Selection Manipulators
    public int select(Object value)
    {
        return select(value, true);
    }

    public int select(Object value, boolean validate)
    {
        // Compares each item's data, unwrapping a ListItem to its value, so both raw objects and
        // ListItems match by value.
        for (int j = 0; j < combo.getItemCount(); j++)
        {
            Object oValue = combo.getData(String.valueOf(j));

            if (oValue instanceof ListItem)
            {
                oValue = ((ListItem) oValue).getValue();
            }

            if (Utils.equals(oValue, value))
            {
                select(j, validate);
                return j;
            }
        }

        return -1;
    }

    public void select(int pos)
    {
        select(pos, true);
    }

    public void select(int pos, boolean validate)
    {
        combo.select(pos);
        if (validate)
        {
            onSelectedIndexChanged();
        }
    }

    public int indexOf(Object value)
    {
        for (int i = 0; i < combo.getItemCount(); i++)
        {
            Object item = combo.getData(String.valueOf(i));

            // Unlike select, this does not unwrap ListItem data; ListItem.equals compares by
            // value, though, so only raw data on the left side behaves differently.
            if ((item != null) && item.equals(value))
                return i;
        }

        return -1;
    }

    // end of selection manipulators

    public static class ListItem
    {
        private String text;

        private Object value; // may be attaches object ref

        private int imageIndex = -1; // clients will be responsible for

        // managing the writing of the imagelist
        // mapping to a combobox

        public ListItem(String text, Object value)
        {
            this(text, value, -1);
        }

        public ListItem(String p_text, Object p_value, int p_imageIndex)
        {
            text = p_text;
            value = p_value;
            imageIndex = p_imageIndex;
        }

        public String toString()
        {
            return text;
        }

        public Object getValue()
        {
            return value;
        }

        public String getText()
        {
            return text;
        }

        // for management of images
        public void setImageIndex(int i)
        {
            imageIndex = i;
        }

        public int getImageIndex()
        {
            return imageIndex;
        }

        public int hashCode()
        {
            // Hash and equality use the wrapped value, so two items with different texts and the
            // same value are equal.
            return (value == null) ? super.hashCode() : value.hashCode();
        }

        public boolean equals(Object obj)
        {

            Object compareObject;

            if (obj instanceof ListItem)
                compareObject = ((ListItem) obj).getValue();
            else
                compareObject = obj;

            // A ListItem also equals its own bare value, which means this is not symmetric with
            // the value's own equals.
            return (value == null) ? super.equals(compareObject) : value
                    .equals(compareObject);
        }

    }

    public void setRequired(boolean flag)
    {
        if (isRequired() != flag)
        {
            super.setRequired(flag);
            // The blank entry is adjusted only for lists built from explicit items; an entity list
            // picks up the change on its next population.
            if (items != null)
                if (flag)
                {
                    int index = combo.indexOf("");
                    if (index != -1)
                    {
                        combo.remove(index);
                        /* This is executed only when the "Required" status gets changed to :
                         * Required = false -> true and 
                         * Required  = false in which case when the combo items is manually set there is no NULL item set  to the list  */
                        reAdjustComboValues(index, null, COMBO_REMOVE);
                    }

                }
                else
                {
                    // Making the field optional puts back the blank null entry at index 0 and
                    // shifts the data to match.
                    combo.add("", 0);
                    reAdjustComboValues(0, null, COMBO_INSERT);
                }
        }
    }

    protected void popItems(Object[] items)
    {
        popItemsImpl(items, true);
    }

    public void setItems(Object[] items)
    {
        setItems(items, true);
    }

    public void setItems(Object[] items, boolean needReload)
    {

        // eval the items...
        popItems(items);

        if (!needReload)
        {
            // With needReload false the items are kept and populateList keeps them; with true only
            // the widget is filled and the source stays unchanged.
            this.items = items;
        }

        initialized = true;
    }

    private void popItemsImpl(Object[] items, boolean EvaluateListItem)
    {
        if (items == null)
            return; // wait for valid items to pop

        // This sorts the caller's array in place.
        if (sorted)
        {
            sort(items);
        }

        // clear existing items
        combo.removeAll();
        if (!isRequired())
        {
            combo.add("");
            // The blank entry at index 0 has null data, which is how "no value" is represented.
            combo.setData(String.valueOf("0"), (Object) null);
        }

        for (int i = 0; i < items.length; i++)
        {
            // ListItems store only their value as data; any other object is stored itself and
            // shown through toString.
            if (EvaluateListItem && items[i] instanceof ListItem)
            {
                ListItem li = (ListItem) items[i];
                combo.add(li.text);
                combo.setData(String.valueOf(combo.getItemCount() - 1), li.value);
            }
            else
            {
                // A null entry fails here, after the combo has already been cleared.
                if (items[i] == null)
                    throw new NullPointerException();

                combo.add(items[i].toString());
                combo.setData(String.valueOf(combo.getItemCount() - 1), items[i]);
            }
        }
    }

    // sort items by their text using the locale collator
    public static Object[] sort(Object[] items)
    {
        AppArrays.sort(items, new CompareKeys());
        return items;
    }

    static class CompareKeys implements IAppComparator
    {
        public int compare(Object a, Object b)
        {
            Object cA = a;
            Object cB = b;

            if (a instanceof ListItem)
            {
                cA = ((ListItem) a).getText();
            }

            if (b instanceof ListItem)
            {
                cB = ((ListItem) b).getText();

            }

            // The collator uses the default locale and is fetched on every comparison.
            return (Collator.getInstance()).compare(cA.toString(), cB.toString());
        }

    }

    public void setSelectedIndex(int index)
    {
        select(index);
    }

    public int getSelectedIndex()
    {
        return combo.getSelectionIndex();
    }

    public void setSelectedItem(Object obj)
    {
        if (obj == null)
        {
            return;
        }

        // Non-String objects are matched against item data; Strings are matched against the
        // displayed text.
        if (obj instanceof String == false)
        {
            for (int i = 0; i < combo.getItemCount(); ++i)
            {
                Object value = combo.getData(String.valueOf(i));
                if (value != null)
                {
                    if (obj.equals(value))
                    {
                        select(i);
                        return;
                    }
                }
            }
            return;
        }

        int index = combo.indexOf((String) obj);
        if (index != -1)
        {
            select(index);
        }
    }

    public String getShowValue()
    {
        return combo.getText();
    }

    public Object getSelectedItem()
    {
        int index = getSelectedIndex();
        if (index != -1)
        {
            return combo.getData(String.valueOf(index));
        }
        return null;
    }

    public int getItemCount()
    {
        return combo.getItemCount();
    }

    public Object getItem(int index)
    {
        return combo.getData(String.valueOf(index));
    }

    public Object[] getItems()
    {
        if (combo != null)
        {
            List<Object> values = new ArrayList<Object>(combo
                    .getItemCount());
            for (int i = 0; i < combo.getItemCount(); i++)
            {
                Object value = combo.getData(String.valueOf(i));
                // Null data, such as the blank entry, is left out, so these indexes can differ
                // from the combo's indexes.
                if (value != null)
                {
                    values.add(value);
                }
            }
            return values.toArray();
        }
        return null;
    }

    public void setMode(int mode)
    {
        super.setMode(mode);
        // Mode 1 triggers population right away instead of waiting for focus.
        if (mode == 1)
        {
            populateList(); // lazy-loading of display items
        }
    }

    /**
     * Adds a new item into the list
     * 
     * @param item
     */
    public void addItem(ListItem item)
    {
        addItem(item, null);
    }

    /**
     * Adds a new item into the list. If the second paramter is not null, it
     * sets it as the value for the added item, otherwise the item itself
     * 
     * @param item
     * @param value
     */
    public void addItem(ListItem item, Object value)
    {
        combo.add(item.text);
        if (value == null)
        {
            combo.setData(String.valueOf(combo.getItemCount() - 1), item);
        }
        else
        {
            combo.setData(String.valueOf(combo.getItemCount() - 1), value);
        }
    }

    /*
     * allows subclasses to cleanup their static/cached object data upon a
     * disconnect from the Entity
     */
    public void entityEvent(IAppEntity entity, AppEntityEvent e)
    {
        super.entityEvent(entity, e);
        switch (e.reason)
        {
        // Reason 3 drops the cached items, so the next population rebuilds from the entity source.
        case 3:
        { // cleanup of manageable class-level objects
            items = null;
            initialized = false;
            break;
        }
        }
    }

}
