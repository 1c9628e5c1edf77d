package com.hp.ifc.wf;

import java.util.HashMap;
import java.util.Map;

import com.hp.idk.rep.AttachedItem;
import com.hp.idk.rep.WFEmail;
import com.hp.idk.rep.WFExportView;
import com.hp.idk.rep.WFGenericRelation;
import com.hp.idk.rep.WFGenericRelationType;
import com.hp.idk.rep.WFHistoryLine;
import com.hp.idk.rep.WFLocale;
import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/** Finds, loads, opens and creates the items of one entity type. */
public class AppEntityHome implements IAppDataProvider {

    /**
     * This is the type id that getAssignmentAttributeID compares the referenced entity type
     * against.
     */
    static final long ACCOUNT = 201L;

    private final AppSession session;

    private final AppEntityInfo entityInfo;

    AppEntityHome(AppSession session, AppEntityInfo entityInfo) {
        this.session = session;
        this.entityInfo = entityInfo;
    }

    public AppSession getSession() {
        return session;
    }

    public AppEntityInfo getEntityInfo() {
        return entityInfo;
    }

    private AppOID entityID() {
        return entityInfo.getID();
    }

    // ---------------------------------------------------------------- rights

    public boolean insertAllowed() {
        return session.getRoleInfo().insertAllowed(entityInfo);
    }

    public boolean viewAllowed() {
        return session.getRoleInfo().viewAllowed(entityInfo);
    }

    boolean modifyAllowed() {
        return session.getRoleInfo().modifyAllowed(entityInfo);
    }

    boolean deleteAllowed() {
        return session.getRoleInfo().deleteAllowed(entityInfo);
    }

    // ---------------------------------------------------------------- queries

    public IAppEntitySet find(AppAttributeSelection selection, AppWhere where) {
        AppEntitySet set = new AppEntitySet(this, selection, where, null, null);
        // The set is filled before it is returned, so callers get it loaded.
        set.refresh();
        return set;
    }

    public IAppEntitySet find(IAppDataConsumer consumer, AppAttributeSelection selection, AppWhere where) {
        // The consumer plays no part, because a home lists the same items for every consumer.
        return find(selection, where);
    }

    public int count(AppWhere where) {
        return session.getServer().count(session.getID(), entityID(), where);
    }

    public int count(IAppDataConsumer consumer, AppWhere where) {
        return count(where);
    }

    /** A home lists every item: the where as given (a new one for none). */
    public AppWhere getListWhere(IAppDataConsumer consumer, AppWhere where) {
        return where == null ? new AppWhere() : where;
    }

    public AppRecordset load(AppAttributeSelection selection, AppWhere where) {
        // A null selection is sent as an empty one, and the where goes as given.
        return session.getServer().find(session.getID(), entityID(),
                selection == null ? new AppAttributeSelection() : selection, where, null, null);
    }

    /**
     * Loads the selection grouped by groupBy, the functions (AppAggregateFunctionsEnum by
     * attribute) applied to the other columns.
     */
    public AppRecordset load(AppAttributeSelection selection, AppWhere where, AppAttributeSelection groupBy,
            AppMap functions, boolean firstSeries) {
        return session.getServer().find(session.getID(), entityID(), selection, where, groupBy, functions);
    }

    /** The children of a parent's set attribute. */
    AppEntitySet findChildren(AppEntity parent, AppOID setAttribute, AppAttributeSelection selection) {
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(setAttribute);
        AppWhere where = new AppWhere();
        where.putValue(1, new AppCriterium(ai.getRelationToParent().longValue(), parent.getID()));
        AppEntitySet set = new AppEntitySet(this, selection, where, parent, setAttribute);
        // An unsaved parent can have no stored children, so the set is emptied instead of queried.
        if (!parent.isNew())
            set.refresh();
        else
            set.empty();
        return set;
    }

    /** The items of any type that refer to an item. */
    AppMultiEntitySet findReferences(AppOID oid) {
        return new AppMultiEntitySet(this, oid);
    }

    // ---------------------------------------------------------------- items

    public IAppEntity open(AppOID oid, AppAttributeSelection selection) {
        Map<AppOID, Object> stored = session.getServer().load(session.getID(), entityID(), oid);
        if (stored == null)
            return null;
        AppOID type = (AppOID) stored.get(IAppServerSession.ENTITY_TYPE);
        // The type entry is removed so create never takes it for an attribute value.
        stored.remove(IAppServerSession.ENTITY_TYPE);
        // An item of another type gets that type's home, so it is built with that type's class;
        // with no type or the same type this home is used.
        AppEntityHome home = type == null || type.equals(entityID()) ? this : session.getEntityHome(type);
        return home.create(oid, stored, selection);
    }

