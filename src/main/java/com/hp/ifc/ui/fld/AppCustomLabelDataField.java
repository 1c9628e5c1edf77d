package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.wf.AppSession;

import java.lang.reflect.Constructor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AppCustomLabelDataField extends AppAbstractDataField implements
        IAppDataField
{
    private Control label;

    // embededed fields
    private IAppDataField embeded;

    // cookie arguments
    private Class<?> labelClass;

    private int labelStyle;

    private Class<?> fieldUIClass;

    /**
     * Passes the label class, label style and field class on as creation cookies
     */
    protected AppCustomLabelDataField(AppSession session, Composite parent,
            Class<?> labelClass, int labelStyle, Class<?> fieldUIClass)
    {
        // The cookies are handed to the superclass constructor; initialize reads them back by
        // position, so this order has to match it.
        super(session, parent, 0, labelClass, new Integer(labelStyle), fieldUIClass);
    }

    protected void initialize(Object[] cookies)
    {
        super.initialize(cookies);

        // interpret our own creation cookies
        labelClass = (Class<?>) cookies[0];
        // Indexes 0 to 2 follow the constructor's argument order; the style was boxed as an
        // Integer.
        labelStyle = ((Integer) cookies[1]).intValue();
        fieldUIClass = (Class<?>) cookies[2];
    }

    protected Control createField(Composite parent)
    {
        try
        {
            Constructor<?> constructor = fieldUIClass.getConstructor(new Class[]
            { AppSession.class, Composite.class, int.class });

            // The embedded field is built with Integer.MIN_VALUE as its style and the session from
            // AppUIManager, not the session passed in.
            embeded = (IAppDataField) constructor.newInstance(new Object[]
            { AppUIManager.getSession(), parent, new Integer(Integer.MIN_VALUE) });
        }
        catch (Throwable e)
        {
            // construction failures are reported with their cause
            throw new IllegalStateException("Cannot create embedded field of class "
                    + fieldUIClass, e);
        }

        // provide the control used for tab completion, and focus
        // delegation to the composite
        return embeded.getControl();
    }

    // external field accessors
    public IAppDataField getEmbededField()
    {
        return embeded;
    }

    protected Control createLabel(Composite parent)
    {

        try
        {
            Constructor<?> constructor = labelClass.getConstructor(new Class[]
            { Composite.class, int.class });

            label = (Control) constructor.newInstance(new Object[]
            { parent, new Integer(labelStyle) });
        }
        catch (Throwable e)
        {
            // construction failures are ignored
        }

        // Returns null when the label could not be constructed.
        return label;
    }

}
