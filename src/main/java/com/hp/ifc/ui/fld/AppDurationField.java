package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Data field for editing a duration as hours and minutes;
 *  the value is a fraction of days.
 */
public class AppDurationField extends AppAbstractDataField
{
    private AppNumberField  eHours;
    private AppNumberField  eMinutes;
    private ChangeListener  cl;

    /** Constructs the interface object (edit field)
     *  for an interface object component.
     */
    public AppDurationField( AppSession session,
            Composite container, int style )
    {
        super( session, container, style );
    }

    /** Initializes the component.
     * Do not call this method explicitly!
     * This method is invoked from the constructor and is
     * left empty; the sub-fields are set up in createField().
     */
    protected void initialize()
    {
    }

    /** Creates the content of this field.
     */
    protected Control createField(Composite parent)
    {
        Composite container = new Composite( parent, SWT.NULL );
        FormLayout layout = new FormLayout();
        container.setLayout( layout );

        // add and layout the hour field
        eHours = new AppNumberField( session, container, Integer.MIN_VALUE );
        eHours.setSuffixText( AppUIManager.getLabelText(171014L) );
        eHours.setMaxLength( 6 );
        eHours.setMinValue( 0 );
        eHours.setMaxValue( 99999999 );
        // One listener is shared by both sub-fields; validate removes it from a sub-field for the
        // length of that sub-field's own validation.
        cl = new ChangeListener() {
            public void valueChanged(ChangeEvent e) {
                fieldTextChanged();
            }
        };
        eHours.addChangeListener( cl );
        FormData fd = new FormData();
        fd.top = new FormAttachment( 0, 0 );
        fd.left = new FormAttachment( 0, 0 );
        fd.right = new FormAttachment( 50, -2);
        fd.bottom = new FormAttachment( 100, 0 );
        eHours.setLayoutData(fd);

        // add and layout the minute field
        eMinutes = new AppNumberField( session, container, Integer.MIN_VALUE );
        eMinutes.setSuffixText( AppUIManager.getLabelText(171015L) );
        eMinutes.setMaxLength( 2 );
        eMinutes.setMinValue( 0 );
        eMinutes.setMaxValue( 59 );
        eMinutes.addChangeListener( cl );
        fd = new FormData();
        fd.top = new FormAttachment( 0, 0 );
        fd.left = new FormAttachment( 50, +2);
        fd.right = new FormAttachment( 100, 0 );
        fd.bottom = new FormAttachment( 100, 0 );
        eMinutes.setLayoutData(fd);

        return container;
    }

    /** returns the number of hours.
     */
    private double getHours() throws Exception
    {
        Object oHours = eHours.getValue();
        if (oHours instanceof Number)
        {
            return ((Number)oHours).doubleValue();
        }
        else
        {
            return 0.00;
        }
    }

    /** returns the number of minutes.
     */
    private double getMinutes() throws Exception
    {
        Object o = eMinutes.getValue();
        if (o instanceof Number)
        {
            return ((Number) o).doubleValue();
        }
        else
        {
            return 0.0;
        }
    }

    /** Utility method that safely returns the current value
     */
    public double getValueAsDouble()
    {
        Object o = getValue();
        if (o instanceof Number)
        {
            return ((Number) o).doubleValue();
        }
        else
        {
            return 0.0;
        }
    }

    /** Formats the value of this field before paint
     */
    protected void onFormat()
    {
        Object value = getValue();
        Integer hours = null;
        Integer minutes = null;

        if (value != null)
        {
            // The value is a fraction of a day. Example: 0.5 gives 24*0.5 = 12 hours, 0 minutes,
            // and 0.1 gives floor(2.4) = 2 hours and 24 minutes.
            if (((Double) value).doubleValue()>0)
            {
                Double dHours = new Double( Math.floor (24 * ((Double) value).
                    doubleValue()) );

                Double dMinutes = new Double( 60 * (24 * ((Double) value).doubleValue() - dHours.
                    doubleValue()) );

                hours = new Integer( dHours.intValue() );
                minutes = new Integer( Math.round(dMinutes.floatValue()) );
            }
            else
            {
                // For zero or negative values the hours are rounded toward zero. Minutes are
                // negated, and so shown positive, when hours are nonzero; with zero hours the
                // minutes keep their minus sign, e.g. -0.01 shows as 0 h and -14 min.
                Double dHours = new Double( Math.ceil (24 * ((Double) value).
                    doubleValue()) );

                Double dMinutes;
                if (dHours.intValue()==0)
                {
                    dMinutes = new Double( 60 * (24 * ((Double) value).doubleValue() - dHours.
                        doubleValue()) );
                }
                else
                {
                    dMinutes = new Double( 0 - 60 * (24 * ((Double) value).doubleValue() -
                        dHours.doubleValue()) );
                }
                hours = new Integer( dHours.intValue() );
                minutes = new Integer( Math.round(dMinutes.floatValue()) );
            }

            // Rounding can give 60 minutes, e.g. from 59.7; this is carried into the hour so the
            // display never shows 60.
            if ( Math.abs(minutes.intValue())== 60)
            {
                if (((Double) value).doubleValue()>0)
                {
                    eHours.setValue( (value == null) ? null : new
                        Integer(hours.intValue() + 1));
                    eMinutes.setValue( (value == null) ? null : new Integer( 0 ));
                }
                else
                {
                    eHours.setValue( (value == null) ? null : new
                        Integer(hours.intValue() - 1));
                    eMinutes.setValue( (value == null) ? null : new Integer( 0 ));

                }
            }
            else
            {
               eHours.setValue(hours);
               eMinutes.setValue(minutes);
            }
        }
        else
        {
            eHours.setValue(null);
            eMinutes.setValue(null);
        }
    }

    /**
     *  The field text was changed
     */
    private void fieldTextChanged()
    {
        setChanged(true);
        validate();
    }


    /** Validates the component. Invokes the {@link
     * #onValidate() onValidate} method in case there is
     * a component value to validate, i.e. the component
     * must be validated, otherwise it does nothing.
     *
     * @return a boolean is returned indicating whether
     * the component is valid.
     */
    public boolean validate()
    {
        if ( !isChanged() )
        {
            // Sub-field changes made while this field is unchanged are validated here with the
            // listener detached, so the sub-field's validation cannot re-enter through
            // fieldTextChanged.
            if ( eHours.isChanged() )
            {
                if (cl != null)
                    eHours.removeChangeListener( cl );

                boolean hoursValid = eHours.validate();

                if (cl != null)
                    eHours.addChangeListener( cl );

                if ( !hoursValid )
                    return false;

                setChanged( true );
            }
            if ( eMinutes.isChanged() )
            {
                if (cl != null)
                    eMinutes.removeChangeListener( cl );

                boolean minutesValid = eMinutes.validate();

                if (cl != null)
                    eMinutes.addChangeListener( cl );

                if ( !minutesValid )
                    return false;

                setChanged( true );
            }

        }
        return super.validate();
    }

    /** Called from validate(). Implements the validation.
     */
    protected boolean onValidate() throws Exception
    {
        double dHours = getHours();
        double dMinutes = getMinutes();

        // Converts to days: hours/24 plus minutes/1440. Example: 6 h 30 min gives 0.25 + 0.0208 =
        // 0.2708.
        Double dDuration = new Double(dHours/24+dMinutes/1440);

        // When both parts floor to zero the value is set to null rather than 0.0, so an empty
        // duration and a zero duration are stored the same way.
        super.setValue( (Math.floor( dHours ) == 0 &&
            Math.floor( dMinutes ) == 0) ? null : dDuration );
        return true;
    }

}
