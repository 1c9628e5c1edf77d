/*
 * Holds one item's attribute values in two maps: values, which edits change, and original, which
 * holds them as loaded or last saved; comparing the two decides what counts as changed. Referenced
 * items and child sets are opened lazily and cached by attribute. Items whose parent is this item
 * are saved and cancelled together with it. saveEdit saves referenced items first, then sends this
 * item's changes to the server and resets both maps from the returned row, then saves changed
 * sets. Registered listeners get an AppEntityEvent for each value change, save, reload and rights
 * change.
 */
package com.hp.ifc.wf;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;

/**
 * An item with its attribute values, as loaded from the server. Changes stay here until saveEdit
 * (or, for an item of a set, until the set saves its changes).
 */
public class AppEntity implements IAppEntity, AttachedItemVersionController {

    /**
     * System type code of reference attributes; toStoredValue turns numbers given for them into
     * AppOID, and getValue may return the referenced item instead.
     */
    static final long REFERENCE = 372965377L;

    /**
     * System type code of set attributes, whose values getValue returns as a lazily loaded
     * IAppEntitySet rather than from the values map.
     */
    static final long SET = 372965378L;

    /** The set of attached items of an attachment. */
    static final long ATTACHED_ITEMS = 906297345L;

    /**
     * Incremented by every constructor call and never decremented in this class.
     */
    public static int nrOfInstances;

    /** The value that stands for "make this attribute empty" in multiple updates. */
    public static final Object makeAttributeEmpty = new Object();

    /**
     * Set once by init; every entity-info, session and rights lookup goes through it.
     */
    private AppEntityHome home;

    /**
     * The item's key; init also stores it in values under the primary key attribute.
     */
    private AppOID id;

    /**
     * Never null after init; subSelection reads the nested selections used to open references and
     * sets.
     */
    private AppAttributeSelection selection;

    /**
     * Current values by attribute; references are kept as AppOID here, and the opened item, if
     * any, is kept in references.
     */
    private final HashMap<AppOID, Object> values = new HashMap<AppOID, Object>();

    /**
     * Values as loaded or last saved; isChanged compares against it and cancelEdit copies it back.
     */
    private final HashMap<AppOID, Object> original = new HashMap<AppOID, Object>();

    /**
     * Cache of opened referenced items, valid only while the item's id equals the attribute's
     * entry in values.
     */
    private final HashMap<AppOID, IAppEntity> references = new HashMap<AppOID, IAppEntity>();

    /**
     * Child sets loaded on demand, kept until clearEntitySet or refreshEdit drops them.
     */
    private final HashMap<AppOID, AppAbstractEntitySet> sets = new HashMap<AppOID, AppAbstractEntitySet>();

    /**
     * Allowed choices per reference attribute, turned into a key criterium by getListWhere.
     */
    private final HashMap<AppOID, Object[]> listRestrictions = new HashMap<AppOID, Object[]>();

    /**
     * Copy-on-write, so a listener may add or remove listeners while fire is iterating.
     */
    private final List<IAppEntityListener> listeners = new CopyOnWriteArrayList<IAppEntityListener>();

    /**
     * 0 for a new item, 1 once stored or loaded, 2 after destroy.
     */
    private int state;

    /**
     * A set or an item; an item counts as dependent of another only when its parent is that very
     * instance.
     */
    private Object parent;

    /**
     * Built on first use by getProperties.
     */
    private AppProperties properties;

    private int lockID;

    /**
     * Shared by all instances; only changed under the class lock in beginEdit.
     */
    private static int lastLockID;

    /** The item only carries the values of a multiple update (getMultiUpdateEntity). */
    boolean usedAsUpdater;

    /** Event argument telling listeners that no attribute value changed. */
    public static class NoAttrChanged {
    }

    /** The values of an item, read and written without events. */
    public final class Values {

        /**
         * Reads the raw stored form: a reference comes back as AppOID, a set attribute is not
         * resolved.
         */
        public Object getValue(AppOID attribute) {
            return values.get(attribute);
        }

        /**
         * Unlike AppEntity.setValue, there is no conversion, no reference caching, no template
         * handling and no event.
         */
        public void setValue(AppOID attribute, Object value) {
            values.put(attribute, value);
        }
    }

