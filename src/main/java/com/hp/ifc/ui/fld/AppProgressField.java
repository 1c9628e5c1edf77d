/*
 * A data field that shows a numeric value as a smooth horizontal progress bar, with a range of 0
 * to 100 set when the bar is created. onFormat maps the value onto the bar's position, and
 * getValueAsInt reads that position back.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;

public class AppProgressField extends AppAbstractDataField
{
	private ProgressBar progressBar;

	public AppProgressField(AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
	}

	protected Control  createField(Composite parent)
	{
		progressBar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH);

		// setMinimum and setMaximum use progressBar, so they work only after createField has run.
		setMinimum(0);
		setMaximum(100);

		return progressBar;
	}

	public void setMinimum(int value)
	{
		progressBar.setMinimum(value);
	}
	
	public void setMaximum(int value)
	{
		progressBar.setMaximum(value);
	}

	protected void onFormat()
	{
		int val;
		// A non-numeric value fails here, so the value must be a Number or null.
		Number num = (Number) getValue();
		if(num == null)
		{
			// A null value shows the bar at its minimum and leaves the stored value null.
			progressBar.setSelection(progressBar.getMinimum());
			return;
		}
		// intValue truncates, e.g. 42.9 gives 42.
		val = num.intValue();
		
		// values outside the bar's range are reset to 0
		if(val >= progressBar.getMinimum() && val <= progressBar.getMaximum())
		{
			progressBar.setSelection(val);
		}
		else
		{
			// An out-of-range value is overwritten, e.g. 150 with a range of 0 to 100 stores 0 and
			// the bar shows 0.
			value = new Integer(0);
			progressBar.setSelection(0);
		}
	}
	
	public int getValueAsInt()
	{
		// Returns the bar position, which can differ from the value, e.g. the minimum when the
		// value is null.
		return progressBar.getSelection();		
	}
}
