/*
 * Shows a dialog for choosing a rule action of one type for a given entity, listing actions whose
 * owner is that entity or any entity it inherits from. The constructor builds the view in
 * fillActionList, preselects an action in selectId and sets the show-warning flag; fillActionList
 * and selectId dereference oViewPane and showWarningField, so those must already exist when the
 * constructor body runs. The selected action ID is kept in _actionID, updated on each selection
 * change and again when OK is pressed. After the dialog closes, getActionRefInfo turns that ID and
 * the warning flag into a rule action reference, or returns null when nothing is selected.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCommandBar;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataViewPane;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Allows to select action
 */	
public class AppChooseActionDialog extends AppDataForm {
		
	/**
	 * Its change listener copies every new value into _showWarning, so getActionRefInfo sees the
	 * latest choice.
	 */
	private AppBooleanField		showWarningField;
	private AppDataViewPane		oViewPane;

	private final AppEntityInfo _entityInfo;
	private final List			_eventTypes;
	private final int 			_actionType;
	/**
	 * Starts as the ID passed in, or as the first listed action when none was passed; it can be
	 * null only if no action is selected.
	 */
	private AppOID				_actionID;
	private boolean				_showWarning = false;
	
	private FilteredView		filteredView;

	/**
	* Constructs new instance
	* 
	* @param shell The parent shell
	* @param eventTypes
	* @param actionType
	*/
	public AppChooseActionDialog(Shell shell, List eventTypes, int actionType, AppEntityInfo entityInfo, AppOID actionID, boolean showWarning ) {

		super(shell, entityInfo, null, "Select action for rules");
		
		_eventTypes = eventTypes;
		_actionType = actionType;
		_actionID = actionID;
		_entityInfo = entityInfo;
		_showWarning = showWarning;
		
		// Picks the icon by action type; a type other than the three handled cases leaves the icon
		// unset.
		switch( _actionType )
		{
			case 2:
				setIcon("OverviewAction");
				break;
			
			case 5:
				setIcon("SystemAction");
				break;
			
			case 1:
				setIcon("SmartAction");
				break;
		}
		
		fillActionList();
		
		selectId();
		
		// Applied again after the list is filled, so the field shows the value passed to the
		// constructor.
		showWarningField.setValue( new Boolean(_showWarning) );
	}

	/**
	 * Show the button bar
	 */

	@Override
	protected boolean isShowButtonBar() {
		return true;
	}
	
	@Override
	protected void initCommandBar() {
		// Switches off file, edit, move and print tools that do not apply to choosing from a list;
		// refresh stays usable and reloads the list.
		commandbar.setEnabled(CommandBarToolsEnum.cbFileNew,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbFileOpen,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbEditCut,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbEditCopy,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbEditPaste,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbEditUndo,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbEditSelectAll,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbEditClear,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbViewMoveUp,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbViewMoveDown,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbFilePrintPreview,false);
		commandbar.setEnabled(CommandBarToolsEnum.cbFilePrint,false);
		
		commandbar.registerActionHandler( CommandBarToolsEnum.cbToolsRefresh, 
			new Runnable() {
				public void run() {
					getEntitySetControl().refresh(); }
		});	
	}

	
	protected Point getPreferedSize() {
		
		return new Point(640,480);
	}


	@Override
	protected void updateCommandBar() {
		
		// Whenever a filtered view with a value exists, the entity's text is appended to the New
		// tooltip and its 16-pixel image is used; for example, tooltip "X" becomes "X - Y" for
		// entity text "Y".
		IAction newAction = commandbar.getAction( CommandBarToolsEnum.cbFileNew ); 
		commandbar.setEnabled(CommandBarToolsEnum.cbFileNew,true);
			
		if (filteredView != null && filteredView.getFilteredValue() != null )
		{
			AppEntityInfo entityInfo = AppObjectModel.getEntityInfo( filteredView.getEntityInfo() );

			newAction.setToolTipText( 
				newAction.getToolTipText() + " - " + entityInfo.getText() );
			
			newAction.setImageDescriptor( AppUIManager.getImageProvider().getImageDescriptor( entityInfo,16) );
		}
	}
	
