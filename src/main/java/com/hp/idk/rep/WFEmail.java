package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/** An e-mail kept with an item. */
public class WFEmail extends AppEntity {

    static final long AT_SOURCE = 633318790267002L;

    /** Where an e-mail came from (values of its source attribute). */
    public static class EmailSourceEnum {
        public static final int emEmailBySmartlink = 2;
    }

    /** The e-mails of an item: its set attribute of e-mails, or null when it has none. */
    public static IAppEntitySet getEmailSet(IAppEntity item) {
        // Without the source attribute in the object model there is no e-mail entity type to look
        // for.
        AppAttributeInfo source = AppObjectModel.getAttributeInfo(AT_SOURCE);
        if (source == null)
            return null;
        AppAttributeInfo[] attributes = item.getEntityInfo().getAttributes();
        // The first attribute of this system type that points to the entity holding the source
        // attribute wins. Any later matching attribute is never returned.
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getSystemType() == 372965378L && attributes[i].getEntityToInfo() != null
                    && attributes[i].getEntityToInfo().getID().equals(source.getEntityInfo().getID()))
                return item.getValueAsSet(attributes[i].getID().longValue());
        return null;
    }
}
