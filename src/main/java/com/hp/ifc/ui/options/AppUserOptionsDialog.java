/*
 * Builds the current user's options sheet as ten tabbed pages, each an IAppPropertyPage that
 * creates its widgets in createPage, loads values in init and writes them in apply. init reads
 * widgets that createPage creates, so createPage must run first for each page. Settings go to two
 * stores. Format fields are bound through the shared binder to an entity that initialize opens for
 * the session's account, and the sheet-level apply saves that entity. Other settings go into the
 * per-user resource manager, which each page writes in its own apply. Pages mark the sheet
 * modified through setDirty, and close disposes the binder.
 */
package com.hp.ifc.ui.options;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppChangePasswordDialog;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppFontCustomizer;
import com.hp.ifc.ui.AppLabelButton;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.IImageProvider;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppChooseFolderField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * User level options
 */
public final class AppUserOptionsDialog extends AppPropertySheet {

	/**
	 * Shared binder that holds the entity opened in initialize. Every data field created through
	 * AppUIManager.createDataField with this binder edits an attribute of that entity. This covers
	 * createGroup, the date and time fields of FormFormatsPage, and the number and currency pages.
	 * apply saves the entity and close disposes the binder.
	 */
	private final AppDataBinder binder = new AppDataBinder();

	public static final String REVISION = "$Revision: 102 $";

	/**
	 * The sheet title comes from a label text. The sheet also gets help context 4 and the
	 * "Options" icon.
	 */
	public AppUserOptionsDialog(Shell shell) {
		super(shell, AppUIManager.getLabelText(3513450500L));
		setHelpContextID(4);
		setIcon("Options");
	}

	protected IAppPropertyPage[] getInitialPages() {
		// Each call builds new page instances, so every page starts with unset widget fields until
		// its createPage runs.
		return new IAppPropertyPage[] { new GeneralPage(), new AccountsPage(), new ApplicationsPage(), new AdvancedPage(),
				new FormFormatsPage(), new NumberFormatsPage(), new CurrencyFormatsPage(), new DatePage(), new TimePage(),
				new OtherPage(), };
	}

	protected void initialize() {
		try {
			// Lists every attribute the format pages bind to, so the entity is opened with those
			// attributes loaded. For example, DatePage's style fields 281479105347693/699/705 and
			// the number and currency style attributes are all listed here.
			AppAttributeSelection as = new AppAttributeSelection();
			as.putValue(21L);
			as.putValue(29L);

			// These three attributes are requested together with their own nested attribute
			// selection. They are the same three that FormFormatsPage places in its date and time
			// group.
			as.putValue(281479105347732L, new AppAttributeSelection(351478L));
			as.putValue(281479105347729L, new AppAttributeSelection(351478L));
			as.putValue(281479105347735L, new AppAttributeSelection(351478L));

			as.putValue(281479105347693L);
			as.putValue(281479105347699L);
			as.putValue(281479105347705L);
			as.putValue(281479105347711L);
			as.putValue(281479105347717L);
			as.putValue(281479105347723L);

			as.putValue(281479141720547L);
			as.putValue(281479141720538L);
			as.putValue(281479141720551L);
			as.putValue(281479141720563L);
			as.putValue(281479141720566L);
			as.putValue(281479141720548L);
			as.putValue(281479141720554L);
			as.putValue(281479141720557L);
			as.putValue(281479141720560L);

			as.putValue(281479141720591L);
			as.putValue(281479141720587L);
			as.putValue(281479141720597L);
			as.putValue(281479141720609L);
			as.putValue(281479141720612L);
			as.putValue(281479141720594L);
			as.putValue(281479141720600L);
			as.putValue(281479141720603L);
			as.putValue(281479141720606L);

			// Opens the entity of home 201 whose key is the session's account ID, restricted to
			// the selection built above.
			IAppEntity e = AppUIManager.getEntityHome(201L).open(AppUIManager.getSession().getAccountID(), as);
			// Editing is started before binding, so changes made in bound fields land in an open
			// edit that apply later commits with saveEdit.
			e.beginEdit(false);
			binder.setEntity(e, false);
			binder.setFieldsReadonly(false);
			// Clears the dirty flag once the entity is loaded and bound, so the sheet starts out
			// unmodified.
			setDirty(false);

		} catch (Throwable t) {
			// On any failure the error is shown with the sheet title as caption, and no entity is
			// bound.
			AppMessageBox.showError(getText(), t);
		}
	}

	/**
	 * Commits the bound entity only when it reports changes, and then clears the
	 * AppDataFormManager cache. Returns true when nothing changed or the save succeeded. If saving
	 * fails, it shows the error and returns false.
	 */
	protected boolean apply() {
		try {
			if (binder.getEntity().isChanged()) {
				binder.getEntity().saveEdit();
				AppDataFormManager.clearCache();
			}

			return true;
		} catch (Throwable t) {
			AppMessageBox.showError(getText(), t);
			return false;
		}
	}

	public boolean close() {
		// The binder is disposed before the superclass closes the sheet, and the superclass result
		// is returned unchanged.
		binder.dispose();
		return super.close();
	}

	// =========================================================================
	// GENERAL PAGE
	// =========================================================================

	static class GeneralPage implements IAppPropertyPage {

		/**
		 * Combo of languages whose item values are Integer locale IDs. initLanguages fills it and
		 * apply reads it.
		 */
		private AppComboBoxField lfLanguages;
		private AppPropertyGroup pgRefreshViews;
		private AppChooseFolderField oOutputFolder;
		private AppNumberField oPollingRate;

		public void createPage(Composite parent) {
			AppSession session = AppUIManager.getSession();
			IImageProvider ip = AppUIManager.getImageProvider();

			// LOCALIZATION

			AppPropertyGroup pgLocalization = new AppPropertyGroup(parent, SWT.NONE, 1000117L, ip.getImage(
					"Rule", 32));
			// The language list is required, and it is filled from the language entity home right
			// after creation.
			lfLanguages = new AppComboBoxField(session, pgLocalization.getControlPanel(), SWT.NONE);
			lfLanguages.setLabelText(AppUIManager.getLabelText(422498L));
			lfLanguages.setRequired(true);
			initLanguages(lfLanguages);

			// REPORTS

			AppPropertyGroup pgReporting = new AppPropertyGroup(parent, SWT.NONE, 281479487553541L, ip.getImage(
					"AnalyzedData", 32));
			// Required folder field. init fills it from the "OutputFolder" property, and apply
			// writes the field back to that property.
			oOutputFolder = new AppChooseFolderField(session, pgReporting.getControlPanel(), SWT.NONE);
			oOutputFolder.setRequired(true);
			oOutputFolder.setLabelText(AppUIManager.getLabelText(281479487553540L));

			// REFRESH VIEWS

			pgRefreshViews = new AppPropertyGroup(parent, SWT.CHECK, 281480063942657L, ip.getImage("Active", 32));

			// pgRefreshViews is a checkable group, and its checked state serves as the on/off
			// switch for view refresh in both init and apply.
			Label oMinutes = new Label(pgRefreshViews.getControlPanel(), SWT.LEFT);
			oMinutes.setText(AppUIManager.getLabelProvider().getLabelText(281480063942663L));

			oPollingRate = new AppNumberField(session, pgRefreshViews.getControlPanel(), SWT.NONE);
			// Accepts 1 to 999 with at most three characters. A stored rate of 0 is reserved to
			// mean refresh is off, so 0 is excluded here.
			oPollingRate.setMinValue(1);
			oPollingRate.setMaxValue(999);
			oPollingRate.setMaxLength(3);
			oPollingRate.setRequired(true);
			oPollingRate.setLabelText(AppUIManager.getLabelText(281480047493126L));
			oPollingRate.setWhatsThisHelpID(oPollingRate, 281480047493121L);
			oPollingRate.setSuffixText(281480121352193L);
		}

		public String getText() {
			return AppUIManager.getLabelText(244514824L);
		}