    /**
     * AppEntityHome.create builds instances reflectively through the no-argument constructor, so
     * subclasses need one too.
     */
    public AppEntity() {
        nrOfInstances++;
    }

    /** Fills a fresh instance; stored is null for a new item. */
    void init(AppEntityHome home, AppOID id, Map<AppOID, Object> stored, AppAttributeSelection selection) {
        this.home = home;
        this.id = id;
        this.selection = selection == null ? new AppAttributeSelection() : selection;
        // A null stored map marks a new item, which isNew, getProperties and saveEdit treat
        // differently.
        this.state = stored == null ? 0 : 1;
        if (stored != null)
            values.putAll(stored);
        // The key is written into values even when the stored row lacks it, before the copy to
        // original, so it never shows as changed.
        values.put(getEntityInfo().getPrimaryKeyID(), id);
        // Copying after all values are set makes a freshly loaded or created item start unchanged.
        original.putAll(values);
    }

    /** Opened again with a selection: the sets and references not loaded yet read what it selects too. */
    void select(AppAttributeSelection more) {
        // Merging into a clone leaves the previous selection object untouched; sets and references
        // already cached are not reloaded.
        if (more != null)
            selection = selection.clone().merge(more).condense();
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public AppOID getID() {
        return id;
    }

    public AppOID getEntity() {
        return getEntityInfo().getID();
    }

    public AppEntityInfo getEntityInfo() {
        return home.getEntityInfo();
    }

    public AppEntityHome getHome() {
        return home;
    }

    public AppSession getSession() {
        return home.getSession();
    }

    public Object getParent() {
        return parent;
    }

    public AppAttributeSelection getSelection() {
        return selection;
    }

    /** The rights of the session's role on the item, with what was set per attribute. */
    public AppProperties getProperties() {
        // A new item takes the insert right, a stored one the modify right; saveEdit swaps in the
        // modify right after the first save.
        if (properties == null)
            properties = new AppProperties(getEntityInfo(), home.getSession().getRoleInfo(),
                    state == 0 ? home.insertAllowed() : home.modifyAllowed(), home.deleteAllowed());
        return properties;
    }

    public int getEntityState() {
        return state;
    }

    public boolean isNew() {
        return state == 0;
    }

    public int getLockID() {
        return lockID;
    }

    public Values getValues() {
        return new Values();
    }

    public boolean isChanged() {
        // Sets never loaded are not checked, since they cannot have changes; references count only
        // when dependent on this item.
        for (AppOID attribute : keys())
            if (isChanged(attribute))
                return true;
        for (AppAbstractEntitySet set : sets.values())
            if (set.isChanged())
                return true;
        for (IAppEntity ref : references.values())
            if (isDependent(ref) && ref.isChanged())
                return true;
        return false;
    }

    public boolean isChanged(AppOID attribute) {
        // A loaded set attribute is judged by its set, not by the values map.
        AppAbstractEntitySet set = sets.get(attribute);
        if (set != null)
            return set.isChanged();
        // Empty text equals null and numbers compare by double value, so "" against null, or
        // Integer 1 against Double 1.0, is no change.
        return AppEntityCheck.isChanged(original.get(attribute), values.get(attribute));
    }

    public boolean isAggregated() {
        // Only an item inside a set that hangs on a parent attribute can be aggregated, and only
        // when that attribute is an aggregation.
        if (!(parent instanceof IAppEntitySet) || ((IAppEntitySet) parent).getParentAttribute() == null)
            return false;
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(((IAppEntitySet) parent).getParentAttribute());
        return ai != null && ai.isAggregation();
    }

    public boolean isUsedAsUpdater() {
        return usedAsUpdater;
    }

    public String getFunctionalId() {
        AppOID attribute = getEntityInfo().getFunctionalIDAttributeID();
        // An empty functional id gives null here, where getValueAsString would give "".
        if (attribute == null || values.get(attribute) == null)
            return null;
        return getValueAsString(attribute);
    }

    // ---------------------------------------------------------------- values

    public Object getValue(long attribute) {
        return getValue(new AppOID(attribute));
    }

    /**
     * Sets come as IAppEntitySet, dependent references and references to a new (unsaved) item as the
     * IAppEntity, other references as AppOID.
     */
    public Object getValue(AppOID attribute) {
        // A set attribute always comes back as its set, even with nothing in values.
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
        if (ai != null && ai.getSystemType() == SET)
            return getValueAsSet(attribute.longValue());
        IAppEntity ref = references.get(attribute);
        // A non-dependent reference to a stored item stays an AppOID; a new referenced item cannot
        // be opened from the server, so its cached instance is returned.
        if (ai != null && ai.getSystemType() == REFERENCE && values.get(attribute) != null
                && (ai.isDependent() || ref != null && ref.isNew()))
            return getValueAsEntity(attribute.longValue());
        return values.get(attribute);
    }

    public Object getValue(AppOID[] path) {
        // Walks every element but the last as a reference; the path needs at least one element,
        // and an empty reference on the way gives null.
        IAppEntity entity = this;
        for (int i = 0; i < path.length - 1; i++) {
            entity = entity.getValueAsEntity(path[i].longValue());
            if (entity == null)
                return null;
        }
        return entity.getValue(path[path.length - 1]);
    }

    public Object getOriginalValue(AppOID attribute) {
        return original.get(attribute);
    }

    public boolean getValueAsBoolean(long attribute) {
        return Boolean.TRUE.equals(getValue(attribute));
    }

    public String getValueAsString(long attribute) {
        return getValueAsString(new AppOID(attribute));
    }

    public String getValueAsString(AppOID attribute) {
        Object value = getValue(attribute);
        // Null gives "", not null, so callers can concatenate freely.
        if (value == null)
            return "";
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
        if (ai == null || value instanceof String)
            return value.toString();
        // A reference shows the referenced item's default show attribute; without one, or when the
        // item can't be opened, the AppOID text is shown.
        if (ai.getSystemType() == REFERENCE) {
            IAppEntity ref = getValueAsEntity(attribute.longValue());
            AppOID show = ref == null ? null : ref.getEntityInfo().getDefaultShowAttributeID();
            return show == null ? value.toString() : ref.getValueAsString(show);
        }
        // Other types are formatted by the attribute info for the session.
        return ai.valueToString(getSession(), value);
    }

    public String getValueAsString(AppOID[] path) {
        IAppEntity entity = this;
        // Same walk as getValue(AppOID[]), but an empty reference on the way yields "".
        for (int i = 0; i < path.length - 1; i++) {
            entity = entity.getValueAsEntity(path[i].longValue());
            if (entity == null)
                return "";
        }
        return entity.getValueAsString(path[path.length - 1]);
    }

    public IAppEntity getValueAsEntity(long attribute) {
        AppOID key = new AppOID(attribute);
        IAppEntity ref = references.get(key);
        Object value = values.get(key);
        // The cached item is used only while its id still matches the value, so after setValue to
        // another OID the item is opened afresh.
        if (ref != null && value != null && ref.getID().equals(value))
            return ref;
        // A value that is no AppOID, null included, yields null.
        if (!(value instanceof AppOID))
            return null;
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(key);
        AppEntityHome target = getSession().getEntityHome(ai.getEntityToInfo().getID());
        // Opens through the target type's home with the nested selection for this attribute; open
        // yields null when the server finds no row.
        ref = target.open((AppOID) value, subSelection(key));
        if (ref == null)
            return null;
        // Giving a dependent item this item as parent is what lets isChanged, cancelEdit and
        // saveEdit cascade to it.
        if (ref instanceof AppEntity && isDependentAttribute(key))
            ((AppEntity) ref).setParent(this);
        references.put(key, ref);
        return ref;
    }

    public IAppEntitySet getValueAsSet(long attribute) {
        return getValueAsSet(attribute, subSelection(new AppOID(attribute)));
    }

    public IAppEntitySet getValueAsSet(long attribute, AppAttributeSelection selection) {
        AppOID key = new AppOID(attribute);
        AppAbstractEntitySet set = sets.get(key);
        // First access loads the set with the given selection; later calls return the cached set
        // and ignore the selection argument.
        if (set == null) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(key);
            AppEntityHome child = getSession().getEntityHome(ai.getEntityToInfo().getID());
            // findChildren queries by the child's parent relation; for a new parent it makes an
            // empty set instead of querying.
            set = child.findChildren(this, key, selection == null ? subSelection(key) : selection);
            sets.put(key, set);
        }
        return set;
    }

