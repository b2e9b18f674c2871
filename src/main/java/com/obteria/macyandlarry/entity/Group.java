/*
 * Extends ArrayList so a list of parsed entities can be handled as one entity. Extra fields carry
 * either a group row's columns or a list's sync stamps, depending on who built the object. The
 * elements and these fields are independent, and ArrayList's methods see only the elements.
 * Because the bound is ApplicationEntity, a Group can hold other Groups.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;

/**
 * A list of entities that is itself an entity, so a parser can return it and groups can nest
 * (Group&lt;Group&lt;Message&gt;&gt;). It also serves as a t_group row when GroupDao reads groups
 * (GROUPID = g_id, GROUPNAME = g_name, CREATEID = creator_id ...), and carries the sync stamp of
 * a message list: MessageListParser puts the p2p / group stamp in f_sync / g_sync,
 * MessageListAllParser and GroupParser put theirs in type.
 */
public class Group<T extends ApplicationEntity> extends ArrayList<T> implements ApplicationEntity {

    /**
     * ArrayList is Serializable; a fixed serialVersionUID keeps older serialized copies readable
     * after fields are added, as long as this value is not changed.
     */
    private static final long serialVersionUID = 1L;

    /** Sync stamp of the list, or the "type" value of a parsed group */
    private String type;
    /**
     * f_sync and g_sync, like type, have setters only; nothing in this class reads them.
     */
    private String f_sync;
    private String g_sync;

    /**
     * ArrayList's equals and hashCode look only at the elements, so two groups with the same
     * members but a different GROUPID compare equal; none of these fields take part.
     */
    private String GROUPID;
    private String GROUPNAME;
    private String GROUPTYPE;
    private String CREATEID;
    private String CREATETIME;
    private String HEADIMAGEURL;
    private String SCHOOLID;
    private String GRADEID;
    private String CLASSID;
    private String Save;
    private boolean virtualGroup;
    /** Set on the teacher group made up for a parent's class */
    private boolean createTeacherGroupForClass;

    public Group() {
        super();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setF_sync(String f_sync) {
        this.f_sync = f_sync;
    }

    public void setG_sync(String g_sync) {
        this.g_sync = g_sync;
    }

    public String getGROUPID() {
        return GROUPID;
    }

    public void setGROUPID(String GROUPID) {
        this.GROUPID = GROUPID;
    }

    public String getGROUPNAME() {
        return GROUPNAME;
    }

    public void setGROUPNAME(String GROUPNAME) {
        this.GROUPNAME = GROUPNAME;
    }

    public String getGROUPTYPE() {
        return GROUPTYPE;
    }

    public void setGROUPTYPE(String GROUPTYPE) {
        this.GROUPTYPE = GROUPTYPE;
    }

    public String getCREATEID() {
        return CREATEID;
    }

    public void setCREATEID(String CREATEID) {
        this.CREATEID = CREATEID;
    }

    /**
     * CREATETIME has a setter but no getter here.
     */
    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getHEADIMAGEURL() {
        return HEADIMAGEURL;
    }

    public void setHEADIMAGEURL(String HEADIMAGEURL) {
        this.HEADIMAGEURL = HEADIMAGEURL;
    }

    public String getSCHOOLID() {
        return SCHOOLID;
    }

    public void setSCHOOLID(String SCHOOLID) {
        this.SCHOOLID = SCHOOLID;
    }

    public String getGRADEID() {
        return GRADEID;
    }

    public void setGRADEID(String GRADEID) {
        this.GRADEID = GRADEID;
    }

    public String getCLASSID() {
        return CLASSID;
    }

    public void setCLASSID(String CLASSID) {
        this.CLASSID = CLASSID;
    }

    public String getSave() {
        return Save;
    }

    public void setSave(String save) {
        this.Save = save;
    }

    public boolean isVirtualGroup() {
        return virtualGroup;
    }

    public void setVirtualGroup(boolean virtualGroup) {
        this.virtualGroup = virtualGroup;
    }

    /**
     * Write-only: no getter here reads createTeacherGroupForClass, and it starts false.
     */
    public void setCreateTeacherGroupForClass(boolean createTeacherGroupForClass) {
        this.createTeacherGroupForClass = createTeacherGroupForClass;
    }
}
