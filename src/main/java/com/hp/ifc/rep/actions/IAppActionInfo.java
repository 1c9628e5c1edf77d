package com.hp.ifc.rep.actions;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntity;

import java.io.Serializable;

/**
 * An action on an item: its type (AppActionTypeEnum), the entity type it belongs to and the
 * command that runs it for the item (the param entity) from a window (the parent control).
 */
public interface IAppActionInfo extends Serializable {

    AppOID getID();

    void setID(AppOID id);

    int getType();

    AppOID getEntityID();

    AppEntityInfo getEntityInfo();

    String getIconName();

    boolean isEnabled();

    IAppCommand getCommand();

    /**
     * IAppCommand.execute takes only the action, so the item and the parent window reach the
     * command through these setters, set before it runs.
     */
    void setParamEntity(IAppEntity entity);

    Object getParamParentControl();

    void setParamParentControl(Object control);

    /** The action with its type, for logs and questions. */
    String toStringEx();
}
