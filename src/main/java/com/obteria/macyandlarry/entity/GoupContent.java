/*
 * Holds a group id and its new name with getters only, so nothing in the class sets them; they
 * stay null unless filled reflectively.
 */
package com.obteria.macyandlarry.entity;

/**
 * A group's new name (group_id, group_name), for GroupDao.updateGroups.
 */
public class GoupContent {

    private String group_id;
    private String group_name;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }
}