    /** Drops the loaded set of an attribute; with reload it is read again at once. */
    public void clearEntitySet(long attribute, boolean reload) {
        // Dropping the set also drops its unsaved changes.
        sets.remove(new AppOID(attribute));
        if (reload)
            getValueAsSet(attribute);
    }

    public AppOID getSubOID(long attribute) {
        Object value = values.get(new AppOID(attribute));
        // Handles a value put through Values.setValue as an item; a value of any other type fails
        // the AppOID cast.
        if (value instanceof IAppEntity)
            return ((IAppEntity) value).getID();
        return (AppOID) value;
    }

    public void setValue(long attribute, Object value) {
        setValue(new AppOID(attribute), value, true);
    }

    public void setValue(long attribute, Object value, boolean notify) {
        setValue(new AppOID(attribute), value, notify);
    }

    public void setValue(AppOID attribute, Object value) {
        setValue(attribute, value, true);
    }

    /** Sets a value the new item starts with: alone it leaves the item unchanged. */
    void setInitialValue(AppOID attribute, Object value) {
        // Setting original to the converted value makes this value no change; e.g. a new item
        // given a detail item here still reports isChanged false.
        setValue(attribute, value, false);
        original.put(attribute, values.get(attribute));
    }

    public void setValue(AppOID attribute, Object value, boolean notify) {
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
        // An item is cached in references and stored only by its id, so values keeps AppOIDs only.
        if (value instanceof IAppEntity) {
            references.put(attribute, (IAppEntity) value);
            // An existing parent is kept, so a set's item passed here stays owned by its set.
            if (value instanceof AppEntity && ((AppEntity) value).parent == null && isDependentAttribute(attribute))
                ((AppEntity) value).setParent(this);
            value = ((IAppEntity) value).getID();
        } else {
            // Other values are converted to the type's stored form first, so old and new compare
            // alike.
            value = toStoredValue(ai, value);
        }
        Object old = values.get(attribute);
        values.put(attribute, value);
        // Choosing a different template on a new item fills its values from that template; stored
        // items keep their values.
        if (state == 0 && value instanceof AppOID && attribute.equals(getEntityInfo().getTemplateAttributeID())
                && !value.equals(old))
            home.applyTemplate(this, (AppOID) value, notify);
        // The event carries the old value and fires only on a real change, so setting "" over null
        // fires nothing.
        if (notify && AppEntityCheck.isChanged(old, value))
            fire(new AppEntityEvent(1, attribute, old));
    }

