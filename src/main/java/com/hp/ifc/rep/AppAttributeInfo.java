package com.hp.ifc.rep;

import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDouble;
import com.hp.ifc.types.AppLongText;
import com.hp.ifc.types.AppMemoText;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * Metadata of one attribute of an entity type. It is also the attribute's data type: the type
 * class gives the behaviour, the attribute its own length, system type and display format.
 */
public class AppAttributeInfo extends AppAbstractInfo implements IAppDataType, IAppComparable
{
    /** System type of a single reference to another entity. */
    static final int ENTITY_REF = 372965377;

    /**
     * The entity type that owns this attribute.
     */
    AppOID entityID;
    Class typeClass;
    /**
     * -1 means "take the type's value"; see the getters below, so -1 cannot be kept as the
     * attribute's own value.
     */
    int systemType = -1;
    int maxLength = -1;
    int displayFormat = -1;
    AppOID entityToID;
    AppOID relationToParent;
    AppOID parentOfRelation;
    /**
     * Null when there is no bound.
     */
    Integer minValue;
    Integer maxValue;
    String uiClassName;
    /** The OID of the attribute's what's this help item; 0 for none. */
    long whatsThisHelpID;
    /** The licensed module (bit) the attribute belongs to; 0 for the base product. */
    long module;
    /**
     * Flag names read by the is methods; "hidden" and "notSelectable" are read negated.
     */
    final Set<String> flags = new HashSet<String>();

    AppAttributeInfo(AppOID id, String name, String text)
    {
        super(id, name, text);
    }

    public AppEntityInfo getEntityInfo()
    {
        return AppObjectModel.getEntityInfo(entityID);
    }

    /** The entity type a reference or set attribute points to, else null. */
    public AppEntityInfo getEntityToInfo()
    {
        return entityToID == null ? null : AppObjectModel.getEntityInfo(entityToID);
    }

    /** For a set: the attribute of the member type that points back to the owner. */
    public AppOID getRelationToParent()
    {
        return relationToParent;
    }

    /** For a reference back to an owner: the owner's set attribute that holds this relation. */
    public AppOID getParentOfRelation()
    {
        return parentOfRelation;
    }

    /** For a reference: the key attribute of the entity type referred to. */
    public AppAttributeInfo getReferenceAttribute()
    {
        AppEntityInfo to = getEntityToInfo();
        // Null when this is not a reference.
        return to == null ? null : AppObjectModel.getAttributeInfo(to.getPrimaryKeyID());
    }

    /** The id of the label item holding this attribute's text. */
    public AppOID getLabelID()
    {
        // The label shares the attribute's own id.
        return id;
    }

    public long getWhatsThisHelpID()
    {
        return whatsThisHelpID;
    }

    // ---- type ----

    public Class getTypeClass()
    {
        return typeClass;
    }

    public String getTypeClassName()
    {
        return typeClass.getName();
    }

    /** The type's short name as written to exported form and view files. */
    public String getAttributeTypeName()
    {
        // Drops the three-character prefix: AppDuration gives "Duration".
        return typeClass.getSimpleName().substring(3);
    }

    public IAppDataType getAttributeTypeInfo()
    {
        return (IAppDataType) AppDataTypes.get(typeClass);
    }

    /** The class of the values, so attributes holding the same kind of value can be matched. */
    public Class getJavaType()
    {
        // Primitive types: 0 number, 1 date, 2 text, 3 boolean, any other an OID. Numbers are
        // Double only for AppDouble types and Long otherwise.
        switch (getPrimitiveType()) {
            case 0:
                return AppDouble.class.isAssignableFrom(typeClass) ? Double.class : Long.class;
            case 1:
                return AppCalendar.class;
            case 2:
                return String.class;
            case 3:
                return Boolean.class;
            default:
                return AppOID.class;
        }
    }

    public boolean isText64KType()
    {
        return AppMemoText.class.isAssignableFrom(typeClass) || AppLongText.class.isAssignableFrom(typeClass);
    }

