/*
 * A plain row keyed by the like's own id, so storing the same like twice targets one row; theme_id
 * links it to its theme without a foreign key.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A like on a homework or notice theme (type 1 entries of "hw_msgs", HWCircleLikeParser). Stored
 * in ThemeLike and queried by theme_id.
 */
@DatabaseTable(tableName = "ThemeLike")
public class ThemeLike implements Serializable {

    /** 点赞id, JSON "parise_id" */
    @DatabaseField(id = true)
    public String digid;

    /** 作业/通知 id, JSON "message_id" */
    @DatabaseField
    public String theme_id;

    @DatabaseField
    public String user_id;

    @DatabaseField
    public String create_at;
}
