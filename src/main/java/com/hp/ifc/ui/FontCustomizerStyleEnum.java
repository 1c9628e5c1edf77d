package com.hp.ifc.ui;

/**
* FontCustomizerStyleEnum
* Specifies how the user is allowed to control which controls get a special font.
* fsAllFonts - all controls receive the same font.
* fsOneFont - the user can make some controls smaller fonts than others, or make them bold etc..
*/
public class FontCustomizerStyleEnum
{
	public final static int fsAllFonts = 0;
	public final static int fsOneFont = 1;
    public static final String REVISION = "$Revision: 1 $";

	/**
	* Returns true if the value of the parameter is within the range of values in this stype class,
	* false otherwise.
	* @param kind - value to examine.
	*/
	public static boolean valid( final int kind )
	{
		// Accepts only 0 or 1; any other value, including negatives, is invalid.
		if( kind < fsAllFonts || kind > fsOneFont )
			return false;
		else
			return true;
	}
}
