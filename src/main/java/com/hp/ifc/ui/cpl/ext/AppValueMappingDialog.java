/*
 * Edits the list of mappings from external values to internal values for one attribute, inside a
 * dialog. createPane builds the list, the Add and Remove buttons, and an external text field. That
 * field is paired with either a plain text field or a data field, chosen by the attribute's type.
 * It then loads entries from the entity store or from a passed-in array. Add and remove keep the
 * visible rows and the definedValueMappings vector in step, marking stored entries DELETED instead
 * of dropping them, and getResultValueMappings turns that vector into ValueMapping objects.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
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

public class AppValueMappingDialog
    extends AppDialog
{
   // status values of a mapping entry
   private static final int NONE = 0;
   private static final int NEW = 1;
   private static final int MODIFIED = 2;
   /**
    * DELETED entries stay in definedValueMappings without a visible row, so the result still
    * reports them.
    */
   private static final int DELETED = 3;

    String _attributesAsString;
    AppOID _attribOID;
    AppOID _extAttrOID;
    String _extAttrib;
    /**
     * Mappings passed in by the caller; when non-null they are copied into the list instead of
     * querying the store.
     */
    ValueMapping _currentValueMappings[];

   /**
    * Entity home for stored mapping entries, queried in fillValueMappings with valMapSel.
    */
   protected AppEntityHome valMapHome = AppUIManager.getSession().
      getEntityHome(new AppOID(381334L));
   /**
    * Attributes read for each mapping entry; filled in createPane before any load runs.
    */
   protected AppAttributeSelection valMapSel = new AppAttributeSelection();
   protected AppEntityHome attrHome = AppUIManager.getSession().
      getEntityHome(new AppOID(381221L));
   protected AppAttributeSelection attrSel = new AppAttributeSelection();

   protected boolean bSaveChanges = true;

   protected com.hp.ifc.ui.AppListView oMappings;

   protected final static int INTRNL_COL = 0;
   protected final static int ID_COL = 1;
   protected final static int INT_ATTR_COL = 2;

   /**
    * These three controls are static, so every instance of the dialog shares them; the constructor
    * clears eValue and createPane reassigns them.
    */
   protected static Text externalValue;
   protected static Text eValue;
   /**
    * Non-null only while a data field replaces eValue; removeValueList sets it back to null.
    */
   protected static IAppDataField diValueList;
   protected List<ChangeListener> listeners = new ArrayList<ChangeListener>();
   
   protected boolean mappingIsRemoved = false;
   /**
    * True while both an internal and a non-blank external value are entered but not yet added;
    * okPressed asks about it.
    */
   protected boolean mappingNotAdded = false;

   protected Button bAddToList;
   protected Button bRemove;
   protected Button bValueMapping;
   private AppListView oMappingListView;

   /**
    * ID of the row last removed, reused by addToList so a re-added row keeps its stored ID; 0
    * means none.
    */
   protected long appoid = 0;
   protected ValueMapping aValueMappings[];

   /**
    * Every entry loaded or added, in order, including DELETED ones that are no longer shown;
    * getResultValueMappings reads it.
    */
   protected Vector definedValueMappings;
   /**
    * Entries already loaded, keyed by OID when read from the store and by array index when copied
    * from the passed-in array, so repeat loads skip them.
    */
   protected Hashtable originalValueMappings;

   // flag to indicate if mappings have been changed since open
   protected boolean valueMappingChanged = false;

   protected Composite pane;

   //----------------------------------------------------------------------------
   //
   // Constructor
   //
   //----------------------------------------------------------------------------
   AppValueMappingDialog(Shell shell,
                        String attributesAsString,
                        AppOID attribOID,
                        String extAttrib,
                        AppOID extAttrOID,
                        ValueMapping[] currentValueMappings )
   {
      super(shell);
      // eValue is static, so it is cleared here before createPane creates this dialog's own field.
      eValue = null;
      _attributesAsString = attributesAsString;
      _attribOID = attribOID;
      _extAttrOID = extAttrOID;
      _extAttrib = extAttrib;
      _currentValueMappings = currentValueMappings;

      setText(AppUIManager.getLabelText(381337L));
   }

   public Composite createPane(Composite parent)
   {
      pane = new Composite(parent, SWT.NONE);
      pane.setLayout(new FillLayout());

      FormLayout fl = new FormLayout();
      fl.marginBottom = 5;
      fl.marginTop    = 5;
      fl.marginLeft   = 5;
      fl.marginRight  = 5;
      fl.spacing      = 5;

      // The selections must be filled before fillValueMappings reads entities with valMapSel at
      // the end of this method.
      attrSel.putValue(381230L);
      valMapSel.putValueIfNotExists(new AppOID(21L));
      valMapSel.putValueIfNotExists(new AppOID(381341L));
      valMapSel.putValueIfNotExists(new AppOID(281484219581157L)); // Internal Attr.
      valMapSel.putValueIfNotExists(new AppOID(29L));

      // Fresh containers each time the pane is built, so loading starts from an empty list.
      definedValueMappings = new Vector();
      originalValueMappings = new Hashtable();

      //--------------------------------------------------------------------------
      // Create parameter group
      //--------------------------------------------------------------------------
      Group gbParameter = new Group(pane, SWT.NONE);
      gbParameter.setText(AppDictionary.getInstance().getLabelText(381337L));
      gbParameter.setLayout(fl);

      oMappings = new AppListView(gbParameter);
      // Selecting a row only updates the Remove button.
      oMappings.getDelegate().addSelectionChangedListener( new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent event) {
            AppValueMappingDialog.this.paramItemActivate();
         }
      });

      // Both visible columns get the table's current preferred width.
      int width = oMappings.getDelegate().getTable().computeSize(-1, -1).x;
      oMappings.addColumn(AppUIManager.getLabelText(381342L), width, SWT.LEFT);
      oMappings.addColumn(AppUIManager.getLabelText(281478510149723L), width, SWT.LEFT);

      SelectionListener ml = new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            addToList();
         }
      };
      bAddToList = AppUIManager.createAppButton(gbParameter, 1000056L, SWT.PUSH, ml);
      // Add and Remove start disabled; updateAddToList and updateRemove enable them as the user
      // types or selects.
      bAddToList.setEnabled(false);

      ml = new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            removeFromList();
         }
      };
      bRemove = AppUIManager.createAppButton(gbParameter, 1000037L, SWT.PUSH, ml);
      bRemove.setEnabled(false);

      externalValue = new Text(gbParameter, SWT.BORDER);
      externalValue.setEnabled(true);
      externalValue.addModifyListener( new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent e) {
            AppValueMappingDialog.this.externalValueChanged();
         }
      });

      Label mapsToLabel = new Label(gbParameter, 8);
      mapsToLabel.setText(AppUIManager.getLabelText(4848680962L));

      eValue = new Text(gbParameter, SWT.BORDER);
      eValue.addModifyListener( new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent e) {
            AppValueMappingDialog.this.valueChanged();
         }
      });
      // fillValue must run before the layout below, because it decides whether diValueList or
      // eValue becomes the value field.
      fillValue(gbParameter);
      
      // layout all components
      Control valueField = (diValueList != null) ? diValueList.getControl() : eValue;
      // The value field takes the right half of the group and the label sits against its left
      // side. The external field fills from the left edge to the label. Each is raised from the
      // bottom by its own offset from SWTUtils so the three line up.
      int maxBtnWidth = SWTUtils.getMaximumWidth(new Control[]{bAddToList, bRemove});
      int[] offsets = SWTUtils.getVerticalAlignmentOffsets(externalValue, mapsToLabel, valueField);
      FormData fd = new FormData();

      fd.left = new FormAttachment(0, 0);
      fd.right = new FormAttachment(mapsToLabel, 0);
      fd.bottom = new FormAttachment(100, -offsets[0]);
      externalValue.setLayoutData(fd);
      
      fd = new FormData();
      fd.right = new FormAttachment(valueField, 0);
      fd.width = mapsToLabel.computeSize(-1, -1).x;
      fd.bottom = new FormAttachment(100, -offsets[1]);
      mapsToLabel.setLayoutData(fd);
      
      fd = new FormData();
      fd.left = new FormAttachment(50, 0);
      fd.right = new FormAttachment(100, 0);
      fd.bottom = new FormAttachment(100, -offsets[2]);
      valueField.setLayoutData(fd);
      
      // The buttons sit side by side just above the value field, both with the width of the wider
      // one.
      fd = new FormData();
      fd.bottom = new FormAttachment(valueField, 0);
      fd.left = new FormAttachment(0, 0);
      fd.width = maxBtnWidth;
      bAddToList.setLayoutData(fd);
      
      fd = new FormData();
      fd.bottom = new FormAttachment(valueField, 0);
      fd.left = new FormAttachment(bAddToList, 0);
      fd.width = maxBtnWidth;
      bRemove.setLayoutData(fd);
      
      // The table fills everything from the top of the group down to the buttons.
      fd = new FormData();
      fd.top = new FormAttachment(0, 0);
      fd.left = new FormAttachment(0, 0);
      fd.bottom = new FormAttachment(bAddToList, 0);
      fd.right = new FormAttachment(100, 0);
      oMappings.getDelegate().getTable().setLayoutData(fd);

      // Loading runs only when there is a source to load from. A failure is shown in a message
      // box, and the pane is still returned with whatever rows were added before it.
      if(_extAttrOID != null || _currentValueMappings != null)
      {
         try
         {
            fillValueMappings();
         }
         catch(Throwable t)
         {
            AppMessageBox.showError(t);
         }
      }
      return pane;
   }
   
   @Override
   protected Control createDialogArea(Composite parent) {
   	// The mapping pane is placed inside the area created by the base dialog.
   	Composite composite = (Composite) super.createDialogArea(parent);
   	createPane(composite);
   	return composite;
   }

   /**
    * Retrieves the Value mappings currently shown in this dialog.
    *
    * @return list of locally defined (changed) value mappings. Empty if none.
    */
   protected ValueMapping[] getResultValueMappings()
   {
      int i=0;
      Enumeration eMapp = definedValueMappings.elements();

      // The array has one element per vector entry, including DELETED ones, in insertion order; it
      // is also kept in aValueMappings.
      aValueMappings = new ValueMapping[definedValueMappings.size()];

      while(eMapp.hasMoreElements())
      {
         ListEntry oMapp = (ListEntry)eMapp.nextElement();
         // An entry without an internal value is reported as -1 and "-1"; fillValueMappings turns
         // a stored -1 back into ID 0 with the display string of null.
         if(oMapp.getInternalValue() == null)
         {
            aValueMappings[i] = new ValueMapping(oMapp.getID(),
                                              oMapp.getExternalValue(),
                                              new Long(-1L),
                                              "-1",
                                              (oMapp.getStatus()));
         }
         else
         {
            aValueMappings[i] = new ValueMapping(oMapp.getID(),
                                              oMapp.getExternalValue(),
                                              oMapp.getInternalValue().toLong(),
                                              oMapp.getInternalValueAsString(),
                                              (oMapp.getStatus()));

         }
         i++;
      }

      return aValueMappings;
   }

   /**
   * Reads value mapping entries from the database using the
   * provided attribute OID or uses a passed-in array if one is
   * provided.
   */
   private void fillValueMappings()
   {
      // Store mode: fetch the mappings whose external attribute equals _extAttrOID.
      if(_currentValueMappings == null) {
         AppWhere where = new AppWhere(381339L, _extAttrOID);
         IAppEntitySet set = valMapHome.find(valMapSel, where);

         AppOID[] aIds = set.getIdList();
         for (int iter = 0; iter < aIds.length; iter++)
         {
            AppOID oOid = aIds[iter];
            // IDs already loaded are skipped, so valueChanged can call this again without
            // duplicating rows.
            if (originalValueMappings.containsKey(oOid))
               continue;

            IAppEntity entity = set.open(oOid, valMapSel);
            long internalValue = 0;

            Object intValObj = entity.getValue(281484219581157L);
            String internalValueAsString = "";

            // A stored -1 means no internal value, so the ID becomes 0 and the display string
            // comes from converting null. Any other Long is converted as an OID. A non-Long value
            // leaves 0 and an empty string.
            if(intValObj instanceof Long && ((Long)intValObj).longValue() == -1L)
            {
               internalValue = 0;
               internalValueAsString = internalValueToString(null);
            }
            else if(intValObj != null && intValObj instanceof Long)
            {
               internalValue = ((Long)intValObj).longValue();
               internalValueAsString = internalValueToString(new AppOID(internalValue));
            }

            // The last value is read as an Integer and kept as the entry's lock sequence; this
            // constructor sets status NONE.
            ListEntry oEntry = new ListEntry(oOid,
                                             entity.getValueAsString(381339L),      // attribute external value
                                             (String)entity.getValue(381341L),      // external value
                                             new AppOID(internalValue),             // internal value id
                                             internalValueAsString,                 // internal value string
                                             ((Integer)entity.getValue(29L)).intValue());
            // Passing false keeps status NONE, so loaded rows are not reported as new.
            addListEntry(oEntry, false);
            originalValueMappings.put(oOid, oEntry);
         }
      }    
      else
      {
         if(_currentValueMappings != null)
         {
            // Starting at the number of entries already loaded means a repeat call copies only
            // elements not yet seen; the first call starts at 0 because the table was just
            // created.
            for( int i=originalValueMappings.size(); i<_currentValueMappings.length; i++ )
            {
               ListEntry oEntry = new ListEntry(_currentValueMappings[i].getID(),
                                                null, //attribute external value
                                                _currentValueMappings[i].getExternalValue(),
                                                new AppOID(_currentValueMappings[i].getInternalValue().longValue()),          // internal value id
                                                internalValueToString(new AppOID(_currentValueMappings[i].getInternalValue().longValue())));
               // The passed-in status is kept rather than reset to NONE.
               oEntry.setStatus(_currentValueMappings[i].getStatus());
               originalValueMappings.put(Integer.valueOf(i), oEntry);
               // DELETED entries go only into the vector: they stay in the result but get no
               // visible row.
               if(_currentValueMappings[i].getStatus() != DELETED)
               {
                  addListEntry(oEntry, false);
               }
               else
               {
                  definedValueMappings.addElement(oEntry);
               }
            }
         }
      }
   }

   /**
   * Called when the OK button is pressed.
   * Offers to add a mapping that has been entered but not yet added.
   */
   @Override
   protected void okPressed()
   {
      // If the user picks the add answer, the pending mapping is added before the base class
      // closes the dialog; any other answer closes without it.
      if(mappingNotAdded)
      {
         int ret = AppMessageBox.showMessage(281478508838915L, getText(), AppMessageBox.Type.YESNO, AppMessageBox.Severity.WARNING);
         switch(ret)
         {
            case 3: //add
                 addToList();
                 break;
            default:
                break;
         }
      }
      super.okPressed();
   }
   //----------------------------------------------------------------------------
   //----------------------------------------------------------------------------

   /**
   * Method called when an entry has been selected from the "Parameter" list
   */
   private void paramItemActivate()
   {
      updateRemove();
   }

   private void updateRemove()
   {
      bRemove.setEnabled(oMappings.getSelectedItems().length >0);
   }

   private void updateAddToList()
   {
      boolean bIntAttr = false;

      if(getInternalValue() != null || getInternalValueAsString() != null)
      {
         bIntAttr = true;
      }
      String tmp = externalValue.getText();

      // Example: an internal value is entered and the external field holds "  ", which trims to
      // length 0, so Add stays disabled and OK will not prompt.
      mappingNotAdded =     (bIntAttr && externalValue.getText().trim().length() > 0);
      bAddToList.setEnabled(mappingNotAdded);
   }

   /**
   * Method called when the external value field is changed
   */
   protected void externalValueChanged()
   {
      updateAddToList();
   }

   /**
   * Method called when the "Remove" button ist pressed
   * Removes the selected entry from the "Parameter" list
   */
   protected void removeFromList()
   {
      try {
         AppListView.ListItem[] selectedItems = oMappings.getSelectedItems();
         // Only a single selected row is removed; no selection or several selected rows do
         // nothing.
         if ( (selectedItems == null) || (selectedItems.length != 1))
            return;
   
         AppListView.ListItem listItem = selectedItems[0];
         oMappings.getDelegate().removeElement(listItem);
   
         // The vector entry is found by external value, and the first match wins.
         int index = findDefinedElementByName(listItem.getText());
         if ( index != -1 )
         {
            ListEntry entry = (ListEntry)definedValueMappings.elementAt(index);
            // An entry that was never stored (no ID) is dropped entirely. A stored one stays in
            // the vector marked DELETED, so the result reports the deletion.
            if (entry.getID() == null)
               definedValueMappings.removeElement(entry);
            else
            {
               entry.setStatus(DELETED);
               valueMappingChanged = true;
            }
         }
   
         // set fields again
         if(eValue.getVisible())
         {
            // The removed row's values are copied back into the input fields so the user can edit
            // and re-add it. Sub-item 0 holds the internal display string and sub-item 2 the
            // internal value OID.
            eValue.setText((String)listItem.getSubItem(0));
         }
         else
         {
            if(listItem.getSubItem(2) != "")
               diValueList.setValue(new AppOID(Long.parseLong((String)listItem.getSubItem(2))));
            if(diValueList.getDelegate() instanceof Button)
               ((Button)diValueList.getDelegate()).setText((String)listItem.getSubItem(0));
            else if(diValueList.getDelegate() instanceof Text)
               ((Text)diValueList.getDelegate()).setText((String)listItem.getSubItem(0));
         }

         // The row text is the external value. Sub-item 1 holds the stored ID, which goes into
         // appoid so addToList reuses it.
         externalValue.setText(listItem.getText());
         appoid = 0;
         if(listItem.getSubItem(1) != "")
            appoid = Long.parseLong((String)listItem.getSubItem(1));


         updateRemove();
         updateAddToList();
      }
      catch(Throwable t)
      {
         // Any failure, such as a sub-item that Long.parseLong cannot read, is shown in a message
         // box instead of propagating.
         AppMessageBox.showError(t);
      }
   }

   /**
   * Method called when the "Add" button ist pressed
   * Adds new entry to the "Parameter" list
   */
   protected void addToList()
   {
      // get internal value
      String internalCodeAsString = getInternalValueAsString();
      // Nothing is added unless some internal value is present.
      if(getInternalValue() == null && internalCodeAsString == null)
         return;
      // When the plain text field is visible, getInternalValue returns a String, so no AppOID is
      // kept and only the display string is used.
      AppOID attribute = (getInternalValue() instanceof AppOID) ? (AppOID)getInternalValue() : null;

      // After a remove, re-adding carries the stored ID. Otherwise the four-argument constructor
      // creates an entry with no ID and status NEW.
      if(appoid != 0)
      {
         ListEntry oEtry = new ListEntry(new AppOID(appoid),
                                                      _extAttrib,
                                                      getExternalValue(),
                                                      attribute,
                                                      internalCodeAsString);
         addListEntry(oEtry, true);
      }
      else
      {
         ListEntry oEtry = new ListEntry( _extAttrib,
                                                      getExternalValue(),
                                                      attribute,
                                                      internalCodeAsString);
         addListEntry(oEtry, true);
      }

      // Reset so the next add does not reuse the same ID.
      appoid = 0;

      // delete fields
      externalValue.setText("");
      if(eValue.getVisible())
         eValue.setText("");
      else
         diValueList.setValue(null);

      // Both buttons are re-evaluated after the fields are cleared, so Add is disabled again.
      updateRemove();
      updateAddToList();
   }

   /**
    * Adds new entry to the "Parameter" list.
    * @param theEntry entry to add
    * @param bAddToDefined whether the entry is marked as new
    */
   private void addListEntry(ListEntry theEntry, boolean bAddToDefined)
   {
      if(theEntry.getID() == null)
      {
         definedValueMappings.addElement(theEntry);
         if(bAddToDefined)
         {
            theEntry.setStatus(NEW);
         }
      }
      else
      {
         // When a stored ID is re-added, the earlier vector entry with that ID loses it, so only
         // the newest entry carries that ID. The old entry keeps its status, for example DELETED.
         int oldElement = findDefinedElementById(theEntry.getID().longValue());
         if(oldElement > -1)
         {
            ListEntry oldEntry = (ListEntry)definedValueMappings.elementAt(oldElement);
            oldEntry.resetId();
         }
         definedValueMappings.addElement(theEntry);
         if(bAddToDefined)
         {
            theEntry.setStatus(NEW);
         }
      }

      // Set on every call, including loads from fillValueMappings.
      valueMappingChanged = true;

      // The row text is the external value. Sub-items are 0 for the display string, 1 for the ID
      // and 2 for the internal value OID, with empty strings where a value is missing.
      // removeFromList reads them back by these positions.
      AppListView.ListItem listItem = new AppListView.ListItem(theEntry.getExternalValue(), null);
      listItem.setSubItem(ID_COL-1, theEntry.getInternalValueAsString());
      if(theEntry.getID() != null)
         listItem.setSubItem(ID_COL, theEntry.getID().toString());
      else
         listItem.setSubItem(ID_COL, "");
      if(theEntry.getInternalValue() != null)
         listItem.setSubItem(INT_ATTR_COL, theEntry.getInternalValue().toString());
      else
         listItem.setSubItem(INT_ATTR_COL, "");
      oMappings.getDelegate().addElement(listItem);
   }

   protected void fireMappingChanged()
   {
      // Listeners are called in the order they were added, each with this dialog as the event
      // source.
      ChangeEvent ce = new ChangeEvent(this);
      for(int i=0; i < listeners.size(); i++)
      {
         ChangeListener listener = listeners.get(i);
         listener.valueChanged(ce);
      }
   }

   public void addChangeListener(ChangeListener listener)
   {
      // Duplicates are allowed, and each removeChangeListener call removes one occurrence.
      listeners.add(listener);
   }

   public void removeChangeListener(ChangeListener listener)
   {
      listeners.remove(listener);
   }

   /**
    * Gets the internal value used by this value mapping.
    * @return current internal value.  Can be null.
    */
   public Object getInternalValue()
   {
      Object value = null;

      // Reads eValue's text when it is shown, otherwise the data field's value; an empty string
      // becomes null, so callers test only for null.
      if(eValue.getVisible())
         value = eValue.getText();
      else
         value = diValueList.getValue();

      if (value == null || value.equals(""))
         value = null;

      return value;
   }

   /**
    * Gets the internal value, as a String,  used by this value mapping.
    * @return current internal value.  Can be null.
    */
   public String getInternalValueAsString()
   {
      String internalValueAsString = null;
      if(eValue.getVisible())
      {
         internalValueAsString = eValue.getText();
      }
      else
      {
         // With the data field shown, its value is converted through the attribute's info; if that
         // info is missing, the result stays null.
         AppAttributeInfo attribInfo =
            AppObjectModel.getAttributeInfo(_attribOID);
         if(attribInfo != null)
         {
            internalValueAsString = attribInfo.valueToString(AppUIManager.getSession(),
                                                          diValueList.getValue());
         }
      }

      if(internalValueAsString != null && internalValueAsString.equals(""))
         internalValueAsString = null;

      return internalValueAsString;
   }

   /**
    * Gets the external value used by this value mapping.
    * @return current external value. Can be null.
    */
   public String getExternalValue()
   {
      String value = externalValue.getText();

      // Empty text is returned as null.
      if (value == null || value.equals(""))
         value = null;

      return value;
   }

   /**
    * Gets the internal value of the attribute, as a string, used by this value mapping
    * @return current internal value of the attribute as a string. Can be null.
    */
   protected String internalValueToString(AppOID attribute)
   {
      // Expects attribute info to exist for _attribOID; fillValueMappings passes null here for a
      // stored -1.
      AppAttributeInfo attribInfo =
         AppObjectModel.getAttributeInfo(_attribOID);

      return attribInfo.valueToString(AppUIManager.getSession(),
                                               attribute);
   }

   private void valueChanged()
   {
      // Runs on each edit of eValue; the skip checks in fillValueMappings keep rows from doubling.
      fillValueMappings();
      updateAddToList();
   }

   private void removeValueList()
   {
      if( diValueList != null )
      {
         // The data field is cleaned and its control disposed, and eValue is shown again as the
         // default field.
         diValueList.clean();

         Control valueListControl = diValueList.getControl();
         valueListControl.dispose();
         valueListControl = null;
         diValueList = null;

         eValue.setVisible(true);
      }
   }

   private void fillValue(Composite group)
   {
      // Any previous data field is removed first, so calling this again replaces it.
      removeValueList();

      AppAttributeInfo attribInfo = AppObjectModel.getAttributeInfo(_attribOID);
      int primitiveType = attribInfo.getPrimitiveType();
      boolean isSearchField = Utils.equals(attribInfo.getEntityInfo().getSearchAttributeID(), attribInfo.getID());

      // primitive types 3 and 4 and the search attribute get a data field instead of the text field
      if( primitiveType == 4
          || primitiveType == 3
          || isSearchField )
      {
         // Type 4 outside the search attribute uses one createDataField overload; type 3 or the
         // search attribute uses the other.
         if((primitiveType != 3) && !isSearchField)
            diValueList = (IAppDataField) AppUIManager.createDataField(group, attribInfo, null, Integer.MIN_VALUE);
         else
            diValueList = (IAppDataField) AppUIManager.createDataField(group, null, attribInfo, null, null, Integer.MIN_VALUE);
         // The field starts empty and required. Its change events and edits in its inner Text or
         // Combo all rerun updateAddToList, so Add tracks typing.
         diValueList.setRequired(true);
         diValueList.setValue(null);
         diValueList.addChangeListener( new ChangeListener() {
            public void valueChanged(ChangeEvent e) {
               updateAddToList();
            }
         });
         
         // use the internal value field layout for the data field
         ((AppAbstractDataField) diValueList).setLayoutData(eValue.getLayoutData());
         
         Control delegateItem = diValueList.getDelegate();
         if( delegateItem instanceof Text )
         {
            ((Text) delegateItem).addModifyListener(new ModifyListener() {
               public void modifyText(ModifyEvent e) {
                  updateAddToList();
               }
            });
         }
         else if( delegateItem instanceof Combo )
         {
            ((Combo) delegateItem).addModifyListener(new ModifyListener() {
               public void modifyText(ModifyEvent e) {
                  updateAddToList();
               }
            });
         }
         // Hiding eValue is what switches getInternalValue, getInternalValueAsString and
         // removeFromList to the data field.
         eValue.setVisible(false);
      }
      else
         eValue.setVisible(true);
   }

   //-------------------------------------------------------------------------
   // This class assembles the needed values for this dialog
   //-------------------------------------------------------------------------
   private class ListEntry
   {
      private AppOID _id;
      private String _externalAttribute;
      private String _externalValue;
      private AppOID _internalCode;
      private String _internalCodeAsString;
      private int    _status;
      private int    _lockseq;

      /**
       * Entry not yet stored: no ID and status NEW.
       */
      public ListEntry(String extAttr, String extVal, AppOID internalCode, String internalCodeAsString)
      {
         this(null, extAttr, extVal, internalCode, internalCodeAsString);
         _status = NEW;
      }

      /**
       * Starts at NONE; callers set another status afterwards when needed.
       */
      public ListEntry(AppOID id, String extAttr, String extVal, AppOID internalCode, String internalCodeAsString)
      {
         _id = id;
         _externalAttribute = extAttr;
         _externalValue = extVal;
         _internalCode = internalCode;
         _internalCodeAsString = internalCodeAsString;
         _status = NONE;
      }

      public ListEntry(AppOID id, String extAttr, String extVal, AppOID internalCode, String internalCodeAsString, int lockSeq)
      {
         _id = id ;
         _externalAttribute = extAttr;
         _externalValue = extVal;
         _internalCode = internalCode;
         _internalCodeAsString = internalCodeAsString;
         _status = NONE;
         _lockseq = lockSeq;
      }

      public void setStatus(int status)
      {
         _status = status;
      }

      /**
       * Used by addListEntry when a newer entry takes over this ID.
       */
      private void resetId()
      {
         _id = null;
      }

      public int getStatus()
      {
         return _status;
      }

      public AppOID getID()
      {
         return _id;
      }

      public String getExternalAttribute()
      {
         return _externalAttribute;
      }

      public String getExternalValue()
      {
         return _externalValue;
      }

      public AppOID getInternalValue()
      {
         return _internalCode;
      }

      public String getInternalValueAsString()
      {
         return _internalCodeAsString;
      }

      /**
       * Returns the external value, which findDefinedElementByName matches against row text.
       */
      public String toString()
      {
         return _externalValue;
      }
   }

   /**
    * Returns the vector index of the first entry whose external value equals theName, or -1. scan
    * starts at -1 and is raised before each test, so the first element is index 0.
    */
   private int findDefinedElementByName(String theName)
   {
      int scan = -1;
      Enumeration allEntries = definedValueMappings.elements();
      ListEntry thisEntry;

      while (allEntries.hasMoreElements())
      {
         scan++;
         thisEntry = (ListEntry)allEntries.nextElement();
         if (thisEntry.toString().equals(theName))
            return scan;
      }
      return -1;
   }


   /**
    * Same scan, matched by ID; entries with a null ID are skipped, so entries whose ID was reset
    * are never found.
    */
   private int findDefinedElementById(long appoid)
   {
      int scan = -1;
      Enumeration allEntries = definedValueMappings.elements();
      ListEntry thisEntry;

      while (allEntries.hasMoreElements())
      {
         scan++;
         thisEntry = (ListEntry)allEntries.nextElement();

         if ((thisEntry.getID() != null) && (thisEntry.getID().longValue() == appoid))
            return scan;
      }
      return -1;
   }

   public static final String REVISION = "$Revision: 17 $";
}
