/*
 * Adds the tree node behind a contacts-list row to the fields of MessageLatestZhuliuItem; node
 * stays null until setNode is called.
 */
package com.obteria.macyandlarry.entity;

/**
 * A row of the contacts list: type 1 a group, 2 a letter header, 0 a member; node is the tree
 * node the row shows.
 */
public class FriendsZhuLiuItem extends MessageLatestZhuliuItem {

    private Node node;

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }
}
