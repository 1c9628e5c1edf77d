/*
 * Runs a smart-link action. It loads the configured application's command line and working
 * directory, lets per-application resource properties override them, and launches the application
 * through the Windows shell with the action's parameter string. When that string starts with
 * mailto: in any case and the action's parameter entity has an e-mail set, it also parses the
 * recipients, subject and body out of the string and stores them as a new e-mail record in that
 * set. launch copies the strings into process-heap memory for the shell call with alloc and
 * releases them with free.
 */
package com.hp.ifc.ui.cmd;

import com.hp.idk.rep.WFEmail;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.SHELLEXECUTEINFO;
import org.eclipse.swt.internal.win32.TCHAR;

/**
 * Smart links action.
 */
public class ActionsSmartLink extends AppActionsCommand
{
    // mailto: constants
    //
    private static final String MAILTO = "mailto:";
    /**
     * These prefixes are compared against lower-cased query tokens, so they must stay lower case.
     */
    private static final String SUBJECT = "subject=";
    private static final String CC = "cc=";
    private static final String BCC = "bcc=";
    private static final String BODY = "body=";

    /**
     * Revision string.
     */
    public static final String REVISION = "$Revision: 14 $";

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.AppActionsCommand#execute(com.hp.ifc.rep.actions.IAppActionInfo)
     */
    @Override
    public void execute(IAppActionInfo info)
    {
        AppSmartLinkActionInfo smartLinkInfo = (AppSmartLinkActionInfo)info;

        // get the command line of the application
        AppAttributeSelection selAppl = new AppAttributeSelection();
        // The order of these fields fixes the read order below: field 0 is the command line and
        // field 1 is the working directory.
        selAppl.putValue(415969L);
        selAppl.putValue(415980L);
        AppWhere where = new AppWhere(21L, smartLinkInfo.getApplicationID());
        // Only the first matching record is used; if none is found, nothing is launched and no
        // e-mail is created.
        AppRecordset rset = AppUIManager.getEntityHome(new AppOID(415961L)).load(selAppl, where);
        // if the application was found then execute it
        if (rset != null && rset.getRecordCount() > 0)
        {
            rset.moveFirst();
            String sCommandLine = rset.getField(0).getString();
            // Variables are expanded only in the loaded command line, not in a command line that
            // overrides it from the resources.
            sCommandLine = AppUtilities.replaceOSandJavaVariables(sCommandLine);
            String sWorkDirectory = rset.getField(1).getString();

            // Override keys join the application ID, the letter F and the field number, so for
            // application ID 7 the command-line key is "7F415969".
            Object oCommandline = AppSmartLinkActionInfo.getResourcesApplications().getProperty(smartLinkInfo.getApplicationID() + "F" + 415969L);
            Object oWorkingDirectory = AppSmartLinkActionInfo.getResourcesApplications().getProperty(smartLinkInfo.getApplicationID() + "F" + 415980L);

            // Only a non-empty String value replaces the loaded value; a missing, empty or
            // non-string property leaves it as it is.
            if (oCommandline != null && oCommandline instanceof String && ((String)oCommandline).length() > 0)
            {
                sCommandLine = (String)oCommandline;
            }

            if (oWorkingDirectory != null && oWorkingDirectory instanceof String && ((String)oWorkingDirectory).length() > 0)
            {
                sWorkDirectory = (String)oWorkingDirectory;
            }

            String sParameters = smartLinkInfo.getParameterString();
            // if it is sd_dataform, we must replace the cr_lf
            if (sCommandLine.indexOf("sd_dataform.bat") != -1)
            {
                sParameters = AppUtilities.replace(sParameters, "\r\n", "{CRLF}", true);
            }
            if (AppConsole.getDebug())
            {
                AppMessageBox.showInformation("Debug info", "Action: '" + smartLinkInfo + "', command: '" + sCommandLine + "', params: '" + sParameters + "', work directory: '" + sWorkDirectory + "'");
            }

            // The e-mail step below runs whatever launch returns.
            launch(smartLinkInfo, sCommandLine, sParameters, sWorkDirectory);

            // New Email Creation
            //
            if (smartLinkInfo.getParameterString() != null && smartLinkInfo.getParamEntity() != null && smartLinkInfo.getParameterString().toLowerCase().startsWith(MAILTO))
            {
                IAppEntitySet contextMailSet = WFEmail.getEmailSet(smartLinkInfo.getParamEntity());
                if (contextMailSet != null)
                {
		            // Example: "mailto:u1?cc=u2&CC=u3&subject=Hi" gives to "u1", cc "u2,u3" and
		            // subject "Hi", with an empty bcc and body.
		            String prms = smartLinkInfo.getParameterString().substring(MAILTO.length());
		            // A mail is created only when a ? follows a non-empty address part; a string
		            // with no ?, or one that starts with ?, creates nothing.
		            if (prms.indexOf("?") > 0)
		            {
		                String to = prms.substring(0,prms.indexOf("?"));
		                String cc = "";
		                String bcc = "";
		                String subject = "";
		                String body = "";
		                StringTokenizer prmsTokenizer = new StringTokenizer(prms.substring(prms.indexOf("?")+1), "&");
		                while (prmsTokenizer.hasMoreTokens())
		                {
			            	final String nextToken = prmsTokenizer.nextToken();
			            	if (nextToken != null)
			            	{
			            	    // Repeated cc and bcc tokens are joined with commas, while
			            	    // repeated subject and body tokens are appended with no separator.
			            	    // Tokens with any other prefix are ignored, and values are used as
			            	    // written, with no percent decoding.
			            	    if (nextToken.toLowerCase().startsWith(CC))
			            	    {
							        cc += (cc.length() > 0 ? "," : "") + nextToken.substring(CC.length());
			            	    }
			            	    else if (nextToken.toLowerCase().startsWith(BCC))
			            	    {
							        bcc += (bcc.length() > 0 ? "," : "") + nextToken.substring(BCC.length());
			            	    }
			            	    else if (nextToken.toLowerCase().startsWith(SUBJECT))
			            	    {
							        subject += nextToken.substring(SUBJECT.length());
			            	    }
			            	    else if (nextToken.toLowerCase().startsWith(BODY))
			            	    {
							        body += nextToken.substring(BODY.length());
			            	    }
				            }			            	
		                }
		                
		                // Create the new mail
		                //
					    final IAppEntity emailItem = contextMailSet.addNew(new AppAttributeSelection(), false);           
				        // Values are set between beginEdit and transferChanges. Besides the parsed
				        // parts, the record gets the smart-link source value, a zero integer, the
				        // current UTC time as a double, and false.
				        emailItem.beginEdit();
				        emailItem.setValue(633318790267015L, to);
				        emailItem.setValue(633318790267011L, cc);
				        emailItem.setValue(633318790267023L, bcc);
				        emailItem.setValue(633318790267007L, subject, false);
				        emailItem.setValue(633318790267027L, body, false);
				        emailItem.setValue(633318790267002L, WFEmail.EmailSourceEnum.emEmailBySmartlink, false);
				        emailItem.setValue(633318790266997L, new Integer(0), false);
				        emailItem.setValue(633318790266993L, new Double(AppTimeZone.getCurrentUTC().toDouble()), false);
				        emailItem.setValue(633318790266985L, new Boolean(false), false);
    				    emailItem.transferChanges();
		            } 
                }            
            }
        }        
    }

