/*
 * Holds one group member's group id, user id, names, user type, head image url and post. It has no
 * logic: setters store each value exactly as given and getters hand it back.
 */
package com.obteria.macyandlarry.entity;

/**
 * A group member row of t_groupFriend: g_id = groupId, f_id = useId, f_name = userName,
 * real_name, user_type, header_image_url.
 */
public class GroupUser {

    /**
     * All fields start null, and no setter checks, trims or copies its argument.
     */
    private String groupId;
    private String useId;
    private String userName;
    private String realName;
    private String userType;
    private String headImageUrl;
    private String post;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setPost(String post) {
        this.post = post;
    }
}
