/*
 * Shows a project picker above a split pane that holds a task table and a read-only Gantt chart.
 * load queries entities for the current view info and hands the resulting set to the combo, whose
 * onFormat turns it into one item per distinct ID. Choosing an item runs refreshData, which opens
 * that entity, takes a child entity set from it, puts that set in the table and rebuilds the chart
 * events from it. A Hashtable maps each task OID to its GanttEvent, and that map links table
 * selection, chart selection and predecessor connections. The view listens to both the picker's
 * set and the current child set, and events from either trigger a reload or a refresh.
 */
package com.hp.ifc.ui;

import com.hexapixel.widgets.ganttchart.AbstractSettings;
import com.hexapixel.widgets.ganttchart.GanttChart;
import com.hexapixel.widgets.ganttchart.GanttEvent;
import com.hexapixel.widgets.ganttchart.GanttEventListenerAdapter;
import com.hexapixel.widgets.generic.ColorCache;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppGanttViewInfo;
import com.hp.ifc.rep.views.AppProjectViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppProjectView
    extends AppAbstractView
    implements IAppDataViewer, IAppEntitySetListener, IAppEntitySetControl {
  /**
   * Created once when the class loads, from lock_tiny.gif beside this class, and shared by all
   * views; the Gantt settings below return it as the lock image.
   */
  private static final Image LOCK_IMAGE = ImageDescriptor.createFromFile(AppProjectView.class, "lock_tiny.gif").createImage();

  /**
   * refreshData and addPredecessorInfo dereference this without a null check, so a view info must
   * be set before a project is picked.
   */
  private AppProjectViewInfo oViewInfo;

  /**
   * Project list behind the combo; this view is registered as its listener while it is the current
   * set.
   */
  private IAppEntitySet oEntitySet;
  private final AppTableView tableView;
  /**
   * Holds either the project entity set, which onFormat expands into items, or the chosen
   * project's AppOID; getSelectedID reports only the latter.
   */
  private final ComboBoxField cbfSelector;
  private final GanttChart ganttGraph;
  /**
   * Maps each task OID to its chart event. fillGantt fills it, but only for rows that have both
   * dates; table selection and predecessor linking read it.
   */
  private final Hashtable<AppOID, GanttEvent> htItems = new Hashtable<AppOID, GanttEvent>();

  private boolean bOnlyTransferChangesWhenSave = false;
  private boolean bShowContextMenu = true;
  /**
   * Event currently drawn in highlight colours, kept so its default colours can be restored when
   * the selection moves.
   */
  private GanttEvent selectedEvent;
  private AbstractSettings ganttSettings;

  /**
   * Lays out the combo on top and a sash below it, with the table and chart kept in step through
   * the listeners wired here.
   */
  public AppProjectView(Composite parent) {
    super(parent);

    setLayout(new FormLayout());

    AppSession session = AppUIManager.getSession();
    cbfSelector = new ComboBoxField(session, this, Integer.MIN_VALUE);
    cbfSelector.setLabelText(null);
    cbfSelector.setRequired(true);
    cbfSelector.addChangeListener(new ChangeListener() {
      public void valueChanged(ChangeEvent e) {
        selectorValueChanged();
      }
    });

    // Horizontal split with the table on the left and the chart on the right, sized 20:80 by the
    // weights set below.
    SashForm sash = new SashForm(this, SWT.HORIZONTAL);

    tableView = new AppTableView(sash);
    tableView.setSortOnHeaderClick(false);
    tableView.setMultiSelect(false);
    tableView.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        tableSelectionChanged();
      }
    });

    // Turns off zooming, drag and drop, resizing and right-click menu items and shows day counts
    // on bars, so the chart can only be viewed, selected and double-clicked.
    ganttSettings = new AbstractSettings() {
      @Override
      public Image getLockImage() {
        return LOCK_IMAGE;
      }

      @Override
      public String getTextDisplayFormat() {
        return "#n#";
      }

      @Override
      public boolean enableZooming() {
        return false;
      }

      @Override
      public int getInitialView() {
        return 1;
      }

      @Override
      public boolean showMenuItemsOnRightClick() {
        return false;
      }

      @Override
      public boolean showNumberOfDaysOnBars() {
        return true;
      }

      @Override
      public boolean enableDragAndDrop() {
        return false;
      }

      @Override
      public boolean enableResizing() {
        return false;
      }
    };

    ganttGraph = new GanttChart(sash, SWT.NONE, ganttSettings);
    // Chart-to-table sync: the only AppOID given to each event is the task OID in fillDataObject,
    // so selecting a bar selects the matching table row.
    ganttGraph.addGanttEventListener(new GanttEventListenerAdapter() {
      public void eventSelected(GanttEvent event, List<GanttEvent> allSelectedEvents, MouseEvent me) {
        AppOID oid = (AppOID) event.getData();
        tableView.setSelectedItems(new AppOID[] {
          oid
        });
      }

      // Opens items through the table view rather than through this view.
      public void eventDoubleClicked(GanttEvent event, MouseEvent me) {
        ViewUtils.openItems(tableView, 2);
      }
    });

    sash.setWeights(new int[] {
        20, 80
    });

    FormData fd;

    // The combo is pinned to the top edge across the full width; the sash fills the rest, starting
    // 3 pixels below the combo.
    fd = new FormData();
    fd.top = new FormAttachment(0, 0);
    fd.left = new FormAttachment(0, 0);
    fd.right = new FormAttachment(100, 0);
    cbfSelector.setLayoutData(fd);

    fd = new FormData();
    fd.top = new FormAttachment(cbfSelector, 3);
    fd.bottom = new FormAttachment(100, 0);
    fd.left = new FormAttachment(0, 0);
    fd.right = new FormAttachment(100, 0);
    sash.setLayoutData(fd);
  }

  /**
   * Moves the highlight from the previous event to the one for the selected row. If that row has
   * no event, nothing is highlighted and selectedEvent becomes null. The chart is redrawn every
   * time so colour changes appear.
   */
  protected void tableSelectionChanged() {
    // Restores default colours first, so at most one event is highlighted at a time.
    if (selectedEvent != null) {
      selectedEvent.setStatusColor(ganttSettings.getDefaultEventColor());
      selectedEvent.setGradientStatusColor(ganttSettings.getDefaultGradientEventColor());
    }

    AppOID selected = tableView.getSelectedID();
    if (selected != null) {
      selectedEvent = htItems.get(selected);
      if (selectedEvent != null) {
        selectedEvent.setStatusColor(ColorCache.getInstance().getColor(246, 159, 82));
        selectedEvent.setGradientStatusColor(ColorCache.getInstance().getColor(252, 225, 201));
        // Scrolls the chart only when the bar is off-screen, so clicking a visible row does not
        // move the view.
        if (isNotVisible(selectedEvent)) {
          setGanttDate(selectedEvent.getStartDate());
        }
      }
    }
    ganttGraph.getGanttComposite().redraw();
  }

  /**
   * Treats an event as hidden when its bounds start left of the chart (negative x) or do not
   * overlap the chart composite's bounds.
   */
  private boolean isNotVisible(GanttEvent selectedEvent) {
    if (selectedEvent.getBounds().x < 0) {
      return true;
    }

    return !ganttGraph.getGanttComposite().getBounds().intersects(selectedEvent.getBounds());
  }

  protected void selectorValueChanged() {
    refreshData();
  }

  /**
   * Detaches this view from the table's child set and from the project set, then drops the view
   * info and the OID map; the chart's events are left as they are.
   */
  @Override
  public void clearAll() {
    if (tableView != null && tableView.getEntitySet() != null) {
      tableView.getEntitySet().removeEntitySetListener(this);
    }
    if (oEntitySet != null) {
      oEntitySet.removeEntitySetListener(this);
    }
    oEntitySet = null;
    oViewInfo = null;
    if (htItems != null) {
      htItems.clear();
    }
  }

  @Override
  public void clean() {
    super.clean();
    clearAll();
  }

  /**
   * @see com.hp.ifc.ui.IAppView#getViewInfo()
   */
  @Override
  public IAppViewInfo getViewInfo() {
    return oViewInfo;
  }

  public void editCopy() {
    ViewUtils.editCopy(this);
  }

  public void editPaste() {
    ViewUtils.editPaste(this);
  }

  /**
   * Packages the combo's chosen project together with the project set; returns null when no
   * project is chosen.
   */
  public DataObject getSelectedDataObject() {
    AppOID[] oids = getItems(2);
    if (oids != null) {
      DataObject oDataObject = new DataObject();
      oDataObject.addData(new AppDataObject(getEntitySet(), oids));
      return oDataObject;
    }

    return null;
  }

  /**
   * Does nothing without a view info. Merges the view info's filter with the view's own where
   * clause, finds the projects and passes them to setEntitySet.
   */
  @Override
  public void load() {
    if (oViewInfo != null) {
      try {
        AppCursor.openWaitCursor(this);

        AppEntityHome home = AppUIManager.getEntityHome(oViewInfo.getEntityInfo().getID());
        if (home != null) {
          AppAttributeSelection as = oViewInfo.toAttributeSelection();

          AppWhere w = new AppWhere();
          if (oViewInfo.getFilterInfo() != null) {
            w.merge(oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
          }
          if (getWhere() != null) {
            w.merge(getWhere());
          }
          IAppEntitySet es = home.find(as, w);
          // Captured before setEntitySet, because that call replaces the combo value with the
          // entity set; selecting it again afterwards restores the earlier choice in the rebuilt
          // list.
          Object oCurrent = cbfSelector.getValue();
          setEntitySet(es);
          if (oCurrent != null) {
            cbfSelector.select(oCurrent);
          }
        }
      } finally {
        AppCursor.closeWaitCursor(this);
      }
    }
  }

  @Override
  public void reload() {
    load();
  }

  @Override
  public IAppEntitySet getEntitySet() {
    return oEntitySet;
  }

  @Override
  public void refresh() {
    super.refresh();
    load();
  }

  /**
   * Rebuilds the table and chart for the project AppOID held in the combo; with no such value both
   * keep their content. The table row selected beforehand is reselected at the end. Errors are
   * shown in a message box, and the wait cursor is closed either way.
   */
  private void refreshData() {
    try {
      AppCursor.openWaitCursor(this);

      AppOID currentID = tableView.getSelectedID();
      AppOID id = (AppOID) cbfSelector.getValue();
      if (id != null) {
        // Opens the project with the extended attribute selection, reads the attribute named by
        // the start-date field info and uses its value as the child task set.
        IAppEntity entity = oEntitySet.open(id, oViewInfo.toAttributeSelectionEx());
        AppOID startDateAttr = oViewInfo.getStartDate().getAttribute()[0];
        Object oValue = entity.getValue(startDateAttr);
        IAppEntitySet esChild = (IAppEntitySet) oValue;
        // Sorts on field 3, which fillGantt reads as the start date, so tasks are listed in start
        // order; the grid's sort marker below matches this.
        esChild.getRecordset().setSort(new int[] {
          3
        });

        // Moves the listener from the previous child set to the new one, so the view stops hearing
        // from the set it replaced.
        if (tableView.getEntitySet() != null) {
          tableView.getEntitySet().removeEntitySetListener(this);
        }
        if (esChild != null) {
          esChild.addEntitySetListener(this);
        }
        tableView.setEntitySet(esChild);
        ((GridViewer) tableView.gCtrl).setColumnSorting(3, IColumn.Order.ASC);
        ((GridViewer) tableView.gCtrl).setColumnAutoFit(1);
        fillGantt(esChild);
      }
      if (currentID != null) {
        tableView.moveToID(currentID);
      }
    } catch (Throwable t) {
      AppMessageBox.showError(t);
      return;
    } finally {
      AppCursor.closeWaitCursor(this);
      initProperties();
    }
  }

  private void initProperties() {
  }

  /**
   * Clears the OID map and chart events, then makes one event per record that has both dates,
   * keyed by object ID. Fields are read by position (0 object ID, 1 ID, 2 text, 3 start, 4 end),
   * so the recordset must keep that column order. An empty set leaves the chart empty but still
   * redraws it.
   */
  private void fillGantt(IAppEntitySet esChild) {
    if (esChild != null) {
      htItems.clear();
      ganttGraph.getGanttComposite().clearEvents();
      AppRecordset rsChild = esChild.getRecordset();
      if (rsChild.getRecordCount() > 0) {
        rsChild.moveFirst();
        AppField[] fsChild = rsChild.getFields();
        AppField fObjectID = fsChild[0];
        AppField fID = fsChild[1];
        AppField fText = fsChild[2];
        AppField fStartDate = fsChild[3];
        AppField fEndDate = fsChild[4];

        // Date(-1), one millisecond before the epoch, marks that no start has been seen yet.
        Date firstDate = new Date(-1);
        int row = 1;
        while (!rsChild.getEOF()) {
          fID.getLong();
          String sText = fText.getString();
          Date dStart = fStartDate.getDate();
          Date dEnd = fEndDate.getDate();
          AppOID primaryKey = new AppOID(fObjectID.getLong());

          Date startDate = new Date(-1);
          Date endDate = new Date(-1);

          if (dStart != null) {
            startDate = dStart;
            // Takes the first start seen, then any later start that is earlier but still after the
            // epoch. Example: starts of epoch+500 ms, epoch+200 ms and epoch-100 ms give firstDate
            // epoch+200 ms; the last is ignored because it is not after the epoch.
            if (firstDate.before(new Date(0)) || (startDate.before(firstDate) && startDate.after(new Date(0)))) {
              firstDate = startDate;
            }
          }

          if (dEnd != null) {
            endDate = dEnd;
          }

          // Rows missing either date get no event and no map entry, so selecting them highlights
          // nothing and predecessor links to them are skipped.
          if (dStart != null && dEnd != null) {
            GanttEvent dataObj = fillDataObject(primaryKey, sText, startDate, endDate);

            ganttGraph.addEvent(dataObj);
            htItems.put(primaryKey, dataObj);
          }

          rsChild.moveNext();
          row++;
        }

        // If no row had a start date, firstDate is still the sentinel and the chart is positioned
        // there.
        Calendar first = Calendar.getInstance();
        first.setTime(firstDate);
        setGanttDate(first);
        // Runs after the map is complete, because connections are resolved through it.
        addPredecessorInfo();
      }
      ganttGraph.redraw();
    }
  }

  /**
   * Works on a clone so the caller's calendar, which can be an event's own start date, is not
   * shifted by the startup offset.
   */
  private void setGanttDate(Calendar firstDate) {
    Calendar first = (Calendar) firstDate.clone();
    first.add(Calendar.DATE, ganttSettings.getCalendarStartupDateOffset());

    ganttGraph.getGanttComposite().setDate(first);
  }

  /**
   * Skipped when the view info has no predecessor info. Queries the link entity for rows whose
   * predecessor is one of the charted task OIDs, reads fields 0 and 1 as predecessor and
   * successor, and connects the two events only when both ends are charted.
   */
  private void addPredecessorInfo() {
    AppProjectViewInfo.PredecessorInfo pi = oViewInfo.getPredecessorInfo();
    if (pi != null) {
      AppEntityHome home = AppUIManager.getSession().getEntityHome(pi.getEntityInfo().getID());
      AppAttributeSelection as = new AppAttributeSelection();
      as.putValue(pi.getPredecessorAttribute());
      as.putValue(pi.getSuccessorAttribute());

      // Copies the map's keys into an array of matching size for the where clause.
      AppOID[] oids = new AppOID[htItems.size()];
      int i = 0;
      Enumeration<AppOID> enums = htItems.keys();
      while (enums.hasMoreElements()) {
        oids[i++] = enums.nextElement();
      }

      AppWhere w = new AppWhere(pi.getPredecessorAttribute().longValue(), oids);
      IAppEntitySet esPre = home.find(as, w);
      if (esPre != null) {
        AppRecordset rsPre = esPre.getRecordset();
        if (rsPre.getRecordCount() > 0) {
          AppField[] fs = rsPre.getFields();
          AppField fPredecessor = fs[0];
          AppField fSuccessor = fs[1];

          rsPre.moveFirst();
          while (!rsPre.getEOF()) {
            GanttEvent startObj = htItems.get(new AppOID(fPredecessor.getLong()));
            GanttEvent endObj = htItems.get(new AppOID(fSuccessor.getLong()));
            if (startObj != null && endObj != null) {
              ganttGraph.addConnection(startObj, endObj);
            }
            rsPre.moveNext();
          }
        }
      }
    }
  }

  /**
   * Wraps both dates in Calendars for the chart event; the task OID goes in with them, and the
   * chart listener casts getData() back to AppOID.
   */
  private GanttEvent fillDataObject(AppOID iID, String text, Date startDate, Date endDate) {
    Calendar start = Calendar.getInstance();
    start.setTime(startDate);
    Calendar end = Calendar.getInstance();
    end.setTime(endDate);
    GanttEvent event = new GanttEvent(iID, text, start, end, 99);
    return event;
  }

  /**
   * @see com.hp.ifc.ui.IAppView#setViewInfo(com.hp.ifc.rep.views.IAppViewInfo)
   */
  @Override
  public void setViewInfo(IAppViewInfo vi) {
    // A view info equal to the current one is ignored, so the filter is applied only on an actual
    // change. Null clears the view info; any other type than AppProjectViewInfo throws.
    if (!Utils.equals(oViewInfo, vi)) {
      if (vi instanceof AppProjectViewInfo) {
        oViewInfo = (AppProjectViewInfo) vi;
        if (oViewInfo.getFilteredAttributeID() != null) {
          setFilter(oViewInfo.getFilteredAttributeID(), oViewInfo.getFilteredAttributeValue());
        }
      } else if (vi == null) {
        oViewInfo = null;
      } else {
        throw new RuntimeException("ViewInfo type not supported by this viewer");
      }
    }
  }

  // IAppEntitySetListener
  public void entitySetEvent(IAppEntitySet source, int eventReason, Object arg) {
    // For the project set, reasons 1, 2, 4 and 64 reload the list and then select arg in the
    // combo. For any other source, reason 2 falls through to reason 1 and both log before
    // refreshing, 4 goes through updateRecord, 64 refreshes, and every other reason is ignored.
    // Failures are shown in a message box.
    try {
      if (source == oEntitySet) {
        switch (eventReason) {
        case 1 :
        case 2 :
        case 4 :
        case 64 :
          reload();

          cbfSelector.select(arg);
          break;
        }
      } else {
        switch (eventReason) {
        case 2 :
          AppDebug.println("DeleteRecord");
        case 1 :
          AppDebug.println("NewRecord");
          break;
        case 4 :
          updateRecord(source, (AppOID) arg);
          return;
        case 64 :
          break;
        default :
          return;
        }
        refreshData();
      }
    } catch (Throwable t) {
      AppMessageBox.showError(t);
    }
  }

  /**
   * Ignores its arguments and rebuilds the whole table and chart.
   */
  private void updateRecord(IAppEntitySet es, AppOID id) {
    refreshData();
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
  }

  public void copyItem() {
    ViewUtils.copyItem(this);
  }

  /**
   * When the window is for creating an entity, it gets a null item ID; the save-transfer flag is
   * copied onto the window.
   */
  public IAppDataWindow getDataWindow(AppOID id, boolean useToCreateEntity) {
    AppOID itemId = useToCreateEntity ? null : id;
    IAppDataWindow returnWindow = AppUIManager.createDataWindow(getShell(), getEntityInfo(), itemId, 0);
    if (returnWindow != null) {
      returnWindow.setOnlyTransferChangesWhenSave(bOnlyTransferChangesWhenSave);
    }
    return returnWindow;
  }

  public AppEntityInfo getEntityInfo(AppOID appOid) {
    return getEntityInfo();
  }

  @Override
  public AppEntityInfo getEntityInfo() {
    if (getViewInfo() != null) {
      return getViewInfo().getEntityInfo();
    }
    return null;
  }

  public AppOID getFirstID() {
    return null;
  }

  /**
   * Ignores selStyle and returns the project chosen in the combo as a one-element array, or null
   * when none is chosen.
   */
  public AppOID[] getItems(int selStyle) {
    AppOID selectedID = getSelectedID();

    if (selectedID == null) {
      return null;
    }

    return new AppOID[] {
      selectedID
    };
  }

  public AppOID getLastID() {
    return null;
  }

  public AppOID getNextID() {
    return null;
  }

  public boolean getOnlyTransferChangesWhenSave() {
    return bOnlyTransferChangesWhenSave;
  }

  public AppOID getPreviousID() {
    return null;
  }

  /**
   * Reports the combo value only while it is an AppOID; while the combo still holds the entity
   * set, nothing counts as selected.
   */
  public AppOID getSelectedID() {
    Object o = cbfSelector.getValue();
    if (o instanceof AppOID) {
      return (AppOID) o;
    }

    return null;
  }

  public AppOID[] getSelectedItems() {
    return new AppOID[0];
  }

  public boolean getShowContextMenu() {
    return bShowContextMenu;
  }

  public void moveDown() {
    ViewUtils.move(this, getNextID());
  }

  public void moveFirst() {
  }

  public void moveLast() {
  }

  public void moveNext() {
  }

  public void movePrevious() {
  }

  public void moveTo(String searchValue) {
  }

  public void moveToID(AppOID oid) {
  }

  public void moveUp() {
    ViewUtils.move(this, getPreviousID());
  }

  public void newItem() {
    ViewUtils.newItem(this);
  }

  public void openItems(int selStyle) {
    ViewUtils.openItems(this, selStyle);
  }

  public void openMultipleUpdate(int selStyle) {
    ViewUtils.openMultipleUpdate(this, selStyle);
  }

  public void removeItems(int selStyle) {
    ViewUtils.removeItems(this, selStyle, true);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
  }

  public void selectAll() {
  }

  // IAppEntitySetControl
  public void setEntitySet(IAppEntitySet entitySet) {
    // Moves the listener to the new set and gives the set itself to the combo as its value, which
    // onFormat turns into the item list. A null set detaches the listener and stores null.
    try {
      AppCursor.openWaitCursor(this);

      if (oEntitySet != null) {
        oEntitySet.removeEntitySetListener(this);
      }
      oEntitySet = entitySet;
      if (oEntitySet != null) {
        oEntitySet.addEntitySetListener(this);
      }
      cbfSelector.setValue(oEntitySet);
      updateStatus();
    } finally {
      AppCursor.closeWaitCursor(this);
    }
  }

  public void setOnlyTransferChangesWhenSave(boolean flag) {
    bOnlyTransferChangesWhenSave = flag;
  }

  public void setSelectedItems(AppOID[] ids) {
  }

  public void setShowContextMenu(boolean flag) {
    bShowContextMenu = flag;
  }

  /**
   * Applies the dialog result only when show returns 0.
   */
  @Override
  public void customize() {
    AppDataViewCustomizer dlg = new AppDataViewCustomizer(getShell());

    dlg.setViewInfo(oViewInfo);
    int n = dlg.show();
    if (n == 0) {
      try {
        AppCursor.openWaitCursor(this);

        // Clearing first means the following setViewInfo does not find the new info equal to the
        // current one, so an info the dialog edited in place is still applied and its filter set.
        setViewInfo(null);

        IAppViewInfo vi = dlg.getViewInfo();
        setViewInfo(vi);

        tableView.setPreAutoFormat(true);

        reload();
      } finally {
        AppCursor.closeWaitCursor(this);
      }
    }
  }

  /**
   * Gives category 1 the start/end field picker below, returns no customizer for categories 2, 3,
   * 5 and 6, and leaves the others to the base class.
   */
  public static class CustomizerInfo
      extends IAppViewCustomizer.CustomizerInfo {
    public CustomizerInfo() {
    }

    @Override
    public Class getCustomizer(int category) {
      switch (category) {
      case 1 :
        return FieldsCustomizer.class;
      case 2 :
      case 3 :
      case 5 :
        return null;
      case 6 :
        return null;
      default :
        return super.getCustomizer(category);
      }
    }
  }

  /**
   * Reuses the base dialog's add and remove buttons as Start and End buttons that set the view
   * info's start and end date fields, shown read-only in two text boxes.
   */
  static class FieldsCustomizer
      extends AppFieldsCustomizer {
    private Text eStart;
    private Text eEnd;

    public FieldsCustomizer(Shell shell) {
      super(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      // updateFields needs eStart and eEnd, which are only assigned in createShownFieldsPane, so
      // it runs after the base dialog area is built.
      Composite composite = (Composite) super.createDialogArea(parent);

      getAddButton().setText("Start >>");
      getRemoveButton().setText("End >>");

      setShowFormatButton(false);

      updateFields();

      return composite;
    }

    /**
     * Replaces the shown-fields list with a group holding the start text, the end text 10 pixels
     * below it, and a label that takes the remaining height.
     */
    @Override
    protected Composite createShownFieldsPane(Composite composite) {
      composite.setLayout(new FillLayout());

      Group gb = new Group(composite, SWT.NONE);
      gb.setLayout(new FormLayout());
      gb.setText("Start and End fields");

      eStart = new Text(gb, SWT.BORDER | SWT.READ_ONLY);
      eEnd = new Text(gb, SWT.BORDER | SWT.READ_ONLY);
      Label lbl = new Label(gb, SWT.LEFT | SWT.WRAP);
      lbl.setText("The Start field and End field are used to determine where in time items are shown in the view.");

      FormData fd;

      fd = new FormData();
      fd.top = new FormAttachment(0, 0);
      fd.left = new FormAttachment(0, 0);
      fd.right = new FormAttachment(100, 0);
      eStart.setLayoutData(fd);
      fd = new FormData();
      fd.top = new FormAttachment(eStart, 10);
      fd.left = new FormAttachment(0, 0);
      fd.right = new FormAttachment(100, 0);
      eEnd.setLayoutData(fd);
      fd = new FormData();
      fd.top = new FormAttachment(eEnd, 10);
      fd.left = new FormAttachment(0, 0);
      fd.right = new FormAttachment(100, 0);
      fd.bottom = new FormAttachment(100, 0);
      lbl.setLayoutData(fd);

      return composite;
    }

    @Override
    public void setViewInfo(IAppViewInfo vi) {
      super.setViewInfo(vi);
    }

    /**
     * Both buttons stay enabled whatever is selected.
     */
    @Override
    protected void updateButtons() {
      getAddButton().setEnabled(true);
      getRemoveButton().setEnabled(true);
    }

    /**
     * Only attributes of primitive type 1 can be picked.
     */
    @Override
    protected boolean allowFieldSelectable(AppFieldInfo fi) {
      if (fi.getAttributeInfo().getPrimitiveType() == 1) {
        return true;
      }

      return false;
    }

    /**
     * Sets the start date on a project or Gantt view info from the selected available field, then
     * refreshes the text boxes.
     */
    @Override
    protected void onAddClick() {
      AppFieldInfo fi = getSelectedAvailableField();
      IAppViewInfo vi = getViewInfo();
      if (vi instanceof AppProjectViewInfo) {
        ((AppProjectViewInfo) vi).setStartDate(fi);
      } else if (vi instanceof AppGanttViewInfo) {
        ((AppGanttViewInfo) vi).setStartDate(fi);
      }
      updateFields();
    }

    /**
     * Works like onAddClick but sets the end date.
     */
    @Override
    protected void onRemoveClick() {
      AppFieldInfo fi = getSelectedAvailableField();
      IAppViewInfo vi = getViewInfo();
      if (vi instanceof AppProjectViewInfo) {
        ((AppProjectViewInfo) vi).setEndDate(fi);
      } else if (vi instanceof AppGanttViewInfo) {
        ((AppGanttViewInfo) vi).setEndDate(fi);
      }
      updateFields();
    }

    /**
     * Shows each field's toString, or empty text when the field is unset or the view info is
     * neither type.
     */
    private void updateFields() {
      IAppViewInfo vi = getViewInfo();
      if (vi instanceof AppGanttViewInfo) {
        AppGanttViewInfo pvi = (AppGanttViewInfo) vi;
        eStart.setText(pvi.getStartDate() == null ? "" : pvi.getStartDate().toString());
        eEnd.setText(pvi.getEndDate() == null ? "" : pvi.getEndDate().toString());
      } else if (vi instanceof AppProjectViewInfo) {
        AppProjectViewInfo pvi = (AppProjectViewInfo) vi;
        eStart.setText(pvi.getStartDate() == null ? "" : pvi.getStartDate().toString());
        eEnd.setText(pvi.getEndDate() == null ? "" : pvi.getEndDate().toString());
      } else {
        eStart.setText("");
        eEnd.setText("");
      }
    }
  }

  /**
   * Declared as an inner (non-static) class so onFormat can call the view's selectorValueChanged.
   */
  private class ComboBoxField
      extends AppComboBoxField {
    public ComboBoxField(AppSession session, Composite parent, int style) {
      super(session, parent, style);
    }

    /**
     * An entity set value rebuilds the items. An AppOID value selects each item whose value, or
     * the item itself, equals it and triggers a refresh for each match.
     */
    @Override
    protected void onFormat() {
      Object value = getValue();
      if (value instanceof IAppEntitySet) {
        Combo cb = (Combo) getDelegate();
        cb.removeAll();
        IAppEntitySet es = (IAppEntitySet) value;
        AppRecordset rs = es.getRecordset();
        if (rs.getRecordCount() > 0) {
          AppField[] fs = rs.getFields();
          AppField fObjectID = fs[0];
          AppField fText = fs[1];
          AppField fID = fs[2];

          // Keeps the first record for each distinct ID value in field 2 and drops later records
          // with the same ID. Example: IDs 7, 8, 7 yield two items, labelled like "7 - Design",
          // each holding the object ID from field 0. Hashtable rejects null keys, so the ID must
          // not be null.
          Hashtable<Object, ListItem> ht = new Hashtable<Object, ListItem>(rs.getRecordCount());
          Vector vecItems = new Vector();
          while (!rs.getEOF()) {
            String text = fText.getString();
            long OID = fObjectID.getLong();
            Object id = fID.getValue();
            if (!ht.containsKey(id)) {
              ListItem newItem = new ListItem(id + " - " + text, new AppOID(OID));
              ht.put(id, newItem);
              vecItems.add(newItem);
            }
            rs.moveNext();
          }

          setItems(vecItems.toArray(new Object[vecItems.size()]));
        }
      } else if (value instanceof AppOID) {
        Object[] items = getItems();
        // Items may be ListItems or bare AppOIDs; both kinds are matched.
        for (int i = 0; i < items.length; i++) {
          if ((items[i] instanceof ListItem) && value.equals(((ListItem) items[i]).getValue())
              || ((items[i] instanceof AppOID) && items[i].equals(value))) {
            setSelectedIndex(i);
            selectorValueChanged();
          }
        }
      }
    }
  }
}
