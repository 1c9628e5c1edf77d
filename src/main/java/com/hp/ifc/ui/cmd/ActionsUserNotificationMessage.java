package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.util.AppLog;

/**
 * An user notification action implementation.
 */
public class ActionsUserNotificationMessage
{
    // Constants
	private static final String _context = "RuleManager:UserNotificationMessage";

    /**
     * Revision string.
     */
    public static final String REVISION = "$Revision: 16 $";

	// Behavior
	/**
	 * Execute a rule notification action.
	 * 
	 * @param debug
	 *            debug flag.
	 * @param actionInfo
	 *            The action info.
	 * @param rulename
	 *            The rule name.
	 * 
	 * @return <code>true</code> to continue rule execution with other actions,
	 *         <code>false</code> to stop rule execution.
	 */
	public static boolean execute(boolean debug, AppRuleNotificationActionInfo actionInfo, String rulename)
	{
        if (actionInfo == null)
        {
            throw new IllegalArgumentException("actionInfo is required");
        }
		
		// Debug hook.
		//
		if (debug)
		{
			// Logging runs only with the debug flag and comes before the message box so the entry
			// is written even if the user stops the rule.
			AppLog.log(_context, "Execute Rule:" + rulename + ", " + actionInfo.toStringEx());
		}
		
		return show(actionInfo);
	}
	
    /**
     * Show a notification action.
     * 
     * @param actionInfo The action info.
     * 
     * @return <code>true</code> to continue rule execution, <code>false</code>
     *         to stop execution.
     */
    private static boolean show(AppRuleNotificationActionInfo actionInfo)
    {
		String caption = AppDictionary.getInstance().getLabelText(281478314066123L);
		String messageText = actionInfo.getSubstitutedMessageText();

        // Severity 0 informs and continues; 1 asks yes/no and continues only on yes; 2 shows a
        // critical message and stops. Any other value stops without showing anything.
        switch (actionInfo.getSeverity())
        {
        case 0:
        {
        	AppMessageBox.showInformation(caption, messageText);
        	return true;
        }

        case 1:
        {
        	int result = AppMessageBox.showMessage(caption, messageText, AppMessageBox.Type.YESNO, AppMessageBox.Severity.WARNING);
        	// 3 is the "yes" answer of the message box
        	if (result == 3)
        	{
        		return true;
        	}
        	return false;
        }

        case 2:
        {
        	AppMessageBox.showMessage(caption, messageText, AppMessageBox.Type.OK, AppMessageBox.Severity.CRITICAL);
        	return false;
        }
        }
        
        return false;
    }

}
