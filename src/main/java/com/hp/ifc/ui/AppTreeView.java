/*
 * Shows the records of one entity set as a JFace tree. load queries the set with the view's fields
 * and filter. setEntitySet turns the recordset into TreeViewModelElement nodes indexed by key in
 * htNodesRelations, and buildModel picks the parentless nodes as the viewer's input. After that
 * the view listens to the entity set: entitySetEvent patches single nodes on insert, update and
 * delete, or rebuilds everything on a refresh event. Navigation, selection, drag-and-drop
 * re-parenting, the context menu and XML printing all read either the SWT tree or the node map
 * rather than querying the data again.
 */
package com.hp.ifc.ui;

import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cmd.ReportStyleAction;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Implements the data-viewer, chooser, printable and expandable contracts on top of one
 * TreeViewer; most interface methods either delegate to ViewUtils or read the node map.
 */
public class AppTreeView extends AppAbstractView implements IAppXMLPrintable, IAppDataViewer, IAppEntitySetControl, IAppChooserViewer, IExpandableDataView {
    /**
     * Current entity set; it is replaced only through setEntitySet, which also moves this view's
     * listener registration from the old set to the new one.
     */
    protected IAppEntitySet oEntitySet;
    /**
     * Either a plain TreeViewer or a CheckboxTreeViewer, chosen in the constructor from the style
     * bits; the selection helpers branch on which one it is.
     */
    protected TreeViewer treeviewer;
    /**
     * When true, a double-click toggles the expansion of every node instead of opening the record.
     */
    protected boolean expandOnDoubleClick = false;
    private boolean bExpandTree = true;
    private boolean bIncludeTopNode = true;
    /**
     * Passed on to each data window this view creates, in newItem and getDataWindow.
     */
    private boolean bOnlyTransferChangesWhenSave = false;
    private boolean bShowContextMenu = true;
    private boolean bEnableDoubleClick = true;

    private AppTreeViewInfo oViewInfo;
    private boolean sorted = true;

    /**
     * Maps each node key to every TreeViewModelElement with that key. The first element is the one
     * getNode and moveToID use; further elements appear only when a record sits under more than
     * one parent.
     */
    protected final Map<Object, List<TreeViewModelElement>> htNodesRelations;
    /**
     * Top-level nodes (those with no parent) as last computed by buildModel; this list is the
     * viewer's input.
     */
    protected List<TreeViewModelElement> model;
    /**
     * Set by removeNode so that the next refresh event (reason 64) in entitySetEvent is skipped
     * once, instead of rebuilding a tree that was just patched.
     */
    private boolean deleteRefresh = false;
    private IDoubleClickListener dcListener;

    /**
     * Base name of the XSL stylesheet. createPrintInfo appends .xsl, so by default the view prints
     * with Tree.xsl from the tree stylesheet folder.
     */
    private String currentStyleSheet = "Tree";
    /**
     * True only for the plain single-select viewer; it decides whether the drag source and drop
     * target are created.
     */
    private boolean allowDrop;
    private Menu contextMenu;
    private DragSource source;
    private DragSourceListener dsl;
    private DropTarget target;
    private DropTargetAdapter dtl;

    /**
     * Defaults to a bordered single-selection tree, which is the only kind that gets
     * drag-and-drop.
     */
    public AppTreeView(Composite parent) {
        this(parent, SWT.BORDER | SWT.SINGLE);
    }

