/*
 * The same object serves both Gson and ORMLite. The topic link is the foreign column, and only
 * comments stored with topic set come back in Topic.dbComments.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A comment on a class-circle topic, mapped by Gson from commList entries and stored in
 * TopicComment with its topic in column topic_id. A reply names the replied user in reusername /
 * retruename and the replied comment in pid.
 */
@DatabaseTable(tableName = "TopicComment")
public class TopicComment {

    /**
     * The server id is the primary key, so one comment stored twice stays one row.
     */
    @DatabaseField(id = true)
    public String id;

    /**
     * Only the topic's id is stored in topic_id; read back, this field holds just that id unless
     * the topic is refreshed.
     */
    @DatabaseField(foreign = true, columnName = "topic_id")
    public Topic topic;

    @DatabaseField
    public String classid;

    /** 评论的说说 id */
    @DatabaseField
    public String resourceid;

    @DatabaseField
    public String pid;

    @DatabaseField
    public String content;

    @DatabaseField
    public String username;

    @DatabaseField
    public String reusername;

    @DatabaseField
    public String retruename;

    @DatabaseField
    public String createtime;
}
