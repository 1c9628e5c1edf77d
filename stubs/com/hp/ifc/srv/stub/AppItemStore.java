/*
 * Stands in for the application server's database: every item in memory by entity type and
 * OID, with its attribute values; evaluates where clauses and builds recordsets.
 */
package com.hp.ifc.srv.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAggregateFunctionsEnum;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/** The items of the server; callers synchronize on the store. */
public class AppItemStore {

    static final long REFERENCE = 372965377L;
    static final long SET = 372965378L;
    static final long BOOLEAN = 372965392L;

    /** New OIDs start here (below 2^53, so that they survive as doubles in recordsets). */
    private static final long FIRST_NEW_OID = 1000000000000000L;

    private final Map<AppOID, Map<AppOID, HashMap<AppOID, Object>>> items = new LinkedHashMap<AppOID, Map<AppOID, HashMap<AppOID, Object>>>();

    private final Map<AppOID, AppOID> typeOf = new HashMap<AppOID, AppOID>();

    private final Map<Map<AppOID, Object>, AppOID> itemType = new IdentityHashMap<Map<AppOID, Object>, AppOID>();

    private final Map<String, byte[]> attachments = new HashMap<String, byte[]>();

    private long nextOID = FIRST_NEW_OID;

    /** The zone the server counts days, weeks and months in: its custom server time zone, else UTC. */
    volatile TimeZone serverZone = TimeZone.getTimeZone("UTC");

    /** A store holding the items of the repository data. */
    public static AppItemStore fromRepository() {
        AppItemStore store = new AppItemStore();
        for (Map.Entry<AppOID, List<Map<AppOID, Object>>> e : AppObjectModel.loadItems().entrySet()) {
            AppOID pk = AppObjectModel.getEntityInfo(e.getKey()).getPrimaryKeyID();
            for (Map<AppOID, Object> values : e.getValue())
                store.put(e.getKey(), (AppOID) values.get(pk), new HashMap<AppOID, Object>(values));
        }
        store.putObjectModel();
        return store;
    }

    static final AppOID ENTITY_TYPE = new AppOID(102L);
    static final AppOID ATTRIBUTE = new AppOID(104L);
    static final AppOID LABEL = new AppOID(205L);
    static final AppOID NAME = new AppOID(28L);
    static final AppOID TEXT = new AppOID(281478465519712L);
    static final AppOID ENTITY_LABEL = new AppOID(236781569L);
    static final AppOID ENTITY_ICON = new AppOID(281478647382017L);
    static final AppOID ATTRIBUTE_LABEL = new AppOID(236781571L);

    /**
     * The object model as items: an entity type item (102) per entity type and an attribute item
     * (104) per attribute, each under the OID of its info and named by a label item (205).
     */
    private void putObjectModel() {
        for (AppEntityInfo ei : AppObjectModel.getAllEntities()) {
            HashMap<AppOID, Object> type = new HashMap<AppOID, Object>();
            type.put(NAME, ei.getName());
            type.put(ENTITY_LABEL, label(ei.getText()));
            type.put(ENTITY_ICON, ei.getIconName());
            type.put(new AppOID(1023L), ei.getInheritedFromInfo() == null ? null : ei.getInheritedFromInfo().getID());
            type.put(new AppOID(155681L), ei.isCode());
            put(ENTITY_TYPE, ei.getID(), type);
            java.util.List<AppAttributeInfo> custom = java.util.Arrays.asList(ei.getCustomFieldAttributes());
            for (AppAttributeInfo ai : ei.getOwnAttributes()) {
                HashMap<AppOID, Object> attribute = new HashMap<AppOID, Object>();
                attribute.put(NAME, ai.getName());
                attribute.put(ATTRIBUTE_LABEL, label(ai.getText()));
                attribute.put(new AppOID(1043L), ei.getID());
                attribute.put(new AppOID(1047L), !ai.isShowInFieldSelector());
                attribute.put(new AppOID(369245L), ai.isAllwaysRequired() || ei.isRequired(ai));
                attribute.put(new AppOID(900000511L), ai.isCopyField());
                attribute.put(new AppOID(900000512L), ai.isAudited());
                attribute.put(new AppOID(71495L), custom.contains(ai));
                attribute.put(new AppOID(1080295425L), custom.contains(ai));
                attribute.put(new AppOID(1080295428L), Boolean.TRUE);
                attribute.put(new AppOID(281478380519522L), ai.getEntityToInfo() == null ? null : ai.getEntityToInfo().getID());
                attribute.put(new AppOID(10412L), ai.getMinValue());
                attribute.put(new AppOID(10413L), ai.getMaxValue());
                put(ATTRIBUTE, ai.getID(), attribute);
            }
        }
    }

