/*
 * Provides the base for rule-action editor dialogs: it builds a name field and a 'Disabled' check
 * field, lets a subclass add its own controls through createActionPane, and then wires focus and
 * modify listeners into every Text control that exists at that point. Text edits mark the dialog
 * dirty and rerun checkCompleted, which enables OK only when the name and every required text
 * field are non-blank. Closing through OK, Cancel or the window close box all pass through
 * handleClose, which asks about unsaved changes and may turn a close into an OK after saving.
 * Values are loaded by initialize from afterShow, after which the dirty flag is cleared.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractRuleActionDialog extends AppDialog {
	
	/**
	 * True when the name, every required Text and the subclass check in areRequiredFieldsComplete
	 * are all satisfied; handleClose saves on "yes" only when this is set.
	 */
	protected boolean				complete;
	/**
	 * Set by any text edit or change to the disabled field, and cleared after initialize;
	 * handleClose prompts only while this is true.
	 */
	protected boolean				dirty;

	protected AppEditField			nameEditField;
	protected AppBooleanField 		actionDisabledField;
	
	protected AppEntityInfo			entityInfo;
	protected AppAbstractRuleActionInfo		ruleActionInfo;
	
	/**
	 * Maps Text controls to the arrow button that may act on them; several Texts can share one
	 * button, and checkEnabler enables only the button mapped to the focused Text.
	 */
	private Map<Text,	AppLabelFieldArrowButton>	enablerMap = new HashMap<Text, AppLabelFieldArrowButton>();

	/**
	 * Filled once by findRequiredField after the dialog area is built; entries are removed when
	 * their Text is disposed.
	 */
	private List<Text> 				requiredFields = new ArrayList<Text>();
	
	/**
	 * Set only when the user agreed to save on the close prompt, so the closing path reports OK
	 * instead of cancel.
	 */
	private boolean					forceOK	=	false;
		
	/**
	 * The two constructors differ only in the type of parent they pass to the superclass.
	 */
	public AbstractRuleActionDialog( IShellProvider parentShell, long id, 
		AppEntityInfo entityInfo, AppAbstractRuleActionInfo ruleActionInfo ) {
		
		super( parentShell );

		super.setText(id);

		super.setResizable();
		
		this.entityInfo = entityInfo;
		this.ruleActionInfo = ruleActionInfo;
	}

	public AbstractRuleActionDialog( Shell parentShell, long id, 
			AppEntityInfo entityInfo, AppAbstractRuleActionInfo ruleActionInfo ) {
			
			super( parentShell );
	
			super.setText(id);
	
			super.setResizable();
			
			this.entityInfo = entityInfo;
			this.ruleActionInfo = ruleActionInfo;
	}

	public AppEntityInfo getEntityInfo() {
		return entityInfo;
	}

	public AppAbstractRuleActionInfo getRuleActionInfo() {
		return ruleActionInfo;
	}

	public boolean isDirty() {
		return dirty;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public int getHelpContextID() {
		return 21;
	}

	/**
	 * A name that is null or blank after trimming forces the flag to false, whatever the caller
	 * passed in.
	 */
	protected void setCompleted(boolean completed) {
		
		String name = nameEditField.getValueAsString();
		if ( name == null || name.trim().length() == 0 )
			completed = false;
		
		this.complete = (completed  & areRequiredFieldsComplete() );
		
		if ( getButton(IDialogConstants.OK_ID) != null )
			getButton(IDialogConstants.OK_ID).setEnabled(completed);
	}
	
	/**
	 * Stops at the first blank required Text; for example, if the name is "  " it trims to empty,
	 * so complete becomes false and OK is disabled.
	 */
	protected void checkCompleted() {

		boolean completed = true;

		for ( Text df : requiredFields ) {
			if ( df.getText() == null || df.getText().trim().length() == 0 ) { 
				completed = false;
				break;
			}
		}

		String name = nameEditField.getValueAsString();
		if ( name == null || name.trim().length() == 0 )
			completed = false;
		
		this.complete = (completed  & areRequiredFieldsComplete() );
		
		// getButton returns null before createButtonsForButtonBar has run, so early calls only
		// update the flag.
		if ( getButton(IDialogConstants.OK_ID) != null )
			getButton(IDialogConstants.OK_ID).setEnabled(complete);
	}
	
	/**
	 * Subclasses override this to add their own completeness rules; the default adds no rule.
	 */
	protected boolean areRequiredFieldsComplete() {
		return true;
	}
	
	
	@Override
	protected final Control createDialogArea(Composite parent) {
		
		// Order matters: the subclass pane is created before the listeners and the required-field
		// scan, so its Text controls are reached by both recursive walks.
		Composite composite = (Composite) super.createDialogArea(parent);

		RowLayout layout = new RowLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.spacing = 5;
		
		composite.setLayout(layout);
		
		nameEditField = new AppEditField( AppUIManager.getSession(), composite, SWT.NONE);
		nameEditField.setLabelText(20L);
		nameEditField.setRequired(true);
		
		//Create the 'Disabled' field
		
		actionDisabledField = new AppBooleanField(AppUIManager.getSession(), composite, SWT.NONE	);
		actionDisabledField.setLabelText(281479617249281L);
		actionDisabledField.setRequired(false);
		
		// Marks the dialog dirty and writes the new value straight into ruleActionInfo, without
		// waiting for saveChanges.
		actionDisabledField.addChangeListener( new ChangeListener()	{
			public void valueChanged(ChangeEvent e) {
				setDirty(true);
				actionEnabledOrDisabled((Boolean) actionDisabledField.getValueAsBoolean() );
			}
		});
		
		actionDisabledField.setLayoutData(new RowData(1) );
		
		createActionPane( composite );
		
		internalAddFocusListener( composite, new FocusListener() {
		
			public void focusGained(FocusEvent e) {
				AbstractRuleActionDialog.this.focusGained((Text) e.widget);
			}
	
			public void focusLost(FocusEvent e) {
				AbstractRuleActionDialog.this.focusLost((Text) e.widget);
			}
			
		});
		
		internalAddModifyListener(composite, new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				textChanged((Text) e.widget);
			}
		});
		
		//Find the required fields, so we can determine if the
		//OK button should be enabled.
		
		findRequiredField(composite, requiredFields);
		
		return composite;
	}
	
	
	@Override
	protected final void handleShellCloseEvent() {
		
		//Trying to close the shell via an 'X'.  Handle any changes
		//that might have been made, and return result...
		
		if ( handleClose() ) {
			
			// Calls the superclass buttonPressed directly, skipping this class's override, because
			// saveChanges has already run inside handleClose.
			if ( forceOK == true )
				super.buttonPressed(IDialogConstants.OK_ID);
			else
				super.handleShellCloseEvent();
		}
	}
	
	/**
	 * Returns false to keep the dialog open: on cancel, or on "yes" while the input is incomplete;
	 * any other answer closes without saving.
	 */
	private boolean handleClose() {
		
		//If it's not dirty, it's safe to close...
		
		if ( isDirty() )
		{
			int n = AppMessageBox.showConfirm( getText(), 158581L, new Object[]{ AppMessageBox.Type.YESNOCANCEL } );
			
			// 2 = cancel, 3 = yes
			if ( n == 2 ) 
				return false;
			else if ( n == 3 ) {
				if (complete == true ) {
					saveChanges();
					forceOK = true;
				} else 
					return false;
			}
		}
		
		return true;
	}
	
	@Override
	protected final void buttonPressed(int id) {
		
		// OK saves before the superclass closes the dialog; Cancel must pass handleClose, and if
		// the user chose to save there, the dialog closes as OK.
		if ( id == IDialogConstants.OK_ID )
			saveChanges();
		
		if ( id == IDialogConstants.CANCEL_ID )
		{	
			if ( handleClose() == false )
				return;
			
			if ( forceOK )
				id = IDialogConstants.OK_ID;
		}
		
		super.buttonPressed(id);
	}
	
	@Override
	protected final void createButtonsForButtonBar(Composite parent) {

		// Runs after the superclass has created the buttons, so checkCompleted can set the OK
		// button's initial enabled state.
		super.createButtonsForButtonBar(parent);
		
		//To enable/disable the ok button
		
		checkCompleted();
	}
	
	@Override
	protected void afterShow() {
		
		super.afterShow();
		
		// Clearing dirty after initialize means the dialog starts clean whatever the loading step
		// marked, so an untouched dialog closes without a prompt.
		initialize();
		
		//Not everything wants to be dirty...
		
		setDirty(false);
	}
	
	abstract protected void createActionPane(Composite composite);
	
	/**
	 * Text and Composite are checked separately, and the walk descends through all children of
	 * each Composite.
	 */
	private void internalAddFocusListener( Control control, FocusListener listener ) {
		
		if (control instanceof Text) 
			((Text) control).addFocusListener(listener);
		
		if ( control instanceof Composite ) 
		{
			for ( Control c : ((Composite) control).getChildren() )
				internalAddFocusListener(c, listener);
		}
	}
	
	private void internalAddModifyListener( final Control control, final ModifyListener listener ) {
		
		if (control instanceof Text) {
			// Removes the modify listener when the Text is disposed, so it does not outlive its
			// control.
			control.addDisposeListener( new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent e) {
						((Text) control).removeModifyListener(listener);
					}
					
				});

			((Text) control).addModifyListener(listener);
				
		} else if ( control instanceof Composite ) {
			for ( Control c : ((Composite) control).getChildren() )
				internalAddModifyListener(c, listener);
		}
	}
	
	private void findRequiredField( Composite parent, List<Text> requiredFields ) {

		// The walk descends through Composites until it reaches an AppEditField and does not look
		// inside it; that wrapper's delegate Text is the control tested and tracked.
		if ( parent instanceof AppEditField == false ) {
			for ( Control control : parent.getChildren() ) {
				if ( control instanceof Composite )
					findRequiredField((Composite) control, requiredFields );
			}
			
			return;
		}
		
		//We've found the wrapper - see if this one is required or not
		
		IAppDataField df = (IAppDataField) parent;
		if ( df.isRequired() )
			requiredFields.add( (Text) df.getDelegate() );

		final Text control = (Text) df.getDelegate();
		
		// Attached whether or not the field is required; for a Text that was never added, the
		// removal does nothing.
		control.addDisposeListener( new DisposeListener()
			{
				public void widgetDisposed(DisposeEvent e) {
					requiredFields.remove(control);
				}
			});
	}
	
	private void focusGained( Text control ) {
		checkEnabler( control );
	}
	
	private void focusLost( Text control ) {
		checkEnabler( control );
	}

	/**
	 * Uses the display's current focus control rather than the argument, so on focusLost it sees
	 * where focus went; tabbing from a mapped Text to an unmapped one leaves every button
	 * disabled.
	 */
	private void checkEnabler( Text control ) {

		Control focused = getShell().getDisplay().getFocusControl();
		
		for ( AppLabelFieldArrowButton faButton : enablerMap.values() )
			faButton.setEnabled(false);

		if ( focused instanceof Text ) {
			AppLabelFieldArrowButton faButton = enablerMap.get(focused);
			if ( faButton != null ) {
				faButton.setTargetControl((Text) focused);
				faButton.setEnabled(true);
			}
		}
	}

	/**
	 * Base version writes only the name; subclasses extend it to save their own fields.
	 */
	protected void saveChanges() {
		ruleActionInfo.setName( (String) nameEditField.getValueAsString() );
	}
	
	protected void textChanged( Text control ) {
		setDirty(true);
		checkCompleted();
	}
	
	/**
	 * A true argument means the action is disabled.
	 */
	protected void actionEnabledOrDisabled( boolean blocked ) {
		ruleActionInfo.setDisabled(blocked);
	}
	
	/**
	 * A later call for the same Text replaces its earlier button.
	 */
	protected void setEnabledTextControl( AppLabelFieldArrowButton faButton, Text... controls ) {
		
		for ( Text control : controls  )
			enablerMap.put(control, faButton );
	}		
	
	protected void initialize() {
		
		nameEditField.setValue( ruleActionInfo.getName() );
		// The field shows 'Disabled', so it holds the inverse of isEnabled.
		actionDisabledField.setValue( !ruleActionInfo.isEnabled() );
		
		checkCompleted();
	}
	
}
