package com.hp.itsm.blocking;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.itsm.deletion.UIDeletionDialog;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Tools > Block/unblock selection: sets (checked) or clears the Blocked attribute of the items
 * of an entity type that match a filter.
 */
public class UIBlockingDialog extends UIDeletionDialog {

	/**
	 * Attribute OID of Blocked. offers() requires it on the entity type, and apply() reads and
	 * writes only this attribute.
	 */
	static final long BLOCKED = 281480895201284L;

	protected AppBooleanField blockedField;

	public UIBlockingDialog(Shell shell) {
		// Only the title differs from the deletion dialog. The type choice, filter, Find Now and
		// OK flow are inherited unchanged.
		super(shell, 281478301679698L);
	}

	/** The entity types with a Blocked attribute whose items the role may change. */
	protected boolean offers(AppEntityInfo ei) {
		// Asks for modify rather than delete rights, since apply() edits items instead of removing
		// them. Types without Blocked are left out, so apply() never sets an attribute the type
		// lacks.
		return AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei) && !ei.isAbstract()
				&& AppUIManager.getSession().getRoleInfo().modifyAllowed(ei)
				&& Arrays.asList(ei.getAttributeIds()).contains(new AppOID(BLOCKED));
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		blockedField = new AppBooleanField(AppUIManager.getSession(), composite, SWT.NONE);
		blockedField.setLabelText(281479617249281L);
		// Checked by default, so OK blocks unless the user clears the box.
		blockedField.setValue(Boolean.TRUE);
		return composite;
	}

	/** Saves each matching item with Blocked set to the check box's value. */
	protected void apply(AppEntityHome home, AppOID[] ids) {
		// Read once before the loop, so every matching item gets the same value.
		Boolean blocked = Boolean.valueOf(blockedField.getValueAsBoolean());
		AppAttributeSelection sel = new AppAttributeSelection(BLOCKED);
		for (int i = 0; i < ids.length; i++) {
			// Each item is opened with only Blocked selected, the one attribute edited.
			IAppEntity entity = home.open(ids[i], sel);
			entity.beginEdit();
			entity.setValue(BLOCKED, blocked);
			entity.saveEdit();
		}
	}
}
