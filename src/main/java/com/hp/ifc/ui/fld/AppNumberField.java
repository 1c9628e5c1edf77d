package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppAbstractNumber;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppNumberField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 A NumberField has two parts, a label and a field. It embeds the label,
 and formats and validates its value based on the data type. Controls formatting
 and Units-of-Measurement.
 */

public class AppNumberField extends AppAbstractDataField implements IAppNumberField {

   private int iStepSize = DEFAULT_STEP_SIZE;

   private static final int DEFAULT_STEP_SIZE = 1;

   private Integer oMinValue;

   private Integer oMaxValue;

   private Integer oDefaultValue;

   private Text edit;

   private Button spinnerUp;

   private Button spinnerDown;

   private Label suffixLabel;

   private boolean isOnFormat = false;

   /**
    Creates a new AppNumberField.
    */
   public AppNumberField( AppSession session, Composite parent, int style )
   {
      this( session, parent, style, true );
   }

   /**
    Creates a new AppNumberField with a Label.
    */
   public AppNumberField( AppSession session, Composite parent, int style, boolean hasLabel )
   {
      // Without a label the style gets Integer.MIN_VALUE (the sign bit) OR-ed in; the base class
      // is expected to read that bit as "no label".
      super(session, parent, style | (hasLabel ? 0 : Integer.MIN_VALUE));
   }

   /**
    Create a new AppNumberField for specifying an min and max value.
    */
   public AppNumberField( AppSession session, Composite parent, int style, int minvalue, int maxvalue, int defaultvalue )
   {
      // Order matters: min and max are set before the default, because setDefaultValue checks the
      // value against both bounds.
      this( session, parent, style );
      setMinValue( minvalue );
      setMaxValue( maxvalue );
      setDefaultValue( defaultvalue );
   }

   /**
    Event raised after the field has been initiliazed
    */
   protected void postInitialize() {
      super.postInitialize();
      // The data type is set only after base initialization, so every field starts as an integer
      // field whatever the constructor took.
      setDataType( AppDataTypes.get( AppInteger.class ) );
   }

