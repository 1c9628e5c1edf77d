/*
 * Base dialog on the JFace TrayDialog that adds stored window geometry, close and key listeners,
 * and help lookup. Calling create builds the shell through configureShell, applies the stored
 * preferences, runs afterShow, and installs a display-wide key filter. The filter forwards key
 * events only while this shell is active. Calling close removes the filter and notifies close
 * listeners. It then saves the size, location and maximized state under keys made from
 * getPreferencesID. The shell stores the form under FORM_CURRENT, so a form built on a parent
 * shell can find its parent form.
 */
package com.hp.ifc.ui;

import com.hp.ifc.types.AppPoint;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class AppAbstractForm extends TrayDialog
{

    /**
     * Shell data key. configureShell stores the form under it, and the Shell constructor reads it
     * from the parent shell.
     */
    public static final String FORM_CURRENT = "sd.form.current";

    /**
     * Gates okPressed and, through canHandleShellCloseEvent, the window close request. It is true
     * by default.
     */
    private boolean allowClosing;
    private AppAbstractForm parent;
    private int iContextHelpId;
    /**
     * Help IDs per control. A lookup walks up the parent chain to the nearest control that has an
     * entry.
     */
    private final Map<Control,Long> mWhatsThisHelp;
    /**
     * Suffixes appended to getPreferencesID to form preference keys. For a class pkg.EditForm the
     * size is stored under pkg.EditFormSize.
     */
    public static final String sSize = "Size";
    public static final String sLocation = "Location";
    public static final String sWindowState = "WindowState";
    /**
     * Window state values stored under the WindowState key. savePreferences writes only normal or
     * maximized.
     */
    private static final int WINDOWSTATE_NORMAL = 0;
    private static final int WINDOWSTATE_MAXIMIZED = 1;
    private static final int WINDOWSTATE_MINIMIZED = 2;
    /**
     * Title kept so that configureShell can apply it when the shell is created after setText.
     */
    private String title;
    /**
     * Icons kept for the same reason. A null or empty array makes configureShell use the parent
     * shell's image instead.
     */
    private Image titleImages[];
    private ListenerList closeListeners;
    private ListenerList keyPressListeners;
    /**
     * Display-wide KeyDown filter installed in create. It dispatches only when this form's shell
     * is the active shell, so other windows' keys are ignored. A listener failure is logged, not
     * propagated.
     */
    private Listener keyPressListener = new Listener() 
	{
		public void handleEvent(Event e) 
		{			
			Shell shell = getShell();
			
			try
			{
				if(shell != null && !shell.isDisposed() &&
						shell.equals(shell.getDisplay().getActiveShell()))
				{
					fireKeyListeners(e);
				}	
			}
			catch(Throwable t)
			{
				AppLog.log(t);
			}
			
		}				
	};

    public static final String REVISION = "$Revision: 45 $";

    public AppAbstractForm(IShellProvider parentShell)
    {
        super(parentShell);
        allowClosing = true;
        iContextHelpId = 0;
        mWhatsThisHelp = new HashMap<Control,Long>();
        closeListeners = new ListenerList();
        keyPressListeners = new ListenerList();       
        setHelpAvailable(true);
    }

    /**
     * Only this constructor links a parent form, by reading what the parent shell's configureShell
     * stored. A parent shell that holds no form gives null.
     */
    public AppAbstractForm(Shell parentShell)
    {
        super(parentShell);
        allowClosing = true;
        iContextHelpId = 0;
        mWhatsThisHelp = new HashMap<Control,Long>();
        closeListeners = new ListenerList();
        keyPressListeners = new ListenerList();
        if(parentShell != null)
            parent = (AppAbstractForm)parentShell.getData("sd.form.current");
        setHelpAvailable(true);
    }
   
    /**
     * super.create builds the shell, which runs configureShell, before the preferences are loaded
     * and afterShow runs. The key filter is then added, with a dispose listener that removes it.
     * Running out of handles or callbacks closes the form first, and every SWTError is rethrown.
     */
    public void create()
    {
        try
        {
            super.create();
            loadPreferences();
            afterShow();  
                        
            if(getShell() != null)
            {            
	            getShell().getDisplay().addFilter(SWT.KeyDown, keyPressListener);
	            
	            getShell().addDisposeListener(new DisposeListener() {
					
					@Override
					public void widgetDisposed(DisposeEvent e) {
						try
						{
							getShell().getDisplay().removeFilter(SWT.KeyDown, keyPressListener);
						}
						catch(Throwable t)
						{
							AppLog.log(t);
						}
					}
				});
            }            
        }
        catch(SWTError e)
        {
            if(e.code == SWT.ERROR_NO_HANDLES || e.code == SWT.ERROR_NO_MORE_CALLBACKS)
            {
                AppLog.log("GUI", "No more GUI resource!");
                close();
            }
            throw e;
        }
    }

    protected boolean isShowInTaskbar()
    {
        return false;
    }

    /**
     * Registers this form on the shell and applies any title set before the shell existed, with
     * ampersands removed. It also routes the shell's help events to onHelp.
     */
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setData("sd.form.current", this);
        if(title != null)
        {
        	title = AppUtilities.toCaptionWithoutAmpersand(title);
            shell.setText(title);
        }
        if(titleImages == null || titleImages.length == 0)
        {
            if(getParentShell() != null && getParentShell().getImage() != null)
            	shell.setImage(getParentShell().getImage());
        }
        else
        {
            shell.setImage(titleImages[0]);
            shell.setImages(titleImages);
        }
        
        shell.addHelpListener(new HelpListener() 
        {			
			public void helpRequested(HelpEvent e) 
			{
				onHelp(e);				
			}
		});
    }
    
    /**
     * A null text shows as an empty title. Before the shell exists nothing is set, and
     * configureShell later applies the stored title.
     */
    private void setShellText(String text)
    {
    	text = AppUtilities.toCaptionWithoutAmpersand(text);
    	
    	if(getShell() != null)
    		getShell().setText(text != null? text : "");
    }
    
    /**
     * A null or empty array leaves the shell's icons unchanged.
     */
    private void setShellImage(Image... images)
    {
    	if(getShell() != null && images != null && images.length != 0)
    	{
    		getShell().setImage(images[0]);
    		getShell().setImages(images);
    	}
    }
    
    public void setToolTip(Control c, String tooltip)
    {
        if(c != null)
            c.setToolTipText(tooltip);
    }

    /**
     * When the shell is already gone it only delegates, which skips close listeners and the saving
     * of preferences. Otherwise each close listener gets an Event whose data is this form.
     * Listeners cannot stop the close, since their results are not checked.
     */
    public boolean close()
    {
    	Shell shell = getShell();
    	if(shell == null || shell.isDisposed())
    		return super.close();
    	
    	shell.getDisplay().removeFilter(SWT.KeyDown, keyPressListener);
    	
    	keyPressListeners.clear();    	
    	
        Object listeners[] = closeListeners.getListeners();
        Object listenersCopy[] = listeners;
        int length = listenersCopy.length;
        for(int i = 0; i < length; i++)
        {
            Object listener = listenersCopy[i];
            Event event = new Event();
            event.data = this;
            ((Listener)listener).handleEvent(event);
        }

        // Must run before super.close disposes the shell, because it reads the shell's size,
        // location and maximized state.
        savePreferences();
        return super.close();
    }

    public void setText(String text)
    {
    	// Capitalizes every word, while setTextWithoutCapitalize keeps the text as given.
    	title = AppUtilities.capitalizeAllWords(text);
        setShellText(title);
    } 
    
    public void setTextWithoutCapitalize(String text)
    {
    	title = text;
        setShellText(title);
    } 

    public void setText(long labelID)
    {
        title = AppUIManager.getLabelText(labelID);
        setShellText(title);
    }
    

	public String getText()
    {
        return title;
    }

    /**
     * Icons are used only when both the 16 and 32 pixel versions exist. Otherwise an empty array
     * is stored, so a later configureShell uses the parent's image while an existing shell keeps
     * its icon.
     */
    public void setIcon(String iconName)
    {
        Image image = AppUIManager.getImageProvider().getImage(iconName, 16);        
        Image largeImage = AppUIManager.getImageProvider().getImage(iconName, 32);
        
        if(image != null && largeImage != null)
        	titleImages = new Image[]{ image, largeImage };
        else
        	titleImages = new Image[0];
        
        setShellImage(titleImages);
    }
    
    public void setImage(Image... images)
    {        
        titleImages = images;
        
        setShellImage(images);
    }

    public void setResizable()
    {
        // JFace applies the shell style when it creates the shell, so this must be called before
        // create.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }    

    public boolean isResizable()
    {
        if((getShellStyle() & SWT.RESIZE) != 0)
            return true;
        else
            return false;
    }

    public void setModal()
    {
        setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);
    }

    public boolean getModal()
    {
        // Any of the three SWT modality bits counts as modal.
        int mask = SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL;
        if((getShellStyle() & mask) != 0)
            return true;
        else
            return false;
    }

    /**
     * Property changes travel as SWT event type 100 on the shell. This and the add and remove
     * methods all need the shell to exist.
     */
    protected void propertyChanged(int prop)
    {
        PropertyChangeEvent event = new PropertyChangeEvent(prop, null, null);
        getShell().notifyListeners(100, event);
    }   

    public final void addOnPropertyChanged(Listener value)
    {
        if(value == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        getShell().addListener(100, value);
    }   

    public final void removeOnPropertyChanged(Listener value)
    {
        if(value == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        getShell().removeListener(100, value);
    }
    

    public void addOnClosing(Listener listener)
    {
        if(listener == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        closeListeners.add(listener);
    }
    
    public void addKeyListener(Listener listener)
    {
        if(listener == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        keyPressListeners.add(listener);
    }
    
    public void removeKeyListener(Listener listener)
    {
        if(listener == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        keyPressListeners.remove(listener);
    }
    
    /**
     * Dispatches to each registered key listener in turn, using the array that ListenerList hands
     * out.
     */
    private void fireKeyListeners(Event event)
    {    	
        Object listeners[] = keyPressListeners.getListeners();
        Object listenersCopy[] = listeners;
        int length = listenersCopy.length;
        for(int i = 0; i < length; i++)
        {
            Object listener = listenersCopy[i];            
            ((Listener)listener).handleEvent(event);
        }
    }

    public void removeOnClosing(Listener listener)
    {
        if(listener == null)
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        closeListeners.remove(listener);
    }

    public int show()
    {
        return open();
    }

    public int open()
    {
    	// Non-modal forms return from open at once instead of running a blocking event loop.
    	if(!getModal())
            setBlockOnOpen(false);
        
        return super.open();
    }

    /**
     * Hook run from create after loadPreferences, before the key filter is installed.
     */
    protected void afterShow()
    {
    }

    public final void setAllowClosing(boolean flag)
    {
        allowClosing = flag;
    }

    public final boolean getAllowClosing()
    {
        return allowClosing;
    }

    /**
     * When closing is not allowed, the window's own close request is ignored.
     */
    protected boolean canHandleShellCloseEvent()
    {
        return getAllowClosing();
    }

    public void moveToFront()
    {
        getShell().forceActive();
    }
   

    public final void setHelpContextID(int id)
    {
        iContextHelpId = id;
    }

    public int getHelpContextID()
    {
        return iContextHelpId;
    }

    public final void setWhatsThisHelpID(Control c, long id)
    {
        mWhatsThisHelp.put(c, new Long(id));
    }

    /**
     * Starts at c and moves through its ancestors, returning the first registered ID. It returns
     * -1 when there is none or c is null.
     */
    public final long getWhatsThisHelpID(Control c)
    {
        Control cCurrent = c;
        Object result = null;
        for(result = null; result == null && cCurrent != null; cCurrent = cCurrent.getParent())
            result = mWhatsThisHelp.get(cCurrent);

        return (result instanceof Long) ? ((Long)result).longValue() : -1L;
    }

    protected void onHelp(HelpEvent e)
    {
        if(isHelpAvailable())
        {
            AppHelpManager.processHelpKey(SWT.F1);
            AppHelpManager.showHelp(this);
        }
    }

    protected void processCmdKey(KeyEvent kpe, Control ctrl)
    {
        // Shift+F1 needs Shift as the only modifier. F1 with no modifiers or any other combination
        // falls to the plain F1 branch.
        if(kpe.stateMask == SWT.SHIFT && kpe.keyCode == SWT.F1)
        {
            AppHelpManager.processHelpKey(SWT.SHIFT | SWT.F1);
            AppHelpManager.showHelp(ctrl);
        } else
        if(kpe.keyCode == SWT.F1)
        {
            AppHelpManager.processHelpKey(SWT.F1);
            AppHelpManager.showHelp(ctrl);
        }
    }
    
    /**
     * Uses a stored size only for resizable forms, then the subclass's preferred size, and finally
     * the JFace default.
     */
    protected final Point getInitialSize()
    {    	
    	Point size = null;
    	
    	if(isResizable())
    	{    		
    		AppResourceManager prefs = AppUIManager.getFormPrefs();
            if(prefs != null)
            {
                Object pSize = prefs.getProperty((new StringBuilder(String.valueOf(getPreferencesID()))).append("Size").toString());
                if(pSize instanceof AppPoint)
                	size = SWTUtils.toSWTPoint((AppPoint)pSize);
            }
    	}
        
        if(size == null)
        	size = getPreferedSize();
        
        if(size == null)
        	size = super.getInitialSize();
        
        return size;
    }
    
    /**
     * Subclasses return a fixed initial size here, and null means none.
     */
    protected Point getPreferedSize()
    {
    	return null;
    }

    /**
     * A stored location wins. Otherwise the dialog is centred on the display bounds, not on the
     * parent: a 1920x1080 display at 0,0 with a 400x300 dialog gives 760,390.
     */
    protected Point getInitialLocation(Point initialSize)
    {
        AppResourceManager prefs = AppUIManager.getFormPrefs();
        if(prefs != null)
        {
            Object location = prefs.getProperty((new StringBuilder(String.valueOf(getPreferencesID()))).append("Location").toString());
            if(location instanceof AppPoint)
            	return SWTUtils.toSWTPoint((AppPoint)location);
        }
        
        if(getShell() != null)
        {        	
            Rectangle parentSize = getShell().getDisplay().getBounds();
                        
            int locationX = (parentSize.width - initialSize.x) / 2 + parentSize.x;            
            int locationY = (parentSize.height - initialSize.y) / 2 + parentSize.y;
            
            return new Point(locationX, locationY);
        }
        
        return super.getInitialLocation(initialSize);
    }

    /**
     * Does nothing when there are no form preferences. It maximizes only when the stored state is
     * maximized and the shell has a maximize button. It packs the shell to its natural size only
     * when neither a stored size (resizable forms only) nor a preferred size sets it.
     */
    protected void loadPreferences()
    {
        AppResourceManager formPrefs = AppUIManager.getFormPrefs();
        if(formPrefs != null)
        {
            int iWindowState = formPrefs.getProperty((new StringBuilder(String.valueOf(getPreferencesID()))).append(sWindowState).toString(), 0);
            if(iWindowState == WINDOWSTATE_MAXIMIZED && (getShell().getStyle() & SWT.MAX) != 0)
                getShell().setMaximized(true);

            if(isResizable())
            {
                Object pSize = formPrefs.getProperty((new StringBuilder(String.valueOf(getPreferencesID()))).append(sSize).toString());
                if(pSize == null && getPreferedSize() == null)
                    getShell().pack();
            }
            else
            {
                if(getPreferedSize() == null)
                    getShell().pack();
            }
        }
    }

    /**
     * Writes the size, location and window state, recording maximized or normal but never
     * minimized.
     */
    protected void savePreferences()
    {
        AppResourceManager formPrefs = AppUIManager.getFormPrefs();
        if(formPrefs != null)
        {
        	Point size     = getShell().getSize();
            Point location = getShell().getLocation();

            formPrefs.setProperty((new StringBuilder(String.valueOf(getPreferencesID()))).append(sSize).toString(), SWTUtils.fromSWTPoint(size));
            formPrefs.setProperty((new StringBuilder(String.valueOf(getPreferencesID()))).append(sLocation).toString(), SWTUtils.fromSWTPoint(location));
            
            int windowState = WINDOWSTATE_NORMAL;
            if(getShell().getMaximized())
            	windowState = WINDOWSTATE_MAXIMIZED;
                
            formPrefs.setProperty((new StringBuilder(String.valueOf(getPreferencesID()))).append(sWindowState).toString(), windowState);
        }
    }
   
    public AppAbstractForm getParentOfForm()
    {
        return parent;
    }

    public void resetParentOfForm()
    {
        parent = null;
    }

    public void setParentOfForm(AppAbstractForm parent)
    {
        this.parent = parent;
    } 
   
    /**
     * Preference key prefix. It defaults to the class name, so every instance of a form class
     * shares one stored geometry unless this is overridden.
     */
    protected String getPreferencesID()
    {
        return getClass().getName();
    }

    /**
     * When closing is not allowed, OK leaves the dialog open.
     */
    protected void okPressed()
    {
        if(getAllowClosing())
            super.okPressed();
    }
}
