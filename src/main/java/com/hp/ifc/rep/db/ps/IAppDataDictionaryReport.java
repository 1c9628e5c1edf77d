package com.hp.ifc.rep.db.ps;

/** The server's data dictionary report (reached through AppORB.proxyOf). */
public interface IAppDataDictionaryReport {

    /**
     * The object model report as XML: the entity types of the module (0 all) with their
     * attributes, with each type's description when tableDescription.
     */
    byte[] toXMLItemDetail(long module, boolean tableDescription, long sessionID);
}
