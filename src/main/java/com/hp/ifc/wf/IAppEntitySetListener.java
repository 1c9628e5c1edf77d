package com.hp.ifc.wf;

/** Reasons: 1 insert, 2 delete, 4 update, 64 refresh; the argument is the item's AppOID. */
public interface IAppEntitySetListener {

    /**
     * The reason codes are distinct powers of two, so each takes a bit of its own.
     */
    void entitySetEvent(IAppEntitySet entitySet, int reason, Object arg);
}
