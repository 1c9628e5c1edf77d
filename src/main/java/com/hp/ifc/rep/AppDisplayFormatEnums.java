package com.hp.ifc.rep;

/** The display formats by data type. */
public class AppDisplayFormatEnums
{
    /** Boolean formats: 1001 and 1002 a combo box, 1003 a toggle button, 1004 a check box. */
    public static final class Boolean
    {
        private Boolean()
        {
        }

        public static boolean valid(int format)
        {
            // The bounds are inclusive: only 1001 to 1004 pass, and 0 or any other number fails.
            return format >= 1001 && format <= 1004;
        }
    }
}
