/*
 * Edits one code entity together with the label entity it references, inside a data dialog.
 * createDataPane first widens the dialog's attribute selection, then binds a radio-group field for
 * the code category and a composite field whose own inner binder edits the label's key and text. A
 * form-event listener fills a new code with defaults and a fresh label, and toggles read-only
 * state on other events. doSave has three paths: it saves a new code through the base save and
 * then writes audit entries, it saves only the label of an existing code directly, or it returns
 * early when nothing changed.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppAbstractEntityRefField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AppCustomCodeDialog extends AppDataDialog {
  /**
   * These two category OIDs are the only values CodeTypeRadioGroupField maps to its buttons;
   * initNewCode uses iCodeOrded as the default category.
   */
  private final static AppOID iCodeOrded = AppOIDPool.getOID(633318811041872L);
  private final static AppOID iCodeHierarchical = AppOIDPool.getOID(633318811041876L);
  
  public AppCustomCodeDialog(Shell shell) {
    super(shell, AppObjectModel.getEntityInfo(AppOIDPool.getOID(102L)),
            new AppAttributeSelection(), AppUIManager.getLabelText(633318814646814L));
    setIcon("Code");
    // Dispatches on the FormEvent type: type 6 runs initNewCode, and types 4 and 7 rerun
    // updateFieldsReadlonly, so read-only state follows the entity whenever those events fire.
    addOnFormEvent(new Listener(){
      public void handleEvent(Event e) {
        FormEvent fe = (FormEvent)e;
        if (fe.type == 6)
          initNewCode();
        if ((fe.type == 4)
          || (fe.type == 7))
          updateFieldsReadlonly();
      }
    });
  }
  
  /**
   * 
   * @see com.hp.ifc.ui.AppDataDialog#createDataPane(org.eclipse.swt.widgets.Composite, com.hp.ifc.ui.AppDataBinder)
   */
  protected Control createDataPane(Composite parent, AppDataBinder binder) {
    
    // attribute selection needed for code label field
    createCodeAttributeSelection(getAttributeSelection());
    
    AppDataPane dPane = new AppDataPane(parent);
    
    final RowLayout layout = new RowLayout();
    layout.spacing = 10;
    layout.marginWidth = 10;
    layout.marginHeight=10;
    dPane.setLayout(layout);
    
    // code category field
    CodeTypeRadioGroupField codTypes = new CodeTypeRadioGroupField(AppUIManager.getSession(), dPane, 0);
    // Attribute 1023 holds the category; initNewCode sets it and updateFieldsReadlonly locks it
    // for existing codes.
    binder.addBinding(new AppOID(1023L), codTypes);
    
    // code info field
    CodeLabelField labelField = new CodeLabelField(AppUIManager.getSession(), dPane, 0);
    // Attribute 236781569 references the label entity; CodeLabelField hands that entity to its
    // inner binder rather than editing attributes of the code itself.
    binder.addBinding(new AppOID(236781569L), labelField);

    AppUIManager.createDataField(dPane, 281478647382017L,
            binder);
    AppUIManager.createDataField(dPane, 10290L,
            binder);

    return dPane;
  }
  
  /**
   * 
   * @see com.hp.ifc.ui.AppDataDialog#doSave()
   */
  public boolean doSave() {
    // Field edits are pushed into the entity first; if that fails, nothing is saved and the dialog
    // reports failure.
    boolean result = updatePendingChanges();
    if (!result) {
      return false;
    }
    
    boolean saveSucceed = false;
    IAppEntity code = getEntity();
    // auditLogs stays null except for a new code, and the entries are written only after
    // super.save succeeds, so getEntity().getID() refers to the stored code.
    String[] auditLogs = null;
    if (code != null) {
      // save the label first!
      IAppEntity label = (IAppEntity) code.getValueAsEntity(236781569L);
      // A new code is saved as a whole below; an existing code with a changed label saves the
      // label here; an existing code whose label and attributes are both unchanged needs no save
      // and reports success.
      if (code.isNew()) {
        auditLogs = new String[2];
        auditLogs[0] = presentAuditLog(code, label, 281478465847387L);
        auditLogs[1] = presentAuditLog(code, label, 281478465519712L);
      } else if (label != null && label.isChanged()) {
        // label is changed for an existing code!
        boolean labelChanged = false;
        try {
          AppOID textFieldOID = AppOIDPool.getOID(281478465519712L);
          labelChanged = label.isChanged(textFieldOID);
          if (labelChanged) {
            // The static audit context is set only while label.saveEdit runs and is cleared in
            // finally, so only this label save is tagged with the custom code setting.
            AppAudit.PROPERTYSHEET_CONTEXT = AppUIManager.getCaptionText(633318814646814L, false);
            AppAudit.setting = AppAudit.CustomCodeSetting;
          }
          label.saveEdit();
          saveSucceed = true;
        } catch (Throwable t) {
          AppMessageBox.showError(t);
        } finally {
          // The wait cursor is closed on success and on failure alike.
          AppCursor.closeWaitCursor(getShell());
          if (labelChanged) {
            // clears the audit context again
            AppAudit.PROPERTYSHEET_CONTEXT = null;
            AppAudit.setting = null;
          }
        }
      } else if (label != null && !code.isChanged()) {
        return true;
      }
    }
    
    // A label saved above is kept; if the code changed as well, super.save's result replaces
    // saveSucceed.
    if (code.isChanged()) {
      try {
        saveSucceed = super.save();
        if (saveSucceed && auditLogs != null) {
          for (int i = 0; i < auditLogs.length; i++) {
                AppAudit.audit(AppUIManager.getSession(),
                        AppAudit.CustomCodeSetting,
                        getEntity().getID(), 633318752190539L, auditLogs[i]);
          }
        }
      } catch (Throwable t) {
        AppMessageBox.showError(t);
      } finally {
        AppCursor.closeWaitCursor(getShell());
      }
    } else {
      // super.save was not called on this path, so the entity set is refreshed to show the newly
      // saved label text.
      if (saveSucceed) {
        // only code label of an existing code has been saved
        IAppEntitySet entitySet = getEntitySet();
        if (entitySet != null) {
          entitySet.refresh();
        }
      }
    }
    
    return saveSucceed;
  }
  
  /**
   * Creates the attribute selection for the dialog.
   * 
   * @param selection
   */
  private void createCodeAttributeSelection(AppAttributeSelection selection) {
    // The selection covers every attribute initNewCode sets and the attributes bound in
    // createDataPane.
    selection.putValue(21L);

    selection.putValue(1023L);
    selection.putValue(987955203L);
    selection.putValue(1025L);
    selection.putValue(155681L);
    selection.putValue(10290L);

    selection.putValue(281478647382017L);
    selection.putValue(281478384844902L);
    selection.putValue(281484145459933L);
    selection.putValue(3474259972L);
    selection.putValue(4753260545L);
    

    // code info attribute selection
    AppAttributeSelection labelSelection = getLabelSelection();

    // The label reference is loaded with its own nested selection, so the label's key and text
    // arrive together with the code.
    selection.putValue(236781569L, labelSelection);
  }

  /**
   * Gets code info attribute selection
   * 
   * @return code label attribute selection
   */
  private AppAttributeSelection getLabelSelection() {
    // The same selection serves both the nested load of an existing code's label and
    // openNewCustomCodeLabel, so old and new labels carry the same attributes.
    AppAttributeSelection sel = new AppAttributeSelection(5, 1);
    sel.putValue(21L);
    sel.putValue(29L);

    sel.putValue(281478465519712L);
    sel.putValue(281478465847387L);
    sel.putValue(281478410076297L);
    sel.putValue(374298L);
    sel.putValue(281478673990080L);
    return sel;
  }
  
  /**
   * Presents the audit log for the new code.
   * 
   * @param code
   * @param label
   * @param attribute
   * @return the audit log text
   */
  private String presentAuditLog(IAppEntity code, IAppEntity label, long attribute) {
    // For a new code this runs once for the key attribute and once for the text attribute, each
    // time quoting the label's current value of that attribute.
    final StringBuilder buffer = new StringBuilder();
    buffer
      .append("Field '")
      .append(AppObjectModel.getAttributeInfo(attribute).getText())
      .append("' of ")
      .append(AppUIManager.getLabelText(633318814646814L))
      .append(" '")
      .append((Object) label.getValue(attribute))
      .append("' set to '")
      .append((Object) label.getValue(attribute))
      .append("'");
    return buffer.toString();
  }
  
  /**
   * Makes 'code category' and 'code key' fields read-only.
   */
  private void updateFieldsReadlonly(){
    IAppEntity code = getEntity();
    if(code != null){
      // Category and key are read-only exactly when the code already exists; the text attribute
      // stays editable in both cases.
      boolean readonly = !code.isNew();
      //'code category' is readonly if the code is an existing one
      code.setReadOnly(new AppOID(1023L), readonly);
    
      IAppEntity label = (IAppEntity)code.getValueAsEntity(236781569L);
      if(label != null){
        // Editing starts on the label here; when only the label changed, doSave commits these
        // edits with label.saveEdit.
        label.beginEdit();
        //'code key' is readonly if the code is an existing one
        label.setReadOnly(new AppOID(281478465847387L), readonly);
        //make sure 'code text' always enabled
        label.setReadOnly(new AppOID(281478465519712L), false);
      }
    }
  }
  
  /**
   * Initialize the new code item.
   */
  private void initNewCode(){
    IAppEntity code = getEntity();
    // Defaults are applied only in entity state 0; an entity in any other state keeps its values.
    if (code.getEntityState() == 0) {
      code.setValue(987955203L, Boolean.FALSE);
      code.setValue(1025L, Boolean.TRUE);
      code.setValue(155681L, Boolean.TRUE);
      code.setValue(281478384844902L, new AppOID(281478385500257L));
      code.setValue(281484145459933L, Boolean.TRUE);
      code.setValue(3474259972L, Boolean.TRUE);
      code.setValue(4753260545L, Boolean.TRUE);
      //default code category
      code.setValue(1023L, iCodeOrded);
      // Each new code gets its own new label entity, linked through the reference attribute.
      IAppEntity label = openNewCustomCodeLabel();
      code.setValue(236781569L, label);
    }
  }
  
  /**
   * Open the new label object for the new code item.
   * 
   * @return the new label
   */
  private IAppEntity openNewCustomCodeLabel(){
    AppAttributeSelection selection = getLabelSelection();
    AppEntityHome labelHome = AppUIManager.getEntityHome(new AppOID(205L));
    IAppEntity label = labelHome.openNew(selection, false);
    
    // The key is explicitly unlocked on the new label; updateFieldsReadlonly locks it again only
    // once the code is no longer new.
    label.setReadOnly(AppOIDPool.getOID(281478465847387L), false);
    label.setValue(281478410076297L, new AppOID(281478385500257L), false);
    label.setValue(374298L, new AppOID(4L), false);
    label.setValue(281478673990080L, Boolean.FALSE);
    return label;
  }

  /**
   * A Radio group field for the code type.
   */
  private final class CodeTypeRadioGroupField extends AppAbstractEntityRefField {
    private Group              codeTypeGroupBox;
    private Button             cRadioBtnOrdered;
    private Button             cRadioBtnHierachical;
    
    public CodeTypeRadioGroupField(AppSession session, Composite parent, int style) {
      super(session, parent, style | 0x80000000);
    }

    /**
     * @see com.hp.ifc.ui.fld.AppAbstractDataField#createField(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createField(Composite parent) {
      codeTypeGroupBox = new Group(parent, SWT.NONE);
      // create row layout
      RowLayout layout = new RowLayout();
      codeTypeGroupBox.setLayout(layout);
      layout.spacing = 5;
      layout.marginWidth = 5;
      layout.marginHeight = 5;
      codeTypeGroupBox.setText(AppUIManager.getLabelText(633318814646826L));
      cRadioBtnOrdered = AppUIManager.createRadioButton(codeTypeGroupBox,
          633318814646829L);
      cRadioBtnHierachical = AppUIManager.createRadioButton(codeTypeGroupBox,
          633318814646832L);
      SelectionAdapter sl = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // Both buttons share one listener, so a change to either one notifies the framework,
          // which then reads getValue.
          fireValueChanged();
        }
      };
      cRadioBtnOrdered.addSelectionListener(sl);
      cRadioBtnHierachical.addSelectionListener(sl);
      return codeTypeGroupBox;
    }

    /**
     * @see com.hp.ifc.ui.fld.Field#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
      // An entity value contributes its primary key, an AppOID is used directly, and any other
      // type becomes null. An OID matching neither category leaves both buttons as they were,
      // while null clears both.
      AppOID newValue = value instanceof IAppEntity? (AppOID) ((IAppEntity) value).getValue(getEntityInfo().getPrimaryKeyID()): (value instanceof AppOID? (AppOID) value: null);
      if (newValue != null) {
        if (iCodeOrded.equals(newValue)) {
          cRadioBtnOrdered.setSelection(true);
          cRadioBtnHierachical.setSelection(false);
        } else if (iCodeHierarchical.equals(newValue)) {
          cRadioBtnHierachical.setSelection(true);
          cRadioBtnOrdered.setSelection(false);
        }
      }else{
        cRadioBtnOrdered.setSelection(false);
        cRadioBtnHierachical.setSelection(false);
      }  
    }
    
    /**
     * @see com.hp.ifc.ui.fld.Field#getValue()
     */
    public Object getValue() {
      // Ordered is checked first; when neither button is selected, for example after
      // setValue(null), the category is null.
      if (cRadioBtnOrdered.getSelection()) {
        return iCodeOrded;
      } else if (cRadioBtnHierachical.getSelection()) {
        return iCodeHierarchical;
      }
      return null;
    }
    
    /**
     * @param flag
     * @see com.hp.ifc.ui.fld.AppAbstractDataField#setReadonly(boolean)
     */
    public void setReadonly(boolean flag) {
      // prevents the user from modifying the code category of an exsiting code
      if(!getEntity().isNew())
        flag = true;
      
      // For an existing code the flag was already forced to true above; widget enabling changes
      // only when the read-only state actually changes.
      if (getReadonly() != flag) {
        super.setReadonly(flag);
        cRadioBtnOrdered.setEnabled(!flag);
        cRadioBtnHierachical.setEnabled(!flag);
      }
    }

  }
  /**
   * A Composite that contains two fields for displaying the code label object fields.
   */
  private final class CodeLabelField extends AppAbstractEntityRefField {
    private AppEditField cFieldCodeKey;
    private AppEditField cFieldCodeText;
    
    /**
     * This inner binder is separate from the dialog binder and holds the label entity. It is
     * created in initialize, used by createField, setValue and getValue, and disposed in clean.
     */
    private AppDataBinder binder;
    
    public CodeLabelField(AppSession session, Composite parent, int style) {
      super(session, parent, style | 0x80000000);
    }
    
    /**
     * @see com.hp.ifc.ui.fld.AppAbstractDataField#initialize()
     */
    protected void initialize() {
      super.initialize();
      binder = new AppDataBinder();
    }

    protected Control createField(Composite composite) {
      Composite parent = new Composite(composite, SWT.NONE);
      fieldContainer = parent;

      RowLayout layout = new RowLayout();
      parent.setLayout(layout);
      layout.spacing = 10;
      
      cFieldCodeKey = new AppEditField(AppUIManager.getSession(), parent,
          SWT.NONE);
      cFieldCodeKey.setRequired(true);
      // The key and text fields bind to the same label attributes whose read-only flags
      // updateFieldsReadlonly sets.
      binder.addBinding(AppOIDPool.getOID(281478465847387L), cFieldCodeKey);
      
      cFieldCodeText = new AppEditField(AppUIManager.getSession(), parent,
          SWT.NONE);
      cFieldCodeText.setLabelText(AppUIManager.getCaptionText(20L, false));
      cFieldCodeText.setRequired(true);
      binder.addBinding(AppOIDPool.getOID(281478465519712L), cFieldCodeText);
      // The code text is capped at 50 characters in the edit field.
      cFieldCodeText.setMaxLength(50);
      
      return parent;
    }
    
    /**
     * Sets the label object to field.
     * 
     * @see com.hp.ifc.ui.fld.Field#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
      if (value instanceof IAppEntity) {
        // The label is rebound only when a different entity arrives, so repeated sets of the same
        // label do not reset the inner fields. Non-entity values, including null, are ignored and
        // the current label stays bound.
        if(!Utils.equals(binder.getEntity(), value))
          binder.setEntity((IAppEntity)value, false);
      }
    }
    
    /**
     * Returns the label object.
     * 
     * @see com.hp.ifc.ui.fld.Field#getValue()
     */
    public Object getValue() {
      // Returns the bound label entity itself, so the dialog binder writes back the same object
      // the inner fields edited.
      return binder.getEntity();
    }

    /**
     * @see com.hp.ifc.ui.fld.AppAbstractDataField#clean()
     */
    public void clean() {
      super.clean();
      // The inner binder is disposed after the base cleanup, since only this field owns it.
      binder.dispose();
    }
  }
}
