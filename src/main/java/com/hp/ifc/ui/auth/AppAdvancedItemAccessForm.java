/*
 * Edits one access-settings entity in a dialog with up to three tabs: item access, history-line
 * access and status access. Four checkable groups each derive their check state from three boolean
 * attributes and hold radio-style fields bound to those attributes. The *RBChanged methods copy
 * entity values into a group's check, and the *Changed methods copy the check back into the entity
 * and enable the group's fields. handleFormEvent drives refresh: for event type 7 it sets group
 * enablement, syncs the groups and disposes tabs the item type cannot use; on every form event it
 * recomputes history-line enablement and applies limits from the optional parent access given to
 * setParentAccess. Switching tabs validates the field that holds focus.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppItemFolderAccess;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppEntityRefField;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/** Dialog to display all Item Access settings between Item and History Line.
 * All settings are shown in one Dialog and not distributed in Dialogs for Items and HistoryLines
 * @version $Revision: 18 $
 */
public class AppAdvancedItemAccessForm extends AppDataDialog
{
 /**
  * Holds the three tabs; handleFormEvent may dispose any of them depending on the item type and a
  * general setting.
  */
 private TabFolder tc;
 private TabItem pHistoryLines;
 private TabItem pFolderAccess;
 private TabItem pStatusAccess;
 /**
  * Optional parent access; null means no parent limits apply. Each enablement check treats a right
  * the parent already grants as not editable here.
  */
 private AppItemFolderAccess parentAccess;

 // Item Access
 private Control cNew;
 /**
  * Along with cNew, a plain field outside any group; checkParentAccess disables cNew when the
  * parent allows insert and cDelete when it allows delete.
  */
 private Control cDelete;
 // view
 private AppPropertyGroup gbView;
 /**
  * Along with the next two, bound to the three view attributes; viewChanged keeps at least one of
  * them true while gbView is checked and editable.
  */
 private Control cViewAlways;
 private Control cViewAsnUser;
 private Control cViewAsnWG;
 // modify
 private AppPropertyGroup gbModify;
 /**
  * Same pattern as the view fields, bound to the three modify attributes that modifyChanged reads
  * and writes.
  */
 private Control cModifyAlways;
 private Control cModifyAsnUser;
 private Control cModifyAsnWG;

 // History Line Access
 private Control cHistoryView;
 /**
  * Along with cHistoryView, enabled by enableDisableHistoryLine; cHistoryNew additionally needs
  * item modify.
  */
 private Control cHistoryNew;
 // modify
 private AppPropertyGroup gbHistoryModify;
 /**
  * The three history-modify fields; enableDisableHistoryLine clears their attributes when item
  * modify is not granted.
  */
 private Control cHistoryModifyAlways;
 private Control cHistoryModifyCreatedUser;
 private Control cHistoryModifyCreatedWG;
 // delete
 private AppPropertyGroup gbHistoryDelete;
 /**
  * The three history-delete fields; their default choice in historyDeleteChanged follows the
  * history-modify choice.
  */
 private Control cHistoryDeleteAlways;
 private Control cHistoryDeleteCreatedUser;
 private Control cHistoryDeleteCreatedWG;

 // Status Access
 private IAppEntityRefField oStatusFrom;
 /**
  * Along with oStatusFrom, gets a where-filter on status ordering in checkParentAccess, bounded by
  * the parent's orderings.
  */
 private IAppEntityRefField oStatusTo;

 public static final String REVISION = "$Revision: 18 $";
 
