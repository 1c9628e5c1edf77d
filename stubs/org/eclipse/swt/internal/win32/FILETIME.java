/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.win32.FILETIME, the Win32 file time
 * struct; the project only creates one to pass to OS.RegEnumKeyEx.
 */
package org.eclipse.swt.internal.win32;

/**
 * Has no fields, unlike SWT's, which holds dwLowDateTime and dwHighDateTime.
 */
public class FILETIME {
}
