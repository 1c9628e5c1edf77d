/*
 * Holds a font's settings as mutable bean properties that are stored as given, with no range
 * checks. A new instance has no name, size 0, weight 400 and every flag off. equals is not
 * overridden, so two fonts with the same settings are still different objects.
 */
package com.hp.ifc.types;

import java.io.Serializable;

/** A font description: name, size in points, weight (400 normal, 700 bold) and style. */
public class AppFont implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setName is called.
     */
    private String name;
    private int size;
    /**
     * 400 is the normal weight, so a new font is not bold until 700 is set.
     */
    private int weight = 400;
    /**
     * characterSet and orientation start at 0; nothing in this class reads or interprets them.
     */
    private int characterSet;
    private int orientation;
    private boolean italic;
    private boolean underline;
    private boolean strikeout;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(int characterSet) {
        this.characterSet = characterSet;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikeout() {
        return strikeout;
    }

    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }
}
