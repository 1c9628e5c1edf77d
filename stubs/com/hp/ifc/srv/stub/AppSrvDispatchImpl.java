/*
 * Stands in for the application server's dispatcher (IAppSrvDispatch), which runs server-side
 * operations by class and method name; the stand-in knows the ones the client names.
 */
package com.hp.ifc.srv.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

class AppSrvDispatchImpl implements IAppSrvDispatch {

    private final AppItemStore store;

    private String customServerTimeZone = "";

    AppSrvDispatchImpl(AppItemStore store) {
        this.store = store;
    }

    public Object invoke(String className, String method, Object[] args) {
        return invokeStatic(className, method, args);
    }

    public Object invokeStatic(String className, String method, Object[] args) {
        String op = className + "." + method;
        switch (op) {
        case "com.hp.itsm.srv.ReferencesAuditor.run":
            return referencesReport();
        case "com.hp.ifc.util.taskman.AppScheduledTasksQueue.rescheduleTasks":
            return rescheduleTasks();
        case "com.hp.ifc.rep.AppTimeZoneInfo.initialize":
        case "com.hp.ifc.rep.AppTimeZoneInfo.refreshByClient":
            return null;
        case "com.hp.ifc.sys.AppTimeZone.setCurrentCustomServerTimeZone":
            customServerTimeZone = (String) args[0];
            return null;
        default:
            throw new IllegalArgumentException("The server has no operation " + op);
        }
    }

    private static final AppOID TASK = new AppOID(900000460L);
    private static final AppOID POSITION = new AppOID(900003210L);
    private static final AppOID SERVICE = new AppOID(900000461L);
    private static final AppOID START = new AppOID(900000462L);
    private static final AppOID END = new AppOID(900000463L);

    /**
     * Every stored task: a service's tasks, in the order of their positions, each start where the one
     * before ends and keep their length. Answers how many tasks moved.
     */
    private Integer rescheduleTasks() {
        int moved = 0;
        synchronized (store) {
            Map<Object, List<HashMap<AppOID, Object>>> byService = new LinkedHashMap<Object, List<HashMap<AppOID, Object>>>();
            for (HashMap<AppOID, Object> task : store.itemsOf(TASK))
                byService.computeIfAbsent(task.get(SERVICE), k -> new ArrayList<HashMap<AppOID, Object>>()).add(task);
            for (List<HashMap<AppOID, Object>> tasks : byService.values()) {
                tasks.sort(Comparator.comparingInt(t -> t.get(POSITION) == null ? 0 : ((Number) t.get(POSITION)).intValue()));
                Double previousEnd = null;
                for (HashMap<AppOID, Object> task : tasks) {
                    Double start = AppItemStore.serial(task.get(START));
                    Double end = AppItemStore.serial(task.get(END));
                    if (previousEnd != null && start != null && end != null && !start.equals(previousEnd)) {
                        end = previousEnd + end - start;
                        task.put(START, previousEnd);
                        task.put(END, end);
                        moved++;
                    }
                    if (end != null)
                        previousEnd = end;
                }
            }
        }
        return Integer.valueOf(moved);
    }

    /** An HTML page listing every reference that points at no item and no entity type. */
    private String referencesReport() {
        StringBuilder rows = new StringBuilder();
        int broken = 0;
        synchronized (store) {
            for (AppOID oid : store.allOIDs()) {
                AppOID type = store.getType(oid);
                Map<AppOID, Object> values = store.get(oid);
                AppAttributeInfo[] attributes = AppObjectModel.getEntityInfo(type).getAttributes();
                for (int i = 0; i < attributes.length; i++) {
                    Object v = values.get(attributes[i].getID());
                    if (attributes[i].getSystemType() == AppItemStore.REFERENCE && v instanceof AppOID
                            && store.get((AppOID) v) == null && AppObjectModel.getEntityInfo((AppOID) v) == null) {
                        broken++;
                        rows.append("<tr><td>").append(AppObjectModel.getEntityInfo(type).getText()).append("</td><td>")
                                .append(oid).append("</td><td>").append(attributes[i].getText()).append("</td><td>")
                                .append(v).append("</td></tr>\n");
                    }
                }
            }
        }
        return "<html><body><h1>References check</h1><p>" + broken + " broken references</p>\n"
                + "<table border=\"1\"><tr><th>Entity</th><th>Item</th><th>Attribute</th><th>Missing item</th></tr>\n"
                + rows + "</table></body></html>";
    }
}
