/*
 * Edits or views one entity at a time in a top-level window, holding the record and its field
 * bindings in an AppDataEntity whose data binder feeds the widgets. Construction runs
 * initializeForm for the entity and attribute selection, then createDialogArea and buildForm for
 * the widgets, then initCommandBar to wire the toolbar. The open and openNew paths load a record,
 * check who else uses it, settle read-only state, register usage, fire numbered form events and
 * run UI rules, which may close the form again. Entity events, entity-set events and close keep
 * the shared flags modified, alreadyModified and context in step with the usage manager. The
 * static openForm methods parse command-line style arguments to open a new, single or listed
 * record.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppPoint;
import com.hp.ifc.ui.cli.AppCmdLineArguments;
import com.hp.ifc.ui.cli.AppCmdLineCriteria;
import com.hp.ifc.ui.cli.AppCmdLineFillers;
import com.hp.ifc.ui.cli.AppCmdLineListDialog;
import com.hp.ifc.ui.cli.AppCmdLineOptions;
import com.hp.ifc.ui.cmd.EditPasteSpecialAction;
import com.hp.ifc.ui.cmd.FileChooseTemplateAction;
import com.hp.ifc.ui.fld.AppAttachmentField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.util.MethodInvocationAction;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppEntityUsageManager;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppTimeStats;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityCheck;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * AppDataForm provides editing/viewing functionality to AppEntity data that contains an unknown amount of entities. 
 */