    /** The UI field class that shows this attribute. */
    public Class getUIClass()
    {
        // A name without a dot is taken as a class in com.hp.ifc.ui.fld. Passing false defers the
        // class's static initialisation until first use.
        String name = uiClassName != null ? uiClassName : defaultUIClass();
        try {
            return Class.forName(name.indexOf('.') < 0 ? "com.hp.ifc.ui.fld." + name : name, false,
                    AppAttributeInfo.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // An unknown UI class is a configuration error, thrown unchecked with the class name
            // and attribute id.
            throw new IllegalStateException("UI class " + name + " of attribute " + id, e);
        }
    }

    private String defaultUIClass()
    {
        // Matched by simple name only, so a subclass with another name falls through to the
        // primitive-type choice below.
        switch (typeClass.getSimpleName()) {
            case "AppDuration":
                return "AppDurationField";
            case "AppTime":
                return "AppTimeField";
            case "AppGender":
                return "AppGenderField";
            case "AppPassword":
                return "AppPasswordField";
            case "AppImageName":
                return "AppIconField";
            case "AppFileName":
                return "AppChooseFileField";
            default:
                break;
        }
        switch (getPrimitiveType()) {
            case 0:
                return "AppNumberField";
            case 1:
                return "AppDateTimeField";
            case 3:
                return "AppBooleanField";
            case 4:
                // Code tables get a combo box; other references get a lookup.
                return getEntityToInfo() != null && getEntityToInfo().isCode() ? "AppComboBoxField" : "AppLookupField";
            case 5:
                return linksOn() ? "AppMultipleRelationField" : "AppGridPaneField";
            default:
                // Text and unknown types: 64K types or a length over 1000 get a memo field.
                return isText64KType() || getMaxLength() > 1000 ? "AppMemoField" : "AppEditField";
        }
    }

    /** A set whose members refer on to other items (not only back to the owner): shown through those items. */
    private boolean linksOn()
    {
        // Assumes getEntityToInfo() is not null. The back reference and attributes 25 and 28 are
        // ignored; any other attribute of system type 372965377 (the ENTITY_REF value) counts.
        for (AppAttributeInfo a : getEntityToInfo().getAttributes())
            if (!a.getID().equals(relationToParent) && a.getID().longValue() != 25 && a.getID().longValue() != 28
                    && a.getSystemType() == 372965377)
                return true;
        return false;
    }

    public Integer getMinValue()
    {
        return minValue;
    }

    public Integer getMaxValue()
    {
        return maxValue;
    }

    public AppDisplayFormat[] getDisplayFormats()
    {
        return getAttributeTypeInfo().getDisplayFormats();
    }

    // ---- IAppDataType: the attribute's own settings, else its type's ----

    public int getPrimitiveType()
    {
        return getAttributeTypeInfo().getPrimitiveType();
    }

    public int getSystemType()
    {
        // Each getter here takes the attribute's own setting unless it is -1.
        return systemType != -1 ? systemType : getAttributeTypeInfo().getSystemType();
    }

    public int getMaxLength()
    {
        return maxLength != -1 ? maxLength : getAttributeTypeInfo().getMaxLength();
    }

    public int getDisplayFormat(AppSession session)
    {
        return displayFormat != -1 ? displayFormat : getAttributeTypeInfo().getDisplayFormat(session);
    }

    public AppDisplayFormat getDisplayFormat(int index)
    {
        return getAttributeTypeInfo().getDisplayFormat(index);
    }

    public Object toObject(AppSession session, Object value)
    {
        return getAttributeTypeInfo().toObject(session, value);
    }

    public String format(AppSession session, Object value, int displayFormat)
    {
        return getAttributeTypeInfo().format(session, value, displayFormat);
    }

    /** A reference shows the referred item's default show attribute, as AppEntity.getValueAsString does. */
    public String valueToString(AppSession session, Object value)
    {
        // Only single references with a session get this treatment. An item that does not open, or
        // has no default show attribute, is formatted as a plain value.
        if (session != null && value instanceof AppOID && getSystemType() == ENTITY_REF)
        {
            IAppEntity ref = session.getEntityHome(entityToID).open((AppOID) value, null);
            AppOID show = ref == null ? null : ref.getEntityInfo().getDefaultShowAttributeID();
            if (show != null)
                return ref.getValueAsString(show);
        }
        return format(session, value, getDisplayFormat(session));
    }

    // ---- flags ----

    public boolean isComputed()
    {
        return flags.contains("computed");
    }

    /** A reference to an item owned by this one (saved and deleted with it). */
    public boolean isDependent()
    {
        return flags.contains("dependent");
    }

    public boolean isAggregation()
    {
        return flags.contains("aggregation");
    }

    public boolean isAllwaysRequired()
    {
        return flags.contains("required");
    }

    /** True when a copy of an item takes this attribute's value over (admin console, copy fields). */
    public boolean isCopyField()
    {
        return flags.contains("copyField");
    }

    /** True when a change of this attribute writes an audit line (admin console, audit policies). */
    public boolean isAudited()
    {
        return flags.contains("audited");
    }

    public boolean getVisible()
    {
        return !flags.contains("hidden");
    }

    public boolean isShowInFieldSelector()
    {
        return !flags.contains("notSelectable");
    }

    public boolean isTimeZoneIndependent()
    {
        return flags.contains("timeZoneIndependent");
    }

    boolean isCustomField()
    {
        return flags.contains("custom");
    }

    /** True when this attribute keeps the order of its entity type's items. */
    public boolean isOrderingAttribute()
    {
        AppEntityInfo ei = getEntityInfo();
        // An attribute whose entity type is unknown is never the ordering one.
        return ei != null && id.equals(ei.getOrderingAttributeID());
    }

    /** Text, name and OID, as shown by the what's-this help in debug builds. */
    public String toStringEx()
    {
        return getText() + " (" + getName() + ", " + id + ", " + getAttributeTypeName() + ")";
    }

    private Object readResolve()
    {
        // Deserialization returns the model's own instance for this id, so identity and flags
        // match it; an id unknown to the model keeps the read copy.
        AppAttributeInfo own = AppObjectModel.getAttributeInfo(id);
        return own != null ? own : this;
    }

    public int compareTo(Object other)
    {
        // Orders by shown text, ignoring case; other must be an AppAttributeInfo.
        return getText().compareToIgnoreCase(((AppAttributeInfo) other).getText());
    }
}
