package com.hp.ifc.ui;

import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppARM;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppMultiEntitySet;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * AppDataEntity wird benutzt um das Entity abzuspeichern und zu privaten
 * Variablen zu speichern.
 * 
 */
public final class AppDataEntity {

	private AppEntityInfo entityInfo;

	private AppAttributeSelection selection;

	private AppDataBinder binder = new AppDataBinder();

	private IAppEntity entity;

	private IAppEntitySetControl entitySetControl;

	private boolean onlyTransferChangesWhenSave = false;

	private boolean isSaved = false;

	private boolean ignoreAuthorizations = false;

	/**
	 * Each ARM measurement is named with the form name as a suffix and initialised once, in the
	 * constructor.
	 */
	private final AppARM armSaveInsert;

	private final AppARM armSaveUpdate;

	private final AppARM armDelete;

	public AppDataEntity(AppEntityInfo entityInfo, String formName) {
		this.entityInfo = entityInfo;
		armSaveInsert = new AppARM("UISaveInsertEntity" + formName);
		armSaveInsert.initTransaction();
		armSaveUpdate = new AppARM("UISaveUpdateEntity" + formName);
		armSaveUpdate.initTransaction();
		armDelete = new AppARM("UIDeleteInForm" + formName);
		armDelete.initTransaction();
	}

	/**
	 * Ermoeglicht das Festlegen der EntityInfo
	 * 
	 * @param entityInfo
	 *            Die zu setzende EntityInfo.
	 */
	protected void setEntityInfo(AppEntityInfo entityInfo) {
		this.entityInfo = entityInfo;
		// The binder is cleared so that no bindings from the previous entity type remain.
		binder.clear();
	}

	protected void setEntitySetControl(IAppEntitySetControl entitySetcontrol) {
		this.entitySetControl = entitySetcontrol;
		// A new control starts unsaved.
		isSaved = false;
	}

	/**
	 * Setzt die EntitySetControl-Instanz wieder auf null.
	 * 
	 */
	protected void setEntitySetControlNull() {
		this.entitySetControl = null;
	}
	
	/**
	 * Liefert die EntitySetControl-Instanz zurueck. Kann null sein. 
	 * 
	 * @return EntitySetControl-Instanz, null wenn keine vorhanden.
	 */
	public IAppEntitySetControl getEntitySetControl() {
		return entitySetControl;
	}

	protected void setOnlyTransferChangesWhenSave(boolean flag) {
		this.onlyTransferChangesWhenSave = flag;
	}

	protected boolean getOnlyTransferChangesWhenSave() {
		return onlyTransferChangesWhenSave;
	}

	/**
	 * Liefert die EntityInfo, fuer diese Entitaet.
	 * 
	 * @return Die EntityInfo.
	 */
	public AppEntityInfo getEntityInfo() {
		return entityInfo;
	}

	/**
	 * Setzt die AppAttributeSelection fuer die aktuelle Maske.
	 * 
	 * @param selection
	 *            Die zu setzende AppAttributeSelection.
	 */
	public void setAttributeSelection(AppAttributeSelection selection) {
		this.selection = selection;
	}

	/**
	 * Liefert die AppAttributeSelection fuer die aktuelle Maske.
	 * 
	 * @return Die AppAttributeSelection.
	 */
	protected AppAttributeSelection getAttributeSelection() {
		return selection;
	}

	/**
	 * Liefert die IAppEntity.
	 * 
	 * @return Die IAppEntity.
	 */
	public IAppEntity getEntity() {
		return entity;
	}

	/**
	 * Liefert die AppDataBinder - Instanz.
	 * 
	 * @return die AppDataBinder-Instanz.
	 */
	public AppDataBinder getDataBinder() {
		return binder;
	}

	/**
	 * Durch diese Methode wird das Entity neu erzeugt.
	 * 
	 * @return true, wenn das Entity neu erzeugt wurde.
	 */
	public final boolean openNew() {
		return openNew(null, null, null);
	}

