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
 * The system settings: each one an item of the settings entity type, its OID the setting's own
 * number, its value as text. Before logon they are the repository data's defaults; once a session
 * has begun (load) they are read from the server, and saving writes the setting's item.
 */
public final class AppGeneralSettings
{
    /** The settings entity type and the attribute holding a setting's value. */
    static final long ENTITY = 155814L;
    static final long VALUE = 155826L;

    /**
     * Null until the first read. While session is null, the values come from the repository data.
     */
    private static Map<Long, String> values;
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
        // Reading is skipped only when values are loaded, no refresh was asked for, and the entity
        // is still fresh.
        if (values != null && !refresh && AppCacheManager.isFresh(ENTITY))
            return;
        Map<Long, String> v = new HashMap<Long, String>();
        if (session == null) {
            // Items are keyed by entity OID, and each item by attribute OID. The primary key
            // attribute holds the setting's number. With no items, every setting reads as unset.
            List<Map<AppOID, Object>> items = AppObjectModel.loadItems().get(new AppOID(ENTITY));
            for (int i = 0; items != null && i < items.size(); i++)
                v.put(((AppOID) items.get(i).get(AppObjectModel.getEntityInfo(ENTITY).getPrimaryKeyID())).longValue(),
                    (String) items.get(i).get(new AppOID(VALUE)));
        } else {
            AppAttributeSelection as = new AppAttributeSelection(AppObjectModel.getEntityInfo(ENTITY).getPrimaryKeyID());
            as.putValue(VALUE);
            // An empty where reads every setting.
            AppRecordset rs = session.getEntityHome(ENTITY).load(as, new AppWhere());
            for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
                v.put(rs.getLong(0), (String) rs.getValue(1));
        }
        // Swapped in whole, and marked fresh only afterwards. A failed read keeps the old values
        // and leaves the entity unfresh, so the next call retries.
        values = v;
        AppCacheManager.setAsFresh(ENTITY);
    }

    private static synchronized String value(long oid)
    {
        initialize(false);
        String v = values.get(oid);
        // An empty value counts as unset: the numeric getters return 0 instead of throwing. Any
        // other non-numeric text still throws NumberFormatException.
        return v == null || v.isEmpty() ? null : v;
    }

    /** True for "1" (as the regional settings write a flag) or "true". */
    public static boolean getValueAsBoolean(long oid)
    {
        String v = value(oid);
        // Null or any other text gives false.
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    public static String getValueAsString(long oid)
    {
        return value(oid);
    }

    public static int getValueAsInt(long oid)
    {
        String v = value(oid);
        return v == null ? 0 : Integer.parseInt(v);
    }

    public static long getValueAsLong(long oid)
    {
        String v = value(oid);
        return v == null ? 0L : Long.parseLong(v);
    }

    public static double getValueAsDouble(long oid)
    {
        String v = value(oid);
        return v == null ? 0.0 : Double.parseDouble(v);
    }

    public static AppOID getValueAsOID(long oid)
    {
        String v = value(oid);
        return v == null ? null : new AppOID(Long.parseLong(v));
    }

    /** Writes one setting to its item on the server. */
    private static synchronized void save(AppSession s, long oid, String value)
    {
        // The setting's item is opened by its own OID.
        IAppEntity item = s.getEntityHome(ENTITY).open(new AppOID(oid), new AppAttributeSelection(VALUE));
        item.beginEdit();
        item.setValue(VALUE, value);
        item.saveEdit();
        // The local copy is updated only when already loaded; otherwise the next read fetches the
        // value from the server.
        if (values != null)
            values.put(oid, value);
    }

    public static void saveBooleanSetting(AppSession s, long oid, boolean value)
    {
        // Written as "1" or "0", which getValueAsBoolean reads back.
        save(s, oid, value ? "1" : "0");
    }

    public static void saveStringSetting(AppSession s, long oid, String value)
    {
        save(s, oid, value);
    }

    public static void saveIntSetting(AppSession s, long oid, int value)
    {
        save(s, oid, Integer.toString(value));
    }

    public static void saveLongSetting(AppSession s, long oid, long value)
    {
        save(s, oid, Long.toString(value));
    }

    public static void saveDoubleSetting(AppSession s, long oid, double value)
    {
        save(s, oid, Double.toString(value));
    }

    public static void saveAppOIDSetting(AppSession s, long oid, AppOID value)
    {
        // A null value is stored as null and reads back as null.
        save(s, oid, value == null ? null : value.toString());
    }
}