	@Override
	protected AppCommandBar.Type getCommandBarType() {
		return AppCommandBar.Type.ADMIN_CONSOLE;
	}
	
	/**
	* Creates form
	* 
	*@param composite the parent composite
	*/
	protected void buildForm(Composite composite)
	{
		AppSession session = AppUIManager.getSession();
	
		oViewPane = new AppDataViewPane( composite, AppUIManager.getDataViewManager() );
	
		oViewPane.setLayoutData( new RowData(true) );

		showWarningField = new AppBooleanField(session, composite,SWT.NONE);
		showWarningField.setLabelText( AppUIManager.getLabelText( 281484156469549L ) );
		showWarningField.setRequired(true);
		showWarningField.setValue( new Boolean(_showWarning) );

		showWarningField.addChangeListener(new ChangeListener() 
		{
			public void valueChanged(ChangeEvent e)
			{
				// getValueAsBoolean is unboxed here, so the field is expected to hold a non-null
				// value.
				_showWarning = showWarningField.getValueAsBoolean();
			}
		});
		
		oViewPane.setFocus();
	}
	
	protected void selectedIdChanged() {
		
		IAppEntitySetControl control = (IAppEntitySetControl) oViewPane.getCurrentDataViewer(); 
		// Tracks the current row so _actionID always reflects the latest selection, not only the
		// one at OK.
		_actionID = control.getSelectedID();
		
		commandbar.setEnabled(CommandBarToolsEnum.cbFileNew,true);
		commandbar.setEnabled(CommandBarToolsEnum.cbFileOpen,true);
		
		IAction newAction = commandbar.getAction( CommandBarToolsEnum.cbFileNew ); 

		if (filteredView != null && filteredView.getFilteredValue() != null )
		{
			
			AppEntityInfo entityInfo = AppObjectModel.getEntityInfo( filteredView.getEntityInfo() );

			newAction.setToolTipText( 
				newAction.getToolTipText() + " - " + entityInfo.getText() );
			
			newAction.setImageDescriptor( AppUIManager.getImageProvider().getImageDescriptor( entityInfo,16) );
			
			// Clearing filteredView makes later selection changes skip this block, so the tooltip
			// suffix and image are applied only on the first selection change.
			filteredView = null;
		}
	}
	
	/**
	 * Fill action by type based
	 */
	private void fillActionList() {

		final String LOGGER_COMPONENT = "AppChooseActionDialog";
		
		try	{
		
			IAppViewInfo vi = null;
			
			// Each action type uses its own view ID, and the same ID is passed to FilteredView;
			// for any other type vi stays null.
			switch( _actionType )
			{
			
				case 2:
					vi = createView( 416361L );
					filteredView = new FilteredView (416361L,
							 				 		 416189L,
													 _entityInfo.getID().longValue() );
				break;
			
				case 5:
					
					vi = createView( 2873688069L );
					filteredView = new FilteredView( 2873688069L,
													 416189L,
													 _entityInfo.getID().longValue() );

					
					// Commit events only allow commit actions
					if ( _eventTypes.contains( new Integer( 4 ) ) )
					{
						AppConditionInfo commitActionCi = new AppConditionInfo(
							new AppOID[] { new AppOID( 21L ) },
							1, new Object[]{ new AppOID( 633318793085433L ) } );

						// Added to the filter that createView already set on this view, after the
						// owner condition.
						vi.getFilterInfo().add( commitActionCi );
					}
				break;
	
				case 1:
					vi = createView( 2720202755L );
					filteredView = new FilteredView( 2720202755L,
													 416189L,
			 										 _entityInfo.getID().longValue() );
					break;
			}
			
			oViewPane.setView( vi, null );
			oViewPane.setVisible( true );
			
			// The entity's text is appended to the pane title, so the list shows which entity it
			// is filtered for.
			oViewPane.setText( oViewPane.getText() + " - " + _entityInfo.getText() );

			IAppEntitySetControl control = (IAppEntitySetControl) oViewPane.getCurrentDataViewer(); 
	
			control.addSelectionChangedListener( new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event) {
						selectedIdChanged(); }
				});
			
