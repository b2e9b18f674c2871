/*
 * Carries one group's data between the parsers, the t_group and t_groupFriend tables and the
 * contact screens, through plain getters and setters with no checks. Several JSON keys land in
 * fields with other names, and member rows reuse userId and userName. Ids, counts and dates stay
 * as the strings received, so membersCount must be parsed before any arithmetic.
 */
package com.obteria.macyandlarry.entity;

/**
 * A chat or organisation group: one entry of the server's "groups" list (FriendGroupParser,
 * FriendGroupForUxinParser) and one t_group row (g_id = groupId, g_name = groupName,
 * group_type = userType, schoolid / gradeid / classid ...). userType is the group type (SG, GG,
 * PG, RG, TG, DG ...). A virtual group (made per area, class id "-1") only holds other groups.
 * Rows read from t_groupFriend use it for one member: userId, userName.
 */
public class FriendGroup implements ApplicationEntity {

    /**
     * id is separate from groupId; no setter copies one into the other.
     */
    private String id;
    /** JSON "id" */
    private String groupId;
    /** JSON "name" */
    private String groupName;
    private String creatorId;
    private String membersCount;
    private String createdAt;
    private String headerImageUrl;
    private String setName;
    /**
     * Kept as received; no method here turns it into ISSELECTED.
     */
    private String save;
    /** JSON "is_new" */
    private String IsNew;
    /** Whether the group is selected; starts from "save" */
    private String ISSELECTED;
    /** JSON "group_type" */
    private String userType;
    private String school_id;
    private String grade_id;
    private String class_id;
    private String userId;
    private String userName;
    /**
     * False by default, so a group counts as virtual only after setVirtualGroup(true).
     */
    private boolean virtualGroup;
    /** JSON "members" */
    private Group<Friend> friends;

    /**
     * Leaves every field null or false, so a new group has no id until setGroupId is called.
     */
    public FriendGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(String membersCount) {
        this.membersCount = membersCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public String getSave() {
        return save;
    }

    public void setSave(String save) {
        this.save = save;
    }

    /**
     * IsNew and ISSELECTED are write-only: no getter here reads either of them.
     */
    public void setIsNew(String isNew) {
        this.IsNew = isNew;
    }

    public void setISSELECTED(String ISSELECTED) {
        this.ISSELECTED = ISSELECTED;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * userName has only a setter, unlike userId.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isVirtualGroup() {
        return virtualGroup;
    }

    public void setVirtualGroup(boolean virtualGroup) {
        this.virtualGroup = virtualGroup;
    }

    /**
     * Returns the held list itself, so changes made through it change this group's members; it is
     * null until setFriends is called.
     */
    public Group<Friend> getFriends() {
        return friends;
    }

    /**
     * Stores the given list by reference; later changes to that list show up here.
     */
    public void setFriends(Group<Friend> friends) {
        this.friends = friends;
    }
}
