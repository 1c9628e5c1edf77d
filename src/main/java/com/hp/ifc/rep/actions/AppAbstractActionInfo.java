/*
 * Holds the stored fields shared by every kind of action and adds per-run state. Callers copy an
 * action, hand the copy the item and the window, and then get a new command object, created by
 * reflection from the class name each subclass supplies.
 */
package com.hp.ifc.rep.actions;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntity;

/**
 * The common part of the stored actions. The item the action runs for and the window it runs
 * from are handed over just before it runs and are not stored.
 */
public abstract class AppAbstractActionInfo implements IAppActionInfo, IAppActionSortSupport, Cloneable {

    private static final long serialVersionUID = 1L;

    private AppOID id;
    private final AppOID entityID;
    private final String name;
    /**
     * Stored negated, so a new action starts enabled.
     */
    private boolean disabled;
    private int sortOrder;
    /**
     * transient keeps the item and window out of any serialized form; they are meant only for
     * copies made for one run.
     */
    private transient IAppEntity paramEntity;
    private transient Object paramParentControl;

    protected AppAbstractActionInfo(AppOID id, AppOID entityID, String name) {
        this.id = id;
        this.entityID = entityID;
        this.name = name;
    }

    /** The class of the command running the action. */
    protected abstract String getCommandClassName();

    public AppOID getID() {
        return id;
    }

    public void setID(AppOID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public AppOID getEntityID() {
        return entityID;
    }

    public AppEntityInfo getEntityInfo() {
        return AppObjectModel.getEntityInfo(entityID);
    }

    public boolean isEnabled() {
        return !disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public IAppEntity getParamEntity() {
        return paramEntity;
    }

    public void setParamEntity(IAppEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    public Object getParamParentControl() {
        return paramParentControl;
    }

    public void setParamParentControl(Object paramParentControl) {
        this.paramParentControl = paramParentControl;
    }

    /**
     * Each call creates a new instance through the named class's no-argument constructor. A
     * missing class or constructor, or a failing constructor, surfaces as IllegalStateException
     * naming the class; a class that is not an IAppCommand fails with ClassCastException.
     */
    public IAppCommand getCommand() {
        try {
            return (IAppCommand) Class.forName(getCommandClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getCommandClassName(), e);
        }
    }

    public String toString() {
        return name;
    }

    public String toStringEx() {
        return AppActionTypeEnum.toString(getType()) + " '" + name + "' (" + id + ")";
    }

    /** A copy to hand the item and window to. */
    AppAbstractActionInfo copy() {
        try {
            // Object.clone copies fields shallowly, so the copy shares the name, IDs and any
            // arrays of the cached action, while its item and window can be set without touching
            // the original.
            return (AppAbstractActionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
