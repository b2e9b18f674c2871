/*
 * Builds an in-memory tree of contact rows. Each node carries display text, an id value, display
 * extras, a check state, and links to its parent and children. Linking takes two calls:
 * parent.add(child), then child.setParent(parent). getLevel, isRoot and isParentChecked all read
 * the parent link, so a half-linked child reports itself as a root. Flags such as hidden, expanded
 * and hasCheckBox hold row state for the list that shows the tree. sectionPosition and
 * friendsZhuLiuItem tie a node to its row in the flat list.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the contact tree (GroupTreeDao builds it, the tree adapters show it). text is what a
 * row shows and value the id behind it (group id, user id, or the sort key of a letter header).
 * data holds the FriendGroup, Friend or header String the node was made from. The root has no
 * parent and level 0; each child is one level deeper.
 */
public class Node {

    /** Check box state; MIDDLE means some of the children are checked. */
    public enum CheckState {
        ON, OFF, MIDDLE
    }

    private String text;
    private String value;
    private String label;
    private String icon;
    /** Group type of a group node (FriendGroup.userType) */
    private String type;
    /** Index path of the row in the tree, e.g. "0-2-1" */
    private String clickPos;
    private String sortKey;
    /** Phone number of a member */
    private String dianhua;
    private String post;
    private String gradeid;
    private Object data;
    private Node parent;
    /**
     * The list starts empty and is owned by this node. setChildren may replace it with a shared
     * list or null, and isLeaf accepts null, but add needs a non-null list.
     */
    private List<Node> children = new ArrayList<Node>();
    /** Row position in the flat list the tree is shown in */
    private int sectionPosition;
    /** Number of members or sub-groups */
    private int renShu;
    private int choseRenShu;
    private boolean isClass;
    private boolean is_virtual;
    private boolean iskeyindex;
    private boolean hidden;
    private boolean expanded;
    private boolean hasCheckBox = true;
    /**
     * New nodes start unchecked, and they start with a check box because hasCheckBox defaults to
     * true.
     */
    private CheckState check_state = CheckState.OFF;
    private FriendsZhuLiuItem friendsZhuLiuItem;

    /**
     * A new node has no parent and no children, so it counts as a root and a leaf until it is
     * linked.
     */
    public Node(String text, String value) {
        this.text = text;
        this.value = value;
    }

    /** Adds a child at the end; the caller sets the child's parent. */
    public void add(Node node) {
        // Until setParent is called, the child still reports isRoot true and getLevel -1.
        children.add(node);
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        // A node whose children list is null or empty counts as a leaf.
        return children == null || children.size() == 0;
    }

    /**
     * Depth below the root: 0 for the root's children (the top rows of the contact trees, which
     * GroupTreeActivity shows with setExpandLevel(0)), -1 for the root itself.
     */
    public int getLevel() {
        // The level comes from walking up the parent links recursively. For example, for root,
        // then group, then member: the root is -1, the group is 0 and the member is 1.
        return parent == null ? -1 : parent.getLevel() + 1;
    }

    /** True when the parent is fully checked (ON). */
    public boolean isParentChecked() {
        // A parent in MIDDLE state counts as not checked, and the root, which has no parent,
        // always gives false.
        return parent != null && parent.getCheck_state() == CheckState.ON;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    public CheckState getCheck_state() {
        return check_state;
    }

    /** Takes an Enum because the adapters hold the state as Enum; it must be a CheckState. */
    public void setCheck_state(Enum check_state) {
        // Any Enum that is not a CheckState throws ClassCastException here. A null argument sets
        // the state to null.
        this.check_state = (CheckState) check_state;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    /** The user id of a member node, which is its value. */
    public String getUserid() {
        // This reads the same field as getValue, so on a group or letter-header node it returns
        // the group id or sort key, not a user id.
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClickPos() {
        return clickPos;
    }

    public void setClickPos(String clickPos) {
        this.clickPos = clickPos;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getDianhua() {
        return dianhua;
    }

    public void setDianhua(String dianhua) {
        this.dianhua = dianhua;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public int getRenShu() {
        return renShu;
    }

    public void setRenShu(int renShu) {
        this.renShu = renShu;
    }

    public void setChoseRenShu(int choseRenShu) {
        this.choseRenShu = choseRenShu;
    }

    public boolean isClass() {
        return isClass;
    }

    public void setClass(boolean isClass) {
        this.isClass = isClass;
    }

    public boolean isIs_virtual() {
        return is_virtual;
    }

    public void setIs_virtual(boolean is_virtual) {
        this.is_virtual = is_virtual;
    }

    public boolean isIskeyindex() {
        return iskeyindex;
    }

    public void setIskeyindex(boolean iskeyindex) {
        this.iskeyindex = iskeyindex;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public FriendsZhuLiuItem getFriendsZhuLiuItem() {
        return friendsZhuLiuItem;
    }

    public void setFriendsZhuLiuItem(FriendsZhuLiuItem friendsZhuLiuItem) {
        this.friendsZhuLiuItem = friendsZhuLiuItem;
    }
}
