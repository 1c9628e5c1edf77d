/*
 * Splits itself into a navigation pane and a base pane, keeps the base viewer in step with the
 * navigation selection, and forwards item commands to that base viewer. load picks the tree or the
 * table for navigation, gives it a view if it has none, loads it, then calls loadBaseView. Any
 * later selection change in either navigation control calls loadBaseView again. loadBaseView
 * creates or replaces the base viewer when its kind changes, re-attaches the listeners stored
 * here, and reloads it with a where built from this view's where, the stored filters and the
 * chosen navigation value. Many item methods cast the base viewer and forward to it, so they need
 * a load that produced a base viewer first.
 */
package com.hp.ifc.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * An explorer: a navigation pane with the values of the navigation attribute (a list, or a
 * tree under which the values below the chosen one count too) beside the base view, which
 * shows the items holding the chosen value. Item commands go to the base view.
 */
public class AppExplorerView extends AppAbstractView implements IAppChooserViewer, IAppEntitySetControl, IAppExportable {

    /**
     * Holds the table and the tree on a stack layout; load puts the active one on top.
     */
    protected final Composite oNavigationPane;
    /** The list or tree of navigation values; a subclass may put its own table here. */
    protected Control oNavigationControl;
    /**
     * Created by loadBaseView; null until a load finds a base view, and replaced when the base
     * view needs another viewer class.
     */
    protected IAppDataViewer oBaseView;
    /** Passes the base view's status text on as this view's. */
    protected final Listener ehStatusTextChanged = e -> onStatusTextChanged((String) e.data);

    /**
     * Built-in navigation controls, both kept for the explorer's life; the view info's tree flag
     * picks which one is shown.
     */
    private final AppTableView navigationTable;
    private final AppTreeView navigationTree;
    private final Composite basePane;
    private AppExplorerViewInfo oViewInfo;
    /**
     * Criteria from setFilter, ANDed into the base where on every loadBaseView.
     */
    private final List<AppCriterium> filters = new ArrayList<AppCriterium>();
    /**
     * Kept so that listeners added before the base viewer exists, or before it is replaced, are
     * attached to each new base viewer.
     */
    private final List<ISelectionChangedListener> itemListeners = new ArrayList<ISelectionChangedListener>();
    /**
     * Only the last listener given is kept, and it is attached to each new base viewer that is a
     * chooser.
     */
    private IDoubleClickListener doubleClick;

    public AppExplorerView(Composite parent) {
        super(parent);
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        oNavigationPane = new Composite(sash, SWT.NONE);
        oNavigationPane.setLayout(new StackLayout());
        navigationTable = new AppTableView(oNavigationPane, false);
        navigationTree = new AppTreeView(oNavigationPane);
        basePane = new Composite(sash, SWT.NONE);
        basePane.setLayout(new FillLayout());
        // The navigation pane takes one third of the width, the base pane two thirds.
        sash.setWeights(new int[] { 1, 2 });
        // A selection change in either navigation control reloads the base items.
        ISelectionChangedListener navigate = e -> loadBaseView();
        navigationTable.addSelectionChangedListener(navigate);
        navigationTree.addSelectionChangedListener(navigate);
    }

    public IAppViewInfo getViewInfo() {
        return oViewInfo;
    }

    public void setViewInfo(IAppViewInfo vi) {
        // Null is accepted and makes load and loadBaseView do nothing.
        if (vi != null && !(vi instanceof AppExplorerViewInfo))
            throw new RuntimeException("ViewInfo type not supported by this viewer");
        if (vi != oViewInfo) {
            // another explorer: its navigation view is chosen anew at the next load
            navigationTable.setViewInfo(null);
            navigationTree.setViewInfo(null);
        }
        oViewInfo = (AppExplorerViewInfo) vi;
    }

    /** Base items are limited to those whose attribute holds the value. */
    public void setFilter(AppOID attribute, AppOID value) {
        super.setFilter(attribute, value);
        // Replaces any earlier filter; a null attribute leaves no filter at all.
        filters.clear();
        if (attribute != null)
            filters.add(new AppCriterium(new AppOID[] { attribute }, value));
    }

