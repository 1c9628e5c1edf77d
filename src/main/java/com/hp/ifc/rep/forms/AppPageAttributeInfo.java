package com.hp.ifc.rep.forms;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppRectangle;

import java.io.Serializable;

/**
 * A field on a form page: the attribute it shows and where; or, without attribute, an
 * insertion marker, the place a subform is put in.
 */
public class AppPageAttributeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppOID attribute;
    private final String insertionMarker;
    private final AppRectangle bounds;

    /**
     * A null attribute makes this field an insertion marker, and the marker name says where the
     * subform goes.
     */
    public AppPageAttributeInfo(AppOID attribute, String insertionMarker, AppRectangle bounds) {
        this.attribute = attribute;
        this.insertionMarker = insertionMarker;
        this.bounds = bounds;
    }

    public AppOID getAttribute() {
        return attribute;
    }

    public AppAttributeInfo getAttributeInfo() {
        // A marker has no attribute, so it gets null here and no model lookup is made.
        return attribute == null ? null : AppObjectModel.getAttributeInfo(attribute);
    }

    public String getInsertionMarker() {
        return insertionMarker;
    }

    public AppRectangle getBounds() {
        return bounds;
    }
}
