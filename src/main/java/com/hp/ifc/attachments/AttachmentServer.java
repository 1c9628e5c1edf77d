package com.hp.ifc.attachments;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.sys.AppORB;

/** Stores and returns the files of attachments, in a folder of the server at an address. */
public class AttachmentServer {

    private final IAppServerSession server;

    private final String folder;

    /** An attachment server at the address (the application server when null or empty). */
    public AttachmentServer(String address, String folder) {
        // An address of only blanks also uses the application server.
        this.server = (IAppServerSession) (address == null || address.trim().length() == 0
                ? AppORB.proxyOf(IAppServerSession.class) : AppORB.proxyOf(IAppServerSession.class, address));
        // Ensures one trailing slash: folder "att" and name "42" give the key "att/42". With no
        // folder the name is used as it is.
        this.folder = folder == null || folder.length() == 0 ? "" : folder.endsWith("/") ? folder : folder + "/";
    }

    public void ping() {
        server.ping();
    }

    public void put(String name, File file) throws IOException {
        // The whole file is read into memory before it is sent.
        server.putAttachment(folder + name, Files.readAllBytes(file.toPath()));
    }

    /** Writes the stored file into the given file; false when there is none. */
    public boolean get(String name, File file) throws IOException {
        byte[] data = server.getAttachment(folder + name);
        if (data == null)
            return false;
        Files.write(file.toPath(), data);
        return true;
    }

    public boolean exists(String name) {
        return server.attachmentExists(folder + name);
    }

    public void close() {
        // Needed after every open, also after a failure, to release the proxy.
        AppORB.disconnect(server);
    }
}