   /**
    Creates the Edit field with the spinner button on it's right.
    */
   protected Control createField( Composite parent )
   {
      Composite container = new Composite( parent, SWT.NONE );
      FormLayout layout = new FormLayout();
      container.setLayout( layout );
      org.eclipse.swt.layout.FormData fd;

      edit = new Text( container, SWT.SINGLE | SWT.BORDER );
      edit.addFocusListener(new org.eclipse.swt.events.FocusAdapter() {
         public void focusLost( org.eclipse.swt.events.FocusEvent e )
         {
            onLeave();
         }
      });
      edit.addKeyListener( new KeyListener() {
         public void keyPressed( KeyEvent e )
         {
            if ( e.keyCode == SWT.CR )
               AppNumberField.this.onKeyPress( e );
            else if ( e.keyCode == SWT.ARROW_UP )
               step( true );
            else if ( e.keyCode == SWT.ARROW_DOWN )
               step( false );
         }
         public void keyReleased( KeyEvent e )
         {
         }
      });
      ModifyListener md = new ModifyListener() {
         public void modifyText( ModifyEvent e )
         {
            // dont set changed status while we are formatting
            if (!isOnFormat) {
               fieldTextChanged( e );
            }
         }
      };
      edit.addModifyListener( md );

      spinnerUp = new Button( container, SWT.ARROW | SWT.UP );
      spinnerUp.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
         public void widgetSelected( org.eclipse.swt.events.SelectionEvent e )
         {
            step( true );
         }
      });

      spinnerDown = new Button( container, SWT.ARROW | SWT.DOWN);
      spinnerDown.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
         public void widgetSelected( org.eclipse.swt.events.SelectionEvent e ) 
         {
            step( false );
         }
      });

      // pseudo label for unit of measurement
      suffixLabel = new Label(container, SWT.RIGHT);

      // edit dictates the height, arrows and label are adjusted accordingly
      Point ep = edit.computeSize( -1, -1 );
      fd = new org.eclipse.swt.layout.FormData();
      fd.top = new org.eclipse.swt.layout.FormAttachment( 0, 0 );
      // Left and right both sit at 100%, so the suffix label has zero width until setSuffixText
      // gives it text and drops the left attachment.
      fd.left = new org.eclipse.swt.layout.FormAttachment( 100, 0 );
      fd.right = new org.eclipse.swt.layout.FormAttachment( 100, 0 );
      fd.bottom = new org.eclipse.swt.layout.FormAttachment( 100, 0 );
      suffixLabel.setLayoutData( fd );

      Point p = spinnerUp.computeSize( -1, -1 );
      fd = new org.eclipse.swt.layout.FormData();
      fd.top = new org.eclipse.swt.layout.FormAttachment( 0, 0 );
      fd.right = new org.eclipse.swt.layout.FormAttachment( 100, 0 );
      fd.width = p.x;
      fd.height = ep.y / 2;
      spinnerUp.setLayoutData( fd );

      fd = new org.eclipse.swt.layout.FormData();
      fd.top = new org.eclipse.swt.layout.FormAttachment( spinnerUp, 0 );
      fd.right = new org.eclipse.swt.layout.FormAttachment( 100, 0 );
      fd.width = p.x;
      fd.height = ep.y / 2;
      spinnerDown.setLayoutData( fd );

      fd = new org.eclipse.swt.layout.FormData();
      fd.top = new org.eclipse.swt.layout.FormAttachment( 0, 0 );
      fd.left = new org.eclipse.swt.layout.FormAttachment( 0, 0 );
      // The edit stretches up to the left edge of the spinner column, so the arrows stay at a
      // fixed width on the right.
      fd.right = new org.eclipse.swt.layout.FormAttachment( spinnerUp, 0 );
      fd.bottom = new org.eclipse.swt.layout.FormAttachment( 100, 0 );
      edit.setLayoutData( fd );
      return container;
   }

   /**
    Creates the label of the field.
    */
   protected Control createLabel( Composite parent )
   {
      return super.createLabel( parent );
   }

   protected void fieldTextChanged( ModifyEvent e )
   {
      setChanged( true );
   }

   /**
    Sets the DisplayFormat of the value.
    */
   public void setDisplayFormat( int displayformat )
   {
      super.setDisplayFormat( displayformat );

      // Display format 5002 adds a fixed suffix caption taken from the caption table.
      if ( displayformat == 5002 )
         {
         setSuffixText( 281479013204433L );
         }
   }

   /**
    Sets the step size used by the spinner buttons and arrow keys.
    */
   public void setStepSize( int value )
   {
      iStepSize = value;
   }

   /**
    Limits the edit field to the given size
    */
   public void setMaxLength( int n )
   {
      edit.setTextLimit( n );
   }

   /**
    Sets the minimum value that can be entered.
    */
   public void setMinValue( int value )
   {
      // Min and max are checked against each other, so when both change, set them in an order that
      // keeps min <= max at every step.
      if ( oMaxValue != null && oMaxValue.intValue() < value)
         throw new IllegalArgumentException( "invalid minimum value: " + value );

      oMinValue = new Integer( value );
   }

   /**
    Sets the maximum value that can be entered.
    */
   public void setMaxValue( int value )
   {
      if ( oMinValue != null && oMinValue.intValue() > value )
         throw new IllegalArgumentException( "invalid maximum value: " + value );

      oMaxValue = new Integer( value );
   }

   /**
    Sets the default value. This value has to be within the range of the min and max value.
    */
   public void setDefaultValue( int value )
   {
      // A bound that is still null is not checked, so a default set before its bounds is accepted
      // and never checked again later.
      if ( (oMinValue != null && oMinValue.intValue() > value)
         || (oMaxValue != null && oMaxValue.intValue() < value) )
         throw new IllegalArgumentException( "invalid default" );

      oDefaultValue = new Integer( value );
   }

   /**
    Validates the field value and calls the base class validate().
    */
   protected boolean onValidate()
      throws Exception
   {
      super.onValidate();

      // sync object and field value
      Object value = edit.getText();
      if ( getDataType() != null )
         {
         // Validation runs before conversion; if validate throws, the stored value is left as it
         // was.
         getDataType().validate( session, getAttributeInfo(), value );
         setValue( getDataType().toObject( session, value ) );
         }
      else
         {
         setValue( value );
         }

      Object oValue = getValue();

      // a range check
      if ( (getDataType() instanceof AppAbstractNumber)
         && (oMaxValue != null && oMinValue != null && oValue != null)
         )
         {
         AppAbstractNumber dataType = (AppAbstractNumber)getDataType();
         String text = null;

         // The error text names the field by its label, or by the unit suffix when there is no
         // label.
         if ( getLabelText() != null && !getLabelText().equals( "" ) )
            text = AppUtilities.toCaptionWithoutAmpersand( getLabelText() );
         else
            text = AppUtilities.toCaptionWithoutAmpersand( getSuffixText() );

         dataType.rangeCheck( text, oValue, oMaxValue, oMinValue );
         }

      return true;
   }

   /**
    Returns the value as an int.
    */
   public int getValueAsInt()
   {
      Object o = getValue();
      if ( o instanceof Number )
         return ((Number)o).intValue();

      return 0;
   }
   
   /**
    Returns the value as a Double.
    */
   public Double getValueAsDouble()
   {
      Object o = getValue();
      if ( o instanceof Number )
         return new Double( ((Number)o).doubleValue() );

      return null;
   }
   
   
   public void setSuffixText(long labelID) {

      setSuffixText( AppUIManager.getCaptionText( labelID, false ) );   
   }


   public void setSuffixText(String suffix) {
      if (suffix != null && suffix.length() > 0) {   
         suffixLabel.setText(suffix);
         suffixLabel.setToolTipText(suffix);
         suffixLabel.pack();   

         int[] offsets=SWTUtils.getVerticalAlignmentOffsets(edit, suffixLabel);
         // This changes the existing FormData objects in place; the new attachments take effect on
         // the container's next layout pass.
         org.eclipse.swt.layout.FormData fd = (org.eclipse.swt.layout.FormData)suffixLabel.getLayoutData();
         fd.top.offset=offsets[1];
         // Clearing left lets the label take its packed width from the right edge, and the arrows
         // move 4 pixels to the left of it.
         fd.left=null;
   
         fd=(org.eclipse.swt.layout.FormData)spinnerDown.getLayoutData();
         fd.right=new org.eclipse.swt.layout.FormAttachment( suffixLabel, -4 );
   
         fd=(org.eclipse.swt.layout.FormData)spinnerUp.getLayoutData();
         fd.right=new org.eclipse.swt.layout.FormAttachment( suffixLabel, -4 );
   
   
      } else {
         org.eclipse.swt.layout.FormData fd ;
         fd = (org.eclipse.swt.layout.FormData)suffixLabel.getLayoutData();
         // Only the right attachments are reset here; the label's left stays null after an earlier
         // suffix, so its old size is kept.
         fd.right = new org.eclipse.swt.layout.FormAttachment( 100, 0 );
         fd=(org.eclipse.swt.layout.FormData)spinnerDown.getLayoutData();
         fd.right=new org.eclipse.swt.layout.FormAttachment( 100, 0 );
         fd=(org.eclipse.swt.layout.FormData)spinnerUp.getLayoutData();
         fd.right=new org.eclipse.swt.layout.FormAttachment( 100, 0 );
      }
   }
   
   
   /**
    Overridden to take the min and max value from the attribute info.
    */
   public void setAttributeInfo( AppAttributeInfo ai )
   {
      super.setAttributeInfo( ai );

      // set min and max value from attribute info
      if ( ai.getMinValue() != null )
         setMinValue( ai.getMinValue().intValue() );
      if ( ai.getMaxValue() != null )
         setMaxValue( ai.getMaxValue().intValue() );
   }

   public String getSuffixText() {
      if (suffixLabel != null) {
         return suffixLabel.getText();
      }
      return null;
   }   
   
   /**
    Returns the Text control which is actually a delegate to the Field.
    */
   protected Control getLayoutProxy()
   {
      org.eclipse.swt.widgets.Control retval=null;
      if ( edit != null ) {
         retval=edit;
      }
      return retval;
   }

   private void step( boolean up )
   {

      // A value that is empty or fails validation counts as 0, so stepping up from a bad entry
      // gives iStepSize.
      int currentValue = 0; // assume value to be 0
      int newValue;
      try{
         onValidate();
      }
      catch(Throwable e){
         // Any validation error is swallowed here, and the step restarts from 0.
         setValue(null);
      }
      try
      {
         if (getValue() != null) {
            currentValue = ((Number) getValue()).intValue();
         }
         if ( up == false )
         {
            // The bound is compared before subtracting, so the step clamps to min instead of going
            // past it.
            if ( oMinValue != null && oMinValue.intValue() >= ( currentValue - iStepSize ) )
               newValue = oMinValue.intValue();
            else
               {
               newValue = currentValue - iStepSize;
               // A result above the start can only come from int overflow, e.g. Integer.MIN_VALUE
               // - 1; that case is reported as an out-of-range error.
               if ( newValue > currentValue )
                  throw AppMsg.create( 23L, new Object[]{ getLabelText(), oMinValue, oMaxValue } );
               }
         }
         else
         {
            if ( oMaxValue != null && oMaxValue.intValue() <= ( currentValue + iStepSize ) )
               newValue = oMaxValue.intValue();
            else
               {
               newValue = currentValue + iStepSize;
               // A result below the start means currentValue + iStepSize overflowed past
               // Integer.MAX_VALUE.
               if ( newValue < currentValue )
                  throw AppMsg.create( 23L, new Object[]{ getLabelText(), oMinValue, oMaxValue } );
               }
         }

         // setText fires the modify listener, so a step marks the field as changed before it is
         // validated again.
         edit.setText( Integer.toString( newValue ) );
         validate();
      }
      catch ( NumberFormatException e )
      {
         // report input that cannot be parsed as a number
         try {
            if (getDataType() != null)
            {
               // The display format for the session is looked up so the error message can show the
               // expected input pattern.
               AppDisplayFormat df = getDataType().getDisplayFormat( getDataType().getDisplayFormat( AppUIManager.getSession() ) );
               if ( df != null )
                  {
                  throw AppMsg.create( 281479373717506L, df.toString(session) );
                  }
               throw AppMsg.create( 281479373717506L );
            }
            throw AppMsg.create( 281479373717506L );
         }
         catch (Throwable exeption){
            AppMessageBox.showError( exeption );
            focusToDelegate();
         }
      }
      
   }

   /**
    Formats the value into the edit field.
    */
   protected void onFormat()
   {
      try{
         // Set before the null check so the finally block always resets the flag, even on the
         // early return.
         isOnFormat = true;
         if (edit == null)
            return;

         Object value=getValue();

         IAppDataType dt=getDataType();
         if ( dt != null && value!=null) {
            edit.setText(dt.format( session, value, getDisplayFormat()));
         }
         else if ( value != null) {
            edit.setText( value.toString() );
         }
         else {
            edit.setText("");
         }
      }
      finally {
         isOnFormat = false;
      }
   }

   /**
    Sets Readonly; disables spinner buttons, or activates them.
    */
   public void setReadonly( boolean readonly )
   {
      super.setReadonly( readonly );

      if ( readonly )
         {
         spinnerUp.setEnabled( false );
         spinnerDown.setEnabled( false );
         }
      else
         {
             spinnerUp.setEnabled( true );
             spinnerDown.setEnabled( true );

         }
   }

   /**
    Called when the edit field loses the focus; validation is performed asynchronously.
    */
   protected void onLeave()
   {
      // The check is deferred until the focus change has finished, so moving from the edit to an
      // arrow button is not treated as leaving the field; isDisposed guards against the field
      // being closed in the meantime (a click on a dialog's Cancel or OK).
      getDelegate().getDisplay().asyncExec(
            (new Runnable() {
               public void run()
               {
                  if (!isDisposed())
                     onLeaveCheck();
               }
            }) );
   }

   protected void onLeaveCheck()
   {
      // DO NOTHING IF FOCUS IS ALREADY ON ONE
      // OF MY CONTROLS
      if ( !edit.isFocusControl() && !spinnerUp.isFocusControl() && !spinnerDown.isFocusControl() )
      {
         super.validate();
      }
   }

}