			updateCommandBar();
		}
		catch(Throwable t)	{
			// Any failure while building the view is logged and shown to the user rather than
			// thrown, so construction continues into selectId.
			AppLog.log(LOGGER_COMPONENT, t);
			AppMessageBox.showError( t );
		}
	}	

	/**
	 * Create view 
	 * 
	 * @param entityRef
	 * @return view
	 */
    private IAppViewInfo createView(long entityRef) {
    	IAppViewInfo vi = new AppTableViewInfo( new AppOID( entityRef ), 
							    				new AppOID( entityRef ),
							    				AppUIManager.getSession().getRoleInfo() );
    	

    	// The view shows a single field.
    	vi.setFields( new AppFieldInfo[]{ new AppFieldInfo( new AppOID( 281478465519712L ) ) } );
    	           
        AppFilterInfo fi = new AppFilterInfo( _entityInfo.getID() );
        List<AppOID> vEntities = new ArrayList<AppOID>();
        // Collect the entity and all entities it inherits from
        AppEntityInfo oEntity;
        // Walks up the inheritance chain: for an entity C inheriting from B, which inherits from
        // A, the list becomes [C, B, A], and the loop ends when getInheritedFromInfo returns null.
        for (AppOID entity = _entityInfo.getID(); entity != null; 
    		entity = oEntity == null ? null : oEntity.getID() )
        {
        	vEntities.add(entity);
        	oEntity = AppObjectModel.getEntityInfo(entity).getInheritedFromInfo();
        }
    	
        AppOID[] sEntities = vEntities.toArray(new AppOID[vEntities.size()]);
        
        // One condition on the owner field, with all collected IDs as its values, so actions
        // defined on parent entities are listed as well.
        AppConditionInfo ci = new AppConditionInfo(
    				new AppOID[] { new AppOID( 416189L ) }, 
    				0,
    				sEntities );
    	
    	fi.setConditionInfo(new AppConditionInfo[] { ci } );
    	vi.setFilterInfo( fi );
    	
    	return vi;
    }
	
	
    /**
	 * Gets a reference to the selected action
	 * 
	 * @return the action reference, or null if no action is selected.
	 */
	public AppRuleActionRefInfo getActionRefInfo(){
		
		if( _actionID != null )
		{
			// Looks up the full action to copy its name, ID and type; the reference is marked
			// disabled when the action is not enabled, and the warning flag comes from the check
			// field.
			AppAbstractActionInfo adminActionInfo = (AppAbstractActionInfo) AppActions.getAction( _actionID );
			AppRuleActionRefInfo actionRefInfo = new AppRuleActionRefInfo( adminActionInfo.getName(), adminActionInfo.getID(), 
															   			   adminActionInfo.getType(), _showWarning,
															   			   !adminActionInfo.isEnabled(),
															   			   -1 );
			return actionRefInfo;
		}
		
		return null;
	}

	/**
	 * Stores the selected action before closing
	 */
    protected void okPressed() {
    	
    	// Reads the selection once more right before closing, so the returned reference matches
    	// the row highlighted at OK.
    	_actionID = ((IAppEntitySetControl)oViewPane.getCurrentDataViewer()).getSelectedID();

        super.okPressed();
    }

	private final void selectId() {
		// With no starting ID, the first row is selected and its ID adopted, so OK without a click
		// still returns an action.
		if( _actionID != null )
			((IAppEntitySetControl)oViewPane.getCurrentDataViewer()).moveToID( _actionID );
		else
		{
			((IAppEntitySetControl)oViewPane.getCurrentDataViewer()).moveFirst();
			_actionID = ((IAppEntitySetControl)oViewPane.getCurrentDataViewer()).getSelectedID();
		}
	}

	protected int getDefaultStyle() {
		// Keeps every style bit the superclass returns and adds one more.
		return super.getDefaultStyle() | 0x10000;
	}

	/**
	 * Returns the viewer currently shown in the pane, which is also the one refreshed by the
	 * refresh tool.
	 */
	public IAppEntitySetControl getEntitySetControl() {
		return (IAppEntitySetControl) oViewPane.getCurrentDataViewer();
	}
}
