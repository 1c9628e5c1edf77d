/*
 * Provides constant keys for per-user options, grouped under dotted prefixes such as "Console."
 * and "Notification.", plus a table that maps older flat key names onto the current keys. Callers
 * are expected to use getUpgradeKeys to carry values stored under an old name over to the new key;
 * the class itself holds no state and cannot be instantiated.
 */
package com.hp.ifc.ui.options;

public final class AppUserOptions
    {
    public static final String ConsoleDesktopBounds     = "Console.DesktopBounds";
    public static final String ConsoleWindowState       = "Console.WindowState";
    public static final String ConsoleShowStatusBar     = "Console.ShowStatusBar";
    public static final String ConsoleShowMonitorPane   = "Console.ShowMonitorPane";
    public static final String ConsolePollingRate       = "Console.PollingRate";

    public static final String CommandBarPersonalizedMenus   = "CommandBar.PersonalizedMenus";
    public static final String CommandBarMenuAnimations      = "CommandBar.MenuAnimations";
    public static final String CommandBarLargeIcons          = "CommandBar.LargeIcons";
    public static final String CommandBarShowToolTips        = "CommandBar.ShowToolTips";
    public static final String CommandBarShortcutsInToolTips = "CommandBar.ShortcutsInToolTips";

    public static final String LocalTimeZone         = "LocalTimeZone";

    public static final String RequiredFieldFont     = "RequiredField.Font";
    public static final String RequiredFieldColor    = "RequiredField.Color";
    public static final String RequiredFieldEnabled  = "RequiredField.Enabled";

    public static final String ShowPicturesInForms   = "ShowPictures.Forms";
    public static final String ShowPicturesInViews   = "ShowPictures.Views";

    public static final String FormCache             = "Cache.Forms";
    public static final String ViewCache             = "Cache.Views";

    /**
     * The "4Group" keys are separate from the plain NotificationFlashTrayIcon and
     * NotificationEmail keys, and they have no entry in the upgrade table.
     */
    public static final String NotificationFlashTrayIcon4Group = "Notification.FlashTrayIcon4Group";
    public static final String NotificationEmail4Group         = "Notification.Email4Group";
    public static final String NotificationFlashTrayIcon       = "Notification.FlashTrayIcon";
    public static final String NotificationEmail               = "Notification.Email";
    public static final String EmailApproval                   = "Notification.EmailApproval";
    public static final String NotificationSoundFeedback       = "Notification.SoundFeedback";

    public static final String AdvancedFindNrOfMRUFilesShown = "AdvancedFind.NrOfMRUFilesShown";
    public static final String AdvancedFindMRUFile           = "AdvancedFind.MRUFile$";

    public static final String FilterPaneMatchCase = "FilterPane.MatchCase";

    public static final String QueryRestrictionShowDialogWhenExceeded = "QueryRestriction.ShowDialogWhenExceeded";
    public static final String QueryRestrictionStartAdvancedFind      = "QueryRestriction.StartAdvancedFind";

    public static final String QueryShowMessageClearCriteria = "Query.ShowMessageClearCriteria";

    public static final String CachingPurgeOnExit = "Caching.PurgeOnExit";

    public static final String NetworkCallbackPort        = "Network.CallbackPort";

    public static final String OutputFolder               = "OutputFolder";

    public static final String ApplyConsecutiveStyle      = "FieldSelectionPopupMenu.ApplyConsecutiveStyle";
    public static final String FieldSelectionPopupMenuItemLimit = "FieldSelectionPopupMenu.MenuItemLimit";

    public static final String LocalHttpPort = "Local.HttpPort";
    /**
     * Derived from LocalHttpPort, so its value is "Local.HttpPort.Current".
     */
    public static final String LocalHttpPortCurrent = LocalHttpPort+".Current";

    /**
     * The private constructor, together with the final class, leaves the class as a pure holder of
     * constants.
     */
    private AppUserOptions() {}

    /**
     * Returns 21 pairs, each laid out as {old key, current key}; for example, "UserTimeZone" maps
     * to "LocalTimeZone", and "AllowInAssigment" maps to "Notification.FlashTrayIcon". A new array
     * is built on every call, so changes made by one caller do not reach another. Keys that are
     * absent here, such as the RequiredField and AdvancedFind keys, have no older name to migrate
     * from.
     */
    public static String[][] getUpgradeKeys()
        {
        return new String[][] {
            { "DesktopBounds", ConsoleDesktopBounds },
            { "WindowState", ConsoleWindowState },
            { "ShowStatusBar", ConsoleShowStatusBar },
            { "ShowMonitorPane", ConsoleShowMonitorPane },

            { "ConsolePollingRate", ConsolePollingRate },

            { "PersonalizedMenus", CommandBarPersonalizedMenus },
            { "MenuAnimations", CommandBarMenuAnimations },
            { "LargeIcons", CommandBarLargeIcons },
            { "ShowToolTips", CommandBarShowToolTips },
            { "ShowShortcutsInToolTips", CommandBarShortcutsInToolTips },

            { "ShowPicturesInForms", ShowPicturesInForms },
            { "FormCache", FormCache },
            { "ViewCache", ViewCache },
            { "ShowPicturesInViews", ShowPicturesInViews },

            { "AllowInAssigment", NotificationFlashTrayIcon },
            { "AllowEmail", NotificationEmail },
            { "EmailApproval" , AppUserOptions.EmailApproval },
            { "ProvideSoundFeedback", NotificationSoundFeedback },

            { "PurgeCacheOnExit", CachingPurgeOnExit },
            { "CallbackPort", NetworkCallbackPort },

            { "UserTimeZone", LocalTimeZone }
            };
        }
    }
