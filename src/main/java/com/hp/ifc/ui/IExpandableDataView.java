package com.hp.ifc.ui;

/** A view whose items can be expanded and collapsed, like a tree. */
public interface IExpandableDataView {
}
