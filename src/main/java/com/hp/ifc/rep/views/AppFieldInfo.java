/*
 * Describes one column of a view and how its shown attribute is found and allowed.
 * getAvailableFields builds candidate columns from an entity's attributes and one step through
 * references. getVisible and getAttributeInfo walk or read the attribute path through the object
 * model, and getDisplayFormat falls back to the attribute's formats. Equality and hashing use only
 * the path, while compareTo orders by column position.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A column of a view: the attribute path it shows, its position, width, alignment,
 * visibility and display format.
 */
public class AppFieldInfo implements Serializable, Cloneable, IAppComparable {

    private static final long serialVersionUID = 1L;

    private AppOID[] attribute;
    private short colPosition;
    /**
     * A width of -1 and a display format of -1 mark values not yet set; getDisplayFormat treats -1
     * as no choice.
     */
    private int width = -1;
    private int alignment;
    private boolean visible = true;
    private int displayFormat = -1;

    public AppFieldInfo(AppOID[] attribute) {
        this.attribute = attribute;
    }

    public AppFieldInfo(AppOID attribute) {
        this(new AppOID[] { attribute });
    }

    /** The fields a role may show for an entity: its plain attributes and those one reference away. */
    public static AppFieldInfo[] getAvailableFields(AppRoleInfo role, AppEntityInfo ei) {
        List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();
        AppAttributeInfo[] attribs = ei.getAttributes();
        // A null attribute array counts as empty, and each allowed attribute is added before its
        // sub-fields, so parents come before their children in the result.
        for (int i = 0; attribs != null && i < attribs.length; i++) {
            AppAttributeInfo ai = attribs[i];
            if (!role.viewAllowed(ei, ai))
                continue;
            fields.add(new AppFieldInfo(ai.getID()));
            // Only attributes whose system type equals this fixed code are followed into their
            // target entity, and only one level deep.
            AppEntityInfo to = ai.getSystemType() == 372965377L ? ai.getEntityToInfo() : null;
            if (to == null)
                continue;
            AppAttributeInfo[] subs = to.getAttributes();
            for (int k = 0; subs != null && k < subs.length; k++) {
                long st = subs[k].getSystemType();
                // Sub-attributes with either of the two fixed system types are skipped, so no path
                // goes beyond two steps; each kept one becomes the path [parent, sub].
                if (st != 372965378L && st != 372965377L && role.viewAllowed(to, subs[k]))
                    fields.add(new AppFieldInfo(new AppOID[] { ai.getID(), subs[k].getID() }));
            }
        }
        return fields.toArray(new AppFieldInfo[fields.size()]);
    }

    public AppOID[] getAttribute() {
        return attribute;
    }

    /** The first attribute of a one-step path, else null. */
    public AppOID getID() {
        return attribute != null && attribute.length == 1 ? attribute[0] : null;
    }

    /** The attribute the field finally shows (the last of the path). */
    public AppAttributeInfo getAttributeInfo() {
        return AppObjectModel.getAttributeInfo(attribute[attribute.length - 1]);
    }

    /** The code reference in front of an ordered code's text (the second last of the path). */
    public AppAttributeInfo getAttributeInfoOrderedCodeText() {
        // Math.max keeps a one-step path in range: length 3 reads index 1, and length 1 reads
        // index 0, the same attribute getAttributeInfo gives.
        return AppObjectModel.getAttributeInfo(attribute[Math.max(0, attribute.length - 2)]);
    }

    public boolean equalAttribute(AppOID[] other) {
        return Arrays.equals(attribute, other);
    }

    public String getText() {
        return AppDictionary.getInstance().getAttributeText(attribute, false);
    }

    public String toString() {
        return getText();
    }

    public short getColPosition() {
        return colPosition;
    }

    public void setColPosition(short colPosition) {
        this.colPosition = colPosition;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Shown when set visible and the role may see every attribute of the path. */
    public boolean getVisible(AppRoleInfo role, AppEntityInfo ei) {
        if (!visible)
            return false;
        AppEntityInfo owner = ei;
        for (int i = 0; i < attribute.length; i++) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute[i]);
            // Each step must exist. While the previous step led to an entity, the role must also
            // be allowed to view the step there; once getEntityToInfo yields null, later steps are
            // only checked for existence.
            if (ai == null || (owner != null && !role.viewAllowed(owner, ai)))
                return false;
            owner = ai.getEntityToInfo();
        }
        return true;
    }

    /** The chosen display format, else the attribute's first. */
    public int getDisplayFormat(AppSession session) {
        if (displayFormat != -1)
            return displayFormat;
        AppDisplayFormat[] formats = getAttributeInfo().getDisplayFormats();
        // With no display formats, the result is 0.
        return formats != null && formats.length > 0 ? formats[0].getIndex() : 0;
    }

    public void setDisplayFormat(int displayFormat) {
        this.displayFormat = displayFormat;
    }

    public int compareTo(Object o) {
        // Both positions are shorts widened to int, so the difference cannot overflow; any other
        // type throws ClassCastException.
        return colPosition - ((AppFieldInfo) o).colPosition;
    }

    public boolean equals(Object o) {
        return o instanceof AppFieldInfo && equalAttribute(((AppFieldInfo) o).attribute);
    }

    public int hashCode() {
        return Arrays.hashCode(attribute);
    }

    public Object clone() {
        try {
            // Object.clone copies field references, so the copy shares the attribute array with
            // this field.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
