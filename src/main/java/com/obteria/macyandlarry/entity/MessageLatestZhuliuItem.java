/*
 * Stores a row's type, text and section position through plain accessors, with no logic.
 */
package com.obteria.macyandlarry.entity;

/**
 * The type of one row of a pinned-section list ("主流" list): type 0 is a normal row, a
 * non-zero type a section header; text is what the row shows, sectionPosition the header's
 * position. The chat list builds one per message; FriendsZhuLiuItem adds the tree node.
 */
public class MessageLatestZhuliuItem {

    /**
     * This field is public and also has getType and setType, which reach the same field. The int
     * defaults to 0, a normal row.
     */
    public int type;
    private String text;
    private int sectionPosition;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }
}
