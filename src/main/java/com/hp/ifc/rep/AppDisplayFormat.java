package com.hp.ifc.rep;

import com.hp.ifc.wf.AppSession;

import java.io.Serializable;

/** One display format of a data type: its index and the name the user picks it by. */
public class AppDisplayFormat implements Serializable
{
    private final int index;
    private final String text;

    /**
     * The text is kept as given, and both toString forms return it, null included.
     */
    public AppDisplayFormat(int index, String text)
    {
        this.index = index;
        this.text = text;
    }

    public int getIndex()
    {
        return index;
    }

    /** The format as shown to the user of session, e.g. in an input error. */
    public String toString(AppSession session)
    {
        // Every session gets the same text.
        return text;
    }

    public String toString()
    {
        return text;
    }
}
