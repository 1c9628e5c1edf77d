package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * The client's icons. The icons the code names are not shipped with this build, so every
 * lookup finds none: images and descriptors are null, lists are empty.
 */
public class AppImageProvider implements IImageProvider {

    public Image getIcon(String name) {
        return null;
    }

    public Image getImage(String name) {
        return null;
    }

    public Image getImage(String name, int size) {
        return null;
    }

    public Image getImage(String name, int size, String folder) {
        return null;
    }

    public Image getImage(AppEntityInfo entityInfo, int size) {
        return null;
    }

    public Image getImageByExtension(String extension, int size) {
        return null;
    }

    public ImageData[] getImageData(String name) {
        return new ImageData[0];
    }

    public ImageDescriptor getImageDescriptor(String name) {
        return null;
    }

    public ImageDescriptor getImageDescriptor(String name, int size) {
        return null;
    }

    public ImageDescriptor getImageDescriptor(AppEntityInfo entityInfo, int size) {
        return null;
    }

    public String[] getImageNames(String folder) {
        return new String[0];
    }
}
