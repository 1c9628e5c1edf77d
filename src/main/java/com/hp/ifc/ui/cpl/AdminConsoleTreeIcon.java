/*
 * Maps numeric label ids to image names and resolves them to images through the application image
 * provider, with 16 pixels as the default size. The table is filled once in a static initializer
 * and is only read afterwards. Several ids share one name; for example, three ids map to
 * "AuditRule" and three to "View". An unknown id is logged but still leads to an image request.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppDebug;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Locate the icon associated with an objectType label.
 */
public class AdminConsoleTreeIcon {
    /**
     * Keys are label ids and values are the image names passed to the image provider; the static
     * block is the only writer.
     */
    private static Map<Long, String> icons = new HashMap<Long, String>();

    static {
        // Each id maps to exactly one name, but names may repeat across ids.
        icons.put(new Long(639827970L), "Access");
        icons.put(new Long(281479174160385L), "User-Security");
        icons.put(new Long(596181004L), "Audit");
        icons.put(new Long(3983933465L), "AuditRule");
        icons.put(new Long(633318749110350L), "AuditRule");
        icons.put(new Long(633318749110353L), "AuditRule");
        icons.put(new Long(281479174160387L), "User-Security");
        icons.put(new Long(555679767L), "RequiredField");
        icons.put(new Long(281478832259073L), "Presentation");
        icons.put(new Long(281478465716318L), "Text");
        icons.put(new Long(4787208205L), "WorkspaceEditor");
        icons.put(new Long(102160L), "Form");
        icons.put(new Long(1000052L), "View");
        icons.put(new Long(281479176585217L), "SetIcon");
        icons.put(new Long(281479176585220L), "Search");
        icons.put(new Long(281478631063553L), "ActionsRules");
        icons.put(new Long(4025024521L), "DatabaseRule");
        icons.put(new Long(281481308405948L), "UIRule");
        icons.put(new Long(2671706115L), "Action");
        icons.put(new Long(281478464602115L), "Schedule");
        icons.put(new Long(2720268301L), "ViewAction");
        icons.put(new Long(2720071686L), "SmartAction");
        icons.put(new Long(2874540038L), "SystemAction");
        icons.put(new Long(281478832259074L), "Data");
        icons.put(new Long(81705L), "Template");
        icons.put(new Long(281480777629712L), "CopyField");
        icons.put(new Long(1083310084L), "CustomField");
        icons.put(new Long(281484053250781L), "CalculatedField");
        icons.put(new Long(4490985475L), "DataExchange");
        icons.put(new Long(281479426868606L), "ExportSettingsGroup");
        icons.put(new Long(1000073L), "Code");
        icons.put(new Long(281483904942814L), "Checklist");
        icons.put(new Long(281482637017105L), "AnalyzedData");
        icons.put(new Long(244514824L), "General");
        icons.put(new Long(281478832259075L), "ConsoleConfiguration");
        icons.put(new Long(281481370468353L), "View");
        icons.put(new Long(281481384558596L), "View");
        icons.put(new Long(281481384558595L), "Template");
        icons.put(new Long(281483750408197L), "ConsoleConfiguration");
        icons.put(new Long(633318770868303L), "HistoryLine");
        icons.put(new Long(70821L), "item");
        icons.put(new Long(633318814646814L), "Code");
    }

    public static Image getIconForLabel(long labelID) {
        // Uses 16 as the default image size.
        return getIconForLabel(labelID, 16);
    }

    public static Image getIconForLabel(long labelID, int size) {
        // The boxed key matches because Long equality compares values rather than object identity.
        String icon = icons.get(new Long(labelID));
        // An unknown id is only logged; the lookup still proceeds with a null name, and what the
        // provider returns for it is up to the provider.
        if (icon == null)
            AppDebug.println("AppAdministratorConsole: no icon defined for labelID: " + labelID);

        return AppUIManager.getImageProvider().getImage(icon, size);
    }
}
