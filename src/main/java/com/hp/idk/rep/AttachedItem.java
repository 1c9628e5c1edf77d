/*
 * Keeps a file attached to an item: saveEdit uploads a new or changed local path to the attachment
 * server under the item's OID, and the file name falls back to the last part of that path when it
 * is unset. Each server call opens its own AttachmentServer from the general settings and closes
 * it in a finally block. Classifications are link rows in a set attribute, looked up by scanning.
 * HistoryLineByMaintenance looks up to two levels of associations for an entity with a history and
 * adds a line there about the missing file.
 */
package com.hp.idk.rep;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * A file attached to an item. A new one holds the local path of the file; saving it copies the
 * file to the attachment server, where it is kept under the item's OID.
 */
public class AttachedItem extends AppEntity {

    static final long AT_LOCAL_PATH = 899743755L;
    static final long AT_FILE_NAME = 281479567769727L;
    static final long AT_CLASSIFICATIONS = 633318783189088L;
    static final long AT_CLASSIFICATION = 633318783189087L;

    /** General settings of the attachment server. */
    static final long SETTING_SERVER = 281479567769732L;
    static final long SETTING_FOLDER = 281479623344259L;

    /**
     * The caller owns the returned server and must close it. A blank server setting makes the
     * constructor use the application server, and a blank folder adds no prefix to names.
     */
    public static AttachmentServer openAttachmentServer() {
        return new AttachmentServer(AppGeneralSettings.getValueAsString(SETTING_SERVER),
                AppGeneralSettings.getValueAsString(SETTING_FOLDER));
    }

    /** Reaches the attachment server of the given settings, or throws. */
    public static void testConnection(String server, String user, String password, String folder, boolean passive) {
        // Closing in finally disconnects the proxy even when ping throws, and the exception still
        // reaches the caller.
        AttachmentServer svr = new AttachmentServer(server, folder);
        try {
            svr.ping();
        } finally {
            svr.close();
        }
    }

    /** The name of the file (without folder). */
    public String getFileName() {
        String name = (String) getValue(AT_FILE_NAME);
        // A stored name wins. Otherwise a local path of "/tmp/a/report.pdf" gives "report.pdf",
        // and with no path the result is "".
        if (name == null || name.length() == 0) {
            String path = (String) getValue(AT_LOCAL_PATH);
            name = path == null ? "" : new File(path).getName();
        }
        return name;
    }

    public boolean fileExistsOnAttachmentServer(AttachmentServer svr) {
        // Files are stored under the item's OID as text, so the file name plays no part in the
        // key.
        return svr.exists(getID().toString());
    }

    /** Copies the stored file into the temp folder and returns its path. */
    public String getFileFromAttachmentServer() {
        AttachmentServer svr = openAttachmentServer();
        try {
            // A per-item subfolder keeps two attachments with the same file name from overwriting
            // each other in the temp folder.
            File folder = new File(AppSystem.getTempFolder(), "attachment" + getID());
            folder.mkdirs();
            File file = new File(folder, getFileName());
            // The server answers null when nothing is stored under the OID, and that reaches the
            // caller as a null path.
            if (!svr.get(getID().toString(), file))
                return null;
            return file.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            svr.close();
        }
    }

    /** Uploads a newly chosen local file before the item is stored. */
    public void saveEdit() {
        String path = (String) getValue(AT_LOCAL_PATH);
        // Uploads only when there is a path and the item is new or its path changed, so saving an
        // unchanged item sends nothing.
        if (path != null && path.length() > 0 && (isNew() || isChanged(new AppOID(AT_LOCAL_PATH)))) {
            // A file name that is already set is kept, so only an empty one is taken from the
            // path.
            if (((String) getValue(AT_FILE_NAME)) == null || ((String) getValue(AT_FILE_NAME)).length() == 0)
                setValue(AT_FILE_NAME, new File(path).getName(), false);
            AttachmentServer svr = openAttachmentServer();
            try {
                // The upload runs before the item is stored. If it throws, the
                // UncheckedIOException propagates and super.saveEdit is not reached.
                svr.put(getID().toString(), new File(path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                svr.close();
            }
        }
        super.saveEdit();
    }

    public void addClassification(AppOID code) {
        // A code that is already linked is ignored, so each code appears at most once.
        if (findClassification(code) != null)
            return;
        IAppEntitySet links = getValueAsSet(AT_CLASSIFICATIONS);
        IAppEntity link = links.addNew(new AppAttributeSelection(AT_CLASSIFICATION), false);
        link.setValue(AT_CLASSIFICATION, code, false);
    }

    public void removeClassification(AppOID code) {
        // Deletes the link row found for the code, not the classification itself. An unknown code
        // does nothing.
        AppOID link = findClassification(code);
        if (link != null)
            getValueAsSet(AT_CLASSIFICATIONS).delete(link);
    }

    public boolean isOfClassification(AppOID code) {
        return findClassification(code) != null;
    }

    /**
     * Opens every link row and compares its classification with code, which must not be null.
     * Returns the matching link's ID, not the code, or null.
     */
    private AppOID findClassification(AppOID code) {
        IAppEntitySet links = getValueAsSet(AT_CLASSIFICATIONS);
        AppOID[] ids = links.getIdList();
        for (int i = 0; i < ids.length; i++)
            if (code.equals(links.open(ids[i]).getSubOID(AT_CLASSIFICATION)))
                return ids[i];
        return null;
    }

    /** Notes in the history of the item that holds the attachment that its file was removed. */
    public static class HistoryLineByMaintenance implements Runnable {

        private final AttachedItem item;

        public HistoryLineByMaintenance(AttachedItem item) {
            this.item = item;
        }

        public void run() {
            // With no entity with a history among the associations, nothing is written.
            IAppEntity owner = findOwner();
            if (owner == null)
                return;
            IAppEntitySet lines = owner.getValueAsSet(owner.getEntityInfo().getHistoryLineAttributeID().longValue());
            IAppEntity line = lines.addNew(new AppAttributeSelection(), false);
            line.setValue(line.getEntityInfo().getDefaultShowAttributeID(),
                    "Attachment " + item.getFileName() + " removed: its file is missing on the attachment server", false);
            // Saves the history set directly, so the new line is stored without saving the owner.
            lines.saveChanges();
        }

        /** The item with a history whose attachment holds the attached item. */
        private IAppEntity findOwner() {
            // Direct associations are checked before their own associations, and the first entity
            // with a history attribute wins; deeper levels are not searched.
            IAppEntitySet holders = item.getAssociations();
            AppOID[] ids = holders.getIdList();
            for (int i = 0; i < ids.length; i++) {
                IAppEntity holder = holders.open(ids[i]);
                if (holder.getEntityInfo().getHistoryLineAttributeID() != null)
                    return holder;
                IAppEntitySet owners = holder.getAssociations();
                AppOID[] oids = owners.getIdList();
                for (int j = 0; j < oids.length; j++) {
                    IAppEntity owner = owners.open(oids[j]);
                    if (owner.getEntityInfo().getHistoryLineAttributeID() != null)
                        return owner;
                }
            }
            return null;
        }
    }
}