	/**
	 * Durch diese Methode wird das Entity neu erzeugt.
	 * 
	 * @param template
	 *            Die OID des Templates.
	 * @param parent
	 *            Das Parent-Objekt.
	 * @param referenceAttribute
	 *            Die OID des Attributs, das die Verbindung zum Parent darstellt.
	 * @return true, wenn das Entity neu erzeugt wurde.
	 */
	public final boolean openNew(AppOID template, Object parent,
			AppOID referenceAttribute) {
		try {
			isSaved = false;
			// This path uses the entity set only when no parent is given and the control actually
			// holds a set. Otherwise the entity is created through the session's EntityHome.
			if (parent == null && entitySetControl != null
					&& entitySetControl.getEntitySet() != null) {
				IAppEntitySet es = entitySetControl.getEntitySet();
				AppOID entityId =
					entitySetControl.getSelectedID() != null ? 
							es.getEntity(entitySetControl.getSelectedID()): es.getEntity();
				// For a multi-entity set, an ID that differs from this form's entity info is
				// replaced by the entity info ID. The new object then always has this form's type.
				if(es instanceof AppMultiEntitySet && entityId != null) {
					if (entityId.longValue() != entityInfo.getID().longValue())
						entityId = entityInfo.getID();
					entity = 
						((AppMultiEntitySet) es).addNew(template, null, selection, entityId, true);
				} else {
					entity = es.addNew(template, selection, entityId);
				}
			} else {
				// Without a session nothing is created, yet true is still returned.
				AppSession session = AppUIManager.getSession();
				if (session != null) {
					AppEntityHome home = session.getEntityHome(entityInfo.getID());
					entity = home.openNew(template, selection, parent,
							referenceAttribute);
				}
			}
			return true;
		} catch (AppException ex) {
			showMessageBox(ex, 1000076L, false);
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		}
		return false;
	}

	/**
	 * Durch diese Methode wird das Entity kopiert.
	 * 
	 * @param entitySetControl
	 *            AppEntitySetControl, das das zu kopierende Entity enthaelt.
	 * @param selectedId
	 *            Der ObjectId des Entities, das kopiert werden soll.
	 * @return true, wenn das Entity kopiert wurde.
	 */
	protected final boolean copyItem(IAppEntitySetControl entitySetControl,
			AppOID selectedId) {
		try {
			isSaved = false;

			this.entitySetControl = entitySetControl;

			// The control is replaced even when the copy is skipped. If selectedId is not in the
			// set, the method returns true and the entity is left unchanged.
			if (entitySetControl != null
					&& entitySetControl.getEntitySet() != null
					&& entitySetControl.getEntitySet().containsOID(selectedId)) {

				entity = entitySetControl.getEntitySet().copy(selectedId,
						selection);

				binder.setEntity(entity, false);
				binder.setFieldsReadonly(false);
			}

			return true;
		} catch (AppException ex) {
			showMessageBox(ex, 1000076L, false);
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		}
		return false;
	}

	/**
	 * Durch diese Methode wird das Entity geoeffnet.
	 * 
	 * @param oID
	 *            Der ObjectId des Entity, das geoeffnet werden soll.
	 * @param isReadOnly
	 *            true, wenn das Entity nicht veraendert werden soll
	 * @return true, wenn das Entity geoeffnet wurde.
	 */
	public final boolean open(AppOID oID, boolean isReadOnly) {
		try {
			isSaved = false;

			// Liegt die ObjectID im EntitySet?
			if (entitySetControl != null
					&& entitySetControl.getEntitySet().containsOID(oID)) {
				// This local variable shadows the field. The field is set inside open(IAppEntity,
				// boolean).
				IAppEntity entity = entitySetControl.getEntitySet().open(oID,
						selection);
				// ist modify auf dem Entity erlaubt?
				// Wenn nein, dann schreibgeschuetzt oeffnen
				boolean modifyAllowed = entity.getEntityState() == 0 && 
						entity.getHome().insertAllowed()
						|| entity.getEntityState() != 0
						&& entity.getProperties().modifyAllowed();
				return open(entity, (isReadOnly || !modifyAllowed));
			} else {
				// Oeffne Entity ueber das EntityHome
				AppSession session = AppUIManager.getSession();
				if (session != null) {
					AppEntityHome home = session.getEntityHome(entityInfo.getID());
					return open(home.open(oID, selection), isReadOnly);
				}
			}
			return true;
		} catch (AppException ex) {
			showMessageBox(ex, 1000076L, false);
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		}
		return false;
	}

