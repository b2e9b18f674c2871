/*
 * Holds one shortcut's title, icon and jump type, fixed by the constructor and read through
 * getters; url is a public field set after construction.
 */
package com.obteria.macyandlarry.entity;

/**
 * A shortcut of the convenience-services list (config/ApplistData): title, icon, the page url
 * and the client jump type (-1 none).
 */
public class AppItem {

    private String title;
    private int icon;
    private int type;
    public String url;

    public AppItem(String title, int icon, int type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }
}
