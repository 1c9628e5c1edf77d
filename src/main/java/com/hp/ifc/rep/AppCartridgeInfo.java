/*
 * Keeps a cartridge's class name and resolves it to a Class only when asked; two infos are equal
 * exactly when their class names are equal.
 */
package com.hp.ifc.rep;

import java.io.Serializable;

/** The cartridge (client extension class) an entity type is handled by. */
public class AppCartridgeInfo implements Serializable
{
    private final String className;

    public AppCartridgeInfo(String className)
    {
        this.className = className;
    }

    public Class getCartridgeClass()
    {
        try {
            // The name is resolved on every call, and an unknown name surfaces as an unchecked
            // IllegalStateException wrapping the ClassNotFoundException.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("cartridge class " + className, e);
        }
    }

    public boolean equals(Object o)
    {
        return o instanceof AppCartridgeInfo && ((AppCartridgeInfo) o).className.equals(className);
    }

    public int hashCode()
    {
        // Hashes only the class name, matching equals.
        return className.hashCode();
    }
}