	/**
	 * Durch diese Methode wird ein Entity als Instanz geoeffnet.
	 * 
	 * @param entity
	 *            Das Entity, das geoeffnet werden soll.
	 * @param isReadOnly
	 *            true, wenn das Entity nicht veraendert werden soll
	 * 
	 * @return true, wenn das Entity geoeffnet wurde.
	 */
	protected final boolean open(IAppEntity entity, boolean isReadOnly) {
		try {
			isSaved = false;
			this.entity = entity;

			boolean modifyAllowed = 
				this.entity.getEntityState() == 0 && 
    			this.entity.getHome().insertAllowed()
				|| this.entity.getEntityState() != 0
				&& this.entity.getProperties().modifyAllowed();

			if (!isReadOnly && modifyAllowed) {
				// Editing starts only when the entity may be written. The authorization check is
				// passed as false when ignoreAuthorizations is set.
				this.entity.beginEdit(!getIgnoreAuthorizations());
			}

			binder.setEntity(this.entity, isReadOnly);
			// Fields are locked when the caller asks for read-only and also when modification is
			// not allowed. The binder's own read-only flag follows only the caller.
			binder.setFieldsReadonly(isReadOnly || !modifyAllowed);

			return true;
		} catch (AppException ex) {
			showMessageBox(ex, 1000076L, false);
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		}
		return false;
	}

	/**
	 * Durch diese Methode wird das EntitySet geoeffnet.
	 * 
	 * @param entitySetControl
	 *            Control, das das EntitySet enthaelt.
	 * @return true, wenn das EntitySet geoeffnet wurde.
	 */
	public final boolean open(IAppEntitySetControl entitySetControl) {
		isSaved = false;
		// With an entity set open, entity is null. close() and save() then work on the set's
		// changes.
		entity = null;
		this.entitySetControl = entitySetControl;
		return true;
	}

	/**
	 * Veraenderte Daten koennen gespeichert werden.
	 * 
	 * @param askForSave
	 *            true, wenn nachgefragt werden soll
	 * @return true, wennd das Entity geschlossen werden konnte
	 */
	protected final boolean close(boolean askForSave) {
		// A null entity counts as not modifiable.
		boolean modifyAllowed = 
			this.entity != null && (this.entity.getEntityState() == 0
				&& this.entity.getHome().insertAllowed()
				|| this.entity.getEntityState() != 0
				&& this.entity.getProperties().modifyAllowed());
		
		// A prompt is considered only for a changed, modifiable entity whose state is not 2, or,
		// when there is no entity, for a changed entity set. Everything else closes at once.
		if ((this.entity != null && this.entity.getEntityState() != 2
				&& this.entity.isChanged() && modifyAllowed)
				|| (this.entity == null && entitySetControl != null
						&& entitySetControl.getEntitySet() != null && entitySetControl
						.getEntitySet().isChanged())) {
			
			if (entity != null) {
				AppUIRuleManager.emptyLastFiredUIRule(entity.getID());
			}
		
			// Without a prompt the default 4 discards changes through cancelEdit(). 3 saves. Any
			// other answer returns false and aborts the close.
			int option = 4;
			
			if (askForSave) {
				option = AppMessageBox.showConfirm(1000075L,
						158581L, new Object[] {
							AppMessageBox.Type.YESNOCANCEL });
			}
			
			switch (option) {
			case 3:
				return save();
			case 4:
				return cancelEdit();
			}
			return false;
			
		} else {
			if (entity != null) {
				// ohne Rueckfrage schliessen
				entity.cancelEdit();
			}
			return true;
		}
	}

