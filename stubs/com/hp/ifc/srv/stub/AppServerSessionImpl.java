/*
 * Stands in for the application server's session service (IAppServerSession): logon against the
 * accounts it holds, queries, saving with the database rules, deleting, OIDs, time, messages
 * and attachment files. It is no licence server: it finds no licence key valid and refuses every
 * licence item saved to it. It names a language by its code. Started with
 * -Dstub.clientVersion=V (V other than the client's version), it refuses every logon as a server
 * that needs client version V.
 */
package com.hp.ifc.srv.stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.net.mq.AppEntityMessage;
import com.hp.ifc.net.mq.IAppMessage;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppLocale;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppPassword;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

class AppServerSessionImpl implements IAppServerSession {

    static final long ACCOUNT = 201L;
    static final long LOGON_NAME = 2012L;

    /** The language type, named by its code (LCID); the licence type, whose items license nothing here. */
    static final long LANGUAGE = 204L;
    static final long LANGUAGE_NAME = 2042L;
    static final long LANGUAGE_CODE = 2044L;
    static final long LICENSE = 281480198029313L;

    /** An item's sequence: a new item saved without one starts at 0, as the client reads it as a number. */
    static final AppOID SEQUENCE = new AppOID(29L);

    /** Messages: logon failed, licence not valid, items refer to the item being deleted, a required attribute is empty,
     * the item was saved by another session since this one loaded it. */
    static final long MSG_LOGON_FAILED = 69765L;
    static final long MSG_LICENSE_INVALID = 2963537924L;
    static final long MSG_REFERENCED = 14L;
    static final long MSG_CLIENT_VERSION = 3533635588L;
    static final long MSG_REQUIRED = 13L;
    static final long MSG_SAVED_BY_OTHER = 18L;

    private final AppItemStore store;

    private final Map<Long, AppOID> sessions = new ConcurrentHashMap<Long, AppOID>();

    private final Map<AppOID, List<IAppMessage>> messages = new HashMap<AppOID, List<IAppMessage>>();

    private final SecureRandom random = new SecureRandom();

    /** The stored values each session last loaded or saved, by session and item: a save over others' changes is refused. */
    private final Map<String, Map<AppOID, Object>> seen = new ConcurrentHashMap<String, Map<AppOID, Object>>();

    AppServerSessionImpl(AppItemStore store) {
        this.store = store;
    }

    public void ping() {
    }

    public Date getServerTime() {
        return new Date();
    }

    public long logon(String account, String password, String license, String annotation) {
        String clientVersion = System.getProperty("stub.clientVersion");
        if (clientVersion != null && !clientVersion.equals(AppVersionInfo.getApplicationVersion().getVersion()))
            throw AppMsg.create(MSG_CLIENT_VERSION, clientVersion);
        if (license != null)
            throw AppMsg.create(MSG_LICENSE_INVALID);
        AppOID passwordAttribute = passwordAttribute();
        synchronized (store) {
            for (HashMap<AppOID, Object> item : store.itemsOf(new AppOID(ACCOUNT))) {
                Object name = item.get(new AppOID(LOGON_NAME));
                if (account != null && name instanceof String && ((String) name).equalsIgnoreCase(account)) {
                    Object stored = passwordAttribute == null ? null : item.get(passwordAttribute);
                    if (!String.valueOf(stored == null ? "" : stored).equals(password == null ? "" : password))
                        break;
                    long sid;
                    do {
                        sid = random.nextLong();
                    } while (sid == 0 || sessions.containsKey(sid));
                    sessions.put(sid, (AppOID) item.get(store.pkOf(item)));
                    loadObjectModel();
                    return sid;
                }
            }
        }
        throw AppMsg.create(MSG_LOGON_FAILED);
    }

