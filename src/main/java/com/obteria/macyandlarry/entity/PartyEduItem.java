/*
 * Serves as an app-list entry that implements ApplicationEntity. Type, name and icon are fixed at
 * construction, while url, desc and data are set afterwards and stay null until then.
 */
package com.obteria.macyandlarry.entity;

import android.graphics.drawable.Drawable;

/**
 * An entry of the party-education app list: type 0 a web app (url, desc), 1 the latest notice,
 * 2 the latest required-course message (data holds that MessageTheme or Message).
 */
public class PartyEduItem implements ApplicationEntity {

    public int type;
    public String name;
    public Drawable icon;
    private String url;
    private String desc;
    /**
     * data is untyped, and which class it holds depends on type, so a reader must check type
     * before casting it.
     */
    private Object data;

    public PartyEduItem(int type, String name, Drawable icon) {
        this.type = type;
        this.name = name;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