	/**
	 * Speichert die veraenderten Daten.
	 * 
	 * @return true, wennd das Entity gespeichert werden konnte
	 */
	public final boolean save() {
		// The previous audit flag is saved and suppression is switched on. It is restored on every
		// exit, including the finally block.
		boolean ignoreAudit = AppAudit.ignoreFollowingAuditLines(); 
		AppAudit.setIgnoreFollowingAuditLines(true); 
		boolean isNew = false;
		try {
			if(entity != null) {
				isNew = entity.isNew(); 
				if (isNew) {
					// Which ARM transaction runs depends on whether the entity is new at the start
					// of the save.
					armSaveInsert.startTransaction();
				} else {
					armSaveUpdate.startTransaction();
				}
			}
			
			if (entity != null 
					&& entity.getEntityState() != 2 
					&& entity.isChanged()) {
				
				// A failing UI rule check aborts the save before anything is transferred.
				if (!AppUIRuleManager.checkForRules(entity, 4,
						null)) {
					AppAudit.setIgnoreFollowingAuditLines(ignoreAudit); 
					return false;
				}
				
				// In this mode changes are only transferred. isSaved becomes true even though
				// saveEdit() is not called.
				if (onlyTransferChangesWhenSave) {
					if (this.entity.isAggregated()) {
						// One entity type, identified by its numeric ID, uses transferChanges7490
						// with the fixed arguments shown. Other aggregated entities skip
						// validation.
						if (entity.getEntity().equals(665649174L))
							((AppEntity) entity).transferChanges7490(0, false, false, true);
						else
							this.entity.transferWithoutValidation();
					} else {
						this.entity.transferChanges();
					}

					isSaved = true;
				}

				else {
					// Audit suppression is lifted only around saveEdit(), so only the actual save
					// writes audit lines.
					AppAudit.setIgnoreFollowingAuditLines(ignoreAudit);
					this.entity.saveEdit();
					AppAudit.setIgnoreFollowingAuditLines(true);

					isSaved = true;
					// After inserting an object that has a functional ID, an information box shows
					// that ID, but only when the general setting is enabled.
					if (isNew
							&& this.entity.getFunctionalId() != null
							&& AppGeneralSettings
									.getValueAsBoolean(155882L))
					{
						AppException ae = AppMsg.create(396225L,
								new Object[] { getEntityInfo(),
										this.entity.getFunctionalId() });
						AppMessageBox.showError(AppSystem.getVersionInfo()
								.getProductName(), ae,
								AppMessageBox.Type.OK,
								AppMessageBox.Severity.INFORMATION,
								new AppMessageBox.Parameter[0]);
					}
				}
			}

			if (entity == null && entitySetControl != null
					&& entitySetControl.getEntitySet().isChanged()) {
				// In the entity-set path, the rule check runs with a null entity.
				if (!AppUIRuleManager.checkForRules(entity, 4,
						null)) {
					AppAudit.setIgnoreFollowingAuditLines(ignoreAudit); 
					return false;
				}
				entitySetControl.getEntitySet().saveChanges();
				isSaved = true;

			}
			AppAudit.setIgnoreFollowingAuditLines(ignoreAudit);
		} catch (AppException ex) {
			showMessageBox(ex, 1000075L, true);
			return false;
		} catch (Throwable e) {
			AppMessageBox.showError(e);
			return false;
		} finally {
			AppAudit.setIgnoreFollowingAuditLines(ignoreAudit);
			// The transaction stopped here is the one chosen from isNew. When entity is null, that
			// is the update transaction.
			if(isNew)
				armSaveInsert.stopTransaction();
			else
				armSaveUpdate.stopTransaction();
		}
		return true;
	}

