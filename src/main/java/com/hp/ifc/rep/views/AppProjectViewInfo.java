package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.io.Serializable;

/**
 * A project view: items of an entity type to choose from, and the child items of the chosen
 * one (reached through the set attribute that starts the start and end date paths) as a Gantt
 * chart between their start and end dates.
 */
public class AppProjectViewInfo extends AppAbstractViewInfo {

    private static final long serialVersionUID = 1L;

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        private static final long serialVersionUID = 1L;

        public Class getViewerClass() {
            return forName("com.hp.ifc.ui.AppProjectView");
        }
    }

    /** The entity type linking a predecessor child item to its successor. */
    public static class PredecessorInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private final AppOID entityID;
        private final AppOID predecessorAttribute;
        private final AppOID successorAttribute;

        public PredecessorInfo(AppOID entityID, AppOID predecessorAttribute, AppOID successorAttribute) {
            this.entityID = entityID;
            this.predecessorAttribute = predecessorAttribute;
            this.successorAttribute = successorAttribute;
        }

        /**
         * Only the entity OID is held and serialized; the entity info is looked up on every call.
         */
        public AppEntityInfo getEntityInfo() {
            return AppObjectModel.getEntityInfo(entityID);
        }

        public AppOID getPredecessorAttribute() {
            return predecessorAttribute;
        }

        public AppOID getSuccessorAttribute() {
            return successorAttribute;
        }
    }

    private AppFieldInfo startDate;
    private AppFieldInfo endDate;
    private PredecessorInfo predecessorInfo;

    public AppProjectViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
    }

    public int getType() {
        return AppViewTypeEnum.PROJECT;
    }

    public AppFieldInfo getStartDate() {
        return startDate;
    }

    public void setStartDate(AppFieldInfo startDate) {
        this.startDate = startDate;
    }

    public AppFieldInfo getEndDate() {
        return endDate;
    }

    public void setEndDate(AppFieldInfo endDate) {
        this.endDate = endDate;
    }

    public PredecessorInfo getPredecessorInfo() {
        return predecessorInfo;
    }

    /**
     * Package-private: only code in this package can set it.
     */
    void setPredecessorInfo(PredecessorInfo predecessorInfo) {
        this.predecessorInfo = predecessorInfo;
    }

    /** The items to choose from: primary key, default show attribute and functional id, in this order. */
    public AppAttributeSelection toAttributeSelection() {
        AppEntityInfo ei = getEntityInfo();
        AppAttributeSelection as = new AppAttributeSelection();
        as.putValue(new AppOID[] { ei.getPrimaryKeyID() });
        // Without a default show attribute or functional id, the primary key fills that slot, so
        // there are always three columns at fixed positions.
        as.putValue(new AppOID[] { ei.getDefaultShowAttributeID() != null ? ei.getDefaultShowAttributeID() : ei.getPrimaryKeyID() });
        as.putValue(new AppOID[] { ei.getFunctionalIDAttributeID() != null ? ei.getFunctionalIDAttributeID() : ei.getPrimaryKeyID() });
        return as;
    }

    /**
     * The selection to open a chosen item with: its child items' primary key, functional id,
     * default show attribute, start and end date, in this order.
     */
    public AppAttributeSelection toAttributeSelectionEx() {
        AppAttributeSelection as = new AppAttributeSelection();
        // Start and end date must be set. Only the start path's first OID is used as the set
        // attribute. The end path is taken to start with the same one: its first OID is dropped,
        // not compared.
        AppOID set = startDate.getAttribute()[0];
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(set);
        AppEntityInfo child = ai.getEntityToInfo();
        AppAttributeSelection sub = new AppAttributeSelection();
        sub.putValue(new AppOID[] { child.getPrimaryKeyID() });
        // The order here is functional id before default show attribute, unlike
        // toAttributeSelection; readers go by position.
        sub.putValue(new AppOID[] { child.getFunctionalIDAttributeID() != null ? child.getFunctionalIDAttributeID() : child.getPrimaryKeyID() });
        sub.putValue(new AppOID[] { child.getDefaultShowAttributeID() != null ? child.getDefaultShowAttributeID() : child.getPrimaryKeyID() });
        // The rest of each date path is read on the child items, not on the chosen item.
        sub.putValue(tail(startDate.getAttribute()));
        sub.putValue(tail(endDate.getAttribute()));
        as.putValueIfNotExists(set, sub);
        return as;
    }

    /**
     * Drops the first OID: [set, a, b] gives [a, b]. A one-OID path gives an empty array, and an
     * empty path throws NegativeArraySizeException.
     */
    private static AppOID[] tail(AppOID[] path) {
        AppOID[] t = new AppOID[path.length - 1];
        System.arraycopy(path, 1, t, 0, t.length);
        return t;
    }
}
