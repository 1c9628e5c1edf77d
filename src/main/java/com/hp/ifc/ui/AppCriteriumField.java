package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDate;
import com.hp.ifc.types.AppDuration;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppText;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.cpl.ald.AppChooseTemplateField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppCheckedComboBoxField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppDateTimeField;
import com.hp.ifc.ui.fld.AppDurationDayField;
import com.hp.ifc.ui.fld.AppDurationField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppGenderField;
import com.hp.ifc.ui.fld.AppRadioGroupField;
import com.hp.ifc.ui.fld.AppTreeField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.IAppDataConsumer;
import com.hp.ifc.wf.IAppDataProvider;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 
 * This control displays a criterium.
 * <p>
 * 
 * This control displays
 * <ul>
 * <li>the criterium's attribute name or a empty label.
 * <li>the standard widget(s) allowing to specify the criterium stuff.
 * </ul>
 * 
 * <p>
 * 
 * "Screen Layout":
 * <br>
 * Label Field 1
 * <br>
 * (2:) Label Field 2
 * 
 * @see	com.hp.ifc.rep.AppAttributeInfo
 * @see	com.hp.ifc.rep.views.AppConditionInfo
 */
public class AppCriteriumField extends Composite {
	private AppOID[]				attribute;
	private AppAttributeInfo		attributeInfo;
	private AppEntityInfo	 	entityInfo;
	private boolean					showLabel		= true;
	private IAppDataField 			fValue1;
	private IAppDataField 			fValue2;
	private AppCriteriumOperator	operator;
	 
	protected ChangeListener		ehValueChanged;
	protected ModifyListener		ehTextChanged;
	protected FocusListener			ehLeaveValue1;
	private boolean					required = false;
	private ListenerList			changeListeners = new ListenerList();
	private boolean					validationFlag = true;
	private ListenerList			modifyListeners = new ListenerList();
	
