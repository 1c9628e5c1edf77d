package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.AppCustomCodeViewInfo;
import com.hp.ifc.ui.cpl.AppDataBaseRuleCategoryViewInfo;
import com.hp.ifc.ui.cpl.AppUIRuleCategoryViewInfo;
import com.hp.ifc.util.rscman.AppResourceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The views of each entity type and the viewers that show them. The stored views come from the
 * view registry (AppViews); views the program builds itself are registered as system views; a
 * user's own changes to a view are kept in the user's preferences under the view's ID and win
 * over the stored view until cleared. The active view and the quick and advanced find views of
 * an entity type are the user's choices, kept in the preferences too.
 */
public class AppDataViewManager implements IAppDataViewManager {

    /**
     * Only views of these types are listed for an entity type.
     */
    private static final int[] VIEW_TYPES = {
        AppViewTypeEnum.TABLE, AppViewTypeEnum.TREE, AppViewTypeEnum.CARD, AppViewTypeEnum.CHART,
        AppViewTypeEnum.PROJECT, AppViewTypeEnum.GANTT, AppViewTypeEnum.EXPLORER };

    /**
     * Views the program builds, keyed by view ID and held only in memory.
     */
    private final Map<AppOID, IAppViewInfo> systemViews = new HashMap<AppOID, IAppViewInfo>();

    /**
     * A viewer of the view's viewer class. SWT.NONE takes the class's own default constructor;
     * another style goes to its (Composite, int) constructor, or as the SWT.MULTI flag to its
     * (Composite, boolean) one.
     */
    public IAppDataViewer getDataViewer(IAppViewInfo viewInfo, Composite parent, int style) {
        Class c = viewInfo.getViewTypeInfo().getViewerClass();
        try {
            Constructor ctor;
            Object[] args;
            // With style SWT.MULTI | SWT.BORDER and only a (Composite, boolean) constructor, true
            // is passed. A class with neither two-argument constructor gets the one-argument one,
            // and the style is dropped.
            if (style != SWT.NONE && (ctor = constructor(c, Composite.class, int.class)) != null)
                args = new Object[] { parent, style };
            else if (style != SWT.NONE && (ctor = constructor(c, Composite.class, boolean.class)) != null)
                args = new Object[] { parent, (style & SWT.MULTI) != 0 };
            else {
                ctor = c.getDeclaredConstructor(Composite.class);
                args = new Object[] { parent };
            }
            // Lets constructors that are not public be used.
            ctor.setAccessible(true);
            return (IAppDataViewer) ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            // A runtime exception from the viewer's constructor is rethrown as it is. A checked
            // exception or an Error is wrapped with the class name.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(c.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            // Covers a missing one-argument constructor and an abstract viewer class.
            throw new IllegalStateException(c.getName(), e);
        }
    }

