package com.hp.idk.rep;

import com.hp.ifc.wf.AppEntity;

/** A line of an item's history. */
public class WFHistoryLine extends AppEntity {
}
