/*
 * Holds one template in final fields: its OID, the OID of the entity type it fills, its display
 * name and its attribute values. getEntityInfo looks the entity type up in AppObjectModel on each
 * call rather than storing it.
 */
package com.hp.ifc.rep.templates;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

import java.io.Serializable;

/** A template: the values a new item of its entity type starts with. */
public class AppTemplateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppOID id;
    private final AppOID entityID;
    private final String name;
    private final AppTemplateValueInfo[] values;

    public AppTemplateInfo(AppOID id, AppOID entityID, String name, AppTemplateValueInfo[] values) {
        this.id = id;
        this.entityID = entityID;
        this.name = name;
        this.values = values;
    }

    public AppOID getID() {
        return id;
    }

    public AppOID getEntityID() {
        return entityID;
    }

    public AppEntityInfo getEntityInfo() {
        return AppObjectModel.getEntityInfo(entityID);
    }

    public AppTemplateValueInfo[] getValues() {
        return values;
    }

    public String toString() {
        // The name is the display text, and AppTemplates.exists compares template names through
        // this method.
        return name;
    }
}