	/**
	 * Verwirft alle Aenderungen
	 * 
	 * @return true, wennd das Edit erfolgreich abgebrochen werden konnte
	 */
	protected final boolean cancelEdit() {
		try {
			// Unchanged entities are left as they are.
			if (entity != null && entity.isChanged()) {
				entity.cancelEdit();
			}
			return true;
		} catch (AppException ex) {
			showMessageBox(ex, 1000075L, true);
		} catch (Throwable e) {
			AppMessageBox.showError(e);
		}
		return false;
	}

	/**
	 * Loescht das Entity.
	 * 
	 * @return true, wenn das Entity geloescht wurde.
	 * 
	 */
	protected final boolean destroy() {
		if (entity != null) {
			armDelete.startTransaction();
			try {
				// A second destroy failure inside removeEntity is caught here and reported under
				// the delete caption.
				return removeEntity(entity);
			} catch (Throwable exep) {
				AppMessageBox.showError(1000037L, exep);
			} finally {
				armDelete.stopTransaction();
			}
		}
		return false;
	}
	
	/**
	 * AppException id 14 with a message means dependent objects block deletion. The user sees them
	 * in AppRemoveErrorDialog, and OK retries destroy(). Throwables that are not AppException
	 * return false without a message.
	 */
	protected static boolean removeEntity(IAppEntity oEntity) {
		boolean bDeleted = false;
		
		try {
			oEntity.destroy();
			bDeleted = true;
		} catch (Throwable exep) {
			if (exep instanceof AppException) {
				AppException appex = (AppException) exep;				
				String mess = appex.getMessage();
				if (mess != null && appex.getId() == 14) {
					IAppEntitySet dependencies = oEntity.getDependencies();
					// Without dependencies, a String in parameter 0 is shown as information.
					// Otherwise nothing is shown.
					if (dependencies != null) {
							Shell shell = Display.getCurrent().getActiveShell();
							AppRemoveErrorDialog oDialog = 
								new AppRemoveErrorDialog(shell, dependencies, mess,
									oEntity.getEntityInfo().getText());
							if (oDialog.open() == Window.OK) {
								oEntity.destroy();
								bDeleted = true;
							}
						
					} else if (appex.getParameter(0) instanceof String) {
						AppMessageBox.showInformation(1000037L,
								(String) appex.getParameter(0));
					}
				} else {
					String caption = AppUIManager
					.getLabelText(1000037L);
					AppMessageBox.showError(caption, appex);
				}
			}
		}
		return bDeleted;
	}
	
	protected static boolean removeEntity(IAppEntitySet oEntitySet, AppOID id) {
		boolean bDeleted = false;
		
		try {
			// An ID that is not in the set returns false without a message.
			if (oEntitySet.containsOID(id)) {
				oEntitySet.delete(id);
				bDeleted = true;
			} 
		} catch (AppException exep) {
			String mess = exep.getMessage();
			if (mess != null && exep.getId() == 14) {
				// The same id-14 handling as for a single entity, looked up by ID within the set.
				IAppEntitySet dependencies = oEntitySet.getDependencies(id);
				if (dependencies != null) {
						Shell shell = Display.getCurrent().getActiveShell();
						AppRemoveErrorDialog oDialog = 
							new AppRemoveErrorDialog(shell, dependencies, mess,
								AppObjectModel.getEntityInfo(
										oEntitySet.getEntity(id)).getText());

						if (oDialog.open() == Window.OK) {
							oEntitySet.delete(id);
							bDeleted = true;
						}						
					
				} else if (exep.getParameter(0) instanceof String) {
					AppMessageBox.showInformation(1000037L,
							(String) exep.getParameter(0));
				}
			} else {
				String caption = AppUIManager
					.getLabelText(1000037L);
				AppMessageBox.showError(caption, exep);
			}
		} catch (Throwable e) {
			String caption = AppUIManager
			.getLabelText(1000037L);
			AppMessageBox.showError(caption, e);
		}
		
		return bDeleted;
	}

	/**
	 * Liefert true, wenn die letzte Aktion ein Speichern war.
	 * 
	 * @return true, wenn die letzte Aktion ein Speichern war.
	 */
	protected final boolean isSaved() {
		return isSaved;
	}

