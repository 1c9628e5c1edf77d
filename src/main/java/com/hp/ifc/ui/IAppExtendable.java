package com.hp.ifc.ui;

/** Marks a window or panel that cartridges may extend with their own pages or sheets. */
public interface IAppExtendable {
}
