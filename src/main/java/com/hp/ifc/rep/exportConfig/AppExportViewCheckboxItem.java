/*
 * Holds one row of an export view's check list: the entity type's ID, label and icon, fixed when
 * built, and whether it is checked; a Listed view exports only the checked types.
 */
package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.types.AppOID;

import java.io.Serializable;

/** An item of an export view's check list: an entity type exported or not. */
public class AppExportViewCheckboxItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppOID entityID;
    private final String labelText;
    private final String icon;
    /**
     * The only field that can change, through setSelected.
     */
    private boolean selected;

    public AppExportViewCheckboxItem(AppOID entityID, String labelText, String icon, boolean selected) {
        this.entityID = entityID;
        this.labelText = labelText;
        this.icon = icon;
        this.selected = selected;
    }

    public AppOID getEntityID() {
        return entityID;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
