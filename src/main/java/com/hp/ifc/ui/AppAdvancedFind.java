/*
 * Runs an advanced-find dialog. The user picks an entity type in the look-for combo, then a view
 * whose viewer shows results, then builds conditions in the filter pane. Find Now queues a Find
 * token in helperQ and starts a worker thread that builds the query on the display thread, runs it
 * and hands the count and records back through syncExec and asyncExec. Stop queues a Cancel token,
 * and the worker drops stale work whenever a newer token is waiting. The shared static
 * lastAdvancedFind carries window metrics from one dialog to the next. Saved searches are
 * serialized AppFilterInfo files, with a most-recently-used list kept in user resources.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppRectangle;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.util.MethodInvocationAction;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.AppQueue;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Class to provide an Advanced find dialog
 */
public final class AppAdvancedFind extends AppDialog
    implements
        IAppPrintable,
        IAppChooser,
        IAppEntityInfoProvider
{
    /**
     * Smallest result-pane height when find-matching-records is off; setResultsVisible raises
     * currentResultHeight to this before showing results.
     */
    private static final int		MINIMUM_PANEL_HEIGHT = 265;
    private static final int		MINIMUM_MR_PANEL_HEIGHT = 315; // minimum height of filter pane including find matching records
    /**
     * Returned by getPreferedSize when find-matching-records is off; its x also seeds
     * currentWidth.
     */
    private static final Point	MINIMUM_TRACK_SIZE = new Point( 635, 500 );
    private static final Point	MINIMUM_MR_TRACK_SIZE = new Point( 635, 580 ); // minimum size when find matching records is enabled

    private static final Point	UNLIMITED_SIZE = new Point( 32767, 32767 );
    private static final Point	MAXIMUM_TRACK_SIZE = new Point( UNLIMITED_SIZE.x, 500 );	
    /**
     * setMRUSearchFile appends the last carried-over entry only while the rewritten list is
     * shorter than this, so the oldest name drops off once the list is full.
     */
    private static final int		MAX_MRU_FILES = 9;
    private String				additionalTitle;  
	/**
	 * Instance handed out by getInstance; new instances copy its metrics, and only this instance
	 * saves metrics when it closes.
	 */
	private static AppAdvancedFind	lastAdvancedFind;
	private int 				currentWidth = MINIMUM_TRACK_SIZE.x;
	/**
	 * Height given to the results pane when it opens; saveMetrics stores it in the height slot of
	 * the saved rectangle.
	 */
	private int 				currentResultHeight = 120;
    private Point				currentLocation = new Point( 150, 75 );
    /**
     * Shell bounds after the last setFilterInfo pack; when set, it becomes the shell height while
     * results are hidden.
     */
    private Rectangle			minShellSize;

    private AppCommandBar		commandbar;
    private AppFilterPane		oFilterPane;
    private AppComboBoxField	cbLookFor;
    private AppViewListField	viewCombobox;
    private Composite			cMain;
    private Button				bFindNow;
    private Button				bStop;
    private Button				bNewSearch;
    private Button				bOk;
    private Button				bCancel;
    private Animation			animation;

    private SashForm			resultSplitter;
    private Composite			resultsPanel;
    private IAppChooserViewer	results;

    /**
     * Lock for the check-then-stop on bStop in close and newSearchPressed.
     */
    private final Object		sync = new Object();
    private final AppResourceManager    userResource;
	/**
	 * Key prefix for the MRU list; entries are stored under the prefix followed by 0, 1, 2 and so
	 * on.
	 */
	private final String				MRUFileProperty;

    /**
     * Last file opened or saved; save offers it as the default name, and clearCurrentSearch resets
     * it to null.
     */
    private String 				currentSearchFile;
    /**
     * When true, openSelectedItems opens the chosen records instead of closing the dialog, and the
     * OK and Cancel buttons are hidden.
     */
    private boolean 			isStandAlone = false;
    /**
     * Kept separately because the results viewer may not exist yet; setResultsVisible pushes it to
     * the viewer each time results are shown.
     */
    private boolean 			bMultiSelect = false;

    /**
     * Held in a field so viewSelected can remove this same listener from a viewer before disposing
     * it.
     */
    private final Listener		ehStatusTextChanged =  new Listener()
                                                       {
                                                           public void handleEvent( Event event )
                                                           {
                                                               statusTextChanged( event );
                                                           }
                                                       };

    /**
     * Double-click on a result goes through the same path as OK and Enter.
     */
    private final IDoubleClickListener	ehOpenSelectedItems = new IDoubleClickListener()
                                                              {
                                                                  public void doubleClick( DoubleClickEvent event )
                                                                  {
                                                                      openSelectedItems();
                                                                  }
                                                              };

    /**
     * Extra restriction that beforeFind merges into the filter pane's where clause; setWhere hides
     * results when it changes.
     */
    private AppWhere			where;
    private AppOID				selectedIDs[];
    private IAppViewInfo        viewInfo;
    /**
     * Conditions that came from the view's own filter at the last refresh; refresh uses them to
     * tell view conditions apart from those the user added.
     */
    private AppConditionInfo    previousViewConditions[];
	private AdvancedFindThread	advFindThread = null;
	/**
	 * Token queue shared by the display thread and every worker thread; each worker checks it for
	 * newer tokens before doing further work.
	 */
	private helperQueue			helperQ = new helperQueue();
    /**
     * Display names for the file dialogs, paired in order with the "*.afq" and "*.*" extensions.
     */
    private String				savedQueriesFilter = AppUIManager.getLabelText( 281480478720002L );
    private String				allFilesFilter = AppUIManager.getLabelText( 4811718657L );
    /**
     * Passed to the filter pane, which reports it back; it selects the larger minimum sizes.
     */
    private boolean             enableFindMatchingRecords = false;

	public static final String 		REVISION = "$Revision: 137 $";

/////////////////////////////////////////////////////////////////////////
//
// Constructors
//
//
/////////////////////////////////////////////////////////////////////////
    public AppAdvancedFind( Shell parent )
    {
        // Delegates with find-matching-records off and a modal shell.
        this( parent, false, true );
        this.setIcon( "Search" );
    }
    
    /**
     * The extra text is shown in the title only while the general setting that setTitle checks is
     * on.
     */
    public AppAdvancedFind( Shell parent, String conText )
    {
        this( parent, false, true );
        this.setIcon( "Search" );
        additionalTitle = conText;
        setTitle();
    }
    
    /**
     * Builds the shell style, then takes metrics either from user resources (first dialog) or from
     * the shared instance. create() runs last, so enableFindMatchingRecords is already set when
     * createDialogArea reads it.
     */
    public AppAdvancedFind( Shell parent, boolean enableFindMatchingRecords, boolean modal )
    {
        super( parent );
        this.enableFindMatchingRecords = enableFindMatchingRecords;
        int style = SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | getDefaultOrientation();
        if ( modal )
        	style |= SWT.APPLICATION_MODAL;
        
        setShellStyle(style);
        setShowStatusBar( true );

        // Shares the location object of the previous dialog rather than a new Point.
        if ( lastAdvancedFind == null )
        	loadMetrics();
        else
        {
           	currentWidth = lastAdvancedFind.currentWidth;
           	currentResultHeight = lastAdvancedFind.currentResultHeight;
           	currentLocation = lastAdvancedFind.currentLocation;
        }
        setText( AppUIManager.getCaptionText( 1000004L, false ) );
        setHelpContextID( 1 );
        setIcon( "Search" );
        setHelpAvailable( false );

        userResource = AppUIManager.getUserResources();
       	MRUFileProperty = "AdvancedFind.MRUFile$";
        // Enter opens the selected records only while results are visible; otherwise the key is
        // ignored here.
        addKeyListener( new Listener()
                        {
                            public void handleEvent( Event event )
                            {
                                if ( event.keyCode == SWT.CR )
                                {
                                    if ( getResultsVisible() )
                                        openSelectedItems();
                                }
                            }
                        } );
        create();
    }

    /**
     * Lays out the command bar above a two-column grid. The left column is a vertical SashForm
     * with cMain (look-for combo, view combo, filter pane) over resultsPanel; the right column
     * holds the buttons. Results start hidden because cMain is maximized with weights 100 and 0.
     */
    protected Control createDialogArea( Composite parent )
    {
        final Composite pane = ( Composite ) super.createDialogArea( parent );
        pane.setLayout( new RowLayout() );

        // The command bar can reach this dialog as AppAdvancedFind or as IAppEntityInfoProvider;
        // any other adapter request gets null.
        commandbar = new AppCommandBar( pane, AppCommandBar.Type.ADVANCED_FIND, new IAdaptable() {
            @SuppressWarnings("unchecked")
            public Object getAdapter( Class adapter )
            {
                if ( AppAdvancedFind.class.equals( adapter ) )
                    return AppAdvancedFind.this;
                else if ( IAppEntityInfoProvider.class.equals( adapter ) )
                    return AppAdvancedFind.this;
                else
                    return null;
            }
        });
        initCommandBar();

        Composite dialogPane = new Composite( pane, SWT.NONE );
		dialogPane.setLayout(new GridLayout( 2, false));
		dialogPane.setLayoutData(new RowData( true) );

        resultSplitter = new SashForm( dialogPane, SWT.VERTICAL );
        resultSplitter.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        Composite buttonPanel = createButtonPanel( dialogPane );
        buttonPanel.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING ) );

        cMain = new Composite( resultSplitter, SWT.NONE );
        resultsPanel = new Composite( resultSplitter, SWT.NONE );

        // The splitter's maximized control is the single source of truth for whether results are
        // showing; getResultsVisible reads it back.
        resultSplitter.setMaximizedControl( cMain );
        resultSplitter.setWeights( new int[]{ 100, 0 } );

        RowLayout rowlayout = new RowLayout();
		rowlayout.spacing = 5;
		rowlayout.marginLeft = 10;
		rowlayout.marginRight = 10;
		rowlayout.marginTop = 10;
        cMain.setLayout( rowlayout );
        // Both composites share one RowLayout instance with the same margins and spacing.
        resultsPanel.setLayout( rowlayout );

        cbLookFor = new AppComboBoxField( AppUIManager.getSession(), cMain, SWT.NONE );
        cbLookFor.setLabelText( AppUIManager.getLabelText( 1000022L ) );
        cbLookFor.setRequired( true );

        Combo cb = ( Combo ) cbLookFor.getDelegate();
        cb.addSelectionListener( new SelectionAdapter()
                                 {
                                     public void widgetSelected( SelectionEvent e )
                                     {
                                         lookForSelectedIndexChanged();
                                     }
                                 }
                               );
        // Filling the combo does not select an item; afterShow picks the first entry when nothing
        // is selected.
        this.fillLookFor( cb );

        this.viewCombobox = new AppViewListField( AppUIManager.getSession(), cMain, SWT.NONE );
        this.viewCombobox.setLabelText( 2244L );
        this.viewCombobox.setSysMode( false );
        this.viewCombobox.setViewsReadonly( true );
        this.viewCombobox.setViewTypes( new AppIntList( new int[] { 1, 4, 6 } ) );
        
        ((Combo)this.viewCombobox.getDelegate()).addSelectionListener( new SelectionAdapter()
        															   {
        	                                                               public void widgetSelected( SelectionEvent e )
        	                                                               {
        	                                                                   AppAdvancedFind.this.viewSelected();
        	                                                               }
        															   }      															  
                                                                     );
        // The filter pane keeps the flag, and getPreferedSize and setResultsVisible read it back
        // from there.
        oFilterPane = new AppFilterPane( cMain, enableFindMatchingRecords );
        oFilterPane.setLayoutData( new RowData( true ) );

        return pane;
    }

    /**
     * Each action names its target method of this dialog by string and parameter types, so these
     * strings must match the method names and signatures below. Print is bound with a single
     * boolean argument of true.
     */
    protected void initCommandBar()
    {
        commandbar.registerActionHandler( CommandBarToolsEnum.cbFileSaveSearch, new MethodInvocationAction( this, "save" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbFileOpenSearch, new MethodInvocationAction( this, "openFile" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbFileClose, new MethodInvocationAction( this, "close" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbFilePrintPreview, new MethodInvocationAction( this, "preview" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbFilePrint, new MethodInvocationAction( this, "print", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf( true ) } ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbEditSelectAll, new MethodInvocationAction( this, "selectAll" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbToolsRefresh, new MethodInvocationAction( this, "refresh" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbHelpHelp, new MethodInvocationAction( this, "help" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbEditCopy, new MethodInvocationAction( this, "copy" ) );
        commandbar.registerActionHandler( CommandBarToolsEnum.cbEditPaste, new MethodInvocationAction( this, "paste" ) );
    }

    protected Control createButtonBar( Composite parent )
    {
        // ButtonBar is created in DialogArea. See createButtonPanel()
        return null;
    }

    /**
     * Builds the right-hand button column. The numeric ids given to createButton are the ones
     * buttonPressed switches on. Stop starts disabled and is enabled only while a search runs.
     */
    protected Composite createButtonPanel( Composite parent )
    {
        Composite bar = parent;
        bar = new Composite( bar, SWT.NONE );
        // create a layout with spacing and margins appropriate for the font
        // size.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1; // this is incremented by createButton
        layout.makeColumnsEqualWidth = true;
        layout.marginWidth = convertHorizontalDLUsToPixels( 7 );
        layout.marginHeight = convertVerticalDLUsToPixels( 7 );
        layout.horizontalSpacing = convertHorizontalDLUsToPixels( 4 );
        layout.verticalSpacing = convertVerticalDLUsToPixels( 4 );
        bar.setLayout( layout );
        // register default buttons
        bFindNow = createButton( bar, 10, AppUIManager.getCaptionText( 1000009L, true ), false );
        bStop = createButton( bar, 6, AppUIManager.getCaptionText( 1000010L, true ), false );
        bStop.setEnabled( false );
        bNewSearch = createButton( bar, 8, AppUIManager.getCaptionText( 1000011L, true ), false );
        bOk = createButton( bar, 0, AppUIManager.getCaptionText( 1000058L, true ), false );
        bCancel = createButton( bar, 1, AppUIManager.getCaptionText( 1000059L, true ), false );
        // create special animation control
        animation = new Animation( bar, "Viewer", SWT.NONE );
        animation.setLayoutData( new GridData( SWT.CENTER, SWT.LEFT, false, false ) );
        // createButton widens the grid by one column per button, so this reset keeps the buttons
        // stacked in one column.
        layout.numColumns = 1;
        return bar;
    }

    /**
     * Each button is at least 61 horizontal dialog units wide, or wider if its text needs it. For
     * example, if 61 DLUs come to 90 pixels and the text needs 110, the width hint is 110.
     */
    protected void setButtonLayoutData( Button button )
    {
        GridData data = new GridData( SWT.CENTER, SWT.BEGINNING, true, false );
        int widthHint = convertHorizontalDLUsToPixels( 61 );
        Point minSize = button.computeSize( SWT.DEFAULT, SWT.DEFAULT, true );
        data.widthHint = Math.max( widthHint, minSize.x );
        button.setLayoutData( data );
    }

/////////////////////////////////////////////////////////////////////////
//
// Static Methods
//
//
/////////////////////////////////////////////////////////////////////////
    public static AppAdvancedFind getInstance( Shell parent )
    {
    	return getInstance( parent, false );
    }
    
    /**
     * Reuses the shared dialog unless there is none or its find-matching-records mode differs;
     * only then is a new modal dialog built. The where clause is reset on every call, which hides
     * any results shown under a different restriction.
     */
    public static AppAdvancedFind getInstance( Shell parent, boolean enableFindMatchingRecords )
    {
        if ( lastAdvancedFind == null ||
        	 enableFindMatchingRecords != lastAdvancedFind.oFilterPane.getFindMatchingRecordsEnabled() )
        	lastAdvancedFind = new AppAdvancedFind( parent, enableFindMatchingRecords, true );

        lastAdvancedFind.setWhere( new AppWhere() );

        return lastAdvancedFind;
    }

    /**
     * Acts only when the chosen view differs from the current one. It records the choice for this
     * entity with the view manager, works on a clone of the manager's view, hides results and
     * rebuilds the viewer only when the view type changes. refresh then regroups the filter
     * conditions. The wait cursor is closed in finally even when an error is shown.
     */
    private void viewSelected()
    {
   		AppCursor.openWaitCursor( getShell() );
        try
        {
            AppOID selectedView = this.viewCombobox.getValueAsOID(); 
        	if ( selectedView != null && 
        		 (this.viewInfo == null || !this.viewInfo.getID().equals( selectedView ) ) )
        	{
        		IAppDataViewManager manager = AppUIManager.getDataViewManager();
        		manager.setFindViewAdvancedFind( this.getEntityInfo(), selectedView );
        		this.viewInfo = (IAppViewInfo)manager.getView( selectedView ).clone();
        		
                setResultsVisible( false );
                // A viewer of the same view type is kept; refresh later gives it the new view
                // info.
                if ( this.results == null ||
                     this.results.getViewInfo() == null || 
                     this.results.getViewInfo().getType() != this.viewInfo.getType() )
                {
                    IAppDataViewer viewer = manager.getDataViewer( this.viewInfo, this.resultsPanel );
                    if ( viewer instanceof IAppChooserViewer )
                    {
                    	// The old viewer loses its status listener before it is disposed, so it no
                    	// longer updates the status bar.
                    	if ( this.results != null )
                    	{
                    		this.results.removeOnStatusTextChanged( ehStatusTextChanged );
                            ((Control)this.results).setVisible( false );
                    		((Control)this.results).dispose();
                    		this.results = null;
                    	}                        	
                        this.results =  (IAppChooserViewer)viewer;
                        ((Control)this.results).setLayoutData( new RowData( true ) );
                        this.results.addOnStatusTextChanged( ehStatusTextChanged );
                        this.results.addDoubleClick( ehOpenSelectedItems );
                    }
                }
                this.refresh();
        	}
        }
        catch (Throwable ex)
        {
            AppMessageBox.showError( ex );
        }
        finally
        {
            AppCursor.closeWaitCursor( getShell() );
        }
        
    }

    private void afterCustomize()
    {
    }

    /**
     * Puts the dialog back to an empty search: no conditions, OK disabled, viewer emptied, no
     * current file and results hidden.
     */
    private void clearCurrentSearch()
    {
        oFilterPane.clearAll();
        if ( bOk != null )
            bOk.setEnabled( false );
        if ( results != null )
            results.clear();
        currentSearchFile = null;
        updateCommandBar();
        setResultsVisible( false );
    }

    private void customize()
    {
    }

    /**
     * Stops a running search first. Only the shared instance saves its metrics, because the next
     * dialog copies them from there or from resources.
     */
    public boolean close()
    {
		synchronized (sync)
		{
			if ( bStop.isEnabled())
			    stopPressed();			
		}

		if ( ( this == lastAdvancedFind ))
		    saveMetrics();
		
		if ( advFindThread != null )
			advFindThread.stopRunning();
		
        return super.close();
    }

    /**
     * Lists the entities the session role allows in advanced find, in the order getAllEntities
     * returns them. Each entity's attribute array is sorted on the way, even for entities that are
     * not shown.
     */
    private void fillLookFor( Combo cb )
    {
        cb.removeAll();
        List<AppComboBoxField.ListItem> items = new ArrayList<AppComboBoxField.ListItem>();

        AppEntityInfo ei[] = AppObjectModel.getAllEntities();
        for ( int i = 0; i < ei.length; i++ )
        {
            // The cast through Object lets the AppAttributeInfo array be passed where an
            // IAppComparable array is expected.
            AppArrays.sort((IAppComparable[])(Object) ei[i].getAttributes() );
            if ( AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind( ei[i] ) )
            {
            	AppComboBoxField.ListItem item = new AppComboBoxField.ListItem( ei[i].getText(), ei[i] );
                items.add( item );
            }
        }
        AppComboBoxField.ListItem[] aItems = new AppComboBoxField.ListItem[items.size()];
        for ( int i = 0; i < aItems.length; i++ )
        	aItems[i] = items.get( i );
        
        cbLookFor.setItems( aItems );
    }

    /**
     * Ids 6, 10 and 8 match the Stop, Find Now and New Search buttons made in createButtonPanel;
     * any other id goes to the superclass.
     */
    protected void buttonPressed( int buttonId )
    {
        switch ( buttonId )
        {
        case 6:
            stopPressed();
            break;
        case 10:
            findPressed();
            break;
        case 8:
            newSearchPressed();
            break;
        default:
            super.buttonPressed( buttonId );
        }
    }

    /**
     * Does nothing until a view has created a results viewer. A pending condition needs a reply:
     * reply 4 completes it with false, reply 3 completes it with true and aborts the find if that
     * fails, and any other reply aborts.
     */
    private void findPressed()
    {
    	if ( results == null )
    		return;
    	
		// Move focus to the find button before reading the filter pane
    	if ( !bFindNow.isFocusControl() )
    		bFindNow.setFocus();
		bFindNow.setFocus();
		
        if ( oFilterPane.isConditionPending() )
        {
        	final int ret =  AppMessageBox.showConfirm( getText(), 75141L, new Object[] {} );
        	switch ( ret )
        	{
        		case 4:
        			oFilterPane.completeFilter( false );
        			break;
        		case 3:
        			if( !oFilterPane.completeFilter( true ) )
        				return;
        			break;
        		default:
        			return;
        	}
        }
        // Puts the UI into running state, clears and shows the results, queues a Find token and
        // starts a new worker. A worker exits once the queue is empty, so each press starts its
        // own thread.
        bFindNow.setEnabled( false );
        bNewSearch.setEnabled( false );
        if ( bOk != null )
            bOk.setEnabled( false );
        setStatusText( AppUIManager.getLabelText( 70824L ) + "..." );
        animation.setVisible( true );
        animation.start();
        this.results.clear();
        setResultsVisible( true );
        bStop.setEnabled( true );
		helperQ.putFind();

		Thread thread = new AdvancedFindThread(helperQ);
        // The worker runs one priority step below the calling display thread.
        thread.setPriority( Thread.currentThread().getPriority() -1 );
        thread.start();


    }

    /**
     * Returns true without asking when there are no visible results and no condition entered.
     * Otherwise it asks unless the user turned the prompt off, and reply 3 counts as yes. Ticking
     * the don't-show-again box stores false in the property, and any exception counts as
     * clearable.
     */
    private boolean getCurrentSearchIsClearable()
    {
        boolean flag;
        try
        {
            flag = results != null && getResultsVisible() && results.getItemCount() > 0;
            if ( !flag && !oFilterPane.isConditionEntered() )
            {
                flag = true;
            }
            else
            {
				AppResourceManager rm = AppUIManager.getUserResources();
				boolean bPromptWhenClearCriteria = rm.getProperty( "Query.ShowMessageClearCriteria" , true );

				if ( bPromptWhenClearCriteria )
				{
					AppMessageBox.Parameter pDontShowMessageAgain = new AppMessageBox.Parameter( AppUIManager.getLabelText( 281478311575629L ), false );
					int result = AppMessageBox.showConfirm( getText(), 70817L, new Object[] { AppMessageBox.Type.YESNO, pDontShowMessageAgain  } );
					flag = (result == 3);

					if (pDontShowMessageAgain.isSelected())
							rm.setProperty( "Query.ShowMessageClearCriteria", Boolean.FALSE );
					
				}
				else
				{
					flag = true;
				}
				
            }
        }
        catch (Exception e)
        {
            flag = true;
        }
        return flag;
    }

 
    protected Point getPreferedSize()
    {
    	if ( oFilterPane.getFindMatchingRecordsEnabled() )
    		return MINIMUM_MR_TRACK_SIZE;
    	else 
    		return MINIMUM_TRACK_SIZE;
    }

    private String[] getMRUSearchFiles()
    {
    	return getMRUSearchFiles( false );
    }
    
    /**
     * Reads keys prefix+0, prefix+1 and so on until one is missing. It also stops at the
     * NrOfMRUFilesShown limit (default 4) unless getAll is set. For example, with keys 0 to 5
     * stored and a limit of 4, it returns entries 0 to 3; with getAll it returns 0 to 5. A gap in
     * the keys ends the list.
     */
    private String[] getMRUSearchFiles( boolean getAll )
    {
   		int nrOfMRUFiles = userResource.getProperty( "AdvancedFind.NrOfMRUFilesShown", 4 );
    	List<String> fileList = new ArrayList<String>();
    	int i = 0;
    	String filename = 	(String)userResource.getProperty( MRUFileProperty.concat( String.valueOf( i )) );
    	while( filename != null && (i < nrOfMRUFiles || getAll) )
    	{
    		fileList.add( filename );
    		filename = 	(String)userResource.getProperty( MRUFileProperty.concat( String.valueOf( ++i )) );
    	}
    	// i was incremented once per added name, so it equals the list size.
    	String[] files = new String[i];
    	int index = 0;
    	for ( String name : fileList )
    		files[index++] = name;
    	
    	return files;
    }

    public void setSelectedID( AppOID newID )
    {
        selectedIDs = new AppOID[] { newID };
    }

    public AppOID getSelectedID()
    {
        if ( selectedIDs != null && selectedIDs.length > 0 )
            return selectedIDs[0];
        else
            return null;
    }

    public AppOID[] getSelectedItems()
    {
        return selectedIDs;
    }

    /**
     * Changes only the viewer's selection and is ignored before a viewer exists; selectedIDs is
     * updated later by openSelectedItems.
     */
    public void setSelectedItems( AppOID[] ids )
    {
        if ( this.results != null )
        	this.results.setSelectedItems( ids );
    };

    /**
     * Acts only when the combo's entity differs from the filter pane's. If the current search may
     * be cleared, it switches the filter pane and view combo to the new entity and selects that
     * entity's advanced-find view, which runs viewSelected. If the user declines, the combo is set
     * back.
     */
    private void lookForSelectedIndexChanged()
    {
        if ( !AppUtilities.equals( oFilterPane.getEntityInfo(), cbLookFor.getSelectedDataValue() ) )
        {
        	if ( getCurrentSearchIsClearable() )
            {
                clearCurrentSearch();
                AppEntityInfo ei = (AppEntityInfo)cbLookFor.getSelectedDataValue(); 
                oFilterPane.setEntityInfo( ei );
                
        		final IAppDataViewManager manager = AppUIManager.getDataViewManager();
        		
        		manager.getDefaultView( ei );
        		manager.getFindViewAdvancedFind( ei );
        		viewCombobox.setEntityInfo( ei );
        		IAppViewInfo vi = manager.getFindViewAdvancedFind( ei );
        		if ( vi != null )
        		{
        			viewCombobox.setValue( vi.getID() );
            		viewSelected();
        		}
            }
            else
                cbLookFor.setValue( oFilterPane.getEntityInfo() );
        }
        
    }

    /**
     * "/?" prints usage and exits. Any argument that names an existing file after upper-casing
     * becomes the file to open, and the last such argument wins.
     */
    public static void main( String args[] )
    {
        System.out.println( AppSystem.getBanner() );

        String filename = null;
        for ( int i = 0; i < args.length; i++ )
        {
            String arg = args[i].toUpperCase();
            if ( arg.equals( "/?" ) )
            {
                System.out.println( "\nUsage: (W)JVIEW com.hp.ifc.ui.AppAdvancedFind [<filename>]" );
                System.exit( 0 );
            }
            else
                if ( new File( arg ).exists() )
                    filename = arg;
        }

        AppAdvancedFind frm = new AppAdvancedFind( Display.getDefault().getActiveShell(), "" );
        if ( filename != null )
            frm.openFile( filename );
    }

    /**
     * A running search is stopped before asking whether the criteria may be cleared.
     */
    private void newSearchPressed()
    {
        synchronized( sync )
        {
		    if ( this.bStop.getEnabled() )
		        stopPressed();
        }
        if ( getCurrentSearchIsClearable() )
        {
            clearCurrentSearch();
        }
    }

    protected void okPressed()
    {
	    openSelectedItems();
    }

    /**
     * The return code stays CANCEL until openSelectedItems sets OK. With no entity selected, it
     * picks the combo item stored under data key "0" and runs the change handler, which sets up
     * the view and the viewer.
     */
    protected void afterShow()
    {
        super.afterShow();
        setReturnCode( CANCEL );
        if ( cbLookFor.getSelectedIndex() == -1 )
        {
            Combo cb = (Combo)cbLookFor.getDelegate();
            Object oItem = cb.getData( String.valueOf( 0 ) );
            
            cbLookFor.setValue( oItem );
            lookForSelectedIndexChanged();
        }
        cbLookFor.setFocus();
        updateCommandBar();
    }

    /**
     * Loads a saved filter. For a missing file, reply 2 to the question gives up; any other reply
     * opens the file dialog. A loaded filter for another entity is rejected when only the current
     * entity is allowed. Invalid conditions are removed and listed, and reply 3 writes the cleaned
     * filter back to the file. Any load or cast failure shows a warning and returns null, and a
     * successful load is recorded in the MRU list.
     */
    public final AppFilterInfo open( String filename, boolean onlySearchForCurrentEntityAllowed )
    {
        AppFilterInfo info = null;
        // The file dialog is needed when no name was given or the named file is missing.
        boolean fileDialogHasToBeShown = filename == null || !new File( filename ).exists();
        if ( filename != null && !new File( filename ).exists() )
        {
	        int result = AppMessageBox.showQuestion( AppVersionInfo.getApplicationVersion().getProductName(), 281478473252969L, new String[] { filename } );
			if ( result == 2 )
			{
			    fileDialogHasToBeShown = false;
			    filename = null;
			}
		}
			
        if ( fileDialogHasToBeShown )
        {
        	filename = null;
            FileDialog dlg = new FileDialog( getShell(), SWT.OPEN );
            dlg.setFilterPath( AppUIManager.getOutputFolder() );
            dlg.setText( AppUtilities.toCaptionWithoutAmpersand( AppUIManager.getCaptionText( 281478883246084L, true ) ) );
            dlg.setFilterExtensions( new String[]{ "*.afq", "*.*" } );
            dlg.setFilterNames( new String[]{ savedQueriesFilter,allFilesFilter} );
            filename = dlg.open();
        }
        
        if ( filename != null && !filename.trim().equals( "" ) )
        {
	        try
            {
                Object obj = AppUtilities.loadObject( filename );
	            // A file holding another type fails this cast and lands in the warning below.
	            info = (AppFilterInfo)obj;
	            if ( onlySearchForCurrentEntityAllowed && info != null && !Utils.equals( oFilterPane.getEntityInfo(), info.getEntityInfo() ) )
	            {
	                AppMessageBox.showInformation( AppVersionInfo.getApplicationVersion().getProductName(), 281478251610115L, new String[] { filename });
	                info = null;
	            }
	            
	            if ( info != null )
	            {
        	        AppConditionInfo invalidInfo[] = info.getInvalidConditionInfo( AppUIManager.getSession() );
	                if ( invalidInfo != null && invalidInfo.length > 0 )
	                {
	                    // Collects the removed conditions, each on its own line, for the
	                    // confirmation message.
	                    String s = new String();
	                    String sep = System.getProperty( "line.separator" );
	                    for ( int i = 0; i < invalidInfo.length; i++ )
	                    {
                            info.remove( invalidInfo[i] );
	                        s = s.concat( sep ).concat( invalidInfo[i].toString( AppUIManager.getSession(), true ) );
	                    }
	                    s = s.concat( sep );
	                    int result = AppMessageBox.showConfirm(AppVersionInfo.getApplicationVersion().getProductName(),
	                            281478298730500L, new Object[] {info.getEntityInfo().getText(), s});
	                    if ( result == 3 )
	                    {
	                        try
	                        {
	                            AppUtilities.saveObject( info, filename );
	                        }
	                        catch (Exception e)
	                        {
	                            AppMessageBox.showError( filename, e );
	                        }
	                    }
	                }
	            }
            }
            catch (Exception e)
            {
                AppMessageBox.showWarning(AppVersionInfo.getApplicationVersion().getProductName(), 281478251610113L,
                        new String[] { AppVersionInfo.getApplicationVersion().getProductName()} );
            }
        }
        if ( info != null )
        	this.setMRUSearchFile( filename );

        return info;
    }

    private void openFile()
    {
        openFile( null );
    }

    /**
     * The entity may change only when the look-for combo is enabled. open() has just set
     * currentSearchFile to the loaded file, and clearCurrentSearch resets it, so it is saved first
     * and restored afterwards.
     */
    private void openFile( String filename )
    {
        if ( getCurrentSearchIsClearable() )
        {
        	AppFilterInfo filterInfo = open( filename, !cbLookFor.getDelegate().getEnabled() );
            if ( filterInfo != null )
            {
            	AppCursor.openWaitCursor( getShell() );
                String searchFile = currentSearchFile;
                clearCurrentSearch();
                this.setEntityInfo( filterInfo.getEntityInfo(), cbLookFor.getDelegate().getEnabled() );
                setFilterInfo( filterInfo );
                currentSearchFile = searchFile;
                AppCursor.closeWaitCursor( getShell() );
            }
        }

    }

    /**
     * When the dialog serves as a chooser (look-for disabled or read-only and not stand-alone), or
     * nothing is selected, it closes with OK so the caller can read getSelectedItems. Otherwise
     * the records are opened in the viewer, which then moves to the first selected one.
     */
    private void openSelectedItems()
    {
        boolean lookForEnabled = cbLookFor.getEnabled() && !cbLookFor.getReadonly();
        selectedIDs = results.getSelectedItems();
        AppOID selectedID = ( selectedIDs != null && selectedIDs.length > 0 ) ? selectedIDs[0] : null;

        // close the dialog when used as a chooser or when nothing is selected
        if ( (!lookForEnabled && !isStandAlone) || selectedID == null )
        {
            setReturnCode( OK );
            close();
            return;
        }

        try
        {
            results.openItems( 2 );
        	results.moveToID( selectedID );
        }
        catch (Throwable ex)
        {
            AppMessageBox.showError( getText(), ex );
        }
    }

    /**
     * Preview and print act only while results are visible.
     */
    public void preview()
    {
        if ( getResultsVisible() )
        	results.preview();
    }

    public void print( boolean showPrintDialog )
    {
        if ( getResultsVisible() )
        	results.print( showPrintDialog );
    }

	public boolean getEnablePrintPreview()
    {
        if ( getResultsVisible() )
			return results.getEnablePrintPreview();
        else
        	return false;
    }
    
    /**
     * getResultsViewer returns null while results are hidden, so select-all does nothing then.
     */
    private void selectAll()
    {
    	IAppChooserViewer viewer = getResultsViewer();
        if ( viewer instanceof IAppEntitySetControl )
        	((IAppEntitySetControl)viewer).selectAll();	
    }
    
    /**
     * Text fields and editable combos copy their own text. Otherwise copy goes to the results
     * viewer, but only when the focused control sits in a non-read-only AppAbstractView.
     */
    private void copy()
    {
        final Control control = Display.getCurrent().getFocusControl();
        if( control instanceof Text )
        {
	        final Text textCtrl = (Text) control;
	        textCtrl.copy();
        }
        else
        {
	        if( control instanceof Combo && ( control.getStyle() & SWT.READ_ONLY ) ==  0)
	        	((Combo)control).copy();
	        else
	            if ( control.getParent() instanceof AppAbstractView )
	            {
	            	AppAbstractView view = (AppAbstractView)control.getParent();
	            	if ( !view.getReadOnly() )
	            	{
			        	IAppChooserViewer viewer = getResultsViewer();
			            if ( viewer instanceof IAppEntitySetControl )
			            	((IAppEntitySetControl)viewer).editCopy();
	            	}
	            }
        }
    }
    
    /**
     * Follows the same routing as copy: text field, editable combo, then the results viewer of a
     * non-read-only view.
     */
    private void paste()
    {
        final Control control = Display.getCurrent().getFocusControl();
        if( control instanceof Text )
        {
	        final Text textCtrl = ( Text ) control;
	        textCtrl.paste();
        }
        else
        {
	        if( control instanceof Combo && ( control.getStyle() & SWT.READ_ONLY ) ==  0)
	        	((Combo)control).paste();
	        else
	            if ( control.getParent() instanceof AppAbstractView )
	            {
	            	AppAbstractView view = (AppAbstractView)control.getParent();
	            	if ( !view.getReadOnly() )
	            	{
			        	IAppChooserViewer viewer = getResultsViewer();
			            if ( viewer instanceof IAppEntitySetControl )
			            	((IAppEntitySetControl)viewer).editPaste();
	            	}
	            }
        }
    }

    /**
     * The default name is the current search file or the entity's text plus ".afq". Overwriting an
     * existing file needs reply 3; any other reply aborts. The filter pane's filter is written,
     * the file goes to the front of the MRU list, and a write error is shown under the chosen file
     * name.
     */
    public final void save()
    {
        FileDialog dlg = new FileDialog( getShell(), SWT.SAVE );
        dlg.setFilterPath( AppUIManager.getOutputFolder() );
        dlg.setText( AppUtilities.toCaptionWithoutAmpersand( AppUIManager.getCaptionText( 281478883246086L, true ) ) );
        if ( currentSearchFile !=null )
        	dlg.setFileName( currentSearchFile );
        else
            dlg.setFileName( oFilterPane.getEntityInfo().getText().concat( ".afq" ) );
        dlg.setFilterExtensions( new String[] { "*.afq", "*.*" } );
        dlg.setFilterNames( new String[] { savedQueriesFilter,allFilesFilter} );
        String fullpath = dlg.open();

        if ( fullpath != null )
        {
	    	if ( new File( fullpath ).exists() )
		    {    
			    int n = AppMessageBox.showConfirm( 281479655129090L,
                    													  3053846532L,
                    													  new Object[] { fullpath } );
			    if ( n != 3 )
			        return;
		    }

            AppFilterInfo filter = oFilterPane.getFilterInfo();
            try
            {
                AppUtilities.saveObject( filter, fullpath );
                this.setMRUSearchFile( fullpath );
            }
            catch (Exception e)
            {
            	final String filename = dlg.getFileName();
                AppMessageBox.showError( filename, e );
            }
        }
    }

    /**
     * Packs location, width and result-pane height into one AppRectangle; the height slot holds
     * the result-pane height, not the shell height.
     */
    private void saveMetrics()
    {
        AppRectangle rect = new AppRectangle( currentLocation.x, currentLocation.y, currentWidth, currentResultHeight );

        AppResourceManager rm = AppUIManager.getUserResources();
        rm.setProperty( "AdvancedFind.Metrics", rect );
    }

    /**
     * Without a stored rectangle the field defaults stay in place.
     */
    private void loadMetrics()
    {
        AppResourceManager rm = AppUIManager.getUserResources();
        Object obj = rm.getProperty( "AdvancedFind.Metrics" );
        if ( obj != null )
        {
            AppRectangle rect = (AppRectangle)obj;
            currentWidth = rect.width;
            currentResultHeight = rect.height;
            currentLocation = new Point( rect.x, rect.y );
        }
    }

    /**
     * Fixes the entity and disables the look-for combo, as for chooser use.
     */
    public void setEntityInfo( AppEntityInfo ei )
    {
       setEntityInfo( ei, false );
    }
    
    /**
     * If the role hides this entity from advanced find, the combo is cut down to just this entity.
     * Otherwise an emptied combo is refilled with all allowed entities. Selecting it then stops
     * any search and runs the change handler to set up the view.
     */
    public void setEntityInfo( AppEntityInfo ei, boolean enableLookFor )
    {
        cbLookFor.setEnabled( enableLookFor );
        if ( !Utils.equals( ei, cbLookFor.getValue() ) )
        {
        	clearCurrentSearch();
         	Combo cb = ( Combo ) cbLookFor.getDelegate();
         	if ( !AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind( ei ) )
         	{
         		cb.removeAll();
                cbLookFor.addItem( new AppComboBoxField.ListItem( ei.getText(), ei ), ei );
         	}
         	else
         	{
         		final Object[] items = cb.getItems();
         		if ( items.length == 0 )
         			this.fillLookFor( cb );
         	}
            cbLookFor.setValue( ei );
            newSearchPressed();
            lookForSelectedIndexChanged();        	
        }
    }

    public AppEntityInfo getEntityInfo()
    {
        return (AppEntityInfo)cbLookFor.getValue();
    }

    public IAppEntitySet getResultSet()
    {
    	IAppEntitySet retSet = null;
    	if (results != null)
    		retSet = results.getEntitySet();
        return retSet;
    }

    /**
     * Moves the file to the front and removes its earlier entry. For example, [a,b,c] with b gives
     * [b,a,c], and [a,b,c] with d gives [d,a,b,c]. Only keys 0 to size-1 are rewritten.
     */
    private void setMRUSearchFile( String MRUfile )
    {
    	if ( MRUfile == null )
    		return;
    	
    	currentSearchFile = MRUfile;
    	
    	String[] filenames = getMRUSearchFiles( true );
    	List<String> fileList = new ArrayList<String>();
    	int nrOfFiles = filenames != null ? filenames.length : 0;
    	String nextFile = MRUfile;
    	for ( int i = 0; i < nrOfFiles; i++ )
    	{
    		if ( !filenames[i].equals( MRUfile ) )
    		{
    			fileList.add( nextFile );
    			nextFile = filenames[i];
    		}
    	}
    	if ( fileList.size() < MAX_MRU_FILES )
    		fileList.add( nextFile );

    	for ( int i = 0; i < fileList.size(); i++ )
    		userResource.setProperty( MRUFileProperty.concat( String.valueOf( i )), fileList.get( i ) );
    	
    }
    
    public void setMultiSelect( boolean b )
    {
        bMultiSelect = b;
        // Before a view has created the results viewer the flag waits until the results are shown.
        if ( results != null )
            results.setMultiSelect( b );
    }

    public boolean getMultiSelect()
    {
        return bMultiSelect;
    }

    /**
     * Does nothing without a viewer or when already in the wanted state. Showing gives the
     * splitter the filter area's preferred height against the result height and grows the shell by
     * that height plus 20. For example, a 500-pixel shell with result height 120 and minimum 265
     * becomes 785. Hiding shrinks it to minShellSize, or by the results panel's height. The final
     * resize is skipped while the shell is maximized.
     */
    private void setResultsVisible( boolean flag )
    {
        if ( results != null && getResultsVisible() != flag )
        {
        	final int height = oFilterPane.getFindMatchingRecordsEnabled() ? MINIMUM_MR_PANEL_HEIGHT : MINIMUM_PANEL_HEIGHT;

            final Rectangle	ptSize = getShell().getBounds();
            final Point 	ptMain = cMain.computeSize( SWT.DEFAULT, SWT.DEFAULT );
            
            int newHeight;
            
            if ( flag )
            {
                if ( currentResultHeight < height )
                	currentResultHeight = height;

                results.setMultiSelect( bMultiSelect );

                resultSplitter.setWeights( new int[]{ptMain.y, currentResultHeight} );
                resultSplitter.setMaximizedControl(null);
                
                newHeight = ptSize.height + currentResultHeight + 20;
            }
            else
            {
            	clearStatusText();
                if ( minShellSize != null )
                    newHeight = minShellSize.height;
                else
                    newHeight = ptSize.height - resultsPanel.getBounds().height;
                
                resultSplitter.setMaximizedControl( cMain );
                resultSplitter.setWeights( new int[]{ 100, 0 } );
                
                getShell().setBounds( ptSize.x, ptSize.y, ptSize.width, newHeight );
            }
            
            if ( !getShell().getMaximized() )	
            	getShell().setBounds( ptSize.x, ptSize.y, ptSize.width, newHeight );
        }
    }

    /**
     * Results count as visible exactly when a viewer exists and the splitter has no maximized
     * control.
     */
    private boolean getResultsVisible()
    {
        boolean isVisible = false;
        if ( results != null )
        	isVisible = ( resultSplitter.getMaximizedControl() == null );
        return isVisible;
    }

    public IAppChooserViewer getResultsViewer()
    {
        if ( getResultsVisible() )
            return results;
        else
            return null;
    }

    public void setMatchingCondition( AppAttributeInfo ai, Object value )
    {
		if ( oFilterPane.canMatchCondition( ai ) )
			oFilterPane.setMatchingCondition( ai, value );
    }

    public void setStandAlone( boolean flag )
    {
        if ( isStandAlone != flag )
        {
            isStandAlone = flag;
            bOk.setVisible( !flag );
            bCancel.setVisible( !flag );
        }
    }

    /**
     * Old and new restrictions are compared by hashCode, with null counting as 0; a difference
     * hides visible results built under the old restriction.
     */
    public void setWhere( AppWhere where )
    {
        if ( getResultsVisible() )
        {
            int hash = 0;
            int newHash = 0;

            if ( this.where != null )
                hash = this.where.hashCode();

            if ( where != null )
                newHash = where.hashCode();

            if ( hash != newHash )
                setResultsVisible( false );
        }

        this.where = where;
    }

	/**
	 * The Cancel token makes a running worker skip its remaining steps, since advFind,
	 * specificFind and afterSearch return early while the queue is non-empty. The run loop later
	 * takes the token and does nothing with it.
	 */
	private void stopPressed()
    {
    	bStop.setEnabled( false );
    	helperQ.putCancel();
        setStatusText( "0 " + AppUIManager.getLabelText( 350522L ) );
        animation.stop();
        animation.setVisible( false );
        bFindNow.setEnabled( true );
        bNewSearch.setEnabled( true );
        updateCommandBar();
        AppCursor.closeWaitCursor( getShell() );
    }

    /**
     * Print needs visible results; preview also needs the viewer to allow it. Redraw is suspended
     * so both changes repaint once.
     */
    private final void updateCommandBar()
    {
        if ( commandbar != null )
        {
            commandbar.setRedraw( false );
            final boolean recordsFound = getResultsVisible();
            commandbar.setEnabled ( CommandBarToolsEnum.cbFilePrint, recordsFound );
            commandbar.setEnabled ( CommandBarToolsEnum.cbFilePrintPreview, recordsFound && getEnablePrintPreview() );
            commandbar.setRedraw( true );
        }
    }

    private void statusTextChanged( Event e )
    {
        if ( e.data instanceof String )
        {
            String statusText = (String)e.data;
            setStatusText( statusText );
        }
    }

	/**
	 * Worker that takes tokens from the shared queue: Find runs advFind and Cancel is ignored. It
	 * ends when the queue is empty, and an exception is printed without ending the loop.
	 */
	class AdvancedFindThread extends Thread
	{
		private helperQueue 		myQueue;
		private boolean 			keepRunning = false;
		private boolean 			shouldFind = false;
		private AppEntityInfo	 	info = null;
		private AppEntityHome 		home = null;
		
		public AdvancedFindThread( helperQueue q )
		{
			super();
			setName("Advanced Find Thread");
			myQueue = q;
		}

		public boolean isRunning()
		{
			return keepRunning;
		}
		
		public void stopRunning()
		{
			keepRunning = false;
		}
		
		public void run()
		{
			keepRunning = true;

			while (keepRunning) 
			{
				try
				{
					if (!myQueue.isEmpty()) 
					{
						long aValue = myQueue.get();
						if (aValue == myQueue.Cancel) 
						{
						} 
						else if (aValue == myQueue.Find)
						{
							advFind();
						}
					} 
					else 
					{
						keepRunning = false;
					}
				} 
				catch (Exception ie) 
				{
					ie.printStackTrace();
				}
			}
		}

		
		/**
		 * Runs on the display thread through syncExec. It reloads a fresh clone of the view and
		 * drops the view's own filter when the general setting is off. It builds the where clause
		 * from the filter pane plus the external restriction and allows the query only if no newer
		 * token has arrived. Failures stop the search.
		 */
		private void beforeFind()
		{
            shouldFind = false;
			info = ( AppEntityInfo ) cbLookFor.getSelectedDataValue();
            home = AppUIManager.getSession().getEntityHome(info.getID());

            try
            {
	            if ( home != null && viewInfo != null )
	            {
					viewInfo = ( IAppViewInfo ) AppUIManager.getDataViewManager().getView( viewInfo.getID() ).clone();
					if ( !AppGeneralSettings.getValueAsBoolean( 633318783779316L ) )
						viewInfo.setFilterInfo( null );
	            	
	                results.setViewInfo( null );
	                
	                AppWhere wWhere = oFilterPane.getFilterInfo().getWhere( AppUIManager.getSession() );
	                if ( where != null )
	                    wWhere.merge( where );
	
	                AppDebug.println( wWhere );
	                results.setWhere( wWhere );
	                if (myQueue.isEmpty())
	                	shouldFind = true;
	            }
            }
            catch (Throwable e) 
            {
            	AppDebug.printStackTrace( e );
            	stopPressed();
			}
		}
		
		/**
		 * Skipped when a newer token is queued. The restriction counts as exceeded when it is not
		 * -1 and the count reaches it: with a restriction of 100, a count of 100 is exceeded. OK
		 * is enabled only for a non-zero count, and a notice follows unless the user property
		 * turns it off.
		 */
		private void afterSearch( final int count )
		{
            if (!myQueue.isEmpty())
            	return;
            
            String s = String.valueOf( count ) + " " 	+ AppUIManager.getSession().getDictionary().getLabelText( 350522L );
            final int qs = info.getQueryRestriction();
            final boolean queryRestrictionExceeded = count >= qs && qs > -1;
            if ( queryRestrictionExceeded )
                s += " (" + AppUIManager.getLabelText( 350521L ) + ")"; 
            bStop.setEnabled( false );
            setStatusText( s );

            if ( count != 0 )
            {
                if ( bOk != null )
                    bOk.setEnabled( true );
            }
            animation.stop();
            animation.setVisible( false );

            // Check query restriction exceeded
            if ( queryRestrictionExceeded )
                if ( userResource.getProperty( "QueryRestriction.ShowDialogWhenExceeded", true ) )
                    AppMessageBox.showInformation( AppUIManager.getLabelText( 350521L ), 281478669336584L,
                            new String[] { String.valueOf( qs ) } );
            bFindNow.setEnabled( true );
            bNewSearch.setEnabled( true );
            setUpdateCommandBar();            
		}
		
		/**
		 * Runs on the worker thread and returns at once if a newer token is queued. The query runs
		 * off the display thread. An AppException is shown and other errors are only logged, and
		 * both stop the search. Once the try block is entered, the finally block still posts
		 * afterSearch with the count.
		 */
		private void advFind()
		{
			int count = 0;
			IAppEntitySet rsData = null;

			if (!myQueue.isEmpty())
		    	return;
			
			try
			{
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						beforeFind();
					}
				});

	            if (shouldFind)
	            	count = specificFind( home, rsData );
			}
			catch ( final AppException cfe )
			{
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						AppMessageBox.showError( AppAdvancedFind.this.getText(), cfe );
						stopPressed();
					}
				});

				return;
			}
			catch ( Throwable e )
            {
            	AppDebug.printStackTrace( e );
				getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						stopPressed();
					}
				});

				return;
            }
			finally
            {
                rsData = null;
				final int fcount = count;
				getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						afterSearch(fcount);
					}
				});
            }
		}
			
		/**
		 * Table views query the entity home on this thread with the viewer's where clause, count
		 * the recordset rows and pass the records to the viewer asynchronously. Explorer views
		 * load themselves on the display thread. Any other view type yields 0.
		 */
		private int specificFind( AppEntityHome home, IAppEntitySet rsData)
		{
			int count = 0;

			if (!myQueue.isEmpty())
		    	return count;

			if ( viewInfo instanceof AppTableViewInfo )
			{
                rsData = home.find( viewInfo.toAttributeSelection(), results.getWhere() );
				
				if (!myQueue.isEmpty())
			    	return count;

                count = rsData == null ? 0 : rsData.getRecordset().getRecordCount();
				
				final IAppEntitySet frsData = rsData;
				getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						setEntitySet(viewInfo, frsData);
					}
				});
				
			}
			else if (viewInfo instanceof AppExplorerViewInfo)
			{
				final IAppEntitySet frsData = rsData;
				final int[] fcount = new int[1];
				getDisplay().syncExec(new Runnable()
				{
					public void run() 
					{
						setEntitySet(viewInfo, frsData);
						// The item count is read on the display thread after load() has run.
						AppExplorerView expView = (AppExplorerView)AppAdvancedFind.this.results;
						fcount[0] = expView.getItemCount();
					}
				});
               
                count = fcount[0];
			}
			
			return count;
		}		
	}
	
	/**
	 * Wraps AppQueue with Long tokens: Find is 1 and Cancel is 0. get returns -1 for anything
	 * else, and each method locks this wrapper.
	 */
	class helperQueue
	{
		public final long Find 	= 1L;
		public final long Cancel = 0L;

		private AppQueue myQueue = null;

		public helperQueue()
		{
			super();
			myQueue = new AppQueue();
		}

		public synchronized void putFind()
		{
			myQueue.put(new Long(Find));
		}

		public synchronized void putCancel()
		{
			myQueue.put(new Long(Cancel));
		}

		public synchronized long get()
		{
			Object anObject = myQueue.get();
			if (anObject instanceof Long)
				return ((Long) anObject).longValue();
			else
				return -1L;
		}

		public synchronized boolean isEmpty()
		{
			return myQueue.isEmpty();
		}
	}

    /**
     * User conditions equal, by toString, to a condition in the current view's filter; they are
     * held here so the next refresh can restore them after a view change.
     */
    private Vector<AppConditionInfo> doubleConditions = new Vector<AppConditionInfo>();

    /**
     * Regroups conditions when the view changes. A condition matching the old view filter is
     * dropped, consuming that entry so a duplicate is matched once. One matching the new view
     * filter is held in doubleConditions, and the rest are kept as user conditions. For example,
     * old view [A], user B, new view [B,C]: A is dropped, B is held, and the pane shows B and C
     * from the view.
     */
    private void refresh()
    {
        setTitle();
        AppConditionInfo allVisibleConditions[] = oFilterPane.getFilterInfo() == null ? null : oFilterPane.getFilterInfo().getConditionInfo();
        int noOfAllCons = allVisibleConditions == null ? 0 : allVisibleConditions.length;
        int noOfDoubles = doubleConditions == null ? 0 : doubleConditions.size();
		
		AppConditionInfo allConditions[] = new AppConditionInfo[noOfAllCons + noOfDoubles];
        for (int i = 0; i < noOfAllCons; i++)
            allConditions[i] = allVisibleConditions[i];
        for (int i = 0; i < noOfDoubles; i++)
            allConditions[i + noOfAllCons] = doubleConditions.elementAt( i );
        doubleConditions.removeAllElements();
        noOfAllCons = allConditions.length;

        AppFilterInfo newFilterInfo = new AppFilterInfo( oFilterPane.getEntityInfo().getID() );
        AppConditionInfo newViewConditions[] = AppGeneralSettings.getValueAsBoolean( 633318783779316L ) && viewInfo != null && viewInfo.getFilterInfo() != null 
        		? viewInfo.getFilterInfo().getConditionInfo() : null;
        int noOfNewCons = newViewConditions == null ? 0 : newViewConditions.length;
        int noOfPrevCons = previousViewConditions == null ? 0 : previousViewConditions.length;

        for ( int i = 0; i < noOfAllCons; i++ )
        {
            boolean found = false;
            for ( int j = 0; j < noOfPrevCons && !found; j++ )
            {
                found = previousViewConditions[j] != null && previousViewConditions[j].toString().equals( allConditions[i].toString() );
                if ( found )
                    previousViewConditions[j] = null;
            }
            found |= false;
            for ( int j = 0; j < noOfNewCons && !found; j++ )
            {
                found = newViewConditions[j].toString().equals( allConditions[i].toString() );
                if ( found )
                    doubleConditions.addElement( allConditions[i] );
            }
            if ( !found )
                newFilterInfo.add( allConditions[i] );
        }

        oFilterPane.clearAll();
        previousViewConditions = null;

        // View-filter conditions go in first, then the user's remaining conditions are added on
        // top.
        if ( AppGeneralSettings.getValueAsBoolean( 633318783779316L ) && viewInfo != null && viewInfo.getFilterInfo() != null )
        {
        	setFilterInfo( viewInfo.getFilterInfo() );
            previousViewConditions = newViewConditions;
        }

        if ( newFilterInfo.getConditionInfo() != null && newFilterInfo.getConditionInfo().length > 0 )
        {
            setFilterInfo( newFilterInfo );
        }
        
        results.setSearchView();
        results.setViewInfo(viewInfo);
    }

    /**
     * Packing after the pane changes size records the compact shell bounds used when results are
     * hidden.
     */
    private void setFilterInfo( AppFilterInfo newFilterInfo )
    {
        oFilterPane.setFilterInfo( newFilterInfo );
        getShell().pack();
        minShellSize = getShell().getBounds();
    }

    /**
     * Ampersands are stripped, and the extra text is added only while the general setting is on.
     */
    private void setTitle()
    {
        setText( AppUtilities.toCaptionWithoutAmpersand( AppUIManager.getCaptionText( 1000004L, false ) + ( additionalTitle != null && AppGeneralSettings.getValueAsBoolean( 633318783779316L ) ? " - "
                                                                                                                                                   + additionalTitle
                                                                                                                                                 : "" ) ) );
    }

    private void help()
    {
        AppHelpManager.processHelpKey( 16777226 );
        AppHelpManager.showHelp( this );
    }
      
    /**
     * Table views get the recordset directly; explorer views ignore it and load their own data.
     */
    private synchronized void setEntitySet( IAppViewInfo tv, IAppEntitySet rsData )
    {
    	this.results.setViewInfo( tv );
        if ( this.results instanceof AppTableView )
        {
        	AppTableView myResults = (AppTableView)this.results;
        	AppGridView someGridView = (AppGridView)myResults; //to circumvent ambiguous method calls that arise from setting the entity set
        	someGridView.setEntitySet(rsData);
        }
        else if ( this.results instanceof AppExplorerView )
        {
        	AppExplorerView expView = (AppExplorerView)this.results;
        	expView.load();
        }
    }

    private synchronized void setUpdateCommandBar()
    {
        updateCommandBar();
    }    

	private Display getDisplay()
	{
        return getShell().getDisplay();
	}
	
	/**
	 * Always null here; of the provider methods only getEntityInfo returns data.
	 */
	public IAppEntitySetControl getEntitySetControl()
	{
		return null;
	}
	
	public IAppEntity getEntity()
	{
		return null;
	}
	
}