    /** Base items are limited to those whose attribute holds one of the values. */
    public void setFilter(AppOID attribute, AppOID[] values) {
        // Replaces earlier filters with one criterium matching any of the values; the superclass
        // filter is left as it was.
        filters.clear();
        filters.add(new AppCriterium(new AppOID[] { attribute }, values));
    }

    public Control getNavigationControl() {
        return oNavigationControl;
    }

    public IAppDataViewer getBaseView() {
        return oBaseView;
    }

    public AppOID getSelectedNavigationID() {
        // Null when the navigation control is not an entity set control, which loadBaseView treats
        // as no value chosen, so no navigation criterium is added.
        return oNavigationControl instanceof IAppEntitySetControl
                ? ((IAppEntitySetControl) oNavigationControl).getSelectedID() : null;
    }

    public void load() {
        if (oViewInfo == null)
            return;
        // A control a subclass put here is kept; only the built-in table and tree are swapped by
        // the tree flag.
        if (oNavigationControl == null || oNavigationControl == navigationTree || oNavigationControl == navigationTable)
            oNavigationControl = oViewInfo.getTree() ? navigationTree : navigationTable;
        ((StackLayout) oNavigationPane.getLayout()).topControl = oNavigationControl;
        oNavigationPane.layout();
        // Whatever control is used must also be an IAppDataViewer, or this cast fails.
        IAppDataViewer navigation = (IAppDataViewer) oNavigationControl;
        // Only a control without view info gets the derived one, so the reset in setViewInfo is
        // what makes a new explorer derive its navigation view anew.
        if (navigation.getViewInfo() == null)
            navigation.setViewInfo(navigationViewInfo());
        // When no navigation view can be derived, the navigation stays unloaded and the base view
        // shows all items.
        if (navigation.getViewInfo() != null)
            navigation.load();
        loadBaseView();
    }

    /** The navigation values: the navigation view, or the values' entity type as a tree or list. */
    private IAppViewInfo navigationViewInfo() {
        IAppDataViewManager manager = AppUIManager.getDataViewManager();
        AppEntityInfo values = navigationEntity();
        // Tree mode ignores any configured navigation view and builds a tree view info over the
        // values' entity type, showing its default show attribute.
        if (oViewInfo.getTree()) {
            if (values == null)
                return null;
            AppTreeViewInfo tree = new AppTreeViewInfo(values.getID(), values.getID(),
                    AppUIManager.getSession().getRoleInfo());
            tree.setFields(new AppFieldInfo[] { new AppFieldInfo(values.getDefaultShowAttributeID()) });
            return tree;
        }
        // List mode: the configured navigation view wins, the default view of the values' entity
        // type is the fallback, and the result is null when neither exists.
        IAppViewInfo vi = oViewInfo.getNavigationView() == null ? null : manager.getView(oViewInfo.getNavigationView());
        return vi != null || values == null ? vi : manager.getDefaultView(values);
    }

    private AppEntityInfo navigationEntity() {
        // The last attribute of the path decides the type: for a path of attributes a then b, the
        // values are of the entity type that b points to.
        AppOID[] path = oViewInfo.getNavigationAttribute();
        if (path == null || path.length == 0)
            return null;
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(path[path.length - 1]);
        return ai == null ? null : ai.getEntityToInfo();
    }

