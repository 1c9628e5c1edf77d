/*
 * Builds an attachment settings sheet whose pages depend on the user's role: every user gets a
 * general page and a maintenance page, and system administrators also get a page for removing old
 * attachment versions. The general page loads attachment server and background-save settings into
 * its fields in init, writes them back as general settings in apply, and can test a connection
 * with the values as typed. The maintenance page scans attachment records for files missing on the
 * attachment server, first only logging them and then deleting them after a confirmation. The
 * version page filters items of a chosen type through a chosen view and asks each item to drop its
 * old attachment versions, remembering both choices as settings.
 */
package com.hp.ifc.ui.cpl;

import com.hp.idk.rep.AttachedItem;
import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppLabelButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppProgressBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppPasswordField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AttachedItemVersionController;
import com.hp.ifc.wf.IAppEntitySet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AppAttachmentPropertySheet extends AppPropertySheet {
	public static final String REVISION = "$Revision: 15 $";

	/**
	 * The title comes from a label ID, and the general settings are reloaded here at construction,
	 * before any page's init reads them.
	 */
	public AppAttachmentPropertySheet(Shell parentShell) {
		super(parentShell, AppUIManager.getLabelText(281479345733635L));

		AppGeneralSettings.initialize(true); // Reload the general settings

		setHelpContextID(43);
	}

	/**
	 * The role is checked each time the page list is built. Administrators get three pages in the
	 * order general, old versions, maintenance; everyone else gets only the general and
	 * maintenance pages.
	 */
	protected IAppPropertyPage[] getInitialPages() {
		if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator()) {
			return new IAppPropertyPage[] { new GeneralPage(),
					new RemoveOldAtachmentVersionPage(), new MaintenancePage() };
		}

		return new IAppPropertyPage[] { new GeneralPage(), new MaintenancePage() };
	}

	/**
	 * A fixed preferred size of 460 by 540 pixels.
	 */
	protected Point getPreferedSize() {
		return new Point(460, 540);
	}

	/**
	 * Supplies the audit setting identifier that the base sheet asks for.
	 */
	protected AppOID getAuditSetting() {
		return AppAudit.AttachmentSettingsSetting;
	}

	/**
	 * The fields are created in createPage, then filled in init and read in apply and
	 * testConnection, so createPage has to run before either of those.
	 */
	final class GeneralPage implements IAppPropertyPage {
		AppPropertyGroup pgCheckAttachments;

		Group gbOriginal;

		AppEditField attachmentServerName;

		AppEditField attachmentServerUsername;

		AppPasswordField attachmentServerPassword;

		AppEditField attachmentServerTargetFolder;

		AppBooleanField usePassiveFTP;

		AppBooleanField saveAttachmentInBackground;

		Button testConnection;

		/**
		 * The server fields sit inside a group with a row layout. The background-save checkbox is
		 * placed directly on the parent, outside that group. Each text field is limited to 255
		 * characters.
		 */
		public void createPage(Composite parent) {
			AppSession session = AppUIManager.getSession();

			// The group with fields to specify the attachment server settings.
			gbOriginal = new Group(parent, SWT.NULL);
			RowLayout layout = new RowLayout();
			layout.marginWidth = 10;
			layout.marginHeight = 5;
			gbOriginal.setLayout(layout);
			gbOriginal.setText(AppUIManager.getCaptionText(281479579369608L,
					false));

			attachmentServerName = new AppEditField(session, gbOriginal,
					SWT.NONE);
			attachmentServerName.setLabelText(20L);
			attachmentServerName.setMaxLength(255);

			attachmentServerUsername = new AppEditField(session, gbOriginal,
					SWT.NONE);
			attachmentServerUsername.setLabelText(1000024L);
			attachmentServerUsername.setMaxLength(255);

			attachmentServerPassword = new AppPasswordField(session,
					gbOriginal, 268435456);
			attachmentServerPassword.setLabelText(1010L);
			attachmentServerPassword.setMaxLength(255);

			attachmentServerTargetFolder = new AppEditField(session,
					gbOriginal, SWT.NONE);
			attachmentServerTargetFolder.setLabelText(281479623344260L);
			attachmentServerTargetFolder.setMaxLength(255);

			usePassiveFTP = new AppBooleanField(session, gbOriginal, SWT.NONE);
			usePassiveFTP.setLabelText(281479567769745L);

			testConnection = new Button(gbOriginal, SWT.PUSH);
			testConnection.setText(AppUIManager.getLabelProvider()
					.getLabelText(4814012428L));
			// The test runs on the UI thread under a busy cursor, so the dialog stays blocked
			// until the connection attempt returns.
			testConnection.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					BusyIndicator.showWhile(Display.getCurrent(),
							new Runnable() {
								public void run() {
									testConnection();
								}
							});
				}
			});

			// A checkbox for the saveAttachmentInBackground setting.
			saveAttachmentInBackground = new AppBooleanField(session, parent,
					SWT.NONE);
			saveAttachmentInBackground.setLabelText(281479587496071L);
		}

		/**
		 * Uses the current field values rather than the saved settings, so a connection can be
		 * tested before apply. Success shows an information box, and any throwable is shown as an
		 * error under the same title label.
		 */
		private void testConnection() {
			try {
				AttachedItem.testConnection(attachmentServerName
						.getValueAsString(), attachmentServerUsername
						.getValueAsString(), attachmentServerPassword
						.getValueAsString(), attachmentServerTargetFolder
						.getValueAsString(), usePassiveFTP.getValueAsBoolean());

				AppMessageBox.showInformation(4814012428L, 4816699398L,
						new String[] {});
			} catch (Throwable t) {
				AppMessageBox.showError(4814012428L, t);
			}
		}

		/**
		 * Each field is saved under the same setting ID that init reads it from. The first
		 * throwable stops the remaining saves, shows an error and returns false, but settings
		 * saved before the failure stay saved.
		 */
		public boolean apply() {
			try {
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479567769732L, attachmentServerName
								.getValueAsString());
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479567769736L, attachmentServerUsername
								.getValueAsString());
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479567769740L, attachmentServerPassword
								.getValueAsString());
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479623344259L, attachmentServerTargetFolder
								.getValueAsString());
				AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),
						281479567769744L, usePassiveFTP.getValueAsBoolean());
				AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),
						281479587496070L, saveAttachmentInBackground
								.getValueAsBoolean());
			} catch (Throwable t) {
				AppMessageBox.showError(t);
				return false;
			}

			return true;
		}

		/**
		 * Fills every field from the reloaded general settings; the two booleans are wrapped
		 * before being passed to setValue.
		 */
		public void init() {
			attachmentServerName.setValue(AppGeneralSettings
					.getValueAsString(281479567769732L));
			attachmentServerUsername.setValue(AppGeneralSettings
					.getValueAsString(281479567769736L));
			attachmentServerPassword.setValue(AppGeneralSettings
					.getValueAsString(281479567769740L));
			attachmentServerTargetFolder.setValue(AppGeneralSettings
					.getValueAsString(281479623344259L));
			usePassiveFTP.setValue(new Boolean(AppGeneralSettings
					.getValueAsBoolean(281479567769744L)));
			saveAttachmentInBackground.setValue(new Boolean(AppGeneralSettings
					.getValueAsBoolean(281479587496070L)));
		}

		public String getText() {
			return AppDictionary.getInstance().getLabelText(244514824L);
		}
	}

	/**
	 * Holds no settings: apply always returns true, init does nothing, and no controls are
	 * reported as trackable.
	 */
	final class MaintenancePage implements IAppPropertyPage,
			IAppPropertyPage.ITrackable {
		AppPropertyGroup pgCheckAttachments;

		/**
		 * The label is attached to the top left, with its right edge 5 pixels left of the button.
		 * The button sits 5 pixels below the label, flush right, with its width taken from
		 * SWTUtils.getMaximumWidth given 80 and the button.
		 */
		public void createPage(Composite parent) {
			pgCheckAttachments = new AppPropertyGroup(parent, SWT.NONE,
					281479582122111L, parent.getDisplay().getSystemImage(
							SWT.ICON_WARNING));

			pgCheckAttachments.getControlPanel().setLayout(new FormLayout());
			pgCheckAttachments.setLayoutData(new RowData(true));

			Label label = new Label(pgCheckAttachments.getControlPanel(),
					SWT.WRAP | SWT.LEFT);
			label.setText(AppUIManager.getLabelProvider().getLabelText(
					281479579369599L));

			Button lblButton = new Button(
					pgCheckAttachments.getControlPanel(), SWT.PUSH);
			lblButton.setText(AppUIManager.getLabelProvider().getLabelText(
					281479579369605L));
			lblButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					checkAttachments();
				}
			});

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(lblButton, -5);
			label.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(label, 5);
			fd.right = new FormAttachment(100, 0);
			fd.width = SWTUtils.getMaximumWidth(80, new Control[] { lblButton });
			lblButton.setLayoutData(fd);
		}

		public Control[] getTrackableControls() {
			return new Control[0];
		}

		/**
		 * The scan starts only when the warning box returns 1. The progress box is closed in
		 * finally, whether the task succeeds or throws.
		 */
		private void checkAttachments() {
			if (AppMessageBox.showMessage(281479579369608L, 281479579369611L,
					AppMessageBox.Type.OKCANCEL, AppMessageBox.Severity.WARNING,
					new String[0]) == 1) {
				AppProgressBox pb = new AppProgressBox(
						AppAttachmentPropertySheet.this.getParentShell(),
						AppUIManager.getCaptionText(281479582122111L, true));
				try {
					pb.run(false, false, new CheckAttachmenTask());
				} catch (Throwable t) {
					AppMessageBox.showError(t);
				} finally {
					pb.close();
				}
			}
		}

		/**
		 * Runs up to two passes. The first pass (remove false) only counts and logs missing files.
		 * The second pass deletes them, and it runs only if the first pass found at least one and
		 * the confirmation returns 3. The monitor is started with -1 as its total, and any
		 * throwable from either pass is shown in one error box before done is called.
		 */
		final class CheckAttachmenTask implements IRunnableWithProgress {
			public void run(IProgressMonitor mon)
					throws InvocationTargetException, InterruptedException {
				String taskName = AppUIManager.getLabelText(281479582122111L);
				mon.beginTask(taskName, -1);
				try {
					int nbAttachmentsToReattach = checkAttachments(mon, false,
							taskName);

					if ((nbAttachmentsToReattach > 0)
							&& (AppMessageBox.showConfirm(281479579369608L,
									281478412304467L,
									new Object[] {}) == 3)) {
						checkAttachments(mon, true, taskName);
					}
				} catch (Throwable t) {
					AppMessageBox.showError(taskName, t);
				}
				mon.done();
			}
		}

		/**
		 * Opens the attachment server once and shares it across all entities; it is closed in
		 * finally, and errors from closing are ignored. Candidates are non-abstract entities that
		 * either have an attachment attribute or inherit from the given entity, except the
		 * attached-item entity itself. The return value counts files missing from the server in
		 * both modes.
		 */
		private int checkAttachments(IProgressMonitor mon, boolean remove,
				String taskName) {
			AttachmentServer svr = AttachedItem.openAttachmentServer();
			int totalRemoved = 0;
			try {
				int totalChecked = 0;

				// This selection is used only to collect the master items' ID list.
				AppAttributeSelection selLifeCycle = new AppAttributeSelection(
						21L);

				// The attached items are opened with these four attributes, the ones the server
				// existence check and the log text work from.
				AppAttributeSelection selAttachedItem = new AppAttributeSelection();
				selAttachedItem.putValue(906297349L); // #MasterID
				selAttachedItem.putValue(281479567769727L); // #ServerLocation
				selAttachedItem.putValue(899743755L); // #FileName
				// #IsOnServer
				selAttachedItem.putValue(281479588020351L);

				// The same criterion filters the master items of every candidate entity.
				AppWhere where = new AppWhere();
				where.putValue(1, new AppCriterium(new long[] {
						68465L, 899743748L }, Boolean.TRUE));

				AppEntityInfo[] entities = AppObjectModel.getAllEntities();
				for (int i = 0; i < entities.length; i++) {
					if ((entities[i].getAttachmentAttributeID() != null)
							|| (entities[i]
									.isInheritedFrom(AppObjectModel.getEntityInfo(555155499L)))) {
						if (!entities[i].isAbstract()) {
							// The check is not done for the attachment entity itself
							if (entities[i].getID().longValue() == 899743750L) {
								continue;
							}

							// A failure while processing one entity is logged, and the loop moves
							// on to the next entity.
							try {
								int checked = 0;
								int removed = 0;
								AppEntityHome homeLFC = AppUIManager.getSession()
										.getEntityHome(entities[i].getID());
								if (AppCompilerDirectives.DEBUG) {
									AppDebug.println("[AttachmentMaintenance] checkAttachments - get home for "
											+ homeLFC.getEntityInfo().getText());
								}
								IAppEntitySet esMasterItems = homeLFC.find(
										selLifeCycle, where);
								AppOID[] idsetMasterItems = esMasterItems
										.getIdList();

								AppEntityHome homeAttachedItem = AppUIManager
										.getEntityHome(899743750L);
								// Finds the attached items whose master ID is among the master
								// items just found, so each entity costs two queries, not one per
								// master item.
								IAppEntitySet esAttachedItems = homeAttachedItem
										.find(
												selAttachedItem,
												new AppWhere(
														906297349L,
														idsetMasterItems));
								AppOID[] idsetAttachedItems = esAttachedItems
										.getIdList();

								for (int j = 0; j < idsetAttachedItems.length; j++) {
									AttachedItem attachedItem = (AttachedItem) esAttachedItems
											.open(idsetAttachedItems[j],
													selAttachedItem);
									if (!attachedItem
											.fileExistsOnAttachmentServer(svr)) {
										// In remove mode, a maintenance history line is written
										// before the delete. The deletion stays pending in the set
										// until saveChanges runs below.
										if (remove) {
											(new AttachedItem.HistoryLineByMaintenance(
													attachedItem)).run();
											esAttachedItems
													.delete(idsetAttachedItems[j]);
											AppLog.log(
													"System",
													"Attachment "
															+ attachedItem
																	.toString()
															+ " removed");
										} else {
											AppLog
													.log(
															"System",
															"Attachment "
																	+ attachedItem
																			.toString()
																	+ " is not on the attachment server");
										}
										// These counters count missing files in both modes, not
										// only real deletions.
										removed++;
										totalRemoved++;
									}

									totalChecked++;
									checked++;
									// In the check pass the progress text shows the entity name,
									// items checked so far, the entity's total and the missing
									// count, for example "Entity, 7, 20, 2". In the remove pass
									// the text is cleared.
									if (remove) {
										mon.setTaskName("");
									} else {
										mon
												.setTaskName(AppUIManager
														.getLabelText(
																281479984775310L,
																new String[] {
																		entities[i]
																				.getText(),
																		"" + checked,
																		""
																				+ idsetAttachedItems.length,
																		"" + removed }));
									}
								}

								// Changes are saved per entity and only in remove mode, so a
								// failure on a later entity does not undo deletions already saved.
								if (remove && esAttachedItems.isChanged()) {
									esAttachedItems.saveChanges();
								}
							} catch (Exception e) {
								AppLog
										.log("System",
												"an error occurred while processing attachments : "
														+ e.getMessage());
							}
						}
					}
				}

				// A check pass that finds missing files returns early, without the information
				// box, so the task can ask for confirmation. For example, 40 checked with 3
				// missing returns 3. With 0 missing it falls through and returns 0, and no
				// confirmation is asked.
				if (!remove && (totalRemoved != 0)) {
					AppLog
							.log("System", "Attachments check completed, "
									+ totalChecked
									+ " attachments checked, "
									+ totalRemoved
									+ " attachments are not on Attachment.");

					mon.setTaskName(AppUIManager.getLabelText(281479984775310L,
							new String[] {
									AppUIManager.getLabelText(281479347831277L),
									"" + totalChecked, "" + totalChecked,
									"" + totalRemoved }));
					return totalRemoved;
				}

				// Reached after a remove pass or a check pass with nothing missing; the
				// information box shows the log file path.
				AppLog.log("System", "Attachments check completed, "
						+ totalChecked + " attachments checked, "
						+ totalRemoved + " attachments removed.");

				mon.setTaskName(AppUIManager.getLabelText(281479984775310L,
						new String[] {
								AppUIManager.getLabelText(281479347831277L),
								"" + totalChecked, "" + totalChecked,
								"" + totalRemoved }));

				AppMessageBox.showInformation(taskName, 281479984775316L,
						new String[] { AppLog.getLogfile() });
			} finally {
				try {
					if (svr != null) {
						svr.close();
					}
				} catch (Throwable t) {
					/* ignore */
				}
			}
			return totalRemoved;
		}

		public boolean apply() {
			return true;
		}

		public void init() {
		}

		public String getText() {
			return AppDictionary.getInstance().getLabelText(281479579369602L);
		}
	}

	/**
	 * The initializing flag keeps the view selection restored by init from being reset when
	 * typeListOnValueChange runs.
	 */
	final class RemoveOldAtachmentVersionPage implements IAppPropertyPage,
			IAppPropertyPage.ITrackable {

		private AppComboBoxField itemTypeList;
		private AppViewListField itemViewList;
		private Button removeButton;
		private boolean initializing;

		public Control[] getTrackableControls() {
			return new Control[] { itemTypeList, itemViewList };
		}

		/**
		 * The type list holds only authorizable entities that have a history line attribute, and
		 * each list item carries its AppEntityInfo as its data value. The remove button is kept in
		 * a field so typeListOnValueChange can enable it.
		 */
		public void createPage(Composite parent) {
			AppPropertyGroup group = new AppPropertyGroup(parent, SWT.NONE,
					633318816154192L, parent.getDisplay().getSystemImage(
							SWT.ICON_INFORMATION));

			itemTypeList = new AppComboBoxField(AppUIManager.getSession(),
					group.getControlPanel(), SWT.NONE);
			itemTypeList.setLabelText(281478679756801L);
			itemTypeList.setRequired(true);

			itemViewList = new AppViewListField(AppUIManager.getSession(),
					group.getControlPanel(), SWT.NONE);
			itemViewList.setLabelText(2244L);
			itemViewList.setViewsReadonly(true);

			itemViewList.setRequired(true);

			AppEntityInfo[] entitInfos = AppObjectModel
					.getAllAuthorizableEntities();
			List<AppComboBoxField.ListItem> v = new ArrayList<AppComboBoxField.ListItem>();

			// Filter out all the entities without an history line
			for (int i = 0; i < entitInfos.length; i++) {
				if (entitInfos[i].getHistoryLineAttributeID() != null) {
					AppComboBoxField.ListItem item = 
							new AppComboBoxField.ListItem ( entitInfos[i].getText(), entitInfos[i] );
					v.add(item);
				}
			}

			itemTypeList.setItems(v.toArray(new AppComboBoxField.ListItem[v
					.size()]));

			// Every type change rebinds the view list to the newly selected entity.
			itemTypeList.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					typeListOnValueChange();
				}
			});

			// Add the [Remove] button
			AppLabelButton lblButton = new AppLabelButton(group
					.getControlPanel());
			lblButton.setLabelText(633318816154189L);
			lblButton.setButtonText(633318816154203L);
			lblButton.getButton().pack();
			lblButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					removeOldAttachmentVersion();
				}
			});

			removeButton = lblButton.getButton();
			itemTypeList.setSelectedIndex(0);
		}

		/**
		 * In debug builds an information box first shows the chosen type and view. The task runs
		 * inside a progress box that is closed in finally, and any exception is shown as an error.
		 */
		private void removeOldAttachmentVersion() {

			if (AppCompilerDirectives.DEBUG) {
				AppMessageBox.showInformation("Test Info",
						"To remove old attachment versons on "
								+ itemTypeList.getSelectedItem()
								+ " based on view "
								+ itemViewList.getSelectedItem());
			}
			AppProgressBox pb = new AppProgressBox(
					AppAttachmentPropertySheet.this.getParentShell(),
					AppUIManager.getCaptionText(633318816154192L, false));
			try {
				pb.run(false, false, new RemoveOldAttachment());
			} catch (Exception e) {
				AppMessageBox.showError(e);
			} finally {
				pb.close();
			}
		}

		/**
		 * Reads the view and type currently selected in the page, not the saved settings. If the
		 * view has a filter, its where clause is used; otherwise an empty AppWhere is used. Each
		 * item found is cast to AttachedItemVersionController, so the chosen entity's objects must
		 * implement it. Pending changes are saved once, after every item has been processed.
		 */
		private final class RemoveOldAttachment implements
				IRunnableWithProgress {
			public void run(IProgressMonitor mon)
					throws InvocationTargetException, InterruptedException {

				mon.beginTask(AppUIManager
						.getLabelText(633318816154192L),
						IProgressMonitor.UNKNOWN);

				AppOID selectedView = (AppOID) itemViewList
						.getValueAsOID();
				AppEntityHome sdLFCHome = AppUIManager
						.getSession().getEntityHome(
								((AppEntityInfo) itemTypeList.getValue()).getID());

				IAppViewInfo viewInfo = AppUIManager.getDataViewManager()
						.getView(selectedView);
				
				if (AppCompilerDirectives.DEBUG) {
					AppDebug.println(
						"[AppAttachmentPropertyPage] removeOldAttachmentVersions - viewInfo "
								+ viewInfo);
				}
				AppWhere where = new AppWhere();
				if (viewInfo != null && viewInfo.getFilterInfo() != null) {
					where = viewInfo.getFilterInfo().getWhere(
							AppUIManager.getSession());
				}
				IAppEntitySet entitySet = sdLFCHome.find(
						new AppAttributeSelection(), where);

				AppOID[] idList = entitySet.getIdList();

				if (AppCompilerDirectives.DEBUG) {
					AppDebug
							.println("[AppAttachmentPropertySheet.RemoveOldAttachmentVersionPage] removeOldAttachmentVersion - selected "
									+ idList.length + " items");
				}

				for (int i = 0; i < idList.length; i++) {
					AttachedItemVersionController entity = (AttachedItemVersionController) entitySet
							.open(idList[i]);

					if (AppCompilerDirectives.DEBUG) {
						AppDebug
								.println("[AppAttachmentPropertySheet.RemoveOldAttachmentVersionPage] removeOldAttachmentVersion - perform On "
										+ entity);
					}
					entity.removeOldAttachmentVersion();
				}
				if (entitySet.isChanged()) {
					entitySet.saveChanges();

				}
				mon.done();
			}
		}

		/**
		 * Takes the entity from the selected item's data value, enables the remove button, and
		 * rebinds the view list to that entity with view type 1. Outside init it selects the first
		 * view; during init it keeps the view that init restored.
		 */
		private void typeListOnValueChange() {
			AppEntityInfo entityInfo = (AppEntityInfo) itemTypeList
					.getSelectedDataValue();

			if (AppCompilerDirectives.DEBUG) {
				AppDebug
						.println("[AppAttachmentPropertySheet.RemoveOldAttachmentVersionPage] typeListOnValueChange - "
								+ entityInfo + " selected");
			}

			removeButton.setEnabled(true);

			itemViewList.setEntityInfo(entityInfo);
			itemViewList.setViewTypes(new AppIntList(new int[] { 1 }));

			if (!this.initializing) {
				itemViewList.setSelectedIndex(0);
			}
		}

		/**
		 * If no type is selected it returns true without saving anything. Otherwise it saves the
		 * type's ID and the view OID under the setting IDs that init reads. Any throwable shows an
		 * error and returns false.
		 */
		public boolean apply() {
			AppSession session = AppUIManager.getSession();

			try {
				if (AppCompilerDirectives.DEBUG) {
					AppDebug.println("[ROAVPage] apply - Item Type : "
							+ itemTypeList.getSelectedItem());
					AppDebug.println("[ROAVPage] apply - View Type : "
							+ itemViewList.getSelectedItem().getClass());
				}

				AppEntityInfo info = (AppEntityInfo) itemTypeList.getValue();
				if (info == null) {
					return true;
				}

				AppGeneralSettings.saveAppOIDSetting(
						session,
						633318816154195L, info.getID());

				AppGeneralSettings.saveAppOIDSetting(
						session,
						633318816154199L, itemViewList
								.getValueAsOID());

			} catch (Throwable t) {
				AppMessageBox.showError(t);
				return false;
			}
			return true;
		}

		public String getText() {
			return AppUIManager.getLabelText(633318816154192L);
		}

		/**
		 * Restores the saved type and view, or falls back to the first entries when no type is
		 * stored. initializing stays true across the call to typeListOnValueChange, so the
		 * restored view is not replaced by the first one.
		 */
		public void init() {
			AppEntityInfo info = 
				(AppEntityInfo) AppObjectModel.getEntityInfo(AppGeneralSettings.getValueAsOID(
					633318816154195L));

			if (AppCompilerDirectives.DEBUG) {
				AppDebug.println("[ROAVPage] init - Item Type : " + info);
				AppDebug.println("[ROAVPage] init - View Type : "
						+ AppGeneralSettings
								.getValueAsOID(633318816154199L));
			}

			initializing = true;

			if (info == null) {
				itemTypeList.setSelectedIndex(0);
				itemViewList.setSelectedIndex(0);
			} else {
				itemTypeList.setSelectedItem(info);
				itemViewList.setSelectedItem(AppGeneralSettings
						.getValueAsOID(633318816154199L));
			}

			typeListOnValueChange();

			initializing = false;
		}
	}

}
