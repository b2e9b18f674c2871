/*
 * Extends User with the fields that the contact tables and relation accounts add: a sort key, the
 * group the row came from and a password. sort has a getter and a setter, while groupId and pwd
 * are write-only, with no method here reading them.
 */
package com.obteria.macyandlarry.entity;

/**
 * A contact: another user's profile (same JSON keys and setters as User, filled by FriendParser
 * and TeacherParser) plus what the contact tables add. Stored in t_friend (f_id = userId,
 * f_name = registerName, sex = gender, sort, post ...) and t_groupFriend (g_id = groupId).
 */
public class Friend extends User {

    /** Pinyin sort key of the real name (t_friend.sort) */
    private String sort;
    /** The group this row was read from (t_groupFriend.g_id) */
    private String groupId;
    /** Password of a relation account, kept in the relation-account list at sign-in */
    private String pwd;

    public Friend() {
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
