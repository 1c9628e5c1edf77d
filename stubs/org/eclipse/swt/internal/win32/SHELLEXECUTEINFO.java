/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.win32.SHELLEXECUTEINFO, the Win32
 * struct OS.ShellExecuteEx takes, with only the fields this project sets.
 */
package org.eclipse.swt.internal.win32;

public class SHELLEXECUTEINFO {
    /**
     * Fixed here; SWT's value comes from its native library.
     */
    public static final int sizeof = 60;

    public int cbSize;
    public long hwnd;
    public int lpFile;
    public int lpParameters;
    public int lpDirectory;
    public int nShow;
}
