package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractView;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAppExtendable;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.ui.cpl.exportConfig.AppACES_PropertySheet;
import com.hp.ifc.ui.widgets.list.ListViewer;
import com.hp.ifc.util.AppLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * This class implements the ViewInfo for the System Panel.
 */
public class AppSystemPanelViewInfo extends AppAbstractViewInfo
{
	/**
	 * Constructor
	 */
	public AppSystemPanelViewInfo()
	{
		// The role info is taken from the session at construction time.
		super(
			new AppOID(102L),
			new AppOID(281478832259075L),	// System Panel ID
			AppUIManager.getSession().getRoleInfo()
		);
	}
	
	/**
	 * TypeInfo which must be implemented to be able to use the 
	 * ExtensionPoint for AbstractViewInfo.
	 */
	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		/**
		 * Returns the Class of the ViewForm to display the data
		 * @return	Class
		 */
		public Class getViewerClass()
		{
			return SystemPanel.class;
		}
	}
	
	/**
	 * @see com.hp.ifc.rep.views.IAppViewInfo#validate()
	 */
	public boolean validate()
	{
		return true;
	}
	
	/**
	 * @see com.hp.ifc.rep.views.IAppViewInfo#getType()
	 */
	public int getType()
	{
		return 8;
	}

	/**
	 * Implements the ViewForm to render data for AppSystemPanelViewInfo
	 */
	public static class SystemPanel 
		extends AppAbstractView 
		implements IEntityInfoView, IAppExtendable
	{
		private AppSystemPanelViewInfo	oViewInfo;
		final AppListView listview;
		/**
		 * Map containing all the extenders which are added to the Panel
		 */
		final Map<String, AppExtenderInfo> htExtenders = 
			Collections.synchronizedMap(new HashMap<String, AppExtenderInfo>(10));
		
		/**
		 * Model containing the data to be displayed
		 */
		private final List<AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();
		
		/**
		 * Constructor
		 * @param parent	parent Composite
		 */
		public SystemPanel(Composite parent)
		{
			super(parent);

			listview = new AppListView(this);
			
			listview.addMouseListener(new MouseAdapter()
			{
				/**
				 * @see MouseListener#mouseDoubleClick(MouseEvent)
				 */
				public void mouseDoubleClick(MouseEvent e)
				{
					AppListView.ListItem[] items = listview.getSelectedItems();
					// A sheet is opened only when exactly one item is selected.
					if (items != null && items.length == 1)
					{
						// get ClassName of the Sheet to open.
						String className = (String) items[0].getData();

						AppCursor.openWaitCursor(getShell());

						try
						{
							Class clazz = null;
							// get AppExtenderInfo
							AppExtenderInfo ext = (AppExtenderInfo) htExtenders.get(className);
							// Extender classes come from their AppExtenderInfo. Built-in sheets
							// are loaded by class name.
							if (ext != null)
							{
								clazz = ext.getExtenderClass();
							} 
							else
							{
								clazz = Class.forName(className);
							}

							// The sheet class must declare a constructor taking a Shell and must
							// be an AppPropertySheet. Otherwise the exception is shown in a
							// message box.
							Constructor ctor = clazz.getDeclaredConstructor(new Class[] { Shell.class });

							AppPropertySheet dlg =
								(AppPropertySheet) ctor.newInstance(new Object[] { getShell()});

							dlg.setImage(items[0].getImage());

							dlg.open();
						} 
						catch (Exception ex)
						{
							AppMessageBox.showError(ex);
						} 
						finally
						{
							// Runs in finally, so the wait cursor is closed even when opening
							// fails.
							AppCursor.closeWaitCursor(getShell());
						}
					}
				}
				
				@Override
				public void mouseDown(MouseEvent e) {
					AppListView.ListItem[] selItems = listview.getSelectedItems();
					if(selItems.length > 0) {
						AppListView.ListItem item = selItems[0];
						String description = item.getDescription();
					}
				}
				
			});

			listview.addColumn();
			
			// The model must be filled before it is attached below.
			init();

			listview.getDelegate().setModel(model);
			listview.getDelegate().setType(ListViewer.Type.LVS_ICON);
		}
		
		/**
		 * Initialize the Panel
		 */
		private void init()
		{
			// The general settings sheet is offered to system administrators in any console.
			if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator())
			{
				// Register the general settings sheet
				register(155817L, 3983933466L, "General", AppGeneralSettingsPropertySheet.class);
			}
				
			// the remaining sheets and extenders are only registered in the administrator console
			if ( !AppConsole.isAdministratorConsoleEnabled())
				return;
			
			// These sheets appear only for system administrators and only in the administrator
			// console.
			if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator())
			{
				register(2950103045L, 3985571841L, "LicenseConfiguration", AppLicensePropertySheet.class);
				register(1000117, 1000117, "RegionConfiguration", AppRegionalSettingsPropertySheet.class);
				register(281479345733635L, 281479345733635L, "AttachConfiguration", AppAttachmentPropertySheet.class);
				register(281483750408194L, 281483750408194L, "PasswordConfiguration", AppSDPasswordSettingsPropertySheet.class);					
				register(281479476020624L, 281479476020624L, "ExportSettingsGroup", AppACES_PropertySheet.class);
			}
			
			// Register extenders of the cartridges
			IAppCartridge[] carts = AppCartridgeManager.getAllCartridges();
			for (int i = 0; i < carts.length; i++)
			{
				AppExtenderInfo[] exts = carts[i].getExtensions();
				if (exts != null)
				{
					for (int j = 0; j < exts.length; j++)
					{
						// filter archive extension
						if (AppUIManager.getSession().getRoleInfo().isAuditor() && "Archiving".equalsIgnoreCase(exts[j].getIconName()))
							register(exts[j]);
						else if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator() || !AppUIManager.getSession().getRoleInfo().isAuditor())
							register(exts[j]);
					}
				}
			}
		}
		
		/**
		 * Register an extended ProperySheet.
		 * @param labelID	the ID of the label
		 * @param descID
		 * @param iconName
		 * @param clazz
		 */
		private void register(long labelID, long descID,
				String iconName, Class clazz)
		{
			register(AppUIManager.getCaptionText(labelID, false), 
					AppUIManager.getLabelProvider().getLabelText(descID), 
					iconName, clazz);
		}
		
		/**
		 * Register an extended PropertySheet
		 * @param ext	AppExtenderInfo
		 */
		private void register(AppExtenderInfo ext)
		{
			try
			{
				// A repeated class name is ignored. Any failure is logged and not rethrown, so one
				// bad extender does not stop the others from registering.
				if(!htExtenders.containsKey(ext.getExtenderClass().getName()))
				{
					htExtenders.put(ext.getExtenderClass().getName(), ext);				
					register(ext.getText(), ext.getDescription(), ext.getIconName(), ext.getExtenderClass());
				}
			}
			catch (Exception e)
			{
				AppLog.log("GUI", e);
			}
		}
		
		/**
		 * Register an extended PropertySheet.
		 * @param text			text the label
		 * @param desc
		 * @param iconName		iconName the icon to use
		 * @param clazz			the Class of the object to open
		 */
		private void register(String text, String desc, 
				String iconName, Class<?> clazz)
		{
			// The 16 pixel image is the small icon and the 32 pixel image is the normal icon used
			// by the icon view.
			Image image = AppUIManager.getImageProvider().getImage(iconName, 16);
			final Image normalImage = AppUIManager.getImageProvider().getImage(iconName, 32);
			
			AppListView.ListItem item = new AppListView.ListItem(text, desc, image, normalImage);
			// This class name is what the double-click handler reads back to open the sheet.
			item.setData(clazz.getName());
			model.add(item);
		}
		
		/**
		 * @see IAppView#getHelpContextID()
		 */
		public int getHelpContextID()
		{
			return 3;
		}
		
		/**
		 * @see IAppView#getText()
		 */
		@Override
		public String getText()
		{
			return AppUIManager.getLabelProvider().getLabelText(281478832259075L);
		}
		
		/**
		 * @see IAppView#getImage()
		 */
		public String getImage()
		{
			return "ConsoleConfiguration";
		}
		
		/**
		 * The SystemPanel should not be available in Wizard
		 */
		public boolean insertAllowed()
		{
			return false;
		}
		
		/**
		 * @see com.hp.ifc.ui.AppAbstractView#setViewInfo(com.hp.ifc.rep.views.IAppViewInfo)
		 */
		@Override
		public final void setViewInfo(IAppViewInfo vi)
		{
			// Any other non-null type is ignored and leaves the previous view info in place.
			if (vi instanceof AppSystemPanelViewInfo)
				this.oViewInfo = (AppSystemPanelViewInfo) vi;
			else
			if (vi == null)
				this.oViewInfo = null;
		}
		
		/**
		 * @see com.hp.ifc.ui.AppAbstractView#getViewInfo()
		 */
		@Override
		public final IAppViewInfo getViewInfo()
		{
			return oViewInfo;
		}
		
		/**
		 * @see com.hp.ifc.ui.AppAbstractView#load()
		 */
		@Override
		public void load()
		{
			// Gives a status such as "6 " followed by the label text, where 6 is the item count.
			String statusText = new StringBuilder()
				.append(listview.getDelegate().getItemCount())
				.append(" ")
				.append(AppUIManager.getLabelText(350522L)).toString();
			onStatusTextChanged(statusText);
		}		
		
		/**
		 * Reload all displayed data.
		 * This method is used to refresh the current working data after an
		 * scope/environment change occurs. The view implementation has to
		 * implement the GUI changes required to display the new data.
		 */
		@Override
		public void reload()
		{
		}
		
		@Override
		public void clearAll()
		{
		}
		
		/**
		 * Update the content of the view.
		 * This method is called after the view could be created by the client
		 * and a new model could be attached to the viewer. The implementing
		 * view has to query model to update the view.
		 * If the view uses AutoFormatting the method will be call 
		 * after the final reloading of the model. So it's possible to query
		 * the Model for all required values.
		 */
		@Override
		public void refresh()
		{
		}		
	}
}