		public boolean apply() {
			// Save-apply for language selection

			int lcid = ((Integer) lfLanguages.getSelectedItem()).intValue();
			// The locale-related work runs only when the chosen locale ID differs from the
			// session's current one. Reselecting the same language does none of this cache work.
			if (lcid != AppUIManager.getSession().getLocale()) {

				// Mark the locale dependent caches as stale
				AppCacheManager.setAsUnFresh(205L);
				// The two caches are marked stale before the locale changes. Only after that is
				// the new locale set on the session and persisted.
				AppCacheManager.setAsUnFresh(206L);

				// Attempt to save the Locale and update the current session.

				AppUIManager.getSession().setLocale(lcid);
				// The session locale is updated first, and then the choice is persisted through
				// saveLocale as an AppOID built from the locale ID.
				AppUIManager.getSession().saveLocale(new AppOID(lcid));

				// Attempt to purge cached data.

				try {
					// Failures in purging and in the form metadata reload are swallowed, so a
					// language change still completes and apply returns true.
					AppCacheManager.purgeCache();
				} catch (Throwable t) {
					// Ignore
				}

				// Attempt to update the metadata cache.
				try {
					AppDataFormManager.clearCache();
					AppForms.getSingleton().refreshData(AppUIManager.getSession());
				} catch (Throwable t) {
					// Ignore
				}
			}

			AppResourceManager rm = AppUIManager.getUserResources();

			rm.setProperty("OutputFolder", oOutputFolder.getValue());

			// View Properties
			Object vPollingRate = oPollingRate.getValue();
			// The global setting is read again here rather than cached, so apply uses its current
			// value.
			boolean enableRefresh = AppGeneralSettings.getValueAsBoolean(281478305087811L);
			// Stores the field value only when refresh is globally enabled, the group is checked
			// and the value is an Integer. Otherwise it stores 0. For example, with refresh
			// enabled, the group checked and 20 typed in, the stored value is 20. If the group is
			// unchecked, 0 is stored, and init then shows refresh as off.
			Integer iPollingRate = (enableRefresh && pgRefreshViews.getChecked() && vPollingRate instanceof Integer) ? (Integer) vPollingRate
					: new Integer(0);
			rm.setProperty("Console.PollingRate", iPollingRate);

			return true;
		}

		/**
		 * Loads the output folder and the refresh settings. The output folder defaults to the user
		 * folder from AppSystem when no property is stored.
		 */
		public void init() {
			AppResourceManager rm = AppUIManager.getUserResources();

			boolean enableRefresh = AppGeneralSettings.getValueAsBoolean(281478305087811L);

			// This first checked state is overwritten a few lines below once the stored rate is
			// known.
			pgRefreshViews.setChecked(enableRefresh);

			// Reports
			oOutputFolder.setValue(rm.getProperty("OutputFolder", AppSystem.getUserFolder()));

			// View Properties
			Integer i = (Integer) rm.getProperty("Console.PollingRate", new Integer(0));
			// The stored value is null-checked even though a default is supplied, so a null
			// property counts as rate 0.
			int iRate = (i != null) ? i.intValue() : 0;
			// The group is checked and the field enabled only if refresh is globally on and the
			// stored rate is positive. For example, a stored rate of 30 shows a checked group with
			// 30. A stored 0 shows an unchecked group, with the field disabled and prefilled with
			// 15.
			pgRefreshViews.setChecked(enableRefresh && iRate > 0);
			oPollingRate.setEnabled(enableRefresh && iRate > 0);
			oPollingRate.setValue((iRate > 0) ? i : new Integer(15));

			// When the global setting is off, the whole refresh group is disabled, whatever rate
			// is stored.
			pgRefreshViews.setEnabled(enableRefresh);
		}