    private static Constructor constructor(Class c, Class... types) {
        try {
            return c.getDeclaredConstructor(types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public IAppDataViewer getDataViewer(IAppViewInfo viewInfo, Composite parent) {
        return getDataViewer(viewInfo, parent, SWT.NONE);
    }

    public IAppViewInfo getView(AppOID viewID) {
        if (viewID == null)
            return null;
        // Lookup order is the user's copy, then system views, then the registry, then the console
        // views, so a user copy wins over all.
        IAppViewInfo vi = (IAppViewInfo) prefs().getProperty(userKey(viewID));
        if (vi == null)
            vi = systemViews.get(viewID);
        if (vi == null)
            vi = AppViews.getView(viewID);
        return vi != null ? vi : getConsoleView(viewID);
    }

    /**
     * The rule managers' and custom code's own views of the admin console (ID = their entity type's),
     * made on first ask: a rule manager lists its rules by category (view ID = its entity type's + 1).
     */
    private IAppViewInfo getConsoleView(AppOID viewID) {
        IAppViewInfo vi = null;
        // These two IDs are answered with the category view whose ID is one higher.
        if (viewID.longValue() == 281481595191297L || viewID.longValue() == 281481206431748L)
            return getView(new AppOID(viewID.longValue() + 1));
        if (viewID.longValue() == 281481595191298L)
            vi = new AppDataBaseRuleCategoryViewInfo();
        else if (viewID.longValue() == 281481206431749L)
            vi = new AppUIRuleCategoryViewInfo();
        else if (viewID.longValue() == 633318814646814L)
            vi = new AppCustomCodeViewInfo();
        // Registered so the next ask finds it among the system views and it is not built again.
        if (vi != null)
            registerSystemView(vi);
        return vi;
    }

    public IAppViewInfo[] getViews(AppEntityInfo entityInfo) {
        AppOID[] ids = AppViews.getEntityViewIDs(entityInfo.getID(), VIEW_TYPES);
        List<IAppViewInfo> views = new ArrayList<IAppViewInfo>();
        for (int i = 0; i < ids.length; i++)
            views.add(getView(ids[i]));
        // The entity type's own table view, once built, is listed last.
        if (systemViews.containsKey(entityInfo.getID()))
            views.add(getView(entityInfo.getID()));
        return views.toArray(new IAppViewInfo[views.size()]);
    }

    /** The entity type's first stored table view, else its first view, else its own table view. */
    public IAppViewInfo getDefaultView(AppEntityInfo entityInfo) {
        IAppViewInfo[] views = getViews(entityInfo);
        // A view whose ID equals the entity type's is the own table view, and it is skipped so
        // that a stored table view wins.
        for (int i = 0; i < views.length; i++)
            if (views[i].getType() == AppViewTypeEnum.TABLE && !views[i].getID().equals(entityInfo.getID()))
                return views[i];
        // Without a stored table view the first listed view is used, whatever its type.
        return views.length > 0 ? views[0] : getOwnView(entityInfo);
    }

    /**
     * A table view of the entity type's own, built here (ID = the entity type's ID, named as the
     * entity type) and registered as a system view, so that it is listed among its views.
     */
    private IAppViewInfo getOwnView(AppEntityInfo entityInfo) {
        // Looked up first so the own view is built only once per entity type. A user copy saved
        // under that ID is returned instead.
        IAppViewInfo vi = getView(entityInfo.getID());
        if (vi == null) {
            vi = new AppTableViewInfo(entityInfo.getID(), entityInfo.getID(), AppUIManager.getSession().getRoleInfo());
            vi.setName(entityInfo.getText());
            registerSystemView(vi);
        }
        return vi;
    }

    /** The view last made active for the entity type, else its default view; null for no entity type. */
    public IAppViewInfo getActiveView(AppOID entityID) {
        AppEntityInfo ei = AppObjectModel.getEntityInfo(entityID);
        if (ei == null)
            return null;
        // The key is "ActiveView." plus the entity ID. With no entry the ID is null, getView then
        // gives null, and the default view is used.
        IAppViewInfo vi = getView((AppOID) prefs().getProperty("ActiveView." + entityID));
        return vi != null ? vi : getDefaultView(ei);
    }

    public void setActiveView(IAppViewInfo viewInfo) {
        // A view without an entity type is not remembered.
        if (viewInfo.getEntityInfo() != null)
            prefs().setProperty("ActiveView." + viewInfo.getEntityInfo().getID(), viewInfo.getID());
    }

    public IAppViewInfo getFindViewAdvancedFind(AppEntityInfo entityInfo) {
        return getFindView("AdvancedFindView.", entityInfo);
    }

    public void setFindViewAdvancedFind(AppEntityInfo entityInfo, AppOID viewID) {
        prefs().setProperty("AdvancedFindView." + entityInfo.getID(), viewID);
    }

    public IAppViewInfo getFindViewQuickFind(AppEntityInfo entityInfo) {
        return getFindView("QuickFindView.", entityInfo);
    }

    public void setFindViewQuickFind(AppEntityInfo entityInfo, AppOID viewID) {
        prefs().setProperty("QuickFindView." + entityInfo.getID(), viewID);
    }

    /**
     * The user's choice, else the entity type's find table view, else its default view when that
     * is a table view (the finds list items in table views only), else its own table view.
     */
    private IAppViewInfo getFindView(String key, AppEntityInfo entityInfo) {
        IAppViewInfo vi = getView((AppOID) prefs().getProperty(key + entityInfo.getID()));
        // The find table view, if there is one, is taken without a type check.
        if (vi == null)
            vi = getView(entityInfo.getFindTableViewID());
        // Here the default view is kept only if it is a table view; otherwise the own table view
        // is used.
        if (vi == null && (vi = getDefaultView(entityInfo)).getType() != AppViewTypeEnum.TABLE)
            vi = getOwnView(entityInfo);
        return vi;
    }

    public boolean customizeViewAllowed(IAppViewInfo viewInfo) {
        // Needs a customizable view and a role allowed to define views.
        return viewInfo != null && viewInfo.isCustomizable()
            && AppUIManager.getSession().getRoleInfo().defineViewsAllowed();
    }

    /** A view the system holds (stored or built by the program) that the user has not changed. */
    public boolean isSystemView(IAppViewInfo viewInfo) {
        AppOID id = viewInfo.getID();
        // A view counts as the user's once the user has a saved copy, even when the system holds
        // the same ID.
        return prefs().getProperty(userKey(id)) == null
            && (systemViews.containsKey(id) || AppViews.getView(id) != null);
    }

    public void registerSystemView(IAppViewInfo viewInfo) {
        systemViews.put(viewInfo.getID(), viewInfo);
    }

    public void registerUserView(IAppViewInfo viewInfo) {
        prefs().setProperty(userKey(viewInfo.getID()), viewInfo);
    }

    /** Forgets a view the manager holds; the user's saved copy stays. */
    public void unRegisterView(IAppViewInfo viewInfo) {
        // A view also in the registry stays reachable through getView.
        systemViews.remove(viewInfo.getID());
    }

    public void clearUserView(IAppViewInfo viewInfo) {
        // Storing null removes the user's copy, so getView falls back to the system view.
        prefs().setProperty(userKey(viewInfo.getID()), null);
    }

    /** A system view is stored in the view registry for everyone; a user view only for this user. */
    public void saveView(boolean system, IAppViewInfo viewInfo) {
        if (system) {
            AppViews.getSingleton().saveInfo(AppUIManager.getSession(), viewInfo);
            // The user's copy is dropped because it would otherwise still win over the view just
            // stored.
            clearUserView(viewInfo);
        } else
            registerUserView(viewInfo);
    }

    private static String userKey(AppOID viewID) {
        // A user's copy is stored under "View." plus the view ID.
        return "View." + viewID;
    }

    private static AppResourceManager prefs() {
        return AppUIManager.getUserResources();
    }
}
