package com.hp.ifc.types;

/** Money amounts; values are Doubles, shown with two decimals. */
public class AppCurrency extends AppDouble {

    private static final long serialVersionUID = 1L;

    public AppCurrency() {
        // 4003 comes first and is the default, so 1234.5 shows as "1,234.50". The other patterns
        // accept up to ten decimals on input.
        super(new int[] {4003, 4002, 4004}, new String[] {"#,##0.00", "#,##0.##########", "0.##########"});
    }

    public int getSystemType() {
        return 372965387;
    }
}
