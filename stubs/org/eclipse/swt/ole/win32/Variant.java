/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.Variant: an argument to an OLE
 * automation call, holding a boolean, an int or a string.
 */
package org.eclipse.swt.ole.win32;

public class Variant {
    private final Object value;

    public Variant(boolean val) {
        value = val;
    }

    public Variant(int val) {
        value = val;
    }

    public Variant(String string) {
        value = string;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