	protected void setIgnoreAuthorizations(boolean ignoreAuthorizations) {
		this.ignoreAuthorizations = ignoreAuthorizations;
	}

	protected boolean getIgnoreAuthorizations() {
		return ignoreAuthorizations;
	}
	
	/**
	 * Id 18 with a loaded entity is handled entirely here and always returns without the standard
	 * error box. Answer 3 marks the entity read-only and opens a second window for the same
	 * object.
	 */
	private void showMessageBox(AppException ex, long captionID, 
			boolean setContext) {
		boolean hasShownMessage = false;
		if (ex != null)
		{
			if (ex.getId() == 18 && entity != null)
			{
				int ret = AppMessageBox.showWarning(1000075L, 
						281479539064838L, AppMessageBox.Type.YESNO);
				if (ret == 3)
				{
					try
					{
						entity.getProperties().setDeleteAllowed(false);
						entity.getProperties().setModifyAllowed(false);
						binder.setFieldsReadonly(true);
						Shell shell = Display.getCurrent().getActiveShell();
						// The active shell must carry the current form under "sd.form.current";
						// otherwise a ClassCastException or NullPointerException is reported by
						// the catch below.
						final AppAbstractForm activeForm = (AppAbstractForm) shell.getData("sd.form.current");
						if (activeForm instanceof AppDataForm)
						{
							((AppDataForm) activeForm).setReadonly(true);
							((AppDataForm) activeForm).updateCommandBar();
						}
						final IAppDataWindow dw = AppDataFormManager.get(shell, entityInfo, null);
						((AppDataForm) dw).addOnFormEvent(new Listener()
								{

									public void handleEvent(Event event)
									{
										if (event instanceof FormEvent)
										{
											// Form event type 12 on the second window opens a
											// merge of this entity against that window's entity.
											if (((FormEvent) event).type == 12)
											{
												AppMergeDialog f = new AppMergeDialog(((Window) dw).getShell(), activeForm);
												f.setAutoCloseDataForm(true);
												f.merge(entity, dw.getEntity());	
												f.show();
											}
										}										
									}							
								});
						boolean showForm = dw.open(entity.getID(), false);
						if (showForm)
						{
							// When the second window closes, this entity's edit is refreshed.
							dw.addOnClosing(new Listener()
							{

								public void handleEvent(Event event)
								{
									entity.refreshEdit();
								}
							});
							
							binder.setFieldsReadonly(true);
							dw.show();
							
						}
						else
						{
							// A window that could not open the object is closed again.
							dw.close();
						}
					}
					catch (Throwable t)
					{
						AppMessageBox.showError(t);
					}
					
				}
				return;
			}
			if (setContext && ex.getAttributeContext() != null)
			{
				try
				{
					// An error on a different object than this entity opens that object's
					// sub-window through the bound entity set control. The error is shown there,
					// so it is not shown twice.
					if (ex.appOID.longValue() != entity.getID().longValue())
					{
						IAppDataField dataField = binder.getBinding(ex.atrID).getFields()[0];
						binder.updateBinding(binder.getBinding(ex.atrID), true);
						IAppEntitySetControl control = (IAppEntitySetControl) dataField.getDelegate();
						IAppDataWindow dw = control.getDataWindow(ex.appOID, false);
						((AppDataForm) dw).open(control, false, ex.appOID, true);
						AppMessageBox.showError(captionID, ex);
						hasShownMessage = true;
						dw.show();
					}
					else
					{
						AppOID iAttributeId = ex.getAttributeContext()[0];
						IAppDataField field = binder.getBinding(iAttributeId).getFields()[0];
					}
				}
				catch (Exception e)
				{
					// Failures while locating the field context are only logged. The standard
					// error box below still appears.
					AppDebug.println(e);
				}			
			}
		}
		// The error box also appears when ex is null.
		if (!hasShownMessage)
		{
			AppMessageBox.showError(captionID, ex);
		}		
	}	

}
