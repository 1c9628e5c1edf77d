/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.win32.OS (the Win32 API), holding
 * only the members this project calls. The registry, window messages, the process heap and the
 * shell are the Windows host's; here each call answers as a machine without that facility does.
 */
package org.eclipse.swt.internal.win32;

public class OS {
    public static final int KEY_READ = 0x20019;
    public static final int ERROR_FILE_NOT_FOUND = 2;
    public static final int ERROR_INVALID_HANDLE = 6;
    public static final int ERROR_NO_MORE_ITEMS = 259;
    public static final int HEAP_ZERO_MEMORY = 0x8;
    public static final int SW_SHOW = 5;

    /** There is no registry: no key is found. */
    public static int RegOpenKeyEx(int hKey, TCHAR lpSubKey, int ulOptions, int samDesired, int[] phkResult) {
        return ERROR_FILE_NOT_FOUND;
    }

    /**
     * No key is ever opened here, so every handle counts as invalid; Windows would fill lpData for
     * an open key.
     */
    public static int RegQueryValueEx(int hKey, TCHAR lpValueName, int lpReserved, int[] lpType, TCHAR lpData, int[] lpcbData) {
        return ERROR_INVALID_HANDLE;
    }

    public static int RegEnumKeyEx(int hKey, int dwIndex, TCHAR lpName, int[] lpcName, int[] lpReserved, TCHAR lpClass, int[] lpcClass, FILETIME lpftLastWriteTime) {
        return ERROR_NO_MORE_ITEMS;
    }

    public static int RegCloseKey(int hKey) {
        return ERROR_INVALID_HANDLE;
    }

    /** No window takes Win32 messages: nothing is done and 0 is the answer. */
    public static long SendMessage(long hWnd, int msg, long wParam, long lParam) {
        return 0;
    }

    /** There is no Win32 process heap: the handle is null, and so is every allocation from it. */
    public static int GetProcessHeap() {
        return 0;
    }

    public static int HeapAlloc(int hHeap, int dwFlags, int dwBytes) {
        return 0;
    }

    public static boolean HeapFree(int hHeap, int dwFlags, int lpMem) {
        return false;
    }

    /** Copies nothing: no address from the missing heap is ever valid. */
    public static void MoveMemory(int destination, TCHAR source, int length) {
    }

    /** There is no Windows shell to launch with. */
    public static boolean ShellExecuteEx(SHELLEXECUTEINFO lpExecInfo) {
        return false;
    }
}
