package com.hp.ifc.rep.views;

/** The type of a view info: names the viewer class that shows it. */
public interface IAppViewTypeInfo {
    /**
     * The TypeInfo classes shown name the viewer by class name, so the viewer is found at run time
     * rather than compiled against.
     */
    Class getViewerClass();
}
