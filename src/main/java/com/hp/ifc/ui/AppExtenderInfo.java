package com.hp.ifc.ui;

/**
 * A property sheet that a cartridge adds to the system panel: its caption, description, icon
 * and the AppPropertySheet class to open (constructed with a Shell).
 */
public class AppExtenderInfo {

    private final long labelID;
    private final String text;
    private final String description;
    private final String iconName;
    private final Class extenderClass;

    /**
     * Nothing is checked here. The class is kept as a raw Class and is opened later as the class
     * comment describes.
     */
    public AppExtenderInfo(long labelID, String text, String description, String iconName, Class extenderClass) {
        this.labelID = labelID;
        this.text = text;
        this.description = description;
        this.iconName = iconName;
        this.extenderClass = extenderClass;
    }

    public long getLabelID() {
        return labelID;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iconName;
    }

    public Class getExtenderClass() {
        return extenderClass;
    }
}
