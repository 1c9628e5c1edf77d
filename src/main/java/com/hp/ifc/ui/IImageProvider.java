/*
 * Declares how the client gets images. It can ask by name, optionally with a size and a folder,
 * per entity type, or by file extension. The result comes back as an SWT image, raw image data, or
 * a JFace descriptor.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/** Shared images and icons by name. The start registers the implementation with AppUIManager. */
public interface IImageProvider {

    Image getIcon(String name);

    Image getImage(String name);

    Image getImage(String name, int size);

    Image getImage(String name, int size, String folder);

    Image getImage(AppEntityInfo entityInfo, int size);

    /**
     * Looks up the image for a file extension at the given size.
     */
    Image getImageByExtension(String extension, int size);

    ImageData[] getImageData(String name);

    ImageDescriptor getImageDescriptor(String name);

    ImageDescriptor getImageDescriptor(String name, int size);

    ImageDescriptor getImageDescriptor(AppEntityInfo entityInfo, int size);

    /**
     * Lists the image names in a folder, for use with getImage(name, size, folder).
     */
    String[] getImageNames(String folder);
}
