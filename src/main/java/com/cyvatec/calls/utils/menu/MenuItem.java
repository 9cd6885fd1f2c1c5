package com.cyvatec.calls.utils.menu;

import android.graphics.drawable.Drawable;

/** One row of a ContextMenu. */
public class MenuItem {
    /** What the listener is told; 0 until ContextMenu.addItem gives it the row's place (1, 2, ...). */
    int id;
    final String title;
    final Drawable icon;

    public MenuItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public MenuItem(String title) {
        this(0, title, null);
    }
}
