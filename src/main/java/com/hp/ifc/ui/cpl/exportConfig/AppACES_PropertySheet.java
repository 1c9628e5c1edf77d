/*
 * Settings sheet with a single page holding four folder choices: export output, export logs,
 * import input and import logs. init fills the fields from the general settings and apply writes
 * them back. The constructor initializes the general settings before any page reads them.
 * getAuditSetting links changes made here to the AcesSettingsSetting audit entry.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppChooseFolderField;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AppACES_PropertySheet extends AppPropertySheet {
	public static final String REVISION = "$Revision: 1 $";

	//========================================================
	// constructor 
	//========================================================

	public AppACES_PropertySheet(Shell shell) {
		super(shell, AppUIManager.getLabelText(281479476020624L));
 		
		AppGeneralSettings.initialize(true);

	}


	//========================================================
	// AppPropertySheet overridden methods &
	// Initial page(s) set up
	//========================================================

	protected IAppPropertyPage[] getInitialPages() {

		return (new IAppPropertyPage[] {
			new GeneralPage(),
			});
	}

	protected AppOID getAuditSetting() {
		return AppAudit.AcesSettingsSetting;
	}


	//========================================================
	// General Page
	//========================================================
		
		
	final class GeneralPage implements IAppPropertyPage {

		//------------------------------------
		// constructors & page creation
		//------------------------------------
	
		private AppChooseFolderField oExportFolder;
		/**
		 * Each field pairs with one setting id, and the same id is read in init and written in
		 * apply.
		 */
		private AppChooseFolderField oExportLogFolder;
		private AppChooseFolderField oImportFolder;
		private AppChooseFolderField oImportLogFolder;
	
		/**
		 * folderImage stays null, so each group is created without an image. Every folder is
		 * optional, and its edit box accepts at most 255 characters.
		 */
		public void createPage(Composite parent) {
			AppSession session = AppUIManager.getSession();
			Image folderImage = null;
		
			// outbound config
			AppPropertyGroup sExportFolder = new AppPropertyGroup(parent, SWT.NONE,281479476020606L,folderImage);
			oExportFolder  = new AppChooseFolderField(session, sExportFolder.getControlPanel(), 0);
			oExportFolder.setLabelText(AppUIManager.getLabelText(281479476479357L));
			oExportFolder.setRequired(false);
			oExportFolder.getEdit().setTextLimit(255);
			
			AppPropertyGroup sExportLogFolder = new AppPropertyGroup(parent, SWT.NONE,281479476020614L,folderImage);
			oExportLogFolder  = new AppChooseFolderField(session, sExportLogFolder.getControlPanel(), 0);
			oExportLogFolder.setLabelText(AppUIManager.getLabelText(281479476479357L));
			oExportLogFolder.setRequired(false);
			oExportLogFolder.getEdit().setTextLimit(255);

			// inbound config
			AppPropertyGroup sImportFolder = new AppPropertyGroup(parent, SWT.NONE,281479476020610L,folderImage);
			oImportFolder  = new AppChooseFolderField(session, sImportFolder.getControlPanel(), 0);
			oImportFolder.setLabelText(AppUIManager.getLabelText(281479476479357L));
			oImportFolder.setRequired(false);
			oImportFolder.getEdit().setTextLimit(255);
			
			AppPropertyGroup sImportLogFolder = new AppPropertyGroup(parent, SWT.NONE,281479476020618L,folderImage);
			oImportLogFolder  = new AppChooseFolderField(session, sImportLogFolder.getControlPanel(), 0);
			oImportLogFolder.setLabelText(AppUIManager.getLabelText(281479476479357L));
			oImportLogFolder.setRequired(false);
			oImportLogFolder.getEdit().setTextLimit(255);
	
		}
	
		/**
		 * Reads all four values first and then saves them one by one. Any Throwable, whether from
		 * reading or saving, is shown in an error box and makes the method return false.
		 */
		public boolean apply() {
			try{
				String oValueExportFolder = oExportFolder.getValueAsString();
				String oValueExportLogFolder = oExportLogFolder.getValueAsString();
				String oValueImportFolder = oImportFolder.getValueAsString();
				String oValueImportLogFolder = oImportLogFolder.getValueAsString();
		
				//save
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),281479476020605L,oValueExportFolder);
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),281479476020613L,oValueExportLogFolder);
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),281479476020609L,oValueImportFolder);
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),281479476020617L,oValueImportLogFolder);
				
			} catch (Throwable t) {
				AppMessageBox.showError(t);
				return false;
			}
			return true;
		}
	
		/**
		 * Each field gets the root folder as its relative base before its value is loaded from the
		 * same setting id that apply saves to.
		 */
		public void init() {
			//set folder names to be displayed relative to root folder
			oExportFolder.setRelativeToFolder(AppSystem.getRootFolder());
			oExportFolder.setValue(AppGeneralSettings.getValueAsString(281479476020605L));

			oExportLogFolder.setRelativeToFolder(AppSystem.getRootFolder());
			oExportLogFolder.setValue(AppGeneralSettings.getValueAsString(281479476020613L));

			oImportFolder.setRelativeToFolder(AppSystem.getRootFolder());
			oImportFolder.setValue(AppGeneralSettings.getValueAsString(281479476020609L));
			
			oImportLogFolder.setRelativeToFolder(AppSystem.getRootFolder());
			oImportLogFolder.setValue(AppGeneralSettings.getValueAsString(281479476020617L));
		}
	
		public String getText() {
			return AppDictionary.getInstance().getLabelText(244514824L);
		}
	}
	//========================================================
}
