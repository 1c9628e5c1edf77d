package com.hp.ifc.ui.local;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A generic field to be used as container for the localizable items. In
 * fact this field does nothing besides containing the created field. 
 *   
 */
public class AppLocalizableItemField extends AppAbstractDataField {

	private Composite oField;

	private AppDataBinder binder;

	/** CVS revision. */
	public static final String REVISION = "$Revision: 8 $"; //$NON-NLS-1$

	/**
	 * Creates a new instance of AppLocalizableItemField.
	 * 
	 * @param oSession The class that provides session services to the current window.
	 * @param parent The parent for this control.
	 * @param style The style to apply to the field.
	 */
	public AppLocalizableItemField(AppSession oSession, Composite parent, int style) {
		// The high bit is set on every style passed in. The caller's own style bits are kept.
		super(oSession, parent, style | 0x80000000);
	}

	/**
	 * Initialize the fields member variables.
	 */
	protected void initialize() {

		super.initialize();
		// createField passes this binder on, so it has to exist before the control is created.
		binder = new AppDataBinder();
	}

	/**
	 * Creates the field's control.
	 * 
	 * @param parent The parent for the field's control.
	 * @return Returns the created control.
	 */
	protected Control createField(Composite parent) {
		
		// The panel is kept because setReadonly walks its children. Calling setReadonly before
		// this runs throws a NullPointerException.
		oField = createDataPanel(parent, binder);
		return oField;
	}

	/**
	 * Creates the main data panel containing the standard fields.
	 *
	 * @param parent The parent of the pane.
	 * @param binder The data binder used to wire the fields to the current entity.
	 * @return Returns the data panel.
	 */
	protected Composite createDataPanel(Composite parent, AppDataBinder binder) {

		Composite main = new Composite(parent, SWT.NONE);
		fieldContainer = main;

		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 4;
		main.setLayout(layout);

		AppUIManager.createDataField(main, 28L, binder);
		AppUIManager.createDataField(main, 281478465847387L, binder);

		// The comments attribute is bound by hand to a plain edit field, not created through
		// createDataField.
		AppOID aComments = new AppOID(281478465519713L);
		IAppDataField cComments = new AppEditField(AppUIManager.getSession(), main, SWT.NONE);
		binder.addBinding(aComments, cComments);

		return main;
	}

	/**
	 * Stores the entity in the appfield. 
	 * 
	 * @param value The entity to store.
	 */
	public void setValue(Object value) {
		// Values that are not entities, null included, are ignored, and the binder keeps the
		// entity it already has.
		if (value instanceof IAppEntity) {
			binder.setEntity((IAppEntity) value, true);
		}
	}

	/**
	 * Changes the visual state of the field.
	 * 
	 * @param flag if <code>true</code> the field is put into readonly state.
	 */
	public void setReadonly(boolean flag) {
		Control[] controls = oField.getChildren();
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				// Only direct children that are data fields are switched. Controls nested deeper
				// are left as they are.
				if (controls[i] instanceof IAppDataField) {
					IAppDataField c = (IAppDataField) controls[i];
					c.setReadonly(flag);
				}
			}
		}
	}

	/**
	 * Returns the current value in the field.
	 * 
	 * @return Returns the current value in the field.
	 */
	public Object getValue() {
		return binder.getEntity();
	}
	
	/**
	 * Returns the sub attribute selection for the parent.
	 * 
	 * @param attributeInfo The attribute info for this field.
	 * @return Returns the sub-attribute selection for the field.
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo) {
		// Builds a new selection on every call, so subclasses can add to it without changing other
		// callers.
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue(21L);
		sel.putValue(28L);
		sel.putValue(281478465847387L);
		sel.putValue(281478465519712L);
		sel.putValue(281478465519713L);

		return sel;
	}
	
	/**
	 * When the current field is being removed the fields, any object
	 * which is data bound needs to be disconnected from the entity
	 * otherwise memory leaks will be created because of the cyclic reference.
	 */
	public void clean() {
		super.clean();
		// Disposes the binder after the base cleanup, so the field cannot be used again
		// afterwards.
		binder.dispose();
	}
} // end class AppLocalizableItemField
