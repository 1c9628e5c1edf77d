/*
 * Maps help topic strings to numeric context IDs and context IDs to help resource paths, then
 * shows either full context help in the workbench help system or a small "what's this" tooltip for
 * a UI object. A static initializer loads a serialized topic-to-ID table, adds extra mappings from
 * a properties file and builds the ID-to-resource table from a second properties file. Key
 * handlers set two shared flags, contextHelpMode and helpRequestPending, and a later showHelp call
 * consumes them to pick which kind of help to show for the clicked object. Both kinds of help walk
 * up the control parent chain until some object supplies an ID. Most methods are static
 * synchronized, so they share the class lock.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public final class AppHelpManager {
    /**
     * Topic string to Integer context ID. It is loaded from sFilename, extended with the
     * helpMapExtra entries and written back by saveToFile.
     */
    private static AppHashTable hContextIds;

    /**
     * Topics (indexed by the number)
     */
    private static AppHashTable hTopics = new AppHashTable();

    /**
     * Set by processHelpKey when plain F1 was pressed. In showHelp it chooses full context help
     * (true) or what's-this help (false), and showHelp resets it.
     */
    private static boolean contextHelpMode = false;
    
    /**
     * True after a help key press until showHelp consumes it; showHelp does nothing while it is
     * false.
     */
    private static boolean helpRequestPending = false;
    
    /**
     * When true and a positive what's-this ID is given, showWhatsThisHelp also opens a data dialog
     * for the matching help record.
     */
    public static boolean showDebugInfo = false;

    /**
     * Serialized topic-to-ID table, read at class load and written by saveToFile.
     */
    private final static transient String sFilename = AppSystem.getSystemFolder()
            + "helpManager.chc";
    
    private final static transient String sHelpMapExtra = AppSystem.getSystemFolder()
    + "helpMapExtra.properties";
    
    /**
     * Topic-to-resource properties; the CHM variant below is read instead when DEBUG is true.
     */
    private final static transient String sProperFilename = AppSystem.getSystemFolder()
            + "helpManager.properties";

    private final static transient String sProperFilenameCHM = AppSystem.getSystemFolder()
    + "helpManagerCHM.properties";

    private final static transient String sHelpfile = "main.chm";
    
    private final static transient String sHelpfileMessages = "messages.chm";

    private static boolean DEBUG = false;

    /**
     * Prefix of the workbench help resource path; showContextHelp appends "/" and the topic.
     */
    private static final String helpContext = "/com.hp.sd.doc";

    private final static int HH_HELP_CONTEXT = 0x000F;

    /**
     * Only one what's-this tooltip is kept; showing a new one disposes the previous one first.
     */
    private static ToolTip tipWidget = null;

    public static final String REVISION = "$Revision: 30 $";

    static {
        // Any exception in this block, including a missing file, replaces hContextIds with an
        // empty table and is logged, while hTopics keeps whatever was added before the failure.
        try {
            hContextIds = (AppHashTable) AppUtilities.loadObject(sFilename);
            
            Properties helpManagerProperties = new Properties();

            FileInputStream inProper = new FileInputStream(DEBUG ? sProperFilenameCHM : sProperFilename);
            helpManagerProperties.load(inProper);
            inProper.close();

            Properties mapExtra = new Properties();

            inProper = new FileInputStream(sHelpMapExtra);
            mapExtra.load(inProper);
            inProper.close();

            //add the extra topic mappings to hContextIds
            String mapTopic;
            Integer intValue;
            for (Enumeration keyEnum = mapExtra.keys(); keyEnum.hasMoreElements();) {
                mapTopic = (String) keyEnum.nextElement();
                // A value that is not a number maps its topic to 0 instead of aborting the load,
                // e.g. the entry "X=abc" puts X -> 0.
                intValue = 0;
                try {
                    intValue = Integer.valueOf((String) mapExtra.get(mapTopic));
                } catch (Exception e) {
                    intValue = 0;
                }
                // Extra mappings are added after the serialized table is read, so they are
                // included in the next pass and in saveToFile.
                hContextIds.put(mapTopic, intValue);
            }
            // Only topics that also have a property get an hTopics entry, keyed by their Integer
            // ID, e.g. topic A -> 42 plus property A=x.htm gives hTopics 42 -> x.htm.
            for (Object topic : hContextIds.getKeyList()) {
                if (helpManagerProperties.getProperty((String) topic) != null) {
                    hTopics.put(hContextIds.get(topic), helpManagerProperties.getProperty((String) topic));
                }
            }
        }
        catch (Exception e) {
            hContextIds = new AppHashTable();
            AppLog.log(e);
        }
    }

    public static synchronized void saveToFile() {
        try {
            // Persists the current table, including extra and putContextId mappings, to the same
            // file the static initializer reads; failures are only logged.
            AppUtilities.saveObject(hContextIds, sFilename);
        }
        catch (Exception e) {
            AppLog.log(e);
        }
    }

    public static synchronized String getMainHelpfile() {
        // Uses the session locale's folder when the file exists there; otherwise it returns the
        // name under locale folder 1033 without checking that it exists.
        String helpFile = AppSystem.getLocaleFolder(AppUIManager.getSession().getLocale()) + sHelpfile;
        if (new File(helpFile).exists()) {
            return helpFile;
        }

        //show the default help file if one can not be found in the language specified
        return AppSystem.getLocaleFolder(1033) + sHelpfile;
    }

    /**
     * Walks from c up through Control parents and shows what's-this help for the first object
     * whose getWhatsThisHelpID(Control) method returns a positive Long; objects without that
     * method are passed over by the empty catch. In debug builds a data field with attribute info
     * wins at once, using its attribute's ID. Nothing is shown when no object qualifies.
     */
    private static synchronized void showWhatsThisHelp(Object c) {
        if (c != null) {
            for (; c != null;) {
                if (AppCompilerDirectives.DEBUG) {
                    if (c instanceof IAppDataField) {
                        if (((IAppDataField) c).getAttributeInfo() != null) {
                            showWhatsThisHelp(c, ((IAppDataField) c).getAttributeInfo().getWhatsThisHelpID());
                            return;
                        }
                    }
                }
                try {
                    //Check if the object has an id
                    Method m = c.getClass().getMethod("getWhatsThisHelpID", new Class[] { Control.class });
                    // The object is passed as its own argument.
                    Object obj = m.invoke(c, new Object[] { c });
                    if (obj instanceof Long && (Long) obj > 0) {
                        showWhatsThisHelp(c, ((Long) obj).longValue());
                        return;
                    }
                }
                catch (Exception ex) {
                    //Do nothing
                }

                //Goto the parent
                if (c instanceof Control) {
                    // An object that is not a Control ends the search after its own check.
                    c = ((Control) c).getParent();
                }
                else {
                    c = null;
                }
            }

        }
    }

    /**
     * Translate the topic into ContextID
     */
    public final static synchronized int getContextID(String topic) {
        // Returns -1 for unknown topics; the cast assumes every stored value is an Integer.
        Object obj = hContextIds.get(topic);
        return (obj == null) ? -1 : ((Integer) obj).intValue();
    }

    /**
     * Add mapping for the ContextID
     */
    public synchronized static void putContextId(String topicString, int contextId) {
        // The mapping lives only in memory until saveToFile is called.
        hContextIds.put(topicString, new Integer(contextId));
    }

    /**
     * Remove all ContextID mappings
     */
    public synchronized static void clearContextIds() {
        if (hContextIds != null) {
            hContextIds.clear();
        }
    }

    /**
     * Determine whether the key press is help key or not.
     * If this is a help meta key, then just set the context help mode flag.
     * 
     * @return True if the next mouse down would cause a context help window. 
     */
    public synchronized static boolean processHelpKey(int key) {
        // Plain F1 enters context-help mode and returns true. A key code with both the F1 and
        // SHIFT bits set, as built below for Shift+F1, only marks a pending request, which
        // showHelp turns into what's-this help.
        contextHelpMode = (key == SWT.F1);
        helpRequestPending = contextHelpMode || ((key & SWT.F1) != 0 && ((key & SWT.SHIFT) != 0));
        return contextHelpMode;
    }

    public synchronized static boolean processHelpKey(KeyEvent kpe) {
        // Only a state mask of exactly SHIFT counts here; Shift together with another modifier
        // falls through and, because keyCode is F1, is treated as plain F1.
        if (kpe.stateMask == SWT.SHIFT && kpe.keyCode == SWT.F1) {
            return processHelpKey(SWT.SHIFT | SWT.F1);
        }

        // Keys other than F1 return false and leave both flags unchanged.
        return (kpe.keyCode == SWT.F1) ? processHelpKey(SWT.F1) : false;
    }

    /**
     * Consumes a pending request once: context mode shows the help topic for c, otherwise
     * what's-this help for a non-null c. Both flags are cleared afterwards, so a second call does
     * nothing until another help key arrives.
     */
    public synchronized static void showHelp(Object c) {
        if (helpRequestPending) {
            helpRequestPending = false;
            if (contextHelpMode) {
                showContextHelp(c);
            }
            else {
                if (c != null) {
                    showWhatsThisHelp(c);
                }
            }
            contextHelpMode = false;
        }
    }

    public synchronized static void showContextHelpForMessage(Control c, long messageID) {
        int contextID = getContextHelpIdForMessage(messageID);
        showContextHelp(c, contextID);
    }

    public synchronized static int getContextHelpIdForMessage(long messageID) {
        // Message help uses topics named "MSG" plus the ID, e.g. message 1234 looks up "MSG1234";
        // an unknown message gives -1.
        int contextID = AppHelpManager.getContextID("MSG" + messageID);        
        return contextID;    	
    }

    /**
     * Display the context help for the given UI object
     */
    private synchronized static void showContextHelp(Object c) {
        int contextID = getContextID(c);
        showContextHelp(c, contextID);

    }

    public synchronized static void showContextHelp(Object c, int contextID) {
        try {
            // contextID is boxed to an Integer to match the keys put by the static initializer; an
            // ID without a topic, such as -1, uses the entry for 15 instead.
            String topic = (String) hTopics.get(contextID);
            if (topic == null) {
                topic = (String) hTopics.get(15); //default topic
            }
            // With DEBUG the topic is opened from the locale 1033 folder by an external help
            // viewer process; otherwise it goes to the workbench help system.
            if (DEBUG) {
                Runtime runtime = Runtime.getRuntime();
                String helpPath = AppSystem.getLocaleFolder(1033) + topic;
                runtime.exec("hh.exe " + helpPath);
            } else {
                IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
                helpSystem.displayHelpResource(helpContext + "/" + topic);
            }
        }
        catch (Exception e) {
            // Failures are only printed to the debug output, with the context ID.
            AppDebug.println("Error for contexthelp: " + contextID);
        }
    }

    /**
     * Builds the message from up to two sources: for a positive ID, the first field of the first
     * record loaded from the server, and in debug builds the attribute and entity details of a
     * data field. A non-empty message is shown in a tooltip on c's shell, and with showDebugInfo a
     * dialog for the matching record is also opened.
     */
    public synchronized static void showWhatsThisHelp(Object c, long whatsThisHelpID) {
        StringBuilder sb = new StringBuilder();

        //Try to get it from the server
        if (whatsThisHelpID > 0) {
            AppAttributeSelection attributes = new AppAttributeSelection();
            attributes.putValue(281478465519712L);

            AppEntityHome home = AppUIManager.getSession().getEntityHome(new AppOID(220L));
            AppRecordset rs = home.load(attributes, new AppWhere(21L, new AppOID(whatsThisHelpID)));
            // A null or empty recordset adds nothing, so outside debug builds no tooltip appears.
            if (rs != null && rs.getRecordCount() > 0) {
                rs.moveFirst();
                sb.append(rs.getFields()[0].getString());
            }

        }

        //Get additional details in debug mode
        if (AppCompilerDirectives.DEBUG) {
            // In debug builds this newline alone makes the text non-empty, so a tooltip is shown
            // even without server text.
            sb.append("\n");

            if (c instanceof IAppDataField) {
                IAppDataField dataField = (IAppDataField) c;
                if (dataField.getAttributeInfo() != null) {
                    sb.append(dataField.getAttributeInfo().toStringEx());
                }

                sb.append("\nUI field: " + c.getClass().getName());
                Window form = ((IAppDataField) c).getForm();
                if (form instanceof IAppDataWindow) {
                    IAppDataWindow window = (IAppDataWindow) form;
                    if (window.getEntity() != null) {
                        sb.append(window.getEntity().toStringEx(dataField.getAttributeInfo()));
                    }
                }
            }
        }

        //Display a ToolTip if we have something to say
        if (sb.length() > 0) {
            //Get the display
            Shell shell = null;
            // Objects that are neither a Control nor a Window leave shell null.
            if (c instanceof Control) {
                shell = ((Control) c).getShell();
            }
            else if (c instanceof Window) {
                shell = ((Window) c).getShell();
            }

            //Dispose the old one
            if (tipWidget != null && !tipWidget.isDisposed()) {
                tipWidget.dispose();
            }

            //Create the tip and associate with the owner
            tipWidget = new ToolTip(shell, 2);
            if (c instanceof Control) {
                // Places the tip under the control: the text extent of "ABC" is mapped from
                // control to display coordinates and moved 5 pixels down. For a Window no location
                // is set.
                Point p = SWTUtils.getTextSize((Control) c, "ABC");
                p = ((Control) c).toDisplay(p);
                p.y = p.y + 5;
                tipWidget.setLocation(p);
            }
            
            tipWidget.setMessage(sb.toString());
            tipWidget.setVisible(true);

            // Searches help records by the what's-this ID and the session locale, then opens the
            // role's default form for that entity.
            if (whatsThisHelpID > 0 && showDebugInfo == true) {
	            AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(new AppOID(73996L));
	            AppFormInfo formInfo = AppUIManager.getSession().getRoleInfo().getDefaultForm(entityInfo);
	            
	            AppAttributeSelection selection = new AppAttributeSelection();
	        	AppWhere where = new AppWhere();
	        	where.putValue(1, new AppCriterium(281478465716323L, new AppOID(whatsThisHelpID)));
	        	where.putValue(1, new AppCriterium(281478465716321L, new AppOID(AppUIManager.getSession().getLocale())));
	            
	        	IAppEntitySet entitySet = AppUIManager.getEntityHome(entityInfo.getID()).find(selection, where);
	            // Zero or several matches open no dialog.
	            if (entitySet.getIdList() != null && entitySet.getIdList().length == 1) {
	            	AppDataDialog dialog = new AppDataDialog(shell, formInfo);
	            	dialog.setOnlyTransferChangesWhenSave(false);
					dialog.open(entitySet.getIdList()[0], false);
	            	dialog.show();
	            }
            }
            
        }
    }

    /**
     * Climbs the Control parent chain and returns the first ID found: from a data field's
     * AppAbstractForm, a form, a wizard page, or a view's topic mapped through
     * getContextID(String). A data field whose form is not an AppAbstractForm goes on to its
     * parent if it is a Control. Returns -1 when an object that is not a Control gives no ID, or
     * when the chain ends.
     */
    private synchronized static int getContextID(Object c) {
        //Go upward to search for the ID
        for (; c != null; c = ((Control) c).getParent()) {
            if (c instanceof IAppDataField) {
                Window form = ((IAppDataField) c).getForm();
                if (form instanceof AppAbstractForm) {
                    return ((AppAbstractForm) form).getHelpContextID();
                }
            }
            else if (c instanceof AppAbstractForm) {
                return ((AppAbstractForm) c).getHelpContextID();
            }
            else if (c instanceof AppWizard.AppWizardPage) {
                return ((AppWizard.AppWizardPage) c).getHelpContextID();
            }
            else if (c instanceof AppAbstractView) {
                String topic = ((AppAbstractView) c).getHelpTopic();
                int contextID = getContextID(topic);
                return contextID;
            }

            // This check keeps the cast to Control in the loop update from failing.
            if (!(c instanceof Control)) {
                //We reached top
                return -1;
            }

        }

        return -1;
    }

    /**
     * Show the main help contents.
     */
    public static void displayHelp() {
        // activates the help dialog
        // opens the table of contents view

        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.displayHelp();
    }

    /**
     * Calls a public no-argument method by name through reflection and returns its result, or null
     * when the method is missing or throws.
     */
    private static synchronized Object invoke(Object obj, String meth) {
        Method m = null;
        Object ret = null;
        Class clazz = obj.getClass();
        try {
            m = clazz.getMethod(meth, null);
            ret = m.invoke(obj, null);
        }
        catch (Exception e) {
        }

        return ret;
    }
}
