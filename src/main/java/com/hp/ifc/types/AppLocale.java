/*
 * Maps a Windows LCID to a Java Locale through a fixed table. Equality and hashing use the LCID
 * alone, which is consistent because the Locale is derived from it. getSupportedLocales builds one
 * instance for each table row.
 */
package com.hp.ifc.types;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;

/** A language and country named by its Windows locale id (LCID), as the dictionary keys texts. */
public class AppLocale implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each row pairs an LCID with a language tag; an LCID not listed keeps Locale.ROOT.
     */
    private static final Object[][] LOCALES = {
        {1033, "en-US"}, {2057, "en-GB"}, {1031, "de-DE"}, {1036, "fr-FR"}, {1040, "it-IT"},
        {3082, "es-ES"}, {1043, "nl-NL"}, {1046, "pt-BR"}, {2070, "pt-PT"}, {1030, "da-DK"},
        {1053, "sv-SE"}, {1044, "nb-NO"}, {1035, "fi-FI"}, {1045, "pl-PL"}, {1029, "cs-CZ"},
        {1038, "hu-HU"}, {1049, "ru-RU"}, {1055, "tr-TR"}, {1041, "ja-JP"}, {1042, "ko-KR"},
        {2052, "zh-CN"}, {1028, "zh-TW"},
    };

    private final int lcid;
    private final Locale locale;

    public AppLocale(int lcid) {
        this.lcid = lcid;
        Locale l = Locale.ROOT;
        // The loop runs past a match, so if an LCID appeared twice, the last row would win.
        for (Object[] entry : LOCALES) {
            if (((Integer) entry[0]).intValue() == lcid) {
                l = Locale.forLanguageTag((String) entry[1]);
            }
        }
        this.locale = l;
    }

    /** The locales the client offers, by LCID. */
    public static Hashtable<Integer, AppLocale> getSupportedLocales() {
        // Keyed by the same Integer LCID, so key 1033 holds the AppLocale for en-US.
        Hashtable<Integer, AppLocale> all = new Hashtable<Integer, AppLocale>();
        for (Object[] entry : LOCALES) {
            all.put((Integer) entry[0], new AppLocale((Integer) entry[0]));
        }
        return all;
    }

    public String getDisplayName() {
        // An unlisted LCID such as 1234 shows as "1234"; a listed one shows as the JVM's display
        // name in the default locale.
        return locale == Locale.ROOT ? Integer.toString(lcid) : locale.getDisplayName();
    }

    public boolean equals(Object obj) {
        return obj instanceof AppLocale && ((AppLocale) obj).lcid == lcid;
    }

    public int hashCode() {
        return lcid;
    }
}
