/*
 * Gives an object a sort order as an int that can be read and set.
 */
package com.hp.ifc.rep.actions;

public interface IAppActionSortSupport {
    int getSortOrder();

    void setSortOrder(int sortOrder);
}
