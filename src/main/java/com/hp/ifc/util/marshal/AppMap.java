package com.hp.ifc.util.marshal;

import java.util.HashMap;

/** A map sent to the server, e.g. a chart's aggregate function per attribute. */
public class AppMap extends HashMap<Object, Object> {
    /**
     * Keys and values must themselves be serializable for the map to be written.
     */
    private static final long serialVersionUID = 1L;
}