 /**
  * Binds the dialog to entity type OID 224 with a new attribute selection, which createDataPane
  * later passes to createBaseSelection. Every form event, of any type, is cast to FormEvent and
  * handled by handleFormEvent.
  */
 public AppAdvancedItemAccessForm(Shell shell)
 {
  super(shell, AppObjectModel.getEntityInfo(new AppOID(224L)), new AppAttributeSelection(), AppUIManager.getLabelText(281484917605148L));
  setHelpContextID(47);
  addOnFormEvent(new Listener()
   {
    public void handleEvent(Event event)
    {
     handleFormEvent((FormEvent) event);
    }
   });
 }
 /**
  * Builds the pane: two top-level fields, then a tab folder whose tabs reuse the same RowLayout
  * instance. Each addToPane call binds a control to one entity attribute. Field listeners only
  * re-derive a group's check; group listeners write the check back into the entity.
  */
 protected Control createDataPane(Composite parent, AppDataBinder binder)
 {
  RowLayout layout = new RowLayout();
  layout.marginHeight = 4;
  layout.marginWidth = 4;
  layout.spacing = 5;
  AppDataPane dPane = new AppDataPane(parent);
  dPane.setLayout(layout);
  addToPane(dPane, 2243L, binder);
  addToPane(dPane, 281481166520321L, binder);
  // Folder Access
  this.tc = new TabFolder(dPane, SWT.TOP);
  this.tc.setLayoutData(new RowData(true));
  // On each tab switch, the field holding focus is validated so an invalid entry is reported and
  // focus returned to it.
  this.tc.addSelectionListener(
   new SelectionAdapter()
   {
    public void widgetSelected(SelectionEvent e)
    {
     AppAdvancedItemAccessForm.this.tabSelected(e);
    }
   });

  this.pFolderAccess = new TabItem(this.tc, 514);
  this.pFolderAccess.setText(AppUIManager.getLabelText(639827970L));
  // Each tab's content is a composite handed to the tab with setControl; the local p is reused for
  // each following tab.
  Composite p = new Composite(this.tc, 0);
  p.setLayout(layout);
  this.pFolderAccess.setControl(p);

  // view
  this.gbView =
   new AppPropertyGroup(p, SWT.CHECK, 2244L, null);
  this.gbView.addSelectionListener(
   new SelectionAdapter()
   {
    public void widgetSelected(SelectionEvent e)
    {
     AppAdvancedItemAccessForm.this.viewChanged(e);
    }
   });
  // The "always" field in each group gets the same label text; clicking any of the three fields
  // re-derives gbView's check through viewRBChanged.
  cViewAlways = addToPane(this.gbView.getControlPanel(), 2244L, binder);
  ((AppAbstractDataField)cViewAlways).setLabelText(281481282256897L);
  ((AppAbstractDataField)cViewAlways).addListener(SWT.Selection, new Listener()
     {
       public void handleEvent(Event event)
       {
        viewRBChanged();
       }
     });
  cViewAsnWG = addToPane(this.gbView.getControlPanel(), 281481166520361L, binder);
  ((AppAbstractDataField)cViewAsnWG).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
      {
       viewRBChanged();
      }
    });
  cViewAsnUser = addToPane(this.gbView.getControlPanel(), 281481166520354L, binder);
  ((AppAbstractDataField)cViewAsnUser).addListener(SWT.Selection, new Listener()
      {
       public void handleEvent(Event event)
        {
         viewRBChanged();
        }
     });
  // modify
  this.gbModify =
   new AppPropertyGroup(p, SWT.CHECK, 2245L, null);
  this.gbModify.addSelectionListener(
   new SelectionAdapter()
   {
    public void widgetSelected(SelectionEvent e)
    {
     AppAdvancedItemAccessForm.this.modifyChanged(e);
    }
   });
  cModifyAlways = addToPane(this.gbModify.getControlPanel(), 2245L, binder);
  ((AppAbstractDataField)cModifyAlways).setLabelText(281481282256897L);
  ((AppAbstractDataField)cModifyAlways).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
     {
      modifyRBChanged();
     }
   });
  cModifyAsnWG = addToPane(this.gbModify.getControlPanel(), 281481166520375L, binder);
  ((AppAbstractDataField)cModifyAsnWG).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
     {
      modifyRBChanged();
     }
   });
  cModifyAsnUser = addToPane(this.gbModify.getControlPanel(), 281481166520368L, binder);
  ((AppAbstractDataField)cModifyAsnUser).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
     {
      modifyRBChanged();
     }
   });

  // Insert and delete are not grouped; only checkParentAccess changes their enablement.
  cNew = addToPane(p, 2246L, binder);
  cDelete = addToPane(p, 2247L, binder);

  
  // History Line Access
  pHistoryLines = new TabItem(this.tc, SWT.TOP);
  pHistoryLines.setText(AppObjectModel.getEntityInfo(new AppOID(555155499L)).getText());
  p = new Composite(this.tc, 0);
  p.setLayout(layout);
  this.pHistoryLines.setControl(p);
  // view
  cHistoryView = addToPane(p, 281481166520323L, binder);
  cHistoryNew = addToPane(p, 281481166520330L, binder);
  // modify
  this.gbHistoryModify =
   new AppPropertyGroup(p, SWT.CHECK, 2245L, null);
  this.gbHistoryModify.addSelectionListener(
   new SelectionAdapter()
   {
    public void widgetSelected(SelectionEvent e)
    {
     AppAdvancedItemAccessForm.this.historyModifyChanged(e);
    }
   });
  // Clicking any history-modify field re-derives gbHistoryModify's check through
  // historyModifyRBChanged.
  cHistoryModifyAlways = addToPane(this.gbHistoryModify.getControlPanel(), 281481166520340L, binder);
  ((AppAbstractDataField)cHistoryModifyAlways).setLabelText(281481282256897L);
  ((AppAbstractDataField)cHistoryModifyAlways).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
      {
       historyModifyRBChanged();
      }
   });
  cHistoryModifyCreatedWG = addToPane(this.gbHistoryModify.getControlPanel(), 281481166520403L, binder);
  ((AppAbstractDataField)cHistoryModifyCreatedWG).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
      {
       historyModifyRBChanged();
      }
   });
  cHistoryModifyCreatedUser = addToPane(this.gbHistoryModify.getControlPanel(), 281481166520396L, binder);
  ((AppAbstractDataField)cHistoryModifyCreatedUser).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
      {
       historyModifyRBChanged();
      }
   });

  // delete
  this.gbHistoryDelete =
   new AppPropertyGroup(p, SWT.CHECK, 1000037L, null);
  this.gbHistoryDelete.addSelectionListener(
   new SelectionAdapter()
   {
    public void widgetSelected(SelectionEvent e)
    {
     AppAdvancedItemAccessForm.this.historyDeleteChanged(e);
    }
   });
  // Clicking any history-delete field re-derives gbHistoryDelete's check through
  // historyDeleteRBChanged.
  cHistoryDeleteAlways = addToPane(this.gbHistoryDelete.getControlPanel(), 281481166520347L, binder);
  ((AppAbstractDataField)cHistoryDeleteAlways).setLabelText(281481282256897L);
  ((AppAbstractDataField)cHistoryDeleteAlways).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
      {
       historyDeleteRBChanged();
      }
   });
  cHistoryDeleteCreatedWG = addToPane(this.gbHistoryDelete.getControlPanel(), 281481166520389L, binder);
  ((AppAbstractDataField)cHistoryDeleteCreatedWG).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
      {
       historyDeleteRBChanged();
      }
   });
  cHistoryDeleteCreatedUser = addToPane(this.gbHistoryDelete.getControlPanel(), 281481166520382L, binder);
  ((AppAbstractDataField)cHistoryDeleteCreatedUser).addListener(SWT.Selection, new Listener()
    {
     public void handleEvent(Event event)
      {
       historyDeleteRBChanged();
      }
   });

  // status access pane
  this.pStatusAccess = new TabItem(this.tc, SWT.TOP);
  {
   // The status tab holds a label and two reference fields whose selectable values
   // checkParentAccess narrows.
   this.pStatusAccess.setText(AppUIManager.getCaptionText(281484113871523L, false));

   p = new Composite(this.tc, 0);
   p.setLayout(layout);
   this.pStatusAccess.setControl(p);

   Label st = new Label(p, 0);
   st.setText(AppUIManager.getLabelProvider().getLabelText(281484113871525L));
   Control cStatusFrom = addToPane(p, 281484113871527L, binder);
   // The cast requires the control returned for this attribute to implement IAppEntityRefField,
   // otherwise a ClassCastException is thrown while the pane is built.
   this.oStatusFrom = (IAppEntityRefField)cStatusFrom;

   Control cStatusTo = addToPane(p, 281484113871530L, binder);
   this.oStatusTo = (IAppEntityRefField)cStatusTo;
  }

  // Runs after every addToPane call above, using the selection given in the constructor and this
  // dialog's entity info.
  createBaseSelection(getAttributeSelection(), getEntityInfo());
  
  return dPane;
 }
 private void handleFormEvent(FormEvent e)
 {
   // Only type 7 sets enablement, syncs groups and removes tabs; the two calls after this block
   // run on every form event.
   if (e.type == 7)
     {
      // A group is editable only when the dialog is not read-only and the parent does not already
      // grant that right; e.g. parentAccess.viewAllowed() true disables gbView, and viewRBChanged
      // then leaves it unchecked.
      this.gbView.setEnabled(!this.getReadonly()
                             && (this.parentAccess == null
                                 || !this.parentAccess.viewAllowed()));
      this.gbModify.setEnabled(!this.getReadonly()
                               && (this.parentAccess == null
                                   || !this.parentAccess.modifyAllowed()));
      this.gbHistoryModify.setEnabled(!this.getReadonly()
                                   && (this.parentAccess == null
                                       || !this.parentAccess.historyLineModifyAllowed()));
      this.gbHistoryDelete.setEnabled(!this.getReadonly()
                                   && (this.parentAccess == null
                                       || !this.parentAccess.historyLineDeleteAllowed()));
      // Each RBChanged call derives the check from the entity first, so the following Changed call
      // finds both consistent and in effect only updates field enablement.
      this.viewRBChanged();
      this.viewChanged(null);
      this.modifyRBChanged();
      this.modifyChanged(null);
      
      this.historyModifyRBChanged();
      this.historyModifyChanged(null);
      this.historyDeleteRBChanged();
      this.historyDeleteChanged(null);

      // The item type comes from the attribute bound to the first field added in createDataPane.
      AppOID entityID = this.getEntity().getSubOID(2243L);
      AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityID);
      if (entityInfo.getHistoryLineAttributeID() == null)
      {
       pHistoryLines.dispose();
      }
      // The folder tab is removed when the item type's home has no assignment attribute.
      if (AppUIManager.getSession().getEntityHome(entityInfo.getID()).getAssignmentAttributeID() == null)
      {
       this.pFolderAccess.dispose();
      }
      // The status tab needs both a status attribute on the item type and the boolean general
      // setting read here to be true.
      if (AppUIManager.getSession().getEntityHome(entityInfo.getID()).getStatusAttributeID() == null ||
          !AppGeneralSettings.getValueAsBoolean(281484121735913L))
      {
       this.pStatusAccess.dispose();
      }
     }
    // Runs on every form event, so history-line enablement and parent limits are reapplied even
    // when no tabs change.
    enableDisableHistoryLine();
    checkParentAccess();
 }
 /**
  * Checks gbView when any view attribute is true and the parent does not grant view; e.g. only
  * cViewAsnUser's attribute true with parentAccess null gives checked. Does nothing when there is
  * no entity.
  */
 private void viewRBChanged()
 {
  IAppEntity entity = this.getEntity();
  if(entity != null)
   this.gbView.setChecked((entity.getValueAsBoolean(2244L) ||
                           entity.getValueAsBoolean(281481166520354L) ||
                           entity.getValueAsBoolean(281481166520361L)) &&
                             (this.parentAccess == null ||
                              !this.parentAccess.viewAllowed()));
 }

 /**
  * Same rule as viewRBChanged, over the three modify attributes and parentAccess.modifyAllowed().
  */
 private void modifyRBChanged()
 {
  IAppEntity entity = this.getEntity();
  if(entity != null)
   this.gbModify.setChecked((entity.getValueAsBoolean(2245L) ||
                           entity.getValueAsBoolean(281481166520368L) ||
                             entity.getValueAsBoolean(281481166520375L)) &&
                            (this.parentAccess == null ||
                             !this.parentAccess.modifyAllowed()));
 }
 /**
  * Fields are enabled only when gbView is both checked and enabled. When editable, unchecking
  * clears all three view attributes, and checking with none set makes cViewAlways's attribute the
  * default. Callers also invoke it with null.
  */
 private void viewChanged(SelectionEvent e)
 {
  this.cViewAlways.setEnabled(this.gbView.getChecked() && this.gbView.getEnabled());
  this.cViewAsnUser.setEnabled(this.gbView.getChecked() && this.gbView.getEnabled());
  this.cViewAsnWG.setEnabled(this.gbView.getChecked() && this.gbView.getEnabled());

  IAppEntity entity = this.getEntity();
  if (entity != null && !this.getReadonly() && this.gbView.getEnabled())
  {
   if (!this.gbView.getChecked())
   {
    entity.setValue(2244L, Boolean.FALSE);
    entity.setValue(281481166520354L, Boolean.FALSE);
    entity.setValue(281481166520361L, Boolean.FALSE);
   }
   else if (!entity.getValueAsBoolean(2244L) &&
            !entity.getValueAsBoolean(281481166520354L) &&
            !entity.getValueAsBoolean(281481166520361L))
   {
    entity.setValue(2244L, Boolean.TRUE);
   }
  }
 }
 /**
  * Same enablement and clearing as viewChanged, for the modify group.
  */
 private void modifyChanged(SelectionEvent e)
 {
  this.cModifyAlways.setEnabled(this.gbModify.getChecked() && this.gbModify.getEnabled());
  this.cModifyAsnUser.setEnabled(this.gbModify.getChecked() && this.gbModify.getEnabled());
  this.cModifyAsnWG.setEnabled(this.gbModify.getChecked() && this.gbModify.getEnabled());

  IAppEntity entity = this.getEntity();
  if (entity != null && !this.getReadonly() && this.gbModify.getEnabled())
  {
   if (!this.gbModify.getChecked())
   {
    entity.setValue(2245L, Boolean.FALSE);
    entity.setValue(281481166520368L, Boolean.FALSE);
    entity.setValue(281481166520375L, Boolean.FALSE);
   }
   else if (!entity.getValueAsBoolean(2245L) &&
            !entity.getValueAsBoolean(281481166520368L) &&
            !entity.getValueAsBoolean(281481166520375L))
   {
    // follow the view setting when choosing the default modify option
    if (entity.getValueAsBoolean(281481166520354L))
    {
     entity.setValue(281481166520368L, Boolean.TRUE);
    }
    else if (entity.getValueAsBoolean(281481166520361L))
    {
     entity.setValue(281481166520375L, Boolean.TRUE);
    }
    else
    {
     entity.setValue(2245L, Boolean.TRUE);
    }
   }
  }
 }
 /**
  * Checks gbHistoryModify when any history-modify attribute is true and the parent does not grant
  * history-line modify.
  */
 private void historyModifyRBChanged()
 {
  IAppEntity entity = this.getEntity();
  if(entity != null)
   this.gbHistoryModify.setChecked((entity.getValueAsBoolean(281481166520340L) ||
                                 entity.getValueAsBoolean(281481166520396L) ||
                                  entity.getValueAsBoolean(281481166520403L)) &&
                                 (this.parentAccess == null ||
                                  !this.parentAccess.historyLineModifyAllowed()));
 }
 /**
  * Same pattern as viewChanged; checking with nothing set makes cHistoryModifyAlways's attribute
  * the default.
  */
 private void historyModifyChanged(SelectionEvent e)
 {
  this.cHistoryModifyAlways.setEnabled(this.gbHistoryModify.getChecked() && this.gbHistoryModify.getEnabled());
  this.cHistoryModifyCreatedUser.setEnabled(this.gbHistoryModify.getChecked() && this.gbHistoryModify.getEnabled());
  this.cHistoryModifyCreatedWG.setEnabled(this.gbHistoryModify.getChecked() && this.gbHistoryModify.getEnabled());
  
  IAppEntity entity = this.getEntity();
  if (entity != null && !this.getReadonly() && this.gbHistoryModify.getEnabled())
  {
   if (!this.gbHistoryModify.getChecked())
   {
    entity.setValue(281481166520340L, Boolean.FALSE);
    entity.setValue(281481166520396L, Boolean.FALSE);
    entity.setValue(281481166520403L, Boolean.FALSE);
   }
   else if (!entity.getValueAsBoolean(281481166520340L) &&
            !entity.getValueAsBoolean(281481166520396L) &&
            !entity.getValueAsBoolean(281481166520403L))
   {
    entity.setValue(281481166520340L, Boolean.TRUE);
   }
  }
 }
 /**
  * Checks gbHistoryDelete when any history-delete attribute is true and the parent does not grant
  * history-line delete.
  */
 private void historyDeleteRBChanged()
 {
  IAppEntity entity = this.getEntity();
  if(entity != null)
   this.gbHistoryDelete.setChecked((entity.getValueAsBoolean(281481166520347L) ||
                                 entity.getValueAsBoolean(281481166520382L) ||
                                  entity.getValueAsBoolean(281481166520389L)) &&
                                 (this.parentAccess == null ||
                                  !this.parentAccess.historyLineDeleteAllowed()));
 }
 /**
  * Fields are enabled only when gbHistoryDelete is checked and enabled; unchecking clears the
  * three delete attributes.
  */
 private void historyDeleteChanged(SelectionEvent e)
 {
  this.cHistoryDeleteAlways.setEnabled(this.gbHistoryDelete.getChecked() && this.gbHistoryDelete.getEnabled());
  this.cHistoryDeleteCreatedUser.setEnabled(this.gbHistoryDelete.getChecked() && this.gbHistoryDelete.getEnabled());
  this.cHistoryDeleteCreatedWG.setEnabled(this.gbHistoryDelete.getChecked() && this.gbHistoryDelete.getEnabled());
  
  IAppEntity entity = this.getEntity();
  if (entity != null && !this.getReadonly() && this.gbHistoryDelete.getEnabled())
  {
   if (!this.gbHistoryDelete.getChecked())
   {
    entity.setValue(281481166520347L, Boolean.FALSE);
    entity.setValue(281481166520382L, Boolean.FALSE);
    entity.setValue(281481166520389L, Boolean.FALSE);
   }
   else if (!entity.getValueAsBoolean(281481166520347L) &&
            !entity.getValueAsBoolean(281481166520389L) &&
            !entity.getValueAsBoolean(281481166520382L))
   {
    // follow the history modify setting when choosing the default delete option
    if (entity.getValueAsBoolean(281481166520396L))
    {
     entity.setValue(281481166520382L, Boolean.TRUE);
    }
    else if (entity.getValueAsBoolean(281481166520403L))
    {
     entity.setValue(281481166520389L, Boolean.TRUE);
    }
    else
    {
     entity.setValue(281481166520347L, Boolean.TRUE);
    }
   }
  }
 }
 /**
  * Applies only when later checks run: on a form event, or through an RBChanged call after a field
  * click.
  */
 public void setParentAccess(AppItemFolderAccess parentAccess)
 {
  this.parentAccess = parentAccess;
 }
 /**
  * Does nothing without a parent. Otherwise it refreshes each group's fields, hides a user option
  * when the parent grants the matching WG right, disables insert or delete when the parent allows
  * them, and limits the status fields.
  */
 private void checkParentAccess()
 {
  if(this.parentAccess != null)
  {
   // view
   this.viewChanged(null);
   if(this.parentAccess.viewWhenAssignedToWG())
    this.cViewAsnUser.setVisible(false);
   if(this.parentAccess.insertAllowed())
    this.cNew.setEnabled(false);
   this.modifyChanged(null);
   if(this.parentAccess.modifyWhenAssignedToWG())
    this.cModifyAsnUser.setVisible(false);
   if(this.parentAccess.deleteAllowed())
    this.cDelete.setEnabled(false);
   
   // history modify
   this.historyModifyChanged(null);
   if(this.parentAccess.historyModifyWhenCreatedByWG())
    this.cHistoryModifyCreatedUser.setVisible(false);
   
   // history delete
   this.historyDeleteChanged(null);
   if(this.parentAccess.historyDeleteWhenCreatedByWG())
    this.cHistoryDeleteCreatedUser.setVisible(false);
   
   // status
   AppEntityInfo ei = AppObjectModel.getEntityInfo(new AppOID(670760961L));
           
   // Both criteria compare ei's ordering attribute; a negative ordering from the parent disables
   // that status field and leaves its filter unset.
   int iOrderingFrom = this.parentAccess.getStatusFromOrdering(AppUIManager.getSession());
   int iOrderingTo   = this.parentAccess.getStatusToOrdering(AppUIManager.getSession());

   final boolean statusFromEnabled = iOrderingFrom >= 0;
   final boolean statusToEnabled   = iOrderingTo >= 0;
   
   this.oStatusFrom.setEnabled(statusFromEnabled);
   this.oStatusTo.setEnabled(statusToEnabled);

   if(statusFromEnabled)
   {
    AppCriterium crit;
    AppWhere where;
    // The from-filter spans the bounds -1 and the parent's from ordering; e.g. iOrderingFrom 3
    // gives bounds -1 and 3.
    crit = new AppCriterium(new AppOID[] { ei.getOrderingAttributeID() }, new Integer(-1), new Integer(iOrderingFrom));
    where = new AppWhere(281480895201284L, Boolean.FALSE);
    where.putValue(1, crit);
    
    this.oStatusFrom.setWhere(where);
   }
   if(statusToEnabled)
   {
    AppCriterium crit;
    AppWhere where;
    // The to-filter spans the parent's to ordering up to Integer.MAX_VALUE; e.g. iOrderingTo 5
    // gives bounds 5 and MAX_VALUE.
    crit = new AppCriterium(new AppOID[] { ei.getOrderingAttributeID() }, new Integer(iOrderingTo), new Integer(Integer.MAX_VALUE));
    where = new AppWhere(281480895201284L, Boolean.FALSE);
    where.putValue(1, crit);
    
    this.oStatusTo.setWhere(where);
   }
  }
 }
 /**
  * Does nothing on a read-only dialog or without an entity. Item view counts as granted when any
  * view attribute is set or the parent grants any view right, and item modify likewise; history
  * attributes that need an absent right are cleared first.
  */
 private void enableDisableHistoryLine()
 {
  IAppEntity entity = this.getEntity();
  if (entity != null && !this.getReadonly())
  {
   boolean bView = (entity.getValueAsBoolean(2244L) ||
                    entity.getValueAsBoolean(281481166520354L) ||
                    entity.getValueAsBoolean(281481166520361L)) ||
                   parentAccess != null && (parentAccess.viewAllowed() ||
                                            parentAccess.viewWhenAssignedToUser() ||
                                            parentAccess.viewWhenAssignedToWG());
   boolean bModify = (entity.getValueAsBoolean(2245L) ||
                      entity.getValueAsBoolean(281481166520368L) ||
                      entity.getValueAsBoolean(281481166520375L)) ||
                     parentAccess != null && (parentAccess.modifyAllowed() ||
                                              parentAccess.modifyWhenAssignedToUser() ||
                                              parentAccess.modifyWhenAssignedToWG());
   // e.g. all view attributes false and parentAccess null: bView is false, so cHistoryView's
   // attribute is cleared and cHistoryView disabled.
   if (!bView && entity.getValueAsBoolean(281481166520323L))
   {
    entity.setValue(281481166520323L, Boolean.FALSE);
   }
   if (!bModify)
   {
    entity.setValue(281481166520340L, Boolean.FALSE);
    entity.setValue(281481166520396L, Boolean.FALSE);
    entity.setValue(281481166520403L, Boolean.FALSE);
   }
   // Also clears cHistoryNew's attribute and the delete attributes, matching the enablement below
   // where insert and delete need bModify.
   if (!bModify)
   {
    entity.setValue(281481166520330L, Boolean.FALSE);
    entity.setValue(281481166520347L, Boolean.FALSE);
    entity.setValue(281481166520382L, Boolean.FALSE);
    entity.setValue(281481166520389L, Boolean.FALSE);
   }
   this.cHistoryView.setEnabled(bView && (parentAccess == null || !parentAccess.historyLineViewAllowed()));
   // e.g. bView true, bModify false: cHistoryNew and both history groups are disabled, and only
   // cHistoryView can stay enabled.
   this.cHistoryNew.setEnabled(bView && bModify && (parentAccess == null || !parentAccess.historyLineInsertAllowed()));
   this.gbHistoryModify.setEnabled(bView && bModify && (parentAccess == null || !parentAccess.historyLineModifyAllowed()));
   this.gbHistoryDelete.setEnabled(bView && bModify && (parentAccess == null || !parentAccess.historyLineDeleteAllowed()));
  }
 }
 /**
  * Walks up from the focused control to the nearest IAppDataField. If its validate throws
  * anything, focus returns to that field and the error is shown; the tab change itself is not
  * undone.
  */
 private void tabSelected(SelectionEvent e)
 {
   Control c = Display.getCurrent().getFocusControl();
   while(c != null && !(c instanceof IAppDataField))
    c = c.getParent();
   
   if(c instanceof IAppDataField)
   {
    // validate the actual field
    try
    {
     ((IAppDataField)c).validate();
    }
    catch(Throwable t)
    {
     ((IAppDataField)c).focusToDelegate();
     AppMessageBox.showError("", t, AppMessageBox.Type.OK);
    }
   }
 }
}
