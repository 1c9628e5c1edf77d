package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 *	Data field for editing a duration in days.
 */
public class AppDurationDayField
	extends AppAbstractDataField
{
	private AppNumberField eDays;
	public static final String REVISION = "$Revision: 19 $";

    /**
	 *	Constructs the (transient) interface object which displays 
	 *  the duration editable field.
	 *	@param session the session
	 *	@param parent parent container
	 *	@param style the field style
	 */
	public AppDurationDayField( AppSession session, Composite parent, int style )
	{
		super( session, parent, style );
	}

	/** Creates the datafield.
	 */
	protected Control	createField( Composite parent )
	{
		// Uses the global session from AppUIManager rather than the one passed to this field.
		eDays = new AppNumberField(
			AppUIManager.getSession(), parent, 0, false );
		eDays.addFocusListener( new FocusAdapter()
				{
					public void focusLost( FocusEvent e )
					{
                        daysLeave();
					}
				} );
		eDays.addChangeListener( new ChangeListener()
				{
					public void valueChanged(ChangeEvent e)
					{
						textChanged();
					}
				} );
		return eDays;
	}

	/** Enables or disables the field.
	 */
	public void setEnabled( boolean newValue )
	{
		super.setEnabled( newValue );
		eDays.setEnabled( newValue );
	}

	/** Sets the readonly status of the field, true if readonly
	 */
    public void setReadonly( boolean newValue)
    {
        super.setReadonly( newValue );
        eDays.setReadonly( ! newValue );
		// The last call wins, so the inner field ends with the same readonly state as this field.
		eDays.setReadonly( newValue );
    }

	/** Formats the value of this field before paint
	 */
	protected void onFormat()
	{
		Object value = getValue();

        // Only a Double value is shown; any other type clears the edit. intValue truncates toward
        // zero, e.g. 2.9 shows as 2.
        if (value!=null && value instanceof Double)
        {
		    Integer days = new Integer( ((Double)value).intValue() );

		    eDays.setValue(days);
        }
        else
        {
            eDays.setValue(null);
        }
	}

	/** Called from validate(). Implements the validation.
	 */
	protected boolean onValidate() throws Exception
	{
		try
		{
			// Stores the edit's number as a Double; an empty or non-numeric edit stores 0.0, not
			// null.
			Double dDuration = new Double( getDays() );
			super.setValue(dDuration);

            return true;
		}
		catch(Exception e)
		{
			return false;
		}

	}

    /** Performs the necessary actions on leaving the days field.
     */
    private void daysLeave()
    {
        try
        {
            // Evaluated only to see whether it throws; on failure focus is put back on the edit
            // and the error is shown.
            getDays();

        } catch (Exception ex)
        {
           eDays.forceFocus();
           AppMessageBox.showError( ex );
            setChanged(true);
        }
    }

	/** Retrieves the number of days
	 */
	private double  getDays() throws Exception
	{
        Object oDays = eDays.getValue();
        if (oDays instanceof Number)
        {
             return ((Number)oDays).doubleValue();
        }
        else
        {
            return 0.0;
        }
	}

	/**
	 *  The field text was changed
	 */
	private void textChanged()
	{
		setChanged(true);
		validate();
	}

	public double getValueAsDouble()
	{
		Object o = getValue();
		if (o instanceof Number)
		{
			return ((Number) o).doubleValue();
		}
		return 0.0;
	}
}
