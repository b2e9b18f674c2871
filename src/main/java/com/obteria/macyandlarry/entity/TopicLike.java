/*
 * Links a like to its topic through the foreign column; only likes stored with topic set come back
 * in Topic.dbLikes.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A like on a class-circle topic, mapped by Gson from plList entries and stored in TopicLike with
 * its topic in column topic_id.
 */
@DatabaseTable(tableName = "TopicLike")
public class TopicLike {

    /** Server id; the key createOrUpdate matches on. */
    @DatabaseField(id = true)
    public String id;

    /**
     * Read back, this field holds only the topic id unless the topic is refreshed.
     */
    @DatabaseField(foreign = true, columnName = "topic_id")
    public Topic topic;

    @DatabaseField
    public String createtime;
}