    private AppOID label(String text) {
        HashMap<AppOID, Object> label = new HashMap<AppOID, Object>();
        label.put(TEXT, text);
        AppOID oid = createOID();
        put(LABEL, oid, label);
        return oid;
    }

    /** Stores the item; a boolean attribute it leaves empty holds false, as a database's boolean column reads back. */
    public synchronized void put(AppOID type, AppOID oid, HashMap<AppOID, Object> values) {
        values.put(AppObjectModel.getEntityInfo(type).getPrimaryKeyID(), oid);
        for (AppAttributeInfo ai : AppObjectModel.getEntityInfo(type).getAttributes())
            if (ai.getSystemType() == BOOLEAN && values.get(ai.getID()) == null)
                values.put(ai.getID(), Boolean.FALSE);
        HashMap<AppOID, Object> old = items.computeIfAbsent(type, k -> new LinkedHashMap<AppOID, HashMap<AppOID, Object>>())
                .put(oid, values);
        if (old != null)
            itemType.remove(old);
        itemType.put(values, type);
        typeOf.put(oid, type);
        if (oid.longValue() >= nextOID)
            nextOID = oid.longValue() + 1;
    }

    public synchronized AppOID createOID() {
        return new AppOID(nextOID++);
    }

    /** The values of an item, or null. */
    public synchronized HashMap<AppOID, Object> get(AppOID oid) {
        AppOID type = typeOf.get(oid);
        return type == null ? null : items.get(type).get(oid);
    }

    public synchronized AppOID getType(AppOID oid) {
        return typeOf.get(oid);
    }

    public synchronized void remove(AppOID oid) {
        AppOID type = typeOf.remove(oid);
        if (type != null)
            itemType.remove(items.get(type).remove(oid));
    }

    /** The items of an entity type and its subtypes, in the order they were stored. */
    public synchronized List<HashMap<AppOID, Object>> itemsOf(AppOID entity) {
        List<HashMap<AppOID, Object>> list = new ArrayList<HashMap<AppOID, Object>>();
        AppEntityInfo requested = AppObjectModel.getEntityInfo(entity);
        for (Map.Entry<AppOID, Map<AppOID, HashMap<AppOID, Object>>> e : items.entrySet())
            if (isKindOf(AppObjectModel.getEntityInfo(e.getKey()), requested))
                list.addAll(e.getValue().values());
        return list;
    }

    public synchronized Collection<AppOID> allOIDs() {
        return new ArrayList<AppOID>(typeOf.keySet());
    }

    static boolean isKindOf(AppEntityInfo info, AppEntityInfo type) {
        for (AppEntityInfo i = info; i != null; i = i.getInheritedFromInfo())
            if (i.getID().equals(type.getID()))
                return true;
        return false;
    }

    public synchronized void putAttachment(String name, byte[] data) {
        attachments.put(name, data);
    }

    public synchronized byte[] getAttachment(String name) {
        return attachments.get(name);
    }

    public synchronized boolean attachmentExists(String name) {
        return attachments.containsKey(name);
    }

    // ---------------------------------------------------------------- paths

