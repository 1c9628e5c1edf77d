/*
 * Shows the records of an entity set either as a tree grid (GridViewer) or as cards (CardViewer),
 * and keeps a list of GridRecordSet rows in step with the set's recordset. setEntitySet registers
 * this view as the set's listener, builds the columns through preLoadAutoFormat and formatColumn,
 * and converts every recordset row into a GridRecordSet through copyValue. refreshData then hands
 * that list to the control as its model. Later entity-set events are run on the UI thread by
 * entitySetEvent; they patch single rows on insert, delete or update, or rebuild the whole list.
 * Selection, navigation, keys, double-click, drag and the context menu all act on the oids held in
 * those rows, and clean releases the listeners and the shared state.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDate;
import com.hp.ifc.types.AppDateTime;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppTime;
import com.hp.ifc.ui.cmd.ReportStyleAction;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IGridControl;
import com.hp.ifc.ui.widgets.card.CardViewer;
import com.hp.ifc.ui.widgets.card.ICardColumn;
import com.hp.ifc.ui.widgets.grid.AbstractColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

public class AppGridView 
	extends AppAbstractView 
	implements IAppEntitySetListener, IAppXMLPrintable, IAppExportable,
		   IAppEntitySetControl, IAppTimeZoneListener
{

    /**
     * Row delimiter used when selected rows are turned into tab-separated text for drag data and
     * copied data objects; it falls back to "\n" when the property is absent.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");//NON-NLS-1$ //$NON-NLS-2$

    /**
     * Run on double-click in grid mode. addDoubleClick replaces it, so the default open behaviour
     * can be swapped; card mode uses its own mouse listener and never reads this field.
     */
    private IDoubleClickListener    dcListener;
    /**
     * Either a CardViewer or a GridViewer, chosen once in the constructor and set to null by
     * clean, which is why some methods check it first. Several methods cast it to GridViewer
     * without a check and so assume grid mode.
     */
    protected IGridControl          gCtrl;
    protected IAppEntitySet         oEntitySet;
    protected IAppViewInfo          info;
    /**
     * Indexes of the columns whose first attribute is an ordering attribute; filled by
     * preLoadAutoFormat and sorted ascending by postLoadAutoFormat.
     */
    protected int[]                 sSortedColumns;
    
    private boolean bIgnoreFilter				= false;
    /**
     * True until the first column build in setEntitySet. refresh and refreshData set it back to
     * true so that the columns are rebuilt.
     */
    private boolean bPreAutoFormat 				= true;
    private boolean bPostAutoFormat 		   	= true;
    private boolean bPreFormatted				= false;
    private boolean bShowContextMenu           	= true;
    private boolean bOnlyTransferChangesWhenSave= false;
    private boolean bOpenOnEnterKey          	= true;
    private boolean bDeleteOnKeyDelete			= true;
    private boolean allowDelete;
    private boolean bEnableDoubleClick        	= true;
    private boolean bSortOnHeaderClick         	= true;
    private int     defaultGroupMode            ;
    /**
     * Guards refresh against a nested call: while one refresh is running, a second call skips the
     * reload and the reselection.
     */
    private boolean isRefreshing = false;
    private boolean isCardStyle = false;
    
    private AppOID  suppressAttribute;
    /**
     * One entry per loaded record, in recordset order; each holds the row oid and one GridField
     * per control column. This list is the model passed to the control, so rows added or removed
     * here appear only after refreshData.
     */
    protected List<GridRecordSet>    gridRecordset;
    /**
     * Rows of code entities keyed by their oid, filled by formatColumn for code-reference columns
     * and read by copyValue to turn a stored code id into text and an icon. Cleared whenever the
     * columns are rebuilt and in clean.
     */
    private Map<AppOID, GridRecordSet.CodeValue> codeValueList = new HashMap<AppOID, GridRecordSet.CodeValue>();
    /**
     * Static, so a style sheet chosen in one grid view applies to every instance; createPrintInfo
     * appends ".xsl" to it.
     */
    private static String currentStyleSheet = "Table"; //$NON-NLS-1$
    
    /**
     * Divisor from a stored field width to a column width: a stored width of 1400 gives a column
     * width of 100.
     */
    public static final int colWidthMappingFactor = 14;
    
    /**
     * Constructor for a table (multi selection possible).
     */
    public AppGridView(Composite parent)
    {
        // Multi-selection is on by default, so getItems(2) returns every selected row rather than
        // only the first.
        this(parent, true);
    }
    
	/**
	 * Constructor for a table.
	 * 
	 * @param bMultiSelection if true multiple rows can be selected
	 */
	public AppGridView(Composite parent, boolean bMultiSelection)
	{
		this(parent, bMultiSelection, false);		// default false: not card style
	}

	public AppGridView(Composite parent, boolean bMultiSelection, boolean isCardStyle )
	{
		// Card mode has no tree control, so there double-click is caught by a plain mouse
		// listener, and the column resize and header listeners are attached only in grid mode.
		super(parent, SWT.NONE);
		if (isCardStyle) {
			gCtrl = new CardViewer(this, bMultiSelection);
			this.isCardStyle = true;
			gCtrl.getControl().addMouseListener(new MouseAdapter(){
		        @Override
		        public void mouseDoubleClick(MouseEvent e)
		        {
		            if (bEnableDoubleClick)
				    {
				        Shell shell = getShell();
				        try
				        {
				            AppCursor.openWaitCursor(shell);
			                // Opens with selection style 2, the style getItems reads as every
			                // selected row when multi-select is on and otherwise only the first
			                // selected row. The wait cursor is closed in finally, so it is removed
			                // even if opening throws.
			                openItems(2);
				        }
				        finally
				        {
			                AppCursor.closeWaitCursor(shell);
				        }				        
				    }
		        }	
			});
			
		} else {
			gCtrl = new GridViewer(this, bMultiSelection);
			// Default grid double-click action; it reads bEnableDoubleClick on each event, so
			// setDoubleClick takes effect at once without re-registering anything.
			dcListener = new IDoubleClickListener()
			{
				public void doubleClick(DoubleClickEvent event)
				{
				    if (bEnableDoubleClick)
				    {
				        Shell shell = getShell();
				        try
				        {
				            AppCursor.openWaitCursor(shell);
			                openItems(2);
				        }
				        finally
				        {
			                AppCursor.closeWaitCursor(shell);
				        }				        
				    }
				}			
			};					
			((GridViewer)gCtrl).getTree().addMouseListener(new MouseAdapter(){
						        @Override
						        public void mouseDoubleClick(MouseEvent e)
						        {
						        	if (dcListener != null && ((GridViewer)gCtrl).getSelected().length != 0)
						        		dcListener.doubleClick(null);
						        }	
						
			});
			((GridViewer)gCtrl).addColResizeListener(colResizeListener);
			((GridViewer)gCtrl).addColSelectionListener(colSelectionListener);
		}

		// addKeyListener is overridden below to attach to the grid control, so Enter and Delete
		// are heard on the control itself; gCtrl must already be assigned here. Each action runs
		// under a wait cursor closed in finally.
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.character == SWT.CR && bOpenOnEnterKey)
				{
					Shell shell = getShell();
					try
					{
						AppCursor.openWaitCursor(shell);
						openItems(2);
					}
					finally
					{
						AppCursor.closeWaitCursor(shell);
					}					
				}
				else if (e.character == SWT.DEL && bDeleteOnKeyDelete)
 				{
            		Shell shell = getShell();
					try
					{
						AppCursor.openWaitCursor(shell);
						// Deletion uses the same selection style 2 as opening; bDeleteOnKeyDelete
						// turns this shortcut off without touching the context menu.
						removeItems(2);
					}
					finally
					{
						AppCursor.closeWaitCursor(shell);
					}					
 				}
			}
		});

        // A subclass may override createContextMenu to return null, in which case no menu is
        // attached.
        MenuManager contextMenu = createContextMenu();
        if (contextMenu != null)
            gCtrl.getControl().setMenu(contextMenu.createContextMenu(this));

        setMultiSelect(bMultiSelection);
        // Detaches from the entity set when the widget is disposed, so the set stops calling into
        // a disposed view.
        addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				if(oEntitySet != null)
					oEntitySet.removeEntitySetListener(AppGridView.this);				
			}			
		});
		
		// Drag offers move and copy of an AppDataObject that carries both the selected oids and
		// their text as header plus tab-separated rows. When getItems returns null, event.data is
		// left unset.
		DragSource source = new DragSource(gCtrl.getControl(), DND.DROP_MOVE | DND.DROP_COPY);
		source.setTransfer(new Transfer[] { AppDataObjectTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter()
		{
			public void dragSetData(DragSourceEvent event)
			{
				AppOID[] oids = getItems(2);
				if (oids != null)
				{
					AppDataObject dataObject = new AppDataObject(getEntitySet(), oids);
					dataObject.setData(getClipString(true, "\t", LINE_SEPARATOR)); //$NON-NLS-1$
					event.data = dataObject;
				}
			}
		});
	}

	public Control getDropTargetControl()
	{
		return gCtrl.getControl();
	}

	public void addKeyListener(KeyListener listener)
	{
		gCtrl.getControl().addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener)
	{
		if (gCtrl != null)
			gCtrl.getControl().removeKeyListener(listener);
	}
	
	/**
	 * Called by colResizeListener in grid mode; empty here so that subclasses can react to column
	 * resizing.
	 */
	protected void onColResize(Event e)
	{
		
	}
	
	/**
	 * Called by colSelectionListener when a column header is selected in grid mode; empty here for
	 * subclasses.
	 */
	protected void columnHeaderSelection(Event e)
	{
		
	}
	
	@Override
	public void setMultiSelect(boolean b)
	{
		super.setMultiSelect(b);
		// super.setMultiSelect runs in the superclass constructor path before gCtrl may exist,
		// hence the null check.
		if (gCtrl != null)
			gCtrl.setMultiSelect(b);
	}

	/**
	 * Swaps the shown set. Redraw is off and a wait cursor is shown for the whole swap, and both
	 * are restored in finally. The old set loses this listener before the new one gains it, so its
	 * events stop arriving here. A null set leaves the current rows and columns in place.
	 */
	public final void setEntitySet(IAppEntitySet entitySet)
	{
		try
		{
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(false);
			
			AppCursor.openWaitCursor(this);
			
			if (oEntitySet != null)
				oEntitySet.removeEntitySetListener(this);

			oEntitySet = entitySet;
			if (oEntitySet != null)
			{
				oEntitySet.addEntitySetListener(this);
				
				if (bPreAutoFormat)
				{
					// Columns are built only on the first call, or after setPreAutoFormat(true);
					// later calls reuse them because the flag is dropped here.
					preLoadAutoFormat();
					bPreAutoFormat = false;
				} 

				// Must come after the column build: buildGridRecordSet sizes each row by
				// gCtrl.getColumns, so rows built before the columns would have no fields.
				gridRecordset = buildGridRecordSet(oEntitySet.getRecordset());
				refreshData();
				moveFirst(); 
			}
		}
		finally
		{
			AppCursor.closeWaitCursor(this);
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(true);
		}
	}

	/**
	 * Rebuilds every column from the entity set's attribute selection. The model, columns and code
	 * cache are cleared first, then one column per caption is added in selection order, so column
	 * i matches attribute path i. Any exception is logged and leaves the columns built so far;
	 * oEntitySet must be non-null.
	 */
	protected void preLoadAutoFormat()
	{
		if (bPreAutoFormat)
		{
			try
			{
				if (gCtrl != null)
					gCtrl.getControl().setRedraw(false);

				clearPreLoadAutoFormat();

				AppAttributeSelection selection = oEntitySet.getAttributeSelection();
				AppDictionary dict = AppUIManager.getSession().getDictionary();
				String[] captions = dict.translateAttributeSelection(selection);
				AppOID[][] as = selection.getAttribsSet();
				AppIntList lSortedColumns = new AppIntList(captions.length, 5);

				for (int i = 0; i < captions.length; i++)
				{
					AppFieldInfo fi = new AppFieldInfo(as[i]);
					AppOID[] attrib = as[i];
					// Only the first element of the path decides whether the column is an ordering
					// column.
					AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attrib[0]);

					if (ai.isOrderingAttribute())
						lSortedColumns.add(i);

					// For a column of system type 372965377 whose path ends at the target entity's
					// ordering attribute, the column is hidden while still being built and added.
					if (ai.getSystemType() == 372965377L)
					{
						AppOID orderAttrib = ai.getEntityToInfo().getOrderingAttributeID();
						if (Utils.equals(orderAttrib, attrib[attrib.length - 1]))
							fi.setVisible(false);
					}
					IColumn column = formatColumn(captions[i], oEntitySet.getEntityInfo(), fi, selection);
					gCtrl.addColumns(new IColumn[] { column });
				}
				// Replaces the previous sort list, so columns sorted by an earlier build are
				// dropped.
				sSortedColumns = (int[]) lSortedColumns.toIntArray();
			} catch (Exception exp)
			{
				AppLog.log(exp);
			} finally
			{
				if (gCtrl != null)
					gCtrl.getControl().setRedraw(true);
			}
		}
	}

	
    /**
     * Grid mode only; each column in sSortedColumns gets an ascending sort. arrange runs inside
     * the same setInColumnResize(false)/(true) bracket that formatColumn uses around width changes
     * it makes itself.
     */
    protected void postLoadAutoFormat()
    {
    	if (!(gCtrl instanceof GridViewer))
    		return;
        if (sSortedColumns != null)
        {
            for (int i = 0; i < sSortedColumns.length; i++)
            {
            	((GridViewer)gCtrl).setColumnSorting(sSortedColumns[i],IColumn.Order.ASC);
            }
        }        
        getGridViewer().setInColumnResize(false);
        getGridViewer().arrange();
        getGridViewer().setInColumnResize(true);

    }

	/**
	 * Builds the fixed menu of new, open, report style, preview, print, multi-update and delete;
	 * whether each item is enabled is worked out again each time the menu is about to show.
	 */
	protected MenuManager createContextMenu()
	{
		MenuManager contextMenu = new MenuManager();

		IAction newAction = DataViewerActionFactory.createNewAction(this);
		contextMenu.add(newAction);
		contextMenu.add(new Separator());

		IAction openAction = DataViewerActionFactory.createOpenAction(this);

		contextMenu.add(openAction);
		contextMenu.add(new Separator());

		IAction printAction = DataViewerActionFactory.createPrintAction(this);
		IAction ppreAction = DataViewerActionFactory.createPrintPreviewAction(this);
        ReportStyleAction rsAction = new ReportStyleAction(this);
        MenuManager menuManager = new MenuManager(rsAction.getText());
        rsAction.attach(menuManager);
        contextMenu.add(menuManager);		
		contextMenu.add(ppreAction);
		contextMenu.add(printAction);
		contextMenu.add(new Separator());

		IAction openMultiUpdateAction = DataViewerActionFactory.createMultiUpdateAction(this);

		contextMenu.add(openMultiUpdateAction);
		contextMenu.add(new Separator());

		IAction delAction = DataViewerActionFactory.createDeleteAction(this);

		contextMenu.add(delAction);

		contextMenu.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				// More than one selected row switches the open label and is required for
				// multi-update.
				boolean bMultiSelect = getSelectionCount() > 1;
				boolean bInsertAllowed = true;
				boolean bViewAllowed = false;
				boolean bDeleteAllowed = false;
				boolean bModifyAllowed = false;
        		boolean bMultiUpdate = getMultiSelect();

        		AppOID selID = getSelectedID();
				if (getEntityInfo() != null)
				{
					AppEntityInfo selEntityInfo = getEntityInfo(getSelectedID());

					AppEntityHome home = AppUIManager.getSession().getEntityHome(getEntityInfo().getID());
					
					// Insert needs a writable view, a selected row whose entity is not abstract
					// (or no selected row) and a home that allows insert.
					bInsertAllowed = !getReadOnly() && ((selEntityInfo == null || (selEntityInfo != null && !selEntityInfo.isAbstract())) && home.insertAllowed());

					// Views that are IEntityInfoView can narrow insert further, never allow
					// multi-update, and take the new item's label and icon from the view rather
					// than from the entity.
					if (AppGridView.this instanceof IEntityInfoView)
					{
						IEntityInfoView eiv = (IEntityInfoView) AppGridView.this;
						bInsertAllowed = bInsertAllowed && eiv.insertAllowed();
                        bMultiUpdate = false;
                        newAction.setText(AppUIManager.getLabelText(2246L) + " " + eiv.getText()); //$NON-NLS-1$
                        newAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(eiv.getImage(), 16));
					}
					else if (selEntityInfo != null)
					{
						newAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(selEntityInfo, 16));
                        newAction.setText(AppUIManager.getLabelText(2246L) + " " + selEntityInfo.getText()); //$NON-NLS-1$
					}
					else 
					{
						newAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(getEntityInfo(), 16));
						newAction.setText(AppUIManager.getLabelText(2246L) + " " + getEntityInfo().getText()); //$NON-NLS-1$
					}
					
					bViewAllowed = selID != null && home.viewAllowed();
					
					// The whole && chain is the condition of the ?: operator, so when the view is
					// read-only, has no set or has no selection, the result is false without
					// calling getProperties.
					bDeleteAllowed = !getReadOnly() && getEntitySet() != null && selID != null ? getEntitySet().getProperties(selID).deleteAllowed() : false;
					bModifyAllowed = !getReadOnly() && getEntitySet() != null && selID != null ? getEntitySet().getProperties(selID).modifyAllowed() : false;
				}
				else
				{
					// Without entity info only insert is forced off; view, delete and modify keep
					// their false defaults.
					bInsertAllowed = false;
				}

            	openAction.setText(!bMultiSelect ? AppUIManager.getLabelText(1000076L) : AppUIManager.getLabelText(1000766L));
				
				newAction.setEnabled(bInsertAllowed);
				delAction.setEnabled(bDeleteAllowed);
				openAction.setEnabled(bViewAllowed);

                // Multi-update needs all of: a multi-select view that is not an IEntityInfoView,
                // more than one selected row, modify rights on the first selected row and the
                // role's update-all right.
                openMultiUpdateAction.setEnabled(bMultiUpdate && bMultiSelect && bModifyAllowed && AppUIManager.getSession().getRoleInfo().updateAllAllowed());				
			}
		});
		return contextMenu;
	}
	
	
	/**
	 * Builds one column for a field and returns it even if a later step fails; the error is then
	 * logged and shown, and the column keeps only the settings applied so far. For code-reference
	 * columns it also loads every row of the code entity into codeValueList.
	 */
	protected IColumn formatColumn(String caption, AppEntityInfo ei, AppFieldInfo fi, AppAttributeSelection selection)
	{
        GridViewColumn column = null;
        try
        {
            AppAttributeInfo    attribInfo = fi.getAttributeInfo();
            boolean             isOrderedCodeText = AppCodes.isOrderedCodeText(fi);
            AppAttributeInfo    attribInfoCodeText = isOrderedCodeText ? fi.getAttributeInfoOrderedCodeText() : attribInfo;
            // For ordered code text the system type comes from the code text attribute, so a text
            // column over an ordered code is still treated as a code reference below.
            long                lSystemType = isOrderedCodeText ? attribInfoCodeText.getSystemType() : attribInfo.getSystemType();
            Class               typeClass = attribInfo.getTypeClass();
            int                 dispFormat = fi.getDisplayFormat(AppUIManager.getSession());
            String              sCaption = (caption == null) ? attribInfo.getText() : caption;
            
            sCaption = AppUtilities.toCaptionWithoutAmpersand(sCaption);
            // A GridViewColumn is made first and replaced in card mode, so card columns receive
            // every setting that follows.
            column = new GridViewColumn( sCaption );
            if ( isCardStyle ) {
            	column = new CardViewColumn( sCaption );
            }
            if (typeClass.equals(AppTime.class))
            {
                column.setType(java.util.Date.class);
            }           
            else if (typeClass.equals(AppDate.class))
            {
                column.setType(java.util.Date.class);

            }           
            else if (typeClass.equals(AppDateTime.class))
            {
                column.setType(java.util.Date.class);
            }

            // Primitive type 0 gives a Double column, and primitive type 2 gives an icon column
            // when the attribute is named "icon" in any letter case; this can override a Date type
            // set just above.
            if (attribInfo.getPrimitiveType() == 0)
            {
            	column.setType(java.lang.Double.class);
            }  
            else if (attribInfo.getPrimitiveType() == 2)
            {
            	column.setIconColumn(attribInfo.getName().equalsIgnoreCase("icon")); //$NON-NLS-1$
            }
            
            column.setSortable(getSortOnHeaderClick());
            
			// A column whose attribute path starts with suppressAttribute is hidden for this view
			// only.
			boolean suppress = getSuppressAttribute() != null && fi.getAttribute() != null && fi.getAttribute().length > 0 && getSuppressAttribute().equals(fi.getAttribute()[0]);
						
			boolean visible = fi.getVisible(AppUIManager.getSession().getRoleInfo(), ei) && attribInfo.getVisible() && !suppress;
            // SHOWIDINGRID shows hidden columns too, but width, description and the time zone hook
            // below are set only for columns that are really visible.
            column.setVisible(visible || AppCompilerDirectives.SHOWIDINGRID);
                        
            if (visible)
            {
               // A positive stored width is scaled by colWidthMappingFactor; zero or a negative
               // width leaves the column to fit its contents.
               if (fi.getWidth() > 0)
               {
            	   getGridViewer().setInColumnResize(false);
                   column.setWidth(fi.getWidth()/colWidthMappingFactor);
                   getGridViewer().setInColumnResize(true);
               }
               else
               {
                   column.setAutoFit(true);
               }
               column.setDescription(AppUIManager.getLabelText(1000049L)+ ": " + sCaption); //$NON-NLS-1$
               
               if (attribInfo.getPrimitiveType() == 1)
               {                  
                   // Each visible column of primitive type 1 registers this view for time zone
                   // changes, which then call refreshData; clean removes the listener again.
                   AppTimeZone.addListener(this);
                   column.setType(java.util.Date.class);
               }
            }            
            column.setAlignment(IColumn.Alignment.valueOf(SWTUtils.toSWTAlignment(fi.getAlignment())));

            // Display format 3001 hides the column even if it passed the visibility rules, and
            // 1004 shows it as a checkbox column.
            if (dispFormat == 3001)
                column.setVisible(false);
            else if (dispFormat == 1004)
            {
                column.setCheckable(true);
            }
            GridRecordSet.ColumnDataType cd = new GridRecordSet.ColumnDataType(ei, fi, selection);  
            column.setColumnDataType(cd);
            // construct a hold list of code values to display icons
            if (lSystemType == 372965377L)
            {
                AppEntityInfo oEntityTo = (isOrderedCodeText ? attribInfoCodeText : attribInfo).getEntityToInfo();
                if ( oEntityTo.isCode() )
                {
                    // Fields 0 to 3 of the loaded recordset follow this put order: primary key,
                    // default show text, icon, and for ordered codes the ordering value. The empty
                    // AppWhere loads every code row.
                    AppAttributeSelection as = new AppAttributeSelection();
                    as.putValue(oEntityTo.getPrimaryKeyID());
                    as.putValue(oEntityTo.getDefaultShowAttributeID());
                    as.putValue(oEntityTo.getIconAttributeID());
                    if (AppCodes.isOrderedCode(attribInfo))
                    {
                        as.putValue(oEntityTo.getOrderingAttributeID());
                        // Ordered code columns are typed int because getValue returns the code's
                        // ordering number for them.
                        column.setType(int.class);
                    }
                    AppRecordset rst = AppUIManager.getSession().getEntityHome(oEntityTo.getID()).load(as, new AppWhere());
                    AppField[] fs = rst.getFields();
                    AppField fObjectID = fs[0];
                    AppField fText = fs[1];
                    AppField fIcon = fs[2];
                    AppField fOrdering = (AppCodes.isOrderedCode(attribInfo)) ? fs[3] : null;
                    boolean showIcon = ViewUtils.getShowPicturesInViews();
                    
                    if (rst.getRecordCount() > 0)
                    {
                        rst.moveFirst();
                        while(!rst.getEOF()) 
                        {
                            // Code rows with null or empty text are skipped, so copyValue finds no
                            // cache entry for them and stores an empty CodeValue.
                            if (fText.getString() != null && fText.getString().length() > 0)
                            {
                                Image icon = null;
                                if (showIcon)
                                    icon = AppUIManager.getImageProvider().getIcon(fIcon.getString());
                                
                                GridRecordSet.CodeValue codeValue = 
                                    new GridRecordSet.CodeValue(
                                        new AppOID(fObjectID.getLong()), 
                                        fText.getString(), 
                                        icon);
                                
                                if (fOrdering != null)
                                    codeValue.ordering = fOrdering.getInt();
                                
                                // A code id already in the cache is overwritten, so when two
                                // columns refer to the same code entity the last load wins.
                                codeValueList.put(codeValue.id, codeValue);                                   
                            }
                            rst.moveNext();
                        }
                    }
                }
            }                     
        }
        catch ( Throwable t )
        {
            AppLog.log(t);
            AppMessageBox.showError(t);        
        }
		return column;
	}
	
	/**
	 * Replaces rather than adds: only one double-click listener is kept.
	 */
	public void addDoubleClick(IDoubleClickListener listener)
	{
		this.dcListener = listener;
	}	

	public void editCopy()
	{
		// IEntityInfoView views do not take part in copy and paste.
		if (!(this instanceof IEntityInfoView))
			ViewUtils.editCopy(this);
	}
	
	public void editPaste()
	{
		if (!(this instanceof IEntityInfoView))
			ViewUtils.editPaste(this);
	}
		
	/**
	 * row indexes gridRecordset in load order, while col indexes the control's columns. Hidden or
	 * missing columns give "" so that exported text carries no hidden values.
	 */
	public String getFieldValueAsString(int row, int col) 
	{
		List<GridRecordSet> rows = getRecordSet();
		GridRecordSet rowRecord = rows.get(row);
		IColumn column = gCtrl.getColumnAt(col);
		if(column != null && column.isVisible())
			return column.getLabel(rowRecord);
		else
			return "";
	}
	
	public DataObject getSelectedDataObject()
	{
		// Uses selection style 2, so the data object holds every selected row when multi-select is
		// on.
		AppOID[] oids = getItems(2);
		if (oids != null)
		{
			DataObject oDataObject = new DataObject();
			String sText = getClipString(true, "\t", LINE_SEPARATOR); //$NON-NLS-1$
			oDataObject.addData(sText);
			oDataObject.addData(new AppDataObject(getEntitySet(), oids));
			return oDataObject;
		}
		return null;
	}
	
	/**
	 * The header line lists only visible columns, each followed by the delimiter, so it ends with
	 * one: visible columns Name and City give "Name\tCity\t" and then the row delimiter. Each
	 * selected row then follows as the control formats it.
	 */
	private String getClipString(boolean includeHeaders, String columnDelimeter, String rowDelimeter)
	{
		StringBuilder buf = new StringBuilder();	

		int columnCount = gCtrl.getColumnCount();
		
		if(includeHeaders)
		{
			for (int i = 0; i < columnCount; i++) 
			{
				IColumn column = gCtrl.getColumnAt(i);
				if(column.isVisible())
					buf.append(column.getColumnHeaderText()).append(columnDelimeter);
			}
			buf.append(rowDelimeter);
		}
				
		String[] selection = gCtrl.getSelectedAsString(columnDelimeter);
		for (int i = 0; i < selection.length; i++) 
			buf.append(selection[i]).append(rowDelimeter);
			
		return (buf.toString());
	}
	
    protected void clearPreLoadAutoFormat()
    {
    	if (gCtrl != null)
        {
            // The model is cleared along with the columns because each row's fields are laid out
            // by column position.
            gCtrl.clearModel();
            gCtrl.clearColumns();            
        }
    	
        if (codeValueList != null)
            codeValueList.clear();
    }
    
	
    protected void alignColumn(TreeColumn c, int align)
    {
        if ( c != null )
        {
            c.setAlignment ( align );
        }
    }

    public void clearAll ()
    {
    }

	public IAppViewInfo getViewInfo()
	{
		return info;
	}

	/**
	 * Loads a fresh entity set through the entity's home, using the view's own where merged with
	 * the filter's where unless the filter is ignored. updateStatus runs even when there is no
	 * home. A view with no filter gets an empty filter for its entity after the first load, so
	 * later loads merge that one; getViewInfo must be non-null.
	 */
	public void load()
	{
		try
		{
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(false);

			IAppViewInfo vi = getViewInfo();
			AppEntityHome home = AppUIManager.getSession().getEntityHome(vi.getEntityInfo().getID());
			
			if (home != null)
			{
				AppAttributeSelection as = vi.toAttributeSelection();
				AppWhere where = new AppWhere();
				if(getWhere() != null)
					where.merge(getWhere());
				
				if (vi.getFilterInfo() != null && !getIgnoreFilter())
			        where.merge(vi.getFilterInfo().getWhere(AppUIManager.getSession()));
		        
	            	IAppEntitySet entitySet = home.find(as, where);
	            	setEntitySet(entitySet);
			}
			updateStatus();

			if (vi.getFilterInfo() == null)
			    vi.setFilterInfo(new AppFilterInfo(getEntityInfo().getID()));
		}
		finally
		{
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(true);
		}
	}

	/**
	 * Refreshes the existing entity set in place instead of replacing it. The filter's where is
	 * merged before getWhere, the reverse of load. When info is non-null an entity set must
	 * already be present.
	 */
	public void reload()
	{
		try
		{
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(false);

	        AppCursor.openWaitCursor(this);
	        if (info != null)
	        {
	            AppWhere w = new AppWhere();
	            if (info.getFilterInfo() != null && !getIgnoreFilter())
	                w.merge(info.getFilterInfo().getWhere(AppUIManager.getSession()));
	            if (getWhere() != null)
	                w.merge( getWhere());
	            getEntitySet().refresh(info.toAttributeSelection(), w);
	        }
		}
		finally
		{
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(true);
	        AppCursor.closeWaitCursor(this);
		}
	}

	public void setViewInfo(IAppViewInfo vi)
	{
	}

	/**
	 * With a selection, returns the entity of the first selected row. If several rows are selected
	 * in an abstract set and they belong to different entities, the set's own entity is returned
	 * instead: rows of entities 5, 5, 7 give the set's entity, rows of 5, 5, 5 give entity 5.
	 * Without a set it falls back to the view info, or null.
	 */
	public AppEntityInfo getEntityInfo()
	{
		if(oEntitySet != null)
		{
			if(getSelectedID() != null)
			{
				AppOID[] oids = getItems(2);
				if (oids != null && oids.length > 1 && oEntitySet.getEntityInfo().isAbstract())
	            {
	                // 0 means no entity seen yet, so the first oid always sets it.
	                long entity = 0;
	                for (int i = 0; i < oids.length; i++)
	                    if (entity == 0 || oEntitySet.getEntity(oids[i]).longValue() == entity)
	                        entity = oEntitySet.getEntity(oids[i]).longValue();
	                    else
	                        return oEntitySet.getEntityInfo();
	            }
				return AppObjectModel.getEntityInfo(oEntitySet.getEntity(getSelectedID()));
			}
			else if(oEntitySet != null)
			{
				return oEntitySet.getEntityInfo();
			}
		}
		else if(getViewInfo() != null)
		{
			return getViewInfo().getEntityInfo();
		}
		return null;
	}
	
	public AppEntityInfo getEntityInfo( AppOID oid )
	{
		// A null oid asks the set for its own entity instead of a row's entity.
		return oEntitySet != null ? ( oid != null ? AppObjectModel.getEntityInfo(oEntitySet.getEntity(oid)) : AppObjectModel.getEntityInfo(oEntitySet.getEntity())) : null;
	}

	public void setRowColorOdd(Color color)
	{
	}

	public void setRowColorEven(Color color)
	{
	}

	public final IAppEntitySet getEntitySet()
	{
		return oEntitySet;
	}

	public final int getSelectionCount()
	{
		// Counts every selected element, including any that are not GridRecordSet rows.
		return getSelectedItems().length;
	}

	public final void setPreAutoFormat(boolean flag)
	{
		this.bPreAutoFormat = flag;
	}

    public boolean getPreAutoFormat()
    {
		return bPreAutoFormat;
	}
	
	public boolean getPostAutoFormat()
	{
		return bPostAutoFormat;
	}	
	

	public void getGroups()
	{
	}

	public void setDefaultGroupMode(int mode)
	{
		defaultGroupMode = mode;
	}

	public final void setDeleteOnKeyDelete(boolean flag)
	{
		bDeleteOnKeyDelete = flag;
	}

	public final boolean getDeleteOnKeyDelete()
	{
		return bDeleteOnKeyDelete;
	}

	public int getDefaultGroupMode()
	{
		return defaultGroupMode;
	}
		
	public void copyItem()
	{
	    ViewUtils.copyItem(this);
	}
	
	public AppOID getFirstID()
	{
			// Row 0 in the control's display order, which after sorting can differ from the first
			// entry of gridRecordset.
			Object gr = gCtrl.getElementAtRow(0);
			if(gr instanceof GridRecordSet)
				return ((GridRecordSet)gr).oid;
			else
				return null;
	}

	public AppOID getLastID()
	{
			Object gr = gCtrl.getElementAtRow(gCtrl.getRowCount() - 1);
			if(gr instanceof GridRecordSet)
				return ((GridRecordSet)gr).oid;
			else
				return null;
	}

	/**
	 * Works only with exactly one selected row. It returns the row below only when it belongs to
	 * the same entity as the current row, so stepping through a set that mixes entities stops at
	 * the boundary. It returns null when the element there is not a GridRecordSet.
	 */
	public AppOID getNextID()
	{
	    int[] selection = gCtrl.getSelectedIndex();
	    
	    if (selection.length == 1)
	    {	        
	        int selIdx = selection[0];
	        
	    	AppOID nextID;
	    	
	        IAppEntitySet es = getEntitySet();
	        AppOID curEntity = es.getEntity(getSelectedID());
	        
	        Object gr = gCtrl.getElementAtRow(selIdx + 1);
	        if(gr instanceof GridRecordSet)
	    		nextID = ((GridRecordSet)gr).oid;
	        else
	        	return null;

	        AppOID nextEntity = es.getEntity(nextID);
	        if (Utils.equals(curEntity, nextEntity))
	            return nextID;
	    }
	    return null;
	}

	/**
	 * The mirror of getNextID: the row above, with the same single-selection and same-entity
	 * rules.
	 */
	public AppOID getPreviousID()
	{
	    int[] selection = gCtrl.getSelectedIndex();
	    
	    if (selection.length == 1)
	    {	        
	        int selIdx = selection[0];
	        
	    	AppOID prevID;
	        IAppEntitySet es = getEntitySet();
	        AppOID curEntity = es.getEntity(getSelectedID());
	        
	        Object gr = gCtrl.getElementAtRow(selIdx - 1);
	        if(gr instanceof GridRecordSet)
	        	prevID = ((GridRecordSet)gr).oid;
	        else
	        	return null;
	        
	        AppOID prevEntity = es.getEntity(prevID);
	        if (Utils.equals(curEntity, prevEntity))
	            return prevID;
	    }
	    return null;
	}
	
	public AppOID getSelectedID()
	{
		AppOID[] oids = getSelectedItems();
		if (oids.length > 0)
			return oids[0];
		else
			return null;
	}

	/**
	 * An element that is not a GridRecordSet leaves a null slot, so the array length always equals
	 * the number of selected elements.
	 */
	public AppOID[] getSelectedItems()
	{
		Object[] selection = gCtrl.getSelected();
		AppOID[] oids = new AppOID[selection.length];
		for (int i = 0; i < selection.length; i++) 
		{
			if(selection[i] instanceof GridRecordSet)
				oids[i] = ((GridRecordSet)selection[i]).oid;
		}
		return oids;
	}

	public List<GridRecordSet> getRecordSet()
	{		
		return gridRecordset;
	}
	
	public GridViewer getGridViewer()
	{
		return (GridViewer)gCtrl;
	}

	public void moveFirst()
	{
		moveToID(getFirstID());
	}

	public void moveLast()
	{
		moveToID(getLastID());
	}

	public void moveNext()
	{
		moveToID(getNextID());
	}

	public void movePrevious()
	{
		moveToID(getPreviousID());
	}

	/**
	 * Searches in the first column that has a sort order, or in column 0 when none does; casts
	 * gCtrl to GridViewer, so it is for grid mode only.
	 */
	public void moveTo(String searchValue)
	{
		int colIndex = 0;
		int columnCount = gCtrl.getColumnCount();
		
		for (int i = 0; i < columnCount; i++) 
		{
			IColumn.Order order = ((GridViewer)gCtrl).getColumnSorting(i);
			if(order != IColumn.Order.NONE)
			 {
			    	colIndex = i;
			    	break;
			 }
		}
		
		moveTo(colIndex, searchValue);
	}

	/**
	 * Case-insensitive prefix match on each row's raw value, in gridRecordset order; the first
	 * match becomes the only selection. Searching "ab" selects a row whose value is "Abbey". A
	 * null search or no rows does nothing.
	 */
	public void moveTo(int columnIndex, String searchValue)
	{
		if (searchValue == null || gridRecordset == null)
		    return; 
    
		searchValue = searchValue.toUpperCase();        
		for (GridRecordSet grs : gridRecordset) 
		{
			String val = String.valueOf(grs.getValue(columnIndex)).toUpperCase();
			
			if(val.startsWith(searchValue))
			{
				gCtrl.setSelected(new Object[]{grs});
				break;
			}
	    }
	}
	
	public void moveToID(AppOID oid)
	{
		// If no row has this oid, the selection is left unchanged.
		if (oid == null || gridRecordset == null)
		    return; 
   
		for (GridRecordSet grs : gridRecordset) 
		{
			if(oid.equals(grs.oid))
			{
				gCtrl.setSelected(new Object[]{grs});	    
				break;
			}
			
	    }
	}
	
	/**
	 * Compares each row's oid with equals, so gridRecordset must not be null here.
	 */
	public boolean isExistedRecord(AppOID oid)
	{
		for (GridRecordSet grs : gridRecordset) 
			if(grs.oid.equals(oid))
				return true;
		return false;
	}

	public void moveUp()
	{
		// ViewUtils.move receives the neighbour of the same entity; the sort is then re-run so the
		// moved row shows in its new place.
		ViewUtils.move(this, getPreviousID());
	    refreshSort();
	}

	public void moveDown()
	{
		ViewUtils.move(this, getNextID());
		refreshSort();
	}

	/**
	 * Called immediately before refresh processing begins
	 * to notify derivatives that a refresh will soon occur.
	 */
	protected void onBeforeRefresh()
	{
	}

	public void refreshSort()
	{
		((GridViewer)gCtrl).refresh();
	}
	
	/**
	 * Remembers the selected row, rebuilds all columns (setPreAutoFormat(true) forces it), then
	 * refreshes the set with the view's filter merged with getWhere, and reselects the row. Any
	 * exception in the filtered refresh, including the view not being an IAppDataViewer, falls
	 * back to a plain refresh. Redraw, the wait cursor and isRefreshing are reset in finally.
	 */
	public synchronized void refresh()
	{
		if (gCtrl != null)
			gCtrl.getControl().setRedraw(false);

		AppOID currentOID = getSelectedID();
		onBeforeRefresh();
		if (!isRefreshing)
		{
			isRefreshing = true;
			try
			{
				AppCursor.openWaitCursor(this);

				setPreAutoFormat(true);
				preLoadAutoFormat();

				if (oEntitySet != null)
				{
					try
					{
						IAppViewInfo vi = ((IAppDataViewer) this).getViewInfo();
						if (vi != null)
						{
							AppFilterInfo info = vi.getFilterInfo();
							if (info != null)
							{
								AppWhere iWhere = info.getWhere(AppUIManager.getSession());

								// getWhere is merged into the filter's where only when the filter
								// yields one; a null filter where is passed on as it is.
								if (iWhere != null)
									iWhere.merge(getWhere());

								oEntitySet.refresh(vi.toAttributeSelection(), iWhere);
							} else
								oEntitySet.refresh();
						} else
							oEntitySet.refresh();
					} catch (Exception e)
					{
						oEntitySet.refresh();
					}
				}

				if (currentOID != null)
				{
					moveToID(currentOID);
				}

			} catch (Exception e)
			{
				AppDebug.printStackTrace(e);
			} finally
			{
				if (gCtrl != null)
					gCtrl.getControl().setRedraw(true);

				AppCursor.closeWaitCursor(this);
				isRefreshing = false;
			}
		}
	}

	/**
	 * Without a set it only rebuilds the columns. With a set it pushes gridRecordset to the
	 * control, applies the post-load sort and layout if enabled, and reselects the row that was
	 * selected before, since setting the model can drop the selection.
	 */
	public void refreshData()
	{
		try
		{
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(false);
			

			if (oEntitySet == null)
			{
				setPreAutoFormat(true);
				preLoadAutoFormat();
			}
			else
			{
				AppOID selectedID = getSelectedID();
				gCtrl.setModel(gridRecordset);
				
				if(bPostAutoFormat)
					postLoadAutoFormat();
				
				if(selectedID != null)
					moveToID(selectedID);
			}
			
		}
		finally
		{
			if (gCtrl != null)
				gCtrl.getControl().setRedraw(true);
		}
	}

	/**
	 * Matches by the oid's long value and takes only the first row for each id; ids with no row
	 * are ignored. The whole selection is replaced in one call.
	 */
	public void setSelectedItems(AppOID[] ids)
	{
		if(ids == null || gridRecordset == null)
			return;
		
		List<GridRecordSet> selection = new ArrayList<GridRecordSet>();
		for (int i = 0; i < ids.length; i++) 
		{
			for (int j = 0; j < gridRecordset.size(); j++) 
				if(gridRecordset.get(j).oid.longValue() == ids[i].longValue())
				{
					selection.add(gridRecordset.get(j));
					break;
				}
		}
		gCtrl.setSelected(selection.toArray());
	}

	/**
	 * When creating an entity, the window receives a null item id, but its entity info is still
	 * taken from id. Form style 65536 is used only when the shell's current form is an AppDataForm
	 * and bOnlyTransferChangesWhenSave is set.
	 */
	public IAppDataWindow getDataWindow(AppOID id, boolean useToCreateEntity)
	{
	    AppOID itemId = useToCreateEntity ? null : id;
	    int formStyle = 0;
	    
        AppAbstractForm form = (AppAbstractForm) getShell().getData("sd.form.current"); //$NON-NLS-1$
	    if (form instanceof AppDataForm && bOnlyTransferChangesWhenSave)
	        formStyle = 65536;
        
	    IAppDataWindow returnWindow = AppUIManager.createDataWindow(this, getRowEntityInfo(id), itemId, formStyle);
	    if (returnWindow != null)
	        returnWindow.setOnlyTransferChangesWhenSave(bOnlyTransferChangesWhenSave);
        return returnWindow;
	}
	

	
	private AppEntityInfo getRowEntityInfo(AppOID oid)
	{
	    if (oEntitySet == null)
	        return null;
	    
	    return AppObjectModel.getEntityInfo(oEntitySet.getEntity(oid));
	}

	/**
	 * Finds the first selected row's position in gridRecordset and returns that row's raw value
	 * for col; null when nothing is loaded or the selected row is not in the list.
	 */
	public Object getSelectedValue(int col)
	{
		if(gridRecordset != null && gridRecordset.size() > 0)
		{
			int row = -1;
			for (int i = 0; i < gridRecordset.size(); i++)
			{
				if(gridRecordset.get(i).oid.equals(getSelectedID()))
				{
					row = i;
					break;
				}
			}
			
			if(row != -1)
			{
				return  gridRecordset.get(row).getValue(col);
			}
			else
				return null;
				
		}
		else
			return null;
	}

	public void newItem()
	{
	    ViewUtils.newItem(this);
	}
	
	public void openItems(int selStyle)
	{
	    ViewUtils.openItems(this, selStyle);
	}

	public void removeItems(int selStyle)
	{
	    ViewUtils.removeItems(this, selStyle, true);
	}

	public boolean getOnlyTransferChangesWhenSave()
	{
	    return bOnlyTransferChangesWhenSave;
	}
	public boolean getShowContextMenu()
	{
	    return bShowContextMenu;
	}
	
    public void openMultipleUpdate(int selStyle)
    {
        ViewUtils.openMultipleUpdate(this, selStyle);
    }

	/**
	 * Returns array of items selected by criterion
	 * 
	 * @param selStyle selection criterion (all/selected)
	 * @return array of items selected by criterion
	 */
	public final AppOID[] getItems(int selStyle)
	{
		// Unknown styles throw rather than returning an empty array.
		if (!AppSelectionStyleEnum.valid(selStyle))
		{
			throw new RuntimeException("invalid selStyle :" + selStyle); //$NON-NLS-1$
		}

		if (oEntitySet != null)
		{
			AppOID[] oids = (AppOID[]) null;

			switch (selStyle)
			{
			case 2:
			{
				// With multi-select off, style 2 falls through to style 1 and yields at most the
				// first selected row.
				if (getMultiSelect())
				{
					oids = getSelectedItems();
					break;
				}
			}
				
			case 1:
			{
				AppOID selectedID = getSelectedID();
				// An empty array, not null, when nothing is selected.
				oids = (selectedID != null) ? new AppOID[] { selectedID } : new AppOID[0];
				break;
			}
				
			case 3:
				// Style 3 returns every id in the entity set, whether shown or not.
				oids = getEntitySet().getIdList();
				break;
			}
			return oids;
		}
		// With no entity set every style gives an empty array; a valid style other than 1, 2 or 3
		// gives null.
		return new AppOID[]{};
	}

	public void setDoubleClick(boolean flag)
	{
		bEnableDoubleClick = flag;
	}

	public boolean getDoubleClick()
	{
		return bEnableDoubleClick;
	}

	public final void setSortOnHeaderClick(boolean sortOnHeaderClick)
	{
		this.bSortOnHeaderClick = sortOnHeaderClick;
	}

	public boolean getSortOnHeaderClick()
	{
		return bSortOnHeaderClick;
	}

	public void setOnlyTransferChangesWhenSave(boolean flag)
	{
		bOnlyTransferChangesWhenSave = flag;
	}

	/**
	 * Turning the menu on builds a fresh menu; turning it off disposes the current one. Only a
	 * real change acts, so repeated calls with the same flag do nothing.
	 */
	public void setShowContextMenu(boolean flag)
	{
		if(bShowContextMenu != flag)
		{
			bShowContextMenu = flag;
			if(flag)
				gCtrl.getControl().setMenu(createContextMenu().createContextMenu(this));
			else
			{
				Menu m = gCtrl.getControl().getMenu();
				if (m != null && !m.isDisposed())
				{
					m.dispose();
				}
			}
		}
	}

	public void setOpenOnKeyEnter(boolean flag)
	{
		bOpenOnEnterKey = flag;
	}

	/**
	 * Returns the attribute path of a column; colIndex is 1-based.
	 */
	public final AppOID[] getAttribute(int colIndex)
	{
		IAppEntitySet es = getEntitySet();
		if (es != null)
		{
			AppOID[][] attributes = es.getAttributeSelection().getAttribsSet();
			// colIndex 1 maps to attribute path 0; an index past the end gives null.
			if (attributes != null && attributes.length > (colIndex - 1))
				return attributes[colIndex - 1];
		}
		return null;
	}

	public final AppAttributeInfo getAttributeInfo(int colIndex)
	{
		AppOID[] attribute = getAttribute(colIndex);

		if (attribute != null && attribute.length > 0)
		{
			// The last element of the path is the attribute that holds the value shown.
			AppOID attributeID = attribute[attribute.length - 1];
			if (attributeID != null)
				return AppObjectModel.getAttributeInfo(attributeID);
		}
		return null;
	}
	
	/**
	 * Position of the column with this attribute path among the control's columns, which is also
	 * the index into GridRecordSet.fields; -1 when none matches. Every column must be a
	 * GridViewColumn with a data type.
	 */
	public final short getIColumnIndexForAttribute(AppOID[] attribute)
	{
		IColumn[] columns = (IColumn[])gCtrl.getColumns();
		for (short i = 0; i < columns.length; i++)
		{
			AppOID[] attr = ((GridViewColumn)columns[i]).getColumnDataType().fi.getAttribute();
			if(AppUtilities.equals(attr, attribute))
				return i;
		}
		return -1;
	}

	/**
	 * Position of the path in the set's attribute selection, which is also the field index in the
	 * recordset that copyValue reads; -1 when not found or when there is no set.
	 */
	public final short getColumnIndexForAttribute(AppOID[] attribute)
	{
		IAppEntitySet es = getEntitySet();
		if (es != null)
		{
			int index = es.getAttributeSelection().indexOf(attribute);
			return index < 0 ? -1 : (short) index;
		}
		else
			return (short) -1;
	}

	public void timeZoneChanged()
	{
		// Re-pushes the model so that date columns are drawn again.
		refreshData();
	}

	public void selectAll()
	{
		gCtrl.selectAll();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		gCtrl.addSelectionChangedListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		if (gCtrl != null)
			gCtrl.removeSelectionChangedListener(listener);
	}

	public boolean getAllowDelete()
	{
		return allowDelete;
	}

	public void setAllowDelete(boolean flag)
	{
		allowDelete = flag;
	}

	public void entitySetEvent(final IAppEntitySet source, final int eventReason, final Object arg)
	{
		// syncExec blocks the calling thread until the event has been handled on the UI thread, so
		// row updates never run alongside SWT drawing.
		getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				trueEntitySetEvent(source, new Integer(eventReason), arg);
				updateStatus();
			}
		});
	}

	public void trueEntitySetEvent(final IAppEntitySet source, Integer iEventReason, final Object arg)
		{
			int eventReason = iEventReason;
			// arg is the oid of the affected row. -1 stands for no row and -2 for no selection, so
			// the two markers never match each other.
			long id = ((AppOID) arg == null ? -1 : ((AppOID) arg).longValue());
			long selID = (getSelectedID() == null ? -2 : getSelectedID().longValue());
		GridRecordSet gr;
			
			try
			{
				switch (eventReason)
				{
				// Insert appends the new record's row from the set's recordset, pushes the model
				// and selects the new row.
				case 1: // insert
					if (id > -1)
					{
							addNew(id);
							
						refreshData();
                        moveToID(new AppOID(id));
					}
					break;
				case 2: // delete
					// Delete first tries to select the deleted row. Only if the selection then
					// equals it is the row removed, with allowDelete forced true for the removal
					// and restored afterwards; otherwise the model is only pushed again.
					if (id != selID || getSelectionCount() > 1)
						moveToID(new AppOID(id));
					selID = (getSelectedID() == null ? -2 : getSelectedID().longValue());

					if (id == selID)
					{
						boolean flag = getAllowDelete();
						setAllowDelete(true);
							removeRow(id);
						 							
						refreshData();
						setAllowDelete(flag);
					}
					else
					{
							refreshData();
					}
					break;
					
				case 4: // update
						// Update of a row that is not selected tries to select it. If it still is
						// not selected and is not in the list at all, it is treated as a new row
						// and appended.
						if(id != selID)
						{
							moveToID(new AppOID(id));
							selID = (getSelectedID() == null ? -2 : getSelectedID().longValue());
							if (id != selID && !isExistedRecord(new AppOID(id)))
							{
								addNew(id);									
								refreshData();
								break;
							}
						}
							
						selID = (getSelectedID() == null ? -2 : getSelectedID().longValue());
					if (id == selID)
					{
						if(selID > 0)
						{								
							// The selected row's values are re-read from the recordset; the model
							// is pushed again only when updateSelected reports true.
							gr = getRow(selID);
							
							if(((GridViewer)gCtrl).updateSelected(new Object[]{gr}))
								refreshData();
						}
					}
					else
					{
							refreshData();
					}
					break;
				case 64: // refresh
						// Refresh rebuilds every row from the set's current recordset against the
						// existing columns.
						gridRecordset = buildGridRecordSet(oEntitySet.getRecordset());

						refreshData();

					break;
				}

			} catch (Throwable t)
			{
				AppMessageBox.showError(t);
			}

		}
	

	/**
	 * Walks the recordset from its first record and makes one row per record, with one slot per
	 * control column filled by copyValue. The shared field array is read after each move, so it
	 * gives the current record's values: 3 records and 4 columns give 3 rows of 4 fields. An empty
	 * recordset gives an empty list.
	 */
	protected List<GridRecordSet> buildGridRecordSet(AppRecordset rs)
	{
		List<GridRecordSet> gridrecords = new ArrayList<GridRecordSet>();
		if (rs.getRecordCount() > 0)
		{
			rs.moveFirst();
			AppField[] fields = rs.getFields();
			int row = rs.getRecordCount();
			IColumn[] columns = gCtrl.getColumns();
			int colcount = columns.length;
            for (int i = 0; i < row; i++)
			{
				GridRecordSet gr = new GridRecordSet(colcount);
				for (int j = 0; j < colcount; j++)
					copyValue(gr, fields, j);
				gridrecords.add(gr);
				rs.moveNext();
			}
		}
		return gridrecords;
	}

	/**
	 * Finds the row by oid, moves the recordset to that record and copies every column again; null
	 * when the row is not in the list. If the record is no longer in the recordset, copyValue
	 * returns early and the old values stay.
	 */
	protected GridRecordSet getRow(long oid)
	{
		GridRecordSet updatedGr = null;
		for (int i = 0; i < gridRecordset.size(); i++)
		{
			if (gridRecordset.get(i).oid.longValue() == oid)
			{
				updatedGr = gridRecordset.get(i);
				break;
			}
		}
		if (updatedGr != null)
		{
			AppOID updatedOID = new AppOID(oid);
			int colCount = gCtrl.getColumnCount();
			AppField[] fields = moveToSDrs(updatedOID);

			for (int i = 0; i < colCount; i++)
				copyValue(updatedGr, fields, i);

			return updatedGr;
		} else
			return updatedGr;
	}

	/**
	 * Nothing is added when the recordset has no record with this oid. The oid is set here
	 * directly as well as by the primary-key column in copyValue.
	 */
	protected void addNew(long oid)
	{
			int colCount = gCtrl.getColumnCount();
			AppField[] fields = moveToSDrs(new AppOID(oid));
		if(fields == null)
			return;
			GridRecordSet newGr = new GridRecordSet(colCount);

			newGr.setOid(new AppOID(oid));
			for (int i = 0; i < colCount; i++)
				copyValue(newGr, fields, i);

			gridRecordset.add(newGr);
	}

	/**
	 * Copies one value from the recordset into slot idx of a row. idx is the control column, while
	 * colpos is that column's position in the recordset, so the two orders can differ. Columns
	 * with no data type, or whose attribute is not in the selection, are left empty.
	 */
	protected void copyValue(GridRecordSet gr, AppField[] fields, int idx)
	{
		GridViewColumn column = ((GridViewColumn) gCtrl.getColumnAt(idx));
        if (column.getColumnDataType() == null) 
            return;
		AppFieldInfo fi = column.getColumnDataType().getFieldInfo();
		AppEntityInfo ei = column.getColumnDataType().getEntityInfo();
		int colpos = column.getColumnIndex();
		
		if(colpos == -1 || fields == null)
			return;
		
		AppField field = fields[colpos];
	    AppAttributeInfo attribInfo = fi.getAttributeInfo();
        boolean isOrderedCodeText = AppCodes.isOrderedCodeText(fi);
        AppAttributeInfo attribInfoCodeText = isOrderedCodeText ? fi.getAttributeInfoOrderedCodeText() : attribInfo;
        long lSystemType = isOrderedCodeText ? attribInfoCodeText.getSystemType() : attribInfo.getSystemType();
	    int type = field.getType();
	    int primitiveType = attribInfo.getPrimitiveType();   
		switch (type)
		{
			// Field type 1 is read as a boolean, and null stays null.
			case 1 :
				if (field.isNull())
				{
					gr.setField(null, null, idx);
				} 
				else
				{
					boolean value = field.getBoolean();
					gr.setField(null, Boolean.valueOf(value),idx);
				}
				break;

			// Field type 2 becomes Float for primitive type 0 and Integer otherwise.
			case 2 :
				if (primitiveType == 0) 
						gr.setField(null, new Float(field.getFloat()),idx);
				else
						gr.setField(null,new Integer(field.getInt()),idx);
				break;
	
			case 3 :
				gr.setField(null, new Long(field.getLong()), idx);
				break;

			case 4 :
			        double doubleValue = field.getDouble();
			        // For system type 157308 the double holds an entity id, which is looked up
			        // among the column entity and all its descendants; the cell gets that entity's
			        // icon and text. The column entity is the target of the second-to-last
			        // attribute, or the view's entity for a one-step path. No match leaves the
			        // slot empty.
			        if (lSystemType == 157308L)
                    {
			            AppOID[] attribute = fi.getAttribute();
			            AppEntityInfo entityInfo = attribute.length > 1 ? AppObjectModel.getAttributeInfo(attribute[attribute.length - 2]).getEntityToInfo() : ei;
                        AppEntityInfo[] eis = entityInfo.getChildrenRecursive(true);
                        for (int iter = 0; iter < eis.length; iter++)
                        {
                            if ((eis[iter].getID()).longValue() == (long) doubleValue)
                            {
                                Image image = AppUIManager.getImageProvider().getImage(eis[iter], 16);
                                gr.setField(image, eis[iter].getText(), idx);
                                break;
                            }
                        }
                        break;
                    }
                    else if (lSystemType == 372965377L)                    
                    {
                        // For a code reference the double is the code's oid. A cached entry
                        // supplies text and icon; a missing one gets an empty CodeValue so the
                        // cell still holds a CodeValue.
                        AppEntityInfo oEntityTo = (isOrderedCodeText ? attribInfoCodeText : attribInfo).getEntityToInfo();
                        if ( oEntityTo.isCode() )
                        {
                            GridRecordSet.CodeValue cv = codeValueList.get(new AppOID((long) doubleValue));
                            if (cv != null)
                                gr.setField(cv.icon, cv, idx);
                            else
                            {
                                cv = new GridRecordSet.CodeValue(null, null, null);
                                gr.setField(null, cv, idx);
                            }
                        }
                        break;
                    }
                    else if (lSystemType == 372965381L && colpos == oEntitySet.getPrimaryKeyColumnNr())
                    {
                        // For the primary key column, copyValue also sets the row's oid, and this
                        // is how rows built by buildGridRecordSet get their oid.
                        gr.setOid( new AppOID((long) doubleValue));
			            gr.setField( new Double(doubleValue), idx);
                        break;
                    }
                    else if (primitiveType == 3)
                    {
                        // Primitive type 3 gives true for 1.0, false for any other non-null value,
                        // and null for null.
                        gr.setField(null, (doubleValue == 1.0d) ? Boolean.TRUE : (!field.isNull() ? Boolean.FALSE : null), idx);
                        break;               
                    }
			        gr.setField(null, (!field.isNull()) ? new Double(doubleValue) : null, idx);
			        break;

			        
			// Field type 5 is read as a float and stored as Double for primitive type 0, as Float
			// otherwise.
			case 5 :
		        if (primitiveType == 0) 
						gr.setField(null, new Double(field.getFloat()),idx);
				else
						gr.setField(null,new Float(field.getFloat()),idx);
				break;

			case 6 :
				Date date = field.getDate();
				gr.setField(null, date, idx);		 
				break;
				
			case 8 :
				gr.setField(null,field.getMemo(),idx);
				break;

			case 7 : 
			case 10 :
			    if (primitiveType == 2)
				{
			        // A primitive type 2 string gets an icon only in columns marked as icon
			        // columns.
			        Image icon = column.isIconColumn() ? AppUIManager.getImageProvider().getIcon(field.getString()) : null;
                    gr.setField(icon, field.getString(), idx);
                    break;
				}
                else if (lSystemType == 372965377L)
                {                   
                    String svalue = field.getString();
                    if (svalue != null && svalue.trim().length() > 0)
                    {                        
                        AppEntityInfo oEntityTo = (isOrderedCodeText ? attribInfoCodeText : attribInfo).getEntityToInfo();
                        if ( oEntityTo.isCode() )
                        {
                            // Here the code oid is stored as decimal text and parsed; blank text
                            // leaves the cell null.
                            GridRecordSet.CodeValue cv = codeValueList.get(new AppOID(Long.parseLong(svalue)));
                            if (cv != null)
                                gr.setField(cv.icon, cv, idx);
                            else
                            {
                                cv = new GridRecordSet.CodeValue(null, null, null);
                                gr.setField(null, cv, idx);
                            }                            
                        }
                        break;
                    }
                    else
                        gr.setField(null, null, idx);
                }
                break;

			// Field type 9 is skipped and leaves the slot empty; any unlisted type throws.
			case 9 :
				break;
				
			default :
				throw new RuntimeException("not supported data type: " + type); //$NON-NLS-1$
		}
	}

	protected void removeRow(long oid)
	{
			GridRecordSet deletedGr = null;
			for (int i = 0; i < gridRecordset.size(); i++)
			{
				if (gridRecordset.get(i).oid.longValue() == oid)
				{
					deletedGr = gridRecordset.get(i);
					break;
				}
			}
		// Removes the first row with this oid; when none matches, removing null changes nothing.
		gridRecordset.remove(deletedGr);
	}
	

	/**
	 * Scans from the first record, comparing the primary key field, which reflects the current
	 * record after each move. It returns the shared field array positioned on the match, or null.
	 * The returned values are valid only until the recordset moves again.
	 */
	public AppField[] moveToSDrs(AppOID oid)
	{
		int pkCol = oEntitySet.getPrimaryKeyColumnNr();
		AppField fOID = oEntitySet.getRecordset().getField(pkCol);
		AppRecordset sdRs = oEntitySet.getRecordset();
		AppField[] fields = sdRs.getFields();
		
		if (sdRs.getRecordCount() > 0)
		{			
			sdRs.moveFirst();
			while (!sdRs.getEOF())
			{
				if (fOID.getLong() == oid.longValue())
					return fields;
				else
					sdRs.moveNext();
			}
			return null;
		}
		return null;
	}

	public final boolean getIgnoreFilter()
	{
		return bIgnoreFilter;
	}

	public final void setIgnoreFilter(boolean ignoreFilter)
	{
		bIgnoreFilter = ignoreFilter;
	}

	public final AppOID getSuppressAttribute()
	{
		return suppressAttribute;
	}

	public final void setSuppressAttribute(AppOID suppressAttribute)
	{
		this.suppressAttribute = suppressAttribute;
	}
	
	
	/**
	 * Column that reads its cell from a GridRecordSet. Both cached indexes start at -100 meaning
	 * not yet looked up; after the first lookup they keep the result, which is -1 when the
	 * attribute is not found.
	 */
	public class GridViewColumn extends AbstractColumn
	{
		private String		columnCaption;
		private int iColIndex = -100;
		private int colIndex = -100;

		private GridRecordSet.ColumnDataType  dataType;
		private boolean autoFit = false;
		private boolean icon;
		
		
		public GridViewColumn(String caption)
		{
			columnCaption = caption;
		}
		
		public String getColumnHeaderText()
		{
			return columnCaption;
		}
		
		public boolean isIconColumn()
		{
			return icon;
		}
		public void setIconColumn( boolean icon )
		{
			this.icon = icon;
		}
				
		public boolean isAutoFit()
		{
			return autoFit;
		}
		
		public void setAutoFit(boolean autoFit)
		{
			this.autoFit =autoFit;
		}
		
		public void setColumnDataType( GridRecordSet.ColumnDataType cdt )
		{
			this.dataType = cdt;
		}
		public GridRecordSet.ColumnDataType getColumnDataType( )
		{
			return this.dataType;
		}
		
        /**
         * Display format 1 suppresses cell images, except in IEntityInfoView views.
         */
        public Image getImage(Object element)
        {
            if (dataType != null)
            {
                int dispFormat = dataType.fi.getDisplayFormat(AppUIManager.getSession());
                
                if (dispFormat == 1 && !(AppGridView.this instanceof IEntityInfoView))
                    return null;
                
                GridRecordSet.GridField field = getField((GridRecordSet)element);
                if (field != null)
                    return field.image;
            }
            return null;
        }
        /**
         * Returns null for an index out of range, including -1, so callers fall back to empty text
         * or the default label.
         */
        public GridRecordSet.GridField getField(GridRecordSet grs)
        {
        	int colIndex = getIColumnIndex();
        	if(colIndex < grs.fields.length && colIndex >= 0)
        		return grs.fields[colIndex];
        	return null;
        }
        
        public int getIColumnIndex()
        {
            if (iColIndex == -100)
                iColIndex = getIColumnIndexForAttribute( dataType.fi.getAttribute());
            
            return iColIndex;
		}
        
        public int getColumnIndex()
        {
            if (colIndex == -100)
                colIndex = getColumnIndexForAttribute( dataType.fi.getAttribute());
            
            return colIndex;
		}
        /**
         * Builds the display text once per cell and caches it in field.label. Dates are formatted
         * through AppCalendar, gender values stored as Double are converted to an oid first, and
         * strings are shown as they are unless their system type is 372965380. Code values show
         * their text, and everything else goes through the attribute's format. Display format 2001
         * returns null without caching, and a null value caches "".
         */
        public String getLabel(Object element)
		{
			if (dataType != null)
			{
				GridRecordSet.GridField field = getField((GridRecordSet) element);
				if (field != null)
				{
					// cache the display label the first time it is calculated
					if (field.label == null)
					{
						if (field.data != null)
						{
                            AppAttributeInfo attribInfo = dataType.fi.getAttributeInfo();
							int dispFormat = dataType.fi.getDisplayFormat(AppUIManager.getSession());
							
							if (dispFormat == 2001)
							    return null;							
							else if (field.data instanceof Date)
							{

								Date date = (Date) field.data;
								field.label = attribInfo.format(AppUIManager.getSession(), new AppCalendar(date), dispFormat);
							}
                            else if (attribInfo.getAttributeTypeInfo().getTypeClass().equals(AppGender.class) && 
                                field.data instanceof Double)
                            {
                                Object value = ((AppOID)AppDataTypes.get(AppOID.class)).toObject(AppUIManager.getSession(), attribInfo, field.data);
                                field.label = attribInfo.format(AppUIManager.getSession(), value, dispFormat);
                            }
                            else if (field.data instanceof String && attribInfo.getSystemType() != 372965380L)
                            {
                                field.label = (String)field.data;
                            }
							else if (field.data instanceof GridRecordSet.CodeValue)
                            {
                                field.label = ((GridRecordSet.CodeValue) field.data).codeText;
                            }
                            else
							{
							    field.label = attribInfo.format(AppUIManager.getSession(), field.data, dispFormat);
							}
						}
						else
							field.label = ""; //$NON-NLS-1$
					}

					if (field.label != null)
						return field.label;
				}
			}
			return super.getLabel(element);
		}
        
		public void setColumnCaption(String columnCaption)
		{
			this.columnCaption = columnCaption;
		}

    	/**
    	 * Value used for sorting: an ordered code sorts by its ordering number when that is above
    	 * 0, and by its text otherwise. A missing field sorts as "".
    	 */
    	public Object getValue(Object element)
    	{
    		GridRecordSet.GridField field = getField((GridRecordSet)element);
    		if(field != null)
    		{
    			if(field.data instanceof GridRecordSet.CodeValue)
    			{
    				if(((GridRecordSet.CodeValue)field.data).ordering > 0)
    					return ((GridRecordSet.CodeValue)field.data).ordering;
    				else
    					return ((GridRecordSet.CodeValue)field.data).codeText;
    			}
    			else
    				return field.data;
    		}
    		else
    			return "";
    	}
    	
    	/**
    	 * Null until the column has a data type with field info.
    	 */
    	public AppOID getFieldID() 
    	{
    		if (null == dataType || null == dataType.getFieldInfo()) {
    			return null;
    		}
    		else {
    			//Expect an AppFieldInfo object
    			return dataType.getFieldInfo().getID();
    		}
    	}


	}
	   
    /**
     * Used only in card mode; the caption comes from the record, which must be a CardRecordSet.
     */
    private class CardViewColumn extends GridViewColumn implements ICardColumn {

		public CardViewColumn(String caption) {
			super(caption);
		}

		public String getCardCaptionLabel(Object obj) {
            CardRecordSet cr = (CardRecordSet)obj;
			return cr.getCaptionValue();
		}

		public Image getCardCaptionImage(Object obj) {
            CardRecordSet cr = (CardRecordSet)obj;
			return cr.getCaptionIcon();
		}

    }


	/**
	 * The style sheet path is the folder, then the current name, then ".xsl"; with the default
	 * name that ends in table, a separator and Table.xsl. The header is the view info's text, else
	 * the entity's text, else empty.
	 */
	public AppPrintInfo createPrintInfo()
	{
		AppPrintInfo pi = new AppPrintInfo();
		String currentStyleSheet = getCurrentStyleSheet();
		pi.setStyleSheet(currentStyleSheet == null ? null : getStyleSheetFolder() + currentStyleSheet + ".xsl"); //$NON-NLS-1$
		String sHeader = getViewInfo() != null ? getViewInfo().toString() : getEntityInfo() != null ? getEntityInfo().getText() : ""; //$NON-NLS-1$
		pi.getHeader().setCenterText(sHeader);
		return pi;
	}
	
	public String getCurrentStyleSheet()
    {
        return currentStyleSheet;
    }
    public void setCurrentStyleSheet(String styleSheet)
    {
        currentStyleSheet = styleSheet;
    }
	public String getStyleSheetFolder()
    {
        // All grid views share the "table" subfolder of the system style sheet folder.
        return AppSystem.getStyleSheetFolder() + "table" + AppSystem.FILE_SEPARATOR; //$NON-NLS-1$
    }
	
	public void toXML(OutputStream os, AppPrintInfo pi) throws IOException
	{
		ViewUtils.toXML(this, os, pi);
	}
	
    public void toXML(OutputStream os, AppPrintInfo pi, String xmlFileName) throws IOException
    {
    	ViewUtils.toXML(this, os, pi);
    }
	
	public void print(boolean showPrintDialog)
	{
        ViewUtils.print(this, showPrintDialog);
	}
	
	public void preview()
	{
		ViewUtils.printPreview(this);
	}

	public boolean getEnablePrintPreview()
	{
		return true;
	}
	
    public void export(File file, AppExportFileTypeInfo eftInfo, AppProgressBox pb)
    {
    	ViewUtils.export(this, file, eftInfo, pb);
    }

	@Override
	public void clean()
	{
		super.clean();
		// Removes the time zone listener added by formatColumn for date columns.
		AppTimeZone.removeListener(this);
		
		if(gCtrl instanceof GridViewer)
		{
			((GridViewer)gCtrl).removeColResizeListener(colResizeListener);
			((GridViewer)gCtrl).removeColSelectionListener(colSelectionListener);
		}
		
        codeValueList.clear();
        
        if(gridRecordset != null)
        	gridRecordset.clear();
        
		// Detaches from the entity set so its events stop reaching this view before all references
		// are dropped.
		if (oEntitySet != null)
			oEntitySet.removeEntitySetListener(this);
		oEntitySet = null;
		info = null;
		gCtrl = null;
		sSortedColumns = null;
	}
	
    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the GridViewer.
     */
    private Listener colResizeListener = new Listener()
    {
        public void handleEvent(Event event)
        {
            onColResize(event);
        }
    };
    
    /**
     * Forwards header selection to columnHeaderSelection; attached in grid mode only and removed
     * in clean.
     */
    private Listener colSelectionListener = new Listener()
    {
        public void handleEvent(Event event)
        {
        	columnHeaderSelection(event);
        }
    };
}
