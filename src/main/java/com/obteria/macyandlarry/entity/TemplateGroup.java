/*
 * Maps a category both from JSON and to a table row. The tree shape lives only in memory:
 * child_group is not a column, so a group read back from the table has child_group null.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A message template category from "msg_tpl_type", mapped by Gson. Top-level groups have pid "0"
 * and carry their sub groups in child_group. Passed whole to TemplateContentActivity.
 */
@DatabaseTable(tableName = "TemplateGroup")
public class TemplateGroup implements Serializable {

    /**
     * The server id is the primary key, so two groups with the same id cannot be stored as
     * separate rows.
     */
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String pid;

    @DatabaseField
    public String type_name;

    /** "0" 的分类不显示 */
    @DatabaseField
    public String user_type;

    /** Not a column. */
    public List<TemplateGroup> child_group;
}