    /** Takes the object model as the store holds it (entity type and attribute items), as the client does at logon. */
    private void loadObjectModel() {
        for (HashMap<AppOID, Object> item : store.itemsOf(AppItemStore.ENTITY_TYPE))
            AppObjectModel.updateEntity((AppOID) item.get(store.pkOf(item)),
                    (String) store.value(item, new AppOID[] { AppItemStore.ENTITY_LABEL, AppItemStore.TEXT }),
                    (String) item.get(AppItemStore.ENTITY_ICON));
        for (HashMap<AppOID, Object> item : store.itemsOf(AppItemStore.ATTRIBUTE)) {
            boolean[] flags = new boolean[AppObjectModel.ATTRIBUTE_FLAGS.length];
            for (int i = 0; i < flags.length; i++)
                flags[i] = Boolean.TRUE.equals(item.get(new AppOID(AppObjectModel.ATTRIBUTE_FLAGS[i])));
            AppObjectModel.updateAttribute((AppOID) item.get(store.pkOf(item)), (AppOID) item.get(new AppOID(1043L)),
                    (String) store.value(item, new AppOID[] { AppItemStore.ATTRIBUTE_LABEL, new AppOID(281478465847387L) }),
                    (String) store.value(item, new AppOID[] { AppItemStore.ATTRIBUTE_LABEL, AppItemStore.TEXT }), flags);
        }
    }

