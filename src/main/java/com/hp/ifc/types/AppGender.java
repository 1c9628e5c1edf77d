/*
 * A reference type whose values read like any entity reference but show as a dictionary label.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.wf.AppSession;

/** A person's gender: AppOID 0 male, 1 female, no value unspecified; shown by dictionary label. */
public class AppGender extends AppEntityRef {

    private static final long serialVersionUID = 1L;

    private static final long LABEL_UNSPECIFIED = 71474L;
    private static final long LABEL_MALE = 1000001L;
    private static final long LABEL_FEMALE = 1000002L;

    public int getSystemType() {
        return 372965393;
    }

    public String format(AppSession session, Object value, int displayFormat) {
        // toObject accepts an AppOID, a number or digits, so 0, "0" and new AppOID(0) all show as
        // male.
        AppOID oid = (AppOID) toObject(session, value);
        // Every non-null id other than 0, such as 1 or 5, takes the female label.
        long label = oid == null ? LABEL_UNSPECIFIED : oid.longValue() == 0L ? LABEL_MALE : LABEL_FEMALE;
        // Without a session, the shared dictionary instance gives the text.
        AppDictionary dictionary = session != null ? session.getDictionary() : AppDictionary.getInstance();
        return dictionary.getLabelText(label);
    }
}
