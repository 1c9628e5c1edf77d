package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system settings, by the OID of their attribute in the one item of the general settings
 * entity type. Before logon they are the repository data's defaults; once a session has begun
 * (load) they are read from the server, and saving writes that item.
 */
public final class AppGeneralSettings
{
    /** The general settings entity type and its one item. */
    static final long ENTITY = 900000001L;
    static final long ITEM = 900000002L;

    private static Map<Long, Object> values;
    private static AppSession session;

    private AppGeneralSettings()
    {
    }

    /** Reads the settings from the server of session from now on. Called when a session begins. */
    public static synchronized void load(AppSession s)
    {
        session = s;
        initialize(true);
    }

    /** Reads the settings again when refresh is set or they are not fresh. */
    public static synchronized void initialize(boolean refresh)
    {
        if (values != null && !refresh && AppCacheManager.isFresh(ENTITY))
            return;
        Map<Long, Object> v = new HashMap<Long, Object>();
        if (session == null) {
            List<Map<AppOID, Object>> items = AppObjectModel.loadItems().get(new AppOID(ENTITY));
            if (items != null)
                for (Map.Entry<AppOID, Object> e : items.get(0).entrySet())
                    v.put(e.getKey().longValue(), e.getValue());
        } else {
            AppAttributeInfo[] ais = AppObjectModel.getEntityInfo(ENTITY).getAttributes();
            AppAttributeSelection as = new AppAttributeSelection();
            for (AppAttributeInfo ai : ais)
                as.putValue(ai.getID());
            AppRecordset rs = session.getEntityHome(ENTITY).load(as,
                new AppWhere(AppObjectModel.getEntityInfo(ENTITY).getPrimaryKeyID().longValue(), new AppOID(ITEM)));
            rs.moveFirst();
            if (!rs.getEOF())
                for (int i = 0; i < ais.length; i++)
                    v.put(ais[i].getID().longValue(), rs.getValue(i) != null && ais[i].getPrimitiveType() == 4
                        ? new AppOID(rs.getLong(i)) : rs.getValue(i));
        }
        values = v;
        AppCacheManager.setAsFresh(ENTITY);
    }

    private static synchronized Object value(long oid)
    {
        initialize(false);
        return values.get(oid);
    }

    public static boolean getValueAsBoolean(long oid)
    {
        return Boolean.TRUE.equals(value(oid));
    }

    public static String getValueAsString(long oid)
    {
        Object v = value(oid);
        return v == null ? null : v.toString();
    }

    public static int getValueAsInt(long oid)
    {
        Object v = value(oid);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public static long getValueAsLong(long oid)
    {
        Object v = value(oid);
        return v == null ? 0L : v instanceof AppOID ? ((AppOID) v).longValue() : ((Number) v).longValue();
    }

    public static double getValueAsDouble(long oid)
    {
        Object v = value(oid);
        return v == null ? 0.0 : ((Number) v).doubleValue();
    }

    public static AppOID getValueAsOID(long oid)
    {
        Object v = value(oid);
        return v == null || v instanceof AppOID ? (AppOID) v : new AppOID(((Number) v).longValue());
    }

    /** Writes one setting to the server's general settings item. */
    private static synchronized void save(AppSession s, long oid, Object value)
    {
        IAppEntity item = s.getEntityHome(ENTITY).open(new AppOID(ITEM), new AppAttributeSelection(oid));
        value = AppObjectModel.getAttributeInfo(oid).toObject(s, value);
        item.beginEdit();
        item.setValue(oid, value);
        item.saveEdit();
        if (values != null)
            values.put(oid, value);
    }

    public static void saveBooleanSetting(AppSession s, long oid, boolean value)
    {
        save(s, oid, Boolean.valueOf(value));
    }

    public static void saveStringSetting(AppSession s, long oid, String value)
    {
        save(s, oid, value);
    }

    public static void saveIntSetting(AppSession s, long oid, int value)
    {
        save(s, oid, Integer.valueOf(value));
    }

    public static void saveLongSetting(AppSession s, long oid, long value)
    {
        save(s, oid, Long.valueOf(value));
    }

    public static void saveDoubleSetting(AppSession s, long oid, double value)
    {
        save(s, oid, Double.valueOf(value));
    }

    public static void saveAppOIDSetting(AppSession s, long oid, AppOID value)
    {
        save(s, oid, value);
    }
}
