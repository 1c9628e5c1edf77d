package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Label and message texts by numeric id in one locale (a Windows LCID), read from
 * /repository/dictionary.properties: "L&lt;id&gt;" labels, "M&lt;id&gt;" messages, with
 * ".&lt;lcid&gt;" appended for a text of another locale than the default. "%1", "%2"... in a text
 * are replaced by the parameters. The label and message texts stored on the server (the items
 * the text forms edit) in the user's language are read at logon and go over the bundled ones.
 */
public class AppDictionary
{
    static final String RESOURCE = "/repository/dictionary.properties";
    /** Label and message texts are the items of these entity types. */
    private static final long LABELS = 205L;
    private static final long MESSAGES = 206L;
    /** The stored texts: label and message texts, each translating an item (a label or message id) into a language. */
    private static final long LABEL_TEXTS = 73949L;
    private static final long MESSAGE_TEXTS = 73876L;
    private static final long TRANSLATES = 281478465716323L;
    private static final long LANGUAGE = 281478465716321L;
    private static final long TEXT = 281478465716320L;

    /**
     * One instance per locale. The whole map is dropped when labels or messages go unfresh, and
     * with it every text set by putMessageText.
     */
    private static final Map<Integer, AppDictionary> instances = new HashMap<Integer, AppDictionary>();
    private static Properties texts;
    private static int defaultLocale = 1033;
    /** The texts stored on the server, by key with the locale appended. */
    private static Map<String, String> stored = new HashMap<String, String>();

    private final int locale;
    private final Map<String, String> changed = new HashMap<String, String>();

    private AppDictionary(int locale)
    {
        this.locale = locale;
    }

    public static AppDictionary getInstance()
    {
        return getInstance(defaultLocale);
    }

    public static synchronized AppDictionary getInstance(int locale)
    {
        // Labels and messages are checked together, and both are marked fresh before the bundled
        // file is read again. That read happens lazily, in texts(). The stored map is not cleared
        // here; only load replaces it.
        if (!AppCacheManager.isFresh(LABELS) || !AppCacheManager.isFresh(MESSAGES)) {
            texts = null;
            instances.clear();
            AppCacheManager.setAsFresh(LABELS);
            AppCacheManager.setAsFresh(MESSAGES);
        }
        AppDictionary d = instances.get(locale);
        if (d == null) {
            d = new AppDictionary(locale);
            instances.put(locale, d);
        }
        return d;
    }

    public static synchronized int getDefaultLocale()
    {
        return defaultLocale;
    }

    public static synchronized void setDefaultLocale(int locale)
    {
        defaultLocale = locale;
    }

    /** Reads the label and message texts stored on the server in the session's language. */
    public static void load(AppSession session)
    {
        int lcid = session.getLocale();
        Map<String, String> m = new HashMap<String, String>();
        AppAttributeSelection as = new AppAttributeSelection(TRANSLATES);
        as.putValue(TEXT);
        for (long entity : new long[] {LABEL_TEXTS, MESSAGE_TEXTS}) {
            // Only rows in the session's language are read, once for label texts and once for
            // message texts.
            AppRecordset rs = session.getEntityHome(entity).load(as, new AppWhere(LANGUAGE, new AppOID(lcid)));
            // A row missing its id or its text is skipped. Label 42 in locale 1031 is keyed
            // "L42.1031".
            for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
                if (rs.getValue(0) != null && rs.getValue(1) != null)
                    m.put((entity == LABEL_TEXTS ? "L" : "M") + rs.getLong(0) + "." + lcid, (String) rs.getValue(1));
        }
        // The map is filled outside the lock and replaced as a whole, so a reader never sees it
        // half filled.
        synchronized (AppDictionary.class) {
            stored = m;
        }
    }

    public String getLabelText(long id)
    {
        return text("L" + id);
    }

    public String getLabelText(AppOID id)
    {
        return getLabelText(id.longValue());
    }

    public String getLabelText(long id, String[] params)
    {
        return fill(getLabelText(id), params);
    }

    public String getMessageText(long id)
    {
        return text("M" + id);
    }

    public String getMessageText(AppOID id)
    {
        return getMessageText(id.longValue());
    }

    public String getMessageText(long id, Object... params)
    {
        return fill(getMessageText(id), params);
    }

    /** Replaces a message text in this dictionary until the texts are read again. */
    public synchronized void putMessageText(AppOID id, String text)
    {
        // Keyed without a locale suffix. It wins over the stored and bundled texts, but only in
        // this instance.
        changed.put("M" + id.longValue(), text);
    }

    public String getAttributeText(AppOID attribute)
    {
        return getAttributeText(new AppOID[] {attribute}, false);
    }

    /**
     * The caption of an attribute path: the last attribute's text, preceded by the text of the
     * reference it is reached through; with fullPath every step's text.
     */
    public String getAttributeText(AppOID[] path, boolean fullPath)
    {
        // Without fullPath only the last two steps are captioned. A path of 3 starts at index 1, a
        // path of 1 at index 0, and an empty path gives "".
        int first = fullPath ? 0 : Math.max(0, path.length - 2);
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < path.length; i++) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(path[i]);
            if (sb.length() > 0)
                sb.append(' ');
            // An attribute the model doesn't know shows as its OID text.
            sb.append(ai != null ? ai.getText() : path[i].toString());
        }
        return sb.toString();
    }

    /** The caption of each attribute path of the selection. */
    public String[] translateAttributeSelection(AppAttributeSelection selection)
    {
        AppOID[][] paths = selection.getAttribsSet();
        String[] captions = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
            captions[i] = getAttributeText(paths[i], false);
        return captions;
    }

    /**
     * The lookup order is changed texts, then stored texts for this locale, then bundled texts for
     * this locale, then the bundled key with no suffix. A key found nowhere shows as itself, e.g.
     * "[M17]".
     */
    private synchronized String text(String key)
    {
        String s = changed.get(key);
        if (s != null)
            return s;
        s = stored.get(key + "." + locale);
        if (s != null)
            return s;
        Properties all = texts();
        s = all.getProperty(key + "." + locale);
        // The unsuffixed key holds the default text, used whatever this dictionary's locale is.
        if (s == null)
            s = all.getProperty(key);
        return s != null ? s : "[" + key + "]";
    }

    private static synchronized Properties texts()
    {
        // Read at most once until getInstance resets it. On a missing resource or a read error,
        // texts stays null, so the next call tries again.
        if (texts == null) {
            Properties p = new Properties();
            try (InputStream in = AppDictionary.class.getResourceAsStream(RESOURCE)) {
                if (in == null)
                    throw new IllegalStateException("missing " + RESOURCE);
                // Read through a UTF-8 reader; Properties.load(InputStream) would assume
                // ISO-8859-1.
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
            texts = p;
        }
        return texts;
    }

    private static String fill(String text, Object[] params)
    {
        // With null params the text is returned unchanged. A "%n" past the last parameter stays in
        // the text.
        if (params == null)
            return text;
        // Going from the highest number down keeps "%1" from eating the front of "%11". With 11
        // params, "%11" is replaced first.
        for (int i = params.length; i >= 1; i--)
            text = text.replace("%" + i, String.valueOf(params[i - 1]));
        return text;
    }
}
