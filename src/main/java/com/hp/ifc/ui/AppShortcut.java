/*
 * Holds a shortcut's display text and an attached data object in final fields.
 */
package com.hp.ifc.ui;

public class AppShortcut {
    public final String text;
    public final Object data;

    public AppShortcut(String text, Object data) {
        this.text = text;
        this.data = data;
    }
}