    public void setValue(AppOID[] path, Object value, boolean notify) {
        if (path.length == 1) {
            setValue(path[0], value, notify);
            return;
        }
        IAppEntity entity = this;
        // An empty reference on the way makes the call do nothing, with no error.
        for (int i = 0; i < path.length - 1 && entity != null; i++)
            entity = entity.getValueAsEntity(path[i].longValue());
        if (entity != null)
            entity.setValue(path[path.length - 1], value, notify);
    }

    /**
     * The value as items keep it for the attribute's type: Integer, Double (also durations in days
     * and dates as day serials), Boolean, String, AppOID for references.
     */
    static Object toStoredValue(AppAttributeInfo ai, Object value) {
        // Without attribute info the value is stored as given.
        if (ai == null || value == null)
            return value;
        long type = ai.getSystemType();
        // For these three type codes an AppCalendar or Date becomes a Double through its
        // day-serial conversion.
        if (type == 372965388L || type == 372965389L || type == 372965390L) {
            if (value instanceof AppCalendar)
                return Double.valueOf(((AppCalendar) value).toDouble());
            if (value instanceof Date)
                return Double.valueOf(AppUtilities.dateToDouble((Date) value));
        }
        // Non-numeric values, strings included, pass through unchanged.
        if (!(value instanceof Number))
            return value;
        Number n = (Number) value;
        // e.g. Long 42 for a reference becomes AppOID(42).
        if (type == REFERENCE || type == 372965393L)
            return new AppOID(n.longValue());
        // Converting with intValue truncates: Double 3.7 becomes Integer 3.
        if (type == 372965385L)
            return Integer.valueOf(n.intValue());
        // Any nonzero number is true: 2 gives true, 0 gives false.
        if (type == 372965392L)
            return Boolean.valueOf(n.intValue() != 0);
        // The range also covers the three types checked above, so numbers given for them become
        // Double as well.
        if (type >= 372965386L && type <= 372965391L)
            return Double.valueOf(n.doubleValue());
        return value;
    }