    public IAppEntity openNew(AppAttributeSelection selection) {
        return openNew(selection, true);
    }

    /** A new item; with useDefaultTemplate the role's default template fills it. */
    public IAppEntity openNew(AppAttributeSelection selection, boolean useDefaultTemplate) {
        AppOID template = useDefaultTemplate ? session.getRoleInfo().getDefaultTemplate(entityInfo) : null;
        return openNew(template, selection, null, null);
    }

    /**
     * A new item filled from a template, pointing at its parent through the reference attribute;
     * it gets a new item for each dependent reference to a detail-only type (the item holding its
     * attachments, its recurrence), as the server makes them with it.
     */
    public IAppEntity openNew(AppOID template, AppAttributeSelection selection, Object parent,
            AppOID referenceAttribute) {
        // A fresh id and no stored values mark the item as new.
        AppEntity entity = create(session.getServer().createOID(), null, selection);
        for (AppAttributeInfo ai : entityInfo.getAttributes())
            if (ai.getSystemType() == AppEntity.REFERENCE && ai.isDependent() && ai.getEntityToInfo() != null
                    && ai.getEntityToInfo().isOnlyDetail())
                entity.setInitialValue(ai.getID(), session.getEntityHome(ai.getEntityToInfo().getID().longValue())
                        .openNew(null, null, null, null));
        // The template is applied after the detail items, so a template value for the same
        // attribute replaces them.
        applyTemplate(entity, template, false);
        // The parent is set last, so a template value can't replace it, and only when it is an
        // item and an attribute is given.
        if (parent instanceof IAppEntity && referenceAttribute != null)
            entity.setValue(referenceAttribute, parent, false);
        return entity;
    }