	/**
	 * The revision ID
	 */
	public static final String REVISION = "$Revision: 24 $"; 

/**
 *
 * Constructor
 */
public AppCriteriumField(Composite parent, int style ) {
	this( parent, style, true );
}
/**
 *
 * Constructor
 */
public AppCriteriumField(Composite parent, int style, boolean showLabel) {
	super( parent, 0 );
	
	this.showLabel = showLabel;
	setLayout( new FormLayout() );
	
	initListener();
}
private void initListener() {
	ehValueChanged = new ChangeListener() {
		public void valueChanged( final ChangeEvent e ) {
			// validationFlag is cleared before forwarding and reset in finally, so a change fired
			// back into a value field by a listener does not re-enter this handler; the finally
			// also restores the flag if a listener throws.
			try {
				// hack takes care of a forward/backward loop
				//
				if( validationFlag ) {
					validationFlag = false;
					AppCriteriumField.this.valueChanged( e );
				}
			} finally {
				validationFlag = true;
			}
		}
	};
	ehTextChanged = new ModifyListener() {
		public void modifyText( final ModifyEvent e ) {
			AppCriteriumField.this.textChanged( e );
		}
	};
	
	ehLeaveValue1 = new FocusAdapter() {
		public void focusLost( final FocusEvent e ) {
			AppCriteriumField.this.leaveValue1( e );
		}
	};
}
private void textChanged( ModifyEvent e ) {
	for( Object listener : modifyListeners.getListeners() ) {
		((ModifyListener)listener).modifyText( e );
	}
}
/**
 * (Re-)create the widget(s) for the current attribute and operator.
 */
public void createControl() {
	// Without an attribute the field falls back to the text data type, so an empty criterium still
	// gets a plain edit field.
	IAppDataType dt = ( attributeInfo == null) ? 
		AppDataTypes.get( AppText.class ) : attributeInfo;
		
	int oldType = -1;
	Object oldValue1 = null;
	Object oldValue2 = null;
	
	if( dt == null ) {
		return;
	}
	
	// The old widgets are torn down before new ones are built: their value and primitive type are
	// captured first so they can be restored below, and every listener this class attached is
	// removed before dispose so no handler runs on a disposed widget.
	if( fValue1 != null ) {
		oldType = fValue1.getDataType().getPrimitiveType();
		oldValue1 = fValue1.getValue();
		
		if( fValue1.getDelegate() instanceof Text ) {
			((Text)fValue1.getDelegate()).removeModifyListener( ehTextChanged );
		}
		
		fValue1.removeChangeListener( ehValueChanged );
		fValue1.getDelegate().removeFocusListener( ehLeaveValue1 );
		fValue1.clean();
		((Widget)fValue1).dispose();
		fValue1 = null;
	}
	
	if( fValue2 != null ) {
		oldValue2 = fValue2.getValue();
		
		if( fValue2.getDelegate() instanceof Text ) {
			((Text)fValue2.getDelegate()).removeModifyListener( ehTextChanged );
		}
		
		fValue2.removeChangeListener( ehValueChanged );
		fValue2.clean();
		((Widget)fValue2).dispose();
		fValue2 = null;
	}
		
	AppCriteriumOperator	op = getOperator( dt );
	// Integer.MIN_VALUE as style suppresses the label on the first field; the second field of a
	// range always uses style 536870912 instead.
	int fieldStyle =( showLabel ) ? 0 : Integer.MIN_VALUE;
		
	switch( dt.getPrimitiveType() ) {
	case 1:
		// Operators 34 and 35 on a date attribute take a day count rather than a date, so a
		// duration-in-days field is used.
		if( (op.value == 34) || 
			(op.value == 35) ) {
			fValue1 = new AppDurationDayField(
					AppUIManager.getSession(), this, fieldStyle );
			fValue1.setDataType( AppDataTypes.get( AppDuration.class  ) );
		} else {
			fValue1 = new AppDateTimeField( AppUIManager.getSession(), this, fieldStyle );
			
			// Operator 0 compares whole days, so the field is narrowed to a date without time.
			if( op.value == 0 ) {
				fValue1.setDataType( AppDataTypes.get( AppDate.class  ) );
			}
			
			if( isRange( op.value ) ) {
				fValue2 = new AppDateTimeField(
						AppUIManager.getSession(), this, 536870912 );
			}
		}
		break;
	case 0:
		if( attributeInfo.getTypeClass() != null &&
			attributeInfo.getTypeClass().equals( AppDuration.class ) ) {
			fValue1 = new AppDurationField( AppUIManager.getSession(), this, fieldStyle );
			fValue1.setDataType( dt );
				
			if( isRange( op.value ) ) {
				fValue2 = new AppDurationField(
						AppUIManager.getSession(), this, 536870912 );
				fValue2.setDataType( dt );
			} else {
				// Without a range the duration entry is typed as a plain duration; with a range
				// both fields keep the attribute's own type.
				fValue1.setDataType( AppDataTypes.get( AppDuration.class  ) );
			}
		} else {
			fValue1 = new AppEditField( AppUIManager.getSession(), this, fieldStyle );
			fValue1.setDataType( dt );
			
			if( isRange( op.value ) ) {
				fValue2 = new AppEditField(
						AppUIManager.getSession(), this, 536870912 );
				fValue2.setDataType( dt );
			} else {
				// Outside a range the edit field is typed as text, so the user may enter free text
				// instead of a value of the attribute's type.
				fValue1.setDataType( AppDataTypes.get( AppText.class  ) );
			}
		}
		break;
	case 2:
		fValue1 = new AppEditField( AppUIManager.getSession(), this, fieldStyle );
		
		// For this system type the edit field forces character casing on its text.
		if( dt.getSystemType() == 372965383L ) {
			WidgetUtil.setCharacterCasing( (Text)fValue1.getDelegate(), true );
		}
		break;
	case 3:
		fValue1 = new AppBooleanField( AppUIManager.getSession(), this, fieldStyle );
		fValue1.setDisplayFormat( 1001 );
		break;
	default:
		if( attributeInfo != null ) {
			if( attributeInfo.getUIClass().equals( AppTreeField.class ) ) {
				fValue1 = (IAppDataField)AppUIManager.createDataField( this, attributeInfo, null, fieldStyle );

				if( (fValue1 instanceof AppTreeField) ) {
					((AppTreeField)fValue1).setMultiSelect( true );
				}

				// special treatment for folder tree
				//
				if( (attributeInfo.getEntityToInfo() != null) &&
					(attributeInfo.getEntityToInfo().getID().longValue() == 396748L /* folder */) ) {
					// Folder trees take their entries from a provider restricted by the session's
					// folder entitlement for the current entity.
					IAppDataProvider folderProvider = new FolderProvider( entityInfo );
					((AppTreeField)fValue1).setDataProvider( folderProvider );
				}
			} else if( attributeInfo.getUIClass().equals( AppRadioGroupField.class ) ) {
				fValue1 = new AppComboBoxField( AppUIManager.getSession(), this, fieldStyle );
				fValue1.setDataType( attributeInfo );
				((IAppEntityRefField)fValue1).setEntityInfo( attributeInfo.getEntityToInfo() );
			} else if( AppCodes.isOrderedCode( attributeInfo ) ) {
				if( isRange( op.value ) ) {
					fValue1 = (IAppDataField)AppUIManager.createDataField( this, attributeInfo, null, fieldStyle );
					fValue2 = (IAppDataField)AppUIManager.createDataField( this, attributeInfo, null, 536870912 );
				} else {
					switch( op.value ) {
						case 0:
						case 1:
							fValue1 = (IAppDataField)AppUIManager.createDataField(
								this, attributeInfo, null, AppCheckedComboBoxField.class, fieldStyle );
							break;
						default:
							fValue1 = (IAppDataField)AppUIManager.createDataField( this, attributeInfo, null, fieldStyle );
						}
				}
			} else if( attributeInfo.getID().longValue() == 25 ) {
				// special treatment for template selection
				//
				final AppChooseTemplateField templateField = 
					new AppChooseTemplateField( AppUIManager.getSession(), this, fieldStyle );
				templateField.setDataType( attributeInfo );
				templateField.setEntityInfo( entityInfo );
				templateField.setFilledTemplateRequired( false );
				fValue1 = templateField;
			} else if( (attributeInfo.getTypeClass()) != null &&
					   (attributeInfo.getTypeClass().equals( AppGender.class )) ) {
			    fValue1 = new AppGenderField( AppUIManager.getSession(), this, fieldStyle );
			    fValue1.setDisplayFormat( 12001 );
			} else {
				fValue1 = (IAppDataField)AppUIManager.createDataField( this, attributeInfo, null, fieldStyle );
			}
		}
		break;
	}
	
	// fValue1 is never null here only if the switch assigned it; a non-text attribute with a null
	// attributeInfo in the default branch leaves it null and this line throws. The old values are
	// restored only when the primitive type did not change, so a date value is never pushed into a
	// text field after an attribute switch.
	if( oldType == fValue1.getDataType().getPrimitiveType() ) {
		if( (oldValue1 != null) && (fValue1 != null) ) {
			fValue1.setValue( oldValue1 );
		}
		
		if( (oldValue2 != null) && (fValue2 != null) ) {
			fValue2.setValue( oldValue2 );
		}
	}
	
	fValue1.setEnabled( getEnabled() );
	fValue1.setRequired( required );
	if( showLabel && (attributeInfo != null) ) {
		
		boolean needGetFullText = false;
		// For an attribute path of two or more steps whose second-to-last step has system type
		// 372965377 and whose last does not, the label is the dictionary text of the whole path
		// instead of the attribute's own text.
		if (attribute.length > 1) {
			final int sysTypeLast = AppObjectModel.getAttributeInfo(attribute[attribute.length - 1]).getSystemType();
			final int sysTypeBeforeLast = AppObjectModel.getAttributeInfo(attribute[attribute.length - 2]).getSystemType();
			
			if (sysTypeBeforeLast == 372965377L && sysTypeLast != 372965377L) {
				needGetFullText = true;
			}
			
		}
		
		fValue1.setLabelText( needGetFullText ?
				 AppUIManager.getSession().getDictionary().getAttributeText(attribute, false) :
				 attributeInfo.getText() );
	}
	
	// Listeners are attached only to editable fields; focus loss is watched only on the first
	// field, to copy its value into an empty second field.
	if( fValue1.isEnabled() && !fValue1.isReadonly() ) {
		fValue1.addChangeListener( ehValueChanged );
		fValue1.getDelegate().addFocusListener( ehLeaveValue1 );
		
		if( fValue1.getDelegate() instanceof Text ) {
			((Text)fValue1.getDelegate()).addModifyListener( ehTextChanged );
		}
	}

	if( fValue2 != null ) {
		fValue2.setEnabled( getEnabled() );
		fValue2.setRequired( required );
		
		// The second field is labelled with the text of label 1000111 in lower case followed by a
		// colon.
		final String	s = 
			AppUIManager.getLabelText( 
				1000111L ).toLowerCase() + ":";
			
		fValue2.setLabelText( s );
		
		if( fValue2.isEnabled() && !fValue2.isReadonly() ) {
			fValue2.addChangeListener( ehValueChanged );
		
			if( fValue2.getDelegate() instanceof Text ) {
				((Text)fValue2.getDelegate()).addModifyListener( ehTextChanged );
			}
		}
	}
	
	FormData fd;

	fd = new FormData();
	fd.left = new FormAttachment( 0, 0 );
	fd.top = new FormAttachment( 0, 0 );
	// With two fields the first ends at 50% of the width and the second starts 3 pixels after it,
	// so each takes about half.
	fd.right = new FormAttachment( ( fValue2 != null ) ? 50 : 100, 0 );
	fValue1.getControl().setLayoutData( fd );
	
	if( fValue2 != null ) {
		fd = new FormData();
		fd.left = new FormAttachment( fValue1.getControl(), 3 );
		fd.top = new FormAttachment( 0, 0 );
		fd.right = new FormAttachment( 100, 0 );
		fValue2.getControl().setLayoutData( fd );
	}
	
	// Layout runs on the parent with all descendants because the new widgets may change this
	// composite's size.
	getParent().layout( true, true );
}
/**
 *
 * Determines if is a range e.g. 1st date .. 2nd date
 * 
 * @return		<code>true</code> if range, <code>false</code> otherwise
 */
protected boolean isRange( final int operator ) {
	// Operators 6 and 7 are the two-value range operators; only they create a second field.
	if( (operator == 6) ||
		(operator == 7) ) {
		return true;
	}

	return false;
}
/**
 *
 * Determines of the widget shows a label
 * 
 * @param		flag	 	a value of <code>true</code> indicates that the                   
 * 						label is shown
 * 
 * @see			#getShowLabel()
 */
public void setShowLabel( boolean flag ) {
	showLabel = flag;
}
/**
 *
 * Determines of the widget shows a label
 * 
 * @see			#setShowLabel(boolean)
 */
public boolean getShowLabel() {
	return showLabel;
}
/**
 *
 * Select the contents of the widget
 */
public final void select() {
	if( fValue1.getDelegate() instanceof Text ) {
		Text e = ((Text)fValue1.getDelegate());
		e.selectAll();
	}
}
/**
 *
 * Select the contents of the widget
 *
 * @param		start	start index - 0 based
 * @param		end 	end index
 */
public final void select( int start, int end ) {
	if( fValue1.getDelegate() instanceof Text ) {
		Text e = ((Text)fValue1.getDelegate());
		e.setSelection( start, end );
	}
}
/**
 *
 * Select the contents of the widget (find substring)
 *
 * @param		s	select this text
 */
public final void select( String s ) {
	if( fValue1.getDelegate() instanceof Text ) {
		Text e = ((Text)fValue1.getDelegate());
		String text = e.getText();
		int n = text.indexOf( s );
		// The end index is n plus length minus one; if s is not found, n is -1 and the selection
		// starts at -1.
		e.setSelection( n, n+s.length()-1 );
	}
}
/**
 *
 * Add a event handler that is called whenever the value is changed.
 * 
 * @param		listener	the listener handler that is called when
 *                          the value has changed
 */
public final void addOnValueChanged( ChangeListener listener ) {
	changeListeners.add( listener );
}
/**
 *
 * Remove a event handler that is called whenever the value is changed.
 * 
 * @param		listener	handler to be removed
 */
public final void removeOnValueChanged( ChangeListener listener ) {
	changeListeners.remove( listener );
}
/**
 *
 * Add a event handler that is called whenever the contents of the 
 * widget changes.
 * 
 * <p>
 * 
 * If this condition field contains two widgets, i.e. this constitutes
 * a binary range operator, then both widgets will have the event handler
 * attached if present.
 * 
 * @param		listner	the event handler that is called when the text
 *                      has changed
 */
public final void addOnTextChanged( ModifyListener listner ) {
	modifyListeners.add( listner );
}
/**
 *
 * Remove a event handler that is called whenever contents of the 
 * widget changes.
 * 
 * @param		listener	handler to be removed
 */
public final void removeOnTextChanged( ModifyListener listener ) {
	modifyListeners.remove( listener );
}
/**
 *
 * Called when the value is changed.
 * 
 * @param		e		the event object
 */
private void valueChanged( final ChangeEvent e ) {
	for( Object listener : changeListeners.getListeners() ) {
		((ChangeListener)listener).valueChanged( e );
	}
}
/**
 *
 * Gets the value(s) entered into the widget
 * 
 * <p>
 * 
 * This method returns an array of type <code>AppAttributeInfo.getTypeClass()</code>,
 * a null value is returned if no values are available.
 * 
 * @return		array of <code>Object</code>
 */
public Object[] getValues() {
	// Multi-selection fields already return an array, which is passed through as is without the
	// two-value handling.
	if( fValue1 != null ) {
		Object value1 = fValue1.getValue();
		
		if(	value1 != null ){
			Class c = value1.getClass();
			if( c.isArray() ) {
				return (Object[])value1;
			}
		}
		
		if( value1 == null ) {
			// Value could not be directly represented
			if( fValue1.getDelegate() instanceof Text ) {
				Text e = ((Text)fValue1.getDelegate());
				if( e.isEnabled() ) {
					value1 = AppDataTypes.get( AppText.class  ).toObject(
						AppUIManager.getSession(), e.getText() );
				}
			}
		}
		
		Object value2 = null;
		
		if( fValue2 != null ) {
			value2 = fValue2.getValue();
		
			if( value2 == null ) {
				// Value could not be directly represented
				if( fValue2.getDelegate() instanceof Text ) {
					Text e = ((Text)fValue2.getDelegate());
					if( e.isEnabled() ) {
						value2 = AppDataTypes.get( AppText.class  ).toObject(
							AppUIManager.getSession(), e.getText() );
					}
				}
			}
		}
		
		// Token values from the condition info count as no value, so a criterium holding only
		// tokens yields null.
		if( AppConditionInfo.isToken( value1 ) ) {
			value1 = null;
		}
		
		if( AppConditionInfo.isToken( value2 ) ) {
			value2 = null;
		}
		
		if( value1 == null && value2 == null ) {
			return null;
		} else {
			return new Object[]{ value1, value2 };
		}
	}
	
	return null;
}
/**
 *
 * Sets the value(s) entered into the widget
 * 
 * <p>
 * 
 * This method accepts an array of type <code>AppAttributeInfo.getTypeClass()</code>
 * or a single value.
 * 
 * @param		values		value to be entered (int, String, ...)
 */
public void setValue( Object values ) {
	if( values == null ) {
		setValues( null );
	} else {
		final Class c = values.getClass();
		if( c.isArray() ) {
			setValues( (Object[])values );
		} else {
			setValues( new Object[]{ values } );
		}
	}
}
public void setValues( Object[] values ) {
	Object value1 = null;
	Object value2 = null;

	if( values != null ) {
		if( values.length > 0 ) {
			value1 = values[ 0 ];
		}

		if( values.length > 1 ) {
			value2 = values[ 1 ];
		}
	}

	// Multi-selection fields take the whole array; other fields get at most two values and any
	// further entries are ignored.
	if( fValue1 instanceof AppCheckedComboBoxField || fValue1 instanceof AppTreeField ){
		fValue1.setValue( values );
	}else{
		// a single value for these operators belongs into the second field
		//
		AppCriteriumOperator co = getOperator();

		// For operators 3 and 5 a lone value belongs to the upper bound, so it moves to the second
		// field when one exists.
		if( (co != null) &&
			((co.value == 3) ||
			(co.value == 5)) ) {
			if( (value1 != null) && (value2 == null) && (fValue2 != null) ) {
				value2 = value1;
				value1 = null;
			}
		}
		
		if( fValue1 != null ) {
			fValue1.setValue( value1 );
		}
		
		if( fValue2 != null ) {
			fValue2.setValue( value2 );
		}
	}
}
/**
 *
 * Determines if everything is OK
 * 
 * <p>
 * 
 * This method checks if the information entered into the widget(s)
 * all ok.
 * 
 * @return		a value of <code>true</code> indicates that everything
 *				is ok.
 */
public final boolean getConditionIsValid() {
	boolean	valid = true;
	
	if( fValue1 != null ) {
		valid = fValue1.validate();
	}

	if( (fValue2 != null) && valid ) {
		valid = fValue2.validate();
	}
	
	if( valid ) {
		try {
			// Building the condition info is a trial run; a NumberFormatException selects the
			// offending text and throws a message naming the expected display format, while any
			// other failure is shown to the user and reported as invalid.
			getConditionInfo();			
		} catch( NumberFormatException e ) {
			valid = false;
			select( e.getMessage() );			
			throw AppMsg.create( 281479373717506L, 
                                 getAttributeInfo().
                                 getDisplayFormat( 
                                     getAttributeInfo().
                                     getDisplayFormat( AppUIManager.getSession() ) ).
                                     toString( AppUIManager.getSession() ) );
		} catch( Throwable t ) {
			valid = false;
			select();
			AppMessageBox.showError( t );
		}
	}
	
	return valid;
}
/**
 *
 * Gets a info object representing the filter.
 * 
 * <p>
 * 
 * This method returns <code>null</code> exactly when this instruction
 * could also be left out without changing the semantic.
 * 
 * @return		condition info object (<code>AppConditionInfo</code>)
 *				specifyig exactly one condition
 */
public final AppConditionInfo getConditionInfo() {
	AppConditionInfo	ci = null;
	final AppAttributeInfo	ai = getAttributeInfo();
	
	if( ai != null ) {
		boolean	valid = true;
		
		if( fValue1 != null ) {
			valid = fValue1.validate();
		}

		if( (fValue2 != null) && valid ) {
			valid = fValue2.validate();
		}
		
		if( valid ) {
			Object[]	values = getValues();
			
			Object value1 = ( (values != null) && (values.length > 0) ) ? 
							values[ 0 ] : null;
							
			Object value2 = ( (values != null) && (values.length > 1) ) ? 
							values[ 1 ] : null;
			
			int	length = (values == null) ? 0 : values.length;
							
			// With no explicit operator, a null result means no value was entered. A multi-select
			// tree uses operator 0 with all values. An attribute with one standard operator uses
			// it; with three, the values decide: both set gives 6, only the first gives 4, only
			// the second gives 5.
			if( operator == null ) {
				if( (length > 0) &&
					!(length == 1 && values[0] == null) &&
					!(length == 2 && values[0] == null && values[1] == null) ) {
					int	operator = 0;
					
					if( (fValue1 instanceof AppTreeField) && ((AppTreeField)fValue1).getMultiSelect() ) {
						ci = new AppConditionInfo( attribute, operator, values );
					} else {
						int[]	ops = getStandardOperators();

						// check for only one operation
						//
						if( ops != null ) {
							if( ops.length == 1 ) {
								operator = ops[ 0 ];
							} else if( ops.length == 3 ) {
								// check for time span range
								//
								// we have 3 possibilities:
								//
								if( value1 != null && value2 != null ) {
									operator = 6;
								} else if( value1 != null && value2 == null ) {
									operator = 4;
								} else if( value1 == null && value2 != null ) {
									operator = 5;
								}
							}
						}

						ci = new AppConditionInfo(
							attribute, operator, value1, value2 );
					}
				}
			} else {
				if( (fValue1 instanceof AppCheckedComboBoxField) || (fValue1 instanceof AppTreeField) ) {
					ci = new AppConditionInfo(
							attribute, operator.value, values );
				} else {
					ci = new AppConditionInfo(
						attribute, operator.value, value1, value2 );
				}

			}
		}
	}
	
	return ci;
}
/**
 *
 * Sets the attribute that this widget will handle
 * 
 * @param		attribute	attribute path (may be <code>null</code>)
 */
public void setAttribute( AppOID[] attribute ) {
	// Nothing happens when the same path is set again, so existing widgets and values are kept.
	if( Utils.equals( this.attribute, attribute ) == false ) {
		this.attribute = attribute;
		
		if( this.attribute == null ) {
			attributeInfo = null;
		} else {
			attributeInfo =
				AppObjectModel.getAttributeInfo(attribute[attribute.length-1]);
			
			if( attributeInfo != null ) {
				int	systemType = attributeInfo.getSystemType();
	
				// Switching to an attribute of system type 372965377 clears the entered values
				// before the widgets are rebuilt.
				if( (systemType == 372965377L)
				  ) {
					if( (fValue1 != null) && (fValue1.getValue() != null) ) {
						fValue1.setValue( null );
					}
		
					if( (fValue2 != null) && (fValue2.getValue() != null) ) {
						fValue2.setValue( null );
					}
				}
			}
		}
		
		// Widgets are rebuilt only if they already exist; the first build happens through
		// createControl.
		if( (fValue1 != null) || (fValue2 != null) ) {
			createControl();
		}
	}
}
/**
 * Sets the <code>AppEntityInfo</code> in order to assist the <code>AppAttributeInfo</code> to present values
 */
public void setEntityInfo( AppEntityInfo entityInfo ) {
	this.entityInfo = entityInfo;
}
/**
 * Gets the attribute that this widget will handle
 * 
 * @return		attribute path (may be <code>null</code>)
 */
public AppOID[] getAttribute() {
	return attribute;
}
/**
 *
 * Gets the attribute info that this widget will handle
 * 
 * @return		attribute info object or <code>null</code> if
 *				no attribute has been set
 */
public AppAttributeInfo getAttributeInfo() {
	return attributeInfo;
}
/**
 * Sets the operator that this widget will handle and recreates the widget(s)
 * 
 * @param	operator	the criterium operator
 */
public void setOperator( AppCriteriumOperator operator ) {
	setOperator( operator, true );
}
/**
 * Sets the operator that this widget will handle
 * 
 * @param	op		the criterium operator
 * @param	reCreateHandle	<code>true</code> if the widget(s) should
 *							be recreated
 */
public void setOperator( AppCriteriumOperator op, boolean reCreateHandle ) {
	// A change of operator rebuilds the widgets only when reCreateHandle is true; the same
	// operator again does nothing.
	if( Utils.equals( operator, op ) == false ) {
		operator = op;
		if( reCreateHandle ) {
			createControl();
		}
	}
}
public final int[] getStandardOperators() {
	final AppAttributeInfo ai = getAttributeInfo();
	
	if( ai == null ) {
		return null;
	}

	return AppCriteriumOperatorEnum.getStandardOperators(
		ai.getPrimitiveType(), AppCodes.isOrderedCode( ai ) );
}
/**
 * Gets the operator that this widget will handle
 */
public AppCriteriumOperator getOperator() {
	return operator;
}
private AppCriteriumOperator getOperator( IAppDataType dt ) {
	int							index = 0;
	AppCriteriumOperator		op = null;
	
	// The stored operator is reused only if it matches the data type's primitive type; otherwise a
	// default is chosen: 6 for types 0 and 1 and for ordered codes, 0 for all others.
	if( operator != null && 
		operator.primitiveType == dt.getPrimitiveType() ) {
		op = operator;
	}
	
	if( op == null ) {
		switch( dt.getPrimitiveType() ) {
		case 0:
		case 1:
			index = 6;
			break;
		default:
			if( attributeInfo != null ) {
				AppEntityInfo ei = attributeInfo.getEntityToInfo();
				
				if( ei != null && ei.isCode() ) {
					
					if( ei.getOrderingAttributeID() != null ) {
						index = 6;
						boolean isRequired = AppCriteriumOperatorEnum.isRequired( index );
						long label = AppCriteriumOperatorEnum.getDefaultLabel( index );
						op = new AppCriteriumOperator( dt.getPrimitiveType(), index, label, isRequired );
						break;
					}
				}
			}
			index = 0;
			break;
		}
		
		if( op == null ) {
			op = AppCriteriumOperatorEnum.getOperator( dt.getPrimitiveType(), index );
		}
	}
	
	return op;
}
@Override
public final void setEnabled( boolean flag ) {
	super.setEnabled( flag );
	
	// The change listener is removed while enabling so a value event fired by setEnabled is not
	// forwarded, and it is attached again only when the field is enabled.
	if( fValue1 != null ) {
		fValue1.removeChangeListener( ehValueChanged );
		fValue1.setEnabled( flag );
		
		if( flag ) {
			fValue1.addChangeListener( ehValueChanged );
		}
	}
	
	if( fValue2 != null ) {
		fValue2.removeChangeListener( ehValueChanged );
		fValue2.setEnabled( flag );
		
		if( flag ) {
			fValue2.addChangeListener( ehValueChanged );
		}
	}
}
/**
 * Determines if a value is required
 * 
 * @param	flag	<code>true</code> indicates that a value is required
 */
public final void setRequired( boolean flag ) {
	if( required != flag ) {
		required = flag;
		
		if( fValue1 != null ) {
			fValue1.setRequired( flag );
		}

		if( fValue2 != null ) {
			fValue2.setRequired( flag );
		}
	}
}
public boolean getRequired() {
	return required;
}
private void leaveValue1( FocusEvent e ) {
	Object value1 = fValue1.getValue();
	
	if( fValue2 != null ) {
		Object value2 = fValue2.getValue();
		
		// Leaving the first field with a value while the second is empty copies the value over and
		// selects it, so a range starts as a single point.
		if( (value1 != null) && (value2 == null) ) {
			fValue2.setValue( value1 );
			
			if( fValue2.getDelegate() instanceof Text ) {
				((Text)fValue2.getDelegate()).selectAll();
			}
		}
	}
}
private static class FolderProvider implements IAppDataProvider {
	private AppEntityInfo entityInfo;

