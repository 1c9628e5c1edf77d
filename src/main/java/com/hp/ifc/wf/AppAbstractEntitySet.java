/*
 * Keeps the item OIDs of a query result in row order, opens and caches items from them on demand,
 * and records additions, deletions, links and unlinks in pending sets that saveChanges writes out
 * and cancelChanges drops. A subclass loads rows and hands them to setRows. Each later change then
 * updates ids, the opened cache, the pending sets and the recordset row together, and tells set
 * listeners through fire. For a set owned by a parent item, added items get the parent's relation
 * attribute set, and unlinked ones have it cleared on save. The set also listens to its items, so
 * a save or a reason 3 event on one of them updates or shrinks the set.
 */
package com.hp.ifc.wf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * The rows of a query and the items opened from them. Adding, deleting and changing items stays
 * pending until saveChanges.
 */
public abstract class AppAbstractEntitySet implements IAppEntitySet, IAppEntityListener {

    protected final AppEntityHome home;

    /**
     * Attribute paths by recordset column: fillRow writes column i from the i-th path, so their
     * order must match the recordset's columns.
     */
    protected AppAttributeSelection selection;

    protected AppWhere where;

    protected AppRecordset recordset;

    /** The recordset column that holds the item OIDs. */
    protected int keyColumn = -1;

    /**
     * Item OIDs in display order. setRows, setSort, the add and delete methods keep it in step
     * with the recordset rows, and getEntityCount and getIdList read it.
     */
    protected final List<AppOID> ids = new ArrayList<AppOID>();

    /**
     * Items opened through this set, by OID; each one is adopted, so this set is its parent and
     * one of its listeners.
     */
    protected final Map<AppOID, IAppEntity> opened = new HashMap<AppOID, IAppEntity>();

    /**
     * For a child set, the owning item and the attribute of it that holds this set; that
     * attribute's relation-to-parent is what linking sets on an item.
     */
    private final AppEntity parent;

    private final AppOID parentAttribute;

    /**
     * Unsaved new items created or added here; a set without a parent forgets them in setRows,
     * while a child set keeps them over a refresh.
     */
    private final Set<AppOID> added = new LinkedHashSet<AppOID>();

    /**
     * Items marked for deletion, with the cached item or null if it was never opened; saveChanges
     * deletes them in the order they were marked.
     */
    private final Map<AppOID, IAppEntity> deleted = new LinkedHashMap<AppOID, IAppEntity>();

    /**
     * Existing items put into this set; linking and unlinking cancel each other, so an OID sits in
     * at most one of linked and unlinked.
     */
    private final Set<AppOID> linked = new LinkedHashSet<AppOID>();

    private final Set<AppOID> unlinked = new LinkedHashSet<AppOID>();

    /** New items not yet announced: the listeners hear of one (1) when it is first handed over or saved, filled in. */
    private final Set<AppOID> unannounced = new LinkedHashSet<AppOID>();

    /**
     * A copy-on-write list, so a listener may add or remove listeners while fire is iterating.
     */
    private final List<IAppEntitySetListener> listeners = new CopyOnWriteArrayList<IAppEntitySetListener>();

    protected AppAbstractEntitySet(AppEntityHome home, AppAttributeSelection selection, AppWhere where,
            AppEntity parent, AppOID parentAttribute) {
        this.home = home;
        // A null selection becomes an empty one so that fillRow and open have one to read.
        this.selection = selection == null ? new AppAttributeSelection() : selection;
        this.where = where;
        this.parent = parent;
        this.parentAttribute = parentAttribute;
    }

    /** Reads the rows again; pending additions (of a parent's set) and deletions stay. */
    public abstract void refresh();

    /** The entity type of a row. */
    protected abstract AppOID typeOf(AppOID id);

