package com.hp.ifc.ui.fld;

/** A field that grows to take the free height of its page. */
public interface IExpandable {
}
