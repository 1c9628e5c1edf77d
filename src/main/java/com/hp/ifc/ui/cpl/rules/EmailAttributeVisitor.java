/*
 * Attribute visitor that shows only attributes which the entity's cartridge reports as being or
 * having an email address. It excludes attributes that point to history-line entities. It offers a
 * submenu for a reference of the checked system type to a non-code entity only when at least one
 * attribute of that target would itself be shown.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAttributeVisitor;

/**
 * Accepts an attribute only if it is or has an email address.
 */
public class EmailAttributeVisitor implements IAttributeVisitor {
    /**
     * Resolved once from the entity. When it is null, isShown rejects every attribute.
     */
    private final IAppCartridge cartridge;
    private final int maxDepth;

    public EmailAttributeVisitor(AppEntityInfo entityInfo, int maxDepth) {
        this.cartridge = AppCartridgeManager.getCartridge(entityInfo);
        this.maxDepth = maxDepth;
    }

    public boolean isShown(AppAttributeInfo ai, int level) {
        final AppEntityInfo eiTo = ai.getEntityToInfo();
        // An attribute with no target entity passes the history-line test and depends only on the
        // cartridge check.
        if (!(cartridge != null && cartridge.isOrHasEmailAttribute(ai) && (eiTo == null || !eiTo.isHistoryLine())))
            return false;

        return true;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public boolean hasSubMenu(AppAttributeInfo ai, int level) {
        AppEntityInfo eiTo = ai.getEntityToInfo();
        if (ai.getSystemType() == 372965377L &&
                eiTo != null && !eiTo.isCode()) {
            // Looks only one level down. A target whose attributes are further references, but are
            // not shown themselves, gets no submenu.
            for (AppAttributeInfo attr : eiTo.getAttributes()) {
                if (isShown(attr, level)) return true;
            }
            return false;
        } else return false;
    }
}