    /**
     * Takes the rows of a recordset whose key column is the given one. The items opened before are
     * opened again, with the stored values, unless new or changed here.
     */
    protected void setRows(AppRecordset rs, int keyColumn) {
        recordset = rs;
        this.keyColumn = keyColumn;
        // Drops cached items with nothing pending, so later opens read fresh values; new, changed
        // and linked items stay so their edits survive the reload.
        opened.values().removeIf(e -> !e.isNew() && !e.isChanged() && !linked.contains(e.getID()));
        ids.clear();
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            // The key column holds the OID as a double; for example a value of 12345.0 becomes OID
            // 12345.
            AppOID id = new AppOID((long) rs.getField(keyColumn).getDouble());
            // Items marked for deletion stay hidden after a reload.
            if (!deleted.containsKey(id))
                ids.add(id);
        }
        if (parent == null)
            added.clear();
        // Appends pending additions and links that the query did not return, each with a recordset
        // row filled from its cached item; addRow skips an OID that is not cached.
        for (AppOID id : added)
            if (!ids.contains(id)) {
                ids.add(id);
                addRow(opened.get(id));
            }
        for (AppOID id : linked)
            if (!ids.contains(id)) {
                ids.add(id);
                addRow(opened.get(id));
            }
        // Removes the rows of deleted items that the query returned; deleteRow does nothing when
        // no row matches.
        for (AppOID id : deleted.keySet())
            deleteRow(id);
        // rowOf moves the cursor during deleteRow, so the cursor goes back to the first row before
        // listeners are told with reason 64.
        rs.moveFirst();
        fire(64, null);
    }

    /**
     * Replaces the query parameters; the subclass's refresh then reloads with them.
     */
    public void refresh(AppAttributeSelection selection, AppWhere where) {
        this.selection = selection;
        this.where = where;
        refresh();
    }

    public AppEntityHome getHome() {
        return home;
    }

    public AppEntityInfo getEntityInfo() {
        return home.getEntityInfo();
    }

    public AppOID getEntity() {
        return home.getEntityInfo().getID();
    }

    public AppOID getEntity(AppOID id) {
        IAppEntity e = opened.get(id);
        // Prefers the type of a cached item, which can differ from the set's type when it was made
        // through another home; otherwise the subclass resolves the type.
        return e != null ? e.getEntity() : typeOf(id);
    }

    public AppAttributeSelection getAttributeSelection() {
        return selection;
    }

    public IAppEntity getParent() {
        return parent;
    }

    public AppOID getParentAttribute() {
        return parentAttribute;
    }

    public AppRecordset getRecordset() {
        return recordset;
    }

    public int getPrimaryKeyColumnNr() {
        return keyColumn;
    }

    public int getEntityCount() {
        return ids.size();
    }

    public AppOID[] getIdList() {
        return ids.toArray(new AppOID[ids.size()]);
    }

    public boolean containsOID(AppOID id) {
        return ids.contains(id);
    }

    public AppOID[] getAddedRecords() {
        return added.toArray(new AppOID[added.size()]);
    }

    public AppOID[] getNewRecords() {
        return getAddedRecords();
    }

    public void setSort(int column) {
        // Sorts the recordset on one column, then rebuilds ids in the new row order, keeping only
        // OIDs already in the set; for example ids [7, 3] with rows sorted as 3, 9, 7 give [3, 7].
        recordset.setSort(new int[] { column });
        List<AppOID> sorted = new ArrayList<AppOID>();
        for (recordset.moveFirst(); !recordset.getEOF(); recordset.moveNext()) {
            AppOID id = new AppOID((long) recordset.getField(keyColumn).getDouble());
            if (ids.contains(id))
                sorted.add(id);
        }
        ids.clear();
        ids.addAll(sorted);
    }

    // ---------------------------------------------------------------- items

    public IAppEntity open(AppOID id) {
        return open(id, selection);
    }

    public IAppEntity open(AppOID id, boolean readOnly) {
        return open(id, selection);
    }

    public IAppEntity open(AppOID id, AppAttributeSelection selection, boolean readOnly) {
        return open(id, selection);
    }

    /**
     * Returns the cached item, or opens it through the home of its own entity type and adopts it;
     * a null from that home returns null and caches nothing. A cached item is re-selected only
     * when the selection passed is not the set's own object.
     */
    public IAppEntity open(AppOID id, AppAttributeSelection selection) {
        IAppEntity e = opened.get(id);
        if (e == null) {
            e = home.getSession().getEntityHome(typeOf(id)).open(id, selection);
            if (e == null)
                return null;
            adopt(e);
        } else if (selection != this.selection && e instanceof AppEntity)
            ((AppEntity) e).select(selection);
        return e;
    }

    /**
     * Caches the item and makes this set its parent and listener, so entityEvent hears of its
     * saves.
     */
    private void adopt(IAppEntity e) {
        opened.put(e.getID(), e);
        if (e instanceof AppEntity)
            ((AppEntity) e).setParent(this);
        e.addEntityListener(this);
    }

    public Object getAttributeValue(AppOID id, long attribute) {
        return open(id).getValue(attribute);
    }

    public Object getAttributeValue(AppOID id, AppOID attribute) {
        return open(id).getValue(attribute);
    }

    public AppProperties getProperties(AppOID id) {
        return open(id).getProperties();
    }

    public IAppEntitySet getDependencies(AppOID id) {
        return open(id).getDependencies();
    }

    public IAppEntity addNew(AppAttributeSelection selection) {
        return addNew(selection, true);
    }

    public IAppEntity addNew(AppAttributeSelection selection, boolean useDefaultTemplate) {
        AppEntityHome h = home;
        // With the default template, the role's default template for the set's entity type seeds
        // the item; otherwise it starts without one.
        AppOID template = useDefaultTemplate ? h.getSession().getRoleInfo().getDefaultTemplate(h.getEntityInfo()) : null;
        return addNew(template, selection, getEntity());
    }

    public IAppEntity addNew(AppOID template, AppAttributeSelection selection, AppOID entityID) {
        // A null entity type uses the set's own home; another type, such as a copy's source type,
        // uses that type's home.
        AppEntityHome h = entityID == null ? home : home.getSession().getEntityHome(entityID);
        IAppEntity e = h.openNew(template, selection, null, null);
        // A top-level list fills the item in from its filter so that it matches the query; a child
        // set instead links it to the parent in the next step.
        if (parent == null)
            takeWhere(e);
        linkToParent(e);
        // placeLast reads the order of the items already in ids, so it runs before the new OID is
        // appended.
        placeLast(e);
        adopt(e);
        added.add(e.getID());
        // No event is fired here: the item waits in unannounced until transfer or entityEvent
        // announces it with reason 1.
        unannounced.add(e.getID());
        ids.add(e.getID());
        addRow(e);
        return e;
    }

    /**
     * A list hands a new item what it is filtered by: the value each criterium of its where (all joined
     * by AND) requires of one of the item's attributes.
     */
    private void takeWhere(IAppEntity e) {
        // A negated where, or one joined by anything but AND, implies no single value, so the item
        // is left as it is.
        if (where == null || where.isNot())
            return;
        for (int i = 1; i < where.getSize(); i++)
            if (where.getLogicalOperator(i) != AppWhere.AND)
                return;
        for (int i = 0; i < where.getSize(); i++) {
            AppCriterium c = where.getValue(i);
            // Only a criterium on a single attribute, with one non-null value, no sub-where,
            // negation or function, and operator EQUAL gives a value; for example state = 5 sets
            // state to 5 on the new item.
            AppAttributeInfo ai = c.getAttribute() != null && c.getAttribute().length == 1
                    ? AppObjectModel.getAttributeInfo(c.getAttribute()[0]) : null;
            Object value = c.getValue();
            if (ai == null || value == null || value.getClass().isArray() || c.getSubWhere() != null || c.isNegator()
                    || c.getFunction() != 0 || c.getCriteriumOperator() != AppCriteriumOperatorEnum.EQUAL)
                continue;
            // A reference criterium may carry the OID as a number, which becomes an AppOID; for
            // example 42L becomes OID 42.
            if (ai.getSystemType() == AppEntity.REFERENCE && value instanceof Number)
                value = new AppOID(((Number) value).longValue());
            if (e instanceof AppEntity)
                ((AppEntity) e).setInitialValue(ai.getID(), value);
        }
    }

    public IAppEntity copy(AppOID id, AppAttributeSelection selection) {
        IAppEntity source = open(id, selection);
        // The copy is made through the home of the source's own type, then takes over its values.
        IAppEntity copy = addNew(null, selection, source.getEntity());
        copy.copyAttributeValues(source);
        return copy;
    }

    public IAppEntity addNewEntity(IAppEntity source, boolean copyValues, AppAttributeSelection selection) {
        // The new item has the set's type, whatever the source's type is.
        IAppEntity e = addNew(null, selection, getEntity());
        if (copyValues)
            e.copyAttributeValues(source);
        return e;
    }

    public IAppEntity getMultiUpdateEntity(AppAttributeSelection selection) {
        // The updater is opened from the home but neither adopted nor added to the set; it only
        // carries the values that multiUpdate applies.
        IAppEntity e = home.openNew(null, selection, null, null);
        if (e instanceof AppEntity)
            ((AppEntity) e).usedAsUpdater = true;
        return e;
    }

    public IAppEntitySet multiUpdate(AppOID[] ids, IAppEntity update) {
        // Edits each item in its own begin and save; a failure cancels that item's edit and
        // records its message, or its toString when there is none, and the loop goes on. Returns
        // null when every item succeeds, else a set of the failed ones.
        Map<AppOID, String> errors = new LinkedHashMap<AppOID, String>();
        for (int i = 0; i < ids.length; i++) {
            IAppEntity e = open(ids[i]);
            try {
                e.beginEdit();
                apply((AppEntity) update, e);
                e.saveEdit();
            } catch (RuntimeException ex) {
                errors.put(ids[i], ex.getMessage() != null ? ex.getMessage() : ex.toString());
                e.cancelEdit();
            }
        }
        return errors.isEmpty() ? null : errorSet(errors);
    }

    /** Sets the changed values of the update item on an item; "make empty" clears. */
    private static void apply(AppEntity update, IAppEntity target) {
        // Walks only the updater's changed values. When both the updater and the target hold an
        // item under an attribute, the nested changes are applied to the target's item instead of
        // replacing the reference; the makeAttributeEmpty marker is written as null.
        for (Map.Entry<AppOID, Object> v : update.changedValues().entrySet()) {
            Object value = v.getValue();
            Object sub = update.getValue(v.getKey());
            if (sub instanceof AppEntity && target.getValue(v.getKey()) instanceof IAppEntity)
                apply((AppEntity) sub, (IAppEntity) target.getValue(v.getKey()));
            else
                target.setValue(v.getKey(), value == AppEntity.makeAttributeEmpty ? null : value, true);
        }
    }

    /** The failed items: key, text and, as the last column, the error. */
    private IAppEntitySet errorSet(Map<AppOID, String> errors) {
        // The selection mirrors the columns: the primary key at column 0, which is the key column
        // passed to setRows, and the show attribute at column 1 when there is one.
        AppAttributeSelection sel = new AppAttributeSelection();
        sel.putValue(home.getEntityInfo().getPrimaryKeyID());
        AppOID show = home.getEntityInfo().getDefaultShowAttributeID();
        if (show != null)
            sel.putValue(show);
        // Two columns without a show attribute (ID, Error) and three with one (ID, Item, Error);
        // the error always goes to the last index.
        AppField[] fields = new AppField[show != null ? 3 : 2];
        fields[0] = AppFieldFactory.getInstance().createField(AppField.DOUBLE, "ID", 0);
        if (show != null)
            fields[1] = AppFieldFactory.getInstance().createField(AppField.STRING, "Item", 255);
        fields[fields.length - 1] = AppFieldFactory.getInstance().createField(AppField.STRING, "Error", 1000);
        AppRecordset rs = new AppRecordset();
        rs.setFields(fields);
        rs.open();
        for (Map.Entry<AppOID, String> e : errors.entrySet()) {
            rs.addNew();
            rs.getField(0).setValue(e.getKey());
            if (show != null)
                rs.getField(1).setValue(open(e.getKey()).getValueAsString(show));
            rs.getField(fields.length - 1).setValue(e.getValue());
        }
        rs.moveFirst();
        // setRows with key column 0 fills the new set's ids from the OIDs in the rows.
        AppEntitySet set = new AppEntitySet(home, sel, null, null, null);
        set.setRows(rs, 0);
        return set;
    }

    /** Puts an existing item into the set (for a child set: makes the parent its parent). */
    public void addEntity(AppOID id, AppAttributeSelection selection) {
        // Nothing happens when the home cannot open the OID.
        IAppEntity e = home.open(id, selection);
        if (e != null)
            addEntity(e);
    }

    public void addEntity(IAppEntity e) {
        // An item already in the set is ignored, so no row or event is doubled.
        if (ids.contains(e.getID()))
            return;
        linkToParent(e);
        adopt(e);
        // A new item joins added; an existing one cancels a pending unlink or becomes linked, so
        // that saveChanges writes its parent reference. Unlike addNew, this fires reason 1 at
        // once.
        if (e.isNew())
            added.add(e.getID());
        else if (!unlinked.remove(e.getID()))
            linked.add(e.getID());
        ids.add(e.getID());
        addRow(e);
        fire(1, e.getID());
    }

    /** A new item of a parent's set of an ordered type comes after the set's items (Up and Down swap positions). */
    private void placeLast(IAppEntity e) {
        // Skips unless this is a child set, the type has an ordering attribute and the item has no
        // order yet. Otherwise it takes the highest Integer order among the set's items plus one:
        // orders 1, 2 and 5 give 6, and an empty set gives 1.
        AppOID ordering = e.getEntityInfo().getOrderingAttributeID();
        if (parent == null || ordering == null || e.getValue(ordering) != null || !(e instanceof AppEntity))
            return;
        int last = 0;
        for (AppOID id : ids)
            if (open(id).getValue(ordering) instanceof Integer)
                last = Math.max(last, ((Integer) open(id).getValue(ordering)).intValue());
        ((AppEntity) e).setInitialValue(ordering, Integer.valueOf(last + 1));
    }

    private void linkToParent(IAppEntity e) {
        if (parent != null) {
            // The relation-to-parent is the attribute on the child that points back to the parent;
            // setting it links the item.
            AppOID relation = AppObjectModel.getAttributeInfo(parentAttribute).getRelationToParent();
            e.setValue(relation, parent, false);
        }
    }

    public void delete(AppOID id) {
        delete(id, true);
    }

    /** Marks an item for deletion when the set saves its changes. */
    public void delete(AppOID id, boolean notify) {
        // An OID that is not in the set is ignored.
        if (!ids.remove(id))
            return;
        IAppEntity e = opened.remove(id);
        unannounced.remove(id);
        // An unsaved new item is simply dropped; any other item is queued in deleted with its
        // cached item, or with null if it was never opened.
        if (!added.remove(id))
            deleted.put(id, e);
        linked.remove(id);
        deleteRow(id);
        if (notify)
            fire(2, id);
    }

    /** Takes an item out of the set without deleting it. */
    public void deleteEntity(AppOID id) {
        if (!ids.remove(id))
            return;
        // Removing an unsaved addition or a pending link just undoes it; otherwise the item is
        // queued so that its parent reference is cleared on save. The item stays in opened.
        if (!added.remove(id) && !linked.remove(id))
            unlinked.add(id);
        deleteRow(id);
        fire(2, id);
    }

    /** An item of the set was deleted on the server. */
    void removed(AppOID id) {
        // The item is already gone on the server, so it leaves ids, the cache, added and
        // unannounced without a queued delete.
        ids.remove(id);
        opened.remove(id);
        added.remove(id);
        unannounced.remove(id);
        deleteRow(id);
        fire(2, id);
    }

    /** An item hands its changes over; they are saved with the set. */
    void transfer(AppEntity e) {
        transfer(e, true);
    }

    void transfer(AppEntity e, boolean notify) {
        // Refreshes the item's row; the first transfer of a new item takes it out of unannounced
        // and fires reason 1, while later transfers fire 4.
        updateRow(e);
        if (notify)
            fire(unannounced.remove(e.getID()) ? 1 : 4, e.getID());
    }

    public boolean isChanged() {
        // Pending additions, deletions, links or unlinks count first; otherwise any cached item
        // with edits makes the set changed.
        if (!added.isEmpty() || !deleted.isEmpty() || !linked.isEmpty() || !unlinked.isEmpty())
            return true;
        for (IAppEntity e : opened.values())
            if (e.isChanged())
                return true;
        return false;
    }

    /** Saves every pending addition, change, deletion and (un)linking. */
    public void saveChanges() {
        // Deletions go to the server first, then unlinks are saved, then new, changed and linked
        // items.
        for (Map.Entry<AppOID, IAppEntity> d : deleted.entrySet()) {
            // Uses the cached item's type when there is one, else the subclass's typeOf.
            AppOID type = d.getValue() != null ? d.getValue().getEntity() : typeOf(d.getKey());
            home.getSession().getServer().delete(home.getSession().getID(), type, d.getKey());
        }
        deleted.clear();
        // Only a child set has a relation to clear; for a top-level set unlinked is just emptied.
        if (parent != null && !unlinked.isEmpty()) {
            AppOID relation = AppObjectModel.getAttributeInfo(parentAttribute).getRelationToParent();
            for (AppOID id : unlinked) {
                IAppEntity e = opened.remove(id);
                // An item that is not cached is opened with an empty selection just to clear its
                // reference.
                if (e == null)
                    e = home.open(id, new AppAttributeSelection());
                e.setValue(relation, null, false);
                e.saveEdit();
            }
        }
        unlinked.clear();
        // Iterates over a copy, so ids may change while items are being saved.
        for (AppOID id : new ArrayList<AppOID>(ids)) {
            IAppEntity e = opened.get(id);
            if (e != null && (e.isNew() || e.isChanged() || linked.contains(id))) {
                e.saveEdit();
                updateRow(e);
            }
        }
        // added and linked are cleared only after every save above has returned, so a throwing
        // save leaves them in place.
        added.clear();
        linked.clear();
    }

    /** Drops every pending change. */
    void cancelChanges() {
        // Unsaved new items leave the set and their rows first; refresh then reloads the rest.
        for (AppOID id : added) {
            ids.remove(id);
            opened.remove(id);
            deleteRow(id);
        }
        added.clear();
        unannounced.clear();
        linked.clear();
        unlinked.clear();
        deleted.clear();
        for (IAppEntity e : opened.values())
            if (e.isChanged())
                e.cancelEdit();
        refresh();
    }

    // ---------------------------------------------------------------- rows of the recordset

    private int rowOf(AppOID id) {
        // Returns the zero-based row index and leaves the cursor on that row, which deleteRow and
        // updateRow rely on; it returns -1 with no recordset or no match.
        if (recordset == null)
            return -1;
        int row = 0;
        for (recordset.moveFirst(); !recordset.getEOF(); recordset.moveNext(), row++)
            if ((long) recordset.getField(keyColumn).getDouble() == id.longValue())
                return row;
        return -1;
    }

    private void addRow(IAppEntity e) {
        // Nothing happens when no rows are loaded yet or the item is not cached.
        if (recordset == null || e == null)
            return;
        recordset.addNew();
        fillRow(e);
    }

    private void updateRow(IAppEntity e) {
        if (rowOf(e.getID()) >= 0)
            fillRow(e);
    }

    private void deleteRow(AppOID id) {
        if (rowOf(id) >= 0)
            recordset.delete();
    }

    private void fillRow(IAppEntity e) {
        // Column i takes the value of the i-th selected path and the key column takes the item's
        // OID; columns past the paths get null. An item value is stored as its OID and a nested
        // set as null.
        AppOID[][] paths = selection.getAttribsSet();
        AppField[] fields = recordset.getFields();
        for (int i = 0; i < fields.length; i++) {
            Object value = i == keyColumn ? e.getID() : i < paths.length ? e.getValue(paths[i]) : null;
            if (value instanceof IAppEntity)
                value = ((IAppEntity) value).getID();
            fields[i].setValue(value instanceof IAppEntitySet ? null : value);
        }
    }

    // ---------------------------------------------------------------- events

    public void addEntitySetListener(IAppEntitySetListener listener) {
        // A listener is registered once, even if it is added twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeEntitySetListener(IAppEntitySetListener listener) {
        listeners.remove(listener);
    }

    protected void fire(int reason, AppOID id) {
        for (IAppEntitySetListener l : listeners)
            l.entitySetEvent(this, reason, id);
    }

    /** A saved item of the set updates its row and is no longer pending; a new item given up leaves the set. */
    public void entityEvent(IAppEntity entity, AppEntityEvent e) {
        // Reason 2 at progress 100 on a member: the item is no longer an unsaved addition, its row
        // is refreshed, and a new item not yet announced fires 1, otherwise 4.
        if (e.reason == 2 && e.progress == 100 && ids.contains(entity.getID())) {
            added.remove(entity.getID());
            updateRow(entity);
            fire(unannounced.remove(entity.getID()) ? 1 : 4, entity.getID());
        } else if (e.reason == 3 && entity.isNew() && added.contains(entity.getID())) {
            removed(entity.getID());
        }
    }
}
