package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The client's icons. The icons the code names are not shipped with this build: an image asked
 * for in a size is a blank (transparent) placeholder of that size, since windows take those as
 * their icons and refuse none, and so is an animation's frame; every other lookup finds nothing.
 */
public class AppImageProvider implements IImageProvider {

    /**
     * Blank images by size, each made once on the default display and handed out again for every
     * later request of that size; this class never disposes them.
     */
    private final Map<Integer, Image> blanks = new HashMap<Integer, Image>();

    public Image getIcon(String name) {
        return null;
    }

    public Image getImage(String name) {
        return null;
    }

    public Image getImage(String name, int size) {
        return blank(size);
    }

    public Image getImage(String name, int size, String folder) {
        return blank(size);
    }

    public Image getImage(AppEntityInfo entityInfo, int size) {
        return blank(size);
    }

    /**
     * Synchronized because the map is a plain HashMap, and so that two callers asking for the same
     * size get one shared Image.
     */
    private synchronized Image blank(int size) {
        Image image = blanks.get(size);
        if (image == null) {
            image = new Image(Display.getDefault(), blankData(size));
            blanks.put(size, image);
        }
        return image;
    }

    private static ImageData blankData(int size) {
        // A depth of 1 with a two-colour palette; the new pixel data is all zeros, so every pixel
        // holds index 0.
        ImageData data = new ImageData(size, size, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
        // Index 0 is the transparent pixel, so the whole image is transparent.
        data.transparentPixel = 0;
        return data;
    }

    public Image getImageByExtension(String extension, int size) {
        return null;
    }

    /** One blank frame: animations read their first frame. */
    public ImageData[] getImageData(String name) {
        // A new 16 by 16 frame on every call, not taken from the cache.
        return new ImageData[] { blankData(16) };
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
