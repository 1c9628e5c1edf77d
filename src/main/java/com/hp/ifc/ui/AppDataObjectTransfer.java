package com.hp.ifc.ui;

import java.util.Arrays;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Data transfer object to transfer an AppDataObject from one control to another.
 * AppDataObject basically stores an IAppEntitySet, and AppOID's for that entity.
 * 
 */

public class AppDataObjectTransfer extends ByteArrayTransfer {
    // Type name and id registered for this transfer
    private static final String CF_APPDATAOBJECTTEXT = "CF_APPENTITYSETINFO";
    private static final int CF_APPDATAOBJECTID =
            Transfer.registerType(CF_APPDATAOBJECTTEXT);
    private static final AppDataObjectTransfer INSTANCE =
            new AppDataObjectTransfer();
    
    private AppDataObject dataObject;
    
    /**
     * <code>getInstance</code> returns an instance of AppDataObjectTransfer which is used by the DND shell.
     */
    public static AppDataObjectTransfer getInstance() {
        return INSTANCE;
    }
    /**
     * Overridden to specify that this class transfers data of type CF_APPDATAOBJECTID
     */
    protected int[] getTypeIds() {
        return new int[] { CF_APPDATAOBJECTID };
    }
    
    /**
     * Overridden to grant unique identifier to this class
     */
    protected String[] getTypeNames() {
        return new String[] { CF_APPDATAOBJECTTEXT };
    }
    
    /**
     * Converts the AppDataObject to a byte array that can be passed to Native Code
     */
    public void javaToNative(Object object, TransferData transferData) {
        if (!validate(object) || !isSupportedType(transferData))
            DND.error(DND.ERROR_INVALID_DATA);
            dataObject = (AppDataObject)object;            
        // The bytes sent are only the object's toString text; the object itself stays in this
        // instance.
        super.javaToNative(dataObject.toString().getBytes(), transferData);
    }
    
    /**
     * Returns the stored object only when the received bytes match its toString text, so drops
     * work only inside the same JVM and only for the most recently sent object.
     */
    public Object nativeToJava(TransferData transferData) {
        if (isSupportedType(transferData)) {
            byte[] buffer = (byte[])super.nativeToJava(transferData);
            // Before any javaToNative call the stored object is null, so the comparison fails and
            // null is returned.
            byte[] toBeCompared =
                    dataObject != null ? dataObject.toString().getBytes() : null;
            if (Arrays.equals(buffer, toBeCompared))
                return dataObject;
        }
        return null;
    }
    
    protected boolean validate(Object object) {
        return (object instanceof AppDataObject);
    }
}
