package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppLicenseInfo;
import com.hp.ifc.sys.AppModuleEnum;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Displays license information and provides options to update licenses. Responsibility of
 * this class is to display the licensed users and modules and to let the stored licenses
 * be edited and saved.
 */
public class AppLicensePropertySheet extends AppPropertySheet {
	public static final String REVISION = "$Revision: 24 $";

	/**
	 * Creates a new instance of this class.
	 *
	 * @param oShell the parent shell 
	 */
	public AppLicensePropertySheet(Shell oShell) {
		// The title comes from the dictionary label also used as the caption of the license grid,
		// so both show the same text.
		super(oShell, AppUIManager.getLabelText(2950103045L)); //License Management
		// Settings are initialized before any page is created, because the license counts shown on
		// the page are read from the session afterwards.
		AppGeneralSettings.initialize(true);
		setHelpContextID(11);
	}
	
	/** 
	 * @see com.hp.ifc.ui.AppPropertySheet#getAuditSetting()
	 */
	protected AppOID getAuditSetting() {
		// This is the same entity ID the general page uses for its license grid, so auditing
		// covers the license entity itself.
		return new AppOID(281480198029313L);
	}

	/** 
	 * @see com.hp.ifc.ui.AppPropertySheet#getInitialPages()
	 */
	protected IAppPropertyPage[] getInitialPages() {
		return new IAppPropertyPage[] { new GeneralPage() };
	}
	
	/**
	 * This class implements a dialog used to add a new license to the live system. It allows to specify
	 * license key as well as license description. 
	 */ 
	public static class AppLicenseDialog extends AppDialog {
		
		private String licenseKey;
		private String annotation;

		private Text oKey;
		private Text oAnnotation;  
		
		/**	Creates a new instance with the parameters specified. */
		public AppLicenseDialog(Shell oParentShell, long oTitleCaptionID, String oHeader) {
			super(oParentShell);
			setText(oHeader);
			setIcon("SD");
			setHelpAvailable(false);
		}
		
		/** Returns the license key specified. */
		public String getLicenseKey() { 
			return licenseKey; 
		}
		
		/** Returns the license description. */
		public String getAnnotation() { 
			return annotation; 
		}

		/** 
		 * @see com.hp.ifc.ui.AppDialog#createDialogArea(Composite)
		 */
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 10;
			layout.marginHeight = 10;
			composite.setLayout(layout);
			