    /** The values a path leads to from an item: references followed, sets spread out. */
    synchronized List<Object> resolve(Map<AppOID, Object> item, AppOID[] path) {
        List<Map<AppOID, Object>> current = new ArrayList<Map<AppOID, Object>>();
        current.add(item);
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < path.length; i++) {
            boolean last = i == path.length - 1;
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(path[i]);
            List<Map<AppOID, Object>> next = new ArrayList<Map<AppOID, Object>>();
            for (Map<AppOID, Object> it : current) {
                if (ai != null && ai.getSystemType() == SET) {
                    for (Map<AppOID, Object> child : children(it, ai)) {
                        if (last)
                            values.add(child.get(pkOf(child)));
                        else
                            next.add(child);
                    }
                } else if (last) {
                    values.add(it.get(i > 0 ? shown(it, path[i]) : path[i]));
                } else {
                    Object ref = it.get(path[i]);
                    Map<AppOID, Object> target = ref instanceof AppOID ? get((AppOID) ref) : null;
                    if (target != null)
                        next.add(target);
                }
            }
            current = next;
        }
        return values;
    }

    /** Reached through a reference, an item's empty Name answers what names the item in its own type. */
    private AppOID shown(Map<AppOID, Object> item, AppOID attribute) {
        AppOID show = AppObjectModel.getEntityInfo(itemType.get(item)).getDefaultShowAttributeID();
        return attribute.equals(NAME) && item.get(NAME) == null && show != null ? show : attribute;
    }

    /** The first value a path leads to, or null. */
    Object value(Map<AppOID, Object> item, AppOID[] path) {
        List<Object> values = resolve(item, path);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The children of an item in a set attribute: items of its entity pointing back to the item. */
    synchronized List<HashMap<AppOID, Object>> children(Map<AppOID, Object> item, AppAttributeInfo set) {
        List<HashMap<AppOID, Object>> list = new ArrayList<HashMap<AppOID, Object>>();
        AppOID back = set.getRelationToParent();
        Object id = item.get(set.getEntityInfo().getPrimaryKeyID());
        for (HashMap<AppOID, Object> child : itemsOf(set.getEntityToInfo().getID()))
            if (id != null && id.equals(child.get(back)))
                list.add(child);
        return list;
    }

    synchronized AppOID pkOf(Map<AppOID, Object> item) {
        return AppObjectModel.getEntityInfo(itemType.get(item)).getPrimaryKeyID();
    }

    // ---------------------------------------------------------------- where clauses

    /** Whether an item matches the where clause; account is the asking user (CURRENT_USER). */
    boolean matches(Map<AppOID, Object> item, AppWhere where, AppOID account) {
        if (where == null || where.isEmpty())
            return true;
        boolean any = false;
        boolean group = true;
        for (int i = 0; i < where.getSize(); i++) {
            if (i > 0 && where.getLogicalOperator(i) == AppWhere.OR) {
                any |= group;
                group = true;
            }
            if (group)
                group = matches(item, where.getValue(i), account);
        }
        any |= group;
        return where.isNot() ? !any : any;
    }

    private boolean matches(Map<AppOID, Object> item, AppCriterium c, AppOID account) {
        boolean result;
        AppOID[] path = c.getAttribute();
        if (path == null) {
            result = matches(item, c.getSubWhere(), account);
        } else if (c.getSubWhere() != null) {
            result = false;
            for (Object v : resolve(item, path)) {
                Map<AppOID, Object> target = v instanceof AppOID ? get((AppOID) v) : null;
                if (target != null && matches(target, c.getSubWhere(), account)) {
                    result = true;
                    break;
                }
            }
        } else {
            result = compare(item, path, c, account);
        }
        return c.isNegator() ? !result : result;
    }

    private boolean compare(Map<AppOID, Object> item, AppOID[] path, AppCriterium c, AppOID account) {
        List<Object> values = resolve(item, path);
        if (values.isEmpty())
            values.add(null);
        int op = c.getCriteriumOperator();
        boolean negative = op == 1 || op == 7 || op == AppCriteriumOperatorEnum.NOT_CONTAINS || op == AppCriteriumOperatorEnum.NOT_UNDER
            || op == 16;
        for (Object raw : values) {
            Object v = c.getFunction() >= AppAggregateFunctionsEnum.YEAR ? dateFormat(raw, c.getFunction()) : raw;
            if (test(v, op, c, account, path))
                return !negative;
        }
        return negative;
    }

    private boolean test(Object v, int op, AppCriterium c, AppOID account, AppOID[] path) {
        Object from = c.getFromValue();
        Object to = c.getToValue();
        switch (op) {
        case 0:
        case 1:
            return equalsAny(v, from, account);
        case 2:
            return v != null && cmp(v, from) > 0;
        case 3:
            return v != null && cmp(v, to != null ? to : from) < 0;
        case 4:
            return v != null && cmp(v, from) >= 0;
        case 5:
            return v != null && cmp(v, to != null ? to : from) <= 0;
        case 6:
        case 7:
            return v != null && cmp(v, from) >= 0 && cmp(v, to) <= 0;
        case AppCriteriumOperatorEnum.CONTAINS:
        case AppCriteriumOperatorEnum.NOT_CONTAINS:
            return containsAny(v, from);
        case 10:
            return account != null && equal(v, account);
        case 11:
            return isEmpty(v);
        case 12:
            return !isEmpty(v);
        case AppCriteriumOperatorEnum.UNDER:
        case AppCriteriumOperatorEnum.NOT_UNDER:
            return isUnder(v, from, path, account);
        case 15:
        case 16:
            return v != null && from != null && wildcard(from.toString()).matcher(v.toString()).matches();
        case 34:
        case 35: {
            Double d = serial(v);
            if (d == null || !(from instanceof Number))
                return false;
            double now = AppUtilities.dateToDouble(new Date());
            double days = ((Number) from).doubleValue();
            return op == 34 ? d >= now - days && d <= now : d >= now && d <= now + days;
        }
        default:
            return false;
        }
    }

    private boolean equalsAny(Object v, Object wanted, AppOID account) {
        if (wanted instanceof Object[]) {
            for (Object w : (Object[]) wanted)
                if (equalsAny(v, w, account))
                    return true;
            return false;
        }
        if (wanted instanceof AppQuery) {
            AppQuery q = (AppQuery) wanted;
            AppOID[] first = q.getSelection().getAttribsSet()[0];
            for (HashMap<AppOID, Object> it : itemsOf(q.getEntityID()))
                if (matches(it, q.getWhere(), account) && equal(v, value(it, first)))
                    return true;
            return false;
        }
        if (wanted instanceof String && v != null && (((String) wanted).indexOf('*') >= 0 || ((String) wanted).indexOf('?') >= 0))
            return wildcard((String) wanted).matcher(v.toString()).matches();
        return equal(v, wanted);
    }

    /**
     * The value's text contains the wanted text, or is one of a value list's items (as the custom code view's
     * inherits-from list); a text in double quotes is the phrase within them (as the filter pane's match condition).
     */
    private static boolean containsAny(Object v, Object wanted) {
        if (wanted instanceof Object[]) {
            for (Object w : (Object[]) wanted)
                if (w instanceof String ? containsAny(v, w) : equal(v, w))
                    return true;
            return false;
        }
        if (v == null || wanted == null)
            return false;
        String w = wanted.toString();
        if (w.length() > 1 && w.startsWith("\"") && w.endsWith("\""))
            w = w.substring(1, w.length() - 1);
        return v.toString().toLowerCase().contains(w.toLowerCase());
    }

    /** The value is the wanted item or lies below it in the tree of the target entity. */
    private boolean isUnder(Object v, Object wanted, AppOID[] path, AppOID account) {
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(path[path.length - 1]);
        AppOID parentAttribute = ai == null || ai.getEntityToInfo() == null ? null : ai.getEntityToInfo().getParentAttributeID();
        for (int depth = 0; v instanceof AppOID && depth < 1000; depth++) {
            if (equalsAny(v, wanted, account))
                return true;
            Map<AppOID, Object> item = parentAttribute == null ? null : get((AppOID) v);
            v = item == null ? null : item.get(parentAttribute);
        }
        return false;
    }

    private static boolean isEmpty(Object v) {
        return v == null || v instanceof String && ((String) v).length() == 0;
    }

    private static Pattern wildcard(String s) {
        StringBuilder re = new StringBuilder();
        for (char ch : s.toCharArray())
            re.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    static boolean equal(Object a, Object b) {
        if (a == null || b == null)
            return a == null && (b == null || "".equals(b));
        return cmp(a, b) == 0;
    }

    /** Compares values of kinds that mean the same: OIDs and numbers, dates and day serials, texts ignoring case. */
    static int cmp(Object a, Object b) {
        if (a instanceof String || b instanceof String) {
            if (a instanceof String && b instanceof String)
                return ((String) a).compareToIgnoreCase((String) b);
            Double da = number(a), db = number(b);
            if (da != null && db != null)
                return Double.compare(da, db);
            return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        }
        if (a instanceof Boolean || b instanceof Boolean)
            return Boolean.compare(bool(a), bool(b));
        Double da = number(a), db = number(b);
        if (da == null || db == null)
            return String.valueOf(a).compareTo(String.valueOf(b));
        return Double.compare(da, db);
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : o instanceof Number && ((Number) o).intValue() != 0;
    }

    private static Double number(Object o) {
        if (o instanceof AppOID)
            return (double) ((AppOID) o).longValue();
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        Double d = serial(o);
        if (d != null)
            return d;
        if (o instanceof String) {
            try {
                return Double.valueOf(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Double serial(Object o) {
        if (o instanceof AppCalendar)
            return ((AppCalendar) o).toDouble();
        if (o instanceof Date)
            return AppUtilities.dateToDouble((Date) o);
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        return null;
    }

    /** A date as the text of a date format function (year, quarter, month, week, day). */
    String dateFormat(Object v, int function) {
        Double d = serial(v);
        if (d == null)
            return null;
        Date date = AppUtilities.doubleToDate(d);
        Calendar cal = Calendar.getInstance(serverZone, Locale.ROOT);
        cal.setMinimalDaysInFirstWeek(4);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);
        switch (function) {
        case AppAggregateFunctionsEnum.YEAR:
            return format("yyyy", date);
        case AppAggregateFunctionsEnum.QUARTER:
            return format("yyyy", date) + "-Q" + (cal.get(Calendar.MONTH) / 3 + 1);
        case AppAggregateFunctionsEnum.MONTH:
            return format("yyyy-MM", date);
        case AppAggregateFunctionsEnum.WEEK:
            return String.format("%04d-W%02d", cal.getWeekYear(), cal.get(Calendar.WEEK_OF_YEAR));
        default:
            return format("yyyy-MM-dd", date);
        }
    }

    private String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(serverZone);
        return f.format(date);
    }

    // ---------------------------------------------------------------- recordsets

    /** The items of an entity matching the where. */
    synchronized List<HashMap<AppOID, Object>> select(AppOID entity, AppWhere where, AppOID account) {
        List<HashMap<AppOID, Object>> list = new ArrayList<HashMap<AppOID, Object>>();
        for (HashMap<AppOID, Object> item : itemsOf(entity))
            if (matches(item, where, account))
                list.add(item);
        return list;
    }

    /**
     * One row per item: a column per path of the selection, then the item OID when the primary key
     * is not among them. The key column holds a double; a further key column is the item's ID shown
     * to the user, a whole number.
     */
    synchronized AppRecordset recordset(AppOID entity, AppAttributeSelection selection, List<HashMap<AppOID, Object>> rows) {
        AppOID pk = AppObjectModel.getEntityInfo(entity).getPrimaryKeyID();
        AppOID[][] paths = selection.getAttribsSet();
        boolean hasKey = false;
        int[] types = new int[paths.length];
        for (int i = 0; i < paths.length; i++) {
            boolean key = paths[i].length == 1 && paths[i][0].equals(pk);
            types[i] = key && hasKey ? AppField.LONG : -1;
            hasKey |= key;
        }
        List<AppOID[]> columns = new ArrayList<AppOID[]>(java.util.Arrays.asList(paths));
        if (!hasKey)
            columns.add(new AppOID[] { pk });
        AppRecordset rs = newRecordset(columns, hasKey ? types : null);
        for (HashMap<AppOID, Object> item : rows) {
            rs.addNew();
            for (int i = 0; i < columns.size(); i++)
                rs.getField(i).setValue(value(item, columns.get(i)));
        }
        rs.moveFirst();
        return rs;
    }

    /**
     * One row per group of equal groupBy values: group columns hold the value (after a date format
     * function), the other columns the aggregate the functions name for them (COUNT by default).
     * Function keys: the column index (Integer) or the column's last attribute (AppOID).
     */
    synchronized AppRecordset grouped(AppOID entity, AppAttributeSelection selection, AppAttributeSelection groupBy,
            AppMap functions, List<HashMap<AppOID, Object>> rows) {
        AppOID[][] paths = selection.getAttribsSet();
        AppOID[][] groupPaths = groupBy.getAttribsSet();
        int[] function = new int[paths.length];
        boolean[] isGroup = new boolean[paths.length];
        for (int i = 0; i < paths.length; i++) {
            Object f = functions == null ? null : functions.get(Integer.valueOf(i));
            if (f == null && functions != null)
                f = functions.get(paths[i][paths[i].length - 1]);
            function[i] = f instanceof Number ? ((Number) f).intValue() : 0;
            for (AppOID[] g : groupPaths)
                isGroup[i] |= java.util.Arrays.equals(g, paths[i]);
        }
        Map<List<Object>, List<HashMap<AppOID, Object>>> groups = new LinkedHashMap<List<Object>, List<HashMap<AppOID, Object>>>();
        for (HashMap<AppOID, Object> item : rows) {
            List<Object> key = new ArrayList<Object>();
            for (int i = 0; i < paths.length; i++)
                if (isGroup[i])
                    key.add(groupValue(item, paths[i], function[i]));
            groups.computeIfAbsent(key, k -> new ArrayList<HashMap<AppOID, Object>>()).add(item);
        }
        int[] types = new int[paths.length];
        for (int i = 0; i < paths.length; i++)
            types[i] = !isGroup[i] ? AppField.DOUBLE
                    : function[i] >= AppAggregateFunctionsEnum.YEAR ? AppField.STRING : -1;
        AppRecordset rs = newRecordset(java.util.Arrays.asList(paths), types);
        for (List<HashMap<AppOID, Object>> members : groups.values()) {
            rs.addNew();
            for (int i = 0; i < paths.length; i++)
                rs.getField(i).setValue(isGroup[i] ? groupValue(members.get(0), paths[i], function[i])
                        : aggregate(members, paths[i], function[i]));
        }
        rs.moveFirst();
        return rs;
    }

    private Object groupValue(Map<AppOID, Object> item, AppOID[] path, int function) {
        Object v = value(item, path);
        return function >= AppAggregateFunctionsEnum.YEAR ? dateFormat(v, function) : v;
    }

    private Object aggregate(List<HashMap<AppOID, Object>> members, AppOID[] path, int function) {
        if (function == AppAggregateFunctionsEnum.COUNT || function == 0)
            return Double.valueOf(members.size());
        double sum = 0;
        int n = 0;
        Double min = null, max = null;
        for (HashMap<AppOID, Object> m : members) {
            Double d = number(value(m, path));
            if (d == null)
                continue;
            sum += d;
            n++;
            min = min == null || d < min ? d : min;
            max = max == null || d > max ? d : max;
        }
        switch (function) {
        case AppAggregateFunctionsEnum.SUM:
            return sum;
        case AppAggregateFunctionsEnum.AVERAGE:
            return n == 0 ? null : Double.valueOf(sum / n);
        case AppAggregateFunctionsEnum.MINIMUM:
            return min;
        default:
            return max;
        }
    }

    /** An empty recordset with a field per column path, typed after the path's last attribute unless types says (>= 0). */
    private static AppRecordset newRecordset(List<AppOID[]> columns, int[] types) {
        AppField[] fields = new AppField[columns.size()];
        for (int i = 0; i < fields.length; i++) {
            AppOID[] path = columns.get(i);
            StringBuilder name = new StringBuilder();
            AppAttributeInfo ai = null;
            for (AppOID a : path) {
                ai = AppObjectModel.getAttributeInfo(a);
                if (name.length() > 0)
                    name.append('.');
                name.append(ai == null ? a.toString() : ai.getName());
            }
            int type = types != null && types[i] >= 0 ? types[i] : fieldType(ai);
            fields[i] = AppFieldFactory.getInstance().createField(type, name.toString(),
                    ai == null ? 0 : ai.getMaxLength());
            fields[i].setNullable(true);
        }
        AppRecordset rs = new AppRecordset();
        rs.setFields(fields);
        rs.open();
        return rs;
    }

    /** Booleans 1, integers 3, numbers, references and keys 4 (doubles), dates 6, memos 8, texts 7. */
    static int fieldType(AppAttributeInfo ai) {
        if (ai == null)
            return AppField.STRING;
        long t = ai.getSystemType();
        if (t == BOOLEAN)
            return AppField.BOOLEAN;
        if (t == 372965385L)
            return AppField.LONG;
        if (t == REFERENCE || t == 372965381L || t == 372965393L || t == 372965386L || t == 372965387L || t == 372965391L)
            return AppField.DOUBLE;
        if (t == 372965388L || t == 372965389L || t == 372965390L)
            return AppField.DATE;
        if (t == 372965379L)
            return AppField.MEMO;
        return AppField.STRING;
    }
}
