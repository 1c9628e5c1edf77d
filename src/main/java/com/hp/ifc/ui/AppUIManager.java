package com.hp.ifc.ui;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.sys.AppFeatureUpdater;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.AppLicensePropertySheet;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.DataFieldFactory;
import com.hp.ifc.ui.options.AppApplAccountWizard;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppARM;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppVector;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Centralizes UI related activities, such as session maintenance, common forms, 
 * data windows and data forms.
 * Provides the necessary interfaces to {@link IAppDataViewManager IAppDataViewManager},
 * {@link IImageProvider IImageProvider},
 * {@link IFontProvider IFontProvider},
 * {@link IColorProvider IColorProvider},
 * and {@link ILabelProvider ILabelProvider}
 */
public class AppUIManager 
{
	/**
	 * Special session object used to signal that the program must be restarted.
	 */
	public static final AppSession RESTART_SESSION = new AppSession();

	/** Default sizes for labels, fields, items, grids and forms. */
	public static final Point DEFAULT_LABEL_SIZE = new Point(100, 22);
	public static final Point DEFAULT_FIELD_SIZE = new Point(250, 22);
	public static final Point DEFAULT_ITEM_SIZE  = new Point(110, 22);
	public static final Point DEFAULT_GRID_SIZE  = new Point(280, 210);
	public static final Point DEFAULT_FORM_SIZE  = new Point(800, 600);

	/**
	 * An SWT system color constant, not a Color; pass it to Display.getSystemColor.
	 */
	public static final int readonlyColor = SWT.COLOR_WIDGET_BACKGROUND;		

	private static Font REQUIRED_FIELD_FONT;
	private static Color REQUIRED_FIELD_COLOR;
	private static AppSession session;
	private static IAppDataViewManager viewManager;
	private static IImageProvider imageProvider;
	private static IFontProvider fontProvider;
	private static IColorProvider colorProvider;
	private static ILabelProvider labelProvider;
	private static AppResourceManager formPrefs;

