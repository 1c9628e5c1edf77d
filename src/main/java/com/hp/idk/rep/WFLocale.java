package com.hp.idk.rep;

import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

/** A language of the repository (entity 204). */
public class WFLocale extends AppEntity {

    static final long LANGUAGE = 204L;

    static final long AT_TEXT = 2042L;

    static final long AT_LCID = 2044L;

    /** The text of the language with the LCID, null when there is none. */
    public static String getLanguageDescription(Integer lcid) {
        AppSession session = AppWorkflowManager.getCurrentSession();
        // With no current session or no LCID there is nothing to look up.
        if (session == null || lcid == null)
            return null;
        AppRecordset rs = session.getEntityHome(LANGUAGE).load(new AppAttributeSelection(AT_TEXT),
                new AppWhere(AT_LCID, lcid));
        // Only the first matching row is read; no match gives null.
        rs.moveFirst();
        return rs.getEOF() ? null : rs.getField(0).getString();
    }
}
