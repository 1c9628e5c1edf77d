package com.hp.ifc.wf;

/** An item that keeps several versions of its attached files. */
public interface AttachedItemVersionController {

    /**
     * Drops the item's older versions of its attached files.
     */
    void removeOldAttachmentVersion();
}