	public static IAppDataViewManager getDataViewManager() {
		return viewManager;
	}
	public static void setDataViewManager(IAppDataViewManager viewManager) {
		AppUIManager.viewManager = viewManager;
	}	
	public static IImageProvider getImageProvider() {
		return imageProvider;
	}
	public static void setImageProvider(IImageProvider imageProvider) {
		AppUIManager.imageProvider = imageProvider;
	}	
	public static IFontProvider getFontProvider() {
		return fontProvider;
	}
	public static void setFontProvider(IFontProvider fontProvider) {
		AppUIManager.fontProvider = fontProvider;
	}	
	public static IColorProvider getColorProvider() {
		return colorProvider;
	}
	public static void setColorProvider(IColorProvider colorProvider) {
		AppUIManager.colorProvider = colorProvider;
	}	
	public static ILabelProvider getLabelProvider() {
		return labelProvider;
	}
	public static void setLabelProvider(ILabelProvider labelProvider) {
		AppUIManager.labelProvider = labelProvider;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final MenuItem createMenuItem(long labelId, Menu parent, int style, SelectionListener sls) {
		// Mnemonic is kept, so an ampersand in the label becomes the menu accelerator.
		String text = AppUIManager.getCaptionText(labelId, true);
		return AppUIManager.createMenuItem(text, parent, style, sls);
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final MenuItem createMenuItem(String label, Menu parent, int style, SelectionListener sls) {
		MenuItem x = new MenuItem(parent, style);
		x.addSelectionListener(sls);
		x.setEnabled(true);
		x.setText(label);
		return x;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final MenuItem createMenuItemSeparator(String label, Menu parent) {
		MenuItem x = new MenuItem(parent, SWT.SEPARATOR);
		x.setEnabled(true);
		if(label != null)
			x.setText(label);
		return x;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static String getOutputFolder() {
		AppResourceManager rm = AppUIManager.getUserResources();
		// Falls back to the user folder both when no folder is configured and when the configured
		// one no longer exists.
		String sOutputFolder = (String)rm.getProperty("OutputFolder", AppSystem.getUserFolder());
		//--check if output folder exists
		//--just check if the folder is a valid folder
		if(new File(sOutputFolder).exists()) {
			return sOutputFolder;
		}

		return AppSystem.getUserFolder();
	}
	//----------------------------------------------------------------------------------------------------------------
	/**
	 * Returns the resource file where user preferences should be stored.
	 */
	public static final AppResourceManager getUserResources() {
		// Resolved on every call from the current user folder, so a change of user folder takes
		// effect immediately.
		AppResourceManager rm = AppResourceManager.get(AppSystem.getUserFolder() + "USER.dat");
		return rm;
	}
	public static Font getRequiredFieldFontSWT() {
		// Cached after first use; call setRequiredFieldFontSWT(null) to make it reload from the
		// preferences.
		if(REQUIRED_FIELD_FONT == null) {
			AppResourceManager rm = AppUIManager.getUserResources();
			AppFont font = (AppFont)rm.getProperty("RequiredField.Font");

			if(font == null) {
				// Needs a current Display, so this must run on the UI thread the first time.
				Font f = Display.getCurrent().getSystemFont();
				FontData fd = f.getFontData()[0];
				// Default required-field font is the system font in bold.
				fd.setStyle(fd.getStyle() | SWT.BOLD);
				REQUIRED_FIELD_FONT = AppUIManager.getFontProvider().getFont(fd);
			}
			else {
				REQUIRED_FIELD_FONT = SWTUtils.toSWTFont(font);
			}
		}
		return REQUIRED_FIELD_FONT;
	}
	public static void setRequiredFieldFontSWT(Font f) {
		REQUIRED_FIELD_FONT = f;
	}
	public static Color getRequiredFieldColorSWT() {
		if(REQUIRED_FIELD_COLOR == null) {
			AppResourceManager rm = AppUIManager.getUserResources();
			// -1 means no color configured, giving the widget foreground system color.
			int rgb = rm.getProperty("RequiredField.Color", -1);

			REQUIRED_FIELD_COLOR = (rgb == -1) ? Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND) :
				SWTUtils.toSWTColor(rgb);
		}
		return REQUIRED_FIELD_COLOR;
	}
	public static void setRequiredFieldColorSWT(Color f) {
		REQUIRED_FIELD_COLOR = f;
	}
	public static void setRequireFieldFont(Control c, boolean required) {
		AppResourceManager rm = AppUIManager.getUserResources();

		if(required) {
			// The color is read fresh here rather than from the cached REQUIRED_FIELD_COLOR, so
			// preference changes apply to newly styled controls.
			boolean use = rm.getProperty("RequiredField.Enabled", true);

			if(use) {
				Font font = AppUIManager.getRequiredFieldFontSWT();
				c.setFont(font);

				int rgb = rm.getProperty("RequiredField.Color", -1);
				c.setForeground((rgb == -1) ? c.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND) :
					SWTUtils.toSWTColor(rgb));
			}
		}
		else {
			// Resetting takes the parent's font, so the parent must already have its final font.
			c.setFont(c.getParent().getFont());
			c.setForeground(c.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		}
	}
	/**
	* Get the label for a specified ID, formatted as a candidate for a form caption text. <br>
	* The label is "capitalized"; unless mnemonic is set, the "&" character is stripped off. 
		* @param oid Numeric label identifier.
		* @param mnemonic true means: Do not remove ampersand
	* @return String Caption formatted label.
	*/
	public static String getCaptionText(long oid, boolean mnemonic) {
		String s;
		s = getLabelText(oid);
		if(mnemonic)
			s = AppUtilities.capitalizeAllWords(s);
		else
			s = AppUtilities.capitalizeAllWords(AppUtilities.toCaptionWithoutAmpersand(s));
		return s;
	}
	//----------------------------------------------------------------------------------------------------------------
	/**
	* Get the label for a specified ID. The function returns the label as defined in the dictionary.
		* @param oid Numeric label identifier.
	* @return String Label.
	*/
	public static String getLabelText(long oid) {
		return AppUIManager.getDictionary().getLabelText(oid);
	}
	//----------------------------------------------------------------------------------------------------------------
	/**
	* Get the message text for a specified ID as defined in the dictionary.
		* @param oid Numeric message identifier.
	* @return String Message text.
	*/
	public static String getMessageText(long oid) {
		return AppUIManager.getDictionary().getMessageText(oid);
	}
	
	/**
	* Get the label for a specified ID. The function returns the label as defined in the dictionary,
	* with specified data value(s) inserted.
		* @param oid Numeric label identifier.
		* @param params Data values to be embedded in the label.
	* @return String Label.
	*/
	public static String getLabelText(long oid, String[] params) {
		return AppUIManager.getDictionary().getLabelText(oid, params);
	}
	//----------------------------------------------------------------------------------------------------------------
	/**
	* Retrieves a reference to the correct dictionary object based on user login preferences.
	* @return AppDictionary The dictionary instance which is applicable for the user.
	*/
	public static AppDictionary getDictionary() {
		//--If the user logged on explicitly to another database, chance are that a different dictionary is to be used.
		//--Prefer this dictionary
		return	(getSession() != null && getSession().getDictionary() != null) ?
			getSession().getDictionary() :
				AppDictionary.getInstance();
	}
	//----------------------------------------------------------------------------------------------------------------
	public static AppDataPane createDataPane(Composite parent, AppFormInfo fi, AppDataBinder db) {
		AppDataPane dp = new AppDataPane(parent, fi, db);
		return dp;
	}
	//----------------------------------------------------------------------------------------------------------------
	/**
	* Creates a data window for the specified form.
	* The data window is opened with all data loaded from the object with the specified ID. 
	* If no ID is provided, empty data fields will be displayed. 
		* @param parent Composite on which the window will be opened.
		* @param formInfo The form to be displayed.
		* @param itemID The identifier of the object for which the data form is to be opened.
	* @return IAppDataWindow The constructed window, or null if no form is given
	*/
	public static final synchronized IAppDataWindow createDataWindow(Composite parent, AppFormInfo formInfo, AppOID itemID) {
		if(formInfo != null) {
			// Performance timing is stopped in finally so it is closed even when form creation
			// throws.
			AppARM armCreateDataWindow = new AppARM("UICreateDataWindow" + formInfo.toString());
			armCreateDataWindow.initTransaction();
			armCreateDataWindow.startTransaction();
			try {
				return AppDataFormManager.get(parent, formInfo, itemID);
			} finally {
				armCreateDataWindow.stopTransaction();
			}
		}

		return null;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final synchronized IAppDataWindow createDataWindow(
		Composite parent,
		AppEntityInfo entityInfo,
		AppOID itemID,
		int formStyle)
	{
		if(entityInfo != null) {
			return AppDataFormManager.get(parent, entityInfo, itemID, formStyle);
		}

		return null;
	}
	public static final synchronized IAppDataWindow createDataWindow(
		Composite parent,
		AppEntityInfo entityInfo,
		AppOID itemID)
	{
		return createDataWindow(parent,
			entityInfo,
			itemID,
			0);
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final Button createRadioButton(Composite parent, String text) {
		Button x = new Button(parent, SWT.RADIO);
		x.setText(text);
		return x;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final Button createRadioButton(Composite parent, long labelId) {
		String s = AppUIManager.getLabelText(labelId);
		return createRadioButton(parent, s);
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final Button createAppButton(Composite parent, long labelId) {
		return createAppButton(parent, labelId, SWT.PUSH);
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final Button createAppButton(Composite parent, long labelId, int style) {
		Button b = new Button(parent, style);

		// A negative label id leaves the button without text.
		if(labelId > -1)
			b.setText(AppUIManager.getCaptionText(labelId, true));

		return b;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final Button createAppButton(Composite parent, long labelId, String addText, int style) {
		Button b = createAppButton(parent, labelId, style);
		b.setText(b.getText() + addText);
		return b;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final Button createAppButton(Composite parent, long labelId, int style, SelectionListener eh) {
		Button b = createAppButton(parent, labelId, style);
		if(eh != null)
			b.addSelectionListener(eh);
		return b;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final synchronized IAppDataWindow createDataWindow(Composite parent, AppEntityInfo entityInfo) {
		return createDataWindow(parent, entityInfo, null);
	}
	/**
	* Constructs a data field for a specified attribute.
	* The data field will not be inserted on to the form. It remains the task of the programmer
	* to display the field appropriately.
		* @param parent Composite on which the data field should be constructed.
		* @param attributeID The identifier for the attribute that should be displayed.
		* @param binder The binder object to which the data field should be bound.
	* @return A cardinality specific data field. For example, a multi value string attribute will render
	* a design adequate for handling, for example, comma separated lists of strings.
	*/
	public static final Control createDataField(Composite parent, long attributeID, AppDataBinder binder) {
		return AppUIManager.createDataField(parent, null, AppObjectModel.getAttributeInfo(new AppOID(attributeID)), binder, null);
	}
	public static final Control createDataField(Composite parent, long attributeID, AppDataBinder binder, 
		int style)
	{
		return AppUIManager.createDataField(parent, null, AppObjectModel.getAttributeInfo(new AppOID(attributeID)), 
			binder, null, style);
	}
	public static final Control createDataField(
		Composite parent,
		AppAttributeInfo ai,
		AppDataBinder binder)
	{
		return createDataField(parent, null, ai, binder, null);
	}
	public static final Control createDataField(
		Composite parent,
		AppAttributeInfo ai,
		AppDataBinder binder,
		int style)
	{
		return createDataField(parent, null, ai, binder, null, style);
	}
	public static final Control createDataField(
		Composite parent,
		AppAttributeInfo ai,
		AppDataBinder binder,
		Class uiClass)
	{
		return createDataField(parent, null, ai, binder, uiClass);
	}
	public static final Control createDataField(
		Composite parent,
		AppAttributeInfo ai,
		AppDataBinder binder,
		Class uiClass,
		int style)
	{
		return createDataField(parent, null, ai, binder, uiClass, style);
	}
	//----------------------------------------------------------------------------------------------------------------
	/**
	 * Constructs an attribute bound (ie data field) entity bound UI object
	 */
	public static final Control createDataField(
		Composite parent,
		AppEntityInfo ei,
		AppAttributeInfo ai,
		AppDataBinder binder,
		Class uiClass)
	{
		return (Control) DataFieldFactory.createDataField(parent, ei, ai, binder, uiClass);
	}
	public static final Control createDataField(
		Composite parent,
		AppEntityInfo ei,
		AppAttributeInfo ai,
		AppDataBinder binder,
		Class uiClass,
		int style)
	{
		return (Control) DataFieldFactory.createDataField(parent, ei, ai, binder, uiClass, style);
	}
	//----------------------------------------------------------------------------------------------------------------
	/**
	* Constructs a separator object which can be entered into a data form
	* @param parent Composite on which the separator should be constructed.
	* @return AppSeparator Separator widget.
	*/
	public static final AppSeparator createSeparator(Composite parent) {
		AppSeparator field = new AppSeparator(getSession(), parent, 0);
		return field;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static AppResourceManager getFormPrefs() {
		if(formPrefs != null)
			return formPrefs;
		// Stays null, and is retried on the next call, while the system folder is not known.
		if(AppSystem.getSystemFolder() != null) {
			formPrefs = AppResourceManager.get(AppSystem.getUserFolder() + "Forms.dat");
		}

		return formPrefs;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static synchronized AppSession getSession(Shell shell, boolean connectToServer, AppApplAccount applAccount) 
	{
		boolean secondLogon;
		AppLogonDialog dlg;
		int result;
		AppException appex;
		String license;
		String annotation;

		// Without an account, the account wizard runs; cancelling it exits the process only when a
		// server connection is required.
		if(applAccount == null)
			applAccount = AppApplAccount.getDefaultApplAccount();

		if(applAccount == null) {
			AppApplAccountWizard wizard = new AppApplAccountWizard();
			AppWizardDialog dlg2 = new AppWizardDialog(shell, wizard);
			result = dlg2.open();
			if(result == Window.OK) {
				applAccount = AppApplAccount.getDefaultApplAccount();
				applAccount.save();
			}
			else
				if(connectToServer)
					System.exit(1);
		}

		secondLogon = false;
		license = null;
		annotation = null;

		// Loops only to retry after a license is entered; every other path either breaks with a
		// session or returns.
		while(true) {
			try {
				boolean loginNeeded = false;

				try {
					loginNeeded = AppWorkflowManager.explicitLoginNeeded(applAccount);
				} catch(AppConnectException e) {
					// When the configured server is unreachable, the server list saved in the user
					// folder is tried in order, skipping ones that already failed; the first that
					// answers a ping becomes the default ORB address.
					AppVector failedServers = null;
					String []servers = null;
					String currentServer = null;
					IAppServerSession serverSession = null;

					//failed to connect
					// try other servers
					failedServers = new AppVector();
					failedServers.putValue(applAccount.getApplServer());

					try {
						servers = (String [])AppUtilities.loadObject(AppSystem.getUserFolder() + "srv.DAT");
					} catch(Throwable loadError) {
						//srv.dat could not be retrieved
						AppLog.log(loadError);
						// Message 69968 is raised if the list cannot be read, is missing, or no
						// server answers; it is handled below by offering a new logon.
						throw(AppMsg.create(69968L));
					}

					if(servers == null)
						throw(AppMsg.create(69968L));

					//loop through servers
					for(int i = 0; i < servers.length; i++) {
						try {
							if(!failedServers.contains(servers[i])) {
								AppDebug.println("Connecting to " + servers[i]);
								AppSystem.connecting("Connecting to " + servers[i]);
								AppORB.setDefaultServerAddress(servers[i]);
								serverSession = (IAppServerSession)AppORB.proxyOf(IAppServerSession.class);
								serverSession.ping();
								currentServer = servers[i];
								break;
							}
						} catch(Throwable serverError) {
							failedServers.putValue(servers[i]);
							AppDebug.println("Failed connecting to " + servers[i]);
							AppSystem.connecting("Failed connecting to " + servers[i]);
							AppLog.log(serverError);
							// Releases the proxy of a server that failed so it does not stay
							// connected.
							AppORB.disconnect(serverSession);
						}
					}

					if(currentServer == null)
						throw(AppMsg.create(69968L));
				}

				// retrieve the callback port
				int callbackport = AppUIManager.getUserResources().getProperty("Network.CallbackPort", 0);

				// After a failed connection the logon dialog was already shown in the catch block,
				// so secondLogon skips showing it again.
				if(loginNeeded && !secondLogon) {
					dlg = new AppLogonDialog(null, applAccount, true);
					result = dlg.open();

					// A non-zero result means the dialog was cancelled; without connectToServer
					// the method then falls through with the previous session.
					if(result != 0) {
						if(connectToServer)
							return null;
					}
					else {
						// License and annotation are only passed once the license dialog has
						// supplied both.
						session = (license != null && annotation != null)
							? AppWorkflowManager.begin(connectToServer, applAccount, callbackport, license, annotation)
								: AppWorkflowManager.begin(connectToServer, applAccount, callbackport);
					}
				}
				else {
					session = (license != null && annotation != null)
						? AppWorkflowManager.begin(connectToServer, applAccount, callbackport, license, annotation)
							: AppWorkflowManager.begin(connectToServer, applAccount, callbackport);
				}

				// The account is saved only after a session begins successfully.
				applAccount.save();
				break;
			} catch(AppException e) {
				appex = e;

				// These ids open the license dialog; on OK the values are kept and the logon is
				// retried with them.
				if(appex.getId() == 2963537925L || appex.getId() == 2963537924L || 
					appex.getId() == 3043688539L)
				{
					AppLicensePropertySheet.AppLicenseDialog dlg2 = new AppLicensePropertySheet.AppLicenseDialog(null, 
						appex.getId(), appex.getMessage(getDictionary()));
					result = dlg2.open();

					if(result == 0) {
						license = dlg2.getLicenseKey();
						annotation = dlg2.getAnnotation();
						continue;
					}
					return null;
				}
				else if(appex.getId() == 281478221791316L) {
					showMessageBox(null, "Startup", appex.getId(), (String) appex.getParameter(0));
					return null;
				}
				else if(appex.getId() == 69968L || appex.getId() == 69765L) {
					showMessageBox(null, getLabelText(1000026L), appex.getId());
					secondLogon = true;
					dlg = new AppLogonDialog(null, applAccount, false);
					result = dlg.open();

					if(result != 0 && connectToServer) {
						return null;
					}
				}
				else if(appex.getId() == 281478198657026L) {
					showMessageBox(null, "Version Conflict", getLabelProvider().getMessageText(appex.getId(), (String) appex.getParameter(0)));
					return null;
				}
				else if(appex.getId() == 3533635588L) {

					//check for service pack tool, and try to run that.
					if(AppGeneralSettings.getValueAsBoolean(281478295847000L)) {
						try {
							// get the URL where the service pack tool can be found
							String url = AppGeneralSettings.getValueAsString(4878827529L);
							AppFeatureUpdater spu = new AppFeatureUpdater(shell);
							// feature id passed as string.
							spu.setSearchFeature("com.hp.servicepack.feature");
							// set the url
							spu.setUpgradeUrl(url);
							// run the updater; on success the program has to be restarted
							if(spu.run()) {
								return AppUIManager.RESTART_SESSION;
							}
						} catch(Throwable t) {
							// only logged; the upgrade dialog below is still shown
							AppLog.log(t);
						}
					}

					AppUpgradeDialog dlg2 = new AppUpgradeDialog(null, (String)appex.getParameter(0));
					dlg2.open();
					// Flushes the log and pauses briefly so log output is written before startup
					// is abandoned.
					AppLog.flush();

					try {
						Thread.currentThread().sleep(500);
					} catch(Exception e1) {};

					return null;
				}
				else {
					AppLog.log(e);
					if(appex.getId() == 71368L)
						showMessageBox(null, "Startup", appex.getMessage(getDictionary()));
					else if(appex.getId() > 0L)
						showMessageBox(null, "Startup", appex.getId(), new String[0]);
					else
						showMessageBox(null, "Startup", e.getMessage());
					return null;
				}
			} catch(Throwable t) {
				AppLog.log(t);
				showMessageBox(null, "Startup", t.getMessage()!=null?t.getMessage():t.getClass().getName());
				AppLog.flush();

				try {
					Thread.currentThread().sleep(1000);
				} catch(Exception ee) {};

				return null;
			}
		}

		return session;
	}
	private static void showMessageBox(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	private static void showMessageBox(Shell shell, String title, long msgId, String ...params) {
		// Only the first two parameters are passed to the message; extras are ignored and missing
		// ones are null.
		String param1 = params != null && params.length > 0 ? params[0] : null;
		String param2 = params != null && params.length > 1 ? params[1] : null;

		AppException exp = AppMsg.create(msgId, new Object[] {param1, param2});

		MessageDialog.openError(shell, title, exp.getMessage());
	}
	/**
	 * Copies sourcefile to destinationfile and returns nothing.
	 * The destination file is created if it does not exist. Throws an IOException if there is some
	 * problem with the copy process.
	 * @param source Source file including path of the source file
	 * @param destination Destination file where the file has to be copied
	 */
	public static void copyFile(String source, String destination) throws IOException {

		// The destination is overwritten if it exists; the copy goes one byte at a time through
		// buffered streams.
		File fileDest = new File(destination);
		// create the destination file
		if(!fileDest.exists())
			fileDest.createNewFile();

		InputStream br = new BufferedInputStream(new FileInputStream(source));
		OutputStream bw = new BufferedOutputStream(new FileOutputStream(fileDest));
		int sc = br.read();

		while(sc != -1) {
			bw.write(sc);
			sc = br.read();
		}
		// end the copy process
		br.close();
		bw.close();

	}
	//----------------------------------------------------------------------------------------------------------------
	public static synchronized AppSession getSession() {
		return session;
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final AppEntityHome getEntityHome(AppOID entityId) {
		// Uses the current session directly, so it fails if no session has begun.
		return AppUIManager.session.getEntityHome(entityId);
	}
	//----------------------------------------------------------------------------------------------------------------
	public static final AppEntityHome getEntityHome(long entityId) {
		return AppUIManager.session.getEntityHome(entityId);
	}
	//----------------------------------------------------------------------------------------------------------------
	public static boolean isSystemAdministrator() 
	{
		return getSession().getRoleInfo().isSystemAdministrator();
	}
}