			Label lKey = new Label(composite, SWT.NONE);
			lKey.setText(AppDictionary.getInstance().getLabelText(2950103049L)); //License Key
			lKey.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER,false,false));
			
			// license key
			oKey = new Text(composite, SWT.BORDER);
			GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
			// The width is computed with the height-in-chars conversion for 30 characters, so it
			// follows the font height rather than character width.
			gridData.widthHint = convertHeightInCharsToPixels(30);
			oKey.setLayoutData(gridData);

			Label lAnnotation = new Label(composite, SWT.NONE);
			lAnnotation.setText(AppDictionary.getInstance().getLabelText(2950103054L)); //Description 
			lAnnotation.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER,false,false));
			
			// license description
			oAnnotation = new Text(composite, SWT.BORDER);
			oAnnotation.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false));
			
			return composite;
		}

		/** 
		 * @see com.hp.ifc.ui.AppDialog#afterShow()
		 */
		protected void afterShow() {
			super.afterShow();
			// Packing after showing lets the shell shrink or grow to the width hint of the key
			// field.
			getShell().pack();
		}
		
		/**
		 * Called when Ok button is pressed. Performs finishing actions and closes the dialog.
		 */
		protected void okPressed() {
			// Values are copied before super.okPressed() closes the dialog, because the text
			// widgets can no longer be read once it is disposed; both getters return null if the
			// dialog was cancelled.
			licenseKey = oKey.getText().trim();
			annotation = oAnnotation.getText().trim();
			super.okPressed();
		}
	}

	/**
	 * This class implements a property page used to display and change the repository's
	 * licensing information. It shows the number of named and concurrent users, the licensed
	 * modules and a grid with the stored licenses.
	 */
	final class GeneralPage implements IAppPropertyPage, IAppEntitySetListener {

		private AppGridPaneField oLicenses;
		
		private IAppEntitySet esLicenses;
		
		private AppEditField eNamedUsers;
		private AppEditField eConcurrentUsers;
		private AppMemoField eModules;
	
		GeneralPage() {
		}
		
		/**
		 * Creates all UI controls of this page.
		 */ 
		public void createPage(Composite parent) {
			AppSession s = AppUIManager.getSession();
			eNamedUsers = new AppEditField(s, parent, 0);
			eNamedUsers.setReadonly(true);
			eNamedUsers.setLabelText(AppUIManager.getCaptionText(281480202878977L, false));
			eConcurrentUsers = new AppEditField(s, parent, 0);
			eConcurrentUsers.setReadonly(true);
			eConcurrentUsers.setLabelText(AppUIManager.getCaptionText(281483586961410L, false));
			eModules = new AppMemoField(s, parent, 0);
			eModules.setReadonly(true);
			eModules.setLabelText(AppUIManager.getCaptionText(281480202158081L, false));
			
			// set number of lines for the memo field
			eModules.setLineNumber(4);
			
			oLicenses = new AppGridPaneField(s, parent, 0);
			oLicenses.setLabelText(AppUIManager.getCaptionText(2950103045L, false));
			oLicenses.setAllowPreview(false);
			// Only some grid buttons are enabled, and preview is off; licenses are edited in place
			// in the grid.
			oLicenses.setButtonVisible(true, false, true, true, false, false, false);
			oLicenses.setLayoutData(new RowData(true));
			AppEntityInfo eiLicense = AppObjectModel.getEntityInfo(new AppOID(281480198029313L));
			oLicenses.setEntityInfo(eiLicense);
			
		}
		
		/**
		 * Called before the property sheet is applied. Updates repository's entity set.
		 */ 
		public boolean apply() {
			// Only a changed set is saved, so applying an untouched page does not write to the
			// repository.
			if (esLicenses.isChanged()) {
				esLicenses.saveChanges();
			}
			// The counts are reloaded after saving, because added or removed licenses change the
			// named users, concurrent users and modules.
			setAccountsModules();
			return true;
		}
		
		/** 
		 * @see com.hp.ifc.ui.IAppPropertyPage#init()
		 */
		public void init() {
			IAppViewInfo vi = AppUIManager.getDataViewManager().getDefaultView(oLicenses.getEntityInfo());
			AppEntityHome h = AppUIManager.getSession().getEntityHome(oLicenses.getEntityInfo().getID());
			// An empty where clause loads every stored license; createPage must already have run,
			// because oLicenses supplies the entity info.
			esLicenses = h.find(vi.toAttributeSelection(), new AppWhere());
			oLicenses.setValue(esLicenses);
			// The listener is registered after setValue, so loading the grid does not raise audit
			// events through this page.
			esLicenses.addEntitySetListener(this);
			setAccountsModules();
		}

		private void setAccountsModules() {
			AppLicenseInfo aInfo = new AppLicenseInfo(AppUIManager.getSession());
			eNamedUsers.setValue("" + aInfo.getNumberOfNamedUsers());
			eConcurrentUsers.setValue("" + aInfo.getNumberOfConcurrentUsers());
			eModules.setValue(AppModuleEnum.toString(aInfo.getModules()));
		}

		/** 
		 * @see com.hp.ifc.ui.IAppPropertyPage#getText()
		 */
		public String getText() {
			return AppUIManager.getSession().getDictionary().getLabelText(244514824L); // 'General'
		}

		/**
		 * @see com.hp.ifc.wf.IAppEntitySetListener#entitySetEvent(IAppEntitySet, int, Object);
		 */
		public void entitySetEvent(IAppEntitySet entitySet, int reason, Object arg) {
			// Events with reason 4 are not audited.
			if (reason != 4) {
				// The global ignore flag is cleared only for this audit call and then set back
				// when it was set before, so license changes are always audited without changing
				// what follows.
				boolean ignoreFollowingLines = AppAudit.ignoreFollowingAuditLines();
				AppAudit.setIgnoreFollowingAuditLines(false);
				AppAudit.audit(entitySet, reason, (AppOID)arg);
				if (!ignoreFollowingLines) {
					AppAudit.setIgnoreFollowingAuditLines(true);
				}
			}
		}
	}
}
