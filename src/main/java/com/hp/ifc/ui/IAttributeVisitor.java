package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;

/** Decides which attributes an attribute menu shows and how deep it goes. */
public interface IAttributeVisitor {

    boolean isShown(AppAttributeInfo ai, int currentDepth);

    boolean hasSubMenu(AppAttributeInfo ai, int currentDepth);

    int getMaxDepth();
}