    /**
     * Launch the application.
     * 
     * @param smartLinkInfo the action info whose control supplies the parent window
     * 
     * @param fileName     the file or URL to open
     * @param sParameters        the parameters (can be <code>null</code>)
     * @param directory    the working directory (can be <code>null</code>)
     * 
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    private static boolean launch(AppSmartLinkActionInfo smartLinkInfo, String fileName, String sParameters, String directory)
    {
        // Fails before any heap allocation, so nothing needs freeing on this path; a null
        // parameter string or directory is passed as a zero pointer.
        if (fileName == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
        // Each non-null string gets its own process-heap block, and all three are freed after
        // ShellExecuteEx returns, whether or not it succeeded.
        int hHeap = OS.GetProcessHeap ();
        int lpFile = alloc(hHeap, fileName);
        int lpParameter = alloc(hHeap, sParameters);
        int lpDir = alloc(hHeap, directory);
        SHELLEXECUTEINFO info = new SHELLEXECUTEINFO();
        info.cbSize = SHELLEXECUTEINFO.sizeof;
        // The parent window handle comes from the control that getControl returns for this action
        // info.
        info.hwnd = getControl(smartLinkInfo).handle;
        info.lpFile = lpFile;
        info.lpParameters = lpParameter;
        info.lpDirectory = lpDir;
        info.nShow = OS.SW_SHOW;
        boolean result= OS.ShellExecuteEx (info);
        free(hHeap, lpFile);
        free(hHeap, lpParameter);
        free(hHeap, lpDir);
        return result;
    }


    private static int alloc(int hHeap, String buf)
    {
        if (buf == null) return 0;
        // The TCHAR buffer includes the terminating null, so byteCount covers it; for "abc" with
        // two-byte characters that is 4 × 2 = 8 bytes.
        TCHAR buffer = new TCHAR(0, buf, true);
        int byteCount = buffer.length() * TCHAR.sizeof;
        int lpBuf = OS.HeapAlloc(hHeap, OS.HEAP_ZERO_MEMORY, byteCount);
        OS.MoveMemory(lpBuf, buffer, byteCount);
        return lpBuf;
    }

    private static void free(int hHeap, int lpBuf)
    {
        // Zero marks a string that was null and never allocated, so it is skipped.
        if (lpBuf != 0) OS.HeapFree(hHeap, 0, lpBuf);
    }
}