    /** Shows the base items of the chosen navigation value (all of them while none is chosen). */
    protected void loadBaseView() {
        // Nothing is shown without an explorer view info or a base view to show.
        if (oViewInfo == null || oViewInfo.getBaseViewInfo() == null)
            return;
        IAppDataViewManager manager = AppUIManager.getDataViewManager();
        IAppViewInfo baseInfo = manager.getView(oViewInfo.getBaseViewInfo());
        if (baseInfo == null)
            return;
        // another explorer's base view of another kind gets a viewer of its own
        if (oBaseView != null && oBaseView.getClass() != baseInfo.getViewTypeInfo().getViewerClass())
            oBaseView.getControl().dispose();
        // Also recreated when the old control was disposed, including by the line just above.
        if (oBaseView == null || oBaseView.getControl().isDisposed()) {
            oBaseView = manager.getDataViewer(baseInfo, basePane);
            if (oBaseView == null)
                return;
            // A new viewer gets this view's status forwarding, selection mode, read-only state and
            // stored listeners; an existing one already has them.
            oBaseView.addOnStatusTextChanged(ehStatusTextChanged);
            if (oBaseView instanceof AppAbstractView) {
                ((AppAbstractView) oBaseView).setMultiSelect(getMultiSelect());
                ((AppAbstractView) oBaseView).setReadOnly(getReadOnly());
            }
            for (ISelectionChangedListener l : itemListeners)
                entitySetControl().addSelectionChangedListener(l);
            if (doubleClick != null && oBaseView instanceof IAppChooserViewer)
                ((IAppChooserViewer) oBaseView).addDoubleClick(doubleClick);
            // Lays out the pane so the new viewer fills it.
            basePane.layout();
        }
        // Built fresh on each load, so an earlier navigation value never stays in the where.
        AppWhere where = new AppWhere();
        if (getWhere() != null)
            where.merge(getWhere());
        for (AppCriterium c : filters)
            where.putValue(AppWhere.AND, c.clone());
        AppOID value = getSelectedNavigationID();
        AppOID[] path = oViewInfo.getNavigationAttribute();
        if (value != null && path != null) {
            AppCriterium c = new AppCriterium(path, value);
            // In tree mode items holding a value below the chosen one match as well, through the
            // UNDER operator.
            if (oViewInfo.getTree())
                c.setCriteriumOperator(AppCriteriumOperatorEnum.UNDER);
            where.putValue(AppWhere.AND, c);
        }
        // View info first, then the where, then load, so the load runs with both current settings.
        oBaseView.setViewInfo(baseInfo);
        oBaseView.setWhere(where);
        oBaseView.load();
    }

    public void reload() {
        // Reloads only the base items; the navigation values stay as loaded.
        loadBaseView();
    }

    public void refresh() {
        if (oBaseView != null)
            oBaseView.refresh();
    }

    public void clearAll() {
        if (oBaseView != null)
            oBaseView.clearAll();
    }

    public IAppEntitySet getEntitySet() {
        return oBaseView == null ? null : oBaseView.getEntitySet();
    }

    public void setMultiSelect(boolean flag) {
        super.setMultiSelect(flag);
        if (oBaseView instanceof AppAbstractView)
            ((AppAbstractView) oBaseView).setMultiSelect(flag);
    }

    public void setReadOnly(boolean flag) {
        super.setReadOnly(flag);
        if (oBaseView instanceof AppAbstractView)
            ((AppAbstractView) oBaseView).setReadOnly(flag);
    }

    // ----- item commands: the base view's -----

    private IAppEntitySetControl entitySetControl() {
        // Throws ClassCastException when the base viewer is not an entity set control; the getters
        // that check oBaseView for null first return a default while there is no viewer.
        return (IAppEntitySetControl) oBaseView;
    }

    private IAppChooserViewer chooser() {
        return (IAppChooserViewer) oBaseView;
    }

    /** The base view follows its own set; the status shows its count. */
    public void entitySetEvent(IAppEntitySet entitySet, int reason, Object arg) {
        // Only the status is updated; the base viewer follows its own set.
        updateStatus();
    }

    public AppEntityInfo getEntityInfo() {
        return oBaseView == null ? super.getEntityInfo() : entitySetControl().getEntityInfo();
    }

    public AppEntityInfo getEntityInfo(AppOID id) {
        return entitySetControl().getEntityInfo(id);
    }

    public AppOID getSelectedID() {
        return oBaseView == null ? null : entitySetControl().getSelectedID();
    }

