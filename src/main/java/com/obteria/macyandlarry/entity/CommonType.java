/*
 * Holds an id, name and optional icon path. The constructor fixes id and name, while the icon is
 * set later and stays null until then.
 */
package com.obteria.macyandlarry.entity;

/**
 * A named item with an icon path, for simple pickers and lists.
 */
public class CommonType {

    private int id;
    private String name;
    private String icon;

    public CommonType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
