package com.hp.ifc.bus.ps;

import java.util.Date;
import java.util.HashMap;

import com.hp.ifc.net.mq.IAppMessage;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * The application server as the client sees it. The calls with a sid name the session that logon
 * returned.
 */
public interface IAppServerSession {

    /** The key under which load returns the entity type of the item. */
    AppOID ENTITY_TYPE = new AppOID(0L);

    /**
     * Takes no sid, so the server can be reached without a logon.
     */
    void ping();

    Date getServerTime();

    /** Checks the account's password (and licence, when one is handed over) and opens a session. */
    long logon(String account, String password, String license, String annotation);

    /**
     * sid is the value logon returned.
     */
    AppOID getAccountID(long sid);

    AppOID createOID();

    /** Items matching the where, grouped and aggregated when groupBy and functions are given. */
    AppRecordset find(long sid, AppOID entity, AppAttributeSelection selection, AppWhere where,
            AppAttributeSelection groupBy, AppMap functions);

    /** Entity type and OID (as doubles) of every item that refers to the item, other than the items it owns. */
    AppRecordset findReferences(long sid, AppOID oid);

    int count(long sid, AppOID entity, AppWhere where);

    /** The attribute values of an item of the entity or a subtype, null when there is none. */
    HashMap<AppOID, Object> load(long sid, AppOID entity, AppOID oid);

    /** Stores the changed values of an item (all of them when new) and returns its stored values. */
    HashMap<AppOID, Object> save(long sid, AppOID entity, AppOID oid, HashMap<AppOID, Object> values, boolean isNew);

    void delete(long sid, AppOID entity, AppOID oid);

    /** Named users, concurrent users and modules that the stored valid licences allow. */
    int[] getLicenseInfo(long sid);

    /** Messages queued for the session's account since the last call. */
    IAppMessage[] getMessages(long sid);

    /**
     * The name is the full key; AttachmentServer puts its folder in front. The attachment calls
     * take no sid.
     */
    void putAttachment(String name, byte[] data);

    /** The file stored under the name, null when there is none. */
    byte[] getAttachment(String name);

    /**
     * Takes the same full key as putAttachment and getAttachment.
     */
    boolean attachmentExists(String name);
}
