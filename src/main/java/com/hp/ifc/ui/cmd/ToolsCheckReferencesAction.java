/*
 * Asks the server's references auditor for an HTML report, saves it under a timestamped name in an
 * audit subfolder of the output folder, and opens it.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.program.Program;

public class ToolsCheckReferencesAction extends AbstractAction {
	
    public static final String DEFAULT_AUDIT_FOLDER = "ReferencesReports";

	public ToolsCheckReferencesAction() {
		super(CommandBarToolsEnum.cbToolsCheckReferences, 281478301679696L,
				281478301679696L);
	}

	protected void execute() throws Throwable {
		checkReferences(DEFAULT_AUDIT_FOLDER);
	}
	
	/**
	 * The folder name is a parameter so subclasses can reuse this with another subfolder.
	 */
	protected void checkReferences(String auditFolder) throws IOException {
        File folder = new File(AppUIManager.getOutputFolder());
        folder = new File(folder,auditFolder);
        // mkdir creates only the last level, so the output folder itself must already exist.
        if (!folder.exists())
            folder.mkdir();
        
        // The pattern names files to the second, so reports sort in time order; two runs in the
        // same second write to the same file.
        String filename = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss") //$NON-NLS-1$
			.format(new Date())+".html"; //$NON-NLS-1$
        File file = new File(folder, filename);
        
        IAppSrvDispatch dispatcher = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
        String result = (String) dispatcher.invoke(
            "com.hp.itsm.srv.ReferencesAuditor", "run", null);  //$NON-NLS-1$ //$NON-NLS-2$
        
        // Uses the platform default encoding; Program.launch then opens the file with the program
        // the system associates with .html.
        Writer w = new OutputStreamWriter(new FileOutputStream(file));
        w.write(result);
        w.close();
        Program.launch(file.getAbsolutePath());
	}

}
