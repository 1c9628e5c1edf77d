/*
 * Keeps a static list of usage records, one per entity object, and treats records as the same item
 * when both the entity id and the entity-type id match. Each register, update or unregister
 * changes the list under its lock and then calls notifyListeners. notifyListeners recomputes, for
 * every record on that item, how many other records view or edit it and whether any of them saved
 * it. getAllUsingUsers reads the same list to name the accounts of the other forms. Records are
 * found by object identity, so two distinct entity objects for one item count as two users.
 */
package com.hp.ifc.util;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Who views and who edits an item: every open form registers its entity; each form's listener
 * is told how many other forms view or edit the same item and whether one of them saved it.
 * The registry covers the forms of this client.
 */
public final class AppEntityUsageManager {

    public interface IAppEntityUsageListener {
        void updateState(long noOfViewers, long noOfEditers, boolean isSaved);

        void emptyState();
    }

    private static final class Usage {
        final IAppEntity entity;
        final AppOID account;
        final IAppEntityUsageListener listener;
        Long context;
        boolean editing;
        boolean saved;

        Usage(IAppEntity entity, Long context, IAppEntityUsageListener listener) {
            this.entity = entity;
            // The account is read once at registration and is null when the entity has no session;
            // getAllUsingUsers skips such records.
            this.account = entity.getSession() != null ? entity.getSession().getAccountID() : null;
            this.context = context;
            this.listener = listener;
        }

        boolean sameItem(IAppEntity other) {
            return entity.getID().equals(other.getID())
                    && entity.getEntityInfo().getID().equals(other.getEntityInfo().getID());
        }
    }

    private static final List<Usage> usages = new ArrayList<Usage>();

    private AppEntityUsageManager() {
    }

    public static void registerUsage(IAppEntity entity, Long context, IAppEntityUsageListener listener) {
        synchronized (usages) {
            // Replacing by identity keeps at most one record per entity object, so registering
            // again swaps the listener and context instead of doubling the count.
            usages.removeIf(u -> u.entity == entity);
            usages.add(new Usage(entity, context, listener));
        }
        notifyListeners(entity);
    }

    /** Records whether the form edits the item and whether it has just saved it. */
    public static void updateUsage(IAppEntity entity, Long context, boolean editing, boolean saved) {
        synchronized (usages) {
            for (Usage u : usages) {
                if (u.entity == entity) {
                    u.context = context;
                    u.editing = editing;
                    // The saved flag stays set until the next update for this entity overwrites
                    // it, and until then other listeners get isSaved true.
                    u.saved = saved;
                }
            }
        }
        notifyListeners(entity);
    }

    public static void unregisterUsage(IAppEntity entity) {
        // The record is kept before removal so its own listener can be told emptyState after the
        // lock is released.
        Usage removed = null;
        synchronized (usages) {
            for (Usage u : usages) {
                if (u.entity == entity) {
                    removed = u;
                }
            }
            usages.removeIf(u -> u.entity == entity);
        }
        if (removed != null && removed.listener != null) {
            removed.listener.emptyState();
        }
        // Matching goes by ids, not by this object, so the remaining forms on the item still get
        // their new counts after this record is gone.
        notifyListeners(entity);
    }

    /** The accounts of the other forms on the item that edit it (editors) or only view it. */
    public static AppOID[] getAllUsingUsers(IAppEntity entity, boolean editors, boolean includeOwnAccount) {
        AppOID own = entity.getSession() != null ? entity.getSession().getAccountID() : null;
        Set<AppOID> accounts = new LinkedHashSet<AppOID>();
        synchronized (usages) {
            for (Usage u : usages) {
                // The u.entity != entity test leaves out the caller's own record. With
                // includeOwnAccount false, other forms of the same account are dropped too. The
                // LinkedHashSet lists each account once, in first-seen order.
                if (u.entity != entity && u.sameItem(entity) && u.editing == editors && u.account != null
                        && (includeOwnAccount || !u.account.equals(own))) {
                    accounts.add(u.account);
                }
            }
        }
        return accounts.toArray(new AppOID[0]);
    }

    private static void notifyListeners(IAppEntity entity) {
        // Matching records, the caller's own included, are copied under the lock and the listeners
        // are called after it is released, so a callback that re-enters this class runs without
        // the lock held.
        List<Usage> same = new ArrayList<Usage>();
        synchronized (usages) {
            for (Usage u : usages) {
                if (u.sameItem(entity)) {
                    same.add(u);
                }
            }
        }
        for (Usage u : same) {
            if (u.listener == null) {
                continue;
            }
            long viewers = 0;
            long editors = 0;
            boolean saved = false;
            for (Usage o : same) {
                if (o != u) {
                    if (o.editing) {
                        editors++;
                    } else {
                        viewers++;
                    }
                    saved |= o.saved;
                }
            }
            // For example, take A viewing, B editing with saved true, and C viewing, all on one
            // item. A gets updateState(1, 1, true). A record alone on its item gets emptyState.
            if (viewers + editors == 0) {
                u.listener.emptyState();
            } else {
                u.listener.updateState(viewers, editors, saved);
            }
        }
    }
}
