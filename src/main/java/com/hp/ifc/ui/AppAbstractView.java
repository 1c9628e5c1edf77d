package com.hp.ifc.ui;

import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Base of the data viewers: the where clause and filter they load with, read-only and
 * multi-selection state, the status text and the view listeners.
 */
public abstract class AppAbstractView extends Composite implements IAppDataViewer {

    protected AppWhere oWhere;
    protected boolean bReadonly;
    private boolean bMultiSelect;
    private AppOID filteredAttributeID;
    private AppOID filteredAttributeValue;
    private final List<Listener> statusListeners = new ArrayList<Listener>();
    private final List<IViewListener> viewListeners = new ArrayList<IViewListener>();

    /** The customizers of the viewers that name none of their own: fields and format. */
    public static class CustomizerInfo extends IAppViewCustomizer.CustomizerInfo {
    }

    public AppAbstractView(Composite parent) {
        this(parent, SWT.NONE);
    }

    /** The viewer's control fills the view. */
    public AppAbstractView(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
    }

    public Control getControl() {
        return this;
    }

    /** The entity type of the view info. */
    public AppEntityInfo getEntityInfo() {
        IAppViewInfo vi = getViewInfo();
        return vi == null ? null : vi.getEntityInfo();
    }

    /** No entity set unless the viewer keeps one. */
    public IAppEntitySet getEntitySet() {
        return null;
    }

    /** The title: the view info's name. */
    public String getText() {
        IAppViewInfo vi = getViewInfo();
        return vi == null ? "" : vi.toString();
    }

    /** The help topic of the viewer kind. */
    public String getHelpTopic() {
        // The simple class name serves as the topic, so renaming a viewer class changes its help
        // topic.
        return getClass().getSimpleName();
    }

    public AppWhere getWhere() {
        return oWhere;
    }

    public void setWhere(AppWhere where) {
        oWhere = where;
    }

    /** The attribute that new items get the filtered value in (the view shows one value of it). */
    public void setFilter(AppOID attributeID, AppOID value) {
        filteredAttributeID = attributeID;
        filteredAttributeValue = value;
    }

    public AppOID getFilteredAttributeID() {
        return filteredAttributeID;
    }

    public AppOID getFilteredAttributeValue() {
        return filteredAttributeValue;
    }

    public boolean getReadOnly() {
        return bReadonly;
    }

    public void setReadOnly(boolean flag) {
        bReadonly = flag;
    }

    public boolean getMultiSelect() {
        return bMultiSelect;
    }

    public void setMultiSelect(boolean flag) {
        bMultiSelect = flag;
    }

    /** Takes the view info that the data view manager now holds under this view's id. */
    public void refresh() {
        // Switches to the manager's view info for this id only if it is another object. Nothing
        // happens without a view info or a manager.
        IAppViewInfo vi = getViewInfo();
        IAppDataViewManager manager = AppUIManager.getDataViewManager();
        if (vi != null && manager != null) {
            IAppViewInfo current = manager.getView(vi.getID());
            if (current != null && current != vi)
                setViewInfo(current);
        }
    }

    /** Opens the view customizer and shows the view as customized. */
    public void customize() {
        IAppDataViewManager manager = AppUIManager.getDataViewManager();
        // Returns without opening the dialog when the manager does not allow customizing this
        // view.
        if (!manager.customizeViewAllowed(getViewInfo()))
            return;
        AppDataViewCustomizer dlg = new AppDataViewCustomizer(getShell());
        dlg.setViewInfo(getViewInfo());
        // 0 is the accepted result; any other leaves the view as it was.
        if (dlg.show() == 0) {
            // In order: the view info is reset to null and then set to the customized one, the
            // rows reload, view listeners hear of it, and the manager registers the customized
            // view.
            setViewInfo(null);
            setViewInfo(dlg.getViewInfo());
            reload();
            fireViewInfoChangedEvent();
            manager.registerUserView(getViewInfo());
        }
    }

    // ----- status text -----

    /** The listener hears the status of the rows shown now (a cached viewer is shown again without a load). */
    public void addOnStatusTextChanged(Listener listener) {
        statusListeners.add(listener);
        // Sends the current status to every status listener, not only the new one, so a viewer
        // shown from cache gets its status without a load.
        updateStatus();
    }

    public void removeOnStatusTextChanged(Listener listener) {
        statusListeners.remove(listener);
    }

    /** Tells the status listeners the text (as the event's data). */
    protected void onStatusTextChanged(String text) {
        Event e = new Event();
        e.widget = this;
        e.data = text;
        // Iterates over a copy, so a listener may add or remove listeners while it handles the
        // event.
        for (Listener l : new ArrayList<Listener>(statusListeners))
            l.handleEvent(e);
    }

    /** The number of items shown, noting when the entity's query restriction cut the list. */
    protected void updateStatus() {
        IAppEntitySet es = getEntitySet();
        // No status text is sent while there is no entity set, which is always the case in this
        // base class.
        if (es == null)
            return;
        int n = es.getEntityCount();
        AppEntityInfo ei = es.getEntityInfo();
        // -1 stands for no query restriction, both when the entity has none and when there is no
        // entity info.
        int qs = ei == null ? -1 : ei.getQueryRestriction();
        String s = n + " " + AppUIManager.getLabelText(350522L);
        // A count at or above the restriction means the load may have been cut off: with a
        // restriction of 100, 100 rows get the note and 99 do not.
        if (n >= qs && qs > -1)
            s += " (" + AppUIManager.getLabelText(350521L) + ")";
        onStatusTextChanged(s);
    }

    // ----- view listeners -----

    public void addViewListener(IViewListener listener) {
        viewListeners.add(listener);
    }

    /** The way the view shows its rows changed (columns, sizes). */
    protected void fireViewChange() {
        fireViewEvent(ViewEvent.VIEW_CHANGED);
    }

    /** The view info changed. */
    protected void fireViewInfoChangedEvent() {
        fireViewEvent(ViewEvent.VIEW_INFO_CHANGED);
    }

    private void fireViewEvent(int type) {
        ViewEvent e = new ViewEvent(this, type);
        // Iterates over a copy, so listeners may change the list during notification.
        for (IViewListener l : new ArrayList<IViewListener>(viewListeners))
            l.notifyViewEvent(e);
    }

    /** Lets go of the listeners; the view is not used after this. */
    public void clean() {
        // The where clause is dropped as well; the filter and read-only state are kept.
        statusListeners.clear();
        viewListeners.clear();
        oWhere = null;
    }
}