    /** Copies the values of the source: where the admin console's copy fields name some of this type's attributes, only those. */
    public void copyAttributeValues(IAppEntity source) {
        AppOID pk = getEntityInfo().getPrimaryKeyID();
        AppAttributeInfo[] attributes = getEntityInfo().getAttributes();
        // If any attribute of the type is a copy field, every attribute that is not one is
        // skipped.
        boolean copyFieldsOnly = false;
        for (int i = 0; i < attributes.length; i++)
            copyFieldsOnly |= attributes[i].isCopyField();
        for (int i = 0; i < attributes.length; i++) {
            AppOID attribute = attributes[i].getID();
            // The key and computed attributes are never copied, so the copy keeps its own
            // identity.
            if (attribute.equals(pk) || attributes[i].isComputed() || copyFieldsOnly && !attributes[i].isCopyField())
                continue;
            if (attributes[i].getSystemType() == SET) {
                // Only dependent sets are copied, and only if loaded on either side or selected in
                // the source, so copying does not query sets nobody asked for.
                if (!attributes[i].isDependent() || !sets.containsKey(attribute) && !hasLoadedSet(source, attribute)
                        && source.getSelection().indexOf(attribute) < 0)
                    continue;
                IAppEntitySet from = source.getValueAsSet(attribute.longValue());
                IAppEntitySet to = getValueAsSet(attribute.longValue());
                AppOID[] ids = from.getIdList();
                for (int j = 0; j < ids.length; j++) {
                    // Each child is copied deeply into a new item and pointed at this item through
                    // the set's relation to its parent.
                    IAppEntity item = to.addNew(from.getAttributeSelection());
                    item.copyAttributeValues(from.open(ids[j]));
                    item.setValue(attributes[i].getRelationToParent(), this, false);
                }
            } else if (attributes[i].getSystemType() == REFERENCE && attributes[i].isDependent()) {
                IAppEntity from = source.getValueAsEntity(attribute.longValue());
                if (from != null) {
                    // A dependent reference gets a new item of the source's home filled from the
                    // source's item, not the same item shared.
                    IAppEntity to = from.getHome().openNew(null, from.getSelection(), null, null);
                    to.copyAttributeValues(from);
                    setValue(attribute, to, true);
                }
            } else if (source.getValue(attribute) != null) {
                setValue(attribute, source.getValue(attribute), true);
            }
        }
    }

    private static boolean hasLoadedSet(IAppEntity source, AppOID attribute) {
        // Only an AppEntity can show whether a set is loaded without loading it.
        return source instanceof AppEntity && ((AppEntity) source).sets.containsKey(attribute);
    }

    public void setEnabled(AppOID attribute, boolean enabled) {
        getProperties().setEnabled(attribute, enabled);
        // Events 5 and 6 say enabled or disabled, and 9 and 10 below say read-only on or off.
        fire(new AppEntityEvent(enabled ? 5 : 6, attribute, null));
    }

    public void setReadOnly(AppOID attribute, boolean readOnly) {
        getProperties().setReadOnly(attribute, readOnly);
        fire(new AppEntityEvent(readOnly ? 9 : 10, attribute, null));
    }

    public IAppEntitySet getList(AppOID attribute, AppAttributeSelection selection, AppWhere where) {
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
        AppEntityHome target = getSession().getEntityHome(ai.getEntityToInfo().getID());
        // The choices come from the referenced type's home, narrowed by any list restriction.
        return target.find(selection, getListWhere(attribute, where == null ? new AppWhere() : where));
    }

