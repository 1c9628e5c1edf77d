/*
 * A password field that, unless style bit 0x10000000 is set, builds a second plain AppEditField as
 * a confirmation entry beside the password field. It copies data type, display format, label,
 * read-only, required and value changes into that field. When focus leaves the confirmation field,
 * onLeave defers onLeaveCheck, which validates only once neither field holds focus. onValidate
 * runs the base validation without copying the value into the confirmation field, then compares
 * both texts; on a mismatch it shows an error, clears both fields and refocuses the password
 * field.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppPassword;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public final class AppPasswordField extends AppEditField
{
	/**
	 * Null when the style bit was set at creation; every method here that touches it checks for
	 * null first.
	 */
	private AppEditField eConfirmation;
	
	/**
	 * While false, setValue stores the value but does not copy it into eConfirmation; only
	 * onValidate clears it, around the base validation.
	 */
	private boolean			confFldInitilized = true;
	
	static public final String REVISION = "$Revision: 12 $";

	public AppPasswordField (AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
		setZoomInEnabled(false);
		if(eConfirmation!=null)
		{
			eConfirmation.setZoomInEnabled(false);
		}
	}

	protected void createControl (Composite parent)
	{
		// without this style bit a second field for the confirmation is created
		if ((getStyle() & 0x10000000) == 0)
		{
			// The RowLayout places the container holding the password text and the confirmation
			// field one after the other in the parent.
			parent.setLayout(new RowLayout());
			Composite ePasswordContainer = new Composite(parent, SWT.NONE);

			super.createControl(ePasswordContainer);

			super.setDataType(AppDataTypes.get(AppPassword.class));

			// A plain AppEditField with the same style, so the confirmation field never builds a
			// confirmation of its own.
			eConfirmation = new AppEditField(session, parent, getStyle());

			eConfirmation.getDelegate().addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					onLeave();
				}
			});
		}
		else
		{
			super.createControl(parent);
		}		
	}

	public int getPreferedHeight()
	{
		int height = super.getPreferedHeight();

		if (eConfirmation != null)
		{
			// With a confirmation field the height covers both fields plus the layout spacing,
			// e.g. 22 + 22 + 3 = 47.
			height += eConfirmation.getPreferedHeight() + ((RowLayout)getLayout()).spacing;
		}

		return height;
	}

	protected void postInitialize()
	{
		super.postInitialize();

		setDataType(AppDataTypes.get(AppPassword.class));
		setDisplayFormat(3001);

		if (eConfirmation != null)
		{
			eConfirmation.setDataType(AppDataTypes.get(AppPassword.class));
			eConfirmation.setDisplayFormat(3001);
		}
		
	}
	
	public boolean isChanged()
	{
		if (eConfirmation != null)
		{
			if ( (super.isChanged()) || (eConfirmation.isChanged()) )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return super.isChanged();
		}

	}	

	public void setLabelText (String s)
	{
		super.setLabelText(s);

		if (eConfirmation != null)
		{
			// The confirmation label is a looked-up text, a space, then the password label.
			eConfirmation.setLabelText(AppUIManager.getLabelText(281478243287041L) + " " + s);
		}
	}

	public void setDisplayFormat (int dispFormat)
	{
		super.setDisplayFormat(dispFormat);

		if (eConfirmation != null)
		{
			eConfirmation.setDisplayFormat(dispFormat);
		}
	}	

	public void setValue(Object value)
	{
		// The value is stored and copied only when it differs, but format() runs in every case.
		if ( ! Utils.equals(this.value, value) )
		{
			this.value = value;

			if ((eConfirmation != null) && (confFldInitilized))
			{
				eConfirmation.setValue(value);
			}
		}

		format();
	}

	 
	private void validatePassword()
	{
		String password = ((Text)getDelegate()).getText();
	
		// Empty text is mapped to null, and the confirmation text below gets the same treatment,
		// so the two are compared in the same form.
		if (password != null)
		{
		    if (password.length() == 0)
		    	password = null;    
		}
		
		if (eConfirmation != null)
		{
			String confirm = ((Text)eConfirmation.getDelegate()).getText();

			if (confirm != null)
			{
			    if (confirm.length() == 0)
			    	confirm = null;
			}
			
			// On a mismatch the error is shown and both values are set to null, so the user must
			// type both again.
			if (!Utils.equals(password, confirm))
			{
				AppMessageBox.showError(getShell().getText(), AppMsg.create(281478243745793L));
				setValue (null);
				eConfirmation.setValue(null);
				getDelegate().forceFocus();
			}
		}
	}	

	protected void onLeaveCheck()
	{
		if (eConfirmation == null)
			validate();
		else
		{
			// Validation is skipped while either field has focus, so tabbing from the password to
			// its confirmation does not trigger a mismatch error.
			if(eConfirmation != null && 
					! eConfirmation.getDelegate().isFocusControl() &&
					! getDelegate().isFocusControl())
				validate();
		}
	}

	protected void onLeave()
	{
		
		/*
		 *  asyncExec runs after the focus has moved on, so onLeaveCheck can determine
		 *  whether one of the password fields still has focus. If not, validate() is called.
		 */
		
		getDelegate().getDisplay().asyncExec(new Runnable() 
			{ 
				public void run() 
				{ 
					onLeaveCheck(); 
				} 
			});
	}

	protected boolean onValidate() throws Exception
	{
		/*
		 * confFldInitilized is false while super.onValidate() runs, so that setValue()
		 * does not copy the value into eConfirmation.
		 */
		
		confFldInitilized = false;
		
		// The base result is ignored; this method returns true even when the passwords differ.
		super.onValidate();

		confFldInitilized = true;
		
		validatePassword();
		
		return true;
	}

	public void setReadonly(boolean flag)
	{
		// Only a real change of state is passed on to both fields.
		if (getReadonly() != flag)
		{
			super.setReadonly(flag);

			if (eConfirmation != null)
			{
				eConfirmation.setReadonly(flag);
			}
		}
	}

	public void setRequired(boolean required)
	{
		super.setRequired(required);

		if (eConfirmation != null)
		{
			eConfirmation.setRequired(required);
		}
	}		
}
