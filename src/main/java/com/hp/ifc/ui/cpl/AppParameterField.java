package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * This field combines AppMemoField with AppLabelFieldArrowButton
 */
public class AppParameterField extends AppMemoField {
	public final static String REVISION = "$Revision: 1 $";

	private String sOrgText;
	
	/**
	 * Creates a new AppParameterField.
	 *
	 * @param sess the AppSession to use for this field to read meta data
	 * @param parent the parent Composite of the AppParameterField
	 * @param style the SWT style of the AppParameterField
	 */
	public AppParameterField(AppSession sess, Composite parent, int style) {
		super(sess, parent, style);
		// There is no right mouse button context menu for text fields 
		setMenu(null);
		// Mode 0 is set after the super constructor, so it overrides whatever mode the memo field
		// chose while building.
		setMode(0);
	}

	protected Control createField(Composite parent) {

		Composite oFieldContainer = new Composite(parent, SWT.NONE);
		// The container is stored as the field container so layout and enabling act on the memo
		// and the button together.
		fieldContainer = oFieldContainer;

		// the contained memo text field
		RowLayout layout = new RowLayout();
		layout.spacing = 3;
		oFieldContainer.setLayout(layout);
		Control e = (Control) super.createField(oFieldContainer);
		e.setLayoutData(new RowData(true));

		// this field is used to reference an attribute of a meta data object
		bFields = new AppLabelFieldArrowButton(oFieldContainer, SWT.NONE);
		bFields.setInsertLabelText(AppUIManager.getLabelText(281479176192023L));
		// The button requires an attribute to be picked; menus reach three levels of referenced
		// attributes.
		bFields.getDelegate().setRequired(true);
		bFields.getDelegate().setMenuDepth(3);
		// The cast holds only while the memo field creates a Text; the button inserts the chosen
		// reference into it.
		bFields.setTargetControl((Text)e);
		bFields.setLayoutData(new RowData(-1, -1, 3));
		return e;
	}

	public void setShow64KField(boolean show){
		bFields.setShow64KField(show);
	}
	
	public void setReadonly(boolean flag) {
		// Nothing happens when the flag is unchanged, which keeps the button state in step with
		// the memo field.
		if (getReadonly() != flag) {
			super.setReadonly(flag);
			bFields.setEnabled(!flag);
		}
	}

	/**
	 * Specifies the entity info this field uses to read meta data. It should be set right after
	 * constructing the field, otherwise attributes cannot be selected.
	 * 
	 * @param ei the selected entity info
	 * 
	 */
	public void setEntityInfo(AppEntityInfo ei) {
		// The button exists only after createField has run; calling this earlier is silently
		// ignored.
		if (bFields != null) {
			bFields.setEntityInfo(ei);
		}
	}

	/**
	 * Returns the entityInfo associated with this AppParameterField.
	 * 
	 * @return the <code>AppEntityInfo</code> associated with this AppParameterField.
	 */
	public AppEntityInfo getEntityInfo() {
		// This throws a NullPointerException if createField has not run yet.
		return bFields.getDelegate().getEntityInfo();
	}

	/**
	 * Asks the attribute selector of the arrow button whether <code>ai</code> can be selected
	 * for the entity info of this field.
	 *
	 * @param ai the attribute to check
	 * @param nMinDataTypeSize the minimum size this field accepts
	 * @return <code>true</code> if <code>ai</code> can be selected, <code>false</code> otherwise
	 */
	public boolean getAttributeIsSelectable(AppAttributeInfo ai, int nMinDataTypeSize) {
		return bFields.getDelegate().getAttributeIsSelectable(ai, bFields.getDelegate().getEntityInfo(), nMinDataTypeSize);
	}

	/**
	 * Remembers the original text.
	 */
	protected void setOriginalText(String text){
		sOrgText = text;
	}

	/**
	 * Returns the original text.
	 */
	protected String getOriginalText(){
		return sOrgText;
	}
	
	protected AppLabelFieldArrowButton bFields;

}