    /** Adds the restriction set on the attribute's choices (by UI rules) to the where. */
    public AppWhere getListWhere(AppOID attribute, AppWhere where) {
        Object[] values = listRestrictions.get(attribute);
        if (values != null) {
            // The restriction is ANDed as a criterium on the target type's key with the allowed
            // values.
            AppOID pk = AppObjectModel.getAttributeInfo(attribute).getEntityToInfo().getPrimaryKeyID();
            where.putValue(AppWhere.AND, new AppCriterium(pk.longValue(), values));
        }
        return where;
    }

    /** Restricts the items a reference attribute may take to the given ones; null lifts it. */
    public void setListRestriction(AppOID attribute, Object[] values) {
        if (values == null)
            listRestrictions.remove(attribute);
        else
            listRestrictions.put(attribute, values);
    }

    public IAppEntitySet getAssociations() {
        return home.findReferences(id);
    }

    public IAppEntitySet getDependencies() {
        IAppEntitySet set = home.findReferences(id);
        // Gives null rather than an empty set when nothing refers to the item.
        return set.getEntityCount() == 0 ? null : set;
    }

    // ---------------------------------------------------------------- editing

    public void beginEdit() {
        beginEdit(true);
    }

    /**
     * Starts an edit with a new lock id; with checkAuthorization, only of a stored item the role may modify
     * (a dependent item goes with its owner's rights).
     */
    public void beginEdit(boolean checkAuthorization) {
        // New items and items whose parent is an item skip the modify check; a stored top-level
        // item without the right throws an AppMsg.
        if (checkAuthorization && state != 0 && !(parent instanceof IAppEntity) && !home.modifyAllowed())
            throw AppMsg.create(900000420L, getEntityInfo().getText());
        // The class lock makes concurrent edits on any instances get distinct, increasing ids,
        // starting at 1.
        synchronized (AppEntity.class) {
            lockID = ++lastLockID;
        }
    }

    public void cancelEdit() {
        // Values go back to the snapshot; the references cache stays, and any entry whose id no
        // longer matches is ignored by getValueAsEntity.
        values.clear();
        values.putAll(original);
        for (AppAbstractEntitySet set : sets.values())
            set.cancelChanges();
        for (IAppEntity ref : references.values())
            if (isDependent(ref) && ref.isChanged())
                ref.cancelEdit();
        // Reason 3 with no attributes tells listeners to reread every field.
        fire(new AppEntityEvent(3, new AppOID[0], null));
    }

    public void refreshEdit() {
        // Only stored items are reloaded; a new item keeps its values, and a row no longer found
        // on the server leaves the values untouched.
        if (state == 1) {
            Map<AppOID, Object> stored = getSession().getServer().load(getSession().getID(), getEntity(), id);
            if (stored != null) {
                values.clear();
                values.putAll(stored);
                original.clear();
                original.putAll(stored);
            }
        }
        // Clearing both caches makes referenced items and sets load afresh on next access, their
        // unsaved changes dropped.
        references.clear();
        sets.clear();
        fire(new AppEntityEvent(3, new AppOID[0], null));
    }

