package com.hp.ifc.ui;

/** A view info whose rows the user may reorder. */
public interface ISortableViewInfo {
}
