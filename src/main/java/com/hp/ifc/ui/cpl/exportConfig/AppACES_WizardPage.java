/*
 * Base for the wizard pages here. It holds the mediator the pages share, plus helpers that turn
 * folder settings into paths and open a file in the text viewer.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppWizard;

import java.io.File;

import org.eclipse.swt.program.Program;

abstract class AppACES_WizardPage extends AppWizard.AppWizardPage {

	protected static final String logExtension = ".log";
	protected static final String xmlExtension = ".xml";
	
	protected AppACES_PageMediator aMediator;
	
	protected AppACES_WizardPage(String pageName, AppACES_PageMediator aMediator) {
		super(pageName);
		this.aMediator = aMediator;
	}
	
	/**
	 * Turns a folder setting into an absolute path. A missing or blank value, or a relative path,
	 * is resolved against the root folder. If the result does not exist, a warning names that path
	 * and the root folder, and the root folder is returned instead.
	 */
	protected String getDefaultFolder(long id) {
		
		String folder = AppGeneralSettings.getValueAsString(id);
		if (folder == null || folder.trim().equals("")) {
			folder = "";
		}
		File path = new File(folder);
		
		if (!path.isAbsolute()) {
			folder = new File(AppSystem.getRootFolder(), folder).getAbsolutePath();
		}
		File checkForExistence = new File(folder);
		if (!checkForExistence.exists()) {
			AppMessageBox.showWarning(281479426868606L, 
				281478292635725L,
				new String[] {checkForExistence.getAbsolutePath(), AppSystem.getRootFolder() });
			folder = AppSystem.getRootFolder();
		}
		return(folder);
	}
	
	/**
	 * Strips defaultFolder and the one character after it, with a case-insensitive comparison;
	 * e.g. file C:\Exp\sub\a.xml with folder c:\exp gives sub\a.xml. A file not under the folder,
	 * or one equal to it, keeps its full absolute path.
	 */
	protected String chopDefaultPart(File f, String defaultFolder) {
		
		String absFileName = f.getAbsolutePath();
		String result = absFileName;

		if (defaultFolder != null) {
			File defaultFo = new File(defaultFolder);
			defaultFolder = defaultFo.getAbsolutePath();
		
			if (absFileName.length() > defaultFolder.length()
					&& absFileName.substring(0, defaultFolder.length()).equalsIgnoreCase(defaultFolder)) {
			
				result = absFileName.substring(defaultFolder.length() + 1);
			}
		}
		return(result);
	}
	
	/**
	 * Opens f with the program registered for .txt files and does nothing if there is none. A
	 * relative f keeps only its name and is placed in the default folder for defaultFolderId, so
	 * any subfolders in it are dropped.
	 */
	protected void executeFile(File f, long defaultFolderId) {
		
		Program p = Program.findProgram(".txt");
		
		if (p != null) {
			if (!f.isAbsolute()) {
				String defaultFolder = getDefaultFolder(defaultFolderId);
				f = new File(defaultFolder, f.getName());
			}
			p.execute(f.getAbsolutePath());
		}
	}
}