    public void saveEdit() {
        // Progress 0 marks the event sent before saving, 100 the one after.
        AppEntityEvent before = new AppEntityEvent(2, new AppOID[0], null);
        before.progress = 0;
        fire(before);
        for (Map.Entry<AppOID, IAppEntity> e : references.entrySet()) {
            IAppEntity ref = e.getValue();
            // Referenced items are saved first so that the server already has any item this one
            // points to; an entry whose id no longer matches the value is skipped.
            if (ref.getID().equals(values.get(e.getKey())) && (ref.isNew() || isDependent(ref) && ref.isChanged()))
                ref.saveEdit();
        }
        HashMap<AppOID, Object> changes = new HashMap<AppOID, Object>();
        for (AppOID attribute : keys())
            if (state == 0 || isChanged(attribute))
                changes.put(attribute, values.get(attribute));
        // A stored item without changes makes no server call, though its changed sets are still
        // saved below.
        if (state == 0 || !changes.isEmpty()) {
            Map<AppOID, Object> stored = getSession().getServer().save(getSession().getID(), getEntity(), id,
                    changes, state == 0);
            AppAudit.auditChanges(this, changes, original, state == 0);
            values.clear();
            // The row the server returns replaces both maps, so computed values appear and the
            // item becomes unchanged.
            values.putAll(stored);
            original.clear();
            original.putAll(stored);
            AppCacheManager.setAsUnFresh(getEntityInfo().getID());
        }
        boolean wasNew = state == 0;
        // The state is stored before the sets are saved, so their children are saved against a
        // stored parent.
        state = 1;
        if (wasNew && properties != null)
            properties.setModifyAllowed(home.modifyAllowed());
        for (AppAbstractEntitySet set : sets.values())
            if (set.isChanged())
                set.saveChanges();
        AppEntityEvent after = new AppEntityEvent(2, new AppOID[0], null);
        after.progress = 100;
        fire(after);
    }

    /** An item of a set hands its changes to the set, which saves them; any other item saves. */
    public void transferChanges() {
        // An item of a set lets the set save it; an item owned by another item only fires a change
        // event with a NoAttrChanged argument, and its owner saves it.
        if (parent instanceof AppAbstractEntitySet)
            ((AppAbstractEntitySet) parent).transfer(this);
        else if (parent instanceof IAppEntity)
            fire(new AppEntityEvent(1, new AppOID[0], new NoAttrChanged()));
        else
            saveEdit();
    }

    public void transferWithoutValidation() {
        transferChanges();
    }

    /**
     * Hands the pending changes over: validate refuses them while a required attribute is empty,
     * toParent hands them to the parent (else they stay with the item), notify tells the parent's
     * listeners, level is how many parent items above pass them on in turn.
     */
    public void transferChanges7490(int level, boolean validate, boolean notify, boolean toParent) {
        if (validate)
            for (AppAttributeInfo ai : getEntityInfo().getAttributes())
                if (getProperties().isRequired(ai.getID()) && (values.get(ai.getID()) == null || "".equals(values.get(ai.getID()))))
                    throw com.hp.ifc.rep.AppMsg.create(13L, id, new AppOID[] { ai.getID() }, ai.getText());
        // Without toParent only validation is done; nothing is saved or handed on.
        if (!toParent)
            return;
        if (parent instanceof AppAbstractEntitySet)
            ((AppAbstractEntitySet) parent).transfer(this, notify);
        else if (parent instanceof AppEntity) {
            if (notify)
                fire(new AppEntityEvent(1, new AppOID[0], new NoAttrChanged()));
            // With level 1, the parent item passes the changes on once more with level 0, which
            // stops the climb after that step.
            if (level > 0)
                ((AppEntity) parent).transferChanges7490(level - 1, validate, notify, toParent);
        } else
            saveEdit();
    }

    /** The values set on this item that differ from the stored ones, its key excepted. */
    Map<AppOID, Object> changedValues() {
        Map<AppOID, Object> changed = new HashMap<AppOID, Object>();
        // Compared the same way as isChanged, so "" replacing null is not listed.
        for (AppOID attribute : keys())
            if (!attribute.equals(getEntityInfo().getPrimaryKeyID()) && isChanged(attribute))
                changed.put(attribute, values.get(attribute));
        return changed;
    }

    /** The items above this one in its tree (through the entity's parent attribute), nearest first. */
    public java.util.Vector<AppOID> getParents() {
        java.util.Vector<AppOID> parents = new java.util.Vector<AppOID>();
        AppOID attribute = getEntityInfo().getParentAttributeID();
        IAppEntity e = this;
        // Stops at an empty parent, a parent met before or this item's own id, so a loop cannot
        // run forever; e.g. C under B under A under B gives [B, A].
        while (attribute != null && e != null) {
            AppOID up = e.getSubOID(attribute.longValue());
            if (up == null || parents.contains(up) || up.equals(id))
                break;
            parents.add(up);
            // Each ancestor is opened through this item's home with only the parent attribute
            // selected.
            e = home.open(up, new AppAttributeSelection(attribute.longValue()));
        }
        return parents;
    }

