/*
 * Integer constants for kinds of form events, numbered 0 through 12 without gaps, plus a range
 * check used when building a FormEvent; the private constructor prevents instances.
 */
package com.hp.ifc.ui;

/**
 * The form event type enum.
 */
public final class FormEventTypeEnum
{
	public static final int feMoveFirst = 0;
	public static final int feMovePrevious = 1;
	public static final int feMoveNext = 2;
	public static final int feMoveLast = 3;
	public static final int feFormOpen = 4;
	public static final int feFormClose = 5;
	public static final int feNewEntity = 6;
	public static final int feOpenEntity = 7;
	public static final int feFieldChange = 8;
	public static final int feFieldEnter = 9;
	public static final int feFieldLeave = 10;
	public static final int feEntityEvent = 11;
	public static final int fePostOpenEntity = 12;
    public static final String REVISION = "$Revision: 2 $";

	/* dont allow instantiation */
	private FormEventTypeEnum(){}
	public static boolean valid(int value)
	{
		// The bounds are literal, so adding a constant above 12 also needs this limit raised, or
		// FormEvent will reject the new value.
		if(value<0 || value>12)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

}
