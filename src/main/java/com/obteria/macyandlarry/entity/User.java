/*
 * Mixes two kinds of state in one object. Profile fields are filled by a parser from the server,
 * while fields such as the password, the domain record, the open session id and the sync stamps
 * are set only on the device. Because the whole object is stored as JSON, anything set on it,
 * device-only fields included, survives a restart. A freshly parsed User has the device-only
 * fields unset, so they must be copied over when it replaces the stored one. Every accessor is a
 * plain get or set with no checks, so any field can be null.
 */
package com.obteria.macyandlarry.entity;

import com.obteria.macyandlarry.config.UserType;

import java.io.Serializable;

/**
 * A user's profile as the server's "profile" object gives it (UserParser, TeacherParser,
 * FriendParser). The logged-in user is kept as Gson JSON by ProcessUtil together with what only
 * the device knows: the typed password, the chosen domain record, the session id and the message
 * sync stamps. Friend extends it, because a contact is the same profile record.
 */
public class User implements ApplicationEntity, Serializable {

    /** JSON "id" */
    private String userId;
    /** JSON "name": the account name used to sign in */
    private String registerName;
    /** JSON "real_name" */
    private String realName;
    /** JSON "nick_name" */
    private String nickName;
    /** JSON "sex" */
    private String gender;
    private String header_image_url;
    private String mobile;
    private String sign;
    /** JSON "user_type": role code, see config/UserType */
    private String type;
    private String school_id;
    private String post;
    /** JSON "permission_level" */
    private String permissionLevel;
    private String relation_account;
    /** "true" when the server wants the contacts synced again */
    private String flag_of_updating;
    /** JSON "verify_when_follow" */
    private String verifyState;
    private String area_id;
    /** TIM ticket returned by the login */
    private String ut;
    private String userJob;
    private String zhiBu;

    /** The password as typed at sign-in (plain text). */
    private String password;
    /** The server domain record chosen at sign-in. */
    private Domain domain;
    /** Id of the chat session that is open (NotifiyHelper compares it). */
    private String sessionId;
    /**
     * The message sync stamps for each kind of conversation, kept as opaque strings; nothing here
     * parses or compares them.
     */
    private String p2p_message_sync_at;
    private String group_message_sync_at;
    private String public_message_sync_at;

    /**
     * An empty no-argument constructor, so Gson and the parsers can create the object and fill its
     * fields afterwards.
     */
    public User() {
    }

    /**
     * True when the role is the one the app treats as teacher (Init.getRoleTeacher, the party
     * member code).
     */
    public boolean isTeacher() {
        // Calling equals on the constant keeps a null type from throwing; any other role, or none,
        // gives false.
        return UserType.PARTYMEMBER.equals(type);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeader_image_url() {
        return header_image_url;
    }

    public void setHeader_image_url(String header_image_url) {
        this.header_image_url = header_image_url;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    /**
     * There is no getter for permissionLevel here; the value is only kept and serialized with the
     * object.
     */
    public void setPermissionLevel(String permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Like permissionLevel, this is set and serialized but never read through this class.
     */
    public void setRelation_account(String relation_account) {
        this.relation_account = relation_account;
    }

    public String getFlag_of_updating() {
        return flag_of_updating;
    }

    /**
     * Kept as text with no conversion, so any check for "true" is a string comparison made by the
     * caller.
     */
    public void setFlag_of_updating(String flag_of_updating) {
        this.flag_of_updating = flag_of_updating;
    }

    public String getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(String verifyState) {
        this.verifyState = verifyState;
    }

    public String getArea_id() {
        return area_id;
    }

    /**
     * Named setAreaId while the getter is getArea_id; both work on the same area_id field, which
     * is what Gson reads and writes.
     */
    public void setAreaId(String areaId) {
        this.area_id = areaId;
    }

    public String getUt() {
        return ut;
    }

    /**
     * The ticket from the login; TimAuthInfo keeps its own ut, and nothing here keeps the two in
     * step.
     */
    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getUserJob() {
        return userJob;
    }

    public void setUserJob(String userJob) {
        this.userJob = userJob;
    }

    public String getZhiBu() {
        return zhiBu;
    }

    public void setZhiBu(String zhiBu) {
        this.zhiBu = zhiBu;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * The chosen domain object is kept with the user, so it is serialized along with the rest of
     * the profile.
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * A plain holder for the open chat's id; nothing in this class clears it.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getP2p_message_sync_at() {
        return p2p_message_sync_at;
    }

    public void setP2p_message_sync_at(String p2p_message_sync_at) {
        this.p2p_message_sync_at = p2p_message_sync_at;
    }

    public String getGroup_message_sync_at() {
        return group_message_sync_at;
    }

    public void setGroup_message_sync_at(String group_message_sync_at) {
        this.group_message_sync_at = group_message_sync_at;
    }

    public String getPublic_message_sync_at() {
        return public_message_sync_at;
    }

    public void setPublic_message_sync_at(String public_message_sync_at) {
        this.public_message_sync_at = public_message_sync_at;
    }
}