    /** The item and an attribute's value, for diagnostics. */
    public String toStringEx(AppAttributeInfo attribute) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nItem: ").append(getEntityInfo().getName()).append(' ').append(id);
        sb.append(" (state ").append(state).append(isChanged() ? ", changed" : "").append(')');
        if (attribute != null)
            sb.append("\nValue: ").append(values.get(attribute.getID()));
        return sb.toString();
    }

    /** Applies the changes that the set saved for this item. */
    void stored(Map<AppOID, Object> stored) {
        // Both maps take the saved row, as in saveEdit, leaving the item unchanged and stored.
        values.clear();
        values.putAll(stored);
        original.clear();
        original.putAll(stored);
        state = 1;
    }

    public void destroy() {
        // Only a stored item is deleted on the server; a new one is just marked destroyed.
        if (state == 1)
            getSession().getServer().delete(getSession().getID(), getEntity(), id);
        state = 2;
        // The owning set is told, so it can drop the item.
        if (parent instanceof AppAbstractEntitySet)
            ((AppAbstractEntitySet) parent).removed(id);
    }

    /** Keeps only the newest version of each attached file of this item. */
    public void removeOldAttachmentVersion() {
        AppOID attribute = getEntityInfo().getAttachmentAttributeID();
        // Nothing happens when the type has no attachment attribute or it holds no item.
        IAppEntity holder = attribute == null ? null : getValueAsEntity(attribute.longValue());
        if (holder == null)
            return;
        IAppEntitySet attachments = holder.getValueAsSet(ATTACHED_ITEMS);
        AppOID[] ids = attachments.getIdList();
        Map<String, AppOID> newest = new HashMap<String, AppOID>();
        List<AppOID> old = new ArrayList<AppOID>();
        for (int i = 0; i < ids.length; i++) {
            com.hp.idk.rep.AttachedItem item = (com.hp.idk.rep.AttachedItem) attachments.open(ids[i]);
            String name = item.getFileName();
            AppOID kept = newest.get(name);
            // The higher OID counts as newer; e.g. ids 5, 9, 7 for one file name keep 9 and delete
            // 5 and 7.
            if (kept == null || kept.longValue() < ids[i].longValue()) {
                if (kept != null)
                    old.add(kept);
                newest.put(name, ids[i]);
            } else {
                old.add(ids[i]);
            }
        }
        for (AppOID oid : old)
            attachments.delete(oid);
    }

    // ---------------------------------------------------------------- events

    public void addEntityListener(IAppEntityListener listener) {
        // A listener already registered is not added again, so it gets each event once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeEntityListener(IAppEntityListener listener) {
        listeners.remove(listener);
    }

    void fire(AppEntityEvent e) {
        // Listeners run on the caller's thread in order of registration; an exception from one
        // stops the rest.
        for (IAppEntityListener l : listeners)
            l.entityEvent(this, e);
    }

    // ---------------------------------------------------------------- helpers

    private List<AppOID> keys() {
        // The union with original's keys makes isChanged and saveEdit also see an attribute that
        // appears in original only.
        List<AppOID> keys = new ArrayList<AppOID>(values.keySet());
        for (AppOID k : original.keySet())
            if (!values.containsKey(k))
                keys.add(k);
        return keys;
    }

    private boolean isDependent(IAppEntity ref) {
        // Identity of the parent, not equality, decides ownership.
        return ref instanceof AppEntity && ((AppEntity) ref).parent == this;
    }

    private static boolean isDependentAttribute(AppOID attribute) {
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
        return ai != null && ai.isDependent();
    }

    private AppAttributeSelection subSelection(AppOID attribute) {
        // Falls back to an empty selection when this item's selection names no nested selection
        // for the attribute.
        for (int i = 0; i < selection.getSize(); i++)
            if (selection.getAttributeId(i).equals(attribute) && selection.getSubSelection(i) != null)
                return selection.getSubSelection(i);
        return new AppAttributeSelection();
    }

    public String toString() {
        return getEntityInfo().getText() + " " + id;
    }
}
