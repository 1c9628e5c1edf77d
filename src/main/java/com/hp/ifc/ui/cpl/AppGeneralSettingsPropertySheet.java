/*
 * Builds the general-settings property sheet, with a fixed general page first, then any pages
 * contributed by cartridges, then a remote update page last. The constructor initializes
 * AppGeneralSettings. getInitialPages lets every cartridge register pages through addPropertyPage
 * before the page list is assembled. Each built-in page reads its values from AppGeneralSettings
 * in init and writes them back through the current session in apply. Extension pages are keyed by
 * their title, so a page whose title is already registered is dropped. getAuditSetting hands the
 * general-settings audit setting to the base sheet.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAppExtendable;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class AppGeneralSettingsPropertySheet extends AppPropertySheet implements IAppExtendable
{
    /**
     * Cartridge-contributed pages keyed by page title. LinkedHashMap keeps registration order, so
     * these pages appear in the order cartridges added them, between the general and remote update
     * pages.
     */
    private Map<String, IAppPropertyPage> extendedPages = new LinkedHashMap<String, IAppPropertyPage>();

    public static final String REVISION = "$Revision: 18 $";

    public AppGeneralSettingsPropertySheet(Shell parent)
    {
        super(parent, AppUIManager.getLabelText(155817L));
        // Settings are initialized (with true) in the constructor so that the pages' init and
        // apply calls work against AppGeneralSettings.
        AppGeneralSettings.initialize(true);
        setHelpContextID(5);
    }

    /**
     * Assembles the page order: General, then each extension page in insertion order, then Remote
     * Update. Cartridges must be asked first so extendedPages is filled before its values are
     * copied. A null cartridge array yields just the two built-in pages.
     */
    protected IAppPropertyPage[] getInitialPages()
    {
        IAppCartridge[] cartridges = AppCartridgeManager.getAllCartridges();
        if (cartridges != null)
        {
            for (int i = 0; i < cartridges.length; i++)
                cartridges[i].addExtensions(this);
        }

        List<IAppPropertyPage> pages = new ArrayList<IAppPropertyPage>(); 
        pages.add(new GeneralPage());
        pages.addAll(extendedPages.values());
        pages.add(new RemoteUpdatePage());
        return pages.toArray(new IAppPropertyPage[pages.size()]);
    }

    protected AppOID getAuditSetting()
    {
        return AppAudit.GeneralSettingsSetting;
    }

    /**
     * Callback used by cartridges during getInitialPages. Duplicates are detected by getText(): a
     * later page with a title already present is ignored and the first one stays, so calling
     * getInitialPages again does not add copies of the same titles.
     */
    public void addPropertyPage(IAppPropertyPage propertyPage)
    {
        if (!extendedPages.containsKey(propertyPage.getText()))
            extendedPages.put(propertyPage.getText(), propertyPage);
    }

    /**
     * Page for the general boolean and text settings. Each field is read in init and written in
     * apply under the same setting id. The label ids used in createPage are separate numbers from
     * those setting ids. Adding or removing a field means changing createPage, init and apply
     * together.
     */
    final class GeneralPage implements IAppPropertyPage
    {
        private AppBooleanField oIdAfterCreation;

        private AppMemoField oURLOfLatestSoftwareVersion;

        private AppBooleanField oUseLoginScreen;

        private AppBooleanField oEnableFolderEntitlement;

        private AppBooleanField oEnableStatusEntitlement;
        
        private AppBooleanField oUseDelayedRoleCaching;

        private AppBooleanField oDisableAdminConsole;
        
        private AppBooleanField oRuleManagerDebug;
        
        private AppBooleanField oApplyFilters;
        
        private AppBooleanField oEnableAutomaticRefreshInterval;
        
        private AppBooleanField oActualStartUsedAsUnavailableStart;
        
        private AppBooleanField oPrintSelectedItemExplorerView;
        
        private AppMemoField oMessageOfTheDay;  

        /**
         * Creates the fields in display order without loading any values; init fills them. Every
         * field except the message of the day is marked required. The URL field takes up to 256
         * characters over 3 lines, and the message of the day up to 255 over 4 lines.
         */
        public void createPage(Composite parent)
        {
            AppSession session = AppUIManager.getSession();

            oURLOfLatestSoftwareVersion = new AppMemoField(session,parent,SWT.NONE);
            oURLOfLatestSoftwareVersion.setLabelText(4878827530L);
            oURLOfLatestSoftwareVersion.setRequired(true);
            oURLOfLatestSoftwareVersion.setMaxLength(256);
            oURLOfLatestSoftwareVersion.setLineNumber(3);

            oIdAfterCreation = new AppBooleanField(session,parent,SWT.NONE);
            oIdAfterCreation.setLabelText(AppUIManager.getCaptionText(155380L,false));            
            oIdAfterCreation.setRequired(true);
            
            oUseLoginScreen = new AppBooleanField(session,parent,SWT.NONE);
            oUseLoginScreen.setLabelText(AppUIManager.getCaptionText(281479956201474L,false));            
            oUseLoginScreen.setRequired(true);
            
            oEnableFolderEntitlement = new AppBooleanField(session,parent,SWT.NONE);
            oEnableFolderEntitlement.setLabelText(AppUIManager.getCaptionText(281480611561474L,false));            
            oEnableFolderEntitlement.setRequired(true);

            oEnableStatusEntitlement = new AppBooleanField(session,parent,SWT.NONE);
            oEnableStatusEntitlement.setLabelText(AppUIManager.getCaptionText(281484121735914L,false));            
            oEnableStatusEntitlement.setRequired(true);
            
            oUseDelayedRoleCaching = new AppBooleanField(session,parent,SWT.NONE);
            oUseDelayedRoleCaching.setLabelText(AppUIManager.getCaptionText(281478329991253L,false));
            oUseDelayedRoleCaching.setRequired(true);
            // The listener fires when the checkbox value changes, before apply. So turning caching
            // off marks the role cache stale even if the sheet is then cancelled.
            oUseDelayedRoleCaching.addChangeListener(
                    new ChangeListener()
                    {
                        public void valueChanged(ChangeEvent e)
                        {
                            delayedCachingChanged();
                        }
                    });
		
            oDisableAdminConsole = new AppBooleanField(session,parent,SWT.NONE);
            oDisableAdminConsole.setLabelText(281485192331688L);            
            oDisableAdminConsole.setRequired(true);
            
            oRuleManagerDebug = new AppBooleanField(session,parent,SWT.NONE);
            oRuleManagerDebug.setLabelText(AppUIManager.getCaptionText(281478920012240L,false));
            oRuleManagerDebug.setRequired(true);

            oApplyFilters = new AppBooleanField(session, parent, SWT.NONE);
            oApplyFilters.setLabelText(AppUIManager.getCaptionText(633318783779317L, false));
            oApplyFilters.setRequired(true);
            
            oEnableAutomaticRefreshInterval = new AppBooleanField(session, parent, SWT.NONE);
            oEnableAutomaticRefreshInterval.setLabelText(AppUIManager.getCaptionText(281478305087809L, false));
            oEnableAutomaticRefreshInterval.setRequired(true);
            
            oActualStartUsedAsUnavailableStart = new AppBooleanField(session, parent, SWT.NONE);
            oActualStartUsedAsUnavailableStart.setLabelText(AppUIManager.getCaptionText(281478294798658L, false));
            oActualStartUsedAsUnavailableStart.setRequired(true);
            
            oPrintSelectedItemExplorerView = new AppBooleanField(session, parent, SWT.NONE);
            oPrintSelectedItemExplorerView.setLabelText(AppUIManager.getCaptionText(281478300958802L, false));
            oPrintSelectedItemExplorerView.setRequired(true);
            
            oMessageOfTheDay = new AppMemoField(session,parent, SWT.NONE);
            oMessageOfTheDay.setLabelText(281478924337616L);
            oMessageOfTheDay.setRequired(false);
            oMessageOfTheDay.setMaxLength(255);
            oMessageOfTheDay.setLineNumber(4);
            oMessageOfTheDay.setLayoutData(new RowData(true));
        }
		
        /**
         * Reads the field's current value. Only a switch to false calls setRoleCacheUnfresh on the
         * session; switching to true does nothing here.
         */
        private final void delayedCachingChanged()
        {
            if(!oUseDelayedRoleCaching.getValueAsBoolean())
                AppUIManager.getSession().setRoleCacheUnfresh();
        }

        /**
         * Saves each field through the current session in the same order as init. A save that
         * throws skips every later save in the try block, so earlier settings are already stored
         * and later ones are not. The error is then shown and false returned.
         */
        public boolean apply()
        {
            try
            {
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),155882L,oIdAfterCreation.getValueAsBoolean());
                AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),4878827529L,oURLOfLatestSoftwareVersion.getValueAsString());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281479956201473L,oUseLoginScreen.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281480611561473L,oEnableFolderEntitlement.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281484121735913L,oEnableStatusEntitlement.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281478329991255L,oUseDelayedRoleCaching.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281485192331692L,oDisableAdminConsole.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281478920012239L,oRuleManagerDebug.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),633318783779316L,oApplyFilters.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281478305087811L,oEnableAutomaticRefreshInterval.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281478294798660L,oActualStartUsedAsUnavailableStart.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(),281478300958801L,oPrintSelectedItemExplorerView.getValueAsBoolean());
                AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281478924337615L, oMessageOfTheDay.getValueAsString());
                return true;
            }
            catch(Throwable t)
            {
                // the message of the day is still saved when another setting failed
                try
                {
                    AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281478924337615L, oMessageOfTheDay.getValueAsString());
                }
                catch(Throwable t2)
                {
                }
                AppMessageBox.showError(t);
                return false;
            }
        }

        /**
         * Fills the fields from AppGeneralSettings. It dereferences every field, so createPage
         * must have run first.
         */
        public void init()
        {
            oIdAfterCreation.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(155882L)));
            oURLOfLatestSoftwareVersion.setValue(AppGeneralSettings.getValueAsString(4878827529L));
            oUseLoginScreen.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281479956201473L)));
            oEnableFolderEntitlement.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281480611561473L)));
            oEnableStatusEntitlement.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281484121735913L)));
            oUseDelayedRoleCaching.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478329991255L)));
            oDisableAdminConsole.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281485192331692L)));
            oRuleManagerDebug.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478920012239L)));
            oApplyFilters.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(633318783779316L)));
            oEnableAutomaticRefreshInterval.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478305087811L)));
            oActualStartUsedAsUnavailableStart.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478294798660L)));
            oPrintSelectedItemExplorerView.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478300958801L)));
            oMessageOfTheDay.setValue(AppGeneralSettings.getValueAsString (281478924337615L));
        }

        public String getText()
        {
            AppDictionary dictionary = AppDictionary.getInstance();
            return dictionary.getLabelText(244514824L);
        }
    }

    /**
     * Page with two SWT groups, each holding one checkbox stored under its own setting id. Both
     * checkboxes share one label id and are told apart only by their group captions.
     */
    final class RemoteUpdatePage implements IAppPropertyPage
    {
        private Group gbServicepack = null;
        private AppBooleanField oServicepackUpdateEnabled = null;
        private Group gbHotfix = null;
        private AppBooleanField oHotfixUpdateEnabled = null;

        public void createPage(Composite parent)
        {
            AppSession session = AppUIManager.getSession();
            AppDictionary dictionary = AppDictionary.getInstance();
            // A single RowLayout instance is given to both groups, so a change to it affects both.
            RowLayout layout = new RowLayout();
            layout.spacing = 10;
            layout.marginWidth = 10;
            layout.marginHeight = 10;
            
            gbServicepack = new Group(parent, SWT.NONE);
            gbServicepack.setText(dictionary.getLabelText(281478299517249L));
            gbServicepack.setLayout(layout);
            
            oServicepackUpdateEnabled = new AppBooleanField(session, gbServicepack, SWT.NONE);
            oServicepackUpdateEnabled.setLabelText(dictionary.getLabelText(281478296436816L));
            
            gbHotfix = new Group(parent, SWT.NONE);
            gbHotfix.setText(dictionary.getLabelText(281478296436814L));
            gbHotfix.setLayout(layout);
            
            oHotfixUpdateEnabled = new AppBooleanField(session, gbHotfix, SWT.NONE);
            oHotfixUpdateEnabled.setLabelText(dictionary.getLabelText(281478296436816L));

            // Unlike GeneralPage, this page loads its own values right after creating the fields.
            init();
        }

        /**
         * Uses the same two setting ids that apply writes.
         */
        public void init()
        {
            oServicepackUpdateEnabled.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478295847000L)));
            oHotfixUpdateEnabled.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478295846999L)));
        }

        /**
         * If the first save throws, the second is skipped; the error is shown and false returned.
         */
        public boolean apply()
        {
            try
            {
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), 281478295847000L, oServicepackUpdateEnabled.getValueAsBoolean());
                AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), 281478295846999L, oHotfixUpdateEnabled.getValueAsBoolean());
                return true;
            }
            catch(Throwable t)
            {
                AppMessageBox.showError(t);
                return false;
            }
        }

        public String getText()
        {
            AppDictionary dictionary = AppDictionary.getInstance();
            return dictionary.getLabelText(281478295060558L);
        }
    }
}
