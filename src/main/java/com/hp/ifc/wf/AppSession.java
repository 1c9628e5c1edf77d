/*
 * Holds one logon's server proxy, session ID and account, and caches what is costly to look up. It
 * lazily fetches the account ID, the role and the locale, and keeps one entity home per entity
 * type. The locale comes from the account item's reference to a language item, found by scanning
 * the account type's attributes. The cache methods are synchronized, so concurrent callers share
 * one home per type and one account ID, role and locale.
 */
package com.hp.ifc.wf;

import java.util.HashMap;
import java.util.Map;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/** A logged-on user's connection to the server: entity homes, dictionary, role and locale. */
public class AppSession {

    /**
     * Entity type IDs of the account and language items, used to find the account's language
     * attribute.
     */
    static final long ACCOUNT_ENTITY = 201L;

    static final long LANGUAGE_ENTITY = 204L;

    private final IAppServerSession server;

    private final long id;

    private final AppApplAccount applAccount;

    private final Map<AppOID, AppEntityHome> homes = new HashMap<AppOID, AppEntityHome>();

    private AppOID accountID;

    private AppRoleInfo roleInfo;

    /**
     * -1 means not yet resolved; getLocale replaces it on first call.
     */
    private int locale = -1;

    /** A session that is connected to nothing (a marker value). */
    public AppSession() {
        // With no server, getAccountID stays null, so getLocale keeps the dictionary's default.
        this(null, 0L, null);
    }

    AppSession(IAppServerSession server, long id, AppApplAccount applAccount) {
        this.server = server;
        this.id = id;
        this.applAccount = applAccount;
    }

    public long getID() {
        return id;
    }

    public IAppServerSession getServer() {
        return server;
    }

    public AppApplAccount getApplAccount() {
        return applAccount;
    }

    public synchronized AppOID getAccountID() {
        // A null answer is not cached, so the next call asks the server again.
        if (accountID == null && server != null)
            accountID = server.getAccountID(id);
        return accountID;
    }

    public synchronized AppEntityHome getEntityHome(AppOID entityID) {
        AppEntityHome home = homes.get(entityID);
        if (home == null) {
            AppEntityInfo info = AppObjectModel.getEntityInfo(entityID);
            // Nothing is cached for an unknown type, so a later call looks it up again.
            if (info == null)
                return null;
            home = new AppEntityHome(this, info);
            homes.put(entityID, home);
        }
        return home;
    }

    public AppEntityHome getEntityHome(long entityID) {
        return getEntityHome(new AppOID(entityID));
    }

    public AppDictionary getDictionary() {
        return AppDictionary.getInstance(getLocale());
    }

    public synchronized AppRoleInfo getRoleInfo() {
        // Built on demand; setRoleCacheUnfresh clears it so the next call rebuilds it.
        if (roleInfo == null)
            roleInfo = new AppRoleInfo(this);
        return roleInfo;
    }

    public synchronized void setRoleCacheUnfresh() {
        roleInfo = null;
    }

    public synchronized int getLocale() {
        if (locale == -1) {
            locale = AppDictionary.getDefaultLocale();
            AppOID attribute = getLanguageAttribute();
            if (attribute != null && getAccountID() != null) {
                Object value = getEntityHome(ACCOUNT_ENTITY)
                        .open(getAccountID(), new AppAttributeSelection(attribute.longValue()))
                        .getValue(attribute);
                // The locale becomes the language item's ID cast to int; any other value leaves
                // the default.
                if (value instanceof AppOID)
                    locale = (int) ((AppOID) value).longValue();
            }
        }
        return locale;
    }

    public synchronized void setLocale(int lcid) {
        // Changes only this session; saveLocale stores a language on the account but leaves this
        // cached value unchanged.
        locale = lcid;
    }

    /** Stores the language on the session's account. */
    public void saveLocale(AppOID lcid) {
        AppOID attribute = getLanguageAttribute();
        if (attribute == null)
            return;
        IAppEntity account = getEntityHome(ACCOUNT_ENTITY).open(getAccountID(),
                new AppAttributeSelection(attribute.longValue()));
        // Edits without the authorization check.
        account.beginEdit(false);
        account.setValue(attribute, lcid);
        account.saveEdit();
    }

    /** The account's reference to its language, found in the object model. */
    private static AppOID getLanguageAttribute() {
        AppEntityInfo account = AppObjectModel.getEntityInfo(ACCOUNT_ENTITY);
        if (account == null)
            return null;
        AppAttributeInfo[] attributes = account.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            AppEntityInfo to = attributes[i].getEntityToInfo();
            // The first attribute that refers to the language type wins; the result is null if the
            // account type is unknown or has none.
            if (to != null && to.getID().longValue() == LANGUAGE_ENTITY)
                return attributes[i].getID();
        }
        return null;
    }
}
