package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppEntitySetRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * A combo box that can have multiple values selected.
 * When you click on the combo box a list of checkboxes appears. 
 * If the user clicks on one of the checkboxes the field associated with the combo box gets set.
 */
public class AppCheckedComboBoxField extends AppCheckedListBoxField {
    private Combo combo;
    private Shell checkListShell;
    private boolean buttonClick = false;
    private String token = "; ";
	private boolean initialized = false;


	/**
	 * Constructs a combo box with multiple select type checkboxes.
	 * @see AppCheckedListBoxField
	 */
	public AppCheckedComboBoxField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void initialize() {
		super.initialize();
	}

	/**
	 * Post constructor
	 */
	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppEntitySetRef.class));
	}

	// Intialize UI
	protected Control createField(Composite _parent) {
		Composite parent =  new Composite(_parent, SWT.NONE);
		fieldContainer = parent;

		parent.setLayout(new FillLayout());
		combo = new Combo(parent, SWT.NONE);
		if (isReadonly()) {
			combo.setEnabled(false);
		} 
		
		// A visible item count of 0 keeps the combo's own list empty. The choices live in
		// checkListShell instead.
		combo.setVisibleItemCount(0);	
		// Pops up or hides the list of checkboxes attached to this field
		combo.addListener (SWT.MouseDown, new Listener () {
			public void handleEvent(Event event) {
				// The text is refreshed before the popup toggles, so the combo shows the current
				// checked items.
				updateText();
				if(isCheckListVisible()) {
					hideCheckList();
				} else {
					showCheckList();
				}
			}
		});
		// Refreshes the text when the combo loses focus
		combo.addFocusListener( new FocusListener() {
			public void focusGained(FocusEvent e){ // no-op
			}
			public void focusLost(FocusEvent e) {	
				updateText();
			}
		});

        checkListShell = new Shell(getShell(), 524296);
		checkListShell.setLayout(new FillLayout ());

		// Hides the check list when the shell is deactivated or iconified and disposes it when closed.
		checkListShell.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				hideCheckList();
			}
			public void shellIconified(ShellEvent e) {
				hideCheckList();
			}
			public void shellClosed(ShellEvent event) {
				checkListShell.setVisible(false);
				checkListShell.dispose();
				// After the shell is closed, checkListShell is null, and showCheckList and
				// hideCheckList would fail on it. isCheckListVisible alone checks for this.
				checkListShell = null;
			}
		});
		clbField = new CheckableList(checkListShell, 526336);
		clbField.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (clbField.isCheckEvent(e)) {
					onItemCheck((SelectionEvent)e);
				}
				// Clears the row highlight after each click, so that only the checked state
				// carries meaning.
				clbField.deselectAll();
			}
		});
		return combo;
	}

	// Displays the checkList
	private void showCheckList() {
		initList();
		combo.setCapture(true);
		combo.setFocus();
		Point calLoc = combo.getLocation();
		Point size = combo.getSize();
		
		Point clbFieldSize = clbField.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The popup is at least as wide as the combo. Its right edge lines up with the combo's
		// right edge, below the combo.
		if(clbFieldSize.x < size.x) {
			clbFieldSize.x = size.x;
		}
		checkListShell.setSize(clbFieldSize.x, clbFieldSize.y);
		
		Point shellLoc = new Point(calLoc.x + size.x - checkListShell.getSize().x , calLoc.y + size.y);
		shellLoc = combo.toDisplay(shellLoc);
		checkListShell.setLocation(shellLoc);
		checkListShell.setVisible(true);
		checkListShell.setFocus();
	}
	// Removes the CheckList
	private void hideCheckList() {
		combo.setCapture(false);
		checkListShell.setVisible(false);
	}

	// Returns true is CheckList is visible
	private boolean isCheckListVisible() {
		if(checkListShell != null && !checkListShell.isDisposed()) {
			return checkListShell.isVisible();
		} 
		return false;
	}


	protected void onFormat() {

		// Get value of field
		Object value = getValue();
		if(value == null) {
			int[] indexes = clbField.getCheckedIndices();
			for (int i=0; i<indexes.length; i++) {
				clbField.check(indexes[i], false);
			}
			combo.setText("");
		} else {
			Class c = value.getClass();
			if (c.isArray()) {	// is multiassociated	
				Object[] values = (Object[])value;
				updateChecks(values);
			}
			updateText();
		}
		
	}

	private void updateChecks(Object[] values) {
		initList();
		if(values != null) {
			// Turns off the checkbox for all current entries
			int[] indexes = clbField.getCheckedIndices();
			for (int i=0; i<indexes.length; i++) {
				clbField.check(indexes[i], false);
			}
			// Turns on the checkbox for all associated entries
			Object[] items = clbField.getItemDatas();
			for (int i=0; i<items.length; i++) {
				for(int j=0; j<values.length; j++) {
					// Each list OID is compared against every associated value, so checking costs
					// list size times value count.
					if (Utils.equals(items[i], values[j]))
						clbField.check(i, true);
				}
			}
		}
	}

	public void initList() {
		try {	
			// The entity list is loaded once, on first use. After a failure, initialized stays
			// false and the next call tries again.
			if(!initialized) {
				if (getEntityInfo() != null) {
					IAppEntitySet es = null;
					AppAttributeSelection as = new AppAttributeSelection();
					as.putValue(getEntityInfo().getPrimaryKeyID());
					as.putValue(getEntityInfo().getDefaultShowAttributeID());
					as.putValueIfNotExists(getEntityInfo().getOrderingAttributeID());
					AppWhere w = new AppWhere();
					es = getDataProvider().find(this, as, w);
					updateList(es);
				}
				initialized = true;
			}
		} catch (Throwable t) {
					AppMessageBox.showError(t);
		}
	}

	// Updates CheckList with all instances of the target entity
	private void updateList(IAppEntitySet es) {
		clbField.removeAll();
		if (es != null) {
			AppRecordset rs = es.getRecordset();
			if(rs!=null && !rs.getBOF()) {
				int sortOrder = 0;
				if(getEntityInfo()!=null) {
					AppOID orderAttrib = getEntityInfo().getOrderingAttributeID();
					// Sort column 1 is the display text and column 2 is the ordering attribute.
					// This matches the order of the putValue calls, after the key in column 0.
					// putValueIfNotExists adds no third column when the ordering attribute is
					// already selected.
					if(orderAttrib==null || Utils.equals(orderAttrib, getEntityInfo().getDefaultShowAttributeID())) {
						sortOrder = 1;	
					} else {
						sortOrder = 2;
					}
					rs.setSort(new int[]{sortOrder});
				}
				rs.moveFirst();
				AppField[] fs = rs.getFields();
				AppField fObjectID = fs[0];
				AppField fText = fs[1];
				while (!rs.getEOF()) {
					String s = fText.getString();
					// A null text becomes a single space. The item data is the row's OID, and
					// onValidate casts it back to AppOID.
					clbField.add(s==null? " ": s, new AppOID(fObjectID.getLong()));
					rs.moveNext();
				}
			}
		}
	}
	
	/**
	 * Adds an entry to the list with the item as value, optionally checked.
	 */
	public final int addItem(final Object item, boolean checked) {
		int index = clbField.add(item.toString(), item, checked);
		updateText();
		return index;
	}
	
	/**
	 * Adds an entry to the list, optionally checked.
	 */
	public final int addItem(AppComboBoxField.ListItem listItem, boolean checked) {
		int index = clbField.add(listItem.getText(), listItem.getValue(), checked);
		updateText();
		return index;
	}

	/**
	 * Adds an unchecked entry to the list.
	 */
	public final int addItem(final Object item) {
		return this.addItem(item, false);
	}

	/**
	 * Removes the entry with the item's text and returns its index.
	 */
	public final int removeItem(final Object item) {
		int index = clbField.indexOf(item.toString());
		removeItem(index);
		return index;
	}

	/**
	 * Removes the collection entry at the given index.
	 * @param index Position of entery.
	 */
	public final void removeItem(int index) {
		clbField.remove(index);
		updateText();
	}
	
	/**
	 * Removes all from set.
	 */
	public final void removeAll() {
		clbField.removeAll();
		updateText();
	}

	// Shows the checked items in the combo, separated by the token
	private void updateText() {
		int[] indices = clbField.getCheckedIndices();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < indices.length; i++) {
			Object item = clbField.getItem(indices[i]);
			if(item != null) { 	
				sb.append(item.toString());
				// The token goes only between items. For example, "A", "B" with "; " gives "A; B".
				if((i+1)<indices.length) {
					sb.append(token);
				}
			}
		}
		combo.setText(sb.toString());
	}
    
	/**
	 * Defines a token (item separator) listed after each checked item.
	 */
	public final void setToken(String token) {
		this.token = token;
		updateText();
	}
	
	public final String token() {
		return token;
	}


	protected void onItemCheck (SelectionEvent e) {
		updateText();
		setChanged(true);
		// A disabled field is enabled for the duration of validate and then restored, so checking
		// items still updates the value.
		if(!enabled) {
			enabled = true;
			validate();
			enabled = false;
		} else {
			validate();
		}
	}
		/**
	 * Getting Value from <code>combo</code>
	 * @see com.hp.ifc.ui.fld.AppAbstractDataField#onValidate()
	 */
	protected boolean onValidate() {
		int[] indices = clbField.getCheckedIndices();
		
		// With no checked items the value is null, not an empty array.
		if(indices.length == 0) {
			setValue(null);
		} else {
			AppOID[] values = new AppOID[indices.length];
			for(int i=0; i < indices.length; i++) {
				values[i] = (AppOID)clbField.getItemData(indices[i]);
			}
			setValue(values);
		}
		return true;
	}

	// Enables or disables the combo
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		combo.setEnabled(flag);
	}
	
	//  Get prefered height of field.
	public int getPreferedHeight() {
		return combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
	}
	
	// Gets the menu.
	public Menu getMenu(){
		return getShell().getMenu();
	}

	public static final String REVISION = "$Revision: 11 $";
}