    public AppOID[] getSelectedItems() {
        // An empty array, not null, when there is no base viewer.
        return oBaseView == null ? new AppOID[0] : entitySetControl().getSelectedItems();
    }

    /**
     * This and most commands below forward without a null check, so they need a loaded base
     * viewer.
     */
    public void setSelectedItems(AppOID[] ids) {
        chooser().setSelectedItems(ids);
    }

    public AppOID[] getItems(int selStyle) {
        return entitySetControl().getItems(selStyle);
    }

    public AppOID getFirstID() {
        return entitySetControl().getFirstID();
    }

    public AppOID getLastID() {
        return entitySetControl().getLastID();
    }

    public AppOID getNextID() {
        return entitySetControl().getNextID();
    }

    public AppOID getPreviousID() {
        return entitySetControl().getPreviousID();
    }

    public void moveToID(AppOID oid) {
        if (oBaseView != null)
            entitySetControl().moveToID(oid);
    }

    public void moveFirst() {
        entitySetControl().moveFirst();
    }

    public void moveLast() {
        chooser().moveLast();
    }

    public void moveNext() {
        chooser().moveNext();
    }

    public void movePrevious() {
        chooser().movePrevious();
    }

    public void moveTo(String searchString) {
        chooser().moveTo(searchString);
    }

    public void selectAll() {
        entitySetControl().selectAll();
    }

    public void newItem() {
        entitySetControl().newItem();
    }

    public void openItems(int selStyle) {
        entitySetControl().openItems(selStyle);
    }

    public void editCopy() {
        entitySetControl().editCopy();
    }

    public void editPaste() {
        entitySetControl().editPaste();
    }

    public DataObject getSelectedDataObject() {
        return entitySetControl().getSelectedDataObject();
    }

    public IAppDataWindow getDataWindow(AppOID id, boolean useToCreateEntity) {
        return entitySetControl().getDataWindow(id, useToCreateEntity);
    }

    public boolean getOnlyTransferChangesWhenSave() {
        return oBaseView != null && entitySetControl().getOnlyTransferChangesWhenSave();
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        addItemSelectionListener(listener);
    }

    public void addItemSelectionListener(ISelectionChangedListener listener) {
        // Stored first so a later base viewer gets it too; attached now when a base viewer exists.
        itemListeners.add(listener);
        if (oBaseView != null)
            entitySetControl().addSelectionChangedListener(listener);
    }

    public void removeItemSelectionListener(ISelectionChangedListener listener) {
        itemListeners.remove(listener);
        if (oBaseView != null)
            chooser().removeItemSelectionListener(listener);
    }

    public void addDoubleClick(IDoubleClickListener listener) {
        // Replaces any earlier listener kept here; the current base viewer, when a chooser, is
        // given the new one as well.
        doubleClick = listener;
        if (oBaseView instanceof IAppChooserViewer)
            chooser().addDoubleClick(listener);
    }

    public int getItemCount() {
        // Zero when there is no base viewer or it is not a chooser.
        return oBaseView instanceof IAppChooserViewer ? chooser().getItemCount() : 0;
    }

    public void clear() {
        if (oBaseView != null)
            chooser().clear();
    }

    public void setSearchView() {
        setReadOnly(true);
        if (oBaseView != null)
            chooser().setSearchView();
    }

    /**
     * Loads on the calling thread, so the search has finished when the buttons are disabled under
     * the lock on sync and the count is returned.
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

    public void print(boolean showPrintDialog) {
        chooser().print(showPrintDialog);
    }

    public void preview() {
        chooser().preview();
    }

    public boolean getEnablePrintPreview() {
        // False without a base viewer or when it is not printable.
        return oBaseView instanceof IAppPrintable && ((IAppPrintable) oBaseView).getEnablePrintPreview();
    }

    /**
     * Needs a base viewer that is IAppExportable.
     */
    public void export(File file, AppExportFileTypeInfo eftInfo, AppProgressBox pb) {
        ((IAppExportable) oBaseView).export(file, eftInfo, pb);
    }
}
