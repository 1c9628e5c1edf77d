/*
 * Stand-in for org.pentaho.di.core.clipboard.ImageDataTransfer (Pentaho's SWT clipboard transfer
 * for image data), with only the members this project calls: it puts an SWT ImageData on the
 * clipboard as a PNG image.
 */
package org.pentaho.di.core.clipboard;

import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class ImageDataTransfer extends ByteArrayTransfer {
    private static final String TYPE_NAME = "image/png";
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final ImageDataTransfer INSTANCE = new ImageDataTransfer();

    public static ImageDataTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] {(ImageData) object};
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        loader.save(png, SWT.IMAGE_PNG);
        super.javaToNative(png.toByteArray(), transferData);
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] {TYPE_ID};
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] {TYPE_NAME};
    }
}
