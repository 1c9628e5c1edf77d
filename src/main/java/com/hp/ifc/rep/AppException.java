package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;

/**
 * An error with a dictionary message id and parameters. The text is put together from the
 * dictionary when asked for, so an exception from the server shows in the user's language.
 */
public class AppException extends RuntimeException
{
    private final long id;
    private final Object[] params;
    /** The object the error is about, if any. */
    public AppOID appOID;
    /** The attribute of the form the error is about, if any: the first of the context path. */
    public AppOID atrID;
    private final AppOID[] attributeContext;

    public AppException(String message)
    {
        super(message);
        // Id 0 marks a plain-text exception, so no dictionary message can use id 0.
        this.id = 0L;
        this.params = new Object[0];
        this.attributeContext = null;
    }

    public AppException(long id, Object... params)
    {
        this(id, null, null, params);
    }

    public AppException(long id, AppOID oid, Object... params)
    {
        this(id, oid, null, params);
    }

    public AppException(long id, AppOID oid, AppOID[] attributeContext, Object... params)
    {
        // No fixed text: the message is taken from the dictionary each time it is asked for.
        super((String) null);
        this.id = id;
        this.appOID = oid;
        this.attributeContext = attributeContext;
        // Null when the context is null or empty.
        this.atrID = attributeContext == null || attributeContext.length == 0 ? null : attributeContext[0];
        // A null params array becomes empty, so getParameter and the %n filling need no null
        // check.
        this.params = params == null ? new Object[0] : params;
    }

    public long getId()
    {
        return id;
    }

    /** The parameter at index, or null when there is none. */
    public Object getParameter(int index)
    {
        // The index must not be negative, or the array access throws.
        return index < params.length ? params[index] : null;
    }

    /** The attribute path the error is about, or null. */
    public AppOID[] getAttributeContext()
    {
        return attributeContext;
    }

    public String getMessage()
    {
        // Uses the dictionary of the default locale.
        return getMessage(AppDictionary.getInstance());
    }

    /** The message text of this exception's id from the dictionary, with its parameters put in. */
    public String getMessage(AppDictionary dictionary)
    {
        if (id == 0L)
            return super.getMessage();
        return dictionary.getMessageText(id, params);
    }
}
