/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.win32.TCHAR: a buffer of UTF-16
 * characters as the Win32 calls take it, with only the members this project calls.
 */
package org.eclipse.swt.internal.win32;

public class TCHAR {
    /** Bytes per character. */
    public static final int sizeof = 2;

    private final char[] chars;

    public TCHAR(int codePage, String string, boolean terminate) {
        int length = string == null ? 0 : string.length();
        chars = new char[terminate ? length + 1 : length];
        if (string != null) {
            string.getChars(0, length, chars, 0);
        }
    }

    public TCHAR(int codePage, int length) {
        chars = new char[length];
    }

    public int length() {
        return chars.length;
    }

    /** The number of characters before the first null. */
    public int strlen() {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 0) {
                return i;
            }
        }
        return chars.length;
    }

    public String toString(int start, int length) {
        return new String(chars, start, length);
    }
}
