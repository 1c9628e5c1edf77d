/*
 * Integer number type with grouped and ungrouped display formats.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppMsg;

/** Whole numbers; values are Integers. Format 4001 groups thousands, 4009 does not. */
public class AppInteger extends AppAbstractNumber {

    private static final long serialVersionUID = 1L;

    public AppInteger() {
        super(new int[] {4001, 4009}, new String[] {"#,##0", "0"});
    }

    /**
     * Rejects fractions and magnitudes beyond Integer.MAX_VALUE: 2.0 gives 2, while 2.5 and
     * 3000000000 fail.
     */
    Number convert(Number n) {
        if (n.doubleValue() != Math.rint(n.doubleValue()) || Math.abs(n.doubleValue()) > Integer.MAX_VALUE) {
            throw AppMsg.create(MSG_INVALID, "#,##0");
        }
        return Integer.valueOf(n.intValue());
    }

    public int getSystemType() {
        return 372965385;
    }
}
