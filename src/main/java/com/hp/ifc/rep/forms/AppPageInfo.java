package com.hp.ifc.rep.forms;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRoleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A page (tab) of a form: its name and fields. */
public class AppPageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final AppPageAttributeInfo[] attributes;

    public AppPageInfo(String name, AppPageAttributeInfo[] attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    /** All the page's fields, insertion markers included. */
    public AppPageAttributeInfo[] getAll() {
        return attributes;
    }

    /** The fields of the page that the role may see. */
    public AppPageAttributeInfo[] getAttributes(AppEntityInfo ei, AppRoleInfo role) {
        List<AppPageAttributeInfo> l = new ArrayList<AppPageAttributeInfo>();
        for (int i = 0; i < attributes.length; i++) {
            AppAttributeInfo ai = attributes[i].getAttributeInfo();
            // Insertion markers have no attribute info, so they are always dropped, whatever the
            // role allows. The role is asked only for fields that have an attribute.
            if (ai != null && role.viewAllowed(ei, ai))
                l.add(attributes[i]);
        }
        // An empty page, or one with no visible field, gives an empty array, never null.
        return l.toArray(new AppPageAttributeInfo[l.size()]);
    }

    /** The attributes of the page's fields. */
    public AppAttributeInfo[] getAttributeInfos() {
        List<AppAttributeInfo> l = new ArrayList<AppAttributeInfo>();
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getAttribute() != null)
                l.add(attributes[i].getAttributeInfo());
        return l.toArray(new AppAttributeInfo[l.size()]);
    }

    public String toString() {
        return name;
    }
}