	public FolderProvider( final AppEntityInfo ei ) {
		entityInfo = ei;
	}

	public IAppEntitySet find(
		IAppDataConsumer	consumer,
		AppAttributeSelection				as,
		AppWhere							w ) {
		return AppUIManager.getEntityHome(
			396748L /* folder */ ).find( consumer, as, w );
	}
	
	public AppWhere getListWhere(
		IAppDataConsumer	consumer,
		AppWhere							w ) {
		final AppWhere	where = new AppWhere();
		// Without folder entitlement the returned where is empty and all folders are listed.
		if( AppUIManager.getSession().getRoleInfo().getFolderEntitlement() ) {
			// For an abstract entity the view folders of all its descendant entities are merged,
			// each folder once, into one criterium on attribute 21.
			if( entityInfo.isAbstract() ) {
				final AppEntityInfo serviceChilds[] = 
					entityInfo.getChildrenRecursive();
				final Vector combinedFolders = new Vector();
				if( serviceChilds != null && serviceChilds.length > 0 ) {
					for( int i = 0; i < serviceChilds.length; i++ ) {
						final AppOID childFolders[] = 
							AppUIManager.getSession().getRoleInfo().getViewFolders(
								serviceChilds[ i ] );
						if( childFolders != null && childFolders.length > 0 ) {
							for( int j = 0; j < childFolders.length; j++ ) {
								if( !combinedFolders.contains( childFolders[ j ] ) ) {
									combinedFolders.addElement( childFolders[ j ] );
								}
							}
						}
					}
				}
				final AppOID folders[] = new AppOID[ combinedFolders.size() ];
				combinedFolders.copyInto( folders );
				where.putValue( 1, 
							    new AppCriterium( 
							        21L, folders ) );
			} else {
				where.putValue( 1, 
					new AppCriterium( 
						21L, 
						AppUIManager.getSession().getRoleInfo().
							getViewFolders( entityInfo ) ) );
			}
		}

		return where;
	}

	public int count(
		IAppDataConsumer	consumer,
		AppWhere							w ) {
		return AppUIManager.getEntityHome(
			396748L /* folder */ ).count( consumer, w ); 
	}

	public AppEntityInfo getEntityInfo() {
		return AppUIManager.getEntityHome(
			396748L /* folder */ ).getEntityInfo();
	}
}
}
