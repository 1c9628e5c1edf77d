package com.hp.ifc.rep.actions;

import com.hp.ifc.types.AppOID;

/** A system action: runs a command of the program, named by its class, for the item. */
public class AppSystemActionInfo extends AppAbstractActionInfo {

    private static final long serialVersionUID = 1L;

    private final String commandClassName;

    public AppSystemActionInfo(AppOID id, AppOID entityID, String name, String commandClassName) {
        super(id, entityID, name);
        this.commandClassName = commandClassName;
    }

    public int getType() {
        // Every system action reports the command type, whatever its command class.
        return AppActionTypeEnum.COMMAND;
    }

    protected String getCommandClassName() {
        return commandClassName;
    }

    /** The command's class name without its package. */
    public String getIconName() {
        // Everything after the last dot: "a.b.OpenCommand" gives "OpenCommand". A name without a
        // dot comes back whole, since lastIndexOf gives -1.
        return commandClassName == null ? null : commandClassName.substring(commandClassName.lastIndexOf('.') + 1);
    }
}