		/**
		 * Fills the language combo from every record of entity home 204, reading two attributes.
		 * Record field 0 becomes the display text and field 1 the locale ID. The item whose ID
		 * equals the session locale is selected. If no record matches, null is passed to setValue
		 * and setSelectedItem. If the home is null, the combo stays empty.
		 */
		private void initLanguages(AppComboBoxField cb) {
			AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(204L));
			if (eh != null) {
				List<AppComboBoxField.ListItem> fills = new ArrayList<AppComboBoxField.ListItem>();
				AppAttributeSelection as = new AppAttributeSelection();
				as.putValue(2042L);
				as.putValue(2044L);

				IAppEntitySet es = eh.find(as, null);
				AppRecordset rs = es.getRecordset();
				AppField[] fs = rs.getFields();
				// The fields are taken by position, in the order the attributes were added to the
				// selection.
				AppField fText = fs[0];
				AppField fLCID = fs[1];

				int assignedLCID = AppUIManager.getSession().getLocale();
				AppComboBoxField.ListItem assignedItem = null;
				while (!rs.getEOF()) {
					int lcid = fLCID.getInt();

					// Each item's value is its locale ID as an Integer, which apply casts back
					// with intValue.
					AppComboBoxField.ListItem li = new AppComboBoxField.ListItem(fText.getString(), new Integer(lcid));
					if (lcid == assignedLCID) {
						assignedItem = li;
					}

					fills.add(li);
					rs.moveNext();
				}
				lfLanguages.setItems(fills.toArray());
				lfLanguages.setValue(assignedItem);
				lfLanguages.setSelectedItem(assignedItem);
			}
		}
	}

	// =========================================================================
	// ACCOUNTS PAGE
	// =========================================================================

	class AccountsPage implements IAppPropertyPage {
		/**
		 * Holds no state, and its apply and init do nothing. The two buttons open their dialogs at
		 * once, so nothing is left for apply to write.
		 */
		public String getText() {
			return AppUIManager.getCaptionText(988610562L, false);
		}

		public boolean apply() {
			return true;
		}

		public void init() {
		}

		public void createPage(Composite parent) {
			IImageProvider ip = AppUIManager.getImageProvider();

			// Accounts
			AppPropertyGroup pgAccounts = new AppPropertyGroup(parent, SWT.NONE, 4813160450L, ip.getImage("Account", 32));

			AppLabelButton accntButton = new AppLabelButton(pgAccounts.getControlPanel());
			// The label and button texts are resource IDs resolved by AppLabelButton. A click goes
			// to accountsClick.
			accntButton.setLabelText(4813160451L);
			accntButton.setButtonText(988610562L);
			accntButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					accountsClick();
				}
			});
			AppPropertyGroup pgChangePassword = new AppPropertyGroup(parent, SWT.NONE,
					201L, ip.getImage("PasswordConfiguration", 32));

			AppLabelButton chgPassButton = new AppLabelButton(pgChangePassword.getControlPanel());
			chgPassButton.setLabelText(281478541869057L);
			chgPassButton.setButtonText(281478541869059L);
			// Opens the change-password dialog for the session's account.
			chgPassButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					changePasswordClick();
				}
			});
		}

		/**
		 * With exactly one account subgroup, this edits the default application account directly
		 * in AppApplAccountDialog, keyed by its subkey name. If that default account is null,
		 * nothing opens. Any other count, including zero, opens the full user-accounts dialog
		 * instead. Errors from the single-account dialog are shown in a message box.
		 */
		private void accountsClick() {
			AppSettingsGroup allAccounts = AppSettings.getCUAccounts();
			if (allAccounts.getSubGroupCount() == 1) {
				AppApplAccount acc = AppApplAccount.getDefaultApplAccount();
				if (acc != null) {
					try {
						AppApplAccountDialog dlg = new AppApplAccountDialog(getShell(), acc.getSubkeyName());
						dlg.open();

					} catch (Throwable t) {
						AppMessageBox.showError(t);
					}
				}
			} else {
				AppUserAccountsDialog uaDlg = new AppUserAccountsDialog(getShell());
				uaDlg.open();
			}
		}

		private void changePasswordClick() {
			AppChangePasswordDialog dlg = new AppChangePasswordDialog(getShell());
			// The dialog is opened for the session's account ID, and then show is called on it.
			dlg.open(null, false, AppUIManager.getSession().getAccountID(), true);
			dlg.show();
		}
	}

	// =========================================================================
	// OTHER PAGE
	// =========================================================================

	class OtherPage implements IAppPropertyPage {

		/**
		 * Checkable group whose checked state is stored as
		 * "FieldSelectionPopupMenu.ApplyConsecutiveStyle". The limit field sits inside the same
		 * group.
		 */
		private AppPropertyGroup menuStyleGroup;
		private AppNumberField eMenuItemLimit;

		public String getText() {
			return AppUIManager.getCaptionText(1000077L, false);
		}

		/**
		 * Writes both popup-menu properties and then calls rm.save, which persists the user
		 * resource manager.
		 */
		public boolean apply() {
			AppResourceManager rm = AppUIManager.getUserResources();

			rm.setProperty("FieldSelectionPopupMenu.ApplyConsecutiveStyle", new Boolean(menuStyleGroup.getChecked()));

			// Fall back to the default limit when the field is empty
			if (eMenuItemLimit.getValue() == null) {
				// The default is written into the field itself, so after apply the page shows 300
				// rather than an empty field.
				eMenuItemLimit.setValue(new Integer(300));
			}
			rm.setProperty("FieldSelectionPopupMenu.MenuItemLimit", eMenuItemLimit.getValue());

			rm.save();
			return true;
		}

		public void init() {
			AppResourceManager rm = AppUIManager.getUserResources();

			// The consecutive-style flag defaults to true when not stored.
			menuStyleGroup.setChecked(rm.getProperty("FieldSelectionPopupMenu.ApplyConsecutiveStyle", true));

			// A missing limit is seeded with 300 directly in the resource manager before it is
			// shown. That value stays in memory until something calls save.
			if (rm.getProperty("FieldSelectionPopupMenu.MenuItemLimit") == null) {
				rm.setProperty("FieldSelectionPopupMenu.MenuItemLimit", new Integer(300));
			}
			eMenuItemLimit.setValue(rm.getProperty("FieldSelectionPopupMenu.MenuItemLimit"));
		}

		public void createPage(Composite parent) {
			AppSession session = AppUIManager.getSession();
			IImageProvider ip = AppUIManager.getImageProvider();

			menuStyleGroup = new AppPropertyGroup(parent, SWT.CHECK, 633318813467165L, ip.getImage("Menu", 32));

			Label label = new Label(menuStyleGroup.getControlPanel(), SWT.LEFT | SWT.WRAP);
			label.setText(AppUIManager.getLabelProvider().getLabelText(633318813467168L));

			eMenuItemLimit = new AppNumberField(session, menuStyleGroup.getControlPanel(), SWT.NONE);
			eMenuItemLimit.setLabelText("");
			// Integer-typed, with 1 to 1000 accepted and at most three characters typed.
			eMenuItemLimit.setDataType(AppDataTypes.get(AppInteger.class));
			eMenuItemLimit.setMaxLength(3);
			eMenuItemLimit.setMinValue(1);
			eMenuItemLimit.setMaxValue(1000);
		}
	}

	// =========================================================================
	// APPLICATIONS PAGE
	// =========================================================================

	class ApplicationsPage implements IAppPropertyPage {

		/**
		 * Table of applications with three sub items per row: sub item 0 is the command line, 1 is
		 * the working directory and 2 is the AppOID of the application record.
		 */
		private AppListView lvApplications;
		private Button bModify;
		private Button bReset;

		/**
		 * Applications edited since the last apply, keyed by their display text and holding the
		 * list item itself. apply writes only these entries, and Reset is enabled only for them.
		 */
		private Map<String, AppListView.ListItem> vChangedValues = new HashMap<String, AppListView.ListItem>();

		/**
		 * The model handed to the list view. modify and reset change items in place and then set
		 * this same list again so the table redraws.
		 */
		private List<AppListView.ListItem> lItems = new ArrayList<AppListView.ListItem>();

		public String getText() {
			return AppUIManager.getCaptionText(2774532098L, false);
		}

		public boolean apply() {
			// Writes each edited application as two properties in the application resources. Both
			// keys are built from sub item 2, then "F", then the attribute number.
			// initApplications reads the same keys, built there from Long.toString of the object
			// ID.
			Iterator<AppListView.ListItem> it = vChangedValues.values().iterator();
			while (it.hasNext()) {
				AppListView.ListItem listItem = (AppListView.ListItem) it.next();

				AppSmartLinkActionInfo.getResourcesApplications().setProperty(
						listItem.getSubItem(2) + "F" + 415969L,
						listItem.getSubItem(0));

				AppSmartLinkActionInfo.getResourcesApplications().setProperty(
						listItem.getSubItem(2) + "F" + 415980L,
						listItem.getSubItem(1));
			}
			// Clearing the map and then calling itemActivate disables Reset, because no item
			// counts as changed after apply.
			vChangedValues.clear();
			itemActivate();
			return true;
		}

		/**
		 * Lays the page out with a FormLayout: the toolbar at the top right, the table filling the
		 * space between the toolbar and the buttons, and Modify and Reset side by side at the
		 * bottom. Double-clicking a row does the same as Modify.
		 */
		public void createPage(Composite parent) {
			FormLayout formLayout = new FormLayout();
			formLayout.marginHeight = 5;
			formLayout.marginWidth = 5;
			parent.setLayout(formLayout);

			lvApplications = new AppListView(parent);
			lvApplications.getDelegate().addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent e) {
					modify();
				}
			});
			lvApplications.getDelegate().addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent e) {
					itemActivate();
				}
			});

			Composite toolbar = lvApplications.getDelegate().createToolBar(parent);

			// The list is filled before the Modify and Reset buttons exist, and both buttons start
			// disabled until a row is selected.
			initApplications();

			bModify = new Button(parent, SWT.PUSH);
			bModify.setText(AppUIManager.getLabelProvider().getLabelText(2245L) + "...");
			bModify.setEnabled(false);
			bModify.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					modify();
				}
			});

			bReset = new Button(parent, SWT.PUSH);
			bReset.setText(AppUIManager.getLabelProvider().getLabelText(1000046L));
			bReset.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					reset();
				}
			});
			bReset.setEnabled(false);

			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			toolbar.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(toolbar, 3);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(bModify, -5);
			lvApplications.getDelegate().getTable().setLayoutData(fd);

			// Both buttons get the larger of their two preferred widths, so they are the same
			// size.
			int maxWidth = SWTUtils.getMaximumWidth(new Control[] { bModify, bReset });

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.width = maxWidth;
			fd.bottom = new FormAttachment(100, 0);
			bModify.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(bModify, 10);
			fd.width = maxWidth;
			fd.bottom = new FormAttachment(100, 0);
			bReset.setLayoutData(fd);
		}

		/**
		 * Restores the first selected application to the values in its database record. It loads
		 * attributes 415969 and 415980 from home 415961 where attribute 21 equals the item's
		 * AppOID. The item is then dropped from the pending changes, so apply will not write it.
		 * If no record is found, the sub items keep their current values, but the item is still
		 * removed from the map.
		 */
		private void reset() {
			if (lvApplications.getSelectedItems().length > 0) {
				Object oSelItem = lvApplications.getSelectedItems()[0];
				if (oSelItem instanceof AppListView.ListItem) {
					AppListView.ListItem listItem = (AppListView.ListItem) oSelItem;

					AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(415961L));
					AppAttributeSelection as = new AppAttributeSelection();
					as.putValue(415969L);
					as.putValue(415980L);

					AppRecordset rs = eh.load(as, new AppWhere(21L, listItem.getSubItem(2)));
					if (rs != null && rs.getRecordCount() > 0) {
						rs.moveFirst();
						AppField fCommandline = rs.getField(0);
						AppField fWorkingDirectory = rs.getField(1);

						listItem.setSubItem(0, fCommandline.getString());
						listItem.setSubItem(1, fWorkingDirectory.getString());
					}

					// The map is keyed by display text, the same key that modify uses with put.
					vChangedValues.remove(listItem.getText());
					setDirty(true);
					lvApplications.getDelegate().setModel(lItems);
				}
			}
		}

		/**
		 * Opens ApplicationDialog for the first selected item. Changes are taken only when the
		 * dialog returns 0 and at least one of the two values differs. For example, keeping the
		 * command line but changing the directory still records the item and marks the sheet
		 * dirty. Closing with any other result leaves the item untouched.
		 */
		private void modify() {
			if (lvApplications.getSelectedItems().length > 0) {
				AppListView.ListItem listItem = lvApplications.getSelectedItems()[0];
				String sCommandLine = ((String) listItem.getSubItem(0));
				String sWorkDirectory = ((String) listItem.getSubItem(1));

				ApplicationDialog dlg = new ApplicationDialog(getShell(), listItem.getText(), sCommandLine, sWorkDirectory);
				int result = dlg.open();
				if (result == 0 && (!sCommandLine.equals(dlg.commandLine) || !sWorkDirectory.equals(dlg.directory))) {
					listItem.setSubItem(0, dlg.commandLine);
					listItem.setSubItem(1, dlg.directory);

					// Recording the item here is what lets apply write it and enables Reset for
					// it.
					vChangedValues.put(listItem.getText(), listItem);
					setDirty(true);
					itemActivate();
					lvApplications.getDelegate().setModel(lItems);
				}
			}
		}

		/**
		 * Modify needs any selection. Reset also needs the first selected item to have a change
		 * that has not been applied yet.
		 */
		protected void itemActivate() {
			AppListView.ListItem[] selectedItems = lvApplications.getSelectedItems();
			bModify.setEnabled(selectedItems.length > 0);
			bReset.setEnabled(selectedItems.length > 0 && vChangedValues.containsKey(selectedItems[0].getText()));
		}

		public void init() {
		}

		protected void initApplications() {
			// Three columns with fixed widths of 100, 150 and 146 pixels: name, command line and
			// working directory.
			lvApplications.addColumn(AppUIManager.getLabelText(415964L), 100, SWT.LEFT);
			lvApplications.addColumn(AppUIManager.getLabelText(415970L), 150, SWT.LEFT);
			lvApplications.addColumn(AppUIManager.getLabelText(415981L), 146, SWT.LEFT);

			AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(415961L));
			AppAttributeSelection as = new AppAttributeSelection();
			as.putValue(21L);
			as.putValue(415979L);
			as.putValue(415969L);
			as.putValue(415980L);

			// Loads every application record with four attributes, and the fields are read below
			// by position in the order added: ID, name, command line, working directory.
			AppRecordset rs = eh.load(as, null);

			if (rs != null && rs.getRecordCount() > 0) {
				rs.moveFirst();
				AppField[] fs = rs.getFields();
				AppField fObjectID = fs[0];
				AppField fName = fs[1];
				AppField fCommandline = fs[2];
				AppField fWorkingDirectory = fs[3];

				while (!rs.getEOF()) {

					// The decimal string of the object ID prefixes the resource keys, and apply
					// writes overrides under matching keys.
					String applID = Long.toString(fObjectID.getLong());

					String commandline = fCommandline.getString();
					String workingDirectory = fWorkingDirectory.getString();

					// User overrides stored in the application resources take precedence
					Object oCommandline = AppSmartLinkActionInfo.getResourcesApplications()
							.getProperty(applID + "F" + 415969L);

					Object oWorkingDirectory = AppSmartLinkActionInfo.getResourcesApplications()
							.getProperty(applID + "F" + 415980L);

					// Only a non-empty String override replaces the database value, so an empty
					// stored string leaves the default shown.
					if (oCommandline != null && oCommandline instanceof String && (((String) oCommandline).length() > 0)) {
						commandline = (String) oCommandline;
					}

					if (oWorkingDirectory != null && oWorkingDirectory instanceof String
							&& (((String) oWorkingDirectory).length() > 0)) {
						workingDirectory = (String) oWorkingDirectory;
					}

					Image image = AppUIManager.getImageProvider().getImage("Application", 16);
					Image normalImage = AppUIManager.getImageProvider().getImage("Application", 32);
					AppListView.ListItem lItem = new AppListView.ListItem(fName.getString(), image, normalImage);
					// The AppOID stored as sub item 2 is what apply and reset use to identify the
					// record.
					lItem.setSubItems(commandline, workingDirectory, new AppOID(fObjectID.getLong()));
					lItems.add(lItem);
					rs.moveNext();
				}
			}
			// The model is set even when no records were found, which leaves an empty table.
			lvApplications.getDelegate().setModel(lItems);

		}

		/**
		 * Edits one application's command line and directory. The values passed in are shown, and
		 * after OK the commandLine and directory fields hold the edited text, which modify reads
		 * once open returns.
		 */
		private class ApplicationDialog extends AppDialog {

			AppEditField fName;
			AppEditField fCommand;
			AppEditField fDirectory;

			String name;
			String commandLine;
			String directory;

			public ApplicationDialog(Shell shell, String name, String commandLine, String directory) {
				super(shell);
				setText(415964L);
				this.name = name;
				this.commandLine = commandLine;
				this.directory = directory;
				setResizable();
			}

			protected Control createDialogArea(Composite parent) {
				Composite composite = (Composite) super.createDialogArea(parent);

				// The four margins are set on a RowLayout for the dialog body.
				RowLayout rlayout = new RowLayout();
				rlayout.marginLeft = 10;
				rlayout.marginRight = 10;
				rlayout.marginTop = 10;
				rlayout.marginRight = 10;
				composite.setLayout(rlayout);

				fName = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
				fName.setLabelText(AppUIManager.getLabelText(20L));
				// The name is shown read-only, so only the command line and directory can change.
				fName.setReadonly(true);

				new AppSeparator(AppUIManager.getSession(), composite, SWT.NONE);

				fCommand = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
				fCommand.setLabelText(415970L);
				fCommand.setFocus();
				fDirectory = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
				fDirectory.setLabelText(415981L);

				fName.setValue(name);
				fCommand.setValue(commandLine);
				fDirectory.setValue(directory);

				((Text) fCommand.getDelegate()).addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						checkOkButton();
					}
				});
				((Text) fDirectory.getDelegate()).addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						checkOkButton();
					}
				});

				return composite;
			}

			// OK is only enabled while both command line and directory are filled in
			private void checkOkButton() {
				String cmd = ((Text) fCommand.getDelegate()).getText();
				String dir = ((Text) fDirectory.getDelegate()).getText();
				// Button 0 is the button whose result modify treats as accepted.
				getButton(0).setEnabled(
						cmd != null && cmd.trim().length() != 0 && dir != null && dir.trim().length() != 0);
			}

			protected void okPressed() {
				// The values are copied out before super.okPressed, so they can still be read
				// after the dialog closes.
				name = (String) fName.getValueAsString();
				commandLine = (String) fCommand.getValueAsString();
				directory = (String) fDirectory.getValueAsString();
				super.okPressed();
			}
		}

	}

	// =========================================================================
	// ADVANCED PAGE
	// =========================================================================

	class AdvancedPage implements IAppPropertyPage {

		/**
		 * Widgets and state for notification, icon, cache, network and search settings. The five
		 * old* flags snapshot the notification checkboxes so apply can tell whether any of them
		 * changed.
		 */
		private Button cbPurgeCacheOnExit;
		private Button cbProvideSoundFeedback, cbFlashingTrayIcon4Group, cbEmailAssignment4Group;
		private Button cbFlashingTrayIcon, cbEmailAssignment, cbEmailApproval;
		private Button cbHideIconsInForms, cbHideIconsInViews;
		private Button cbViewCache;
		private Button gbDynamicPort;
		private Button gbStaticPort;
		private AppEditField eStaticPort;
		private Label lbLocalHttpPort;
		private AppEditField eLocalHttpPort;

		/**
		 * The search settings have no widgets on this page. They live in these fields, are edited
		 * through SearchOptionsDialog and are written by apply.
		 */
		private int nrOfMRUFilesShown = 0;
		private boolean showWarningAfterExceedingQR;
		private boolean startAdvancedFindAfterExceedingQR;
		private boolean promptWhenClearCriteria;

		/**
		 * Notification checkbox states as last loaded or applied. Comparing against them decides
		 * whether apply does the notification work.
		 */
		private boolean oldFlashingTrayIcon4Group, oldEmailAssignment4Group;
		private boolean oldFlashingTrayIcon, oldEmailAssignment, oldEmailApproval;

		public String getText() {
			return AppUIManager.getCaptionText(1000080L, false);
		}

		public boolean apply() {
			AppResourceManager rm = AppUIManager.getUserResources();

			// The notification block runs only if at least one of the five checkboxes differs from
			// its snapshot.
			if (oldFlashingTrayIcon4Group != cbFlashingTrayIcon4Group.getSelection()
					|| oldEmailAssignment4Group != cbEmailAssignment4Group.getSelection()
					|| oldFlashingTrayIcon != cbFlashingTrayIcon.getSelection()
					|| oldEmailAssignment != cbEmailAssignment.getSelection()
					|| oldEmailApproval != cbEmailApproval.getSelection()) {

				try {
					// Loads the class by name and calls its static five-Boolean method through
					// reflection. The Booleans are passed in the same order as the checkboxes in
					// the condition. Any Exception, including a missing class, is logged and the
					// properties below are still written.
					Class c = Class.forName("com.hp.itsm.common.ui.UICommon");
					c.getMethod("setUserOptionsGeneral", new Class[] {Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class}).invoke(
							null, new Object[] {new Boolean(cbFlashingTrayIcon4Group.getSelection()),
									new Boolean(cbEmailAssignment4Group.getSelection()), new Boolean(cbFlashingTrayIcon.getSelection()),
									new Boolean(cbEmailAssignment.getSelection()), new Boolean(cbEmailApproval.getSelection())});

				} catch (Exception e) {
					AppDebug.error(e);
				}

				rm.setProperty("Notification.FlashTrayIcon4Group", new Boolean(cbFlashingTrayIcon4Group.getSelection()));
				rm.setProperty("Notification.Email4Group", new Boolean(cbEmailAssignment4Group.getSelection()));
				rm.setProperty("Notification.FlashTrayIcon", new Boolean(cbFlashingTrayIcon.getSelection()));
				rm.setProperty("Notification.Email", new Boolean(cbEmailAssignment.getSelection()));
				rm.setProperty("Notification.EmailApproval", new Boolean(cbEmailApproval.getSelection()));

				// The snapshot is updated, so a second apply with no new changes skips this block.
				oldFlashingTrayIcon4Group = cbFlashingTrayIcon4Group.getSelection();
				oldEmailAssignment4Group = cbEmailAssignment4Group.getSelection();
				oldFlashingTrayIcon = cbFlashingTrayIcon.getSelection();
				oldEmailAssignment = cbEmailAssignment.getSelection();
				oldEmailApproval = cbEmailApproval.getSelection();

			}

			// The hide checkboxes are stored inverted: a checked "hide" box writes false to the
			// ShowPictures property.
			rm.setProperty("ShowPictures.Forms", new Boolean(!cbHideIconsInForms.getSelection()));
			rm.setProperty("ShowPictures.Views", new Boolean(!cbHideIconsInViews.getSelection()));

			// "Cache.Forms" is written as true on every apply, with no control on this page.
			rm.setProperty("Cache.Forms", Boolean.TRUE);
			rm.setProperty("Cache.Views", new Boolean(cbViewCache.getSelection()));

			rm.setProperty("QueryRestriction.ShowDialogWhenExceeded", new Boolean(showWarningAfterExceedingQR));
			rm.setProperty("QueryRestriction.StartAdvancedFind", new Boolean(startAdvancedFindAfterExceedingQR));
			rm.setProperty("Query.ShowMessageClearCriteria", new Boolean(promptWhenClearCriteria));

			rm.setProperty("AdvancedFind.NrOfMRUFilesShown", new Integer(nrOfMRUFilesShown));

			rm.setProperty("Notification.SoundFeedback", new Boolean(cbProvideSoundFeedback.getSelection()));

			rm.setProperty("Caching.PurgeOnExit", new Boolean(cbPurgeCacheOnExit.getSelection()));

			// A dynamic port is stored as 0, which init reads back as the dynamic choice.
			// Otherwise the static field's value is stored.
			if (gbDynamicPort.getSelection()) {
				rm.setProperty("Network.CallbackPort", new Integer(0));
			}
			else {
				rm.setProperty("Network.CallbackPort", eStaticPort.getValue());
			}

			rm.setProperty("Local.HttpPort", eLocalHttpPort.getValue());

			// A single save at the end persists every property set above.
			rm.save();
			return true;
		}

		public void createPage(final Composite parent) {
			AppSession session = AppUIManager.getSession();
			IImageProvider ip = AppUIManager.getImageProvider();
			FormData fd;

			// GENERAL OPTIONS
			AppPropertyGroup generalGroup = new AppPropertyGroup(parent, SWT.NONE, 244514824L, ip.getImage(
					"IconClock", 32));

			// The checkboxes are stacked with a FormLayout, each attached 4 pixels below the one
			// before it.
			generalGroup.getControlPanel().setLayout(new FormLayout());

			cbProvideSoundFeedback = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbProvideSoundFeedback.setText(AppUIManager.getLabelText(3500474372L));
			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			cbProvideSoundFeedback.setLayoutData(fd);

			cbFlashingTrayIcon4Group = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbFlashingTrayIcon4Group.setText(AppUIManager.getLabelText(633318802915866L));
			fd = new FormData();
			fd.top = new FormAttachment(cbProvideSoundFeedback, 4);
			fd.left = new FormAttachment(0, 0);
			cbFlashingTrayIcon4Group.setLayoutData(fd);

			cbEmailAssignment4Group = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbEmailAssignment4Group.setText(AppUIManager.getLabelText(633318802915859L));
			fd = new FormData();
			fd.top = new FormAttachment(cbFlashingTrayIcon4Group, 4);
			fd.left = new FormAttachment(0, 0);
			cbEmailAssignment4Group.setLayoutData(fd);

			cbFlashingTrayIcon = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbFlashingTrayIcon.setText(AppUIManager.getLabelText(3492937733L));
			fd = new FormData();
			fd.top = new FormAttachment(cbEmailAssignment4Group, 4);
			fd.left = new FormAttachment(0, 0);
			cbFlashingTrayIcon.setLayoutData(fd);

			cbEmailAssignment = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbEmailAssignment.setText(AppUIManager.getLabelText(3492937740L));
			fd = new FormData();
			fd.top = new FormAttachment(cbFlashingTrayIcon, 4);
			fd.left = new FormAttachment(0, 0);
			cbEmailAssignment.setLayoutData(fd);

			cbEmailApproval = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbEmailApproval.setText(AppUIManager.getLabelText(281484590120963L));
			fd = new FormData();
			fd.top = new FormAttachment(cbEmailAssignment, 4);
			fd.left = new FormAttachment(0, 0);
			cbEmailApproval.setLayoutData(fd);

			cbHideIconsInForms = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbHideIconsInForms.setText(AppUIManager.getLabelText(281478397689866L));
			fd = new FormData();
			fd.top = new FormAttachment(cbEmailApproval, 4);
			fd.left = new FormAttachment(0, 0);
			cbHideIconsInForms.setLayoutData(fd);

			cbHideIconsInViews = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbHideIconsInViews.setText(AppUIManager.getLabelText(281478397689867L));
			fd = new FormData();
			fd.top = new FormAttachment(cbHideIconsInForms, 4);
			fd.left = new FormAttachment(0, 0);
			cbHideIconsInViews.setLayoutData(fd);

			cbViewCache = new Button(generalGroup.getControlPanel(), SWT.CHECK);
			cbViewCache.setText(AppUIManager.getLabelText(281480726511618L));
			fd = new FormData();
			// This checkbox is attached below cbHideIconsInForms and to the right edge, so it
			// shares a row with cbHideIconsInViews.
			fd.top = new FormAttachment(cbHideIconsInForms, 4);
			fd.right = new FormAttachment(100, 0);
			cbViewCache.setLayoutData(fd);

			// SEARCH
			AppPropertyGroup pgSearch = new AppPropertyGroup(parent, SWT.NONE, 70824L, ip.getImage(
					"Search", 32));

			// Opens SearchOptionsDialog. The search values it returns are held in this page's
			// fields until apply.
			AppLabelButton searchButton = new AppLabelButton(pgSearch.getControlPanel());
			searchButton.setLabelText(281478785662983L);
			searchButton.setButtonText(281478785662977L);
			searchButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					searchOptionsClick();
				}
			});

			// CACHING
			AppPropertyGroup pgPurgeCache = new AppPropertyGroup(parent, SWT.NONE, 3500474380L,
					ip.getImage("Cache", 32));

			// The checkbox sits at the left and the purge-now button at the right of the same row.
			cbPurgeCacheOnExit = new Button(pgPurgeCache.getControlPanel(), SWT.CHECK);
			cbPurgeCacheOnExit.setText(AppUIManager.getLabelProvider().getLabelText(3500474379L));

			Button purgeNow = new Button(pgPurgeCache.getControlPanel(), SWT.PUSH);
			purgeNow.setText(AppUIManager.getLabelProvider().getLabelText(3500474381L));

			pgPurgeCache.getControlPanel().setLayout(new FormLayout());
			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			cbPurgeCacheOnExit.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			purgeNow.setLayoutData(fd);

			purgeNow.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Purge now runs immediately and does not wait for apply.
					purgeCacheNowClick(purgeNow);
				}
			});

			// network

			AppPropertyGroup pgNetwork = new AppPropertyGroup(parent, SWT.NONE, 3500474382L,
					ip.getImage("Network", 32));

			Label netConfigLabel = new Label(pgNetwork.getControlPanel(), SWT.NONE);
			netConfigLabel.setText(AppUIManager.getLabelText(3500474383L) + ":");

			// The two radio buttons select between a dynamic and a static callback port.
			gbDynamicPort = new Button(pgNetwork.getControlPanel(), SWT.RADIO);
			gbDynamicPort.setText(AppUIManager.getLabelProvider().getLabelText(3500474384L));
			gbStaticPort = new Button(pgNetwork.getControlPanel(), SWT.RADIO);
			gbStaticPort.setText(AppUIManager.getLabelProvider().getLabelText(3500474385L));

			eStaticPort = new AppEditField(session, pgNetwork.getControlPanel(), Integer.MIN_VALUE);
			eStaticPort.setDataType(AppDataTypes.get(AppInteger.class));
			eStaticPort.setDisplayFormat(4009);

			// Both radio listeners compute the enabled state from gbDynamicPort alone, so the
			// static port field is enabled exactly when the dynamic radio is not selected.
			gbDynamicPort.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					eStaticPort.setEnabled(!gbDynamicPort.getSelection());
				}
			});

			gbStaticPort.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					eStaticPort.setEnabled(!gbDynamicPort.getSelection());
				}
			});

			eLocalHttpPort = new AppEditField(session, pgNetwork.getControlPanel(), Integer.MIN_VALUE);
			eLocalHttpPort.setDataType(AppDataTypes.get(AppInteger.class));
			eLocalHttpPort.setDisplayFormat(4009);

			lbLocalHttpPort = new Label(pgNetwork.getControlPanel(), SWT.NONE);
			lbLocalHttpPort.setText("Local HTTP port");

			pgNetwork.getControlPanel().setLayout(new FormLayout());
			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			netConfigLabel.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(netConfigLabel, 6);
			fd.left = new FormAttachment(0, 0);
			gbDynamicPort.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(gbDynamicPort, 4);
			fd.left = new FormAttachment(0, 0);
			gbStaticPort.setLayoutData(fd);

			// Packing fixes the radio's size before the port fields are attached to its right
			// side.
			gbStaticPort.pack(true);

			fd = new FormData();
			fd.top = new FormAttachment(gbDynamicPort, 4);
			fd.left = new FormAttachment(gbStaticPort, 10);
			fd.right = new FormAttachment(100, 0);
			eStaticPort.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(gbStaticPort, 4);
			fd.left = new FormAttachment(0, 0);
			lbLocalHttpPort.setLayoutData(fd);
			lbLocalHttpPort.pack(true);

			// The local HTTP port field is placed below the static port field and aligned with it.
			fd = new FormData();
			fd.top = new FormAttachment(eStaticPort, 4);
			fd.left = new FormAttachment(gbStaticPort, 10);
			fd.right = new FormAttachment(100, 0);
			eLocalHttpPort.setLayoutData(fd);

			// visible only in debug mode
			boolean lhpVisible = (AppConsole.getDebug() || AppCompilerDirectives.DEBUG);
			// The label and field are shown only when console debug is on or the DEBUG directive
			// is set. apply still writes "Local.HttpPort" when they are hidden.
			lbLocalHttpPort.setVisible(lhpVisible);
			eLocalHttpPort.setVisible(lhpVisible);
		}

		/**
		 * Loads every control from the user resources with the defaults shown. Any exception stops
		 * loading at that point and is swallowed, so the later controls and the snapshot keep
		 * their previous values.
		 */
		public void init() {
			try {
				AppResourceManager rm = AppUIManager.getUserResources();

				cbProvideSoundFeedback.setSelection(rm.getProperty("Notification.SoundFeedback", false));
				cbFlashingTrayIcon4Group.setSelection(rm.getProperty("Notification.FlashTrayIcon4Group", false));

				cbEmailAssignment4Group.setSelection(rm.getProperty("Notification.Email4Group", false));
				cbFlashingTrayIcon.setSelection(rm.getProperty("Notification.FlashTrayIcon", false));
				cbEmailAssignment.setSelection(rm.getProperty("Notification.Email", false));
				cbEmailApproval.setSelection(rm.getProperty("Notification.EmailApproval", false));

				// Inverted to match apply: a stored "ShowPictures.Forms" of false shows as a
				// checked hide box.
				cbHideIconsInForms.setSelection(!rm.getProperty("ShowPictures.Forms", true));
				cbHideIconsInViews.setSelection(!rm.getProperty("ShowPictures.Views", true));

				cbViewCache.setSelection(rm.getProperty("Cache.Views", true));

				cbPurgeCacheOnExit.setSelection(rm.getProperty("Caching.PurgeOnExit", false));

				// A callback port of 0 means the port is chosen dynamically
				int callbackport = rm.getProperty("Network.CallbackPort", 0);
				// Example: a stored 0 selects the dynamic radio and disables the field prefilled
				// with 40999. A stored 5000 selects the static radio and shows 5000 in the enabled
				// field.
				if (callbackport == 0) {
					gbDynamicPort.setSelection(true);
					eStaticPort.setValue(new Integer(40999));
					eStaticPort.setEnabled(false);
				}
				else {
					gbStaticPort.setSelection(true);
					eStaticPort.setValue(new Integer(callbackport));
				}

				// The local HTTP port defaults to 30303 when not stored.
				int localHttpPort = rm.getProperty("Local.HttpPort", 30303);
				eLocalHttpPort.setValue(new Integer(localHttpPort));

				showWarningAfterExceedingQR = rm.getProperty("QueryRestriction.ShowDialogWhenExceeded", true);
				startAdvancedFindAfterExceedingQR = rm.getProperty("QueryRestriction.StartAdvancedFind", false);
				promptWhenClearCriteria = rm.getProperty("Query.ShowMessageClearCriteria", true);

				// When not stored, the count of recent files shown defaults to 4, the minimum the
				// search dialog accepts.
				nrOfMRUFilesShown = rm.getProperty("AdvancedFind.NrOfMRUFilesShown", 4);

				// The snapshot is taken after the checkboxes are set, so apply compares against
				// the loaded values.
				oldFlashingTrayIcon4Group = cbFlashingTrayIcon4Group.getSelection();
				oldEmailAssignment4Group = cbEmailAssignment4Group.getSelection();
				oldFlashingTrayIcon = cbFlashingTrayIcon.getSelection();
				oldEmailAssignment = cbEmailAssignment.getSelection();
				oldEmailApproval = cbEmailApproval.getSelection();

			} catch (Throwable t) {
				// ignore
			}
		}

		private void purgeCacheNowClick(Control widget) {
			// BusyIndicator runs the purge on the calling UI thread with a busy cursor. The
			// information box is shown once the purge returns.
			BusyIndicator.showWhile(widget.getDisplay(), new Runnable() {
				public void run() {
					AppCacheManager.purgeCache();
					AppMessageBox.showInformation(3500474380L, 3503882269L, new String[] {});
				}
			});
		}

		/**
		 * Passes the four current search values into the dialog. Only on result 0 are they copied
		 * back and the sheet marked dirty. They reach the resources only when apply runs, and
		 * cancelling leaves them unchanged.
		 */
		private void searchOptionsClick() {
			SearchOptionsDialog dlg = new SearchOptionsDialog(getShell());
			dlg.setShowWarningAfterExceedingQR(showWarningAfterExceedingQR);
			dlg.setStartAdvancedFindAfterExceedingQR(startAdvancedFindAfterExceedingQR);
			dlg.setPromptWhenClearCriteria(promptWhenClearCriteria);
			dlg.setNrOFMRUFiles(new Integer(nrOfMRUFilesShown));
			if (dlg.open() == 0) {
				showWarningAfterExceedingQR = dlg.getShowWarningAfterExceedingQR();
				startAdvancedFindAfterExceedingQR = dlg.getStartAdvancedFindAfterExceedingQR();
				promptWhenClearCriteria = dlg.getPromptWhenClearCriteria();
				nrOfMRUFilesShown = dlg.getNrOFMRUFiles();
				setDirty(true);
			}
		}

		/**
		 * Call the setters before open and the getters after it returns. The private fields carry
		 * the values both in and out, because the widgets exist only while the dialog is open.
		 */
		private class SearchOptionsDialog extends AppDialog {

			private AppNumberField nrMRUFileList;
			private Button cbShowWarning;
			private Button cbStartAdvancedFind;
			private Button cbShowMessage;

			private int nrMRUFile;
			private boolean bShowWarning;
			private boolean bStartAdvancedFind;
			private boolean bShowMessage;

			public SearchOptionsDialog(Shell shell) {
				super(shell);
				setResizable();
				setHelpContextID(4);
				setText(281478785662977L);
				setIcon("Search");
			}

			protected Control createDialogArea(Composite parent) {
				Composite c = (Composite) super.createDialogArea(parent);

				RowLayout layout = new RowLayout();
				layout.marginHeight = 10;
				layout.marginWidth = 10;
				c.setLayout(layout);

				AppPropertyGroup pbQueryRestriction = new AppPropertyGroup(c, SWT.NONE,
						1141833730L, null);
				cbShowWarning = AppButton.createButton(pbQueryRestriction.getControlPanel(),
						281478751780870L, SWT.CHECK);
				cbStartAdvancedFind = AppButton.createButton(pbQueryRestriction.getControlPanel(),
						281478751780872L, SWT.CHECK);

				AppPropertyGroup pbAdvancedFind = new AppPropertyGroup(c, SWT.NONE, 1000004L,
						null);
				cbShowMessage = AppButton.createButton(pbAdvancedFind.getControlPanel(), 281478311575635L, SWT.CHECK);

				nrMRUFileList = new AppNumberField(AppUIManager.getSession(), pbAdvancedFind.getControlPanel(), SWT.NONE);
				nrMRUFileList.setLabelText(281478785662979L);
				nrMRUFileList.setSuffixText(281478785662981L);
				// Only 4 to 9 recent files are accepted in this field.
				nrMRUFileList.setMaxValue(9);
				nrMRUFileList.setMinValue(4);

				cbShowWarning.setSelection(bShowWarning);
				cbStartAdvancedFind.setSelection(bStartAdvancedFind);
				cbShowMessage.setSelection(bShowMessage);

				nrMRUFileList.setValue(nrMRUFile);

				return c;
			}

			protected void okPressed() {
				// If the field does not hold an Integer, such as when it is left empty, the count
				// becomes 0, and that 0 is what apply later stores.
				nrMRUFile = 0;
				if (nrMRUFileList.getValue() instanceof Integer) {
					nrMRUFile = ((Integer) nrMRUFileList.getValue()).intValue();
				}

				bShowWarning = cbShowWarning.getSelection();
				bStartAdvancedFind = cbStartAdvancedFind.getSelection();
				bShowMessage = cbShowMessage.getSelection();

				super.okPressed();
			}

			public boolean getShowWarningAfterExceedingQR() {
				return bShowWarning;
			}

			public void setShowWarningAfterExceedingQR(boolean showWarning) {
				bShowWarning = showWarning;
			}

			public boolean getStartAdvancedFindAfterExceedingQR() {
				return bStartAdvancedFind;
			}

			public void setStartAdvancedFindAfterExceedingQR(boolean startAdvancedFind) {
				bStartAdvancedFind = startAdvancedFind;
			}

			public void setPromptWhenClearCriteria(boolean showMessage) {
				bShowMessage = showMessage;
			}

			public boolean getPromptWhenClearCriteria() {
				return bShowMessage;
			}

			public int getNrOFMRUFiles() {
				return nrMRUFile;
			}

			public void setNrOFMRUFiles(Integer nrOfMRUFiles) {
				// Unboxes its argument, so a null argument throws NullPointerException.
				nrMRUFile = nrOfMRUFiles.intValue();
			}
		}
	}

	// =========================================================================
	// Two fields, one for Example, one for customize
	// =========================================================================

	void createGroup(Composite parent, long field1, long field2, long label) {
		// Adds a group with two fields bound through the shared binder: field1 gets one caption
		// and field2 gets another. For example, DatePage passes 281479105347696L and
		// 281479105347693L, and the second of these is in the attribute selection built in
		// initialize.
		AppPropertyGroup group = new AppPropertyGroup(parent, SWT.NONE, label, null);

		AppAbstractDataField cSample = (AppAbstractDataField) AppUIManager.createDataField(group.getControlPanel(), field1,
				binder);
		cSample.setLabelText(AppUIManager.getCaptionText(1000090L, false));

		AppAbstractDataField cStyle = (AppAbstractDataField) AppUIManager.createDataField(group.getControlPanel(), field2,
				binder);
		cStyle.setLabelText(AppUIManager.getCaptionText(281479165379064L, false));
	}

	// =========================================================================
	// DATE
	// =========================================================================

	class DatePage implements IAppPropertyPage {
		/**
		 * All three groups bind to the sheet's entity, so this page has nothing of its own to load
		 * or apply. The sheet-level apply saves the entity.
		 */
		public String getText() {
			return AppUIManager.getLabelText(281479165379048L);
		}

		public boolean apply() {
			return true;
		}

		public void createPage(Composite c) {
			createGroup(c, 281479105347696L, 281479105347693L,
					281479165379052L);
			createGroup(c, 281479105347702L, 281479105347699L, 281479165379056L);
			createGroup(c, 281479105347708L, 281479105347705L,
					281479165379060L);
		}

		public void init() {
		}

	}

	// =========================================================================
	// TIME
	// =========================================================================

	class TimePage implements IAppPropertyPage {
		/**
		 * All three groups bind to the sheet's entity, so this page has nothing of its own to load
		 * or apply.
		 */
		public String getText() {
			return AppUIManager.getLabelText(281479165379050L);
		}

		public boolean apply() {
			return true;
		}

		public void createPage(Composite c) {
			createGroup(c, 281479105347714L, 281479105347711L, 281479165379054L);
			createGroup(c, 281479105347720L, 281479105347717L, 281479165379058L);
			createGroup(c, 281479105347726L, 281479105347723L, 281479165379058L);
		}

		public void init() {
		}

	}

	// =========================================================================
	// FORM FORMATS
	// =========================================================================

	class FormFormatsPage implements IAppPropertyPage {

		/**
		 * Font and color chooser for required fields, inside a checkable group whose checked state
		 * is stored as "RequiredField.Enabled".
		 */
		private AppFontCustomizer fcRequiredFields;

		private AppPropertyGroup pgReqFields;

		public String getText() {
			return AppUIManager.getLabelText(281479165379046L);
		}

		/**
		 * Stores the enabled flag, the font converted by SWTUtils.fromSWTFont and the color's
		 * value converted by SWTUtils.fromSWTColor. It does not call save itself.
		 */
		public boolean apply() {
			AppResourceManager rm = AppUIManager.getUserResources();

			rm.setProperty("RequiredField.Enabled", pgReqFields.getChecked());
			rm.setProperty("RequiredField.Font", SWTUtils.fromSWTFont(fcRequiredFields.getFont()));
			rm.setProperty("RequiredField.Color", SWTUtils.fromSWTColor(fcRequiredFields.getColor())
					.getValue());

			// Reset the cached required field font and color
			AppUIManager.setRequiredFieldFontSWT(null);
			AppUIManager.setRequiredFieldColorSWT(null);

			return true;
		}
		
		public void createPage(Composite c) {
			IImageProvider ip = AppUIManager.getImageProvider();

			// REQUIRED FIELDS

			pgReqFields = new AppPropertyGroup(c, SWT.CHECK, 281479487553542L, ip.getImage(
					"RequiredField", 32));
			Label l10 = new Label(pgReqFields.getControlPanel(), SWT.LEFT);
			l10.setText(AppUIManager.getLabelProvider().getLabelText(281479487553543L));

			fcRequiredFields = new AppFontCustomizer(pgReqFields.getControlPanel(), SWT.NONE);

			// The customizer starts from AppUIManager's current required-field font, and any font
			// change marks the sheet dirty.
			fcRequiredFields.setFont(AppUIManager.getRequiredFieldFontSWT());
			fcRequiredFields.addOnFontChanged(new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					setDirty(true);
				}
			});

			// DATE & TIME
			AppPropertyGroup pgDateTime = new AppPropertyGroup(c, SWT.NONE, 281479165379042L, ip.getImage("Timedate", 32));

			Label l9 = new Label(pgDateTime.getControlPanel(), SWT.LEFT);
			l9.setText(AppUIManager.getLabelProvider().getLabelText(281479165379044L));

			// These three fields bind to the three attributes that initialize requested with
			// nested selections.
			AppUIManager.createDataField(pgDateTime.getControlPanel(), 281479105347729L, binder);
			AppUIManager.createDataField(pgDateTime.getControlPanel(), 281479105347732L, binder);
			AppUIManager.createDataField(pgDateTime.getControlPanel(), 281479105347735L, binder);

		}

		public void init() {
			AppResourceManager rm = AppUIManager.getUserResources();

			boolean req = rm.getProperty("RequiredField.Enabled", true);
			pgReqFields.setChecked(req);

			// -1 means no color is stored, and the customizer then shows the system black. Any
			// other value is converted with SWTUtils.toSWTColor. The font is not reloaded here,
			// because createPage already set it.
			int rgb = rm.getProperty("RequiredField.Color", -1);
			fcRequiredFields.setColor(rgb == -1 ? fcRequiredFields.getDisplay().getSystemColor(SWT.COLOR_BLACK) : SWTUtils
					.toSWTColor(rgb));

		}

	}

	// Strips the separator caption from the start of the field label; the full label becomes the tooltip
	private static void trimCaption(AppAbstractDataField control1, AppAbstractDataField control2) {
		String caption1 = control1.getLabelText();
		// The label is trimmed only when both labels exist, the field label is longer than the
		// caption and starts with it. For example, caption "Sample" and label "Sample Positive"
		// give " Positive", with "Sample Positive" as the tooltip. A label equal to the caption is
		// left alone.
		if (caption1 != null && control2.getLabelText() != null && control2.getLabelText().length() > caption1.length()) {
			String oldTitle = control2.getLabelText();
			if (oldTitle.startsWith(caption1)) {
				String newTitle = oldTitle.substring(caption1.length());
				control2.setLabelText(newTitle);

				if (control2.getLabel() != null) {
					control2.getLabel().setToolTipText(oldTitle);
				}
			}
		}
	}

	/**
	 * Holds no state. The fields bind to the sheet's entity and are saved by the sheet-level
	 * apply.
	 */
	class CurrencyFormatsPage implements IAppPropertyPage {
		public String getText() {
			return AppUIManager.getLabelText(281479165379068L);
		}

		public boolean apply() {
			return true;
		}

		/**
		 * Shows two separators, each followed by bound currency fields. trimCaption removes the
		 * separator's caption from the start of each field label below it.
		 */
		public void createPage(Composite c) {
			AppSession session = AppUIManager.getSession();

			AppSeparator sepCurrencySample = new AppSeparator(session, c, SWT.NONE);
			sepCurrencySample.setLabelText(AppUIManager.getLabelText(281479165379040L));

			AppAbstractDataField oCurrencyPrimaryPositive = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720569L, binder);
			trimCaption(sepCurrencySample, oCurrencyPrimaryPositive);

			AppAbstractDataField oCurrencyPrimaryNegative = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720572L, binder);
			trimCaption(sepCurrencySample, oCurrencyPrimaryNegative);

			AppAbstractDataField oCurrencySecondaryPositive = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720575L, binder);
			trimCaption(sepCurrencySample, oCurrencySecondaryPositive);

			AppAbstractDataField oCurrencySecondaryNegative = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720578L, binder);
			trimCaption(sepCurrencySample, oCurrencySecondaryNegative);

			AppSeparator sepCurrencyStyle = new AppSeparator(session, c, SWT.NONE);
			sepCurrencyStyle.setLabelText(AppUIManager.getLabelText(281479165379038L));

			AppAbstractDataField atCurrencyDisplayLeadingZero = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720538L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyDisplayLeadingZero);

			AppAbstractDataField atCurrencyDecimalSymbol = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720547L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyDecimalSymbol);

			AppAbstractDataField atCurrencyNoOfDigitsAfterDecimal = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720548L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyNoOfDigitsAfterDecimal);

			AppAbstractDataField atCurrencyGroupingSymbol = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720551L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyGroupingSymbol);

			AppAbstractDataField atCurrencyNoOfDigitsInGroup = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720554L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyNoOfDigitsInGroup);

			AppAbstractDataField atCurrencyPositivePrefix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720557L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyPositivePrefix);

			AppAbstractDataField atCurrencyPositiveSuffix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720560L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyPositiveSuffix);

			AppAbstractDataField atCurrencyNegativePrefix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720563L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyNegativePrefix);

			AppAbstractDataField atCurrencyNegativeSuffix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720566L, binder);
			trimCaption(sepCurrencyStyle, atCurrencyNegativeSuffix);
		}

		public void init() {
		}

	}

	/**
	 * Holds no state. The fields bind to the sheet's entity and are saved by the sheet-level
	 * apply.
	 */
	class NumberFormatsPage implements IAppPropertyPage {
		public String getText() {
			return AppUIManager.getLabelText(281479165379066L);
		}

		public boolean apply() {
			return true;
		}

		/**
		 * Same structure as the currency page: a sample separator with two fields, then a style
		 * separator with nine fields whose labels have the separator caption trimmed off.
		 */
		public void createPage(Composite c) {
			AppSession session = AppUIManager.getSession();

			AppSeparator sepNumberStyleSample = new AppSeparator(session, c, SWT.NONE);
			sepNumberStyleSample.setLabelText(AppUIManager.getLabelText(281479165379036L));

			AppAbstractDataField oNumberStylePositive = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720581L, binder);
			trimCaption(sepNumberStyleSample, oNumberStylePositive);
			AppAbstractDataField oNumberStyleNegative = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720584L, binder);
			trimCaption(sepNumberStyleSample, oNumberStyleNegative);

			AppSeparator sepNumberStyle = new AppSeparator(session, c, SWT.NONE);
			sepNumberStyle.setLabelText(AppUIManager.getLabelText(281479165379034L));

			AppAbstractDataField atNumberStyleDisplayLeadingZero = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720587L, binder);
			trimCaption(sepNumberStyle, atNumberStyleDisplayLeadingZero);

			AppAbstractDataField atNumberStyleDecimalSymbol = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720591L, binder);
			trimCaption(sepNumberStyle, atNumberStyleDecimalSymbol);

			AppAbstractDataField atNumberStyleNoOfDigitsAfterDecimal = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720594L, binder);
			trimCaption(sepNumberStyle, atNumberStyleNoOfDigitsAfterDecimal);

			AppAbstractDataField atNumberStyleGroupingSymbol = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720597L, binder);
			trimCaption(sepNumberStyle, atNumberStyleGroupingSymbol);

			AppAbstractDataField atNumberStyleNoOfDigitsInGroup = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720600L, binder);
			trimCaption(sepNumberStyle, atNumberStyleNoOfDigitsInGroup);

			AppAbstractDataField atNumberStylePositivePrefix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720603L, binder);
			trimCaption(sepNumberStyle, atNumberStylePositivePrefix);

			AppAbstractDataField atNumberStylePositiveSuffix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720606L, binder);
			trimCaption(sepNumberStyle, atNumberStylePositiveSuffix);

			AppAbstractDataField atNumberStyleNegativePrefix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720609L, binder);
			trimCaption(sepNumberStyle, atNumberStyleNegativePrefix);

			AppAbstractDataField atNumberStyleNegativeSuffix = (AppAbstractDataField) AppUIManager.createDataField(c,
					281479141720612L, binder);
			trimCaption(sepNumberStyle, atNumberStyleNegativeSuffix);
		}

		public void init() {
		}

	}

}