    /** Fills the item with the template's values; with notify its fields are told of each. */
    void applyTemplate(AppEntity entity, AppOID template, boolean notify) {
        if (template == null)
            return;
        AppTemplateInfo info = AppTemplates.getTemplate(template);
        if (info == null)
            return;
        AppTemplateValueInfo[] values = info.getValues();
        // A template without values still reaches the template attribute below.
        for (int i = 0; values != null && i < values.length; i++) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(values[i].getAttributeID());
            // Attributes unknown to the model and null values are skipped.
            if (ai != null && values[i].getValue() != null) {
                entity.setValue(ai.getID(), ai.toObject(session, values[i].getValue()), false);
                if (notify)
                    entity.fire(new AppEntityEvent(1, ai.getID(), new AppEntity.NoAttrChanged()));
            }
        }
        // The item names its template even when the template holds no values.
        if (entityInfo.getTemplateAttributeID() != null)
            entity.setValue(entityInfo.getTemplateAttributeID(), template, false);
    }

    public void delete(AppOID oid) {
        session.getServer().delete(session.getID(), entityID(), oid);
    }

    /** An unsaved instance of the type's class, to ask what it is. */
    public IAppEntity getGhostEntity() {
        return create(null, null, null);
    }

    AppEntity create(AppOID oid, Map<AppOID, Object> stored, AppAttributeSelection selection) {
        AppEntity entity;
        try {
            // The class needs a no-argument constructor that can be reached; any reflection
            // failure becomes an IllegalStateException.
            entity = entityClass(entityInfo).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // init comes after construction because the class is only chosen at run time.
        entity.init(this, oid, stored, selection);
        return entity;
    }

    /** Attributes a form loads without showing them: the key, the template and the functional id. */
    public AppAttributeSelection getInvisibleSelection() {
        AppAttributeSelection selection = new AppAttributeSelection();
        // The primary key is always in the selection; the other two only when the type has them.
        selection.putValue(entityInfo.getPrimaryKeyID());
        if (entityInfo.getTemplateAttributeID() != null)
            selection.putValue(entityInfo.getTemplateAttributeID());
        if (entityInfo.getFunctionalIDAttributeID() != null)
            selection.putValue(entityInfo.getFunctionalIDAttributeID());
        return selection;
    }

    /** The entity's status attribute, or null. */
    public AppOID getStatusAttributeID() {
        AppAttributeInfo[] attributes = entityInfo.getAttributes();
        for (int i = 0; i < attributes.length; i++)
            if ("Status".equalsIgnoreCase(attributes[i].getName()))
                return attributes[i].getID();
        return null;
    }

    public AppOID getStateAttribute() {
        return getStatusAttributeID();
    }

    /** Templates can be made for types whose items name their template. */
    public boolean createTemplatesAllowed() {
        return entityInfo.getTemplateAttributeID() != null;
    }

    /** The attribute that assigns an item to an account (access may be granted while assigned), or null. */
    public AppOID getAssignmentAttributeID() {
        AppAttributeInfo[] attributes = entityInfo.getAttributes();
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getSystemType() == AppEntity.REFERENCE && attributes[i].getEntityToInfo() != null
                    && attributes[i].getEntityToInfo().getID().longValue() == ACCOUNT)
                return attributes[i].getID();
        return null;
    }

    /** Whether a rule may set the attribute though a template can't hold it (AppTemplates.isTemplatable): the type's template. */
    public boolean isAttributeForRuleButNotForTemplate(long attribute) {
        return entityInfo.getTemplateAttributeID() != null && entityInfo.getTemplateAttributeID().longValue() == attribute;
    }

    /** Service-event relations are items of a relating entity type (one linking two others). */
    public boolean isServiceEventRelationEntity() {
        return entityInfo.isRelatingEntity() != null;
    }

    /** The set attribute holding the item's service-event relations, or 0. */
    public long getServiceEventRelationsAttribute() {
        AppAttributeInfo[] attributes = entityInfo.getAttributes();
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getSystemType() == AppEntity.SET && attributes[i].getEntityToInfo().isRelatingEntity() != null)
                return attributes[i].getID().longValue();
        return 0L;
    }

    /** The entity type of the item's service-event relations, or 0. */
    public long getServiceEventRelatedEntity() {
        long attribute = getServiceEventRelationsAttribute();
        // 0 means there is no such attribute, so nothing is looked up.
        return attribute == 0L ? 0L : AppObjectModel.getAttributeInfo(attribute).getEntityToInfo().getID().longValue();
    }

    // ---------------------------------------------------------------- classes of items

    private static final Map<Long, Class<? extends AppEntity>> CLASSES_BY_ATTRIBUTE = new HashMap<Long, Class<? extends AppEntity>>();

    static {
        // The keys are attribute ids; a type takes the class when it holds the attribute, directly
        // or by inheritance.
        CLASSES_BY_ATTRIBUTE.put(633318783189088L, AttachedItem.class);
        CLASSES_BY_ATTRIBUTE.put(633318790267002L, WFEmail.class);
        CLASSES_BY_ATTRIBUTE.put(633318787317844L, WFGenericRelation.class);
        CLASSES_BY_ATTRIBUTE.put(281478807028192L, WFExportView.class);
    }

    /** The class that stands for items of a type, found by the attributes that mark it. */
    static Class<? extends AppEntity> entityClass(AppEntityInfo info) {
        // The language entity is checked before the table, so it always gets WFLocale.
        if (info.getID().longValue() == AppSession.LANGUAGE_ENTITY)
            return WFLocale.class;
        // HashMap order is unspecified, so a type matching several entries may get any of their
        // classes.
        for (Map.Entry<Long, Class<? extends AppEntity>> e : CLASSES_BY_ATTRIBUTE.entrySet()) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(e.getKey().longValue());
            // Attributes missing from the model are skipped.
            if (ai == null)
                continue;
            if (isKindOf(info, ai.getEntityInfo()))
                return e.getValue();
            // A type that the generic-relation attribute points to, or one inheriting from it,
            // stands for relation types.
            if (e.getValue() == WFGenericRelation.class && ai.getEntityToInfo() != null
                    && isKindOf(info, ai.getEntityToInfo()))
                return WFGenericRelationType.class;
        }
        // The history-line check comes after the table, so a table match wins.
        if (info.isHistoryLine())
            return WFHistoryLine.class;
        return AppEntity.class;
    }

    private static boolean isKindOf(AppEntityInfo info, AppEntityInfo type) {
        // The walk starts at the type itself and climbs its inheritance chain, comparing ids.
        for (AppEntityInfo i = info; i != null; i = i.getInheritedFromInfo())
            if (i.getID().equals(type.getID()))
                return true;
        return false;
    }
}
