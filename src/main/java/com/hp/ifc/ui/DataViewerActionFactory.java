/*
 * Builds JFace actions for a data viewer, each of which, when run, invokes a viewer method named
 * by a string with fixed parameter types and arguments, while a wait cursor shows on the viewer's
 * shell. Each factory method chooses the method name and arguments, sets the label from the
 * application's label texts and, for most actions, an icon from the image provider. The viewer
 * must offer a method matching each name and parameter list used here.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.util.MethodInvocationAction;

import org.eclipse.jface.action.IAction;

/**
 * Factory class to create common actions to use in dataviewer.
 *
 */
public class DataViewerActionFactory
{
    /**
     * Wraps the inherited run in a wait cursor; the viewer is kept in its own field because it is
     * needed to reach the shell.
     */
    private static class DataViewerAction extends MethodInvocationAction
    {
    	private IAppDataViewer dataViewer;
		
        public DataViewerAction(IAppDataViewer dataViewer, String methodName)
        {
            super(dataViewer, methodName);
            this.dataViewer = dataViewer;
        }
    
        public DataViewerAction(IAppDataViewer dataViewer, String methodName, 
				Class<?>[] paramTypes, Object[] arguments)
        {
            super(dataViewer, methodName, paramTypes, arguments);
            this.dataViewer = dataViewer;
        }

        public void run()
        {
        	// The finally block closes the wait cursor even when the invoked method throws, so
        	// each open is paired with a close; the shell is looked up again from the viewer's
        	// current control.
        	try
        	{
				AppCursor.openWaitCursor(dataViewer.getControl().getShell());
        		super.run();
        	}
        	finally
        	{
				AppCursor.closeWaitCursor(dataViewer.getControl().getShell());
        	}
        }
    }

    /**
     * create new action on given dataviewer
     */
    public static IAction createNewAction(IAppDataViewer dataViewer)
    {
        IAction newAction = new DataViewerAction(dataViewer, "newItem");
        newAction.setImageDescriptor(AppUIManager.getImageProvider()
                .getImageDescriptor("commands/new"));
        newAction.setText(AppUIManager.getLabelText(2246L));
        return newAction;
    }

    /**
     * create Multi Update action
     */
    public static IAction createMultiUpdateAction(IAppDataViewer dataViewer)
    {
        // Calls openMultipleUpdate(int) with 2; the open and delete actions below pass the same
        // int argument to their methods.
        IAction openMultiUpdateAction = new DataViewerAction(dataViewer, 
				"openMultipleUpdate", new Class[] {Integer.TYPE},
                new Object[] {Integer.valueOf(2)});
        openMultiUpdateAction.setText(AppUIManager.getLabelText(1000340L));
        return openMultiUpdateAction;
    }

    /**
     * create Open action
     */
    public static IAction createOpenAction(IAppDataViewer dataViewer)
    {
        IAction openAction = new DataViewerAction(dataViewer, 
				"openItems", new Class[] {Integer.TYPE},
                new Object[] {Integer.valueOf(2)});
        openAction.setImageDescriptor(AppUIManager.getImageProvider()
                .getImageDescriptor("commands/open"));
        openAction.setText(AppUIManager.getLabelText(1000076L));
        return openAction;
    }

    /**
     * create Delete action
     */
    public static IAction createDeleteAction(IAppDataViewer dataViewer)
    {
        IAction deleteAction = new DataViewerAction(dataViewer, 
				"removeItems", new Class[] {Integer.TYPE},
                new Object[] {Integer.valueOf(2)});
        deleteAction.setImageDescriptor(AppUIManager.getImageProvider()
                .getImageDescriptor("commands/delete"));
        deleteAction.setText(AppUIManager.getLabelText(1000235L));
        return deleteAction;
    }

    /**
     * create Print action
     */
    public static IAction createPrintAction(IAppDataViewer dataViewer)
    {
        // Calls print(boolean) with true; Boolean.valueOf(Boolean.TRUE.booleanValue()) yields the
        // same value as Boolean.TRUE.
        IAction printAction = new DataViewerAction(dataViewer, "print", 
                new Class[] {Boolean.TYPE}, 
                new Object[] {Boolean.valueOf(Boolean.TRUE.booleanValue())});
        printAction.setImageDescriptor(AppUIManager.getImageProvider()
                .getImageDescriptor("commands/print"));
        printAction.setText(AppUIManager.getLabelText(1000181L));
        return printAction;
    }

    /**
     * create Print preview action
     */
    public static IAction createPrintPreviewAction(IAppDataViewer dataViewer)
    {
        // An empty parameter-type array and argument array target the no-argument preview method.
        IAction ppreviewAction = new DataViewerAction(dataViewer, 
				"preview", new Class[] {}, new Object[] {});
        ppreviewAction.setImageDescriptor(AppUIManager.getImageProvider()
                .getImageDescriptor("commands/printpreview"));
        ppreviewAction.setText(AppUIManager.getLabelText(1000319L));
        return ppreviewAction;
    }

	/**
	 * create Customize View action
	 */
	public static IAction createCustomizeViewAction(IAppDataViewer dataViewer)
	{
		// Calls the no-argument customize method and sets no image; its text comes through
		// getLabelProvider().getLabelText rather than AppUIManager.getLabelText used above.
		IAction customizeViewAction = new DataViewerAction(dataViewer, "customize", new Class[] {},
			new Object[] {});
		customizeViewAction.setText(AppUIManager.getLabelProvider().getLabelText(1000301L));
		return customizeViewAction;
	}
	
	/**
	 * create Format Fields action
	 */
	public static IAction createFormatFieldsAction(IAppDataViewer dataViewer)
	{
		// Built the same way as the customize action: no image, label through the label provider,
		// no-argument formatFields method.
		IAction formatFieldsAction = new DataViewerAction(dataViewer, "formatFields", new Class[] {},
			new Object[] {});
		formatFieldsAction.setText(AppUIManager.getLabelProvider().getLabelText(281479188905985L));
		return formatFieldsAction;
	}

}
