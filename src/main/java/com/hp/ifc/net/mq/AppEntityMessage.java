package com.hp.ifc.net.mq;

/** An item was assigned to the user ("p") or to a workgroup of the user ("w"). */
public class AppEntityMessage implements IAppMessage {

    /**
     * Fixed so that messages serialized on the server read back here.
     */
    private static final long serialVersionUID = 1L;

    private final long entityID;

    private final long instanceID;

    private final String information;

    /**
     * The entity type and item OIDs; information holds "p" or "w".
     */
    public AppEntityMessage(long entityID, long instanceID, String information) {
        this.entityID = entityID;
        this.instanceID = instanceID;
        this.information = information;
    }

    public long getEntityID() {
        return entityID;
    }

    public long getInstanceID() {
        return instanceID;
    }

    public String getInformation() {
        return information;
    }
}
