/*
 * Decimal number type: the default pattern groups digits and shows up to ten decimals, 4003 rounds
 * to two places and 4004 drops grouping.
 */
package com.hp.ifc.types;

/** Decimal numbers; values are Doubles. */
public class AppDouble extends AppAbstractNumber {

    private static final long serialVersionUID = 1L;

    public AppDouble() {
        super(new int[] {4002, 4003, 4004}, new String[] {"#,##0.##########", "#,##0.00", "0.##########"});
    }

    /**
     * Lets AppCurrency reorder the same codes and patterns so that two decimals become its
     * default.
     */
    AppDouble(int[] formats, String[] patterns) {
        super(formats, patterns);
    }

    Number convert(Number n) {
        return Double.valueOf(n.doubleValue());
    }

    public int getSystemType() {
        return 372965386;
    }
}
