package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;

/** An exception made from a dictionary message id, as the code throws and shows it. */
public class AppMsg extends AppException
{
    /**
     * Private, so instances are made only through the create methods.
     */
    private AppMsg(long id, AppOID oid, AppOID[] attributeContext, Object[] params)
    {
        super(id, oid, attributeContext, params);
    }

    /**
     * No item OID and no attribute context.
     */
    public static AppMsg create(long id, Object... params)
    {
        return new AppMsg(id, null, null, params);
    }

    public static AppMsg create(long id, AppOID oid, Object... params)
    {
        return new AppMsg(id, oid, null, params);
    }

    public static AppMsg create(long id, AppOID oid, AppOID[] attributeContext, Object... params)
    {
        return new AppMsg(id, oid, attributeContext, params);
    }

    /** The message text of id with the parameters put in. */
    public static String translate(long id, AppOID oid, AppOID[] attributeContext, Object... params)
    {
        // The exception is built only to format the text and is never thrown.
        return create(id, oid, attributeContext, params).getMessage();
    }
}