    public AppTreeView(Composite parent, int style) {
        super(parent);
        // Multi-select follows the SWT.MULTI bit. Any check or multi style switches to a
        // CheckboxTreeViewer, where getSelectedID and the related methods read checked elements
        // instead of the selection.
        setMultiSelect((style & SWT.MULTI) != 0);
        if (((style & SWT.CHECK) == 0) && ((style & SWT.MULTI) == 0)) {
            treeviewer = new TreeViewer(this, style | SWT.BORDER);
            allowDrop = true;
        } else {
            treeviewer = new CheckboxTreeViewer(this, style | SWT.BORDER);
        }
        treeviewer.setContentProvider(new AppTreeContentProvider());
        treeviewer.setLabelProvider(new AppTreeLabelProvider());
        // Hash lookup makes the viewer find items through TreeViewModelElement.equals and
        // hashCode, which compare the key and the parent chain, so the duplicate nodes of a
        // multi-parent record stay separate items.
        treeviewer.setUseHashlookup(true);

        // Starts with capacity 100; it is cleared and refilled on each setEntitySet.
        htNodesRelations = Collections.synchronizedMap(new HashMap<Object, List<TreeViewModelElement>>(100));
        dcListener = new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if (bEnableDoubleClick && !selection.isEmpty()) {
                    Object firstElement = selection.getFirstElement();
                    if (firstElement instanceof TreeViewModelElement) {
                        TreeViewModelElement node = (TreeViewModelElement) firstElement;
                        // Toggling wins when the view or the node asks for it, or when the node is
                        // the root with key 0. Otherwise the record opens, but only if the entity
                        // passes the same designer test that load uses for the context menu.
                        if (expandOnDoubleClick || node.expandOnDoubleClick
                                || (node.key instanceof AppOID && node.key.equals(new AppOID(0)))) {
                            treeviewer.setExpandedState(node, !treeviewer.getExpandedState(node));
                        } else if (getEntityInfo()!=null &&
                                (
                                        !getEntityInfo().isUsedInDesigner()
                                        || (getEntityInfo().isCode() && AppUIManager.getSession().getRoleInfo().isSystemAdministrator())
                                        || AppCompilerDirectives.KERNELDESIGNER
                                        || AppCompilerDirectives.APPDESIGNER)) {
                            Shell shell = getShell();
                            try {
                                AppCursor.openWaitCursor(shell);
                                // Opens through ViewUtils with selection style 2, the same value
                                // used by the Enter key, by drag and by getSelectedDataObject.
                                ViewUtils.openItems(AppTreeView.this, 2);
                            } finally {
                                // Restored in finally, so a failed open never leaves the wait
                                // cursor showing.
                                AppCursor.closeWaitCursor(shell);
                            }
                        }
                    }
                }
            }
        };
        treeviewer.addDoubleClickListener(dcListener);

        // Drag && Drop
        if (allowDrop) {
            // source
            source = new DragSource(treeviewer.getControl(), DND.DROP_MOVE);
            source.setTransfer(new Transfer[]{AppDataObjectTransfer.getInstance()});
            dsl = new DragSourceAdapter() {
                public void dragSetData(DragSourceEvent event) {
                    // The payload is the selected id or ids plus this view's entity set; with
                    // nothing selected, event.data stays unset.
                    AppOID[] oids = getItems(2);
                    if (oids != null) {
                        AppDataObject dataObject = new AppDataObject(getEntitySet(), oids);
                        event.data = dataObject;
                    }
                }
            };
            source.addDragListener(dsl);

            // target
            target = new DropTarget(treeviewer.getControl(), DND.DROP_MOVE);
            target.setTransfer(new Transfer[]{AppDataObjectTransfer.getInstance()});
            dtl = new DropTargetAdapter() {
                public void drop(DropTargetEvent event) {
                    // checkForDrag rejects drops that cannot become a parent change; a rejected
                    // drop reports DROP_NONE, so the source does not treat the data as moved.
                    AppDataObject dataObject = checkForDrag(event);
                    if (dataObject != null) {
                        TreeItem item = (TreeItem) event.item;
                        // Dropping on empty space, where there is no item, does nothing.
                        Object node = item != null ? item.getData() : null;
                        if (node instanceof TreeViewModelElement) {
                            onTreeDragDrop(dataObject, (TreeViewModelElement) item.getData());
                        }
                    } else {
                        event.detail = DND.DROP_NONE;
                    }
                }
            };
            target.addDropListener(dtl);
        }
        treeviewer.getControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Enter opens the selection and Delete removes it, each under a wait cursor that
                // is released in finally even when the action throws.
                if (e.character == SWT.CR) {
                    Shell shell = getShell();
                    try {
                        AppCursor.openWaitCursor(shell);
                        openItems(2);
                    } finally {
                        AppCursor.closeWaitCursor(shell);
                    }
                } else if (e.character == SWT.DEL) {
                    Shell shell = getShell();
                    try {
                        AppCursor.openWaitCursor(shell);
                        removeItems(2);
                    } finally {
                        AppCursor.closeWaitCursor(shell);
                    }
                }
            }
        });
    }

    /**
     * Moves the dragged record under targetNode by writing the target's id into the entity's
     * parent attribute and saving, then reloads the whole tree and reselects the moved record.
     * Dropping onto the root node (key 0) writes a null parent, so the record becomes top-level.
     * Dropping a record onto itself does nothing. Dropping it onto one of its own descendants, or
     * dropping a record that has no node here, raises message 281479198146561; like any other
     * error, that message is shown in a message box.
     */
    protected void onTreeDragDrop(AppDataObject dataObject, TreeViewModelElement targetNode) {
        try {
            // Casts the target key to AppOID, as every node built by this view has.
            AppOID targetID = ((AppOID) targetNode.key).equals(new AppOID(0)) ? null : (AppOID) targetNode.key;

            if (dataObject == null) return;
            // checkForDrag guarantees exactly one non-null id.
            AppOID oid = dataObject.getIDs()[0];
            TreeViewModelElement tn = getNode(oid);

            if (!oid.equals(targetID)) {
                // isChildOf(tn, targetNode) is true when targetNode is tn or lies below it;
                // refusing that case keeps the parent chain from forming a cycle.
                if (tn != null && !isChildOf(tn, targetNode)) {
                    AppCursor.openWaitCursor(this);

                    AppEntityInfo ei = getEntityInfo();
                    // Only the parent attribute is opened, since it is the one value written.
                    AppAttributeSelection selection = new AppAttributeSelection(ei.getParentAttributeID());
                    IAppEntity eEntity = dataObject.getEntitySet().open(oid, selection);
                    eEntity.beginEdit();
                    eEntity.setValue(ei.getParentAttributeID(), targetID);
                    // Saving and reloading happen only when the value actually changed, so
                    // dropping a node on its current parent costs no round trip.
                    if (eEntity.isChanged()) {
                        eEntity.saveEdit();
                        // A full reload rather than a local node move, so the new position follows
                        // the sort and filter that the query and builders apply.
                        reload();
                        moveToID(oid);
                    }
                } else {
                    throw AppMsg.create(281479198146561L);
                }
            }
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        } finally {
            // Runs on every path, including the error path.
            AppCursor.closeWaitCursor(this);
        }
    }

    /**
     * Accepts a drop only when the view is writable, its entity has a parent attribute of system
     * type 372965377L, and the payload is an AppDataObject from the same entity holding exactly
     * one non-null id; otherwise it returns null.
     */
    protected AppDataObject checkForDrag(DropTargetEvent e) {
        AppEntityInfo ei = getEntityInfo();
        if (ei != null && !getReadOnly()
                && ei.getParentAttributeID() != null
                && AppObjectModel.getAttributeInfo(ei.getParentAttributeID()).getSystemType() == 372965377L) {
            Object o = e.data;
            if (o instanceof AppDataObject) {
                AppDataObject dataObject = (AppDataObject) o;
                IAppEntitySet es = dataObject.getEntitySet();
                if (es != null && es.getEntityInfo().getID().equals(ei.getID())
                        && dataObject.getIDs() != null && dataObject.getIDs().length == 1
                        && dataObject.getIDs()[0] != null)
                    return dataObject;
            }
        }
        return null;
    }

    /**
     * Walks up from target through getParent and returns true when it reaches node, that is, when
     * target is node itself or one of its descendants. Example: with A above B above C,
     * isChildOf(A, C) climbs from C to B to A and returns true, while isChildOf(C, A) climbs from
     * A to null and returns false.
     */
    public static boolean isChildOf(TreeViewModelElement node, TreeViewModelElement target) {
        boolean bChild = false;
        if (target != null && target != node) {
            bChild = isChildOf(node, target.getParent());
        } else if (target == node) {
            bChild = true;
        }
        return bChild;
    }

    /**
     * Replaces the built-in drag listener, so the default payload is no longer set; it does
     * nothing when the view has no drag source.
     */
    public void addDragSourceListener(DragSourceListener dslistener) {
        if (source != null) {
            source.removeDragListener(dsl);
            source.addDragListener(dslistener);
        }
    }

    /**
     * Same replacement on the drop side; the default re-parenting drop then no longer runs.
     */
    public void addDropTargetListener(DropTargetListener dtlistener) {
        if (target != null) {
            target.removeDropListener(dtl);
            target.addDropListener(dtlistener);
        }
    }

    /**
     * Empties both the node index and the viewer; the model field itself is left as it was.
     */
    public void clearAll() {
        htNodesRelations.clear();
        treeviewer.setInput(new ArrayList());
    }

    public final IAppViewInfo getViewInfo() {
        return oViewInfo;
    }

    /**
     * Queries the entity home with the combined where and an attribute selection, then rebuilds,
     * in order, the nodes, viewer input, expansion, selection, context menu and status. The viewer
     * input must be set before expandOrCollapseTree and moveFirst, because both work on the SWT
     * items that setInput creates.
     */
    public void load() {

        // Starts from the view's external where (oWhere) and merges the view filter, evaluated
        // against the current session, on top of it.
        AppWhere where = new AppWhere();
        if (oWhere != null) {
            where.merge(oWhere);
        }
        if (oViewInfo.getFilterInfo() != null) {
            where.merge(
                    oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession())
            );
        }

        AppEntityInfo entityInfo = oViewInfo.getEntityInfo();
        AppAttributeSelection selTree = new AppAttributeSelection();
        // View fields go into the selection first; getShowCurrent later reads recordset column i
        // as view field i and relies on this order.
        AppFieldInfo[] fields = getViewInfo().getFields();
        for (int i = 0; i < fields.length; i++) {
            selTree.putValue(fields[i].getAttribute());
        }
        selTree.putValue(entityInfo.getPrimaryKeyID());
        if (entityInfo.getParentAttributeID() != null) {
            // For system type 372965378L the parent attribute is left out of the query; in that
            // case setEntitySet calls buildMultipleParentRelation, which loads the parent links
            // separately.
            boolean bMultipleParents = AppObjectModel.getAttributeInfo(entityInfo.getParentAttributeID()).getSystemType() == 372965378L;
            if (!bMultipleParents) {
                selTree.putValue(entityInfo.getParentAttributeID());
            }
        }
        if (entityInfo.getIconAttributeID() != null) {
            selTree.putValue(entityInfo.getIconAttributeID());
        }
        if (entityInfo.getOrderingAttributeID() != null) {
            selTree.putValue(entityInfo.getOrderingAttributeID());
        }

        // This local variable shadows the field; the field is set only through setEntitySet on the
        // next line, which also builds the nodes.
        IAppEntitySet oEntitySet = AppUIManager.getSession().getEntityHome(entityInfo.getID()).find(selTree, where);

        setEntitySet(oEntitySet);
        treeviewer.setInput(model);

        // apply the expand/collapse setting
        expandOrCollapseTree();

        // Selects the first item below the root node, or the first top-level item when no root is
        // shown.
        moveFirst();

        // context menu only when enabled and for entities not restricted to the designer
        if (bShowContextMenu && getEntityInfo()!=null &&
                    (
                            !getEntityInfo().isUsedInDesigner()
                            || (getEntityInfo().isCode() && AppUIManager.getSession().getRoleInfo().isSystemAdministrator())
                            || AppCompilerDirectives.KERNELDESIGNER
                            || AppCompilerDirectives.APPDESIGNER)) {
            // The menu is built once and attached only when the control has no menu yet, so
            // repeated loads neither stack menus nor replace a menu set from outside.
            if (contextMenu == null) contextMenu = createContextMenu();
            if (treeviewer.getControl().getMenu() == null)
                treeviewer.getControl().setMenu(contextMenu);
        }
        updateStatus();
    }

    public void reload() {
        load();
    }

    /**
     * Re-runs the entity set's query without rebuilding the attribute selection, then reselects
     * the record that was selected before. onBeforeRefresh first re-reads the view definition from
     * the data view manager.
     */
    public synchronized void refresh() {
        AppOID currentOID = getSelectedID();
        onBeforeRefresh();
        AppCursor.openWaitCursor(this);
        try {
            try {
                IAppViewInfo vi = ((IAppDataViewer) this).getViewInfo();
                AppFilterInfo info = vi.getFilterInfo();
                AppConditionInfo[] conditions = info.getConditionInfo();
                boolean containsDate = false;
                // A filter with a date operator is passed through getWhere again, so the where is
                // rebuilt from the filter at this moment; without one, the set's stored query is
                // reused as it is.
                for (int i = 0; i < conditions.length; i++) {
                    if (conditions[i].isDateOperator()) {
                        containsDate = true;
                        break;
                    }
                }
                if (containsDate) {
                    oEntitySet.refresh(oEntitySet.getAttributeSelection(), info.getWhere(AppUIManager.getSession()));
                } else {
                    oEntitySet.refresh();
                }
            } catch (Exception e) {
                oEntitySet.refresh();
            }
            if (currentOID != null) {
                moveToID(currentOID);
            }

        } catch (Exception e) {
            AppDebug.printStackTrace(e);
        } finally {
            AppCursor.closeWaitCursor(this);
        }
    }

    /**
     * Applies the bExpandTree flag; it is called after every new viewer input, in load,
     * entitySetEvent and updateNode.
     */
    public void expandOrCollapseTree() {
        if (getExpandTree())
            treeviewer.expandAll();
        else
            treeviewer.collapseAll();
    }

    /**
     * Replaces the built-in double-click behaviour instead of adding to it.
     */
    public void addDoubleClick(IDoubleClickListener listener) {
        treeviewer.removeDoubleClickListener(dcListener);
        treeviewer.addDoubleClickListener(listener);
    }

    /**
     * Builds the menu once. The listener below recomputes each action's enabled state and the New
     * label every time the menu opens, so the menu reflects the current selection and permissions.
     */
    protected Menu createContextMenu() {
        MenuManager contextMenu = new MenuManager();
        final IAction newAction = DataViewerActionFactory.createNewAction(this);
        contextMenu.add(newAction);
        contextMenu.add(new Separator());
        final IAction openAction = DataViewerActionFactory.createOpenAction(this);
        contextMenu.add(openAction);
        contextMenu.add(new Separator());
        IAction printAction = DataViewerActionFactory.createPrintAction(this);
        IAction ppreAction = DataViewerActionFactory.createPrintPreviewAction(this);
        ReportStyleAction rsAction = new ReportStyleAction(this);
        // Report styles get their own submenu, filled by ReportStyleAction.
        MenuManager menuManager = new MenuManager(rsAction.getText());
        rsAction.attach(menuManager);
        contextMenu.add(menuManager);
        contextMenu.add(ppreAction);
        contextMenu.add(printAction);
        contextMenu.add(new Separator());
        final IAction openMultiUpdateAction = DataViewerActionFactory.createMultiUpdateAction(this);
        contextMenu.add(openMultiUpdateAction);
        contextMenu.add(new Separator());
        final IAction delAction = DataViewerActionFactory.createDeleteAction(this);
        contextMenu.add(delAction);
        contextMenu.add(new Separator());
        final IAction custViewAction = DataViewerActionFactory.createCustomizeViewAction(this);
        contextMenu.add(custViewAction);

        contextMenu.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                boolean bInsertAllowed = false;
                boolean bViewAllowed = false;
                boolean bDeleteAllowed = false;

                AppOID selID = getSelectedID();
                if (getEntityInfo() != null) {
                    AppEntityHome home = AppUIManager.getSession().getEntityHome(getEntityInfo().getID());
                    boolean bSelected = (selID != null);

                    // Insert needs a writable view, a non-abstract entity and the home's
                    // permission. A view that is also an IEntityInfoView can veto it, and then
                    // supplies the label text and image.
                    bInsertAllowed = !getReadOnly()
                            && (!getEntityInfo().isAbstract())
                            && home.insertAllowed();
                    if (AppTreeView.this instanceof IEntityInfoView) {
                        IEntityInfoView eiv = (IEntityInfoView) AppTreeView.this;
                        bInsertAllowed = bInsertAllowed && eiv.insertAllowed();

                        // The New label is label text 2246 followed by the view's or entity's
                        // text, with a 16-pixel image.
                        newAction.setText(AppUIManager.getLabelText(2246L) + " " + eiv.getText());
                        newAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(eiv.getImage(), 16));
                    } else {
                        newAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(getEntityInfo(), 16));
                        newAction.setText(AppUIManager.getLabelText(2246L) + " " + getEntityInfo().getText());
                    }
                    // View and delete both require a selected record; delete also asks the entity
                    // set's per-record properties.
                    bViewAllowed = bSelected && home.viewAllowed();
                    bDeleteAllowed = bSelected && !getReadOnly()
                            && getEntitySet().getProperties(selID).deleteAllowed();
                }

                // The Open label uses one of two label ids, depending on multi-select.
                openAction.setText(!getMultiSelect() ? AppUIManager.getLabelText(1000076L) : AppUIManager.getLabelText(1000766L));
                newAction.setEnabled(bInsertAllowed);
                delAction.setEnabled(bDeleteAllowed);
                openAction.setEnabled(bViewAllowed);
                // Multi-update is always disabled here.
                openMultiUpdateAction.setEnabled(false);
                IAppViewInfo viewInfo = getViewInfo();
                custViewAction.setEnabled(viewInfo != null && AppUIManager.getDataViewManager().customizeViewAllowed(viewInfo));
            }
        });

        // The menu is created on this composite; callers put the returned Menu on the tree
        // control.
        return contextMenu.createContextMenu(this);
    }

    /**
     * Returns every node, across all keys, whose parent is null; these become the tree's top-level
     * items. With the root node shown, that is normally just the root, because the builders attach
     * parentless records to it. The order follows the map's iteration, not the data.
     */
    protected List<TreeViewModelElement> buildModel(Map<Object, List<TreeViewModelElement>> htNodesRelation) {
        Object[] entrySet = htNodesRelation.entrySet().toArray();
        List<TreeViewModelElement> list = new ArrayList();
        for (int i = 0; i < entrySet.length; i++) {
            List<TreeViewModelElement> telist = (List<TreeViewModelElement>) ((Map.Entry) entrySet[i]).getValue();
            for (int j = 0; j < telist.size(); j++) {
                TreeViewModelElement te = (TreeViewModelElement) telist.get(j);
                if (te.getParent() == null) list.add(te);
            }
        }
        return list;
    }

    /**
     * Disposes the tree widget before the composite's own disposal.
     */
    public void dispose() {
        treeviewer.getTree().dispose();
        super.dispose();
    }

    /**
     * Ignores a view equal to the current one, so callers that need the settings reapplied pass
     * null first, as customize and onBeforeRefresh do. A tree view info also pushes its filter,
     * top-node and expand settings into this view; any other type is rejected with a
     * RuntimeException.
     */
    public void setViewInfo(IAppViewInfo vi) {
        if (!Utils.equals(oViewInfo, vi)) {
            if (vi instanceof AppTreeViewInfo) {
                oViewInfo = (AppTreeViewInfo) vi;
                if (oViewInfo.getFilteredAttributeID() != null) {
                    // setFilter is called only when the view names a filtered attribute.
                    setFilter(oViewInfo.getFilteredAttributeID(), oViewInfo.getFilteredAttributeValue());
                }
                setIncludeTopNode(oViewInfo.getIncludeTopNode());
                setExpandTree(oViewInfo.getExpandTree());
            } else if (vi == null) {
                oViewInfo = null;
            } else {
                throw new RuntimeException("ViewInfo type not supported by this viewer");
            }
        }
    }

    /**
     * Opens the customizer on the current view definition. Only a return code of 0 applies the
     * dialog's result, reloads the tree, and then announces and registers the result as the user's
     * view.
     */
    public final void customize() {
        AppDataViewCustomizer dlg = new AppDataViewCustomizer(getShell());
        dlg.setViewInfo(getViewInfo());
        int ret = dlg.show();
        if (ret == 0) {
            try {
                AppCursor.openWaitCursor(this);
                setViewInfo(null);
                setViewInfo(dlg.getViewInfo());
                reload();
            } finally {
                AppCursor.closeWaitCursor(this);
                // Runs in finally, so the change is announced and registered even if reload
                // throws.
                viewChanged();
            }
        }
    }

    /**
     * Moves through ViewUtils to the next visible item found by getNextID; moveUp does the same
     * with getPreviousID.
     */
    public void moveDown() {
        ViewUtils.move(this, getNextID());
    }

    public void moveUp() {
        ViewUtils.move(this, getPreviousID());
    }

    /**
     * Read by setEntitySet and by the navigation methods; a change takes effect on the next
     * rebuild.
     */
    public void setIncludeTopNode(boolean flag) {
        bIncludeTopNode = flag;
    }

    public boolean getIncludeTopNode() {
        return bIncludeTopNode;
    }

    /**
     * Applied by expandOrCollapseTree after each new input.
     */
    public void setExpandTree(boolean flag) {
        bExpandTree = flag;
    }

    public boolean getExpandTree() {
        return bExpandTree;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        treeviewer.addSelectionChangedListener(listener);
    }

    public void copyItem() {
        ViewUtils.copyItem(this);
    }

    /**
     * selStyle is ignored. Multi-select returns the selected ids, possibly as an empty array;
     * single-select returns a one-element array, or null when no real record is selected.
     */
    public AppOID[] getItems(int selStyle) {
        if (getMultiSelect()) {
            return getSelectedItems();
        } else {
            AppOID selectedID = getSelectedID();
            if (selectedID != null) {
                return new AppOID[]{selectedID};
            }
            return null;
        }
    }

    /**
     * When the entity has a parent attribute, the new record is opened with that attribute, the
     * selected id as its parent and the view filter, so a record created from a selected node
     * lands under it. Errors are shown in a message box, not thrown.
     */
    public void newItem() {
        AppEntityInfo oEntityInfo = getEntityInfo();
        try {
            IAppDataWindow dw = AppUIManager.createDataWindow(this, oEntityInfo);
            dw.setOnlyTransferChangesWhenSave(bOnlyTransferChangesWhenSave);
            if (oEntityInfo.getParentAttributeID() != null) {
                dw.openNew(this, oEntityInfo.getParentAttributeID(), getSelectedID(), getFilteredAttributeID(), getFilteredAttributeValue());
                dw.show();
            } else {
                dw.openNew(this);
                dw.show();
            }
        } catch (Throwable exep) {
            AppMessageBox.showError(exep);
        }
    }

    public IAppDataWindow getDataWindow(AppOID id, boolean useToCreateEntity) {
        // When the window is meant for creating an entity, the id is dropped and null is passed
        // instead.
        AppOID itemId = useToCreateEntity ? null : id;
        IAppDataWindow returnWindow = AppUIManager.createDataWindow(this, getEntityInfo(), itemId);
        if (returnWindow != null)
            returnWindow.setOnlyTransferChangesWhenSave(this.bOnlyTransferChangesWhenSave);
        return returnWindow;
    }

    /**
     * Returns the entity info of the given record, or of the entity set's current entity when oid
     * is null; it returns null when there is no entity set.
     */
    public AppEntityInfo getEntityInfo(AppOID oid) {
        return oEntitySet != null ? oid != null ? AppObjectModel.getEntityInfo(oEntitySet.getEntity(oid)) : AppObjectModel.getEntityInfo(oEntitySet.getEntity()) : null;
    }

    /**
     * Re-reads the view definition by id from the data view manager and reapplies it through a
     * null-then-set pair, so a changed definition takes effect; a result that is not a tree view
     * keeps the current definition.
     */
    protected void onBeforeRefresh() {
        if (getViewInfo() != null) {
            IAppViewInfo vi = AppUIManager.getDataViewManager().getView(getViewInfo().getID());
            vi = vi instanceof AppTreeViewInfo ? vi : getViewInfo();
            setViewInfo(null);
            setViewInfo(vi);
        }
    }

    public IAppEntitySet getEntitySet() {
        return oEntitySet;
    }

    /**
     * Reads the SWT items, not the model. With the root shown, it returns the root's first child;
     * otherwise the first top-level item. It returns null when that level is empty.
     */
    public AppOID getFirstID() {
        Tree tree = treeviewer.getTree();

        TreeItem[] items;
        if (bIncludeTopNode) {
            items = tree.getItem(0).getItems();
        } else {
            items = tree.getItems();
        }

        if (items.length != 0) {
            TreeViewModelElement tme = (TreeViewModelElement) items[0].getData();
            return (AppOID) tme.key;
        } else {
            return null;
        }
    }

    /**
     * Returns the last item in visible order: the last entry of the level, followed down through
     * expanded last children by getLastItem.
     */
    public AppOID getLastID() {
        Tree tree = treeviewer.getTree();

        TreeItem[] items;
        if (bIncludeTopNode) {
            items = tree.getItem(0).getItems();
        } else {
            items = tree.getItems();
        }

        if (items.length != 0) {
            TreeItem item = getLastItem(items[items.length - 1]);
            TreeViewModelElement tme = (TreeViewModelElement) item.getData();
            return (AppOID) tme.key;
        } else {
            return null;
        }
    }

    /**
     * Follows the last child only while the item is expanded and has children, so a collapsed
     * subtree counts as a single item. Example: the last top item X is expanded with children Y
     * and Z, and Z is collapsed, so the result is Z.
     */
    private TreeItem getLastItem(TreeItem item) {
        int count = item.getItemCount();
        if (count > 0 && item.getExpanded()) {
            return getLastItem(item.getItem(count - 1));
        } else {
            return item;
        }
    }

    /**
     * Steps forward in visible pre-order: into the first child when the selected item is expanded,
     * otherwise to the next sibling or to the next sibling of the nearest ancestor. It needs
     * exactly one selected item and returns null past the end.
     */
    public AppOID getNextID() {
        Tree tree = treeviewer.getTree();
        if (tree.getSelectionCount() != 1) return null;
        TreeItem selItem = (TreeItem) tree.getSelection()[0];

        TreeItem nextItem = null;
        if (selItem.getItemCount() > 0 && selItem.getExpanded()) {
            nextItem = selItem.getItem(0);
        } else {
            nextItem = getNext(tree, selItem);
        }

        if (nextItem != null) {
            TreeViewModelElement tme = (TreeViewModelElement) nextItem.getData();
            return (AppOID) tme.key;
        } else {
            return null;												   //EOF
        }
    }

    /**
     * Climbs the ancestors until one has a following sibling. Example: the selected item C is the
     * last child of B, and B is the second of A's three children, so the result is A's third
     * child.
     */
    private TreeItem getNext(Tree tree, TreeItem selItem) {
        TreeItem parentItem = selItem.getParentItem();
        int currIndex = -1;
        int itemCount = 0;
        if (parentItem != null) {
            currIndex = parentItem.indexOf(selItem);
            itemCount = parentItem.getItemCount();
            if (currIndex < itemCount - 1) {											//not the last sibling
                return parentItem.getItem(currIndex + 1);								//take the next sibling
            } else {																	//last sibling,
                return getNext(tree, parentItem);										//continue after the parent
            }
        } else {
            currIndex = tree.indexOf(selItem);
            itemCount = tree.getItemCount();
            if (currIndex < itemCount - 1) {											//not the last top-level item
                return tree.getItem(currIndex + 1);										//take the next one
            } else {
                return null;															//last item, EOF
            }
        }
    }

    public boolean getOnlyTransferChangesWhenSave() {
        return this.bOnlyTransferChangesWhenSave;
    }

    /**
     * Steps back in visible order through getPrevious. The root node (key 0) is reported as null,
     * so moving up stops below it. It needs exactly one selected item.
     */
    public AppOID getPreviousID() {
        Tree tree = treeviewer.getTree();
        if (tree.getSelectionCount() != 1) return null;
        TreeItem selItem = (TreeItem) tree.getSelection()[0];

        TreeItem prevItem = getPrevious(tree, selItem);
        if (prevItem != null) {
            TreeViewModelElement tme = (TreeViewModelElement) prevItem.getData();
            if (tme.key instanceof AppOID && !((AppOID) tme.key).equals(new AppOID(0))) {
                return (AppOID) tme.key;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A first child steps to its parent; any other item steps to the deepest visible last
     * descendant of its previous sibling, the inverse of getNext.
     */
    private TreeItem getPrevious(Tree tree, TreeItem selItem) {
        TreeItem parentItem = selItem.getParentItem();
        int currIndex = -1;
        if (parentItem != null) {
            currIndex = parentItem.indexOf(selItem);
            if (currIndex == 0) {
                return parentItem;
            } else {
                return getLastItem(parentItem.getItem(currIndex - 1));
            }
        } else {
            currIndex = tree.indexOf(selItem);
            if (currIndex == 0) {
                return null;
            } else {
                return getLastItem(tree.getItem(currIndex - 1));
            }
        }
    }

    /**
     * A checkbox tree reports the first checked element, and a plain tree the first selected
     * element. In the plain viewer a selected root node with key 0 counts as no selection.
     */
    public AppOID getSelectedID() {
        if (treeviewer instanceof CheckboxTreeViewer) {
            Object[] elements = ((CheckboxTreeViewer) treeviewer).getCheckedElements();
            if (elements.length > 0 && elements[0] instanceof TreeViewModelElement)
                return (AppOID) ((TreeViewModelElement) elements[0]).key;
        } else {
            ISelection selection = treeviewer.getSelection();
            Object obj = ((StructuredSelection) selection).getFirstElement();
            AppOID selected = null;
            if (obj instanceof TreeViewModelElement)
                selected = (AppOID) ((TreeViewModelElement) obj).key;
            if (new AppOID(0).equals(selected))
                return null;
            else
                return selected;
        }
        return null;
    }

    /**
     * Like getSelectedID, but returns the node itself, including the root node.
     */
    public TreeViewModelElement getSelectedElement() {
        if (treeviewer instanceof CheckboxTreeViewer) {
            Object[] elements = ((CheckboxTreeViewer) treeviewer).getCheckedElements();
            if (elements.length > 0 && elements[0] instanceof TreeViewModelElement)
                return (TreeViewModelElement) elements[0];
        } else {
            ISelection selection = treeviewer.getSelection();
            Object obj = ((StructuredSelection) selection).getFirstElement();
            if (obj instanceof TreeViewModelElement) return (TreeViewModelElement) obj;
        }
        return null;
    }

    /**
     * Collects the checked keys in a checkbox tree, or the selected keys in a plain tree, skipping
     * null and the root key 0; the array is empty when nothing qualifies.
     */
    public AppOID[] getSelectedItems() {
        List<AppOID> idList = new ArrayList<AppOID>();
        if (treeviewer instanceof CheckboxTreeViewer) {
            Object[] elements = ((CheckboxTreeViewer) treeviewer).getCheckedElements();
            for (Object obj : elements) {
                if (obj instanceof TreeViewModelElement) {
                    idList.add((AppOID) ((TreeViewModelElement) obj).key);
                }
            }
        } else {
            StructuredSelection selection = (StructuredSelection) treeviewer.getSelection();
            for (Object obj : selection.toList()) {
                if (obj instanceof TreeViewModelElement) {
                    AppOID id = (AppOID) ((TreeViewModelElement) obj).key;
                    if (id != null && id.longValue() != 0) {
                        idList.add(id);
                    }
                }
            }
        }
        return (AppOID[]) idList.toArray(new AppOID[idList.size()]);
    }

    /**
     * Notifies view listeners, then stores oViewInfo as the user's own view.
     */
    private void viewChanged() {
        fireViewChange();
        AppUIManager.getDataViewManager().registerUserView(oViewInfo);
    }

    public TreeViewer getTreeViewer() {
        return treeviewer;
    }

    /**
     * Counts records in the entity set, not tree nodes, so a record shown under several parents
     * counts once.
     */
    public int getItemCount() {
        if (getEntitySet() != null)
            return getEntitySet().getEntityCount();
        else
            return 0;
    }

    public boolean getShowContextMenu() {
        return this.bShowContextMenu;
    }

    /**
     * Selects the first item on the same level that getFirstID uses; it does nothing when that
     * level is empty.
     */
    public void moveFirst() {
        Tree tree = treeviewer.getTree();
        TreeItem[] items;
        if (bIncludeTopNode) {
            items = tree.getItem(0).getItems();
        } else {
            items = tree.getItems();
        }

        if (items.length != 0)
            tree.setSelection(items[0]);
    }

    /**
     * These moves select through moveToID. htNodesRelations has no entry for a null id, so at
     * either end of the tree the selection stays where it is.
     */
    public void moveLast() {
        moveToID(getLastID());
    }

    public void moveNext() {
        moveToID(getNextID());
    }

    public void movePrevious() {
        moveToID(getPreviousID());
    }

    /**
     * Selects the first item, in depth-first order, whose upper-cased text starts with
     * searchValue. searchValue itself is not upper-cased, so only upper-case input can match
     * letters.
     */
    public void moveTo(String searchValue) {
        if (searchValue == null) return;
        Tree tree = treeviewer.getTree();
        moveTo(tree, searchValue);
    }

    /**
     * Each top-level item is tested and then its subtree is searched; a match at the top level
     * ends the loop.
     */
    private void moveTo(Tree tree, String searchValue) {
        TreeItem[] items = tree.getItems();
        for (TreeItem item : items) {
            if (item.getText().toUpperCase().startsWith(searchValue)) {
                item.getParent().setSelection(item);
                break;
            } else {
                moveTo(item, searchValue);
            }
        }
    }

    /**
     * The current selection is checked before each child, so once a deeper call has selected a
     * match, the remaining siblings and ancestors stop searching. Items with null text are skipped
     * as candidates but are still searched into.
     */
    private void moveTo(TreeItem currentItem, String searchValue) {
        TreeItem[] items = currentItem.getItems();
        Tree tree = currentItem.getParent();
        for (TreeItem item : items) {
            if (tree.getSelectionCount() > 0 && tree.getSelection()[0].getText() != null
                    && tree.getSelection()[0].getText().toUpperCase().startsWith(searchValue)) {
                break;
            }
            if (item.getText() != null && item.getText().toUpperCase().startsWith(searchValue)) {
                item.getParent().setSelection(item);
                break;
            } else {
                moveTo(item, searchValue);
            }
        }
    }

    /**
     * Selects the first node stored for oid; unknown ids and null change nothing.
     */
    public void moveToID(AppOID oid) {
        List<TreeViewModelElement> telist = htNodesRelations.get(oid);
        if (telist != null && telist.size() > 0) {
            TreeViewModelElement te = (TreeViewModelElement) telist.get(0);
            treeviewer.setSelection(new StructuredSelection(te));
        }
    }

    public void openMultipleUpdate(int selStyle) {
        ViewUtils.openMultipleUpdate(this, selStyle);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        treeviewer.removeSelectionChangedListener(listener);
    }

    public void selectAll() {
        treeviewer.getTree().selectAll();
    }

    /**
     * Rebuilds the node graph from the entity set's recordset. It unregisters from the old set,
     * registers on the new one, clears the index, creates the root node when it is shown, picks
     * the builder by parent attribute type, installs a sorter if allowed, and recomputes model.
     * The viewer input is not touched, so callers run setInput(model) afterwards. Any failure is
     * shown in a message box.
     */
    public void setEntitySet(IAppEntitySet entitySet) {
        try {
            //Remove me as listener
            if (oEntitySet != null)
                oEntitySet.removeEntitySetListener(this);

            //Set new ES
            oEntitySet = entitySet;

            if (oEntitySet != null) {
                oEntitySet.addEntitySetListener(this);

                htNodesRelations.clear();
                if (bIncludeTopNode) {
                    // The root node uses key AppOID(0), the same key getNode substitutes for null
                    // and the key that navigation and selection treat as no record; it toggles on
                    // double-click instead of opening.
                    TreeViewModelElement rootNode = new TreeViewModelElement(new AppOID(0), oEntitySet.getEntityInfo().getText(), oEntitySet.getEntityInfo().getIconName());
                    rootNode.setExpandOnDoubleClick(true);
                    createNode(rootNode);
                }

                AppEntityInfo oEntityInfo = oEntitySet.getEntityInfo();
                AppRecordset rsData = oEntitySet.getRecordset();

                // An empty recordset leaves only the root node, if there is one.
                if (rsData.getRecordCount() > 0) {
                    if (oEntitySet.getEntityInfo().getParentAttributeID() != null
                            && AppObjectModel.getAttributeInfo(oEntitySet.getEntityInfo().getParentAttributeID()).getSystemType() == 372965378L) {
                        buildMultipleParentRelation(oEntityInfo, rsData);
                    } else {
                        buildNormalTree(oEntityInfo, rsData);
                    }
                }
                if (oViewInfo != null) {
                    // The label sorter is installed only when the view asks for auto-sort and
                    // sorted is true; buildNormalTree sets it to false when an ordering attribute
                    // exists.
                    if (oViewInfo.getAutoSort() && sorted) {
                        treeviewer.setSorter(new ViewerSorter());
                    }
                }
                model = buildModel(htNodesRelations);
            }
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        }
    }

    private void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    /**
     * Builds a forest from rows that each carry at most one parent id. Rows are sorted by parent,
     * then by the ordering attribute when present, so siblings arrive in their stored order. A
     * child seen before its parent gets a placeholder parent with the text <Load later>, which is
     * filled in when the parent's row arrives. Placeholders whose row never arrives are dropped at
     * the end, and their children move to the root node or to the top level.
     */
    protected void buildNormalTree(AppEntityInfo oEntityInfo, AppRecordset rsData) {
        AppOID[] sel = oEntitySet.getAttributeSelection().getAttributesArray();

        // Normal tree
        // La tabella ha solo un parent semplice
        int nPK = getIndexForAttribute(sel, oEntityInfo.getPrimaryKeyID());
        int nParentKeyIndex = getIndexForAttribute(sel, oEntityInfo.getParentAttributeID());
        int nIconIndex = getIndexForAttribute(sel, oEntityInfo.getIconAttributeID());
        int nShowTextIndex = getIndexForAttribute(sel, oEntityInfo.getDefaultShowAttributeID());
        int nOrderIndex = getIndexForAttribute(sel, oEntityInfo.getOrderingAttributeID());

        // An ordering attribute turns off the label sorter through setSorted(false), so the
        // recordset order is what the viewer shows.
        if (nOrderIndex > -1) {
            setSorted(false);
            if (nParentKeyIndex > -1) {
                rsData.setSort(new int[]{nParentKeyIndex, nOrderIndex});
            } else {
                rsData.setSort(new int[]{nOrderIndex});
            }
        } else {
            setSorted(true);
            if (nParentKeyIndex > -1) {
                rsData.setSort(new int[]{nParentKeyIndex});
            }
        }

        rsData.moveFirst();
        AppField[] fields = rsData.getFields();
        while (!rsData.getEOF()) {
            // Column positions come from the entity set's attribute selection; -1 means the
            // attribute was not selected, and getPkParent then reports no parent.
            AppOID oidParent = getPkParent(fields, nParentKeyIndex);
            AppOID oidCurrent = new AppOID(fields[nPK].getLong());
            String sShowCurrent = getShowCurrent(oEntityInfo, fields, nShowTextIndex, oidCurrent);

            TreeViewModelElement teparent = null;
            if (oidParent != null) teparent = getNode(oidParent);

            String sIconName = getIconName(oEntityInfo, fields, nIconIndex, oidCurrent);
            // The icon falls back in order: the row's icon, then the parent node's icon, then the
            // entity's icon name, then the entity name.
            if (sIconName == null) sIconName = teparent != null ? teparent.sIconName : oEntityInfo.getIconName();
            if (sIconName == null) sIconName = oEntityInfo.getName();

            TreeViewModelElement currentNode = getNode(oidCurrent);
            // The node already exists as a placeholder created for an earlier child row; it now
            // gets its real text and icon.
            if (currentNode != null) {						//Children processed before their parents
                currentNode = getNode(oidCurrent);
                currentNode.showText = sShowCurrent;
                currentNode.sIconName = sIconName;
            } else {											//currentNode not exist yet, create and init it
                currentNode = new TreeViewModelElement(oidCurrent);
                currentNode.showText = sShowCurrent;
                currentNode.sIconName = sIconName;
                createNode(currentNode);
            }

            if (oidParent == null) {
                // Without the root node, a parentless record keeps a null parent and becomes a
                // top-level item through buildModel.
                if (bIncludeTopNode) {
                    teparent = getNode(new AppOID(0));
                    teparent.addChild(currentNode);
                    currentNode.setParent(teparent);
                }
            } else {
                if (teparent == null) { //parentNode not exist yet, create and init it
                    teparent = new TreeViewModelElement(oidParent);
                    // Marker text, used below to find parents that never got a row of their own;
                    // the placeholder borrows the child's icon.
                    teparent.showText = "<Load later>";
                    teparent.sIconName = sIconName;
                    createNode(teparent);
                }
                teparent.addChild(currentNode);
                currentNode.setParent(teparent);
            }
            rsData.moveNext();
        }

        //Maybe there is some "Top" node of the tree
        Object[] entrySet = htNodesRelations.entrySet().toArray();
        for (int i = 0; i < entrySet.length; i++) {
            List<TreeViewModelElement> telist = (List<TreeViewModelElement>) ((Map.Entry) entrySet[i]).getValue();
            // Assign founded Top to the TopNode
            for (int j = 0; j < telist.size(); j++) {
                TreeViewModelElement te = (TreeViewModelElement) telist.get(j);
                if (te.getParent() != null && "<Load later>".equals(te.getParent().showText)) {
                    if (bIncludeTopNode) {
                        te.setParent(getNode(new AppOID(0)));
                        getNode(new AppOID(0)).addChild(te);
                    } else {
                        te.setParent(null);
                    }
                }
            }

            // Clear temp nodes
            for (int j = 0; j < telist.size(); j++) {
                TreeViewModelElement te = (TreeViewModelElement) telist.get(j);
                if ("<Load later>".equals(te.showText)) {
                    telist.remove(j);
                }
            }
        }
    }

    /**
     * Builds the tree when the parent links live in a separate entity. Every row first becomes a
     * flat node with the entity's icon. Then the entity the parent attribute points to is searched
     * for another attribute of system type 372965377L that points back to this view's entity, and
     * its rows give (parent, child) pairs. A child met a second time is duplicated under the next
     * parent, so one record can appear in several places.
     */
    protected void buildMultipleParentRelation(AppEntityInfo oEntityInfo, AppRecordset rsData) {
        AppOID[] sel = oEntitySet.getAttributeSelection().getAttributesArray();

        int nPK = getIndexForAttribute(sel, oEntityInfo.getPrimaryKeyID());
        int nShowTextIndex = getIndexForAttribute(sel, oEntityInfo.getDefaultShowAttributeID());

        AppField[] fields = rsData.getFields();
        rsData.moveFirst();
        while (!rsData.getEOF()) {
            AppOID oidCurrent = new AppOID(fields[nPK].getLong());
            String sShowCurrent = getShowCurrent(oEntityInfo, fields, nShowTextIndex, oidCurrent);
            TreeViewModelElement currentNode = new TreeViewModelElement(
                    oidCurrent, sShowCurrent, oEntitySet.getEntityInfo().getIconName()
            );
            createNode(currentNode);
            rsData.moveNext();
        }

        AppEntityInfo oParentDef
                = AppObjectModel.getAttributeInfo(oEntityInfo.getParentAttributeID()).getEntityToInfo();

        // lRelationToParent is the attribute through which the view filter is applied, and the one
        // excluded from the search below.
        long lRelationToParent
                = AppObjectModel.getAttributeInfo(oEntityInfo.getParentAttributeID()).getRelationToParent().longValue();

        AppOID oParentAttribute = null;
        for (int i = 0; i < oParentDef.getAttributes().length; i++) {
            AppAttributeInfo attribute = oParentDef.getAttributes()[i];
            // The first match wins. If none exists, no links are loaded and every node ends under
            // the root or at the top level.
            if (attribute.getSystemType() == 372965377L
                    && attribute.getEntityToInfo().getID().longValue()
                    == oViewInfo.getEntityInfo().getID().longValue()
                    && attribute.getID().longValue() != lRelationToParent
                    ) {
                oParentAttribute = attribute.getID();
                break;
            }
        }

        // Load Parent
        if (oParentAttribute != null) {
            AppAttributeSelection subSel = new AppAttributeSelection();
            subSel.putValue(oParentAttribute);
            // The column order of this selection is relied on below: field 0 holds the parent id
            // and field 1 the child id.
            subSel.putValue(lRelationToParent);

            AppWhere where = new AppWhere();
            if (oViewInfo.getFilterInfo() != null) {
                where.merge(
                        oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession())
                );
            }

            AppWhere sWhere = new AppWhere();
            // The view filter is attached to the relation attribute through putValue, rather than
            // merged at the top level.
            sWhere.putValue(new AppOID(lRelationToParent), where);

            AppRecordset rs = AppUIManager.getSession().getEntityHome(oParentDef.getID()).load(subSel, sWhere);
            if (rs.getRecordCount() > 0) {
                AppField fParent = rs.getField(0);
                AppField fChild = rs.getField(1);
                while (!rs.getEOF()) {
                    TreeViewModelElement tnParent = getNode(new AppOID(fParent.getLong()));
                    TreeViewModelElement tnChild = getNode(new AppOID(fChild.getLong()));
                    // Links to records outside the loaded set are skipped.
                    if (tnParent != null && tnChild != null) {
                        if (tnChild.getParent() == null) {
                            tnParent.addChild(tnChild);
                            tnChild.setParent(tnParent);
                        } else { // more than one parent exists
                            // The copy has the same key, text and icon but its own parent, so
                            // equals tells it apart. It is appended to the key's list, where
                            // getNodes can find it.
                            TreeViewModelElement newChild = new TreeViewModelElement(tnChild.key, tnChild.showText, tnChild.sIconName);
                            List<TreeViewModelElement> list = htNodesRelations.get(tnChild.key);
                            list.add(newChild);
                            newChild.setParent(tnParent);
                            tnParent.addChild(newChild);
                        }
                    }
                    rs.moveNext();
                }
            }
        }

        // Connect orphaned to root node (if exists)
        Object[] entrySet = htNodesRelations.entrySet().toArray();
        TreeViewModelElement rootNode = getNode(new AppOID(0));

        for (int i = 0; i < entrySet.length; i++) {
            List<TreeViewModelElement> telist = (List<TreeViewModelElement>) ((Map.Entry) entrySet[i]).getValue();
            // Assign founded Top to the TopNode
            for (int j = 0; j < telist.size(); j++) {
                TreeViewModelElement te = (TreeViewModelElement) telist.get(j);
                if (rootNode != null && te.getParent() == null && te != rootNode) {
                    te.setParent(rootNode);
                    rootNode.addChild(te);
                }
            }
        }
    }

    /**
     * A null id means the root node (key 0). Only the first node of the key is returned, even when
     * the record has copies under other parents.
     */
    public TreeViewModelElement getNode(AppOID id) {
        AppOID oid = id == null ? new AppOID(0) : id;
        List<TreeViewModelElement> l = (List<TreeViewModelElement>) htNodesRelations.get(oid);
        if (l != null) {
            return (TreeViewModelElement) l.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns all nodes for the key, including copies under other parents, or an empty array when
     * the key is unknown.
     */
    public TreeViewModelElement[] getNodes(AppOID id) {
        AppOID oid = id == null ? new AppOID(0) : id;
        List<TreeViewModelElement> l = (List<TreeViewModelElement>) htNodesRelations.get(oid);
        return l != null ? (TreeViewModelElement[]) l.toArray(new TreeViewModelElement[l.size()]) : new TreeViewModelElement[0];
    }

    /**
     * Looks the key up as given, with no mapping from null to the root.
     */
    public TreeViewModelElement getNode(Object id) {
        List<TreeViewModelElement> l = (List<TreeViewModelElement>) htNodesRelations.get(id);
        if (l != null) {
            return (TreeViewModelElement) l.get(0);
        } else {
            return null;
        }
    }

    /**
     * Appends rather than replaces, so calling it for an existing key adds another node for that
     * record.
     */
    protected void createNode(TreeViewModelElement currentNode) {
        List<TreeViewModelElement> list = htNodesRelations.get(currentNode.key);
        if (list == null) list = new ArrayList<TreeViewModelElement>();
        list.add(currentNode);
        htNodesRelations.put(currentNode.key, list);
    }

    /**
     * The recordset holds the parent column as a Double; a null value means no parent.
     */
    private AppOID getPkParent(AppField[] fields, int index) {
        if (index > -1) {
            Object obj = fields[index].getValue();
            return obj == null ? null : new AppOID(((Double) obj).longValue());
        }
        return null;
    }

    /**
     * Linear search comparing long values; it returns -1 when either argument is null or the
     * attribute is absent.
     */
    protected static final int getIndexForAttribute(AppOID[] sel, AppOID attrib) {
        int index = -1;
        if (sel != null && attrib != null) {
            for (int i = 0; i < sel.length; i++) {
                if (sel[i].longValue() == attrib.longValue()) {
                    index = i;
                    break;
                }
            }
            return index;
        }
        return index;
    }

    /**
     * Builds the display text for one row. For entity id 102, the record's own entity info text is
     * used when it exists. Otherwise the view fields are joined with " / ": the first value is
     * taken even if null and later nulls are dropped, so the values Smith, null, Rome give Smith /
     * Rome. Without view fields, the default show column's value is printed.
     */
    protected String getShowCurrent(AppEntityInfo oEntityInfo, AppField[] fields, int index, AppOID oidCurrent) {
        if (oEntityInfo.getID().longValue() == 102 && AppObjectModel.getEntityInfo(oidCurrent) != null) {
            return AppObjectModel.getEntityInfo(oidCurrent).getText();
        } else if (getViewInfo() != null && getViewInfo().getFields() != null) {
            AppFieldInfo[] fi = getViewInfo().getFields();
            String showCurrent = "";
            for (int i = 0; i < fi.length; i++) {
                // Each raw string is converted to the attribute's type and back to its display
                // string, so the formatting follows the attribute rather than the raw column.
                Object o = fi[i].getAttributeInfo().toObject(AppUIManager.getSession(), fields[i].getString());
                String text = fi[i].getAttributeInfo().valueToString(AppUIManager.getSession(), o);
                if (i == 0) {
                    showCurrent = text;
                } else if (text != null) {
                    showCurrent += " / " + text;
                }
            }
            return showCurrent;
        } else {
            return fields[index].getValue().toString();
        }
    }

    public void setReadOnly(boolean flag) {
        bReadonly = flag;
    }

    /**
     * Depends on the selection: it returns the selected record's entity info, else the entity info
     * of the set's current entity, else null when there is no entity set.
     */
    public AppEntityInfo getEntityInfo() {
        AppOID sel = getSelectedID();
        return this.oEntitySet != null ? sel != null ? AppObjectModel.getEntityInfo(oEntitySet.getEntity(sel)) : AppObjectModel.getEntityInfo(this.oEntitySet.getEntity()) : null;
    }

    /**
     * Returns only the row's icon string; the caller applies the fallbacks.
     */
    protected String getIconName(AppEntityInfo oEntityInfo, AppField[] fields, int nIconIndex, AppOID oidCurrent) {
        if (nIconIndex != -1) {
            String sRowIcon = fields[nIconIndex].getString();
            if (sRowIcon != null) {
                return sRowIcon;
            }
        }
        return null;
    }

    public void setOnlyTransferChangesWhenSave(boolean flag) {
        this.bOnlyTransferChangesWhenSave = flag;
    }

    /**
     * Maps each id to its first node and ignores a null array. In a checkbox tree the nodes are
     * checked; otherwise they are selected.
     */
    public void setSelectedItems(AppOID[] ids) {
        if (ids == null) return;
        List<TreeViewModelElement> selection = new ArrayList<TreeViewModelElement>();
        for (AppOID id : ids) {
            selection.add(getNode(id));
        }
        if (treeviewer instanceof CheckboxTreeViewer) {
            ((CheckboxTreeViewer) treeviewer).setCheckedElements(selection.toArray());
        } else {
            ISelection selections = new StructuredSelection(selection);
            treeviewer.setSelection(selections);
        }
    }

    /**
     * Acts only on a change: enabling builds a fresh menu on the control, and disabling disposes
     * whatever menu the control holds.
     */
    public void setShowContextMenu(boolean flag) {
        if (bShowContextMenu != flag) {
            bShowContextMenu = flag;
            if (flag) {
                treeviewer.getControl().setMenu(createContextMenu());
            } else {
                Menu m = treeviewer.getControl().getMenu();
                if (m != null && !m.isDisposed()) {
                    m.dispose();
                }
            }
        }
    }

    /**
     * Mirrors entity set changes into the tree. Reasons 1 and 4 update one node, with 1 treated as
     * a new record; reason 2 removes one; reason 64 rebuilds the whole tree and restores the
     * selection. Every call, whatever the reason, ends by updating the status.
     */
    public void entitySetEvent(IAppEntitySet entitySet, int eventReason, Object arg) {

        // arg must be an AppOID or null for every reason, since it is cast before the switch.
        AppOID id = (AppOID) arg;
        switch (eventReason) {
            case 1:
            case 4: {
                if (entitySet != null && id != null) {
                    updateNode(entitySet, id, (eventReason == 1));
                }
                break;
            }
            case 2: {
                if (id != null) {
                    removeNode(id);
                }
                break;
            }
            case 64: {
                //Refresh tree
                if (deleteRefresh) {
                    deleteRefresh = false;
                    break;
                }
                AppOID tnCurrent = getSelectedID();
                // Rebuilding from the same set recreates the nodes from its current recordset;
                // setInput must follow, because setEntitySet only recomputes model.
                setEntitySet(oEntitySet);
                treeviewer.setInput(model);
                if (tnCurrent != null) {
                    moveToID(tnCurrent);
                }
                expandOrCollapseTree();
                break;
            }
        }
        updateStatus();
    }

    /**
     * Re-reads one record's text, icon and parent and applies them to its nodes. A new record gets
     * a node and the viewer input is rebuilt. An existing record is refreshed in place, unless its
     * parent changed, in which case the whole view is refreshed.
     */
    protected void updateNode(IAppEntitySet entitySet, AppOID id, boolean newRecord) {
        AppEntityInfo oEntityInfo = getEntityInfo();
        AppAttributeSelection oSel = new AppAttributeSelection(oEntityInfo.getDefaultShowAttributeID());
        if (oEntityInfo.getIconAttributeID() != null) {
            oSel.putValue(oEntityInfo.getIconAttributeID());
        }
        if (oEntityInfo.getParentAttributeID() != null) {
            oSel.putValue(oEntityInfo.getParentAttributeID());
        }

        // Records no longer in the set are ignored.
        if (entitySet.containsOID(id)) {
            IAppEntity entity = entitySet.open(id, oSel);
            String text = "";
            if (getViewInfo() != null && getViewInfo().getFields() != null) {
                AppFieldInfo[] fi = getViewInfo().getFields();
                for (int i = 0; i < fi.length; i++) {
                    String sText = entity.getValueAsString(fi[i].getAttribute());
                    if (i == 0) {
                        text = sText;
                    } else if (sText != null) {
                        text += " / " + sText;
                    }
                }
            } else {
                // The default show value is cast to String, so that attribute must hold text here.
                text = (String) entity.getValue(oEntityInfo.getDefaultShowAttributeID());
            }

            String sIcon = oEntityInfo.getIconName();
            if (oEntityInfo.getIconAttributeID() != null) {
                Object o = entity.getValue(oEntityInfo.getIconAttributeID());
                if (o != null) {
                    sIcon = (String) o;
                }
            }

            // A new node goes under its parent only for the single-parent type. If the parent is
            // not loaded, the node becomes top-level. The model is rebuilt so top-level nodes
            // show; a node without a parent goes under the root node when one is shown.
            if (newRecord) {
                TreeViewModelElement newNode = new TreeViewModelElement(id, text, sIcon);

                if (oEntityInfo.getParentAttributeID() != null
                        && AppObjectModel.getAttributeInfo(oEntityInfo.getParentAttributeID()).getSystemType() == 372965377L) {
                    AppOID lParent = (AppOID) entity.getSubOID(oEntityInfo.getParentAttributeID().longValue());
                    if (lParent != null) {
                        TreeViewModelElement tnParent = getNode(lParent);
                        if (tnParent != null) {
                            tnParent.addChild(newNode);
                            newNode.setParent(tnParent);
                        } else {
                            newNode.setParent(null);
                        }
                    } else {
                        if (bIncludeTopNode) {
                            newNode.setParent(getNode(new AppOID(0)));
                            getNode(new AppOID(0)).addChild(newNode);
                        } else {
                            newNode.setParent(null);
                        }
                    }
                } else { // no parents
                    if (bIncludeTopNode) {
                        newNode.setParent(getNode(new AppOID(0)));
                        getNode(new AppOID(0)).addChild(newNode);
                    } else {
                        newNode.setParent(null);
                    }
                }
                // The node is indexed after it is linked, and the viewer then gets a freshly built
                // model, so the new node shows without a new query.
                createNode(newNode);
                model = buildModel(htNodesRelations);
                treeviewer.setInput(model);
                expandOrCollapseTree();
                moveToID((AppOID) newNode.key);
            } else {
                // Get New Parent
                AppOID iNewParent = oEntityInfo.getParentAttributeID() != null
                        && AppObjectModel.getAttributeInfo(oEntityInfo.getParentAttributeID()).getSystemType() == 372965377L
                        ? (AppOID) entity.getSubOID(oEntityInfo.getParentAttributeID().longValue()) : null;

                if (getNode(id) != null) {
                    List<TreeViewModelElement> list = (List<TreeViewModelElement>) htNodesRelations.get(id);
                    for (int i = 0; i < list.size(); i++) {
                        TreeViewModelElement tnUpdated = (TreeViewModelElement) list.get(i);
                        AppOID iCurrentParent = tnUpdated.getParent() != null ? (AppOID) tnUpdated.getParent().key : null;
                        // A changed parent means the node must move, which is done by a full
                        // refresh rather than by moving the element; the method returns after the
                        // first mismatch.
                        if (!Utils.equals(iNewParent, iCurrentParent)) {
                            refresh();
                            moveToID(id);
                            return;
                        } else {
                            tnUpdated.sIconName = sIcon;
                            tnUpdated.showText = text;
                            // Same parent: only the text and icon change, so refreshing that
                            // single element is enough.
                            treeviewer.refresh(tnUpdated);
                            moveToID(id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes through ViewUtils and, when that reports success, removes the selected record's
     * nodes.
     */
    public void removeItems(int selStyle) {
        if (ViewUtils.removeItems(this, selStyle, true)) {
            removeNode(getSelectedID());
        }
    }

    /**
     * Takes every node of the record out of its parent's children and out of the viewer, moving
     * the selection to the parent first, then drops the key from the index. It does nothing in a
     * read-only view or for an unknown id.
     */
    protected void removeNode(AppOID id) {
        if (htNodesRelations.get(id) != null && !getReadOnly()) {
            List<TreeViewModelElement> l = (List<TreeViewModelElement>) htNodesRelations.get(id);
            for (int i = 0; i < l.size(); i++) {
                TreeViewModelElement tnDeleted = (TreeViewModelElement) l.get(i);
                if (tnDeleted.getParent() != null) {
                    moveToID((AppOID) tnDeleted.getParent().key);
                    tnDeleted.getParent().children.remove(tnDeleted);
                }
                treeviewer.remove(tnDeleted);
                deleteRefresh = true;
            }
            htNodesRelations.remove(id);
        }
    }

    public void addItemSelectionListener(ISelectionChangedListener value) {
        addSelectionChangedListener(value);
    }

    public void clear() {
    }

    public void editCopy() {
        ViewUtils.editCopy(this);
    }

    public void editPaste() {
        ViewUtils.editPaste(this);
    }

    /**
     * Packs the selection: one show text per selected id, then an AppDataObject holding the ids
     * with the first selected node attached. It returns null when nothing is selected.
     */
    public DataObject getSelectedDataObject() {
        AppOID[] oids = getItems(2);
        if (oids != null) {
            DataObject oDataObject = new DataObject();
            for (int i = 0; i < oids.length; i++) {
                String sText = getNode(oids[i]).getShowText();
                oDataObject.addData(sText);
            }
            AppDataObject dataObject = new AppDataObject(getEntitySet(), oids);
            ISelection selection = treeviewer.getSelection();
            Object obj = ((StructuredSelection) selection).getFirstElement();
            if (obj instanceof TreeViewModelElement) {
                dataObject.setData(obj);
            }
            oDataObject.addData(dataObject);
            return oDataObject;
        }
        return null;
    }

    public void collapse() {
        treeviewer.collapseAll();
    }

    public void expand() {
        treeviewer.expandAll();
    }

    public boolean hasGroups() {
        return true;
    }

    /**
     * Loads synchronously with the given view, then, under the sync lock, disables both buttons
     * and returns the record count; home is not used.
     */
    public int findAsync(Object sync, Control bStop, Control bOk, IAppViewInfo viewInfo, AppEntityHome home) {
        setViewInfo(viewInfo);
        load();
        synchronized (sync) {
            bStop.setEnabled(false);
            bOk.setEnabled(false);
            return getItemCount();
        }
    }

    public AppOID[] getItems() {
        return null;
    }

    public void setDoubleClick(boolean flag) {
        bEnableDoubleClick = flag;
    }


    public void openItems(int selStyle){
        ViewUtils.openItems(this, selStyle);
    }

    public void removeItemSelectionListener(ISelectionChangedListener value) {
        removeSelectionChangedListener(value);
    }

    public boolean isExpandOnDoubleClick() {
        return expandOnDoubleClick;
    }

    public void setExpandOnDoubleClick(boolean expandOnDoubleClick) {
        this.expandOnDoubleClick = expandOnDoubleClick;
    }

    /**
     * Turns the tree into a read-only picker: double-click does not open records and there is no
     * context menu.
     */
    public void setSearchView() {
        setDoubleClick(false);
        setShowContextMenu(false);
        setReadOnly(true);
    }

    // Printing support
    public AppPrintInfo createPrintInfo() {
        AppPrintInfo pi = new AppPrintInfo();
        // The stylesheet path is the tree stylesheet folder plus the current style name plus .xsl,
        // so the default name gives the folder followed by tree, the separator and Tree.xsl.
        pi.setStyleSheet(getStyleSheetFolder() + getCurrentStyleSheet() + ".xsl");
        if (getViewInfo() != null) {
            // The header title comes from the view's toString, or else from the entity text.
            pi.getHeader().setCenterText(getViewInfo().toString());
        } else {
            pi.getHeader().setCenterText(getEntityInfo().getText());
        }
        return pi;
    }

    public String getCurrentStyleSheet() {
        return this.currentStyleSheet;
    }

    public void setCurrentStyleSheet(String styleSheet) {
        currentStyleSheet = styleSheet;
    }

    public String getStyleSheetFolder() {
        return AppSystem.getStyleSheetFolder() + "tree" + AppSystem.FILE_SEPARATOR;
    }

    public void print(boolean showPrintDialog) {
        AppPrintUtilities.print(this, showPrintDialog);
    }

    public void preview() {
        AppPrintUtilities.preview(this);
    }

    public boolean getEnablePrintPreview() {
        return true;
    }

    /**
     * Writes the tree as an OpenView document: an info element with the header and footer texts,
     * then one entity/group/field element per SWT tree item, in depth-first order. The stream is
     * flushed and closed at the end.
     */
    public void toXML(OutputStream os, AppPrintInfo pi) throws IOException {
        AppXmlWriter xml = new AppXmlWriter(os);
        xml.startElement("OpenView");
        xml.startElement("info");
        xml.attribute("header", pi.getHeader().getCenterText());
        xml.attribute("headerright", pi.getHeader().getRightText());
        xml.attribute("footer", pi.getFooter().getCenterText());
        xml.endElement("info");
        xml.write("\n");
        xml.startElement("data");
        // Walks the SWT items, so the output follows the widget's current items rather than the
        // node model.
        TreeItem[] treeNodes = getTreeViewer().getTree().getItems();
        if (treeNodes != null) {
            for (int i = 0; i < treeNodes.length; i++) {
                addNode(xml, treeNodes[i], 0);
            }
        }
        xml.endElement("data");
        xml.endElement("OpenView");
        xml.flush();
        xml.close();
    }

    /**
     * The file name is not used.
     */
    public void toXML(OutputStream os, AppPrintInfo pi, String xmlFileName) throws IOException {
        toXML(os, pi);
    }

    /**
     * Each item becomes entity, then group (caption = depth), then field, whose text is the item
     * text prefixed by ".  .  .  " once per level; at depth 2 that prefix appears twice. Children
     * follow at depth + 1. An error is shown in a message box, and that item's remaining children
     * are skipped while its siblings continue.
     */
    private static void addNode(AppXmlWriter xml, TreeItem treeNode, int depth) {
        try {
            String sValue = treeNode.getText();
            xml.startElement("entity");
            xml.attribute("caption", "ent");
            xml.attribute("key", "id");
            xml.startElement("group");
            xml.attribute("caption", "" + depth);
            xml.startElement("field");
            xml.attribute("key", "1");
            String preText = "";
            for (int i = 0; i < depth; i++) {
                preText += ".  .  .  ";
            }
            xml.attribute("caption", preText);
            xml.write(preText + sValue);
            xml.endElement("field");
            xml.endElement("group");
            xml.endElement("entity");
            xml.write("\n");

            TreeItem[] treeNodes = treeNode.getItems();
            if (treeNodes != null) {
                for (int i = 0; i < treeNodes.length; i++) {
                    addNode(xml, treeNodes[i], depth + 1);
                }
            }
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        }
    }

    /**
     * Picks the customizer page for each category: 2, 3 and 5 get none, 6 gets TreeViewDialog, and
     * the rest follow the base class.
     */
    public static class CustomizerInfo extends IAppViewCustomizer.CustomizerInfo {
        public Class getCustomizer(int category) {
            switch (category) {
                case 2:
                case 3:
                case 5:
                    return null;
                case 6:
                    return TreeViewDialog.class;
            }
            return super.getCustomizer(category);
        }
    }

    /**
     * Dialog for the two tree settings, include top node and expand tree, which are written back
     * into the view info when OK is pressed.
     */
    public static class TreeViewDialog extends AppDialog implements IAppViewCustomizer {
        private boolean sysMode = false;
        private AppTreeViewInfo oViewInfo;
        private AppBooleanField oShowTopNode, oShowExpandTree;

        public TreeViewDialog(Shell shell) {
            super(shell);
            setResizable();
            setText(AppUIManager.getCaptionText(1000077L, false));
            setHelpContextID(29);
        }

        public void dispose() {
        }

        public IAppViewInfo getViewInfo() {
            return oViewInfo;
        }

        public void setSysMode(boolean flag) {
            sysMode = flag;
        }

        public void setViewInfo(IAppViewInfo vi) {
            // Must be called before the dialog area is created, since createDialogArea reads
            // oViewInfo through init.
            oViewInfo = (AppTreeViewInfo) vi;
        }

        protected void afterShow() {
            super.afterShow();
            getShell().pack();
        }

        public int showDialog() {
            return super.open();
        }

        /**
         * Unset fields fall back to hiding the top node and to expanding the tree.
         */
        protected void okPressed() {
            Boolean bShowTopNode = (Boolean) oShowTopNode.getValue();
            oViewInfo.setIncludeTopNode(bShowTopNode == null ? false : bShowTopNode.booleanValue());

            Boolean bExpandTree = (Boolean) oShowExpandTree.getValue();
            oViewInfo.setExpandTree(bExpandTree == null ? true : bExpandTree.booleanValue());


            super.okPressed();
        }

        private void init() {
            oShowTopNode.setValue(new Boolean(oViewInfo.getIncludeTopNode()));
            oShowExpandTree.setValue(new Boolean(oViewInfo.getExpandTree()));
        }

        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            RowLayout layout = new RowLayout();
            composite.setLayout(layout);
            layout.marginWidth = 10;
            layout.marginHeight = 10;
            layout.spacing = 5;

            oShowTopNode = new AppBooleanField(AppUIManager.getSession(), composite,
                    0);
            oShowTopNode.setLabelText(281478380388353L);
            oShowTopNode.setRequired(true);
            oShowTopNode.setWhatsThisHelpID(281478380847105L);

            oShowExpandTree = new AppBooleanField(AppUIManager.getSession(), composite,
                    0);
            oShowExpandTree.setLabelText(281478707740673L);
            oShowExpandTree.setRequired(true);

            init();
            return composite;
        }
    }

    /**
     * Serves the node graph to the viewer: the input list gives the top level, and each node gives
     * its own children and parent.
     */
    private class AppTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {
        // IStructuredContentProvider
        public Object[] getElements(Object inputElement) {
            // Any input other than a List, null included, shows an empty tree.
            if (inputElement instanceof List) {
                List<TreeViewModelElement> input = (List<TreeViewModelElement>) inputElement;
                return (TreeViewModelElement[]) input.toArray(new TreeViewModelElement[input.size()]);
            } else {
                return new TreeViewModelElement[0];
            }
        }

        // ITreeContentProvider
        public Object[] getChildren(Object parentElement) {
            TreeViewModelElement node = (TreeViewModelElement) parentElement;
            // getChildren returns a new array, so the viewer never holds the live children list.
            return node.getChildren();
        }

        // ITreeContentProvider
        public boolean hasChildren(Object element) {
            TreeViewModelElement node = (TreeViewModelElement) element;
            if (node.getChildren().length == 0)
                return false;
            else
                return true;
        }

        // ITreeContentProvider
        public Object getParent(Object element) {
            TreeViewModelElement node = (TreeViewModelElement) element;
            return node.getParent();
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }
    }

    /**
     * The text is the node's showText; the icon is looked up by name, and only when the global
     * picture setting is on.
     */
    private class AppTreeLabelProvider extends LabelProvider implements ILabelProvider {
        public String getText(Object element) {
            return ((TreeViewModelElement) element).showText;
        }

        public Image getImage(Object element) {
            if (!ViewUtils.getShowPicturesInViews()) return null;
            return AppUIManager.getImageProvider().getIcon(((TreeViewModelElement) element).sIconName);
        }
    }

    /**
     * One tree node. key is the record id, or AppOID(0) for the root; showText and sIconName drive
     * the label; data carries an optional attachment. The children list and the parent link are
     * separate fields set by the builders.
     */
    public static class TreeViewModelElement {
        TreeViewModelElement parent;
        /**
         * Package-visible, so removeNode can detach a child directly.
         */
        List<TreeViewModelElement> children = new ArrayList<TreeViewModelElement>();
        protected boolean expandOnDoubleClick = false;
        protected Object key;
        protected String showText;
        protected String sIconName;
        protected Object data;

        public TreeViewModelElement(Object key) {
            this(key, null);
        }

        public TreeViewModelElement(Object key, String text) {
            this(key, text, null);
        }

        public TreeViewModelElement(Object key, String text, String iconName) {
            this.key = key;
            this.showText = text;
            this.sIconName = iconName;
        }

        public void addChild(TreeViewModelElement child) {
            children.add(child);
        }

        public TreeViewModelElement[] getChildren() {
            return (TreeViewModelElement[]) children.toArray(new TreeViewModelElement[children.size()]);
        }

        public void setParent(TreeViewModelElement parent) {
            this.parent = parent;
        }

        public TreeViewModelElement getParent() {
            return parent;
        }

        public String getShowText() {
            return showText;
        }

        public void setShowText(String showText) {
            this.showText = showText;
        }

        public boolean isExpandOnDoubleClick() {
            return expandOnDoubleClick;
        }

        public void setExpandOnDoubleClick(boolean expandOnDoubleClick) {
            this.expandOnDoubleClick = expandOnDoubleClick;
        }

        public String getSIconName() {
            return sIconName;
        }

        public void setSIconName(String iconName) {
            this.sIconName = iconName;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getKey() {
            return key;
        }


        /**
         * Mixes the key with the parent's hash, which recurses up to the top, so changing a node's
         * parent changes its hash.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            result = prime * result
                    + ((parent == null) ? 0 : parent.hashCode());
            return result;
        }

        /**
         * Two nodes are equal when their keys match and their parents are equal, which recurses up
         * the chain, so a record copied under two parents yields two unequal nodes. Example: key 5
         * under 3 and key 5 under 4 differ, while two nodes with key 5 under the same parent 3
         * match.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TreeViewModelElement other = (TreeViewModelElement) obj;
            if (key == null) {
                if (other.key != null)
                    return false;
            } else if (!key.equals(other.key))
                return false;
            if (parent == null) {
                if (other.parent != null)
                    return false;
            } else if (!parent.equals(other.parent))
                return false;
            return true;
        }
    }
}