    private static AppOID passwordAttribute() {
        AppAttributeInfo[] attributes = AppObjectModel.getEntityInfo(ACCOUNT).getAttributes();
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getTypeClass() == AppPassword.class)
                return attributes[i].getID();
        return null;
    }

    private AppOID account(long sid) {
        AppOID account = sessions.get(sid);
        if (account == null)
            throw AppMsg.create(MSG_LOGON_FAILED);
        return account;
    }

    public AppOID getAccountID(long sid) {
        return account(sid);
    }

    public AppOID createOID() {
        return store.createOID();
    }

    public AppRecordset find(long sid, AppOID entity, AppAttributeSelection selection, AppWhere where,
            AppAttributeSelection groupBy, AppMap functions) {
        AppOID account = account(sid);
        synchronized (store) {
            List<HashMap<AppOID, Object>> rows = store.select(entity, where, account);
            if (groupBy != null)
                return store.grouped(entity, selection, groupBy, functions, rows);
            return store.recordset(entity, selection, rows);
        }
    }

    public AppRecordset findReferences(long sid, AppOID oid) {
        account(sid);
        AppField[] fields = { AppFieldFactory.getInstance().createField(AppField.DOUBLE, "Entity", 0),
                AppFieldFactory.getInstance().createField(AppField.DOUBLE, "OID", 0) };
        AppRecordset rs = new AppRecordset();
        rs.setFields(fields);
        rs.open();
        synchronized (store) {
            Set<AppOID> owned = new LinkedHashSet<AppOID>();
            if (store.get(oid) != null)
                collectOwned(oid, owned);
            for (AppOID referrer : referrers(oid, owned)) {
                rs.addNew();
                rs.getField(0).setValue(store.getType(referrer));
                rs.getField(1).setValue(referrer);
            }
        }
        rs.moveFirst();
        return rs;
    }

    /** The items outside the excluded ones holding a reference to the item. */
    private List<AppOID> referrers(AppOID oid, Set<AppOID> excluded) {
        List<AppOID> list = new ArrayList<AppOID>();
        for (AppOID other : store.allOIDs()) {
            if (excluded.contains(other))
                continue;
            AppEntityInfo info = AppObjectModel.getEntityInfo(store.getType(other));
            HashMap<AppOID, Object> values = store.get(other);
            AppAttributeInfo[] attributes = info.getAttributes();
            for (int i = 0; i < attributes.length; i++) {
                if (attributes[i].getSystemType() == AppItemStore.REFERENCE && oid.equals(values.get(attributes[i].getID()))) {
                    list.add(other);
                    break;
                }
            }
        }
        return list;
    }

    public int count(long sid, AppOID entity, AppWhere where) {
        AppOID account = account(sid);
        synchronized (store) {
            return store.select(entity, where, account).size();
        }
    }

    public HashMap<AppOID, Object> load(long sid, AppOID entity, AppOID oid) {
        account(sid);
        synchronized (store) {
            HashMap<AppOID, Object> values = store.get(oid);
            AppOID type = store.getType(oid);
            if (values == null || !AppItemStore.isKindOf(AppObjectModel.getEntityInfo(type), AppObjectModel.getEntityInfo(entity)))
                return null;
            addAttachmentHolder(type, oid, values);
            seen.put(sid + " " + oid, store.get(oid));
            HashMap<AppOID, Object> copy = new HashMap<AppOID, Object>(values);
            copy.put(ENTITY_TYPE, type);
            return copy;
        }
    }

    public HashMap<AppOID, Object> save(long sid, AppOID entity, AppOID oid, HashMap<AppOID, Object> changes,
            boolean isNew) {
        AppOID account = account(sid);
        if (AppItemStore.isKindOf(AppObjectModel.getEntityInfo(entity), AppObjectModel.getEntityInfo(LICENSE)))
            throw AppMsg.create(MSG_LICENSE_INVALID);
        synchronized (store) {
            HashMap<AppOID, Object> old = isNew ? new HashMap<AppOID, Object>() : store.get(oid);
            if (old == null)
                throw new IllegalStateException("There is no item " + oid);
            if (!isNew && seen.containsKey(sid + " " + oid) && seen.get(sid + " " + oid) != old)
                throw AppMsg.create(MSG_SAVED_BY_OTHER, oid);
            AppOID type = isNew ? entity : store.getType(oid);
            HashMap<AppOID, Object> values = new HashMap<AppOID, Object>(old);
            for (Map.Entry<AppOID, Object> e : changes.entrySet()) {
                AppAttributeInfo ai = AppObjectModel.getAttributeInfo(e.getKey());
                if (ai == null || ai.getSystemType() != AppItemStore.SET)
                    values.put(e.getKey(), e.getValue());
            }
            if (isNew && values.get(SEQUENCE) == null)
                values.put(SEQUENCE, Integer.valueOf(0));
            if (type.longValue() == LANGUAGE && values.get(new AppOID(LANGUAGE_CODE)) instanceof Number)
                values.put(new AppOID(LANGUAGE_NAME), new AppLocale(((Number) values.get(new AppOID(LANGUAGE_CODE))).intValue()).getDisplayName());
            AppDBRules.runRules(store.itemsOf(new AppOID(AppDBRules.ENTITY)), type, isNew ? 2 : 3,
                    new Values(values, old, account));
            AppAttributeInfo empty = emptyRequired(type, values);
            if (empty != null)
                throw AppMsg.create(MSG_REQUIRED, oid, new AppOID[] { empty.getID() }, empty.getText());
            store.put(type, oid, values);
            addAttachmentHolder(type, oid, values);
            notifyAssignees(type, oid, values, old, account);
            seen.put(sid + " " + oid, store.get(oid));
            return new HashMap<AppOID, Object>(values);
        }
    }

    /** The first attribute the object model requires of the entity type that the values leave empty, or null. */
    private static AppAttributeInfo emptyRequired(AppOID type, Map<AppOID, Object> values) {
        AppEntityInfo ei = AppObjectModel.getEntityInfo(type);
        for (AppAttributeInfo ai : ei.getAttributes()) {
            Object v = values.get(ai.getID());
            if ((ai.isAllwaysRequired() || ei.isRequired(ai)) && ai.getSystemType() != AppItemStore.SET
                    && (v == null || "".equals(v)))
                return ai;
        }
        return null;
    }

    /** An item whose type keeps attachments and has none holding them (as the repository's items) gets an empty one. */
    private void addAttachmentHolder(AppOID type, AppOID oid, HashMap<AppOID, Object> values) {
        AppOID attribute = AppObjectModel.getEntityInfo(type).getAttachmentAttributeID();
        if (attribute == null || values.get(attribute) != null)
            return;
        AppOID holder = store.createOID();
        store.put(AppObjectModel.getAttributeInfo(attribute).getEntityToInfo().getID(), holder, new HashMap<AppOID, Object>());
        values.put(attribute, holder);
        store.put(type, oid, values);
    }

    /** Queues a message for every account a changed reference now points at, other than the saver. */
    private void notifyAssignees(AppOID type, AppOID oid, Map<AppOID, Object> values, Map<AppOID, Object> old,
            AppOID saver) {
        AppEntityInfo accountInfo = AppObjectModel.getEntityInfo(ACCOUNT);
        for (Map.Entry<AppOID, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (!(v instanceof AppOID) || v.equals(old.get(e.getKey())) || v.equals(saver) || v.equals(oid))
                continue;
            AppOID targetType = store.getType((AppOID) v);
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(e.getKey());
            if (targetType != null && ai != null && ai.getSystemType() == AppItemStore.REFERENCE
                    && AppItemStore.isKindOf(AppObjectModel.getEntityInfo(targetType), accountInfo)) {
                synchronized (messages) {
                    messages.computeIfAbsent((AppOID) v, k -> new ArrayList<IAppMessage>())
                            .add(new AppEntityMessage(type.longValue(), oid.longValue(), "p"));
                }
            }
        }
    }

    public void delete(long sid, AppOID entity, AppOID oid) {
        AppOID account = account(sid);
        synchronized (store) {
            HashMap<AppOID, Object> values = store.get(oid);
            if (values == null)
                return;
            Set<AppOID> doomed = new LinkedHashSet<AppOID>();
            collectOwned(oid, doomed);
            List<AppOID> referrers = new ArrayList<AppOID>();
            for (AppOID d : doomed)
                referrers.addAll(referrers(d, doomed));
            if (!referrers.isEmpty())
                throw AppMsg.create(MSG_REFERENCED, referrers.size() + " items refer to this item");
            AppDBRules.runRules(store.itemsOf(new AppOID(AppDBRules.ENTITY)), store.getType(oid), 4,
                    new Values(new HashMap<AppOID, Object>(values), values, account));
            for (AppOID d : doomed)
                store.remove(d);
        }
    }

    /** The item and what it owns: the members of its aggregation and dependent sets and the targets of its dependent references. */
    private void collectOwned(AppOID oid, Set<AppOID> doomed) {
        if (!doomed.add(oid))
            return;
        HashMap<AppOID, Object> values = store.get(oid);
        AppAttributeInfo[] attributes = AppObjectModel.getEntityInfo(store.getType(oid)).getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i].getSystemType() == AppItemStore.SET && (attributes[i].isAggregation() || attributes[i].isDependent())) {
                for (HashMap<AppOID, Object> child : store.children(values, attributes[i]))
                    collectOwned((AppOID) child.get(store.pkOf(child)), doomed);
            } else if (attributes[i].getSystemType() == AppItemStore.REFERENCE && attributes[i].isDependent()
                    && values.get(attributes[i].getID()) instanceof AppOID
                    && store.get((AppOID) values.get(attributes[i].getID())) != null) {
                collectOwned((AppOID) values.get(attributes[i].getID()), doomed);
            }
        }
    }

    /** Nothing: the stand-in is no licence server and finds no stored licence key valid. */
    public int[] getLicenseInfo(long sid) {
        account(sid);
        return new int[] { 0, 0, 0 };
    }

    public IAppMessage[] getMessages(long sid) {
        AppOID account = account(sid);
        synchronized (messages) {
            List<IAppMessage> queued = messages.remove(account);
            return queued == null ? new IAppMessage[0] : queued.toArray(new IAppMessage[queued.size()]);
        }
    }

    public void putAttachment(String name, byte[] data) {
        store.putAttachment(name, data);
    }

    public byte[] getAttachment(String name) {
        return store.getAttachment(name);
    }

    public boolean attachmentExists(String name) {
        return store.attachmentExists(name);
    }

    /** The item being saved as the database rules see it. */
    private final class Values implements AppEvaluateCondition.IValues {

        private final Map<AppOID, Object> values;

        private final Map<AppOID, Object> stored;

        private final AppOID account;

        Values(Map<AppOID, Object> values, Map<AppOID, Object> stored, AppOID account) {
            this.values = values;
            this.stored = stored;
            this.account = account;
        }

        public AppOID getUserID() {
            return account;
        }

        public Object getValue(AppOID[] path) {
            return store.value(values, path);
        }

        public List<AppEvaluateCondition.IValues> getItems(AppOID set) {
            List<AppEvaluateCondition.IValues> items = new ArrayList<AppEvaluateCondition.IValues>();
            for (HashMap<AppOID, Object> child : store.children(values, AppObjectModel.getAttributeInfo(set)))
                items.add(new Values(child, new HashMap<AppOID, Object>(child), account));
            return items;
        }

        public boolean isChanged(AppOID[] path) {
            return !AppItemStore.equal(store.value(values, path), store.value(stored, path));
        }

        public void setValue(AppOID[] path, Object value) {
            if (path.length == 1) {
                values.put(path[0], value);
                return;
            }
            AppOID[] head = java.util.Arrays.copyOf(path, path.length - 1);
            Object target = store.value(values, head);
            Map<AppOID, Object> item = target instanceof AppOID ? store.get((AppOID) target) : null;
            if (item != null)
                item.put(path[path.length - 1], value);
        }
    }
}
