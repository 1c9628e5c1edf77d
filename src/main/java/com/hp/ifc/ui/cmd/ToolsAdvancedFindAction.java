/*
 * Runs the advanced find command in one of three ways. On a form, a focused lookup field that
 * allows it shows its own advanced find. Otherwise a valid, editable field on the form's entity
 * whose attribute is of primitive type 2 opens a modal single-select find, and the chosen object's
 * attribute values are copied into the form's entity. In every other case a non-blocking,
 * multi-select standalone find is shown and kept in activeDialog for reuse. Without a form, the
 * entity type comes from entityProvider, and an abstract type is replaced by the entity whose ID
 * matches the selected tree node.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppExplorerView;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ToolsAdvancedFindAction extends AbstractFormAction {

	/**
	 * Supplies the entity type and entity set control when the action runs without a form.
	 */
	private IAppEntityInfoProvider entityProvider;
	/**
	 * Kept across executions so a still-open standalone dialog is brought back instead of
	 * duplicated.
	 */
	private AppAdvancedFind activeDialog = null;

	public ToolsAdvancedFindAction() {
		this((AppDataForm) null);
	}

	public ToolsAdvancedFindAction(IAppEntityInfoProvider entityProvider) {
		this((AppDataForm) null);
		this.entityProvider = entityProvider;
	}

	public ToolsAdvancedFindAction(AppDataForm form) {
		super(CommandBarToolsEnum.cbToolsAdvancedFind, form, 1000295L, 1000297L,
				"search");
		setActionDefinitionId("com.hp.sd.eclipse.tools.advancedFind");
	}

	/**
	 * Each branch ends by showing one dialog; the returns stop the lookup and attribute-based
	 * cases from falling through to the standalone find.
	 */
	protected void execute() throws Throwable {

		// If this is a form and the focused field is a lookup field, display the lookup fields
		// advanced find.
		if (form != null) {
			// Check for a focused lookup field.
			IAppDataField fld = form.getActiveDataField();
			if (fld instanceof AppLookupField) {
				AppLookupField lk_fld = (AppLookupField) fld;
				if (lk_fld.getAvancedSearchAllowed()) {
					lk_fld.showAdvancedFind();
					return;
				}
			}

			// The second test effectively requires a non-null attribute that is not a 64K text
			// type, a non-null entity and primitive type code 2.
			if (form.getEntityInfo() != null) {
				// Check for an entity field (reference or containment)
				AppAttributeInfo ai = form.getAttributeInfo(fld);
				IAppEntity entity = form.getEntity();
				boolean do_it = (ai == null || !ai.isText64KType()) && (entity != null) && (ai != null)
						&& (ai.getPrimitiveType() == 2);
				if (do_it) {
					boolean valid = true;
					// A field that fails validation is not used as a search condition; control
					// falls through to the standalone find.
					try {
						fld.validate();
					} catch (Exception e) {
						valid = false;
					}
					if (valid && !fld.isReadonly()) {
						final AppAdvancedFind dlg = new AppAdvancedFind(Display.getCurrent().getActiveShell(), true, true);
						dlg.setStandAlone(false);
						dlg.setEntityInfo(form.getEntityInfo());
						dlg.setMatchingCondition(ai, fld.getValue());
						dlg.setMultiSelect(false);
						// Return code 0 means a row was chosen; that object is opened with the
						// form's attribute selection and its values are copied into the current
						// entity.
						dlg.addOnClosing(new Listener() {
							public void handleEvent(Event event) {
								if (dlg.getReturnCode() == 0) {
									IAppEntity copyEntity = dlg.getResultSet().open(dlg.getSelectedID(), form.getAttributeSelection(), false);
									entity.copyAttributeValues(copyEntity);
								}
							}
						});
						dlg.show();
						return;
					}
				}
			}
			// At this point, this must not a lookup field or a containment field or not an entity
			// field
			// In all these cases a standalone advanced find is initiated using the containing
			// type.
			if (activeDialog == null || activeDialog.getShell() == null || activeDialog.getShell().isDisposed()) {
				// A new dialog is made only when none exists or its shell is gone or disposed;
				// otherwise the existing one is shown again.
				activeDialog = new AppAdvancedFind(null, false, false);
				activeDialog.setBlockOnOpen(false); // In fact open() is async
				activeDialog.setStandAlone(true);
				activeDialog.setMultiSelect(true);
				AppEntityInfo info = form.getEntityInfo();
				if (info != null && AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(info))
					activeDialog.setEntityInfo(info, true);
			}
			activeDialog.show();
		} else {
			if (activeDialog == null || activeDialog.getShell() == null || activeDialog.getShell().isDisposed()) {
				activeDialog = new AppAdvancedFind(null, false, false);
				activeDialog.setBlockOnOpen(false); // In fact open() is async
				activeDialog.setStandAlone(true);
				activeDialog.setMultiSelect(true);
				// A null provider or null entity info leaves the dialog without a preset entity
				// type.
				AppEntityInfo info = (entityProvider != null ? entityProvider.getEntityInfo() : null);
				// if the selected tree item is an abstract type a correct entity may be found for
				// the tree viewer
				if (info != null && info.isAbstract()) {
					// The lookup runs only when the provider's control is an explorer view whose
					// navigation control is a tree; the result may be null when nothing matches.
					IAppEntitySetControl entitySetControl = entityProvider.getEntitySetControl();
					if (entitySetControl instanceof AppExplorerView) {
						AppExplorerView view = (AppExplorerView) entitySetControl;
						if (view.getNavigationControl() instanceof AppTreeView) {
							info = getEntityInfoFromTreeView((AppTreeView) view.getNavigationControl());
						}
					}
				}
				if (info != null && AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(info)) {
					activeDialog.setEntityInfo(info, true);
				}
			}
			activeDialog.show();
		}
	}

	/**
	 * Walks up the inheritance chain through getInheritedFromInfo until it reaches an entity the
	 * session's role shows in advanced find, returning null when none is found.
	 */
	private AppEntityInfo getShowEntityInfo(AppEntityInfo info) {
		AppEntityInfo showinfo = info;
		while (showinfo != null && !(AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(showinfo))) {
			showinfo = getShowEntityInfo(showinfo.getInheritedFromInfo());
		}

		return showinfo;
	}

	/**
	 * Linear scan over all model entities for one whose ID equals the tree's selected ID; returns
	 * null when nothing is selected or nothing matches.
	 */
	private AppEntityInfo getEntityInfoFromTreeView(AppTreeView tree) {
		AppEntityInfo ei = null;
		if (tree != null && tree.getSelectedID() != null) {
			AppEntityInfo[] eis = AppObjectModel.getAllEntities();
			AppOID oid = tree.getSelectedID();
			for (int i = 0; i < eis.length; i++) {
				if (eis[i].getID().equals(oid)) {
					ei = eis[i];
					break;
				}
			}
		}

		return ei;
	}

}