public class AppDataForm extends AppDialog implements IAppEntityInfoProvider, IAppEntityProvider, IAppDataWindow, IAppPrintable, 
																IAppXMLPrintable, IAppExtendable, IAppEntitySetListener, IPropertyChangeListener {
	/**
	 * Created in registFocusListeners after the window is shown and attached to every bound field
	 * control; it stays null until afterShow runs.
	 */
	private FocusAdapter focusAdapater;
    /**
     * Created once in initializeForm and reused when initializeForm runs again, so the binder,
     * entity and selection live here across rebuilds of the data pane.
     */
    protected AppDataEntity oDataEntity;
    protected AppFormInfo oFormInfo;
    protected AppEntityInfo oEntityInfo;
    protected AppTitleBar titleBar;
    protected AppCommandBar commandbar;
    /**
     * Built by createDataPane; applySubform replaces it with a new pane, so other code must not
     * hold on to an old reference.
     */
    protected Control oDataPane;
    
    /**
     * Panes replaced by applySubform are queued here; close disposes the queued panes and drops
     * the list when a subform was inserted.
     */
    private AppList oldPaneList;
    private String sFormName;
    
    private AppAttachmentField oAttachment;
    private SashForm oAttachmentSplitter;
    /**
     * The read-only state that was asked for; getReadonly also reports read-only when saveAllowed
     * rejects the current entity, so read the state through getReadonly.
     */
    private boolean readOnly = false;
    /**
     * When true, closing a form with an inserted subform ends the process with System.exit(0).
     */
    private boolean bStandalone = false;
    /**
     * Base name of the XSL print sheet; createPrintInfo turns "Memo" into the form sheet folder
     * followed by "Memo.xsl", and loadPreferences may replace it with a stored name.
     */
    private String currentStyleSheet = "Memo";
    /**
     * Built in the constructor before initializeForm, because initializeForm registers it with the
     * binder; it is removed again on reinitialization and in removeEventHandlers.
     */
    private Listener ehEntityEvent;

    /**
     * Selection passed to the constructor; initializeForm uses it only for entity type 208 and
     * builds the selection from the form for other types.
     */
    private AppAttributeSelection oSelection;
    /**
     * Set by applySubform and read by close, which then resets the insertion markers and disposes
     * the old panes.
     */
    private boolean insertedSubform = false;
    /**
     * Created only for non-dialog forms, so every use checks it for null; openRecord passes it to
     * the usage manager for count updates.
     */
    private EntityUsageStatusBar usageOverview;
    /**
     * True for forms shown as dialogs: no status bar, command bar, title bar or usage bar is
     * created.
     */
    private boolean dialog;
    /**
     * Entity ID of the outermost ancestor AppDataForm whose entity has an ID, computed only when
     * changes are transferred on save; null otherwise, and handed to every usage-manager call.
     */
    private Long context;
    /**
     * Whether the usage manager has been told that this form is editing the entity; entityEvent,
     * entitySetEvent, close, setReadonly and onMoveRecord flip it together with updateUsage calls.
     */
    private boolean modified = false;
    /**
     * For nested forms, records that the entity was already changed when opened or got saved under
     * a context, so closing does not report the end of a modification.
     */
    private boolean alreadyModified = false;
    /**
     * Users found by checkForOtherUsers; showWindow and entityEvent show them in a viewer dialog
     * and then reset this to null so they are shown only once.
     */
    private AppOID allUsingUsers[] = null;
    /**
     * Tells which list allUsingUsers holds: true for editors, false for viewers, and picks the
     * viewer dialog title accordingly.
     */
    private boolean editors = false;
   
	/**
	 * Suffix added to getPreferencesID for the stored splitter weights, e.g. form ID "42" gives
	 * key "42SplitterPosition".
	 */
	private static final String sSplitterPosition = "SplitterPosition"; //$NON-NLS-1$
	private static final String sCurrentStyleSheet = "CurrentStyleSheet"; //$NON-NLS-1$
    
    /**
     * Property-change listeners that receive the events propertyChange forwards from the data
     * binder.
     */
    private ListenerList listeners = new ListenerList();
    /**
     * Listeners for the numbered form events fired through formEvent.
     */
    private ListenerList formListeners = new ListenerList();

    /**
     * Key under which each field control, including nested children, stores its owning
     * IAppDataField, so a focus event on any inner control resolves to the field.
     */
    public static final String FIELD_KEY = "sd.form.field";
    
    /**
     * Bottom strip showing how many users view or edit the entity, an update action and an
     * optional saved-by-others panel; the usage manager pushes counts through updateState and the
     * panels react to clicks.
     */
    private class EntityUsageStatusBar extends Composite implements AppEntityUsageManager.IAppEntityUsageListener
    {
		private Label sbpText;
		private Label sbpUpdateButton;
		private Label sbpViewingUsers;
		private Label sbpEditingUsers;
  		private Label sbpSavedByOthers;
  		
  		/**
  		 * Negative offset so each panel's right edge sits 5 pixels left of the control it is
  		 * attached to.
  		 */
  		private final int GAP = -5;
  		
    	/**
    	 * All clickable panels share one listener, and statusBarPanelClicked tells them apart by
    	 * the event's widget.
    	 */
    	private EntityUsageStatusBar(Composite parent) {
    		super(parent, SWT.BORDER);
//    		bottom form layout:
   			this.setLayout(new FormLayout());
      		Listener listener = new Listener() {
      			public void handleEvent(Event event) {
      				statusBarPanelClicked(event);
      			}
      		};

//			Text status bar panel:
   			sbpText = new Label(this, SWT.CENTER | SWT.BORDER);
//			Update data/release button status bar panel:
   			sbpUpdateButton = new Label(this, SWT.CENTER);
   			// The update label reacts on mouse-up, while the count panels react only to
   			// double-clicks.
   			sbpUpdateButton.setText(AppUIManager.getLabelText(281484074025693L));
   			sbpUpdateButton.addListener(SWT.MouseUp, listener);
   			
//			Viewing users status bar panel:
   			sbpViewingUsers = new Label(this, SWT.CENTER | SWT.BORDER);
   			sbpViewingUsers.addListener(SWT.MouseDoubleClick, listener);
//			Editing users status bar panel:
   			sbpEditingUsers = new Label(this, SWT.CENTER | SWT.BORDER);
   			sbpEditingUsers.addListener(SWT.MouseDoubleClick, listener);
   			arrangeLayout();
    	}
    	/**
    	 * Chains panels from the right edge leftwards: the saved panel is rightmost when present,
    	 * otherwise the editing panel, and the text panel stretches from the left edge to the
    	 * update label. It must be run again whenever the saved panel is added or removed, because
    	 * attachments point at the neighbouring control.
    	 */
    	private void arrangeLayout()
    	{
    		FormData fd=new FormData();
    		fd.right = new FormAttachment(100, GAP);
   			if (sbpSavedByOthers == null) {	
   				sbpEditingUsers.setLayoutData(fd);
    		} else {
    			sbpSavedByOthers.setLayoutData(fd);
    			fd=new FormData();
    			fd.right = new FormAttachment(sbpSavedByOthers, GAP);
    			sbpEditingUsers.setLayoutData(fd);
    		}
    		fd=new FormData();
    		fd.right = new FormAttachment(sbpEditingUsers, GAP);
       		sbpViewingUsers.setLayoutData(fd);
       		
     		fd=new FormData();
      		fd.right = new FormAttachment(sbpViewingUsers, GAP);   		
       		sbpUpdateButton.setLayoutData(fd);

          	fd=new FormData();
          	fd.right = new FormAttachment(sbpUpdateButton, GAP);
          	fd.left = new FormAttachment(0, 0);
     		sbpText.setLayoutData(fd);    		
    	}
       	/**
       	 * Fills in both counts, e.g. noOfViewers 3 gives " 3 " plus the viewer label plus a space;
       	 * the saved panel is created the first time isSaved is true and removed when it turns
       	 * false, then the chain is rebuilt.
       	 */
       	public void updateState(long noOfViewers, long noOfEditers, boolean isSaved) {
       		sbpViewingUsers.setText(" " + noOfViewers + " " + AppUIManager.getLabelText(633318802522639L) + " "); //$NON-NLS-3$
       		sbpEditingUsers.setText(" " + noOfEditers + " " + AppUIManager.getLabelText(633318802522642L) + " "); //$NON-NLS-3$
       		if(isSaved && sbpSavedByOthers == null){
       			sbpSavedByOthers = new Label(this, SWT.CENTER | SWT.BORDER);
       			sbpSavedByOthers.setText(AppUIManager.getLabelText(633318802522645L)); //$NON-NLS-3$
       		} else if(!isSaved && sbpSavedByOthers != null) {
       			removeSavedPanel();
       		}
       		arrangeLayout();
       		layout(true);
       	}
       	
       	/**
       	 * Used when a new entity is opened: counts are blanked and the saved panel removed, since
       	 * no one else can use an unsaved record.
       	 */
       	public void  emptyState() {
       		sbpViewingUsers.setText(""); //$NON-NLS-3$
       		sbpEditingUsers.setText(""); //$NON-NLS-3$
       		removeSavedPanel();
       		layout(true);
       	}
       	
       	/**
       	 * Nulling the field after disposal lets updateState create a fresh panel and lets
       	 * arrangeLayout anchor the editing panel to the right edge again.
       	 */
       	private void removeSavedPanel() {
       		if (sbpSavedByOthers != null && !sbpSavedByOthers.isDisposed()) {
       			sbpSavedByOthers.dispose();
       			sbpSavedByOthers = null;
       		}
       	}
       	
      	/**
      	 * The update label pushes the current modified flag to the usage manager; double-clicking
      	 * a count opens a viewer dialog listing those users.
      	 */
      	void statusBarPanelClicked(Event e) {
      		if (sbpUpdateButton.equals(e.widget)) {    				
      			AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, modified, false);
	      	} else if (sbpViewingUsers.equals(e.widget) || sbpEditingUsers.equals(e.widget)) {
	    	    // The dialog is shown only when general setting 633318803309073L names a view with
	    	    // an entity type, the form has a data entity, and the role may view both that type
	    	    // and the account type.
	    	    IAppViewInfo detailsView = AppViews.getView(AppGeneralSettings.getValueAsOID(633318803309073L));
	    	    if (detailsView != null && detailsView.getEntityInfo() != null && getDataEntity() != null &&
	    	    		AppUIManager.getSession().getRoleInfo().viewAllowed(detailsView.getEntityInfo()) &&
	    	    		AppUIManager.getSession().getRoleInfo().viewAllowed(AppUsageExplorerViewInfo.account)) {
	    	   	// Second argument selects editors when the editing panel was clicked and viewers
	    	   	// for the viewing panel; nothing is shown when the list is empty or null.
	    	   	AppOID allUsers[] = AppEntityUsageManager.getAllUsingUsers(getDataEntity().getEntity(), sbpEditingUsers.equals(e.widget), true);
	    	   	if (allUsers != null && allUsers.length > 0){
	    	   		AppViewerDialog dl = new AppViewerDialog(getShell(), true);
	    	    	    
	    	    	AppWhere accounts = new AppWhere();
	    	    	    // Restricts the listed accounts to the returned user IDs through a
	    	    	    // criterion on attribute 21 at position 1.
	    	    	    accounts.putValue( 1, new AppCriterium( new AppOID[]{new AppOID(21L)}, allUsers, null ) );
	    	    	    
	    	    	    dl.setViewInfo(new AppUsageExplorerViewInfo(detailsView), accounts);	    	    	    
	    	    	    dl.setText(AppUIManager.getLabelText(
	    	    	    		sbpEditingUsers.equals(e.widget) ? 633318804161047L : 633318804161044L)); //$NON-NLS-1$
	    	    		dl.show();
	    	   		} 
	    	    }		
	      	}	    		
    	}
    }
  	/**
  	 * Explorer view info built around the static navigation table and a given base view; it is not
  	 * customizable, and its navigation table allows no add, delete or edit.
  	 */
  	private static class AppUsageExplorerViewInfo extends AppExplorerViewInfo {
  		/**
  		 * Looked up once when the class initializes and reused by statusBarPanelClicked and
  		 * showWindow for the role check.
  		 */
  		private static final AppEntityInfo account = AppObjectModel.getEntityInfo(281481481158663L); //$NON-NLS-3$
 	
		/**
		 * One shared navigation table definition with a single field; AppUsageExplorerView puts it
		 * on its table during load and sets the table back to null afterwards.
		 */
		private static final AppTableViewInfo navigationViewInfo = new AppTableViewInfo( 
			new AppOID( 201L ), new AppOID( 201L ), AppUIManager.getSession().getRoleInfo(     ) ) {
			public boolean isCustomizable() { return false; }
		};
		static {
			navigationViewInfo.setFields(
				new AppFieldInfo[]{
					new AppFieldInfo( new AppOID( 71343L )  )
				} 
			);
			navigationViewInfo.setAllowAddNew( false  );
			navigationViewInfo.setAllowDelete( false  );
			navigationViewInfo.setAllowEdit  ( false  );
		}
    	
    	public boolean isCustomizable() { return false; }
    	/**
    	 * Uses the navigation table's entity type for both IDs, no tree, and the given base view;
    	 * then picks a navigation attribute from the base view's entity type.
    	 */
    	private AppUsageExplorerViewInfo(IAppViewInfo baseViewInfo) {
    		super( navigationViewInfo.getEntityInfo().getID(), navigationViewInfo.getEntityInfo().getID(), 
    				AppUIManager.getSession().getRoleInfo() );
    	    setNavigationView(navigationViewInfo.getID());
    	    setTree(false);
    	    setBaseViewInfo(baseViewInfo.getID());
    	    // Takes the first attribute of system type 372965377L whose target is the navigation
    	    // entity type or inherits from it; when none matches, no navigation attribute is set.
    	    AppAttributeInfo allAttributes[] = baseViewInfo.getEntityInfo().getAttributes();
    	    int noOfAttributes = allAttributes == null ? 0 : allAttributes.length;
    	    for (int i = 0; i < noOfAttributes; i++)
    	    	if (allAttributes[i].getAttributeTypeInfo().getSystemType() == 372965377L &&
    	    			(allAttributes[i].getEntityToInfo().equals(navigationViewInfo.getEntityInfo()) ||
    	    					allAttributes[i].getEntityToInfo().isInheritedFrom(navigationViewInfo.getEntityInfo()))) {
    	    		setNavigationAttribute(new AppOID[]{allAttributes[i].getID()});
    	    		break;
    	    	}
    	}
    	/**
    	 * Resolves the viewer class by name; returns null when the class cannot be loaded.
    	 */
    	public static class TypeInfo extends AppExplorerViewInfo.TypeInfo {
			public Class getViewerClass() {
				try {
					return Class.forName( "com.hp.ifc.ui.AppDataForm$AppUsageExplorerView" );
				} catch( ClassNotFoundException noclass ) {
					return null;
				}
			}
    	}
    }
    /**
     * Explorer view whose navigation control is the first AppTableView found among the navigation
     * pane's children.
     */
    public static class AppUsageExplorerView extends AppExplorerView {
    	public AppUsageExplorerView( Composite parent ) {
    		super( parent );
    		Control allControls[] = oNavigationPane.getChildren();
    		// The loop condition ends the search as soon as a table has been taken, so later
    		// tables are ignored.
    		for(int i = 0; i < oNavigationPane.getChildren().length && oNavigationControl == null; i++) {
    			if (AppTableView.class.isInstance(allControls[i])) {
    				oNavigationControl = (AppTableView) allControls[i];
    				((AppTableView) oNavigationControl).setViewInfo( AppUsageExplorerViewInfo.navigationViewInfo);
    			}
    		}
    	}
    	/**
    	 * Hands any pending where clause to the table and clears it on the view, puts the
    	 * navigation view info on the table for super.load, moves the status-text handler from the
    	 * base view to the table, focuses the table and finally clears its view info.
    	 */
    	@Override
    	public void load() {
		        if( getParent() != null ) {
		            if( getWhere() != null ) {
		                ((AppTableView) oNavigationControl).setWhere(getWhere());
		                setWhere( null );
		            }
		            ((AppTableView) oNavigationControl).setViewInfo( 
		                    AppUsageExplorerViewInfo.navigationViewInfo  );
		            super.load();
		            oBaseView.removeOnStatusTextChanged(ehStatusTextChanged);
		            ((AppTableView) oNavigationControl).addOnStatusTextChanged(ehStatusTextChanged);
		            ((AppTableView) oNavigationControl).forceFocus();
		            ((AppTableView) oNavigationControl).setViewInfo( null );
		        }
    	}
    }
	/**
	 * Constructor
	 *
     * @param parent  The parent's shell
     * @param formInfo  AppFormInfo to use for the UI
	 */
	public AppDataForm(Shell parent, AppFormInfo formInfo) {
		// Uses the form's entity type and the form's text as name; no selection, not a dialog,
		// default orientation, built at once.
		this(parent, formInfo.getEntityInfo(), null, formInfo.toString(), formInfo, false, 0, false);
	}

	/**
	 * Constructor 
	 *
	 * @param parent  The parent's shell
     * @param entityInfo  EntityInfo to use
     * @param selection  attribute selection
     * @param formName  name of the form
     */
	protected AppDataForm(Shell parent, AppEntityInfo entityInfo, AppAttributeSelection selection, String formName) {
		// Without form info createDataPane builds no pane, so subclasses that use this constructor
		// supply their own pane.
		this(parent, entityInfo, selection, formName, null, false, 0, false);
	}	
	/**
     * Constructor
	 * @param parent The parent's shell
	 * @param formInfo AppFormInfo to use for the UI 
	 * @param entityInfo  EntityInfo to use, this can be different than the form's entity
	 * @param selection attribute selection
	 */
	protected AppDataForm(Shell parent, AppFormInfo formInfo, AppEntityInfo entityInfo, AppAttributeSelection selection) {
				
		// Passes an empty name, so getTitleText starts from "" and does not fall back to the
		// form's text.
		this(parent, entityInfo, selection, "", formInfo, false, 0, false);
	}
	protected AppDataForm(Shell parent, AppEntityInfo entityInfo, AppAttributeSelection selection, String formName, AppFormInfo formInfo, boolean dialog, int orientation) {
		this(parent, entityInfo, selection, formName, formInfo, dialog, orientation, false);
	}
    
    /**
     * Fields are assigned before initializeForm because it reads oEntityInfo, oFormInfo and
     * oSelection. With lazyCreated the caller must call create() later; otherwise create() runs
     * here. Window icons come from the entity type at 16 and 32 pixels.
     */
    protected AppDataForm(Shell parent, AppEntityInfo entityInfo, AppAttributeSelection selection, String formName, AppFormInfo formInfo, boolean dialog, int orientation, boolean lazyCreated) {
        super(parent);
        setShellStyle(getDefaultStyle());
        this.oEntityInfo = entityInfo;
		this.oFormInfo = formInfo;
		this.oSelection = selection;
		this.dialog = dialog;
		this.sFormName = formName;

		// Dialog forms never show the status bar; other forms keep the inherited setting.
		setShowStatusBar(!dialog && isShowStatusBar());
		
        // Unwraps the AppEntityEvent carried in the SWT event's data and passes it to entityEvent.
        ehEntityEvent = new Listener() {
            public void handleEvent(Event event) {
                entityEvent( (AppEntityEvent)event.data );
            }
        };

        initializeForm();

        if (!lazyCreated) {
        	create();
        }
        if (entityInfo != null)
        {
	        Image image = AppUIManager.getImageProvider().getImage(entityInfo, 16);
	        Image largeImage = AppUIManager.getImageProvider().getImage(entityInfo, 32);   
        	setImage(image, largeImage);
        }
    }

	/**
	 * Closable, maximizable, resizable, titled and minimizable, plus the inherited default
	 * orientation.
	 */
	protected int getDefaultStyle() {
		return
			SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.MIN | getDefaultOrientation();
	}
	/**
	 * A disposed shell unregisters this form from AppDataFormManager even when close is bypassed.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				AppDataFormManager.unregisterDirect(AppDataForm.this);
			}
		});
	}
    /**
     * Does nothing until a data pane exists.
     */
    public void setFocus() {
        if(oDataPane != null)
            oDataPane.setFocus();
    }
	/**
	 * Focus tracking is set up only after showing, when every bound field exists. The usage bar is
	 * hidden when general setting 633318816219689L is off, no data entity exists or the form is
	 * read-only; its height is then set to 0 so it takes no room.
	 */
	@Override
	protected void afterShow() {
		super.afterShow();
		registFocusListeners();
		setText(getTitleText());
		setFocus();
		if (usageOverview != null) {
			boolean visible =  AppGeneralSettings.getValueAsBoolean(633318816219689L) &&
							getDataEntity() != null && !getReadonly();
			usageOverview.setVisible(visible);
			if (!visible) {
				RowData data = (RowData) usageOverview.getLayoutData();
				if (data != null)
					data.height = 0;
			}
		}
	}
	
	/**
	 * A new adapter is created on each call; applySubform calls this again after rebuilding the
	 * fields. Focus gains are recorded as activeDataField, which updatePendingChanges validates.
	 */
	private void registFocusListeners(){
   		focusAdapater = new FocusAdapter() {
   			public void focusGained(FocusEvent e) {
   				Control c = (Control)e.getSource();
				activeDataField = (IAppDataField)c.getData(FIELD_KEY);
   			}
        };
   		AppDataBinder binder = getDataEntity().getDataBinder();
		IAppDataField[] fields = binder.getAllDataFields();
		for (final IAppDataField field : fields) {
			internalAddFocusListener(field, field.getControl(), focusAdapater);
		}
	}
   	public FocusAdapter getFieldFocusAdapter(){
		return focusAdapater;
	}

   	/**
   	 * Recurses through composites so every child carries the field under FIELD_KEY and reports
   	 * focus; a dispose listener detaches the focus listener from each control.
   	 */
   	private void internalAddFocusListener(IAppDataField field, Control control, final FocusListener listener) {
   		control.addFocusListener(listener);
   		control.setData(FIELD_KEY, field);
		control.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				control.removeFocusListener(listener);
		   	}
		});
   		if (control instanceof Composite) {
   			Control[] children = ((Composite)control).getChildren();
			for (Control childControl : children) {
				internalAddFocusListener(field, childControl, listener);
			}
   		}
   	}
   	
    /**
     * Stacks the command bar, a hidden title bar excluded from layout, the splitter or data pane,
     * and the usage bar in one RowLayout. initCommandBar runs last so the template combo and
     * handlers see the finished form.
     */
    @Override
	protected final Control createDialogArea(Composite parent) {
    	Composite composite = (Composite) super.createDialogArea(parent);
    	
    	composite.setLayout(new RowLayout());
    	if (!dialog && getCommandBarType() != null)
    		commandbar = createCommandBar(composite);
   	
        if(!dialog){
        	titleBar = new AppTitleBar(composite, SWT.LEFT, false);
        	titleBar.setVisible(false);
        	RowData rd = new RowData();
        	rd.exclude = true;
        	titleBar.setLayoutData(rd);
        }
    	
		buildForm(composite);
        if (oAttachmentSplitter != null)
        	oAttachmentSplitter.setLayoutData(new RowData(true));
        else if (oDataPane != null)
        	oDataPane.setLayoutData(new RowData(true));
        
        
        initCommandBar();
		return composite;
	}

	/**
	 * No button bar by default, so createButtonBar returns null; subclasses return true to get
	 * one.
	 */
	protected boolean isShowButtonBar() {
		return false;
	}
	
    @Override
	protected Control createButtonBar(Composite parent) {
    	if (isShowButtonBar())
    		return super.createButtonBar(parent);
    	else
    		return null;
    }
	
	// Initialisation of _structure_ of the form. Do not change the data!
	protected void initializeForm() {
        // On reuse the old entity listener is removed and the binder cleared before the type is
        // set, so the listener added at the end is registered only once. No data pane exists yet
        // on the first run, so createAttributeSelection adds no field attributes here;
        // createDataPane rebuilds the selection once the pane exists.
        if( oDataEntity != null ){
			oDataEntity.getDataBinder().removeOnEntityEvent( ehEntityEvent );
			oDataEntity.getDataBinder().clear();
            oDataEntity.setEntityInfo( oEntityInfo );
        }else{
			String sFormName = oFormInfo!=null? oFormInfo.toString() : "";
            oDataEntity = new AppDataEntity(this.oEntityInfo, sFormName );
        }
        oDataEntity.getDataBinder().setDataForm(this);
        
        // Entity type 208 keeps the selection passed to the constructor; every other type builds
        // its selection from the form.
        if (oEntityInfo.getID().longValue() == 208L)
            oDataEntity.setAttributeSelection( oSelection );
    	else
	        oDataEntity.setAttributeSelection( createAttributeSelection() );

        oDataEntity.setEntityInfo( oEntityInfo );
        
		// The help topic is taken from the entity type's forms context string.
		setHelpContextID( AppHelpManager.getContextID( oDataEntity.getEntityInfo().getFormsContextTopicString(     ) ) );
      oDataEntity.getDataBinder().addOnEntityEvent(ehEntityEvent);
      oDataEntity.getDataBinder().addPropertyChangeListener(this);
      // Lets the cartridge registered for the entity type extend this form; removeExtensions
      // undoes it on close.
      addExtensions();
	}
	/**
	 * When the entity type has an attachment attribute, a vertical SashForm holds the data pane
	 * above the attachment field, with layout data chosen for a RowLayout or GridLayout parent.
	 * Weights 85/15 are set only when a data pane was built, and the usage bar is added for
	 * non-dialog forms only.
	 */
	protected void buildForm(Composite parent){
		Composite dataPaneParent = parent;
		// create the dataform UI
		AppOID attachmentID = oDataEntity.getEntityInfo().getAttachmentAttributeID(); 
		if (attachmentID != null) {
			oAttachmentSplitter = new SashForm (parent, SWT.VERTICAL);
			if (parent.getLayout() instanceof RowLayout)
				((SashForm)oAttachmentSplitter).setLayoutData(new RowData(true));
			else if (parent.getLayout() instanceof GridLayout)
				((SashForm)oAttachmentSplitter).setLayoutData(new GridData(GridData.FILL_HORIZONTAL+GridData.FILL_VERTICAL));
			dataPaneParent = oAttachmentSplitter;
		}			
		oDataPane = createDataPane(dataPaneParent, oDataEntity.getDataBinder());
		if (attachmentID != null) 
		{
			createAttachmentField();
			if (oDataPane != null)
				((SashForm)oAttachmentSplitter).setWeights(new int[] {85, 15});
		}
		if (!dialog)
			usageOverview = new EntityUsageStatusBar(parent);
	}
	/**
	 * The attachment field starts hidden and is bound only when the role may view the attachment
	 * attribute; its change listener lets updateAttachmentField show or hide it as items come and
	 * go.
	 */
	private void createAttachmentField() {
		AppOID attachmentID = oDataEntity.getEntityInfo().getAttachmentAttributeID(); 
		if (attachmentID != null) {
			oAttachment = new AppAttachmentField(AppUIManager.getSession(), (Composite)oAttachmentSplitter, 0);
			oAttachment.addChangeListener(new ChangeListener(){
	            public void valueChanged(ChangeEvent e){ updateAttachmentField(); }
			});
			oAttachment.setVisible(false);
	        
			AppAttributeInfo attachmentInfo = AppObjectModel.getAttributeInfo(attachmentID);
			if (attachmentInfo != null && 
					AppUIManager.getSession().getRoleInfo().viewAllowed(oDataEntity.getEntityInfo(), attachmentInfo)) 
			{
				oDataEntity.getDataBinder().addBinding(attachmentInfo.getID(), oAttachment);
			} 
		}	
	}
	
 	/**
 	 * With no items the field is hidden and the data pane maximized, so the splitter shows only
 	 * the pane; the first item makes it visible at 85/15. An already visible field with items is
 	 * left alone.
 	 */
 	private void updateAttachmentField(){
 		if (oAttachment.getItemCount()==0){ 
 			oAttachment.setVisible (false);
 			oAttachmentSplitter.setMaximizedControl(oDataPane);
 			oAttachmentSplitter.update();
 		} else if (!oAttachment.getVisible()){
 			oAttachment.setVisible (true);
 			oAttachmentSplitter.setWeights(new int[] {85, 15});
 			oAttachmentSplitter.setMaximizedControl(null);
 			((Composite)oAttachmentSplitter.getParent()).update();
 		}
 	}
	  
	@Override
	protected boolean isShowInTaskbar() {
		return true;
	}
	
	/**
	 * Returning null from an override suppresses the command bar (see createDialogArea).
	 */
	protected AppCommandBar.Type getCommandBarType()
	{
		return AppCommandBar.Type.DATA_FORM; 
	}

	protected AppCommandBar getCommandBar() {
		return commandbar;
	}

	// Creates the dataControl and initializes the parameters.
	protected Control createDataPane(Composite parent, AppDataBinder binder) {
		// Builds the pane only from form info, then rebuilds the attribute selection now that the
		// pane can host temporary fields. Without form info it returns null.
		if (oFormInfo != null) {
			Control oDataPane = AppUIManager.createDataPane(parent, oFormInfo, binder);
			this.oDataPane = oDataPane;
			this.oDataEntity.setAttributeSelection(createAttributeSelection());
			return oDataPane;
		}
		return null;
	}
 
    public AppFormInfo getFormInfo(){
        return oFormInfo;
    }

	public final Control getDataPane() {
		return oDataPane;
	}
	
	/**
	 * Toggles the exclude flag with visibility so the RowLayout reserves space only while shown;
	 * no title bar exists in dialog forms, and an unchanged state does nothing.
	 */
	public void setTitleBarVisible(boolean visible){
		if (titleBar != null && visible != titleBar.getVisible()) {
			titleBar.setVisible(visible);
			RowData rd = (RowData) titleBar.getLayoutData();
			rd.exclude = !visible;
			titleBar.getParent().layout(true);
		}
	}
	
	public AppDataEntity getDataEntity(){
		return oDataEntity;
	}

	/**
	 * Null when the data entity has no set control.
	 */
	public IAppEntitySet getEntitySet(){
		return ( getDataEntity().getEntitySetControl()==null ) ? null :
			getDataEntity().getEntitySetControl().getEntitySet();
	}
	/**
	 * The set control is detached before saving.
	 */
	public boolean save()
	{
		oDataEntity.setEntitySetControlNull();
		boolean saved = oDataEntity.save();
		return saved;
	}
	/**
	 * Detaches the set control and closes the window; used when UI rules reject the record and
	 * after a delete.
	 */
	protected void P6681Close()
	{
		oDataEntity.setEntitySetControlNull();
		close();
	}
	public boolean isSaved(){
		return oDataEntity.isSaved();
	}
	public AppEntityInfo getEntityInfo(){
		return oDataEntity.getEntityInfo();
	}

	/**
	 * Null when the field has no binding.
	 */
	public AppAttributeInfo getAttributeInfo(IAppDataField dataField)
	{
		AppDataBinder.DataBinding db = getDataEntity().getDataBinder().getBinding(dataField);
		return db==null ? null : db.getAttributeInfo();
	}

	/**
	 * Returns the first of the fields bound to the attribute; null for a null attribute, no
	 * binding or no fields.
	 */
	public IAppDataField getDataField(AppOID attribute)
	{
		if (attribute != null)
		{
			AppDataBinder.DataBinding b = getDataEntity().getDataBinder().getBinding(attribute);
			if (b!=null && b.getFields().length>0) return b.getFields()[0];
		}
		return null;
	}
	/**
	 * Returns an empty array instead of null when nothing is bound.
	 */
	public IAppDataField[] getDataFields(AppOID attribute)
	{
		if (attribute != null)
		{
			AppDataBinder.DataBinding b = getDataEntity().getDataBinder().getBinding(attribute);
			if (b!=null && b.getFields().length>0) return b.getFields();
		}
		return new IAppDataField[0];
	}

	public IAppEntity getEntity(){
		return oDataEntity.getEntity();
	}
	public AppAttributeSelection getAttributeSelection(){
		return oDataEntity.getAttributeSelection();
	}
    public void setTitle(String sText){
    	if(titleBar!=null) titleBar.setText(sText);
    }

    private void setTitleText(){
    	setText(getTitleText());
    }

    public void setTitleImage(Image image){
    	if(titleBar!=null) titleBar.setImage(image);
    }

	public boolean openNew(){
		return openNew((IAppEntitySetControl)null);
	}

	public boolean openNew(IAppEntitySetControl entitySetControl){
		return openNew(entitySetControl, null);
	}

	/**
	 * When a set control is given, its filter attribute and value become the first fill attribute
	 * of the new entity.
	 */
	public boolean openNew(IAppEntitySetControl entitySetControl, AppOID template) {
	    return openNew(entitySetControl, template, 
	            entitySetControl==null ? null : entitySetControl.getFilteredAttributeID(), 
	            entitySetControl==null ? null : entitySetControl.getFilteredAttributeValue(), 
	            null, null, null, null);
	}
	// Open a new entity, and fill two attributes on the new entity.
	public boolean openNew(IAppEntitySetControl entitySetControl, AppOID attribute,
               Object value, AppOID attribute2, Object value2) {
        // No template is passed, so the role's default template may be used.
        return openNew(entitySetControl, null, attribute, value, attribute2, value2, null, null);
    }
	// Open a new entity with a parent, and fill two attributes on the new entity.
    public boolean openNew(IAppEntitySetControl entitySetControl, AppOID attribute,
            Object value, AppOID attribute2, Object value2, Object parent, AppOID referenceAttribute) {
        return openNew(entitySetControl, null, attribute, value, attribute2, value2, parent, referenceAttribute); 
    }
	/**
	 * Open the new form with Parent and Relation
     * @param parent 
     * @param parentAttribute 
     * @return boolean 
	 */
	public boolean openNew(Object parent, AppOID parentAttribute){
		// Only the parent and its reference attribute are passed; no set control, template or fill
		// values.
		return openNew( null, null, null, null, null, parent, parentAttribute );
	}
	// Open a new entity from a template, and fill two attributes on the new entity.
	public boolean openNew(IAppEntitySetControl entitySetControl, AppOID template,  
							AppOID attribute, Object value, AppOID attribute2, Object value2,
							Object parent, AppOID referenceAttribute) {
		// The wait cursor is closed in the finally block on every exit, including the early return
		// and exceptions.
		try{
			AppCursor.openWaitCursor(getShell());
			// The set control is kept only when it holds this form's entity type or one inheriting
			// from it (the text forms edit the types of their lists through the parent type).
			if( entitySetControl!=null && entitySetControl.getEntityInfo()!=null && 
					oDataEntity.getEntityInfo()!=null &&
					entitySetControl.getEntityInfo().isInheritedFrom(oDataEntity.getEntityInfo()) ){
					oDataEntity.setEntitySetControl( entitySetControl );
			}
			// The role's default template applies only when no template is given and the first
			// fill attribute is not the template attribute itself, so filling the template
			// attribute is not overridden.
			if( template==null && ( attribute==null || 
					!attribute.equals( oDataEntity.getEntityInfo().getTemplateAttributeID()) ) )
					template = AppUIManager.getSession().getRoleInfo().getDefaultTemplate(oDataEntity.getEntityInfo() );
			boolean bSuccess = oDataEntity.openNew(template, parent, referenceAttribute);
			if( bSuccess ){
				// Form event 6 fires once the new entity exists and before fill values are set;
				// event 4 fires after binding, title and template are updated.
				formEvent( 6 );
				if( attribute!=null && value!=null ){
					AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
					// Attributes of system type 372965381L are not filled; system type 372965378L
					// gets a new record in its set; other types are set directly.
					if( ai.getSystemType()!=372965381L ){
						if( ai.getSystemType()== 372965378L ){
							// Looks in the set's target type for an attribute of system type
							// 372965377L pointing back at this attribute's entity type that is not
							// its relation to parent; that attribute receives the value on a new
							// set member.
							IAppEntitySet esParent = oDataEntity.getEntity().getValueAsSet(attribute.longValue());
							long lRelationToParent = ai.getRelationToParent().longValue();
							long entityId = ai.getEntityInfo().getID().longValue();
							AppOID parentAttribute = null;
							for( int i=0; i<ai.getEntityToInfo().getAttributes().length; i++ ){
							    AppAttributeInfo attr = ai.getEntityToInfo().getAttributes()[i];
								if( attr.getSystemType() == 372965377L &&
								    attr.getEntityToInfo().getID().longValue() == entityId &&
								    attr.getID().longValue() != lRelationToParent ){ 
								    parentAttribute = attr.getID();
								    break;
								}
							}
							if( parentAttribute!=null && esParent != null ){
								// The data window is used only for its attribute selection and
								// closed once the member is added; a failed setValue cancels the
								// member's edit.
								IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), ai.getEntityToInfo());
								if( dw!=null ){
								    AppAttributeSelection sel = dw.getAttributeSelection();
									IAppEntity eParent = esParent.addNew( sel );
									try{
										eParent.setValue(parentAttribute, value);
										eParent.transferChanges();
									}catch( AppException x ){
										eParent.cancelEdit();
									}
									dw.close();
								}
								dw = null;
							}
						}else{
							// Failures setting fill values are swallowed so the form still opens
							// with the remaining values.
							try {
								oDataEntity.getEntity().setValue(attribute, value, false);							
							}
							catch (Throwable t){}
						}
					}
				}
				if( attribute2 !=null && value2!=null ){
					try{
						oDataEntity.getEntity().setValue(attribute2, value2, false);
					}
					catch (Throwable t){}
				}
				// The binder is rebound after filling so the fields show the filled values, then
				// made editable.
				oDataEntity.getDataBinder().setEntity(oDataEntity.getEntity(), false);
				oDataEntity.getDataBinder().setFieldsReadonly(false);
				setTitleText();
				setCurrentTemplate();
				formEvent( 4 );
				setReadonly(false);
				showWindow();
				updateCommandBar();
				context = null;
				alreadyModified = false;
				// Only when changes are transferred on save: walks up the parent forms, and each
				// AppDataForm ancestor with an entity ID overwrites context, so the outermost such
				// ancestor wins.
				if (oDataEntity.getOnlyTransferChangesWhenSave()) {
					AppAbstractForm ancestor = getParentOfForm();
					while (ancestor != null) {
						if (AppAbstractForm.class.isInstance(ancestor)) {
							if (AppDataForm.class.isInstance(ancestor) &&
								((AppDataForm)ancestor).getEntity() != null &&
								((AppDataForm)ancestor).getEntity().getID() != null)
								context = ((AppDataForm)ancestor).getEntity().getID().toLong();
							ancestor = ancestor.getParentOfForm();
						} 
						else	
							ancestor = null;
					}
				}
			}
			// A new entity has no other users, so the usage counts are blanked.
			if (usageOverview != null)
				usageOverview.emptyState();
            // UI rules with trigger 2 may reject the new record; then the entity is closed without
            // saving and the form closed, but bSuccess is still returned.
            if( !AppUIRuleManager.checkForRules(getEntity(), 2, null, null, this)){
				oDataEntity.close(false);				
				P6681Close();
			}
		 	return bSuccess;
		}catch(Throwable t ){
			AppMessageBox.showError(t);
		}finally{
			AppCursor.closeWaitCursor(getShell());
		}
		return false;
	}

	/**
	 * Open the new form with Parent and Relation and mergeInvisibleSelection
     * @param parent 
     * @param parentAttribute 
     * @param mergeInvisibleSelection 
     * @return boolean 
	 */
	@Deprecated
	public boolean openNew(Object parent, AppOID parentAttribute, boolean mergeInvisibleSelection){
		// When asked, the entity home's invisible selection is merged into the form's selection
		// before the record is created.
		if (mergeInvisibleSelection && getEntityInfo() != null) {
			AppSession session = AppUIManager.getSession();
			AppAttributeSelection attributeSelection = getAttributeSelection();
			AppEntityHome home = session.getEntityHome(getEntityInfo().getID());
			AppAttributeSelection invisibleSelection = home.getInvisibleSelection();
			AppEntityCheck.mergeInvisibleSelections(session, attributeSelection, invisibleSelection);
		}
		return openNew(parent,parentAttribute);
	}
    public boolean open(AppOID id, boolean readonly){ return open(null, readonly, id ); }
	/**
	 * Opens the record currently selected in the set control.
	 */
	public boolean open(IAppEntitySetControl entitySetControl, boolean readonly){
		return open(entitySetControl, readonly, entitySetControl.getSelectedID() );
	}
	public boolean open(IAppEntitySetControl entitySetControl, boolean readonly, AppOID oid){
		return open( entitySetControl, readonly, oid, false );
	}
	
	/**
	 * Resets the pane to its first page, opens the set control and then the record; fires events 7
	 * and 12, shows any users found by checkForOtherUsers, then runs UI rules with trigger 3.
	 * Returns true even when the rules close the form again.
	 */
	public boolean open(IAppEntitySetControl entitySetControl, boolean readonly, 
	        AppOID oid, boolean ignoreAuthorizations){
		int nrOfEntitiesStart = 0;
		
		// With memory debugging on, the entity instance count before and after is printed in the
		// finally block.
		if( AppCompilerDirectives.MEMDEBUG) nrOfEntitiesStart = AppEntity.nrOfInstances;

		try {
			AppTimeStats.clear();
			AppCursor.openWaitCursor(getShell());

			if (oDataPane instanceof AppDataPane)
				((AppDataPane)oDataPane).setSelectedPage(0);

			oDataEntity.setIgnoreAuthorizations(ignoreAuthorizations);
			
		    long startShow = 0;
		    if (AppCompilerDirectives.TIMEDEBUG)
				startShow = System.currentTimeMillis();
	
			oDataEntity.open(entitySetControl);

	        // False when the record cannot be opened or the user declines because others are using
	        // it.
	        if( !openRecord(oid, readonly, true) )
				return false;
			formEvent( 7 );
			formEvent( 12 );
            showWindow();

            if( AppCompilerDirectives.TIMEDEBUG ){
				long endShow = System.currentTimeMillis();
				AppTimeStats.addTime("ITSMUIDataform.show()", startShow, endShow); //$NON-NLS-3$
			}

			if( !AppUIRuleManager.checkForRules(getEntity(), 3, 
			        null, null, this)){
				oDataEntity.close(false);				
				P6681Close();
			}

			return true;
		}
		catch (Throwable exep) {
			AppMessageBox.showError(exep);
			return false;
		}
		finally {
			AppCursor.closeWaitCursor(getShell());

			if( AppCompilerDirectives.MEMDEBUG){
					System.out.println(
					"\nNr Of AppEntity instances : " + AppEntity.nrOfInstances +  " (was: " + nrOfEntitiesStart + ")");}
		}
	}
	/**
	 * Open a record that is passed as an AppEntity
     * @param entity 
     * @param readonly 
     * @return boolean
	 */
	public boolean open(IAppEntity entity, boolean readonly){
		// Opens an existing entity object rather than an ID; not a new item.
		return open( entity, readonly, false );
	}
	/**
	 * Open a new form with an entity
     * @param entity 
     * @return boolean 
	 */
	public boolean openNew(IAppEntity entity){
		// Treats the entity as new, so UI rules run with trigger 2.
		return open( entity, false, true );
	}
	private boolean open(IAppEntity entity, boolean readonly, boolean newItem ){
		int nrOfEntitiesStart = 0;
		
		if( AppCompilerDirectives.MEMDEBUG) nrOfEntitiesStart = AppEntity.nrOfInstances;

		try {
			AppTimeStats.clear();
			AppCursor.openWaitCursor(getShell());

			// Read-only is set first so the data entity opens the record with the resulting
			// getReadonly value.
			setReadonly(readonly);
		    long startShow = 0;
		    if( AppCompilerDirectives.TIMEDEBUG)
				startShow = System.currentTimeMillis();	

			// False when the entity cannot be opened or the user declines because of other users.
			if (!oDataEntity.open(entity, getReadonly()) ||
				!checkForOtherUsers(oDataEntity.getEntity(), true)) 
				return false;
            openRecord(readonly, true);
            showWindow();

            if( AppCompilerDirectives.TIMEDEBUG ){
				long endShow = System.currentTimeMillis();
				AppTimeStats.addTime("ITSMUIDataform.show()", startShow, endShow); //$NON-NLS-3$
			}
	        // New items run UI rules with trigger 2, existing ones with trigger 3; a rejection
	        // closes the entity and the form.
	        if( !AppUIRuleManager.checkForRules(getEntity(), 
	        		newItem ? 2 : 3, 
	        				null, null, this)){
				oDataEntity.close(false);				
				P6681Close();
			}
			return true;
		}
		catch (Throwable exep) {
			AppMessageBox.showError(exep);
			return false;
		}
		finally {
			AppCursor.closeWaitCursor(getShell());

			if( AppCompilerDirectives.MEMDEBUG){
					System.out.println(
					"\nNr Of AppEntity instances : " + AppEntity.nrOfInstances +  " (was: " + nrOfEntitiesStart + ")");}
		}
	}
	/**
	 * Copy an item from the set of types
     * @param entitySetControl 
     * @param id 
	 */
	public boolean copyItem(IAppEntitySetControl entitySetControl, AppOID id){
		// Uses the same event order as openNew (6, then 4) but fills no values and runs no UI
		// rules.
		try{
			AppCursor.openWaitCursor(getShell());
			boolean flag = oDataEntity.copyItem(entitySetControl, id);
			if(flag){
				formEvent( 6 );
				setTitleText();
				setCurrentTemplate();
				formEvent( 4 );
				showWindow();
			}
			return flag;
		}catch(Throwable t ){AppMessageBox.showError(t);}
		finally{
			AppCursor.closeWaitCursor(getShell());
		}
		return false;
	}
	/**
	 * Set the changes to be applied when saving
     * @param flag 
	 */
	public void setOnlyTransferChangesWhenSave(boolean flag){
		// Affects how openRecord and openNew compute context and which save and delete commands
		// updateCommandBar enables.
		if(oDataEntity != null)
			oDataEntity.setOnlyTransferChangesWhenSave(flag);
	}

	/**
	 * Creates a print information object for printing
	 */
	public AppPrintInfo createPrintInfo(){
		// Example: with style sheet "Memo" the sheet path is getStyleSheetFolder() followed by
		// "Memo.xsl"; the header centre shows the entity type's text.
		AppPrintInfo pi = new AppPrintInfo();
		pi.setStyleSheet(new StringBuilder(String.valueOf(getStyleSheetFolder())).append(getCurrentStyleSheet()).append(".xsl").toString()); //$NON-NLS-3$
		pi.getHeader().setCenterText(getDataEntity().getEntityInfo().getText());
		return pi;
	}

	public String getCurrentStyleSheet(){
		return currentStyleSheet;
	}

	public void setCurrentStyleSheet(String styleSheet){
		currentStyleSheet = styleSheet;
	}
	
	/**
	 * Appends the "form" subfolder and a file separator to the system style sheet folder.
	 */
	public String getStyleSheetFolder(){
		return new StringBuilder( String.valueOf(AppSystem.getStyleSheetFolder() ))
				.append( "form" ) //$NON-NLS-3$
				.append( AppSystem.FILE_SEPARATOR )
				.toString();
	}
	/**
	 * @see com.hp.ifc.ui.print.IAppXMLPrintable#toXML(OutputStream, AppPrintInfo)
	 */
	public void toXML(OutputStream os, AppPrintInfo pi) throws IOException { 
		// Both toXML variants delegate to FormUtils with the same stream and print info.
		FormUtils.toXML( this, os, pi ); 
	}
	/**
	 * @see com.hp.ifc.ui.print.IAppXMLPrintable#toXML(OutputStream, AppPrintInfo, String)
	 */
	public void toXML(OutputStream os, AppPrintInfo pi, String xmlFileName) throws IOException {
		FormUtils.toXML(this, os, pi); 
	}
	/**
	 * Print
     * @param showPrintDialog 
	 */
	public void print(boolean showPrintDialog){
		AppPrintUtilities.print(this, showPrintDialog);
	}
	/**
	 * Preview
	 */
	public void preview(){
		AppPrintUtilities.preview(this);
	}

	/**
	 * Returns false.
	 */
	public boolean getEnablePrintPreview(){
		return false;
	}

	/**
	 * Builds the selection from the form's attributes, plus dynamic attributes from the UI rules
	 * for master entity types, skipping duplicates and attributes the role may not view. Each
	 * attribute's field adds what it needs; then the base selection and the UI-rule attributes are
	 * merged and the result condensed. On error the message is shown and null is returned.
	 */
	private final AppAttributeSelection createAttributeSelection() {
		try{
			AppAttributeSelection as = new AppAttributeSelection();
			AppRoleInfo role = AppUIManager.getSession().getRoleInfo();
			AppDebug.println("createAttributeSelection: creating selection for " + getFormInfo());
			if( getFormInfo() != null ) {
				AppList formAttributes =  new AppList( getFormInfo().getAttributeIds() );
				if (getFormInfo().getEntityInfo().isMaster()) {
					AppList extraAttributes = ((AppUIRules) AppUIRules.getSingleton()).getDynamicFormAttributes(getFormInfo());
					if (extraAttributes != null)
						formAttributes.addItems(extraAttributes);
				}
					// The attributes are rebuilt into a second list so dynamic attributes that
					// repeat form attributes are added only once.
					AppList attributeIDs=  new AppList( formAttributes.getSize() );
				for(int i = 0; i < formAttributes.getSize(); i++){
					AppOID anOid = (AppOID)formAttributes.getItem(i);
					AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(anOid);
					if(!attributeIDs.containsItem(anOid)){//Do not add twice !
						if (role.viewAllowed(attrInfo.getEntityInfo(), attrInfo)) {
							attributeIDs.addItem(anOid);
							AppDebug.println("createAttributeSelection: adding field " + attrInfo.getName());
						} else {
							AppDebug.println("createAttributeSelection: NOT adding field " + attrInfo.getName());
						}
					}
				}
			
				// If the dataControl is not yet created (e.g.) for embedding forms,
				// then we construct a _temporary_ control, so that we can determine 
				// from it the UIAttributes. After determining the UIAttributes the control 
				// is disposed.
				boolean needLayout = false;
				Enumeration e = attributeIDs.getItemEnumerator();
				while(e.hasMoreElements() ){
					AppAttributeInfo ai = AppObjectModel.getAttributeInfo((AppOID)e.nextElement());
					IAppDataField df=getDataField(ai.getID());
					Control tmpField = null;
					// A live field adds its own needs; when no pane exists to host a temporary
					// field the attribute adds nothing, which is why createDataPane rebuilds the
					// selection once the pane exists.
					if((df != null && !((Widget)df).isDisposed()) || oDataPane == null || oDataPane.isDisposed())
					{
						if( df != null && !((Widget)df).isDisposed()){
							df.addToSelection(as, ai);
						}
						continue;
					}
					// The field was not created: create it temporarily and
					// use it for determining the selection settings.
					tmpField = AppUIManager.createDataField((Composite)oDataPane, ai, null);
					if( tmpField instanceof IAppDataField && tmpField != null && !tmpField.isDisposed() ){
						((IAppDataField)tmpField).addToSelection(as, ai);
					}
					if (tmpField != null)
					{
						tmpField.dispose();
						needLayout = true;
					}
				}
				// The pane is laid out once after all temporary fields are disposed, not after
				// each field.
				if (needLayout && oDataPane != null)
				{
					((Composite)oDataPane).layout();
				}
			}
            // Adds attachment, display and template attributes that the form needs whatever fields
            // it shows.
            createBaseSelection(as, this.getEntityInfo());
			// add the attributes of the attribute UI rules
			AppAttributeSelection uiAttributes = AppUIRuleManager.getAttributesUIRules(getEntityInfo().getID());
			as = as.merge(uiAttributes);
            // The merged selection is condensed before it is returned.
            return as.condense();
		}catch(Throwable e){
			AppMessageBox.showError(e);
		}
		return null;
	}
	/**
	 * Rebuilds the attribute selection of the data entity.
	 */
	public void refreshAttributeSelection(){
		getDataEntity().setAttributeSelection(createAttributeSelection());
	}
    /**
     * Attachment attributes get a nested sub-selection with fixed attribute IDs; the default-show
     * and template attributes are added only when absent, and entity type 152665 does not get its
     * template attribute.
     */
    protected static void createBaseSelection(AppAttributeSelection sel, AppEntityInfo edef){
        if(edef.getAttachmentAttributeID()!=null){
            AppAttributeSelection oSubSel1 = new AppAttributeSelection();
            oSubSel1.putValue(21L);
            oSubSel1.putValue(899743755L);
            oSubSel1.putValue(281479567769727L);
            oSubSel1.putValue(281479588020351L);

            AppAttributeSelection oSubSel = new AppAttributeSelection();
            oSubSel.putValue(899743748L);
            oSubSel.putValue(906297345L,oSubSel1);

            sel.putValue(edef.getAttachmentAttributeID(), oSubSel);
        }
        if(edef.getDefaultShowAttributeID()!=null){
            sel.putValueIfNotExists(edef.getDefaultShowAttributeID());
        }
	    if(edef.getTemplateAttributeID()!=null){
	        if (edef.getID().longValue() != 152665L) {
	            sel.putValueIfNotExists(edef.getTemplateAttributeID());
	        }
	    }
    }
	
	/**
	 * @see com.hp.ifc.ui.AppDialog#close()
	 */
	@Override
	public boolean close(){
		// The wait cursor and the manager unregistration in finally run whatever happens in the
		// try block.
		try{
			AppCursor.openWaitCursor(getShell());
			
			// pendingChangesUpdated means handleShellCloseEvent already validated the active
			// field, so validation is skipped once and the flag reset. When validation fails, the
			// subform and usage cleanup below is skipped but the window still closes.
			if (pendingChangesUpdated || updatePendingChanges()) {
				if(pendingChangesUpdated){
					pendingChangesUpdated = false;
				}
				if(oDataEntity.getEntity() != null)
					oDataEntity.getEntity().isChanged();
				// Subform branch: resets the form's insertion markers, hides the current pane,
				// disposes the panes queued by applySubform and unregisters the form; the set
				// control is detached when AppDataFormManager.unregister returns true.
				if (oFormInfo != null && oFormInfo.getEntityInfo().isMaster() && insertedSubform) {
					oFormInfo.resetInsertionMarkers();
					oDataPane.setVisible(false);
					if (getOldPaneList() != null) {
						for (int i = 0; i < oldPaneList.getSize(); i++) {
			            	AppDataPane disposeMe = (AppDataPane)oldPaneList.getItem(i);
			                disposeMe.dispose();
			            }
						oldPaneList.removeAllItems();
						oldPaneList = null;
					}
					
					// Unregister this form from the registered forms, and if it exists also from the 
					// list of active forms.
					AppDataFormManager.unregisterDirect(this);

					insertedSubform = false;
					if( bStandalone ){
						System.exit(0);
					}
					
					if (AppDataFormManager.unregister(this))
						oDataEntity.setEntitySetControlNull();
					modified = false;
				}
				// Usage is tracked only for editable existing entities; a nested form that became
				// modified during this session reports the end of its modification before the
				// usage is unregistered.
				if (getDataEntity() != null && !getReadonly() && 
						getDataEntity().getEntity() != null && !getDataEntity().getEntity().isNew()) {
					if (context != null && !alreadyModified && modified)
		    	        AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
					AppEntityUsageManager.unregisterUsage(getDataEntity().getEntity());
				}
			
			}
		
		}catch(Exception e){
		}
		finally{
			AppDataFormManager.unregisterDirect(this);			
			AppCursor.closeWaitCursor(getShell());
		}
		// Disposes the binder, removes cartridge extensions and the entity listener, then fires
		// form event 5 before the window itself closes.
		disposeResource();
		formEvent( 5 );
		return super.close();    	
	}
	
	private void disposeResource() {
		if (getDataEntity().getDataBinder() != null)
			getDataEntity().getDataBinder().dispose();
		removeExtensions();
		removeEventHandlers();
	}
    private void removeEventHandlers(){
    	// the data binder may be null
    	if( oDataEntity != null && oDataEntity.getDataBinder() != null )
    		oDataEntity.getDataBinder().removeOnEntityEvent( ehEntityEvent );
    }

	/**
	 * Creates the field through AppUIManager and then extends the data entity's selection for it.
	 */
	protected final Control addToPane(Composite pane, long attributeID, AppDataBinder binder)
	{
		Control c = AppUIManager.createDataField(pane, attributeID, binder);
		addToPane(c, attributeID);
		return c;
	}

	/**
	 * Ignores non-positive IDs and null controls; the condensed selection is stored back on the
	 * data entity.
	 */
	protected void addToPane(Control c, long attributeID) {
		if (attributeID > 0 && c != null) {
			AppAttributeInfo ai = AppObjectModel.getAttributeInfo(new AppOID(attributeID));
			AppAttributeSelection selection = getDataEntity().getAttributeSelection();
			((IAppDataField)c).addToSelection(selection, ai);
			selection = selection.condense();
			getDataEntity().setAttributeSelection(selection);
		}
	}
 	/**
 	 * Extends the current selection object in place, without condensing or storing it back.
 	 */
 	protected void addToSelection(Control c, long attributeID) {
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(new AppOID(attributeID));
		((IAppDataField)c).addToSelection(getAttributeSelection(), ai);
	}

    /**
     * Shows the users left by checkForOtherUsers under the same view and role conditions as the
     * status bar, titled for editors or viewers, then clears the list so the dialog appears only
     * once.
     */
    protected void showWindow(){
    	if (allUsingUsers != null && allUsingUsers.length > 0) {
    	    IAppViewInfo detailsView = AppViews.getView(AppGeneralSettings.getValueAsOID(633318803309073L));
    	    if (detailsView != null && detailsView.getEntityInfo() != null &&
    	    		AppUIManager.getSession().getRoleInfo().viewAllowed(detailsView.getEntityInfo()) &&
    	    		AppUIManager.getSession().getRoleInfo().viewAllowed(AppUsageExplorerViewInfo.account)) {
    	    	AppViewerDialog dl = new AppViewerDialog(getShell(), false);
    	    	    
    	    	AppWhere accounts = new AppWhere();
    	    	    accounts.putValue( 1, new AppCriterium( new AppOID[]{new AppOID(21L)}, allUsingUsers, null ) );
    	    	    
    	    	    dl.setText(AppUIManager.getLabelText(editors ? 633318804161047L : 633318816219696L), ""); //$NON-NLS-1$
    	    	    dl.setViewInfo(new AppUsageExplorerViewInfo(detailsView), accounts);
    	    	    dl.show();
    	    	}
    	}
    	allUsingUsers = null;
    }
    @Override
    public int show() {
    	return super.show();
    }
    
	/**
	 * Expects the entity type to have an attachment attribute: the new pane is created inside
	 * oAttachmentSplitter and oAttachment is disposed, and both exist only then. Rebinds the
	 * entity to the new fields, sets their read-only state, restores the attachment binding and
	 * registers focus listeners for the new fields.
	 */
	public void applySubform( String markerTitle, AppFormInfo subform )
	{
		oFormInfo.setSubform( markerTitle, subform );	

		// In debug builds, logs the value of every bound attribute before the form changes.
		if( AppCompilerDirectives.DEBUG ){
			Hashtable<AppOID, Object> fieldValueHash = new Hashtable<AppOID, Object>();
			AppDataBinder.DataBinding binds[] = oDataEntity.getDataBinder()
					.getAllBindings();
	
			for( int i = 0; i < binds.length; i++ ){
				AppOID fieldOid = binds[i].getAttribute();
				Object fieldValue = binds[i].getEntity().getValue( fieldOid );
	
				if( fieldOid != null && fieldValue != null ){
					fieldValueHash.put( fieldOid, fieldValue );
				}
				
				AppLog.log( "AppDataForm.applySubform", "Attribute OID : " + fieldOid + //$NON-NLS-2$
						" value in form before dynamic form change: " + fieldValue ); //$NON-NLS-2$
			}
		}

		// The old pane is queued, hidden and the binder put into update mode before the new pane
		// is built.
		getOldPaneList().addItem( oDataPane );
		oDataPane.setVisible( false );
		oDataEntity.getDataBinder().startDataPaneUpdate(     );
		Control    oldPane = oDataPane; // Keep old pane intact
		oDataPane = null;
		// The active field belonged to the old pane, so it is cleared.
		activeDataField = null;
		// The new pane is created before the old one is disposed.
		oDataPane = createDataPane( (Composite) oAttachmentSplitter, oDataEntity.getDataBinder() );
		oldPane.dispose(     ); // Dispose old pane after creation of new pane
		
		oAttachment.dispose();
		oAttachment = null;
		createAttachmentField();
		// The entity is rebound with readOnly and every binding refreshed so the new fields show
		// current values.
		oDataEntity.getDataBinder().endDataPaneUpdate(     );

		// Use the new form, load the data into the datafields
		oDataEntity.getDataBinder()
				.setEntity( oDataEntity.getEntity(), readOnly );
        oDataEntity.getDataBinder()
			.updateAllBindings();
		// Modification is allowed for state 0 when the home allows inserts, and for other states
		// when the entity's properties allow modify; fields are read-only when the form is
		// read-only or this is false.
		boolean modifyAllowed = (oDataEntity.getEntity().getEntityState() == 0
				&& oDataEntity.getEntity().getHome().insertAllowed( ) )
			|| ( oDataEntity.getEntity().getEntityState() != 0 
					&& oDataEntity.getEntity().getProperties().modifyAllowed() );
 
 		oDataEntity.getDataBinder().setFieldsReadonly(readOnly || !modifyAllowed);
		
		// With a viewable attachment attribute the field is rebound and the data pane maximized
		// only when it has no items; otherwise no control is maximized.
		AppOID attachmentID = oDataEntity.getEntityInfo().getAttachmentAttributeID();
		AppAttributeInfo attachmentInfo = AppObjectModel.getAttributeInfo(attachmentID);
		if (attachmentInfo != null && AppUIManager.getSession().getRoleInfo().viewAllowed(oDataEntity.getEntityInfo(), attachmentInfo))
		{
			oDataEntity.getDataBinder().addBinding(attachmentInfo.getID(), oAttachment);
			if (oAttachment.getItemCount()==0)
				oAttachmentSplitter.setMaximizedControl(oDataPane);
			else 
				oAttachmentSplitter.setMaximizedControl(null);
		}
		else
			oAttachmentSplitter.setMaximizedControl(null);
		
		// Tells close to reset markers and dispose the old panes.
		insertedSubform = true;
 		updateAttachmentField();
 		registFocusListeners();
	}
	
	private void addExtensions()
	{
		IAppCartridge cart = AppCartridgeManager.getCartridge(getDataEntity().getEntityInfo());
		if (cart != null)
			cart.addExtensions(this);
	}

	private void removeExtensions()
	{
		IAppCartridge cart = AppCartridgeManager.getCartridge(getDataEntity().getEntityInfo());
		if (cart != null)
			cart.removeExtensions(this);
	}


	
  	/**
  	 * Last focused data field, set by the focus adapter and focusToFirstField and cleared by
  	 * applySubform; updatePendingChanges validates it before save, refresh, move and close.
  	 */
  	private IAppDataField activeDataField = null;
  	
    /**
     * Prefix for preference keys: form ID first, then entity type ID, then form name, then the
     * inherited ID.
     */
    @Override
	protected String getPreferencesID() {
		if (this.oFormInfo != null) {
			return this.oFormInfo.getID().toString();
		}
		else if (this.oDataEntity != null && this.oDataEntity.getEntityInfo() != null) {
			return this.oDataEntity.getEntityInfo().getID().toString();
		}
		else if( this.sFormName != null ) {
			return this.sFormName;
		}
		else {
			
			return super.getPreferencesID();
		}
	}

    /**
     * Splitter weights are read from an AppPoint, x for the first part and y for the second; a
     * stored style sheet replaces the default only when non-empty.
     */
    @Override
	protected void loadPreferences() {
		super.loadPreferences();
		AppResourceManager formPrefs = AppUIManager.getFormPrefs();
		if (formPrefs != null) {
			if( this.oDataEntity != null ) {
				if( this.oDataPane instanceof AppDataPane ) {
	                Object pSplitterLocation = formPrefs.getProperty( this.getPreferencesID() + sSplitterPosition );
	                if( pSplitterLocation instanceof AppPoint ) {
	                    AppPoint position = ( AppPoint ) pSplitterLocation;
	                    ( ( AppDataPane ) this.oDataPane ).setWeights( position.x, position.y );
	                }
	            }
	            String sStyleSheet = ( String ) formPrefs.getProperty( this.getPreferencesID() + sCurrentStyleSheet );
	            if( sStyleSheet != null  &&
	            		sStyleSheet.length() > 0  ) {
	                this.currentStyleSheet = sStyleSheet;
	            }
	        }
		}
    }
    
    /**
     * Weights are stored only for a pane with exactly two parts; the style sheet is stored
     * whenever a data entity exists.
     */
    @Override
	protected void savePreferences () {
		super.savePreferences();
		AppResourceManager formPrefs = AppUIManager.getFormPrefs();
		if (formPrefs != null) {
			if( this.oDataEntity != null ) {
				if( this.oDataPane instanceof AppDataPane ) {
	                int[] weights = ( ( AppDataPane ) this.oDataPane ).getWeights();
	                if( weights != null  &&  weights.length == 2 ) {
	                    AppPoint position = new AppPoint( weights[0], weights[1] );
	                    formPrefs.setProperty( this.getPreferencesID() + sSplitterPosition, position );
	                }
	            }
				formPrefs.setProperty( this.getPreferencesID() + sCurrentStyleSheet, this.currentStyleSheet );
	        }
		}
	}

	/**
	 * Searches the main page when visible, else page 0, else page 1 even if hidden, else the whole
	 * pane, and focuses the first editable field found.
	 */
	protected final void focusToFirstField() {
		IAppDataField oFirstField = null;
		if (this.oDataPane instanceof AppDataPane) {
			AppDataPane dp = (AppDataPane)this.oDataPane;
			Composite c = dp.getMainPage();
			if (c == null || !c.getVisible()) c = dp.getPage(0);
			if (c == null || !c.getVisible()) c = dp.getPage(1);
			if (c == null) c = dp;
			
			oFirstField = getFirstActiveDataField(c);
		}
		if (oFirstField != null) {
			((Control)oFirstField).setFocus();
			activeDataField = oFirstField;
		}
	}
	/**
	 * Depth-first through tab lists: separators, attachment fields and read-only fields are
	 * skipped, and a composite is entered only when its own tab list is not empty.
	 */
	private IAppDataField getFirstActiveDataField(Composite c)
	{
		if (c != null)
		{
			Control[] cs = c.getTabList();
			for (int i = 0; i < cs.length; i++)
			{
				Control ct = cs[i];
				if (ct instanceof IAppDataField)
				{
					IAppDataField field =(IAppDataField) ct;
					if (!(field instanceof AppSeparator) && !(field instanceof AppAttachmentField) && !field.isReadonly()) 
						return field;				
				}
				// recursive through composites
				else if (ct instanceof Composite && ((Composite)ct).getTabList().length > 0)
				{
					IAppDataField field = getFirstActiveDataField((Composite)ct);
					if (field != null)
						return field;
				}
			}
		}
		return null;
	}
  	
   	/**
   	 * Fires event 7, focuses the first field when asked, applies read-only state, title, template
   	 * and command bar, then computes context and, for an existing editable entity, starts usage
   	 * tracking.
   	 */
   	private void openRecord(boolean readonly, boolean focusToFirstField ) {
        formEvent( 7 );
		if (focusToFirstField)
			focusToFirstField();
		setReadonly(readonly);
		setTitleText();
		setCurrentTemplate();
		updateCommandBar();
		// context and alreadyModified are reset here and recomputed for editable records only.
		context = null;
		alreadyModified = false;
		if (oDataEntity != null && !getReadonly()) {
			if (oDataEntity.getOnlyTransferChangesWhenSave()) {
				AppAbstractForm ancestor = getParentOfForm();
				while (ancestor != null) {
					if (AppAbstractForm.class.isInstance(ancestor)) {
							if (AppDataForm.class.isInstance(ancestor) &&
								((AppDataForm)ancestor).getEntity() != null &&
								((AppDataForm)ancestor).getEntity().getID() != null)
								context = ((AppDataForm)ancestor).getEntity().getID().toLong();
							ancestor = ancestor.getParentOfForm();
					} 
					else	
						ancestor = null;
				}
			}
			if (getDataEntity().getEntity() != null && !getDataEntity().getEntity().isNew()) {
	           	if (context != null)
	    				alreadyModified = getDataEntity().getEntity().isChanged();
	           	if( getFormInfo() != null ) {
        			addEntitySetListeners(oDataEntity.getEntity(), getFormInfo().getAttributeIds());
        		}
	           	// The status bar receives count updates from the usage manager from here on.
	           	AppEntityUsageManager.registerUsage(getDataEntity().getEntity(), context, usageOverview);
			}
		}
		if (oAttachment != null)
 		    updateAttachmentField();
    }
    /**
     * Read-only when requested or when the role may not modify the entity type; e.g. readonly
     * false for a role without modify rights gives a read-only form.
     */
    private boolean openRecord(AppOID oid, boolean readonly, boolean focusToFirstField ){
	   
		if( oDataEntity.open(oid, readonly) ){
			if ( checkForOtherUsers(oDataEntity.getEntity(), true) ) {
				boolean bModifyAllowed = ( false );
				IAppEntity entity = oDataEntity.getEntity( );
				AppEntityInfo ei = oDataEntity.getEntityInfo();
				AppRoleInfo roleInfo = AppUIManager.getSession(  ).getRoleInfo(  );
				bModifyAllowed = ( roleInfo.modifyAllowed( ei ) );
				// Is form readonly or are no changes allowed?
				boolean readOnly = readonly || ( entity != null && !bModifyAllowed );
	   			openRecord(readOnly, focusToFirstField);
				
				return true;
			}
		}
		return false;
  	}
	/**
	 * Applies only to entities in state 1. With general setting 633318801539598L it looks for
	 * editors; when none are found and setting 633318816219685L is on, it looks for viewers. A
	 * user list shows a question (canCancel) or information message, and the result is true only
	 * when the answer is 1. The list is kept for showWindow.
	 */
	private boolean checkForOtherUsers(IAppEntity entity, boolean canCancel)
	{
		boolean returnedValue = true;
		allUsingUsers = null;
		
		if (entity != null && 1 == entity.getEntityState())
		{	
			if (AppGeneralSettings.getValueAsBoolean(633318801539598L))
			{
				allUsingUsers = AppEntityUsageManager.getAllUsingUsers(entity, true, false);
				editors = true;
				if (allUsingUsers != null && allUsingUsers.length > 0) {
					if (canCancel)
						returnedValue = (1 == (AppMessageBox.showQuestion(633318801539618L,
								633318816219693L, 
								new String[0])));
					else
						returnedValue = (1 == (AppMessageBox.showInformation(633318801539618L,
							633318816219693L, 
							new String[0])));
				}
			}
			
			if (AppGeneralSettings.getValueAsBoolean(633318816219685L) &&
					(allUsingUsers == null || allUsingUsers.length == 0))
			{
				editors = false;
				if ((allUsingUsers = AppEntityUsageManager.getAllUsingUsers(entity, false, false)) != null &&
						allUsingUsers.length > 0) {
					if (canCancel)
						returnedValue = (1 == (AppMessageBox.showQuestion(633318801539618L,
							633318801539615L,
							new String[0])));
					else
						returnedValue = (1 == (AppMessageBox.showInformation(633318801539618L,
								633318801539615L, 
								new String[0])));
				}
			}
		}
		return returnedValue;
	}

	/**
	 * Used when moving between records: the other-users check cannot be cancelled, and UI rules
	 * with trigger 3 run only for editable records when fireUIRules is set. A rejection closes the
	 * entity and the form, yet openRecord still runs and true is returned.
	 */
	private boolean openRecord(AppOID oid, boolean readonly, boolean focusToFirstField, boolean fireUIRules) {
		if (oDataEntity.open(oid, readonly) && checkForOtherUsers(oDataEntity.getEntity(), false)) {
				boolean bModifyAllowed = ( false );
				IAppEntity entity = oDataEntity.getEntity( );
				AppEntityInfo ei = oDataEntity.getEntityInfo();
				AppRoleInfo roleInfo = AppUIManager.getSession(  ).getRoleInfo(  );
				bModifyAllowed = ( roleInfo.modifyAllowed( ei ) );
				// Is form readonly or are no changes allowed?
				boolean readOnly = readonly || ( entity != null && !bModifyAllowed );
				// Pass through all rules if the form is NOT readonly
				if( !readOnly && fireUIRules && !AppUIRuleManager.checkForRules(getEntity(), 
		        		 3, null) ){
					oDataEntity.close(false);				
					P6681Close();
				}
	   			openRecord(readOnly, focusToFirstField);
				
	           	return true;
			}
	  	return false;
	}
	
	/**
	 * State 0 gives "<label 1000094> - Name"; state 1 puts the functional ID, or else the
	 * default-show value, in front, e.g. "IN42 - Incident". State 2 has no break, so it appends
	 * its label in parentheses and also gets the state 1 prefix. Debug builds append the entity ID
	 * in brackets.
	 */
	public String getTitleText(){
		// The name is taken from the form lazily, only when it was never set.
		if( sFormName == null  ) {
			sFormName= oFormInfo!=null? oFormInfo.toString() : "";
		}
		StringBuffer text = new StringBuffer( sFormName );
		IAppEntity entity = getDataEntity().getEntity(); 
		if( entity != null ){
			String sAddText;
			AppEntityInfo entityInfo = getDataEntity().getEntityInfo();
			switch( entity.getEntityState(  ) ){
				case 0:
					text.insert( 0, AppUIManager.getLabelText(1000094L) + " - " ); //$NON-NLS-3$
					break;
				case 2:
					text.append( " (" + AppUIManager.getLabelText(75897L) + ")"  ); //$NON-NLS-2$
				case 1:
		   			AppAttributeInfo attribInfo = AppObjectModel.getAttributeInfo(entityInfo.getFunctionalIDAttributeID()); 
		   			if (attribInfo == null)
		   				attribInfo = AppObjectModel.getAttributeInfo(entityInfo.getDefaultShowAttributeID());
					if( attribInfo != null ){
						sAddText = entity.getValueAsString(attribInfo.getID());
						if (sAddText != null)
							text.insert( 0, sAddText + " - "  ); //$NON-NLS-3$
					}
					break;
			}
			
            if( AppCompilerDirectives.DEBUG ){
                text.append("  ["); //$NON-NLS-3$
                text.append(entity.getID());
                text.append("]"); //$NON-NLS-3$
            }
		}
		return text.toString();
	}
  
	/**
	 * New entities (state 0) are not refreshed; changed entities are refreshed only when the
	 * confirm dialog returns 3.
	 */
	protected void refreshEntity(){
		if( getEntity().getEntityState(  ) == 0 ){
			return;
		}
		if( updatePendingChanges() && getEntity().isChanged() &&
				3 == AppMessageBox.showConfirm( getText(), 281479997030542L, new Object[0] ) ){
			getEntity().refreshEdit(     );
		}
	}
	
	/**
	 * After a confirmation answer of 1, a new entity is just cancelled; an existing one is
	 * destroyed and saved, and the form closes only when both succeed.
	 */
	protected void destroyEntity(){
		int n = AppMessageBox.showQuestion(1000037L, 17L, new String[]{oDataEntity.getEntityInfo().getText()});
		if(n == 1){
			boolean flag = oDataEntity.getEntity().isNew();
			if(!flag){
				flag = oDataEntity.destroy() && save();
			}
			if(flag){
				oDataEntity.cancelEdit(     );
				P6681Close();
			}
		}
	}

	/**
	 * The command bar obtains this form through its adapter as IAppEntityInfoProvider, AppDataForm
	 * or IAppEntityProvider; any other type gets null.
	 */
	protected AppCommandBar createCommandBar(Composite parent)
	{
		return new AppCommandBar(parent, getCommandBarType(), new IAdaptable() {
	    		public Object getAdapter(Class adapter) {
	    			if (adapter == IAppEntityInfoProvider.class) 
	    				return AppDataForm.this;
	    			else if (adapter == AppDataForm.class) 
	    				return AppDataForm.this;
	    			else if (adapter == IAppEntityProvider.class) 
	    				return AppDataForm.this;
	    			else 
	    				return null;
	    		}
	    	});
	}
	/**
	 * Paste Special is inserted after Paste, and its state is recomputed each time the edit menu
	 * opens. The other commands are registered with handlers naming a method of this form, or with
	 * a Runnable.
	 */
	protected void initCommandBar(){
		if(commandbar != null){
			IMenuManager editMenu = commandbar.getMenuManager("edit");
			EditPasteSpecialAction editPasterSpecialAction = new EditPasteSpecialAction(this);
			
			editMenu.insertAfter(CommandBarToolsEnum.cbEditPaste.toString(), editPasterSpecialAction);
			commandbar.registerAction(editPasterSpecialAction);
            editMenu.addMenuListener( new IMenuListener()       
            {
                public void menuAboutToShow( IMenuManager manager )       
                {
                    initPasteSpecialAction();
                }
            });
			commandbar.registerActionHandler(CommandBarToolsEnum.cbFileDelete, 
					new MethodInvocationAction(this, "doDelete"));
			// The window closes only after a successful save.
			commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSaveAndClose, new Runnable(){
				public void run(){
					if( doSave() ){
						// Allow closing by deactivating the handleCloseEvent
						setAllowClosing( true );
						setReturnCode( OK ); // Needed to be able to detect how the dialog was closed
						close();
					}
				}		
			});
			commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSave,
					new MethodInvocationAction(this, "doSave"));
			// After a successful save the saved entity's usage is unregistered and a new record
			// opened on the same set control.
			commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSaveAndNew, new Runnable(){
				public void run(){
					if( doSave() ){
						AppEntityUsageManager.unregisterUsage(getDataEntity().getEntity());
						modified = false;
						openNew(oDataEntity.getEntitySetControl());
					}
				}					
			});
			commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSaveAsTemplate,
					new MethodInvocationAction(this, "doSaveAsTemplate"));
			commandbar.registerActionHandler(CommandBarToolsEnum.cbInsertAttachment, new Runnable(){
				public void run(){
					oAttachment.addAttachment();
				}
			});
			commandbar.registerActionHandler(CommandBarToolsEnum.cbChooseTemplate,
					new MethodInvocationAction(this, "chooseTemplate"));
			commandbar.registerActionHandler(CommandBarToolsEnum.cbFileClose,
					new MethodInvocationAction(this, "handleShellCloseEvent"));
			commandbar.registerActionHandler(CommandBarToolsEnum.cbToolsRefresh,
					new MethodInvocationAction(this, "doRefresh"));
			
			commandbar.registerActionHandler(CommandBarToolsEnum.cbViewNextItem,
					new MethodInvocationAction(this, "moveNext"));
			commandbar.registerActionHandler(CommandBarToolsEnum.cbViewPreviousItem,
					new MethodInvocationAction(this, "movePrevious"));
			commandbar.registerActionHandler(CommandBarToolsEnum.cbViewFirstItem,
					new MethodInvocationAction(this, "moveFirst"));
			commandbar.registerActionHandler(CommandBarToolsEnum.cbViewLastItem,
					new MethodInvocationAction(this, "moveLast"));
			// The combo must be filled before its listener is added and before updateCommandBar
			// runs.
			loadComboBoxTemplates();
			
			Combo combo = ((FileChooseTemplateAction)commandbar.getAction(CommandBarToolsEnum.cbChooseTemplate)).getControl();
			// Index 0 is the empty entry; other indexes map to template IDs stored under their
			// index string. The template is applied only when it differs from the value of
			// attribute 25, and approval values are cleared first.
			combo.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					if(combo.getSelectionIndex() > 0){
						long oid = ((Long)combo.getData(Integer.toString(combo.getSelectionIndex()))).longValue();
						if( AppEntityCheck.isChanged(oDataEntity.getEntity().getValue(25L), new AppOID(oid)) ){
							clearApprovalVaues();		
							setTemplate(new AppOID(oid));
						}
					}
				}
			});
			updateCommandBar();
			
		}		
	}

    /**
     * Set by handleShellCloseEvent so the following close skips a second validation.
     */
    private boolean pendingChangesUpdated = false;
    public static final String REVISION = "$Revision: 245 $";

    /**
     * Validates the active field first; only when valid does the data entity's close(true) decide
     * whether the window may close.
     */
    @Override
	protected void handleShellCloseEvent() {
		boolean closeForm = true;
    	if(oDataEntity != null && oDataEntity.getEntity() != null ){
    		closeForm = updatePendingChanges();
    		pendingChangesUpdated = true; 
    	}
        if (closeForm){
        	boolean allowClosing = oDataEntity.close(true);
        	if (allowClosing)
        		P6681Close();
        }
        else if(closeForm) {
        	super.handleShellCloseEvent();
        }
	}
	
    // Enables/disables the command bar actions of the form
    protected void updateCommandBar()
    {
		// Nothing changes without a command bar and an open entity. Delete needs an editable,
		// existing record not in transfer-on-save mode; template choice only in state 0.
		if(commandbar != null && oDataEntity != null && oDataEntity.getEntity() != null ){
			commandbar.setEnabled(CommandBarToolsEnum.cbFileDelete, !getReadonly() && 
					!oDataEntity.getOnlyTransferChangesWhenSave() && 
					oDataEntity.getEntity().getProperties().deleteAllowed() && 
					oDataEntity.getEntity().getEntityState(  ) != 0);

			commandbar.setEnabled(CommandBarToolsEnum.cbEditCut, !getReadonly());
			commandbar.setEnabled(CommandBarToolsEnum.cbEditPaste, !getReadonly());
			commandbar.setEnabled(CommandBarToolsEnum.cbEditClear, !getReadonly());
			commandbar.setEnabled(CommandBarToolsEnum.cbFileSave, !getReadonly());
			commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAndClose, !getReadonly());
			commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAndNew, !getReadonly() && 
					!oDataEntity.getOnlyTransferChangesWhenSave());
			commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAs, !getReadonly() && 
					!oDataEntity.getOnlyTransferChangesWhenSave());
			AppAttributeInfo attachmentInfo = (oDataEntity.getEntityInfo().getAttachmentAttributeID() == null) ? null :
				AppObjectModel.getAttributeInfo(oDataEntity.getEntityInfo().getAttachmentAttributeID());
			commandbar.setEnabled(CommandBarToolsEnum.cbInsertAttachment, !getReadonly() && 
					AppUIManager.getSession().getRoleInfo().modifyAllowed(oDataEntity.getEntityInfo(), attachmentInfo));
			commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAsTemplate, !getReadonly() &&
	    			oDataEntity.getEntityInfo().getTemplateAttributeID() != null &&
	    			AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(oDataEntity.getEntityInfo()));
	    	boolean bTemplate = getDataEntity().getEntity() != null &&
			getDataEntity().getEntity().getEntityState(  ) == 0;
			commandbar.setEnabled(CommandBarToolsEnum.cbChooseTemplate, bTemplate);

			// Navigation needs a valid set control and an existing record; on the last record
			// getNextID is null, so Next and Last are disabled.
			boolean bMove = getDataEntity().getEntitySetControl() != null && 
				getDataEntity().getEntity() != null &&
				getDataEntity().getEntity().getEntityState(  ) != 0;
			commandbar.setEnabled(CommandBarToolsEnum.cbViewNextItem, isEntitySetControlValid() && 
					bMove && getDataEntity().getEntitySetControl().getNextID() != null);
			commandbar.setEnabled(CommandBarToolsEnum.cbViewPreviousItem, isEntitySetControlValid() && 
					bMove && getDataEntity().getEntitySetControl().getPreviousID() != null);
			// First mirrors Previous and Last mirrors Next.
			commandbar.setEnabled(CommandBarToolsEnum.cbViewFirstItem, commandbar.isEnabled(CommandBarToolsEnum.cbViewPreviousItem));
			commandbar.setEnabled(CommandBarToolsEnum.cbViewLastItem, commandbar.isEnabled(CommandBarToolsEnum.cbViewNextItem));

		}	
    }
    /*
     *  Checks whether an EntitySetControl is available and whether it fits the entity that is being handled
     */
    private boolean isEntitySetControlValid()
    {
    	// True whenever the view cache is on; otherwise a set control must exist and this entity
    	// type must inherit from the set's type.
    	boolean bValid = AppConsole.getViewCache() || getDataEntity().getEntitySetControl() != null && 
    					(getDataEntity().getEntityInfo().isInheritedFrom(getDataEntity().getEntitySetControl().getEntityInfo()));
    	return bValid;
    }
    

    /**
     * Saves only after the active field validates; false otherwise.
     */
    public boolean doSave()
    {
    	if( updatePendingChanges()) {
    		AppCursor.openWaitCursor(getShell());
    		boolean result = oDataEntity.save();
    		AppCursor.closeWaitCursor(getShell());
    		return result;
    	}
    	return false;
    }
    /**
     * Same conditions as the Save As Template command state.
     */
    public boolean isSaveAsTemplateAllowed()
    {
    	if(!getReadonly() && oDataEntity.getEntityInfo().getTemplateAttributeID() != null &&
    			AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(oDataEntity.getEntityInfo()))
    		return true;
    	return false;
    }
    /**
     * The template is saved only when the active field validates.
     */
    public void doSaveAsTemplate()
    {
    	AppCursor.openWaitCursor(getShell());
		if (updatePendingChanges())
    		saveAsTemplate();
    	AppCursor.closeWaitCursor(getShell());
    }
    /**
     * New entities are not refreshed; unchanged entities refresh without asking, changed ones only
     * when the question returns 1.
     */
    public boolean doRefresh()
    {
		if( getEntity().getEntityState(  ) == 0 ){
			return false;
		}
		if (!updatePendingChanges()) return false;
		int result = 1;
		if( getEntity().isChanged() ){
			result = AppMessageBox.showQuestion(getTitleText(), 281479997030542L, new String[0]);
		}
		if( result == 1 ){
			getEntity().refreshEdit(     );
			return true;
		}
		return false;
    }
    /**
     * Paste items from the clipboard to specific entity selected by a user out of
     *  all owner's entities which are on the clipboard 
     */
    public void doSpecialPaste()
    {
    	// Uses the target chosen by initPasteSpecialAction when the menu was shown.
    	EditPasteSpecialAction action = (EditPasteSpecialAction)commandbar.getAction(CommandBarToolsEnum.cbEditPasteSpecial);
		if (action == null)
			return;
    	specialPaste(action.getTargetID());
    }
    
    /**
     * Confirmation and closing happen in destroyEntity.
     */
    public void doDelete()
    {
       	destroyEntity();
    }

	
	/**
	 * For approvalAttribute in the entity's selection, empties approvalVotesAttribute on the
	 * referenced entity and writes the value back to the current entity.
	 */
	private void clearApprovalVaues() {
		long approvalAttribute = 281478248988673L;
		long approvalVotesAttribute = 281478244794385L;
				
		IAppEntity entity = oDataEntity.getEntity();
		AppAttributeSelection attributeSelection = entity.getSelection();
		int size = attributeSelection.getSize();
		for( int i=0; i<size; i++ ){
			AppOID attribute = attributeSelection.getAttributeId( i );
			AppObjectModel.getAttributeInfo( attribute ).getSystemType();
			if( attribute.longValue() == approvalAttribute ){
				Object value = ((AppEntity) entity).getValues().getValue( attribute );
				if( value instanceof AppEntity ){
					((AppEntity) value).clearEntitySet( approvalVotesAttribute, false );
					((AppEntity) entity).getValues().setValue( attribute,  value );
				}
			}
		}			
	}
    /**
     * Initialize 'Paste Special' action
     * If action knows an entity to paste into sets the action enabled. The action text is set from the entity
     *  from the clipboard.
     * It tries to select an entity whose type is the same as the current entity's type. 
     * If such an entity does not exist selects first entity from the clipboard
     */

    private void initPasteSpecialAction()
    {
    	// The action is disabled and its target cleared first, so every early return leaves it
    	// unusable.
    	EditPasteSpecialAction action = (EditPasteSpecialAction)commandbar.getAction(CommandBarToolsEnum.cbEditPasteSpecial);
		if (action == null)
			return;
   		action.setEnabled(false);
   		action.setTargetID(null);
		if (getReadonly())
			return;
    	
    	AppDataObject dataObject = DataObject.getDataObjectFromClipboard(getShell().getDisplay());
    	if (dataObject == null)
    		return;
    	
   		IAppEntitySet oSet = dataObject.getEntitySet();
    	AppOID [] idList = dataObject.getIDs();
    	if (oSet == null || idList == null || idList.length == 0)
    		return;
    	
		AppOID targetID = null;
		AppEntityInfo targetInfo = null;

		AppEntityInfo ei = null;
		if (getDataEntity() != null)
			ei = getDataEntity().getEntityInfo();
		
    	// Prefers the first clipboard entry of the same type as the current entity; otherwise the
    	// first entry.
    	for (int i=0; i<idList.length && targetID == null && ei != null; i++)
    	{
    		AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(oSet.getEntity(idList[i]));
    		if (entityInfo != null && ei.getID().equals(entityInfo.getID()))
    		{
    			// this item of the clipboard has same type as the current entity
    			targetID = idList[i];
    			targetInfo = entityInfo;
    		}
    	}
    	if (targetID == null) // selects first entity of the clipboard
    	{
    		targetID = idList[0];
    		targetInfo = AppObjectModel.getEntityInfo(oSet.getEntity(idList[0]));
    	}
    	
    	if (targetID == null || targetInfo == null)
    		return;
    	
    	String extension = new String();
    	
		// The label suffix comes from the functional ID attribute, else the search attribute, else
		// the default-show attribute, e.g. "<label> - Incident IN42".
		AppOID queryAttribute = null;
		if (targetInfo.getFunctionalIDAttributeID() != null)
	        queryAttribute = targetInfo.getFunctionalIDAttributeID();
		else
	        if (targetInfo.getSearchAttributeID() != null)
	            queryAttribute = targetInfo.getSearchAttributeID();
	        else
	            if (targetInfo.getDefaultShowAttributeID() != null)
	            	queryAttribute = targetInfo.getDefaultShowAttributeID();
	            
		if (queryAttribute != null)
		{
	    	AppAttributeSelection as = new AppAttributeSelection(queryAttribute);
	    	IAppEntity targetEntity = oSet.open(targetID, as, false);
	    	if (targetEntity != null)
	    	{
    			Object oValue = targetEntity.getValue(queryAttribute);		
    			if( oValue != null ) {
    				extension = oValue.toString();
    			}
    		}
		}

        String name = AppUIManager.getLabelText(281484907381530L) +
                          " - " +  //$NON-NLS-3$
                          targetInfo.getText() + " " +
                          extension;
        
        action.setEnabled(true);
        action.setTargetID(targetID);
        action.setText(name);
        action.setToolTipText(name);
    }
    
    /**
     *  Copy attributes from the source entity to the current entity.
     *   The source entity must be on the clipboard.
     * @param targetID id of the entity to paste in the current one
     * */
    public void specialPaste(AppOID targetID) {
    	// The source entity is opened with a data window's selection for its type, or with the
    	// clipboard set's selection when no window is available; a window that is not visible is
    	// closed afterwards.
    	IAppDataWindow dwOrg=null;
		try {
	    	AppDataObject dataObject = DataObject.getDataObjectFromClipboard(getShell().getDisplay());
	    	
	    	if (dataObject != null && dataObject.getEntitySet() != null
	    			&& dataObject.getEntitySet().containsOID(targetID)) {
	    		
	    		
		    	AppOID entityID = dataObject.getEntitySet().getEntity(targetID);
		        AppEntityInfo eiOrg = AppObjectModel.getEntityInfo(entityID);
		        dwOrg = AppUIManager.createDataWindow(getShell(), eiOrg);
		        AppAttributeSelection selOrg=dwOrg==null? dataObject.getEntitySet().getAttributeSelection():
						  dwOrg.getAttributeSelection();

		        IAppEntity orgEntity = dataObject.getEntitySet().open(targetID, selOrg, false);
	    		getDataEntity().getEntity().copyAttributeValues(orgEntity);
	    	}
		}catch(Throwable t){
			AppMessageBox.showError(t);
		}finally{
			if(dwOrg!=null && !dwOrg.getVisible())
				dwOrg.close();
		}
    }

	/**
	 * Saves the current entity as a template
     */
	private void saveAsTemplate(){
        // Proposes a name from the default-show value, else the functional ID; when still null,
        // tries "<label 81690>1" up to "<label 81690>99" until no template with that name exists.
        AppSaveAsTemplateDialog dlg = new AppSaveAsTemplateDialog(
			getShell(), getDataEntity().getEntityInfo());
		AppEntityInfo ei = getDataEntity().getEntityInfo();
		String sName="";
		if (ei.getDefaultShowAttributeID() != null)
			sName = getDataEntity().getEntity().getValueAsString(ei.getDefaultShowAttributeID());
		if ((sName == null || sName.length() == 0) && ei.getFunctionalIDAttributeID() != null)
			sName = getDataEntity().getEntity().getValueAsString(ei.getFunctionalIDAttributeID());
		if ((sName == null || sName.length() == 0) && ei.getFunctionalIDAttributeID() != null) {
			int i = 1;
			while (sName == null && i < 100) {
				sName = AppUIManager.getLabelText(81690L) + i;
				if (AppTemplates.exists(sName)) {
					i++;
					sName = null; // name already exists
				}
			}
		}
		dlg.setName(sName);
		if(dlg.open() == Window.OK){
    	    AppEntityHome home = AppUIManager.getSession().getEntityHome( 81687L );
			AppOID id = dlg.getExistingTemplateID();
            // Reuses an existing template entity when the dialog selected one, otherwise creates
            // one; an insert into the chosen folder that the role does not allow throws.
            IAppEntity eTemplate = (id != null) ? home.open( id, 
					new AppAttributeSelection(81694L) ): 
					home.openNew(new AppAttributeSelection(81694L));
			if (!AppUIManager.getSession().getRoleInfo().insertFolderAllowed(eTemplate.getEntityInfo(), dlg.getFolderOID()))
			{
				throw AppMsg.create(633318815563857L);
			}
			eTemplate.beginEdit();
			eTemplate.setValue(81692L, ei.getID(), false);
			eTemplate.setValue(281480851816637L, dlg.getCategoryID()); // Category                
			eTemplate.setValue(81694L, dlg.getName());
			
			eTemplate.setValue(633318810911259L, dlg.getFolderOID()); // Folder
			// remove the previous contents of an existing template
			if (id != null) {
        		// An existing template's previous contents are deleted before copying.
        		IAppEntitySet es = eTemplate.getValueAsSet(81795L);
				AppOID idlist[] = es.getIdList();
				for(int i = 0; i < idlist.length; i++)
        			es.delete(idlist[i]);
			}

			if(eTemplate.isChanged()) eTemplate.saveEdit();
			// After copying, the combo is reloaded and the new template selected.
			AppTemplates.copyToTemplate(getDataEntity().getEntity(), eTemplate);
			
			loadComboBoxTemplates();
			setCurrentTemplate();
		}
    }

    /**
     * Event types 0 to 3 select first, previous, next and last in onMoveRecord.
     */
    protected void moveNext() {
    	onMoveRecord(new FormEvent( 2, this ) );
    }
    protected void movePrevious(){ 
    	onMoveRecord(new FormEvent( 1, this ) );
    }
    protected void moveFirst() {
    	onMoveRecord(new FormEvent( 0, this ) );
    }
    protected void moveLast() {
        onMoveRecord(new FormEvent( 3, this ) );
    }

    /**
     * Moves the open record to the first, previous, next or last record of the entity set control.
	 * Pending changes are transferred first, then the current record is closed
	 * and the new record is opened.
     * @param e 
	 */
    protected void onMoveRecord(FormEvent e )
    {
		// Nothing happens when the target ID is null, the active field is invalid or the data
		// entity refuses to close. The old record's usage is unregistered before the new one opens
		// with the stored readOnly flag.
		if(!isEntitySetControlValid()) return;
    	
    	try{
			AppCursor.openWaitCursor(getShell());

			AppOID nextID = null;
			switch( e.type ){
				case 0:
					nextID = oDataEntity.getEntitySetControl().getFirstID();
					break;
				case 1:
					nextID = oDataEntity.getEntitySetControl().getPreviousID();
					break;
				case 2:
					nextID = oDataEntity.getEntitySetControl().getNextID();
					break;
				case 3:
					nextID = oDataEntity.getEntitySetControl().getLastID();
					break;
			}

			// If there exists a next ID (-> null indicates doesn't exist)
			if( nextID != null ){
				if( updatePendingChanges() ){
					if( oDataEntity.close(true) ){
						if (context != null && !alreadyModified && modified)
			    	        AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
						AppEntityUsageManager.unregisterUsage(oDataEntity.getEntity());
						modified = false;
						if( oDataEntity.getEntitySetControl()  != null ){
							oDataEntity.getEntitySetControl().moveToID( nextID );
							openRecord( nextID, readOnly, false, true );
						}
					}
				}
			}
    	}finally{
			AppCursor.closeWaitCursor(getShell());
    	}
	}

    public void addOnFormEvent(Listener eh){
		formListeners.add(eh);
    }      
    /**
     * A null listener raises an SWT null-argument error.
     */
    public void removeOnFormEvent(Listener eh){
        if( eh == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		formListeners.remove(eh);
    }
    private void formEvent( int type ){ formEvent( type, null ); } 
    /**
     * Dispatches to the listener array taken from the ListenerList, so listeners added or removed
     * during dispatch do not affect this round.
     */
    private void formEvent( int type, Object data ){
        FormEvent event = new FormEvent( type, data, this );
        Object[] listeners = formListeners.getListeners();
        for(Object listener : listeners){
			((Listener)listener).handleEvent(event);		
		}
	}

	/**
	 * Keeps the usage registration of the entity and the 'modified' flag
	 * in line with the edit state of the entity.
	 */
    private void entityEvent( AppEntityEvent e ){
		// Event 11 reaches form listeners for every entity event; usage tracking below applies
		// only to editable, visible forms.
		formEvent( 11, e );
    	if (getDataEntity() != null && !getReadonly() && getVisible()) {
    		// Reason 3 refreshes usage, resubscribes set listeners, resets modified, and shows
    		// other users found by checkForOtherUsers.
    		if (3 == e.reason) {
    			if (getDataEntity() != null && getDataEntity().getEntity() != null){
    				AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, true);
    				if( getFormInfo() != null ) {
    					addEntitySetListeners(getDataEntity().getEntity(), getFormInfo().getAttributeIds());
    				}
    				modified = false;
					if (context != null)
						alreadyModified = getDataEntity().getEntity().isChanged();
					checkForOtherUsers(getDataEntity().getEntity(), false);
					if (allUsingUsers != null && allUsingUsers.length > 0) {
						IAppViewInfo detailsView = AppViews.getView(AppGeneralSettings.getValueAsOID(633318803309073L));
		    	    	if (detailsView != null && detailsView.getEntityInfo() != null) {
		    	    		AppRoleInfo roleInfo = AppUIManager.getSession().getRoleInfo();
		    	    		AppEntityInfo account = AppObjectModel.getEntityInfo(281481481158663L);
		    	    		if (roleInfo.viewAllowed(detailsView.getEntityInfo()) &&
		    	    				roleInfo.viewAllowed(account)) {
		    	    			AppViewerDialog dl = new AppViewerDialog(getShell(), true);
		    	    	    
		    	    			AppWhere accounts = new AppWhere();
		    	    				accounts.putValue( 1, new AppCriterium( new AppOID[]{new AppOID(21L)}, allUsingUsers, null ) );
		    	    	    
		    	    				dl.setText(AppUIManager.getLabelText(editors ? 633318804161047L : 633318816219696L), ""); //$NON-NLS-1$
		    	    				dl.setViewInfo(new AppUsageExplorerViewInfo(detailsView), accounts);	    	    	    
		    	    				dl.show();
		    	    		}
		    	    	}
					}
					allUsingUsers = null;
				}
    		}
    		else if (2 == e.reason) {
    			// Reason 2 under a context marks alreadyModified; a new entity starts usage
    			// tracking, others refresh it. Progress 100 updates title and command bar.
    			if (context != null)
    				alreadyModified = true;
    			else if (getDataEntity() != null && 
    					getDataEntity().getEntity() != null && getDataEntity().getEntity().isNew()) {
    				AppEntityUsageManager.registerUsage(getDataEntity().getEntity(), context, usageOverview);
    		    	if( getFormInfo() != null ) {
    					addEntitySetListeners(getDataEntity().getEntity(), getFormInfo().getAttributeIds());
    				}
    			}
    			else if (getDataEntity() != null)
    				AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, true);
    			modified = false;
    			if (e.progress == 100) {
    				setTitleText();
    				updateCommandBar();
    			}
    		}
    		else if (4 != e.reason && !modified &&
    				getDataEntity() != null &&
    				getDataEntity().getEntity() != null && !getDataEntity().getEntity().isNew() &&
    				getDataEntity().getEntity().isChanged()) {
    	        // For other reasons except 4, the first change on an existing entity reports
    	        // modification once.
    	        AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, true, false);
				modified = true;
    		}
    	}
    }

	/**
	 * Reports each transition of an existing entity between changed and unchanged once, flipping
	 * modified to match.
	 */
	public void entitySetEvent(IAppEntitySet source, int reason, Object arg) {
    	if (getVisible() && getDataEntity() != null && getDataEntity().getEntity() != null && !getReadonly()) {
    		if (!getDataEntity().getEntity().isNew() && !modified && getDataEntity().getEntity().isChanged()) {
    	        AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, true, false);
				modified = true;
    		}
    		else if (!getDataEntity().getEntity().isNew() && modified && !getDataEntity().getEntity().isChanged()) {
    	        AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
				modified = false;
    		}
    	}
	}
	/**
	 * Validates the active data field.
	 * @return <code>false</code> if the pending changes are not valid
	 */
	public final boolean updatePendingChanges(){		
		// With no active field the result is true; exceptions count as invalid and are shown only
		// in debug modes.
		boolean flag = true;
		try{
			IAppDataField df = getActiveDataField();
			if ( df != null ){
				flag = df.validate();
			}
		}catch(Exception e){
			if(AppConsole.getDebug() || AppCompilerDirectives.UIDEBUG )
				AppMessageBox.showError(e);
			flag = false;
		}
		return flag;		
	}

	public IAppDataField getActiveDataField(){
		return activeDataField;
	}

	/**
	 * Walks up from the focus control until the shell and returns the first IAppDataField found,
	 * or null.
	 */
	public IAppDataField getFocusedDataField(){
		Control control = Display.getCurrent().getFocusControl();
		while (control != null && !(control instanceof Shell)) {
			if (control instanceof IAppDataField) 
				return (IAppDataField)control;
			else 
				control = control.getParent();
		}
		return null;
	}
    /**
     * Expects the entity type to have a template attribute; preselects the current template and
     * applies a new one only when it differs from the value of attribute 25.
     */
    private void chooseTemplate() {
		AppChooseTemplateDialog dlg = new AppChooseTemplateDialog(
				getShell(), 
				oDataEntity.getEntityInfo(), 
				false);
		AppOID templateAttributeID = oDataEntity.getEntityInfo().getTemplateAttributeID();
		AppOID currentTemplate = oDataEntity.getEntity().getSubOID(templateAttributeID.longValue());
		if (currentTemplate != null)
			dlg.setSelectedID(currentTemplate);
		if (dlg.open() == OK) {
			AppOID templateID = dlg.getSelectedID();
			if( templateID!=null ){
				if( AppEntityCheck.isChanged( oDataEntity.getEntity().getValue(25L), templateID) ){
					clearApprovalVaues();
					setTemplate(templateID);
					setCurrentTemplate();
				}

			}
		}
	}

	/**
	 * After setting the template, UI rules with trigger 0 run for the template attribute and may
	 * close the form; focus returns to the data pane in all cases.
	 */
	private void setTemplate(AppOID oid) {
		AppOID templateAttributeID = oDataEntity.getEntityInfo().getTemplateAttributeID();
		if (templateAttributeID != null && oid != null) {
			try {
				AppCursor.openWaitCursor(getShell());
			
				oDataEntity.getEntity().setValue(templateAttributeID, oid);

				AppOID [] triggerAttribute = new AppOID[]{oDataEntity.getEntityInfo().getTemplateAttributeID()};
	            if( !AppUIRuleManager.checkForRules(getEntity(), 0, 
	            		triggerAttribute, null, this)){
					oDataEntity.close(false);				
					P6681Close();
				}
			} catch (Throwable t) {
				AppMessageBox.showError(getShell().getText(), t);
			} finally {
				AppCursor.closeWaitCursor(getShell());
				oDataPane.setFocus();
			}
		}
	}
	/**
	 * Null entity: true. State 0 needs insert rights, state 1 needs modify rights, and any other
	 * state gives false.
	 */
	private static boolean saveAllowed(IAppEntity entity){
		if( entity != null && 
				( entity.getEntityState()!=0 || !entity.getHome().insertAllowed() ) && 
				( entity.getEntityState()!=1 || !entity.getProperties().modifyAllowed() )
				)	return false;
		return true;
	}

	/**
	 * Returns the Readonly value	
	 */
	public boolean getReadonly(){
		// e.g. a state 1 entity without modify rights is read-only even when readOnly is false.
		if( !readOnly && saveAllowed(getDataEntity().getEntity())){
			return false;
		}
		return true;
	}
	/*
	 * Sets the form to read only (false/true).
	 * If the value is 'false' writing is allowed.
	 * If the value is 'true' no further writing is allowed.
     * @param flag The readonly settings
	 */
	public void setReadonly(boolean flag){
		// Setting true ends usage tracking and hides the usage bar; setting false only stores the
		// flag, and openRecord starts tracking.
		readOnly = flag;
		if(flag && getDataEntity() != null){
			if (context != null && !alreadyModified && modified)
	        	AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
			AppEntityUsageManager.unregisterUsage(getDataEntity().getEntity());
			modified = false;
			if (usageOverview != null)
				usageOverview.setVisible(false);
		}
	}
	
	/**
	 * Leaves the combo untouched when the entity type has no template attribute; otherwise entry 0
	 * is blank with data -1 and sorted templates A, B become items 1 and 2 under keys "1" and "2".
	 */
	private void loadComboBoxTemplates(){
		Combo combo = ((FileChooseTemplateAction)commandbar.getAction(CommandBarToolsEnum.cbChooseTemplate)).getControl();
		AppOID templateAttributeID = getDataEntity().getEntityInfo().getTemplateAttributeID();
		if(templateAttributeID != null){
			combo.removeAll();
			combo.add("");
			combo.setData("", new Long(-1L));
			AppTemplateInfo[] templates = AppTemplates.getTemplates(
					getDataEntity().getEntityInfo().getID(), AppUIManager.getSession().getRoleInfo());

			AppComboBoxField.sort(templates);			
			if(templates != null){
				for(int i = 0; i < templates.length; i++){
					combo.add(templates[i].toString());
					combo.setData(Integer.toString(i + 1), new Long(templates[i].getID().longValue()));
				}
			}
		}
    }
	
	/**
	 * Selects the combo item whose stored ID matches the entity's template, else the blank entry
	 * 0.
	 */
	private void setCurrentTemplate() {
		AppOID templateAttributeID = getDataEntity().getEntityInfo().getTemplateAttributeID();
		if (templateAttributeID != null)
		{
			AppOID templateId = getDataEntity().getEntity().getSubOID(templateAttributeID.longValue());
			if (commandbar != null && templateId != null)
			{
		        Combo combo = ((FileChooseTemplateAction)commandbar.getAction(CommandBarToolsEnum.cbChooseTemplate)).getControl();
		        if (combo != null)
		        {
		        	boolean hasSetCurrentTemplate = false;
			        for (short i = 1; i < combo.getItemCount(); i++){
				        long oid = ((Long)combo.getData(Integer.toString(i))).longValue();
				        if(oid == templateId.longValue()){
					        hasSetCurrentTemplate = true;
					        combo.select(i);
					        break;
				        }
					}
					if (!hasSetCurrentTemplate)
						combo.select(0);
		        }
			}
	    }
    }
	
	/**
	 * Defaults to true when the user property is absent.
	 */
	public static boolean getShowPicturesInForms() {
		return AppUIManager.getUserResources().getProperty("ShowPictures.Forms", true);
	}

	/**
	 * Each overload parses the arguments into form name, options and criteria.
	 */
	public static IAppWindow openForm(Shell shell, String arguments)
	{
		AppCmdLineArguments arg = new AppCmdLineArguments(arguments);
		return openForm(shell, arg.getFormName(), arg.getOptions(), arg.getCriteria());
	}
	
	public static IAppWindow openForm(Shell shell, String[] arguments) {
		AppCmdLineArguments arg = new AppCmdLineArguments(arguments);
		return openForm(shell, arg.getFormName(), arg.getOptions(), arg.getCriteria());
	}
	
	public static IAppWindow openForm(Shell shell, String formName, String arguments)
	{
		AppCmdLineArguments arg = new AppCmdLineArguments(formName, arguments);
		return openForm(shell, arg.getFormName(), arg.getOptions(), arg.getCriteria());
	}

	public static IAppWindow openForm(Shell shell, String formName, String[] arguments) {
		AppCmdLineArguments arg = new AppCmdLineArguments(formName, arguments);
		return openForm(shell, arg.getFormName(), arg.getOptions(), arg.getCriteria());
	}

	public static IAppWindow openForm(Shell shell, String formName, String queries, String attrCriteria)
	{
		AppCmdLineArguments arg = new AppCmdLineArguments(formName, queries, attrCriteria);
		return openForm(shell, arg.getFormName(), arg.getOptions(), arg.getCriteria());
	}
	
	/**
	 * An unknown form or a designer entity type for a non-kernel designer raises an error.
	 * Force-new opens a filled new record; otherwise a search with no hits opens a filled new
	 * record and one hit opens that record, read-only when the role may not modify. Other cases,
	 * or List Always, return a list dialog; errors are shown and dw returned as it stands.
	 */
	public static IAppWindow openForm(Shell shell, String formName, String[] queries, String[] attrCriteria) {
		IAppDataWindow dw = null;
		try {
			AppFormInfo formInfo = AppForms.getFormInfo(formName);
			if (formInfo == null)
				throw AppMsg.create(281479793344520L, formName);
			AppEntityInfo entityInfo = formInfo.getEntityInfo();
			if (entityInfo != null && entityInfo.isUsedInDesigner() && !AppRoleInfo.isKernelDesigner())
				throw AppMsg.create(281480119844865L);

			AppCmdLineOptions opt = new AppCmdLineOptions(queries);
			AppCmdLineCriteria criteria = new AppCmdLineCriteria(entityInfo, attrCriteria);
			if (criteria.getLength() < 1) {
				int i = 1;
			}
			int sdFormType;
			if (opt.getForceNew())
				sdFormType = 2;
			else
				sdFormType = 3;
			switch (sdFormType) {
			case 1: 
				{
					dw = AppDataFormManager.get(shell, formInfo, null);
					if (!dw.openNew())
					{
						dw.close();
						return null;
					}
			        return dw;
				}
			case 2: 
				{
					dw = AppDataFormManager.get(shell, formInfo, null);
					if (!dw.openNew())
					{
						dw.close();
						return null;
					}
	                new AppCmdLineFillers(dw.getEntity(), criteria.getFillCriteria());
			        return dw;
				}
			case 3: 
				{
					AppWhere where = criteria.getWhere();
					AppEntityHome home = AppUIManager.getSession().getEntityHome(entityInfo.getID());
					IAppEntitySet oEntitySet = home.find(new AppAttributeSelection(), where);
					int entityCount = oEntitySet.getEntityCount();
					if (entityCount == 0 && !opt.getListAlways())
					{
						dw = AppDataFormManager.get(shell, formInfo, null);
						if (!dw.openNew())
						{
							dw.close();
							return null;
						}
		                new AppCmdLineFillers(dw.getEntity(), criteria.getFillCriteria());
				        return dw;
					}
					else if (entityCount == 1 && !opt.getListAlways())
					{
						AppOID id = oEntitySet.getIdList()[0];
						dw = AppDataFormManager.get(shell, formInfo, null);
						if (!dw.open(id, 
							(!AppUIManager.getSession().getRoleInfo().modifyAllowed(entityInfo))))
						{
							dw.close();
							return null;
						}
						return dw;
					}
					return (entityCount > 0) ?
						new AppCmdLineListDialog(null, entityInfo, criteria, oEntitySet.getIdList()):
						new AppCmdLineListDialog(null, entityInfo, criteria, new AppOID[0]);
				}
			}
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	    return dw;
	}
	
	/**
	 * Removes an item from the entity set.
     * @param oEntitySet The set from which to remove
     * @param id The OID of the item to delete
     * @return <code>true</code> If succesful otherwise <code>false</code>
	 */
    public static boolean removeEntity( IAppEntitySet oEntitySet, AppOID id ){
		// Delegates to AppDataEntity.
		return AppDataEntity.removeEntity( oEntitySet, id );
	}
	
	/**
	 * Help is available only when the button bar is shown, so by default it is not.
	 */
	@Override
	public boolean isHelpAvailable() {
		if (super.isHelpAvailable() && isShowButtonBar())
			return true;
		else
			return false;
	}
    
	public static void main(String[] args) {
		try {
			System.out.println(AppSystem.getBanner());
			System.exit(1);
		} catch (Throwable t) {
			AppMessageBox.showError(t);
			System.exit(0);
		}
    }

    /**
     * Created on first use.
     */
    public AppList getOldPaneList() {
        if(oldPaneList == null)
            oldPaneList = new AppList();
        return oldPaneList;
    }

	/**
	 * Active only with general setting 633318816219685L. Viewable sets of system type 372965378L
	 * get this form as listener; aggregations of system type 372965377L, except target 555024385L,
	 * are searched recursively through every attribute of the referenced entity.
	 */
	private void addEntitySetListeners( IAppEntity parent, AppOID [] attributes ) {
    	if( AppGeneralSettings.getValueAsBoolean( 633318816219685L  ) &&
    			parent != null && attributes != null ) {
    		for( int i = 0; i < attributes.length; i++ ) {
    			AppAttributeInfo attribute = AppObjectModel.getAttributeInfo( attributes[i] );
    			if( attribute != null ) {
    				if( attribute.getSystemType(     )
    						== 372965378L ) {
    					AppRoleInfo roleInfo = parent.getSession(  ).getRoleInfo(  );
    					AppEntityInfo toEntityInfo = attribute.getEntityToInfo(  );
	    				if( roleInfo != null  &&  toEntityInfo != null  &&
	    						roleInfo.viewAllowed( toEntityInfo ) ) {
	    					IAppEntitySet set = parent
		    						.getValueAsSet( attribute.getID(    ).longValue() );
		        			if( set != null ) {
		        				set.addEntitySetListener( this );
		        			}
	    				}
	    			}
	    			else {
	    				if( attribute.getSystemType(     )
	    						== 372965377L  &&  attribute.isAggregation(
	    								) ) {
	    					if( attribute.getEntityToInfo(    ) != null  &&
	    		    				attribute.getEntityToInfo(    ).getID(    ) != null  &&
	    		    				!attribute.getEntityToInfo(    ).getID(    ).equals( 555024385L ) ) {
	    						Object o = parent.getValue(
	    								attribute.getID(    ).longValue() );
	    						if( o instanceof IAppEntity ) {
	    							addEntitySetListeners( (IAppEntity) o, (attribute.getEntityToInfo().getAttributeIds()) );
	    						}
	    		   			}
	    				}
	    			}
    			}
    		}
    	}
	}

    /**
     * Registered listeners receive the binder events passed on by propertyChange.
     */
    public void addPropertyChangeListener (IPropertyChangeListener listener) {
        listeners.add(listener);
      }
    public void removePropertyChangeListener (IPropertyChangeListener listener) {
        listeners.remove(listener);
    }
    /**
     * Forwards only events whose source is an AppDataBinder.
     */
    public void propertyChange(final org.eclipse.jface.util.PropertyChangeEvent event)
    {
       Object source = event.getSource();

       // Forward changes coming from the data binder
       if (source instanceof AppDataBinder)
       {
          Object[] listeners = this.listeners.getListeners();
          for (Object listener : listeners) {
            ((IPropertyChangeListener) listener).propertyChange(event);
          }
        }
    }
	/*
	 * Closes the entity opened by the data entity, so that it can be handled
	 * outside AppDataForm and its subclasses.
	 */
	protected boolean closeDataEntity() {
		// Closes without the confirmation path used on shell close.
		return oDataEntity.close(false);
	}
	
	/*
	 * Cancels the edit of the entity opened by the data entity.
	 */
	protected boolean cancelEditDataEntity(){
		return oDataEntity.cancelEdit();
	}
	
	/*
	 * Returns the form itself as parent control for parameters.
	 */
	public Object getParamParentControl() {
		// Returns the form itself.
		return this;
	}
	
	/**
	 * May return null when the data entity has no set control.
	 */
	public IAppEntitySetControl getEntitySetControl(){
		return oDataEntity.getEntitySetControl();
	}
}
