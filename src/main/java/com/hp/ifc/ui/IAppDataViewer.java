package com.hp.ifc.ui;

import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/** A view showing the items of a view info: grid, tree, card, chart, project. */
public interface IAppDataViewer {

    IAppViewInfo getViewInfo();

    void setViewInfo(IAppViewInfo vi);

    /**
     * This may return null; AppViewerDialog checks for it before merging.
     */
    AppWhere getWhere();

    void setWhere(AppWhere where);

    /**
     * AppViewerDialog sets the where and the view info before calling this.
     */
    void load();

    void reload();

    void refresh();

    void clearAll();

    void customize();

    void dispose();

    Control getControl();

    IAppEntitySet getEntitySet();

    void addOnStatusTextChanged(Listener listener);

    void removeOnStatusTextChanged(Listener listener);
}
