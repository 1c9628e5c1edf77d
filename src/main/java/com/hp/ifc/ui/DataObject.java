/*
 * Collects pairs of data and SWT transfer type, then places them all on the system clipboard in
 * one call, while static helpers read a value back for a chosen transfer. Each addData overload
 * passes into the two-argument form, which appends to two parallel lists so that entry i of the
 * data list belongs with entry i of the transfer list, the pairing that Clipboard.setContents
 * expects.
 */
package com.hp.ifc.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Allows for easy copy/paste functionality
 *
 */
public class DataObject
{
    /**
     * Parallel to transfers: addData appends to both lists together, after both null checks pass,
     * so their lengths always match.
     */
    private List<Object> datas = new ArrayList<Object>();
    private List<Transfer> transfers = new ArrayList<Transfer>();

    public DataObject()
    {
    }

    /**
     * sets the text to the clipboard, when pasting app will paste <b>text</b>
     *
     * @param text
     */
    public void addData(String text)
    {
        addData(text, TextTransfer.getInstance());
    }

    public void addData(AppDataObject dataObject)
    {
        addData(dataObject, AppDataObjectTransfer.getInstance());
    }

    /**
     * the transfer parameter must handle the data parameter
     *
     * @param data
     * @param transfer
     */
    public void addData(Object data, Transfer transfer)
    {
        if (data == null)
        {
            throw new NullPointerException("data");
        }
        if (transfer == null)
        {
            throw new NullPointerException("transfer");
        }
        datas.add(data);
        transfers.add(transfer);
    }

    public void copyToClipboard()
    {
        copyToClipboard(Display.getCurrent());
    }

    public void copyToClipboard(Display display)
    {
        Clipboard cb = new Clipboard(display);
        // All collected items go in one setContents call, so the clipboard offers every added
        // format at once and a paste target takes the one it supports.
        cb.setContents(datas.toArray(),
                transfers.toArray(new Transfer[transfers.size()]));
    }

    public static Object getObjectFromClipboard(Display display, Transfer transfer)
    {
        Clipboard cb = new Clipboard(display);
        return cb.getContents(transfer);
    }

    public static AppDataObject getDataObjectFromClipboard(Display display)
    {
        return (AppDataObject) getObjectFromClipboard(display,
                AppDataObjectTransfer.getInstance());
    }

    public static String getTextFromClipboard(Display display)
    {
        return (String) getObjectFromClipboard(display, TextTransfer.getInstance());
    }
}
