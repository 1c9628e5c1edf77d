/*
 * Supplies the default submenu test for attribute visitors. An attribute gets a submenu only when
 * it points to an entity that is not a code entity, and that entity has at least one attribute
 * that isShown accepts under the given flags.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;

public abstract class AbstractAttributeVisitor
    implements IAttributeVisitor
{

    public AbstractAttributeVisitor()
    {
    }

    /**
     * Returns false when the target entity is null or is a code entity. Otherwise it stops at the
     * first shown attribute, so a target with no attributes gives false.
     */
    public boolean hasSubMenu(AppAttributeInfo ai, int showFlags)
    {
        AppEntityInfo eiTo = ai.getEntityToInfo();
        if(eiTo != null && !ai.getEntityToInfo().isCode())
        {
            AppAttributeInfo attribs[] = eiTo.getAttributes();
            AppAttributeInfo infos[] = attribs;
            int length = attribs.length;
            for(int i = 0; i < length; i++)
            {
                AppAttributeInfo attr = infos[i];
                if(isShown(attr, showFlags))
                    return true;
            }

            return false;
        } else
        {
            return false;
        }
    }
}
